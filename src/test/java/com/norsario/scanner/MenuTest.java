/*
 * Checks the tile grid Menu builds for Chinese (subject 0) and English (subject 1), and the list
 * MathsMenu builds. Rows are clicked through views taken from the adapter. Each started intent is
 * reduced to its short class name plus url or path and compared with a table. Other tests check
 * tile labels, badge backgrounds and the way missing extras enter the links. For MathsMenu, an
 * observer on the adapter records the row count at each change to show the order in which fixed,
 * training and video rows arrive. The bottom button of both menus returns to the scanner with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.norsario.scanner;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsario.scanner.act.MathsMenu;
import com.norsario.scanner.act.Menu;
import com.norsario.scanner.model.EnPage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Page menus and the maths menu. */
public class MenuTest extends ScreenTestBase {
	/**
	 * Link prefixes for book 3, chapter 5; a tile appends its tp, so ZH + 6 ends in tp=6.
	 */
	private static final String ZH = "http://d.edu-scan.example/s/s?id=3&cp=5&tp=";
	private static final String EN = "http://d.edu-scan.example/s/e?id=3&cp=5&tp=";

	/** Clicks row i of a menu's grid or list and returns the started screen's intent. */
	private Intent click(AdapterView<?> list, int i) {
		// A row view taken straight from the adapter can be clicked even if the row is not on
		// screen. Position and id are both i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		waitFor(() -> true);
		// The list's context is the menu activity, which records the started intent.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks every tile and checks the screen it opens, with its url (or path) where it has one. */
	private void checkTiles(Menu menu, String[] expected) {
		AdapterView<?> grid = menu.findViewById(R.id.grid);
		// expected holds class and link pairs, so the tile count is half its length: 32 entries
		// give 16 tiles.
		assertEquals(expected.length / 2, grid.getAdapter().getCount());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Every tile must have an icon drawable.
			assertNotNull(((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.icon)).getDrawable());
			Intent next = click(grid, i);
			// url wins over path. A tile with neither gives null, which the tables list as null.
			String link = next.hasExtra("url") ? next.getStringExtra("url") : next.getStringExtra("path");
			assertEquals("tile " + i, expected[2 * i] + " " + expected[2 * i + 1],
					next.getComponent().getShortClassName() + " " + link);
		}
	}

