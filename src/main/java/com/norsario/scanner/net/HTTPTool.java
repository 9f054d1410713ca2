package com.norsario.scanner.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP GET through HttpURLConnection (so it follows http.proxyHost/http.proxyPort), for
 * use off the main thread, and the network state.
 */
public class HTTPTool {

	public static boolean isConnectInternet(Context cx) {
		NetworkInfo info = ((ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context cx) {
		NetworkInfo info = ((ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Opens url with params (may be null) added to its query. timeout is in milliseconds; 0 waits
	 * without limit.
	 */
	public static InputStream getStream(String url, Map<String, String> params, int timeout) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn.getInputStream();
	}

	/**
	 * The body of getStream as UTF-8 text.
	 */
	public static String getString(String url, Map<String, String> params, int timeout) throws IOException {
		InputStream in = getStream(url, params, timeout);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
