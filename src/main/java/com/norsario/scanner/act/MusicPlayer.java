/*
 * Plays one audio file from the path extra, with a seek bar and a single toggle button. onCreate
 * escapes the path, and load shows a loading dialog and builds a Player on a worker thread.
 * Success reaches onPrepared and failure posts exception; both, like progress ticks and
 * completion, go through handler to the UI thread. Without the loop extra, checking the toggle
 * starts playback, and unchecking or reaching the end calls stopPlay, which releases the player
 * and closes the screen. With loop set, playback starts right after prepare and the toggle pauses
 * and resumes it. flag_prepared gates the toggle and seek bar, and flag_play keeps the 500 ms
 * progress poll running.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norsario.scanner.R;
import com.norsario.scanner.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MusicPlayer extends Activity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{
    /**
     * Message codes for handler; each what value selects one case of handleMessage.
     */
    private static final int prepared = 2;
	private static final int update_progress = 1;
	private static final int reset = 3;
	private static final int exception = 4;
	private SeekBar seekBar;
	private TextView time,name;
	private Player player;
	private ToggleButton btn;
	private String path;
	/**
	 * Set on the UI thread and on the loader thread, and read by the polling thread, whose loop
	 * ends once this is false.
	 */
	private boolean flag_play;
	private View top_container;
	private View bottom_container;
	private boolean flag_prepared = false;
	private boolean loop = false;
	/**
	 * Built on the UI thread while the activity is created, so worker threads post here whenever
	 * views must change.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case update_progress:
				if (flag_play) seekBar.setProgress(msg.arg1);
				break;
			case prepared:

				removeDialog(DIALOG_LONDING);
				int length = player.getDuration();
				int s = length/1000;
				// The duration is in milliseconds: 125000 gives s=125 and the text 2:05, with the
				// seconds padded to two digits.
				time.setText(s/60+":"+(s%60<10 ? "0"+s%60:s%60));
				// Seek bar units are milliseconds, matching seekTo and getCurrentPosition.
				seekBar.setMax(length);
				
				break;
			case reset:
				stopPlay();


				break;
			case exception:

				removeDialog(DIALOG_LONDING);
				finish();
				Tools.showToastShort(MusicPlayer.this, "播放失败！");
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_music_player);
		setupView();
		
		path = getIntent().getStringExtra("path");
		// Spaces become %20 and the four characters below become their percent escapes; for
		// example, a[1].mp3 turns into a%5B1%5D.mp3.
		path = path.replaceAll(" ", "%20");
		loop = getIntent().getBooleanExtra("loop", false);
        try {
            path = path.replace("[", URLEncoder.encode("[","utf-8"));
            path = path.replace("]", URLEncoder.encode("]","utf-8"));
            path = path.replace(",", URLEncoder.encode(",","utf-8"));
            path = path.replace("\"", URLEncoder.encode("\"","utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        load(); 
		// In loop mode playback starts by itself, so the button shows the pause image from the
		// start.
		if (loop) {
			btn.setBackgroundResource(R.drawable.listen_toggle_pause);
		}
		
	}

	/**
	 * prepare() blocks, so the player is built off the UI thread. player is set as soon as that
	 * thread begins building it.
	 */
	private void load() {
		showDialog(DIALOG_LONDING);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				player = new Player(path);
			}
		}).start();
	}
	
	private void setupView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_container = findViewById(R.id.listen_item_top_container);
		bottom_container = findViewById(R.id.listen_item_bottom_container);
		name = (TextView) findViewById(R.id.name);
		seekBar = (SeekBar) findViewById(R.id.seek);
		String txt_name = getIntent().getStringExtra("name");
		name.setText(txt_name);
		time = (TextView) findViewById(R.id.time);
		btn = (ToggleButton) findViewById(R.id.start);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Until prepare finishes, and whenever playback is stopped, the thumb is pushed
				// back to 0. Only drags by the user during playback move the player.
				if (!flag_prepared) {
					seekBar.setProgress(0);
				}else{
					
					if (!flag_play) {
						seekBar.setProgress(0);
					}else{
						if (fromUser) player.seekTo(progress);//拖动滑块导致的播放位置改变
					}
					
				}
				}
		});
		btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			

			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Presses made before prepare finishes are ignored.
				if(flag_prepared){
					btn.setChecked(isChecked);
					if (!loop) {
						btn.setBackgroundResource(!isChecked? R.drawable.listen_toggle_start:R.drawable.listen_toggle_pause);
						if (isChecked) {
							startPlay();
						}else {
							stopPlay();
						}
					}else{
						// In loop mode the images are swapped because playback is already running
						// at the first press, and the player is paused or resumed directly rather
						// than stopped.
						btn.setBackgroundResource(!isChecked? R.drawable.listen_toggle_pause:R.drawable.listen_toggle_start);
						if (null != player&&player.mp!=null&&player.mp.isPlaying()) {
							player.mp.pause();
						}else {
							player.mp.start();
						}
					}
					
				}
			
			}
		});
	}
	private void startPlay() {
		flag_play = true;
		top_container.setSelected(true);
		bottom_container.setSelected(true);
		name.setSelected(true);
		player.start();
	}
	private static final int DIALOG_LONDING = 1;
	/**
	 * Kept for onKeyDown. It is set when load first shows the loading dialog, so it is not null
	 * after onCreate.
	 */
	Dialog dialog;
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LONDING:
			dialog = makeProgressDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
		
	}
	public Dialog makeProgressDialog() {
		  dialog = new Dialog(this,R.style.dialog_no_background);
		  View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		  
		  TextView text = (TextView) view.findViewById(R.id.dialog_text);
		  text.setText("加载中,请等待...");
		  dialog.setContentView(view);
		  dialog.setCancelable(true);
		  return dialog;
	 }

	/**
	 * Releasing the player also closes the screen, so a track without looping plays once for each
	 * visit.
	 */
	private void stopPlay() {
		flag_play = false;
		seekBar.setProgress(0);
		top_container.setSelected(false);
		bottom_container.setSelected(false);
		name.setSelected(false);
		player.stop();
		finish();
	}

	class Player{
		MediaPlayer mp = new MediaPlayer();
		Player(String path){
			player = this;// prepare() may post prepared before this constructor returns
			mp.setOnCompletionListener(MusicPlayer.this);
			mp.setOnPreparedListener(MusicPlayer.this);
			// Any exception from setDataSource or prepare is sent as exception, which removes the
			// dialog, closes the screen and shows a toast.
			try {
				mp.setDataSource(path);
				mp.prepare();
				// Looping playback starts here, unless the screen closed while loading. With looping
				// set, onCompletion is not called.
				if (MusicPlayer.this.loop && !isFinishing()) {
					mp.setLooping(true);
					flag_play = true;
					start();
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(exception);
				e.printStackTrace();
				
			}

		}
		void seekTo(int seek){
			mp.seekTo(seek);
		}
		int getDuration(){
			return mp.getDuration();
		}

		/**
		 * Each call starts a new polling thread that posts the current position every 500 ms until
		 * flag_play is cleared.
		 */
		void start(){
			mp.start();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (flag_play) {
							Thread.sleep(500);
							if(mp!=null)handler.obtainMessage(update_progress, mp.getCurrentPosition(), 0).sendToTarget();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

		}
		/**
		 * After release mp cannot be reused. Clearing both references stops onDestroy from
		 * releasing it again, and clearing flag_play ends the polling thread.
		 */
		void stop(){
			flag_play = false;
			mp.stop();
			mp.reset();
			mp.release();
			mp = null;
			player = null;
		}
	}


	/**
	 * Runs only without looping; the reset message makes the UI thread run stopPlay.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.sendEmptyMessage(reset);
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The screen closed while loading, and onDestroy left the player to be released here.
		if (isFinishing()) {
			player.stop();
			return;
		}
		// From here on the toggle and the seek bar respond.
		flag_prepared = true;
		handler.sendEmptyMessage(prepared);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// dialog is not null here because load shows it during onCreate. Returning false
			// leaves the key to the default handling as well.
			dialog.setCancelable(true);
			finish();
			break;

		default:
			break;
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		// player is null if the load thread has not begun or stop() already ran. stop() is only
		// valid once prepared; a player still loading is released by onPrepared.
		if (null != player && flag_prepared) {
			player.stop();
		}
		super.onDestroy();
	}
	
}
