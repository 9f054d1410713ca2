/*
 * Stand-in for the other app (package cm.nate.ilesson): its download-check service, a Binder implementing
 * IDownloadCheckService. It opens only the books it holds (by id for tryOpen, by ISBN for tryOpenByIsbn)
 * and startDownload(data) takes the book of the book server's answer ("id", "isbn") into them.
 * install() registers it with Robolectric for the app's bindService intent; uninstall() makes that intent
 * unbindable, as when the other app is not installed.
 */
package com.norsario.scanner.stub;

import android.content.ComponentName;
import android.content.Intent;

import cm.nate.ilesson.aidl.IDownloadCheckService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public class DownloadCheckService extends IDownloadCheckService.Stub {
	public static final String ACTION = "cm.nate.ilesson.aidl.IDownloadCheckService";
	public final Set<Integer> ids = new HashSet<Integer>();
	public final Set<String> isbns = new HashSet<String>();

	@Override
	public boolean tryOpen(int id, int cp, int tp) {
		return ids.contains(id);
	}

	@Override
	public boolean tryOpenByIsbn(String isbn) {
		return isbns.contains(isbn);
	}

	@Override
	public void startDownload(String data) {
		try {
			JSONObject book = new JSONObject(data);
			ids.add(book.getInt("id"));
			isbns.add(book.getString("isbn"));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Registers a new service, holding no books, for the app's bind intent and returns it. */
	public static DownloadCheckService install() {
		DownloadCheckService service = new DownloadCheckService();
		Intent intent = new Intent(ACTION).setPackage("cm.nate.ilesson");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("cm.nate.ilesson", "cm.nate.ilesson.DownloadCheckService"), service);
		return service;
	}

	/** Plays the other app not being installed: binding fails. */
	public static void uninstall() {
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(ACTION);
	}
}