	@Test
	public void chineseMenuOpensEachTileAndGoesBackToTheScanner() {
		Menu menu = start(Menu.class, "id", 3, "cp", 5, "subject", 0);
		checkTiles(menu, new String[] { ".act.Word", ZH + 2, ".act.Listen", ZH + 3, ".act.AnalyzeMain", ZH + 6,
				".act.Appreciation", ZH + 18, ".act.ChinesePlayerStudy", ZH + 1,
				".act.MusicPlayer", "http://d.app.example/iphone/tch/zh_book/3/read_voice/5.mp3",
				".act.ZHReader", ZH + 17,
				"net.talmetra.video.MicroVideoActivity", "http://d.edu-scan.example/iphone/tch/zh_book/3/video/5.mp4",
				"net.talmetra.video.VideoTrain",
				"http://api.app.example:8080/IlessonManager/video/getExciseByBookidAndIndex.do?bookID=3&index=5",
				".act.Similar", ZH + 4, ".act.FigureMain", ZH + 5, ".act.PolyphoneMain", ZH + 7,
				"net.talmetra.question.NoteActivity", ZH + 10, "net.talmetra.question.QuestionActivity", ZH + 9,
				".act.ZuoWenUI", null, ".act.PoemsActivity", null });
		menu.findViewById(R.id.bottom).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(".act.MipcaActivityCapture", next.getComponent().getShortClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
	}

	@Test
	public void englishMenuOpensEachTileAndTheReaderByType() {
		// Two empty pages, just to see the list reach the reader tile.
		ArrayList<EnPage> pages = new ArrayList<EnPage>(Arrays.asList(new EnPage(), new EnPage()));
		Menu menu = start(Menu.class, "id", 3, "cp", 5, "subject", 1, "pages", pages);
		checkTiles(menu, new String[] { ".act.MyWebView", EN + 4, ".act.English", EN + 1, ".act.PlayerReader", null,
				"net.talmetra.video.MicroVideoActivity", "http://d.edu-scan.example/iphone/res/ev/3/5-A.mp4",
				"net.talmetra.video.MicroVideoActivity", "http://d.edu-scan.example/iphone/res/ev/3/5-B.mp4",
				".act.EnListen", EN + 3, "net.talmetra.listentrain.WordTrainActivity", null,
				"net.talmetra.listentrain.SentenceTrainActivity", EN + 6,
				"net.talmetra.listentrain.PassagesActivity", null, ".act.MyWebView", EN + 2, ".act.MyWebView", EN + 8,
				".act.MyWebView", EN + 5, ".act.MyWebView", EN + 15, ".act.MyWebView", EN + 13,
				".act.MusicPlayer", "http://d.app.example/iphone/tch/en_book/3/read_voice/5.mp3",
				".act.GrammarsActivity", null, ".act.ReadListActivity", null });
		AdapterView<?> grid = menu.findViewById(R.id.grid);
		// Tile 2, the reader, receives the two-page list.
		assertEquals(2, ((ArrayList<?>) click(grid, 2).getSerializableExtra("pages")).size());
		Intent passages = click(grid, 8);
		// The passage quiz gets the book id and the chapter (cp 5) as index, not a url.
		assertEquals(3, passages.getIntExtra("id", 0));
		assertEquals(5, passages.getIntExtra("index", 0));

		// type > 0: the other app's reader, handed this screen's extras.
		menu = start(Menu.class, "id", 3, "cp", 5, "subject", 1, "type", 1, "path", "/book/3", "index", 4);
		Intent reader = click((AdapterView<?>) menu.findViewById(R.id.grid), 2);
		assertEquals("cm.nate.ilesson/cm.nate.ilesson.act.PlayerReader", reader.getComponent().flattenToString());
		// Without type, tile 2 opens this app's reader. With type 1, it opens the other app's
		// reader with flag 1 and this screen's path and index.
		assertEquals(1, reader.getIntExtra("flag", 0));
		assertEquals("/book/3", reader.getStringExtra("path"));
		assertEquals(4, reader.getIntExtra("index", 0));
		// a new intent to the open menu brings its own type and extras
		ActivityController<Menu> reused = controller(Menu.class, "id", 3, "cp", 5, "subject", 1).setup();
		reused.newIntent(controller(Menu.class, "id", 3, "cp", 5, "subject", 1, "type", 1, "path", "/book/3").getIntent());
		reader = click((AdapterView<?>) reused.get().findViewById(R.id.grid), 2);
		assertEquals("cm.nate.ilesson/cm.nate.ilesson.act.PlayerReader", reader.getComponent().flattenToString());
		assertEquals("/book/3", reader.getStringExtra("path"));
	}

	/** Labels and badges: game at 9-11 in both subjects; 拓展/课外 at zh 14/15; 拓展 at en 15/16. */
	@Test
	public void tilesShowTheirLabelsAndBadges() {
		String zh = "易错词 语音精灵 名著导读 文段赏析 无图版课本 课文朗读 作文评价 微视频 考试训练 近义词/游戏 图解背诵/游戏 多音字/游戏 笔记 作业 作文/拓展 古诗/课外";
		String en = "单词表 电子课本 课本点读 微视频A 微视频B 单词听写 单词听力 句子听力 短文听力 单词游戏/游戏 拼写游戏/游戏 配对游戏/游戏 作业 课堂练习 课文朗读 语法/拓展 课外阅读/拓展";
		String[] expected = { zh, en };
		for (int subject = 0; subject < 2; subject++) {
			AdapterView<?> grid = start(Menu.class, "id", 3, "cp", 5, "subject", subject).findViewById(R.id.grid);
			StringBuilder seen = new StringBuilder();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View tile = grid.getAdapter().getView(i, null, grid);
				String badge = text(tile, R.id.game);
				// Each tile adds its name, plus "/badge" when the badge text is not empty, for
				// example "笔记" or "近义词/游戏".
				seen.append(i > 0 ? " " : "").append(text(tile, R.id.name)).append(badge.isEmpty() ? "" : "/" + badge);
				// The badge background follows its text: menu_space when empty, menu_game for
				// "游戏", menu_other for anything else.
				int back = shadowOf(tile.findViewById(R.id.game).getBackground()).getCreatedFromResId();
				assertEquals(badge.isEmpty() ? R.drawable.menu_space
						: badge.equals("游戏") ? R.drawable.menu_game : R.drawable.menu_other, back);
			}
			assertEquals(expected[subject], seen.toString());
		}
	}

