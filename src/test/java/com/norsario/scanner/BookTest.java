/*
 * Drives the Chinese picture book, the paragraph study list, the appreciation screen and the
 * English book under Robolectric, each started with a url extra. Audio is checked by comparing the
 * played list of data sources, in order, with expected paths, and clips move on through endClip,
 * so the order of endClip calls, row taps and pager moves decides what plays next. Follow-on
 * screens are checked through the shadow's last started intent.
 */
package com.norsario.scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsario.scanner.act.*;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.view.EnPageView;
import com.norsario.scanner.view.ZhPageImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The e-books and passage appreciation. */
public class BookTest extends ScreenTestBase {
	/**
	 * Tests append the tp value: 1 opens a chapter with two picture pages of two paragraphs each,
	 * and 18 opens the appreciation sentences.
	 */
	private static final String ZH = "http://d.edu-scan.example/s/s?id=1&cp=1&tp=";
	/**
	 * Prefixes base to each path and compares the whole list with played, so an extra, missing or
	 * reordered source fails; the book tests pass paths with a leading slash because their base
	 * has none at its end.
	 */
	private void assertPlayed(String base, String... paths) {
		List<DataSource> want = new ArrayList<>();
		for (String p : paths)
			want.add(DataSource.toDataSource(base + p));
		assertEquals(want, played);
	}

	@Test
	public void chineseBookPlaysParagraphsTurnsPagesAndOpensItsMenus() {
		Chinese book = start(Chinese.class, "url", ZH + 1);
		TextView title = book.findViewById(R.id.chapter_name);
		ViewPager pager = book.findViewById(R.id.mViewPager);
		// The page image is decoded on a background thread and set only once posted back to the
		// main thread, so the drawable can lag behind the pager child.
		waitFor(() -> "春".contentEquals(title.getText()) && pager.getChildCount() > 0
				&& ((ZhPageImageView) pager.getChildAt(0)).getDrawable() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// Page two starts at v3, as the swipe test shows, so ending four clips plays both pages
		// through and must leave the pager on index 1.
		for (int n = 1; n <= 4; n++)
			endClip(n);
		assertPlayed("http://media.example/zh_book/1/1", "/v1.mp3", "/v2.mp3", "/v3.mp3", "/v4.mp3");
		assertEquals(1, pager.getCurrentItem());

		title.performClick();
		PopupWindow pw = shadowOf(book.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		pw.getContentView().findViewById(R.id.menu_idea).performClick();
		// Choosing a menu entry closes the popup as well as starting ContentShow.
		assertFalse(pw.isShowing());
		Intent shown = shadowOf(book).getNextStartedActivity();
		assertEquals(ContentShow.class.getName(), shown.getComponent().getClassName());
		assertEquals("描绘春天的美好景象，抒发对春天的赞美。", shown.getStringExtra("content"));
		title.performClick();
		pw.getContentView().findViewById(R.id.menu_word).performClick();
		assertEquals("酝酿 朗润 欣欣然", shadowOf(book).getNextStartedActivity().getStringExtra("word"));

		book.findViewById(R.id.study_menu).performClick();
		Intent menu = shadowOf(book).getNextStartedActivity();
		assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
		assertEquals(1, menu.getIntExtra("id", -1));
		assertEquals(1, menu.getIntExtra("cp", -1));
		// subject is 0 for this Chinese book and 1 for the English book below.
		assertEquals(0, menu.getIntExtra("subject", -1));
		// Opening the study menu also finishes the book screen.
		assertTrue(book.isFinishing());
	}

	@Test
	public void bookWithoutPicturesListsParagraphsPlaysOnAndShares() {
		ChinesePlayerStudy study = start(ChinesePlayerStudy.class, "url", ZH + 1);
		ListView list = study.findViewById(R.id.book_list);
		waitFor(() -> list.getChildCount() == 4);
		assertEquals("春", ((TextView) study.findViewById(R.id.book_name)).getText().toString());
		// Row 2 is the third paragraph, so playback starts at v3 and the next clip end moves on to
		// v4.
		list.performItemClick(list.getChildAt(2), 2, 2);
		endClip(1);
		endClip(2);
		// Both conditions together show playback stops after the last paragraph instead of
		// wrapping to v1; the study list plays from a different base than the picture book for the
		// same chapter.
		waitFor(() -> played.size() == 2 && !Player.newInstance().isPlaying());
		assertPlayed("http://d.reader.example/zh_book/1/1", "/v3.mp3", "/v4.mp3");

		study.findViewById(R.id.study_menu).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.about_share_other).performClick();
		Intent chooser = shadowOf(study).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("桃树、杏树、梨树"));
	}

