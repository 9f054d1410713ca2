/*
 * Steps through a lesson's sentences one at a time, fetching a JSON array of rows from the
 * intent's url. Each shown row fills both text views and plays its sentence audio, then, when that
 * clip completes, its explanation audio once. The previous and next buttons move index within the
 * list, clamping at either end with a toast.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.R;
import com.norsario.scanner.model.Row;
import com.norsario.scanner.net.BaseHttp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;

import java.util.ArrayList;

import org.apache.http.Header;

public class Appreciation extends Activity implements MediaPlayer.OnCompletionListener{
	private String url;
	private TextView mSentenceTV,mAppreciaTV;
	private Player player ;
	private Row current;
	private int index = 0;
	private ArrayList<Row> rows;
	private static final int DIALOG_LONDING = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_appreciation);
		url = getIntent().getStringExtra("url");
		initView();
		loadData();
		player = Player.newInstance();
	}

	/**
	 * Prefix joined to each row's voice path to form the audio address.
	 */
	private String base = "http://d.audiohost.example";
	private void initView() {
		
		mSentenceTV= (TextView) findViewById(R.id.appreciation_jiaju);
		mAppreciaTV= (TextView) findViewById(R.id.appreciation_sxi);
		
		findViewById(R.id.apprecia_pre).setOnClickListener(clicked);
		findViewById(R.id.apprecia_next).setOnClickListener(clicked);
		findViewById(R.id.back).setOnClickListener(clicked);
	}
	
	private void next() {
		if(rows == null || rows.isEmpty()){
			Tools.showToastShort(this, "此课无数据！");
			return;
		}
		// At the last row the step is undone: with 5 rows and index 4, index becomes 5, equals the
		// size and is set back to 4.
		index += 1;
		if(index == rows.size()){
			index = rows.size()-1;
			Tools.showToastShort(this, "没有下一句了！");
		}else{
			loadSucess();
		}
		
	}

	private void pre() {
		// From index 0 it drops to -1 and is reset to 0, with a toast instead of a reload.
		index -= 1;
		if (index < 0) {
			index = 0;
			Tools.showToastShort(this, "没有上一句了！");
		} else {
			loadSucess();
		}
	}
	
	private void loadData() {
		BaseHttp.client().get(url, handler);
	}
	
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		public void onStart() {
			showDialog(DIALOG_LONDING);
			super.onStart();
		}
		
		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		};
		
		public void onSuccess(int statusCode, Header[] headers, String content) {
			System.out.println("==="+content);
			// A body of exactly "1", an empty body or a non-200 status counts as a failed load,
			// and only that path calls super.onSuccess.
			if (statusCode == 200 && !Tools.isEmpty(content) && !"1".equals(content)) {
				try {
					rows = new Gson().fromJson(content, new TypeToken<ArrayList<Row>>(){}.getType());
				} catch (JsonSyntaxException e) {
					// A body that is not JSON, such as an error page, is a failed load.
					Tools.showToastShort(Appreciation.this, "加载失败！");
					return;
				}
				if (rows != null && !rows.isEmpty()) {
					loadSucess();
				}else{
					Tools.showToastShort(Appreciation.this, "此课无数据！");
				}
			}else{
				Tools.showToastShort(Appreciation.this, "加载失败！");
				super.onSuccess(statusCode, headers, content);
			}
		}
		
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(Appreciation.this, "加载失败！");
			super.onFailure(error);
		};
	};
	
	// Set when a new sentence is shown, so its explanation audio plays once after the sentence audio
	private boolean changed = false;
	/**
	 * Sets changed before starting the sentence clip so the next completion chains the
	 * explanation; registerListener makes this activity the completion callback.
	 */
	private void loadSucess(){
		changed = true;
		current = rows.get(index);
		mSentenceTV.setText(current.getJj());
		mAppreciaTV.setText(current.getJjsx());
		play(base+current.getJj_voice());
		player.registerListener(this);
	}
	
	View.OnClickListener clicked = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.apprecia_pre:
				pre();
				break;
			case R.id.apprecia_next:
				next();
				break;
			default:
				break;
			}
		}
	};
	
	protected Dialog onCreateDialog(int id, android.os.Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LONDING:
			dialog = makeLoadingDialog();
			break;

		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	};
	
	private Dialog makeLoadingDialog(){
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		((TextView)view.findViewById(R.id.dialog_text)).setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}
	/**
	 * Each clip starts on a new thread, so player.play runs off the main thread.
	 */
	private void play(final String path){
		new Thread(new Runnable() {
			public void run() {
				player.play(path);
			}
		}).start();
	}

	/**
	 * After the sentence clip, changed is true, so the explanation clip starts and changed is
	 * cleared; when the explanation clip ends, changed is false and nothing more plays.
	 */
	public void onCompletion(MediaPlayer mp) {
		if(changed){
			play(base+current.getJjsx_voice());
			changed = false;
		}
	}
	@Override
	protected void onDestroy() {
		// Ends the player when the screen closes.
		player.finish();
		super.onDestroy();
	}
}
