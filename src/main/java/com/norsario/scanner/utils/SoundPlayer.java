/*
 * Keeps one SoundPool and a map from raw resource id to the pool's sound id. init must run before
 * playsound or playRandomRight, because both look sounds up in that map. After Releasesoundplayer
 * the pool is null until init runs again.
 */
package com.norsario.scanner.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.norsario.scanner.R;

import java.util.HashMap;
import java.util.Random;

/**
 * Short effect sounds from res/raw, loaded into one SoundPool by init() and freed by
 * Releasesoundplayer().
 */
public class SoundPlayer {
	private static final int[] RIGHT = { R.raw.result_right_random_1, R.raw.result_right_random_2,
			R.raw.result_right_random_3, R.raw.result_right_random_4 };
	private static final int[] OTHERS = { R.raw.error, R.raw.failure, R.raw.get_achievement };
	private static final Random RANDOM = new Random();
	private static SoundPool pool;
	private static HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();

	public static void init(Context cx) {
		// Up to 4 sounds play at the same time, on the music stream.
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int id : RIGHT)
			sounds.put(id, pool.load(cx, id, 1));
		for (int id : OTHERS)
			sounds.put(id, pool.load(cx, id, 1));
	}

	public static void playsound(int resId) {
		// Plays at full volume on both sides, priority 1, with no loop and normal speed.
		pool.play(sounds.get(resId), 1, 1, 1, 0, 1);
	}

	/**
	 * One of the "right" sounds, picked at random.
	 */
	public static void playRandomRight() {
		// nextInt(4) gives an index from 0 to 3, so each of the four sounds is equally likely.
		playsound(RIGHT[RANDOM.nextInt(RIGHT.length)]);
	}

	public static void Releasesoundplayer() {
		pool.release();
		pool = null;
		sounds.clear();
	}
}
