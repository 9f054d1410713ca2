/*
 * Base for the listening-training screens. onCreate builds a Volley request queue, a VoiceHelper
 * and a scale-in layout animation for list rows; every message on mHandler goes to OnHandleMessage
 * and every click to widgetClick, both supplied by subclasses. playVoice plays audio already in
 * the cache or starts a CacheHelper download that reports back through mHandler. playRight and
 * playError update the score on mHeadView, which a subclass must assign before they run, and
 * schedule NEXT_TRAIN after three seconds. SoundPlayer is initialized in onStart and released in
 * onStop, so effects only play while the screen is visible.
 */
package net.talmetra.listentrain;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norsario.scanner.utils.SoundPlayer;
import com.norsario.scanner.R;

import net.talmetra.listentrain.util.CacheHelper;
import net.talmetra.listentrain.util.VoiceHelper;
import net.talmetra.listentrain.view.HeadView;

public abstract class ListenBaseActivity extends Activity implements View.OnClickListener{
	
	public static final int DIALOG_LONDING = 1;
	public static final int NEXT_TRAIN = 100;
	public HeadView mHeadView;
	public ListView mListView;
	public TextView mWordCountTV;
	public int mRightCount = 0;
	public int mWrongCount = 0;
	public boolean train_again = false;
	/**
	 * Static, so it is shared across all screens; subclasses set it before replaying audio and
	 * clear it when a new question opens.
	 */
	public static boolean listen_again = false;
	public VoiceHelper mVoiceHelper;
	public RequestQueue mQueue;
	public Animation animation;
	public LayoutAnimationController controller;
	/**
	 * Created without a Looper argument, this Handler binds to the thread that builds the
	 * activity, so messages are handled on the UI thread.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			OnHandleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(this);
		mVoiceHelper = new VoiceHelper(this);
		// Rows grow from zero width and a tenth of their height to full size over 180 ms.
		animation = new ScaleAnimation(0f, 1f, 0.1f, 1f);
		animation.setDuration(180);
		// A delay of 1f staggers each row by one full animation length, and ORDER_NORMAL animates
		// rows from first to last.
		controller = new LayoutAnimationController(animation, 1f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	public abstract void initWidget();
	
	public abstract void widgetClick(View v);
	
	public void OnHandleMessage(Message msg){
		
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog mDialog = null;
		switch (id) {
		case DIALOG_LONDING:
			mDialog = makeLoadingDialog();
			break;
		default:
			mDialog= super.onCreateDialog(id, args);
			break;
		}
		return mDialog;
	}

	public void playVoice(String mp3Url){
		// A cached file plays at once and the loading dialog is removed here, since no download
		// message will follow; otherwise CacheHelper downloads and notifies mHandler, and the
		// subclass starts playback from that message.
		CacheHelper helper = new CacheHelper(this, mHandler, mp3Url, 0);
		if (helper.FileExists(mp3Url)) {
			this.removeDialog(DIALOG_LONDING);
			mVoiceHelper.executeTask(mp3Url);
		} else
			helper.executeTask();
	}
	
	public Dialog makeLoadingDialog() {
		Dialog mDialog = new Dialog(this, R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		TextView loadText = (TextView) view.findViewById(R.id.dialog_text);
		loadText.setText("正在加载...");
		mDialog.setContentView(view);
		return mDialog;
	}
	
	public void playRight(){
		SoundPlayer.playsound(R.raw.get_achievement);
		mRightCount++;
		mHeadView.setRightCount(mRightCount);
		// The three-second delay leaves time for the sound and row color to show before the next
		// question.
		mHandler.sendEmptyMessageDelayed(NEXT_TRAIN, 3000);
	}
	
	public void playError(){
		SoundPlayer.playsound(R.raw.failure);
		mWrongCount ++;
		mHeadView.setErrorCount(mWrongCount);
		mHandler.sendEmptyMessageDelayed(NEXT_TRAIN, 3000);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		SoundPlayer.init(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SoundPlayer.Releasesoundplayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue's dispatcher threads end with the screen.
		mQueue.stop();
	}
}
