package net.talmetra.listentrain.util;

import android.content.Context;
import android.os.Handler;

import com.norsario.scanner.net.HTTPTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps downloaded voice files in the app's cache folder, one file per URL. executeTask
 * downloads in a background thread and then sends message 2 with the URL as obj.
 */
public class CacheHelper {
	private static final int DOWNLOAD_FINISH = 2;
	private Context mContext;
	private Handler mHandler;
	private String mUrl;

	/** type names the kind of file; 0 (voice) is the only one used. */
	public CacheHelper(Context context, Handler handler, String url, int type) {
		this.mContext = context;
		this.mHandler = handler;
		this.mUrl = url;
	}

	/** The cache file for url; VoiceHelper plays it instead of the URL once it exists. */
	static File getFile(Context context, String url) {
		return new File(context.getCacheDir(), url.replaceAll("[^\\w.]", "_"));
	}

	public boolean FileExists(String url) {
		return getFile(mContext, url).exists();
	}

	public void executeTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = getFile(mContext, mUrl);
				// Written under a temporary name, so a broken download never counts as cached.
				File temp = new File(file.getPath() + ".tmp");
				try {
					InputStream in = HTTPTool.getStream(mUrl, null, 0);
					OutputStream out = new FileOutputStream(temp);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					temp.renameTo(file);
					mHandler.obtainMessage(DOWNLOAD_FINISH, mUrl).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
