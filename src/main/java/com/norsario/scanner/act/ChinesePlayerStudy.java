/*
 * Shows a chapter as a list of paragraphs and plays each paragraph's audio in order. onCreate
 * stops any playback left on the Player and requests the chapter JSON from the intent's "url".
 * Only a successful response runs initData, which builds the items and attaches the adapter.
 * paragraph_index is the position shared by the adapter, play, onCompletion and the navigation
 * methods. current_item is the row view currently highlighted. Every play() call registers this
 * activity as the completion listener, so each finished clip triggers onCompletion, which starts
 * the next one.
 */
package com.norsario.scanner.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.R;
import com.norsario.scanner.model.Chapter;
import com.norsario.scanner.model.Page;
import com.norsario.scanner.model.Paragraph;
import com.norsario.scanner.net.BaseHttp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.ShareTool;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.view.StudyItemView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ChinesePlayerStudy extends Activity implements MediaPlayer.OnCompletionListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public static final int DIALOG = 1;
	public static final int DIALOG_LOADING = 2;
	private Chapter chapter;
	private ImageView menu;
	private String url;
	private ArrayList<Item> items;
	private ListView bookList;
	private int paragraph_index;
    public String title;
	/**
	 * Highlighted row view. It can be null when the playing row has never been built by getView.
	 */
	private StudyItemView current_item;
	/**
	 * When true, onCompletion leaves paragraph_index unchanged, so the same paragraph plays again.
	 */
	public boolean flag_roop;
    private IWXAPI api;
	/**
	 * Base prefix of every audio URL. onSuccess appends the chapter path to it, and initData
	 * appends each paragraph's voice.
	 */
	public String path = "http://d.reader.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zh_study);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    	api.registerApp("YOUR_WECHAT_APP_ID");
    	
		// Keeps the screen on while the page is open, so long listening does not lock the device.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		url = getIntent().getStringExtra("url");
		items = new ArrayList<Item>();
		setupView();
		Player.newInstance().finish();
		loadData();
	}
	private void initData() {

		Page pl;
		// If a chapter has no page list, items stays empty and the list shows nothing.
		for (int i = 0; chapter.getPages() != null && i < chapter.getPages().size(); i++) {
			pl = chapter.getPages().get(i);
			for (int k = 0; k < pl.getParagraphs().size(); k++) {
				Paragraph temp = pl.getParagraphs().get(k);
				Item it = new Item();
				it.text = temp.getContent();
				// For example, a chapter path "/c3" and a voice "/01.mp3" give the base prefix
				// followed by "/c3/01.mp3".
				it.voice = path + temp.getVoice();
				items.add(it);
			}
		}
		TextView title = (TextView)findViewById(R.id.book_name);
		this.title = chapter.getTitle();
		title.setText(chapter.getTitle());
		// The adapter and click listeners are attached only here, after items is filled. Taps
		// before the load finishes therefore cannot index an empty list.
		bookList.setAdapter(adapter);
		bookList.setOnItemClickListener(this);
		bookList.setOnItemLongClickListener(this);
	}
	private void setupView() {
		findViewById(R.id.study_back).setOnClickListener(click);
		menu = (ImageView) findViewById(R.id.study_menu);
		menu.setOnClickListener(click);
		bookList = (ListView) findViewById(R.id.book_list);
	}

	/**
	 * convertView is ignored. Each Item keeps its own StudyItemView, so a row's selection state
	 * survives scrolling, and play() can reach the view through items.get(i).view.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StudyItemView view;
			if(items.get(position).view != null)
		   		view = items.get(position).view;
		   else{
			   view = new StudyItemView(ChinesePlayerStudy.this, items.get(position).text,items.get(position).voice);
		   }
			// Records the view for the playing index when that row is first built or rebuilt. The
			// next play() can then deselect it.
			if(paragraph_index == position){
				ChinesePlayerStudy.this.current_item = view;
			}
			items.get(position).view = view;
			items.get(position).position = position;
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns null. The click handlers use only the position.
			return null;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
	};
	class Item{
		String voice;
		String text;
		int position;
		StudyItemView view;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// advance unless looping the current paragraph; stop after the last one
		if(!flag_roop)
			paragraph_index ++;
		// With 5 items and no looping, finishing index 4 makes it 5. The index resets to 0 and
		// nothing more is played.
		if(paragraph_index == items.size())
			paragraph_index = 0;
		else{
			play();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void next(){
		paragraph_index ++;
		play();
	}
	public void previous(){
		// At index 0 nothing happens. The current clip keeps playing.
		if(paragraph_index > 0) {
			paragraph_index --;
			play();
		}
	}
	/**
	 * Scrolls the target row to 40dp below the list top over 500 ms, then moves the highlight from
	 * the old view to the new one. The clip at paragraph_index is started through
	 * Tools.playInThread.
	 */
	private void play() {
		Player p = Player.newInstance();
		p.registerListener(ChinesePlayerStudy.this);
		bookList.smoothScrollToPositionFromTop(paragraph_index, Tools.dip2px(ChinesePlayerStudy.this, 40), 500);
		Item it;
		if(current_item != null)
			current_item.setSelected(false);
		it = items.get(paragraph_index);
		Tools.playInThread(it.voice);
		current_item = it.view;
		if(current_item != null)
			current_item.setSelected(true);

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops playback whenever the activity leaves the foreground.
		Player.newInstance().finish();
	}
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.study_back:
				finish();
				break;
			case R.id.study_menu:
				showDialog(DIALOG);
				break;
			// These buttons live in the menu dialog built by makeDialog. removeDialog discards
			// that dialog, so the next menu tap builds a fresh one. Each share uses the
			// highlighted row's content.
			case R.id.about_share_friend:
				removeDialog(DIALOG);
				// The friend button passes 0 and the timeline button passes 1.
				ShareTool.wechatShare(api,ChinesePlayerStudy.this, 0,current_item.content);
				break;
			case R.id.about_share_timeline:
				removeDialog(DIALOG);
				ShareTool.wechatShare(api,ChinesePlayerStudy.this, 1,current_item.content);
				break;
			case R.id.about_share_other:
				removeDialog(DIALOG);
				// Appends the app info string and an HTML link, labelled with the app name, to the
				// paragraph text.
				ShareTool.share(ChinesePlayerStudy.this,current_item.content + getString(R.string.about_wx_info) + "\n--来自 <a href=\"" + getResources().getString(R.string.about_wx_address) + "\">" + getResources().getString(R.string.app_name) +"</a>");
				break;

			default:
				break;
			}
		}
	};
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap turns looping off and jumps playback to the tapped row.
		flag_roop = false;
		paragraph_index = position;
		play();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DIALOG:
			d = makeDialog();
			break;
		case DIALOG_LOADING:
			d = makeLoadingDialog();
			break;
		default:
			break;
		}
		return d;
	}

	private Dialog makeDialog() {
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);

		View view = this.getLayoutInflater().inflate(R.layout.about_dialog,
				null, false);
		view.findViewById(R.id.about_share_friend).setOnClickListener(click);
		view.findViewById(R.id.about_share_timeline).setOnClickListener(click);
		view.findViewById(R.id.about_share_other).setOnClickListener(click);
		dialog.setContentView(view);
		return dialog;
	}
	private Dialog makeLoadingDialog() {

		Dialog dialog = new Dialog(this, R.style.dialog_no_background);

		View v = this.getLayoutInflater().inflate(R.layout.progress_dialog,
				null, false);
		TextView text = (TextView) v.findViewById(R.id.dialog_text);
		text.setText("正在加载...");
		dialog.setContentView(v);
		return dialog;
	}
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		public void onStart() {
			// The loading dialog is shown on start and removed in onFinish. onFailure also removes
			// it.
			showDialog(DIALOG_LOADING, null);
			super.onStart();
		};
		
		public void onFinish() {
			removeDialog(DIALOG_LOADING);
			super.onFinish();
		};
		
		public void onSuccess(int statusCode, org.apache.http.Header[] headers,
				String content) {
			// An empty body or the body "1" counts as a failed load, the same as a non-200 status.
			if (statusCode == 200 && content != null && !"".equals(content) && !"1".equals(content)) {
				Gson gson = new Gson();
				chapter = gson.fromJson(content,
						new TypeToken<Chapter>() {
						}.getType());
				// Must run before initData, because every voice URL is built from the updated
				// path.
				path += chapter.getPath();
				initData();
			} else {
				Tools.showToastShort(ChinesePlayerStudy.this, "加载失败！");
			}

			super.onSuccess(statusCode, headers, content);
		};
		
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LOADING);
			Tools.showToastShort(ChinesePlayerStudy.this, "加载失败！");
			super.onFailure(error);
		};
	};

	private void loadData() {
		BaseHttp.client().get(url,handler);
	}



}
