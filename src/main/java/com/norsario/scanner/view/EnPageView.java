package com.norsario.scanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.norsario.scanner.model.EnPage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One page of an English e-book: the image at the page's image URL. The image loads when the view
 * is built and again through loadImage after recycle; the view itself is kept.
 */
public class EnPageView extends ImageView {
	private EnPage page;
	private Bitmap bitmap;
	private boolean recycled;

	public EnPageView(Context context, EnPage page) {
		super(context);
		this.page = page;
		loadImage();
	}

	/**
	 * Loads the image in a background thread (HttpURLConnection, so the http.proxyHost properties
	 * apply) and shows it on the UI thread.
	 */
	public void loadImage() {
		recycled = false;
		final String url = page.getImage();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap b = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// A page recycled while loading drops the late image.
							if (recycled) {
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
		recycled = true;
		setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public boolean isRecycled() {
		return recycled;
	}
}
