/*
 * Shows one English chapter as a swipeable set of page views. The chapter url from the launching
 * intent is fetched as it is. Its JSON gives the chapter name and the page list, and the page list
 * feeds a pager adapter that keeps one EnPageView per position. When the study menu button is
 * pressed, the same url's id and cp values and the loaded pages are handed to the Menu activity,
 * after which this screen closes.
 */
package com.norsario.scanner.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.R;
import com.norsario.scanner.model.EnChapter;
import com.norsario.scanner.model.EnPage;
import com.norsario.scanner.net.BaseHttp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.scanner.view.EnPageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

@SuppressLint("UseSparseArrays")
public class English extends Activity {

	/**
	 * Chapter address from the intent; it is fetched directly and also parsed for id and cp when
	 * the menu opens.
	 */
	private String url;

	private static final int DIALOG_LONDING = 0x1;
	/**
	 * Null until a load succeeds; the adapter is attached only when it is non-null, because
	 * getCount reads its size.
	 */
	private ArrayList<EnPage> pages;

	private TextView title;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_en_english);
		
		this.url = getIntent().getStringExtra("url");
		
		setupView();
		loadData();

	}

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		title = (TextView) findViewById(R.id.title);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		findViewById(R.id.study_menu).setOnClickListener(clicked);
	}

	View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.study_menu:
				// The url must carry numeric id and cp values, or parseInt throws.
				int id = Integer.parseInt(UrlTool.getValue(url, "id"));
				int cp = Integer.parseInt(UrlTool.getValue(url, "cp"));
				startMenu(id, cp);
				break;

			default:
				break;
			}
		}
	};
	private void startMenu(int id, int cp) {
		Intent intent = new Intent();
		intent.setClass(this, Menu.class);
		intent.putExtra("id", id);
		intent.putExtra("cp", cp);
		intent.putExtra("subject", 1);
		// pages is still null if the chapter has not loaded yet; the finish that follows removes
		// this screen, so going back from the menu skips it.
		intent.putExtra("pages", pages);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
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
	}

	private Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		TextView message = (TextView) view.findViewById(R.id.dialog_text);
		message.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}

	private void loadData() {
		// The dialog is shown here rather than in onStart; onFinish or onFailure removes it.
		BaseHttp.client().get(url, handler);
		showDialog(DIALOG_LONDING, null);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		public void onStart() {
			super.onStart();
		}

		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		}

		public void onSuccess(int statusCode, Header[] headers, String content) {
			if (statusCode == 200 && !Tools.isEmpty(content)) {
				EnChapter chapter = new Gson().fromJson(content, EnChapter.class);
				// Every error code other than 1 counts as success.
				if (chapter != null && 1 != chapter.getErrorCode()) {
					loadSucess(chapter);
				} else {
					removeDialog(DIALOG_LONDING);
					Tools.showToastShort(English.this, "加载失败！");
				}
			} else {
				Tools.showToastShort(English.this, "加载失败！");
			}

			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(English.this, "加载失败！");
			super.onFailure(error);
		}
	};

	private void loadSucess(EnChapter chapter) {
		title.setText(chapter.getName());
		pages = chapter.getPages();
		if (pages != null) {
			mViewPager.setAdapter(adapter);
		} else {
			Tools.showToastShort(this, "无数据！");
		}
	}

	/**
	 * Cache of page views by position; destroyed pages stay in the map in recycled form and are
	 * reused when the user swipes back to them.
	 */
	private HashMap<Integer, EnPageView> views = new HashMap<Integer, EnPageView>();

	PagerAdapter adapter = new PagerAdapter() {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is taken from the cache by position, so the object argument is not read.
			View view = views.get(position);
			container.removeView(view);

			EnPageView image = (EnPageView) view;
			if (!image.isRecycled()) {
				image.recycle();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so an identity check is the match.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Example: swiping back to position 2 after it was destroyed finds the cached,
			// recycled view and reloads its image instead of building a new one.
			EnPageView view = views.get(position);
			if (view == null) {
				view = new EnPageView(English.this, pages.get(position));
				views.put(position, view);
			}

			if (view.isRecycled()) {
				view.loadImage();
			}

			container.addView(view);
			return view;
		}
	};

	@Override
	protected void onDestroy() {
		Player.newInstance().finish();
		super.onDestroy();
	}
}
