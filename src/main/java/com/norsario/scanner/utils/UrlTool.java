package com.norsario.scanner.utils;

public class UrlTool {

	/**
	 * The raw value of key in url's query, or null when it is not there: getValue("...?id=3&tp=1",
	 * "tp") gives "1".
	 */
	public static String getValue(String url, String key) {
		int q = url.indexOf('?');
		if (q < 0)
			return null;
		for (String pair : url.substring(q + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key))
				return pair.substring(eq + 1);
		}
		return null;
	}
}