	/** A chapter without pages opens both books empty; an empty answer is a failed load. */
	@Test
	public void booksTakeAChapterWithoutPagesAndAnEmptyAnswer() {
		String noPages = "http://d.edu-scan.example/s/s?id=1&cp=2&tp=1";
		Chinese book = start(Chinese.class, "url", noPages);
		waitFor(() -> "夏".contentEquals(((TextView) book.findViewById(R.id.chapter_name)).getText()));
		assertEquals(0, ((ViewPager) book.findViewById(R.id.mViewPager)).getAdapter().getCount());
		ChinesePlayerStudy study = start(ChinesePlayerStudy.class, "url", noPages);
		waitFor(() -> "夏".contentEquals(((TextView) study.findViewById(R.id.book_name)).getText()));
		assertEquals(0, ((ListView) study.findViewById(R.id.book_list)).getCount());
		start(ChinesePlayerStudy.class, "url", "http://d.edu-scan.example/s/s?id=1&cp=3&tp=1");
		waitFor(() -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void appreciationPlaysSentenceThenAppreciationAndStopsAtTheEnds() {
		Appreciation a = start(Appreciation.class, "url", ZH + 18);
		TextView sentence = a.findViewById(R.id.appreciation_jiaju);
		TextView note = a.findViewById(R.id.appreciation_sxi);
		waitFor(() -> sentence.getText().length() > 0);
		assertEquals("“偷偷地”“钻”写出了小草破土而出的情态。", note.getText().toString());
		// Each sentence plays two clips, the sentence and then its appreciation, before the
		// buttons are used.
		endClip(1);
		endClip(2);
		// At the first sentence, previous only shows a toast; the final played list shows nothing
		// was replayed.
		a.findViewById(R.id.apprecia_pre).performClick();
		assertEquals("没有上一句了！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.apprecia_next).performClick();
		assertEquals("吹面不寒杨柳风。", sentence.getText().toString());
		endClip(3);
		endClip(4);
		a.findViewById(R.id.apprecia_next).performClick();
		assertEquals("没有下一句了！", ShadowToast.getTextOfLatestToast());
		assertEquals("吹面不寒杨柳风。", sentence.getText().toString());
		assertPlayed("http://d.audiohost.example/appreciation/1/", "1a.mp3", "1b.mp3", "2a.mp3", "2b.mp3");
	}

	@Test
	public void englishBookShowsPagesAndOpensTheEnglishMenu() {
		English book = start(English.class, "url", "http://d.edu-scan.example/s/e?id=2&cp=1&tp=1");
		ViewPager pager = book.findViewById(R.id.mViewPager);
		waitFor(() -> pager.getChildCount() > 0 && ((EnPageView) pager.getChildAt(0)).getDrawable() != null);
		assertEquals("Unit 1 Hello!", ((TextView) book.findViewById(R.id.title)).getText().toString());
		assertEquals(2, pager.getAdapter().getCount());
		book.findViewById(R.id.study_menu).performClick();
		Intent menu = shadowOf(book).getNextStartedActivity();
		assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
		assertEquals(2, menu.getIntExtra("id", -1));
		assertEquals(1, menu.getIntExtra("subject", -1));
		// The pages extra carries one entry per pager page, matching the count of 2 checked above.
		assertEquals(2, ((List<?>) menu.getSerializableExtra("pages")).size());
	}

	/** A swipe on during paragraph 1 starts page 2 at once; during the page's last it waits for its end. */
	@Test
	public void swipingOnCutsAParagraphShortButNotAPagesLast() {
		ViewPager pager = start(Chinese.class, "url", ZH + 1).findViewById(R.id.mViewPager);
		waitFor(() -> played.size() == 1 && Player.newInstance().isPlaying());
		// The swipe comes while v1 still plays, and page two starts at v3 without v2 ever playing.
		pager.setCurrentItem(1);
		waitFor(() -> played.size() == 2);
		assertPlayed("http://media.example/zh_book/1/1", "/v1.mp3", "/v3.mp3");

		// Clears the shared record so the second screen's sources are compared on their own.
		played.clear();
		ViewPager pager2 = start(Chinese.class, "url", ZH + 1).findViewById(R.id.mViewPager);
		endClip(1);
		waitFor(() -> played.size() == 2 && Player.newInstance().isPlaying());
		// This swipe comes during v2, the page's last paragraph, so v3 starts only after
		// endClip(2).
		pager2.setCurrentItem(1);
		endClip(2);
		waitFor(() -> played.size() == 3);
		assertPlayed("http://media.example/zh_book/1/1", "/v1.mp3", "/v2.mp3", "/v3.mp3");
	}

	@Test
	public void studyRowLoopsItsParagraphAndOpensTheRecorder() {
		ChinesePlayerStudy study = start(ChinesePlayerStudy.class, "url", ZH + 1);
		ListView list = study.findViewById(R.id.book_list);
		waitFor(() -> list.getChildCount() == 4);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Loop is turned on while v1 plays, so its end replays v1; turning it off before the next
		// end lets playback move on to v2.
		list.getChildAt(0).findViewById(R.id.study_item_roop).performClick();
		assertEquals("单段循环已开启", ShadowToast.getTextOfLatestToast());
		endClip(1);
		list.getChildAt(0).findViewById(R.id.study_item_roop).performClick();
		endClip(2);
		waitFor(() -> played.size() == 3);
		assertPlayed("http://d.reader.example/zh_book/1/1", "/v1.mp3", "/v1.mp3", "/v2.mp3");
		// The recite button of row 1 passes that paragraph's title, text and full voice address,
		// which is the base plus v2.
		list.getChildAt(1).findViewById(R.id.study_item_bei).performClick();
		Intent bei = shadowOf(study).getNextStartedActivity();
		assertEquals(ChineseBei.class.getName(), bei.getComponent().getClassName());
		assertEquals("春", bei.getStringExtra("title"));
		assertEquals("一切都像刚睡醒的样子，欣欣然张开了眼。", bei.getStringExtra("content"));
		assertEquals("http://d.reader.example/zh_book/1/1/v2.mp3", bei.getStringExtra("voice"));
	}
}
