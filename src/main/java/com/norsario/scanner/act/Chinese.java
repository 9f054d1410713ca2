/*
 * Downloads one chapter as JSON on a worker thread, decodes it with Gson into a Chapter, and hands
 * control back to the main thread through a Handler message. The Handler then fills a ViewPager
 * with one page image per Page and starts reading the paragraphs aloud one by one through the
 * shared Player. current_page_index and paragraph_index are shared by play, onCompletion,
 * onPageSelected, next and previous. When a page's paragraphs run out, play turns the pager, and
 * onPageSelected then resets the paragraph index and plays again. A tap on the title opens a popup
 * menu that leads to the word list or to text screens built from chapter fields.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.R;
import com.norsario.scanner.model.Chapter;
import com.norsario.scanner.model.Page;
import com.norsario.scanner.model.Paragraph;
import com.norsario.scanner.net.HTTPTool;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.scanner.view.ZhPageImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class Chinese extends Activity implements ViewPager.OnPageChangeListener,
		MediaPlayer.OnCompletionListener {

	/**
	 * DIALOG_LONDING and SUCESS share the value 1 without clashing, because one is a dialog id and
	 * the other a Handler message code.
	 */
	private final static int DIALOG_LONDING = 1;
	private final static int SUCESS = 1;
	private final static int FAILED = 2;
	private String url;
	private ViewPager mViewPager;
	private TextView title;
	private Chapter chapter;
	private ArrayList<Page> pages;// 当前章节包含的页面
	private ArrayList<Paragraph> paragraphs;// 当前页面包含的段落
	private int current_page_index; // 翻页时当前page
	private int paragraph_index;
	/**
	 * Caches each page view by pager position, so destroyItem can find the view to remove and
	 * instantiateItem can reuse it.
	 */
	private HashMap<Integer, View> views = new HashMap<Integer, View>();
	PopupWindow pw;
	/**
	 * load appends the chapter's path to this prefix before the success message is sent, so voice
	 * clips and page views see the full prefix.
	 */
	private String path = "http://media.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_zh_player);
		setupView();
		url = getIntent().getStringExtra("url");
		// The Handler removes this dialog on success and on failure alike.
		showDialog(DIALOG_LONDING, null);
		load();
	}

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		title = (TextView) findViewById(R.id.chapter_name);
		title.setOnClickListener(clicked);
		findViewById(R.id.study_menu).setOnClickListener(clicked);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		mViewPager.setOnPageChangeListener(this);
	}

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.study_menu:
				// Integer.parseInt throws if the url value is not a decimal integer.
				int id = Integer.parseInt(UrlTool.getValue(url, "id"));
				int cp = Integer.parseInt(UrlTool.getValue(url, "cp"));
				startMenu(id, cp);
				break;
			case R.id.chapter_name:
				showMenu();
				break;
			case R.id.menu_target:
				showMenu();
				// The clicked item lives in the showing popup, so showMenu here toggles it closed
				// before the content screen opens.
				showContent(R.id.menu_target);
				break;
			case R.id.menu_word:
				showMenu();
				Intent intent = new Intent(Chinese.this, Word.class);
				// chapter is still null until loading succeeds, and Word is then started without
				// the extra.
				if (chapter != null)
					intent.putExtra("word", chapter.getWord());
				startActivity(intent);
				break;
			case R.id.menu_idea:
				showMenu();
				showContent(R.id.menu_idea);
				break;
			case R.id.menu_section:
				showMenu();
				showContent(R.id.menu_section);
				break;
			case R.id.menu_author:
				showMenu();
				showContent(R.id.menu_author);
				break;
			}
		}
	};

	private void startMenu(int id, int cp) {
		Intent intent = new Intent();
		intent.setClass(Chinese.this, Menu.class);
		intent.putExtra("id", id);
		intent.putExtra("cp", cp);
		intent.putExtra("subject", 0);
		startActivity(intent);
		// Finishing makes Menu replace this screen instead of stacking on it.
		finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			removeDialog(DIALOG_LONDING);
			switch (msg.what) {
			case SUCESS:
				loadSucess();
				break;
			case FAILED:
				Tools.showToastLong(Chinese.this, "加载失败！");
				break;
			}
		}
	};

	/**
	 * 加载成功
	 * 
	 */
	private void loadSucess() {
		// Runs only after SUCESS. If the chapter has no pages, the adapter still gets set with a
		// count of 0, paragraphs stays null, and play returns at once.
		if (chapter != null) {
			title.setText(chapter.getTitle());
			pages = chapter.getPages();
			if (pages != null && !pages.isEmpty()) {
				paragraphs = pages.get(0).getParagraphs();
			}
			mViewPager.setAdapter(new SPagerAdapter());
			// Both indexes start at 0, so this plays paragraph 0 of page 0.
			play();
		}
	}

	/**
	 * 加载服务器
	 */
	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content;
				try {
					// Any exception lands in the catch and sends FAILED. This includes a null
					// chapter from empty content, which throws at the path line.
					content = HTTPTool.getString(url, null, 0);
					Gson gson = new Gson();
					chapter = gson.fromJson(content,
							new TypeToken<Chapter>() {
							}.getType());
					path += chapter.getPath();
					handler.obtainMessage(SUCESS, content).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(FAILED);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LONDING:
			dialog = makeLoadingDialog();
			break;

		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	private Dialog makeLoadingDialog() {
		Dialog pd = new Dialog(this, R.style.dialog_no_background);
		View dialogView = getLayoutInflater().inflate(R.layout.progress_dialog,
				null);
		((TextView) (dialogView.findViewById(R.id.dialog_text)))
				.setText("正在加载...");
		pd.setContentView(dialogView);
		return pd;
	}

	/**
	 * 播放音频完成自动播放下一段
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// play handles running past the page's last paragraph by turning the pager.
		paragraph_index++;
		play();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// flag becomes false only on a move forward by exactly one page while the last paragraph
		// of the previous page is still playing. Example: the previous page has 3 paragraphs and
		// index 2 is playing. paragraph_index then ends at -1, so when that clip completes,
		// onCompletion raises it to 0 and plays the new page's first paragraph without cutting off
		// the current one.
		boolean flag = true;
		if (current_page_index + 1 == index) {
			Player player = Player.newInstance();
			if (player.isPlaying()) {
				ArrayList<Paragraph> temp_paragraphs = pages
						.get(index - 1).getParagraphs();
				if (temp_paragraphs.size() == paragraph_index + 1)
					flag = false;
			}
		}
		current_page_index = index;
		paragraph_index = 0;
		if (pages != null && !pages.isEmpty()) {
			paragraphs = pages.get(index).getParagraphs();
			if (flag) {
				play();
			} else {
				paragraph_index--;
			}
		}
	}

	public void next() {
		paragraph_index++;
		play();
	}

	/**
	 * At paragraph 0 this turns back one page, and onPageSelected then restarts that page from its
	 * first paragraph, not its last.
	 */
	public void previous() {
		if (paragraph_index > 0) {
			paragraph_index--;
			play();
		} else {
			if (current_page_index > 0) {
				current_page_index--;
				mViewPager.setCurrentItem(current_page_index, true);
			}
		}
	}

	/**
	 * 播放音频
	 */
	private void play() {
		if (paragraphs == null || paragraphs.isEmpty())
			return;
		// Past the end, with a page left, the pager turns and onPageSelected plays. On the last
		// page the index is clamped to the size. Example: with 4 paragraphs it stays 4, so a later
		// previous() plays index 3.
		if (paragraphs.size() <= paragraph_index) {
			if (current_page_index < pages.size() - 1) {
				current_page_index++;
				mViewPager.setCurrentItem(current_page_index, true);
			} else {
				paragraph_index = paragraphs.size();
			}
		} else {
			// The clip is chosen now, not when the thread runs, while swipes and taps may move on.
			final String voice = path + paragraphs.get(paragraph_index).getVoice();
			// Each call starts a new thread and registers this activity again as the completion
			// listener.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Player player = Player.newInstance();
					player.registerListener(Chinese.this);
					player.play(voice);
				}
			}).start();
		}
	}

	class SPagerAdapter extends PagerAdapter {
		public SPagerAdapter() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cached entry is kept after recycling, which is why instantiateItem checks
			// isRecycled and rebuilds the view.
			View view = views.get(position);
			container.removeView(view);
			ZhPageImageView piv = (ZhPageImageView) view;
			if (!piv.isRecycled()) {
				piv.recycle();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ZhPageImageView image = (ZhPageImageView) views.get(position);
			Page page = pages.get(position);
			if (image == null) {
				image = new ZhPageImageView(Chinese.this, path, page);
				image.setResource();
				views.put(position, image);
			}

			// 如果图片已经recycler了，需要重新获取值
			if (image.isRecycled) {
				image = new ZhPageImageView(Chinese.this, path, page);
				image.setResource();
				views.put(position, image);
			}

			container.addView(image);
			return image;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by the view object itself, as instantiateItem returns the view.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			// A chapter may come without a page list.
			return pages == null ? 0 : pages.size();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops the shared player off the main thread whenever the screen loses focus.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Player player = Player.newInstance();
				player.finish();
			}
		}).start();
	}

	/**
	 * The popup is built once and reused. A tap on the title opens it; menu item clicks call this
	 * to close it before acting.
	 */
	private void showMenu() {
		if (pw == null) {
			View view = getLayoutInflater().inflate(R.layout.zh_menu, null);
			view.findViewById(R.id.menu_target).setOnClickListener(clicked);
			view.findViewById(R.id.menu_word).setOnClickListener(clicked);
			view.findViewById(R.id.menu_idea).setOnClickListener(clicked);
			view.findViewById(R.id.menu_section).setOnClickListener(clicked);
			view.findViewById(R.id.menu_author).setOnClickListener(clicked);
			pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable together with outside touchability lets a tap outside the
			// popup dismiss it.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setOutsideTouchable(true);
		}
		// Each call toggles the popup, so the title tap and the item clicks share this method.
		if (pw.isShowing()) {
			pw.dismiss();
		} else
			pw.showAsDropDown(title);
	}

	private void showContent(int id) {
		if (chapter == null)
			Tools.showToastShort(this, "当前文章此模块无内容！");
		else {
			// This local title shadows the TextView field.
			String title = chapter.getTitle();
			// Stays null for any id other than the four handled.
			String content = null;
			switch (id) {
			case R.id.menu_target:
				content = chapter.getObjective();
				break;
			case R.id.menu_idea:
				content = chapter.getIdea();
				break;
			case R.id.menu_section:
				content = chapter.getSection();
				break;
			case R.id.menu_author:
				content = chapter.getAuthor();
				break;
			}
			Intent intent = new Intent();
			intent.setClass(this, ContentShow.class);
			intent.putExtra("title", title);
			intent.putExtra("content", content);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
