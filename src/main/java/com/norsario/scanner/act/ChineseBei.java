/*
 * Shows a passed-in title and text and lets the user record their own reading to one fixed file,
 * play it back and share it. flag_recording and flag_playing mirror the Recorder and Player state
 * and pick what each button tap does. Starting either action first stops the other. While
 * recording, the text area fades out and an animated recording image replaces it. txtVisible
 * reverses this when recording stops.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsario.scanner.R;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Recorder;
import com.norsario.scanner.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ChineseBei extends Activity implements MediaPlayer.OnCompletionListener {
	private ImageView record_btn;
	private ImageView play_btn;
	private ImageView record_image;
	private AnimationDrawable ad;
	private LinearLayout txt_container;
	private LinearLayout time_container;
	private Chronometer time;
	private ImageView share;
	private String voice;
	private Recorder recorder;
	/**
	 * Record and play toggles, kept in step with the Recorder and the shared Player so each button
	 * knows whether to start or stop.
	 */
	private boolean flag_recording;
	private boolean flag_playing;
	private String recorder_path;
	private View top_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_bei);
		setupView();
		// Every recording uses this one path, and play and share read from it.
		recorder_path = FileTool.getDir(this, "/com.norsario.scanner")
				+ "/ilesson_recorder.mp3";
	}

	private void setupView() {
		findViewById(R.id.bei_back).setOnClickListener(click);
		TextView txt_title = (TextView) findViewById(R.id.bei_title);
		txt_title.setText(getIntent().getStringExtra("title"));
		top_container = findViewById(R.id.top_container);
		TextView txt_content = (TextView) findViewById(R.id.bei_txt);
		txt_content.setText(getIntent().getStringExtra("content"));
		txt_content.setScrollContainer(true);
		txt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		voice = getIntent().getStringExtra("voice");
		record_image = (ImageView) findViewById(R.id.bei_record_image);
		// The layout's image must be an AnimationDrawable for this cast. setOneShot(false) makes
		// it loop until stopped.
		ad = (AnimationDrawable) record_image.getDrawable();
		ad.setOneShot(false);

		txt_container = (LinearLayout) findViewById(R.id.bei_txt_container);
		time_container = (LinearLayout) findViewById(R.id.bei_time_container);
		time = (Chronometer) findViewById(R.id.bei_time);
		record_btn = (ImageView) findViewById(R.id.bei_record_btn);
		play_btn = (ImageView) findViewById(R.id.bei_play_btn);
		share = (ImageView) findViewById(R.id.bei_share);
		share.setOnClickListener(click);
		record_btn.setOnClickListener(click);
		play_btn.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bei_back:
				finish();
				break;
			case R.id.bei_share:
				// Sharing does nothing until a file exists at the recording path.
				File file = new File(recorder_path);
				if (file.exists())
					Tools.shareFile(ChineseBei.this, file);
				break;
			case R.id.bei_record_btn:
				if (!flag_recording) {
					startRecord();
				} else {
					stopRecord();
				}
				break;
			case R.id.bei_play_btn:
				if (!flag_playing) {
					startPlay();
				} else {
					stopPlay();
				}
				break;
			}
		}
	};

	public void startRecord() {
		// Playback reads the same file that recording writes, so it is stopped first.
		if (flag_playing)
			stopPlay();
		recorder = Recorder.newInstance();
		recorder.start(recorder_path);
		flag_recording = true;
		// Resetting the base to now makes the chronometer count from zero for each take.
		time.setBase(SystemClock.elapsedRealtime());
		time.start();
		ad.start();
		record_btn.setImageResource(R.drawable.bei_record_pause_alive);
		play_btn.setVisibility(View.GONE);
		top_container.setBackgroundResource(R.drawable.study_item_bg_top);
		txt_container.setVisibility(View.GONE);
		share.setVisibility(View.GONE);
		time_container.setBackgroundResource(R.drawable.translate);
		// The fade animations run only when switching over from the text view, not when the
		// recording image is already shown.
		if (record_image.getVisibility() == View.GONE) {
			record_image.setVisibility(View.VISIBLE);
			txt_container.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.bei_fade_out));
			record_image.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fade_in));
			time_container.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	public void stopRecord() {
		flag_recording = false;
		time.stop();
		// recorder is null until the first recording has started.
		if (recorder != null) {
			recorder.release();
		}
		record_image.setVisibility(View.GONE);
		txtVisible();
		record_btn.setImageResource(R.drawable.bei_record_start_alive);
		play_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses the recording layout. The frame animation is stopped only when the text fade-in
	 * ends, so it keeps moving during the transition.
	 */
	private void txtVisible() {
		top_container.setPadding(0, 0, 0, 0);
		txt_container.setVisibility(View.VISIBLE);
		record_image.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.fade_out));
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.bei_fade_in);
		txt_container.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ad.stop();
				top_container.setBackgroundResource(R.drawable.translate);
			}
		});
		play_btn.setImageResource(R.drawable.bei_play_start_alive);
		time_container.setGravity(Gravity.CENTER);
		share.setVisibility(View.VISIBLE);
		time_container.setBackgroundResource(R.drawable.study_item_bg_top);
	}

	public void startPlay() {
		// A running recording is stopped before playback so the file is complete.
		flag_playing = true;
		if (flag_recording) {
			stopRecord();
		}
		Player.newInstance().play(recorder_path);
		// The listener is set so onCompletion can reset the button when the clip ends.
		Player.newInstance().registerListener(this);
		play_btn.setImageResource(R.drawable.bei_play_stop_alive);
	}

	public void stopPlay() {
		Player.newInstance().finish();
		flag_playing = false;
		play_btn.setImageResource(R.drawable.bei_play_start_alive);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Releasing and finishing come first. The calls after them only reset flags, timer and
		// icons, and stopRecord releases the recorder again.
		if (recorder != null) {
			recorder.release();
		}
		Player.newInstance().finish();
		// Both have stopped, so the buttons go back to start.
		if (flag_recording)
			stopRecord();
		if (flag_playing)
			stopPlay();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When playback ends on its own, the flag and icon are reset so the next tap starts
		// playback again.
		stopPlay();
	}
}
