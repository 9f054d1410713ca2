package com.norsario.scanner.utils;

import android.content.Context;

import java.io.File;

public class FileTool {

	/**
	 * The folder name (e.g. "/com.norsario.scanner") under the app's external files folder,
	 * created if missing.
	 */
	public static String getDir(Context cx, String name) {
		File dir = new File(cx.getExternalFilesDir(null), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
