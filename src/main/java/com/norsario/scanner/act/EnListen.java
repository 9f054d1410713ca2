/*
 * Shows an English listening exercise for one book chapter. The launching intent's url carries the
 * book id and the chapter index. A GET to the book menu service returns every menu of that book,
 * and the handler picks the menu whose index matches the chapter. That menu's embedded word list
 * becomes the question, answer and voice-path items, stored in the inherited items field before a
 * two-page pager is built. A loading dialog covers the request, the answer button moves to the
 * answer page only once the pager allows scrolling, and the camera button captures a photo that is
 * shared when the capture returns.
 */
package com.norsario.scanner.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.BaseListen;
import com.norsario.scanner.R;
import com.norsario.scanner.listen.ListenAnswerFragment;
import com.norsario.scanner.listen.ListenFragment;
import com.norsario.scanner.model.ArgsBookMenu;
import com.norsario.scanner.model.BookMenu;
import com.norsario.scanner.model.Word;
import com.norsario.scanner.model.ZhBookListenItem;
import com.norsario.scanner.net.BaseHttp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.GetPhoto;
import com.norsario.scanner.utils.MyFragmentPagerAdapter;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.scanner.view.NoScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class EnListen extends BaseListen {
	/**
	 * Dialog id used with showDialog and removeDialog; onCreateDialog maps it to the loading
	 * dialog.
	 */
	private static final int DIALOG_LONDING = 0x1;

	/**
	 * Pager pages in order: the question page at position 0 and the answer page at position 1.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private int id;
	/**
	 * Chapter index read from the url's cp value; it selects the menu whose menu_index equals it.
	 */
	private int index = 0;
	private Gson gson;

	private ImageView photo;
	private ImageView answer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_zh_listen);
		setupView();

		String url = getIntent().getStringExtra("url");
		// The url must carry numeric id and cp values, or parseInt throws and the activity fails
		// to start.
		id = Integer.parseInt(UrlTool.getValue(url, "id"));
		index = Integer.parseInt(UrlTool.getValue(url, "cp"));

		gson = new Gson();

		loadData();
	}

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		pager = (NoScrollViewPager) findViewById(R.id.mViewPager);
		answer = (ImageView) findViewById(R.id.answer);
		photo = (ImageView) findViewById(R.id.photo);

		answer.setOnClickListener(clicked);
		photo.setOnClickListener(clicked);
	}

	View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.answer:
				// Position 1 is the answer page; while the pager reports no scrolling, the user
				// instead gets a toast saying the questions must be heard first.
				if (!pager.isNoScroll()) {
					pager.setCurrentItem(1);
				} else {
					Tools.showToastShort(EnListen.this, "题目听完才能对答案哦！");
				}
				break;
			case R.id.photo:
				// Each capture gets a fresh file name built from the current time in milliseconds,
				// in a directory named after the package; the result arrives in onActivityResult.
				GetPhoto getPhoto = new GetPhoto(EnListen.this, FileTool.getDir(EnListen.this, "/" + getPackageName()), String.valueOf(System.currentTimeMillis()) + ".jpg");
				getPhoto.getFromCamera();
				break;

			default:
				break;
			}
		}
	};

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
		String url = "http://api.booksvc.example:8080/book-service/BookMenuServlet";
		// book_id is the only parameter, so the response holds all menus of the book, and the
		// chapter is filtered out on the client by index.
		RequestParams params = new RequestParams();
		params.put("book_id", String.valueOf(id));
		BaseHttp.client().get(url, params, handler);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		public void onStart() {
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		}

		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		}

		public void onSuccess(int statusCode, Header[] headers, String content) {
			// A status other than 200, an empty body, a nonzero error code, missing menus or no
			// menu with a matching index all fall through to the failure toast.
			if (statusCode == 200 && !Tools.isEmpty(content)) {
				ArgsBookMenu data = gson.fromJson(content, ArgsBookMenu.class);
				if (data != null && data.getErrorCode() == 0) {
					ArrayList<BookMenu> menus = data.getMenus();
					if (menus != null) {
						for (BookMenu bookMenu : menus) {
							// Example: with cp 3 and menus indexed 1, 2 and 3, the third menu is
							// used and any later menus are ignored.
							if (index == bookMenu.getMenu_index()) {
								title = bookMenu.getMenu();
								// The word field is itself a JSON array string, decoded in a
								// second pass into Word objects.
								String word = bookMenu.getWord();
								if (!Tools.isEmpty(word)) {
									ArrayList<Word> words = gson.fromJson(word, new TypeToken<ArrayList<Word>>() {
									}.getType());
									if (words != null) {
										convert(words);
									}
								}
								// Once the matching menu is found the method returns, so the
								// failure toast is skipped; when its word list is empty or absent,
								// no pager adapter is set.
								return;
							}
						}
					}
				}
			}
			Tools.showToastShort(EnListen.this, "加载失败！");
			super.onSuccess(statusCode, headers, content);
		}

		// Replaces the inherited items with one item per word, Chinese as the question and English
		// as the answer, then builds the pager. Example: book id 12 and English word apple give
		// the voice path /iphone/tch/en_book/12/voice/apple.mp3.
		private void convert(ArrayList<Word> words) {
			items = new ArrayList<ZhBookListenItem>();
			for (Word w : words) {
				ZhBookListenItem item = new ZhBookListenItem();
				item.setQustion(w.getChinese());
				item.setAnswer(w.getEnglish());
				item.setVoice("/iphone/tch/en_book/" + id + "/voice/" + w.getEnglish() + ".mp3");
				items.add(item);
			}
			initFragment();
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(EnListen.this, "加载失败！");
			super.onFailure(error);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts; on RESULT_OK the file at the path held in the static
		// GetPhoto.imageUri is shared.
		if (resultCode == RESULT_OK) {
			final File tempFile = new File(GetPhoto.imageUri.getPath());
			Tools.shareFile(this, tempFile);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Listener with empty callbacks, attached to the pager in initFragment.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Builds the question and answer pages and binds them to the pager; each call appends two more
	 * fragments to the shared list.
	 */
	public void initFragment() {
		fragments.add(new ListenFragment());
		fragments.add(new ListenAnswerFragment());
		MyFragmentPagerAdapter mAdapet = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(mAdapet);
		pager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	protected void onDestroy() {
		Player.newInstance().finish();
		super.onDestroy();
	}
}
