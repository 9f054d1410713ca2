package net.talmetra.listentrain.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

import net.talmetra.listentrain.Listen100Adapter;
import net.talmetra.listentrain.ListenBaseActivity;
import net.talmetra.listentrain.TrainAdapter;
import net.talmetra.listentrain.view.HeadView;

/**
 * Plays one voice clip at a time, from the cache when CacheHelper holds it, else from its URL.
 * Answers are locked while a clip plays; when it ends they are allowed again, the head view's
 * countdown starts, and the listener is told. A replay asked with listen_again changes neither
 * the lock nor the countdown.
 */
public class VoiceHelper implements MediaPlayer.OnCompletionListener {
	private Context mContext;
	private MediaPlayer mPlayer;
	private HeadView mHeadView;
	private OnCompledListener mListener;
	private boolean mPaused = false;

	public VoiceHelper(Context context) {
		this.mContext = context;
	}

	public void setHeadView(HeadView headView) {
		mHeadView = headView;
	}

	public void setOnCompledListener(OnCompledListener listener) {
		mListener = listener;
	}

	public void executeTask(String url) {
		if (!ListenBaseActivity.listen_again) {
			TrainAdapter.canTouch = false;
			Listen100Adapter.canTouch = false;
		}
		File file = CacheHelper.getFile(mContext, url);
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
			}
			mPlayer.reset();
			mPaused = false;
			mPlayer.setDataSource(file.exists() ? file.getPath() : url);
			mPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!ListenBaseActivity.listen_again) {
			TrainAdapter.canTouch = true;
			Listen100Adapter.canTouch = true;
			if (mHeadView != null) {
				// The chronometer ticks only once started; each round starts it again.
				if (!mHeadView.isStarted())
					mHeadView.startTimer();
				mHeadView.startElement();
			}
		}
		if (mListener != null)
			mListener.onCompled();
	}

	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	/** Resumes a clip stopped by pause. */
	public void rePlay() {
		if (mPaused) {
			mPlayer.start();
			mPaused = false;
		}
	}

	public void finish() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public interface OnCompledListener {
		void onCompled();
	}
}
