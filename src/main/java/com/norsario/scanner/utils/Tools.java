package com.norsario.scanner.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class Tools {
	private static final Random RANDOM = new Random();

	/**
	 * A random int in [min, max), e.g. an index into a list of size max.
	 */
	public static int random(int min, int max) {
		return min + RANDOM.nextInt(max - min);
	}

	public static void showToastShort(Context cx, String text) {
		Toast.makeText(cx, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context cx, String text) {
		Toast.makeText(cx, text, Toast.LENGTH_LONG).show();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * A copy of obj and everything it holds, made by serializing it; obj must be Serializable.
	 */
	public static Object deepCopy(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			return new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Offers the file to other apps through the system chooser.
	 */
	public static void shareFile(Context cx, File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		cx.startActivity(Intent.createChooser(intent, "分享"));
	}

	public static int dip2px(Context cx, float dp) {
		return (int) (dp * cx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Plays url on the shared Player from a new thread.
	 */
	public static void playInThread(final String url) {
		new Thread(new Runnable() {
			public void run() {
				Player.newInstance().play(url);
			}
		}).start();
	}
}
