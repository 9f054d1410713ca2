/*
 * Plays the video whose address comes in the intent's url extra, with standard media controls;
 * start is called right after the URI is set, so playback begins once the video has prepared.
 */
package net.talmetra.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norsario.scanner.R;

/**
 * 微视频：在VideoView中播放intent的url
 */
public class MicroVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play_view);
		VideoView video = (VideoView) findViewById(R.id.vv_videoview);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		video.start();
	}
}
