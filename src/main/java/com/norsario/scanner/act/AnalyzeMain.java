/*
 * Runs a timed matching drill for one chapter: it fetches chapter JSON from the intent's url,
 * picks the chapter named by the url's cp value, shuffles its items into a grid and shows the
 * answer text of one randomly chosen target. A tap on the target plays a right sound, highlights
 * the cell and, through mHandler, plays its question audio; when that audio ends the item is
 * removed and a new target is chosen. Taps are ignored while voiceFinish is false, wrong taps add
 * to errorCount, and an emptied grid ends the round with a summary toast and the again button.
 */
package com.norsario.scanner.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.R;
import com.norsario.scanner.model.Analyze;
import com.norsario.scanner.model.ChapterData;
import com.norsario.scanner.model.ZhData;
import com.norsario.scanner.net.BaseHttp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.SoundPlayer;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import net.talmetra.listentrain.util.VoiceHelper;
import net.talmetra.wordlearn.util.Anim;

import org.apache.http.Header;

public class AnalyzeMain extends Activity implements AdapterView.OnItemClickListener{
	private Chronometer time; 
	/**
	 * current is the target whose answer is shown; removeData is the matched item, kept until its
	 * audio ends and voiceFinish removes it from datas.
	 */
	private Analyze current,removeData;
	private GridView grid;
	private TextView answer;
	/**
	 * Chapter number taken from the url's cp value; it is 1-based, so cp=3 selects element 2 of
	 * the response's chapter list.
	 */
	private int index = 0;
	private int errorCount = 0;
	private String url;
	private ArrayList<Analyze> datas = new ArrayList<Analyze>();
	private ChapterData data;
	private View again_container,again;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_analyze);
		SoundPlayer.init(this);
		url = getIntent().getStringExtra("url");
		index = Integer.parseInt(UrlTool.getValue(url, "cp"));
		setupView();
		loadData();
		mVoiceHelper = new VoiceHelper(this);
		mVoiceHelper.setOnCompledListener(new VoiceHelper.OnCompledListener() {
			
			@Override
			public void onCompled() {
				// Waits 2000 ms after the question audio ends before DELAY_END takes the matched
				// item out of the grid.
				mHandler.sendEmptyMessageDelayed(DELAY_END, 2000);
			}
		});
	}

	/**
	 * Gates onItemClick: false from a correct tap until voiceFinish runs, so no tap counts during
	 * the audio and the delay after it.
	 */
	private boolean voiceFinish = true;
	private VoiceHelper mVoiceHelper;
	View.OnClickListener  clicked = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.again:
				again_container.setVisibility(View.GONE);
				again();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * DELAY_START plays the matched item's question audio; DELAY_END removes that item and picks
	 * the next target.
	 */
	private static final int DELAY_START = 1;
	private static final int DELAY_END = 2;
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELAY_START:
				mVoiceHelper.executeTask("http://d.audiohost.example"+removeData.getQuestionVoice());
				break;
			case DELAY_END:
				voiceFinish();
				break;
			}
		};
	};
	
	/**
	 * Removes the matched item, then draws a new target from those left; once none remain it stops
	 * the clock and reports errors and whole seconds, e.g. 65432 ms elapsed shows 65 seconds.
	 */
	private void voiceFinish(){
		voiceFinish = true;
		datas.remove(removeData);
		adapter.notifyDataSetChanged();
		if(!datas.isEmpty()){
			current = datas.get(Tools.random(0, datas.size()));
		}
		answer.setText(current.getAnswer());
		if (datas.isEmpty()) {
			time.stop();
			int s = (int) ((System.currentTimeMillis() - start_time) / 1000);
			again_container.setVisibility(View.VISIBLE);
			Tools.showToastLong(this, "错误次数 "+errorCount+" 次，用时 " + s + " 秒！");
		}
	}

	/**
	 * Rebuilds the round from the chapter already held, with no new request; clearing flag_started
	 * makes the next tap restart the clock and start_time.
	 */
	private void again() {
		loadSucess();
		flag_started = false;
	}
	
	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		grid = (GridView) findViewById(R.id.grid);
		answer = (TextView) findViewById(R.id.answer);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		time = (Chronometer) findViewById(R.id.time);
		again_container= findViewById(R.id.again_container);
		again = findViewById(R.id.again);
		again.setOnClickListener(clicked);
	}
	
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	/**
	 * Cells come straight from datas by position; the click path also reads datas itself rather
	 * than getItem or getItemId.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AnalyzeMain.this).inflate(R.layout.similar_text,
						null);
				holder.textvew = (TextView) convertView.findViewById(R.id.word_textview_comm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Analyze data = datas.get(position);
			// The background is reset on every bind because a recycled view may still carry the
			// word_bg_click highlight of an earlier matched cell.
			holder.textvew.setBackgroundResource(R.drawable.similar_txt_alive);
			holder.textvew.setPadding(0, 0, 0, 0);
			holder.textvew.setText(data.getQuestion());
			
			return convertView;
		};
		
		public long getItemId(int position) {
			return 0;
		};
		
		public Object getItem(int position) {
			return null;
		};
		
		public int getCount() {
			return datas.size();
		};
	};
	
	class ViewHolder{
		private TextView textvew;
	}
	
	/**
	 * The first tap of a round starts the Chronometer and records start_time; a tap on current
	 * plays the right sound, highlights the cell and schedules its audio 500 ms later, while any
	 * other tap plays the error sound and counts one error.
	 */
	@SuppressLint("NewApi")
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(voiceFinish){
			if (!flag_started) {
				time.setBase(SystemClock.elapsedRealtime());
				time.start();
				flag_started = true;
				start_time = System.currentTimeMillis();
			}
			
			Analyze data = datas.get(position);
			// Compares by reference, so only the very object chosen as current matches.
			if (data == current) {
				SoundPlayer.playRandomRight();
				removeData = data;
				ViewHolder holder= (ViewHolder) view.getTag();
				holder.textvew.setBackgroundResource(R.drawable.word_bg_click);
				holder.textvew.setPadding(0, 0, 0, 0);
				holder.textvew.setText(datas.get(position).getQuestion());
				mHandler.sendEmptyMessageDelayed(DELAY_START, 500);
				voiceFinish = false;
			} else {
				SoundPlayer.playsound(R.raw.error);
				errorCount++;
			}
		}
		
	}
	
	/**
	 * Wall-clock start of the round for the summary toast; the Chronometer display runs on
	 * elapsedRealtime instead.
	 */
	private long start_time;
	private boolean flag_started = false;

	/**
	 * Dialog id shared by showDialog, removeDialog and onCreateDialog.
	 */
	private static final int DIALOG_LONDING = 1;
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
		}

		public void onSuccess(int statusCode, Header[] headers, String content) {
			System.out.println("===" + content);
			// Only a 200 response with a body is parsed; a non-empty chapter list returns before
			// super.onSuccess, and each other path falls through to it.
			if (statusCode == 200 && content != null) {
				ZhData zh_data = new Gson().fromJson(content, ZhData.class);
				if (zh_data != null && zh_data.getDatas() != null && !zh_data.getDatas().isEmpty()) {
					ArrayList<ChapterData> datas = zh_data.getDatas();
					if (datas != null && !datas.isEmpty()) {
						data = datas.get(index - 1);
						loadSucess();
					} else {
						Tools.showToastShort(AnalyzeMain.this, "此课无数据！");
					}
					return;
				} else {
					Tools.showToastShort(AnalyzeMain.this, "加载失败！");
				}
			}else{
				Tools.showToastShort(AnalyzeMain.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		}
		
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(AnalyzeMain.this, "加载失败！");
			super.onFailure(error);
		}
	};

	@SuppressLint("NewApi")
	private void loadSucess() {
		// Needs data set by onSuccess; it resets errorCount, shuffles a fresh list so the grid
		// order changes each round, chooses the target and replays the grid's layout animation on
		// refresh.
		if (data != null && data.getAnalyzes()!=null &&!data.getAnalyzes().isEmpty()) {
			errorCount = 0;
			datas = (ArrayList<Analyze>) Tools.deepCopy(data.getAnalyzes());
			Collections.shuffle(datas);
			current = datas.get(Tools.random(0, datas.size()));
			answer.setText(current.getAnswer());
			grid.setLayoutAnimation(new Anim().getController());
			adapter.notifyDataSetChanged();
		} else {
			Tools.showToastShort(AnalyzeMain.this, "此课无数据！");
		}
	}
	@Override
	protected void onDestroy() {
		Player.newInstance().finish();
		// A pending play or remove message and the voice end with the screen.
		mHandler.removeCallbacksAndMessages(null);
		mVoiceHelper.finish();
		super.onDestroy();
	}
	
	/**
	 * showDialog keeps the dialog built here for its id until removeDialog discards it, so each
	 * load builds a fresh loading dialog.
	 */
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
}
