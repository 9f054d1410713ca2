package com.norsario.scanner.utils;

import android.media.MediaRecorder;

/**
 * Records the microphone into a file until release().
 */
public class Recorder {
	private MediaRecorder mr;

	public static Recorder newInstance() {
		return new Recorder();
	}

	public void start(String path) {
		mr = new MediaRecorder();
		mr.setAudioSource(MediaRecorder.AudioSource.MIC);
		mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mr.setOutputFile(path);
		try {
			mr.prepare();
			mr.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops and frees the recorder; calling it again does nothing.
	 */
	public void release() {
		if (mr != null) {
			try {
				mr.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mr.release();
			mr = null;
		}
	}
}
