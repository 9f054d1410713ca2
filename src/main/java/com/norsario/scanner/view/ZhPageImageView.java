package com.norsario.scanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.norsario.scanner.model.Page;

import com.norsario.scanner.net.HTTPTool;

import java.io.InputStream;

/**
 * One page of a Chinese e-book: the image at path + the page's image, loaded off the UI thread.
 * Once recycled the view shows nothing and the pager builds a new one.
 */
public class ZhPageImageView extends ImageView {
	private String path;
	private Page page;
	private Bitmap bitmap;
	/** Read directly by the pager, which replaces a recycled view. */
	public boolean isRecycled = false;

	public ZhPageImageView(Context context, String path, Page page) {
		super(context);
		this.path = path;
		this.page = page;
	}

	public void setResource() {
		load(path + page.getImage());
	}

	/**
	 * Loads the image at url in a background thread (HTTPTool, so the http.proxyHost properties
	 * apply) and shows it on the UI thread.
	 */
	protected void load(final String url) {
		isRecycled = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = HTTPTool.getStream(url, null, 0);
					final Bitmap b = BitmapFactory.decodeStream(in);
					in.close();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// A page recycled while loading drops the late image.
							if (isRecycled) {
								if (b != null)
									b.recycle();
							} else {
								bitmap = b;
								setImageBitmap(b);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void recycle() {
		isRecycled = true;
		setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public boolean isRecycled() {
		return isRecycled;
	}
}
