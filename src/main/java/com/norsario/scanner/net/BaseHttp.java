package com.norsario.scanner.net;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Hands out the one AsyncHttpClient that every screen sends its requests through.
 */
public class BaseHttp {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient client() {
		return client;
	}
}