	/** A fallback tile's url takes id, cp and the row's tp; a missing cp goes in as -1. */
	@Test
	public void fallbackTileUrlCarriesMissingCpAsMinusOne() {
		AdapterView<?> grid = start(Menu.class, "id", 7, "subject", 0).findViewById(R.id.grid);
		// Tile 12 of the Chinese grid uses tp 10. With no cp extra it goes into the link as -1.
		assertEquals("http://d.edu-scan.example/s/s?id=7&cp=-1&tp=10", click(grid, 12).getStringExtra("url"));
		grid = start(Menu.class, "id", 7, "subject", 1).findViewById(R.id.grid);
		// In the English grid, tile 9 uses tp 2, and the missing cp is likewise -1.
		assertEquals("http://d.edu-scan.example/s/e?id=7&cp=-1&tp=2", click(grid, 9).getStringExtra("url"));
	}

	private String rows(AdapterView<?> list) {
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.name);
			// A row adds "/name" only while its name view is visible; fixed rows such as 作业 show
			// the model text alone.
			seen.append(i > 0 ? " " : "").append(text(row, R.id.model))
					.append(name.getVisibility() == View.VISIBLE ? "/" + name.getText() : "");
		}
		return seen.toString();
	}

	/** First fixed row, then videos, then training rows (server order), then the other fixed rows. */
	@Test
	public void mathsMenuLoadsTrainingAndVideoRowsAndOpensEach() {
		ActivityController<MathsMenu> c = controller(MathsMenu.class, "id", 3, "cp", 1);
		// The adapter is taken from the activity before setup, so the observer sees the very first
		// data-set change.
		BaseAdapter adapter = ReflectionHelpers.getField(c.get(), "adapter");
		List<Integer> told = new ArrayList<>(); // the row counts the list is told of
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told.add(adapter.getCount());
			}
		});
		MathsMenu menu = c.setup().get();
		AdapterView<?> list = menu.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 7);
		// Each load notifies once: 4 fixed rows, then 2 training rows, then 1 video row.
		assertEquals(Arrays.asList(4, 6, 7), told); // fixed rows, training rows, video rows
		// Although the training rows arrive before the video rows, the video row sits right after
		// the first fixed row.
		assertEquals("电子课本 微视频/正数和负数 考试训练/有理数的加法 考试训练/有理数的减法 作业 数独 口算", rows(list));
		String[] expected = { ".act.MathPlayer http://d.edu-scan.example/s/m?id=3&cp=1&tp=1",
				"net.talmetra.video.MicroVideoActivity http://d.edu-scan.example/iphone/tch/math/3/1.mp4",
				"net.talmetra.video.VideoTrain http://api.app.example:8080/Manager/video/loadExciseByChapterID.do?id=11",
				"net.talmetra.video.VideoTrain http://api.app.example:8080/Manager/video/loadExciseByChapterID.do?id=12",
				"net.talmetra.question.QuestionActivity http://d.edu-scan.example/s/m?id=3&cp=1&tp=3",
				"com.talmetra.game.sudoku.gui.FolderListActivity null",
				"com.talmetra.game.caculator.gui.CaculatorGameListActivity null" };
		for (int i = 0; i < expected.length; i++) {
			Intent next = click(list, i);
			assertEquals(expected[i], next.getComponent().getShortClassName() + " " + next.getStringExtra("url"));
		}
		menu.findViewById(R.id.bottom).performClick();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(menu).getNextStartedActivity().getFlags());
	}

	@Test
	public void mathsMenuStillLoadsVideosWhenTrainingIsMissing() {
		AdapterView<?> list = start(MathsMenu.class, "id", 3, "cp", 2).findViewById(R.id.list);
		// The training load fails, so the load-failed toast shows, yet both video rows are still
		// added: 4 fixed + 2 = 6.
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals("电子课本 微视频/数轴 微视频/相反数 作业 数独 口算", rows(list));
		assertEquals("加载失败！", ShadowToast.getTextOfLatestToast());
		AdapterView<?> empty = start(MathsMenu.class, "id", 3, "cp", 3).findViewById(R.id.list);
		waitFor(() -> empty.getAdapter().getCount() == 5); // an empty training answer is passed over
		assertEquals("电子课本 微视频/绝对值 作业 数独 口算", rows(empty));
	}
}
