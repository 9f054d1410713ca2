package com.norsario.scanner.utils;

import android.media.MediaPlayer;

/**
 * The one audio player the screens share: a new play() stops what was playing. play() prepares
 * synchronously, so callers run it off the main thread.
 */
public class Player {
	private static final Player instance = new Player();
	private MediaPlayer mp;
	private MediaPlayer.OnCompletionListener listener;

	public static Player newInstance() {
		return instance;
	}

	public synchronized void play(String url) {
		if (mp == null)
			mp = new MediaPlayer();
		else
			mp.reset();
		mp.setOnCompletionListener(listener);
		try {
			mp.setDataSource(url);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void registerListener(MediaPlayer.OnCompletionListener listener) {
		this.listener = listener;
		if (mp != null)
			mp.setOnCompletionListener(listener);
	}

	public synchronized boolean isPlaying() {
		return mp != null && mp.isPlaying();
	}

	/**
	 * Stops and frees the player; the next play() makes a new one.
	 */
	public synchronized void finish() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
		listener = null;
	}
}
