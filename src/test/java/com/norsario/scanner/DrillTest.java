/*
 * Exercises the matching drill (AnalyzeMain), the English listening drill (EnListen), the
 * recitation recorder (ChineseBei) and the load-failure toast of several screens. Each test starts
 * a screen with url or content extras, then drives it with clicks. It moves the clock with idle,
 * polls with waitFor, and checks toasts, view visibility, the intents the screen starts and the
 * played list of data sources. The tap and round helpers hold the matching drill's rules: MATCH
 * pairs each shown answer with its question cell, and a round ends when three right taps have
 * emptied the grid.
 */
package com.norsario.scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norsario.scanner.act.*;
import com.norsario.scanner.utils.Player;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The matching drill, English listening drill, recitation recorder and load errors. */
public class DrillTest extends ScreenTestBase {
	/**
	 * Maps the answer text the drill shows to the question text of its cell. If an answer is
	 * absent, want is null and no cell equals it, so every cell counts as wrong.
	 */
	private static final Map<String, String> MATCH = Map.of("风雪山神庙", "林冲", "景阳冈打虎", "武松", "倒拔垂杨柳", "鲁智深");

	/**
	 * Turns base plus each path into a DataSource so the list compares equal to the played list.
	 * With an empty base, each path is taken whole, as the recorder test does.
	 */
	private static List<DataSource> sources(String base, String... paths) {
		List<DataSource> l = new ArrayList<>();
		for (String p : paths)
			l.add(DataSource.toDataSource(base + p));
		return l;
	}

	/** Taps the grid cell whose question is (or is not, when right is false) the shown answer's. */
	private static void tap(AnalyzeMain drill, boolean right) {
		GridView grid = drill.findViewById(R.id.grid);
		String want = MATCH.get(((TextView) drill.findViewById(R.id.answer)).getText().toString());
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			String q = ((TextView) cell.findViewById(R.id.word_textview_comm)).getText().toString();
			// When right is true this picks the first cell whose question matches, and when false
			// the first that doesn't. The click passes i as both position and id.
			if (q.equals(want) == right) {
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		// Reached when no cell qualifies, for example a wrong tap asked for when only the right
		// cell is left.
		fail("no cell to tap");
	}

	/** Plays a round: wrong taps first, then each right one (and a wrong one ignored while its voice plays). */
	private void round(AnalyzeMain drill, int wrong) {
		GridView grid = drill.findViewById(R.id.grid);
		// The grid fills after loading, so the round waits for all three cells before tapping.
		waitFor(() -> grid.getChildCount() == 3);
		for (int i = 0; i < wrong; i++)
			tap(drill, false);
		// left is the number of cells expected after each right tap: 2, then 1, then 0.
		for (int left = 2; left >= 0; left--) {
			tap(drill, true);
			// This wrong tap lands while the right answer's voice plays. The final toast still
			// counts only the wrong taps made earlier, so the tap must be ignored.
			if (left > 0)
				tap(drill, false);
			// 3.1 s lets the voice finish and the tapped cell leave the grid before the count is
			// checked.
			idle(3100);
			int n = left;
			waitFor(() -> grid.getChildCount() == n);
		}
		// The toast reports the wrong count and whole seconds, for example 2 wrong taps giving
		// "错误次数 2 次，用时 5 秒！".
		assertTrue(ShadowToast.getTextOfLatestToast().matches("错误次数 " + wrong + " 次，用时 \\d+ 秒！"));
	}

	@Test
	public void matchingDrillRemovesRightTapsCountsWrongOnesAndStartsAgain() {
		AnalyzeMain drill = start(AnalyzeMain.class, "url", "http://d.edu-scan.example/s/s?id=1&cp=1&tp=6");
		round(drill, 2);
		// containsAll rather than equals, so clips played in any order, or more than once, still
		// pass.
		assertTrue(played.containsAll(sources("http://d.audiohost.example/analyze/1/", "1.mp3", "2.mp3", "3.mp3")));
		View again = drill.findViewById(R.id.again_container);
		assertEquals(View.VISIBLE, again.getVisibility());
		// Starting again hides the again container, and the second round must report 0 wrong taps,
		// so the error count restarts.
		drill.findViewById(R.id.again).performClick();
		assertEquals(View.GONE, again.getVisibility());
		round(drill, 0);
	}

	@Test
	public void listeningDrillOpensAnswersOnlyAfterListeningAndSharesAPhoto() {
		EnListen drill = start(EnListen.class, "url", "http://d.edu-scan.example/s/e?id=2&cp=1&tp=3");
		waitFor(() -> drill.pager != null && drill.pager.getChildCount() > 0);
		assertEquals(4, drill.items.size());
		// Asking for answers before the clips end only shows a toast and leaves the pager on page
		// 0.
		drill.findViewById(R.id.answer).performClick();
		assertEquals("题目听完才能对答案哦！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, drill.pager.getCurrentItem());
		// Ends each of the four clips; the pager unlocks only after the last one.
		for (int n = 1; n <= 4; n++)
			endClip(n);
		waitFor(() -> !drill.pager.isNoScroll());
		assertEquals(sources("http://d.audiohost.example/iphone/tch/en_book/2/voice/", "hello.mp3", "bag.mp3",
				"school.mp3", "friend.mp3"), played);
		// Once listening is over, the answer button moves the pager to page 1, whose text lists
		// each item as number, translation and word.
		drill.findViewById(R.id.answer).performClick();
		assertEquals(1, drill.pager.getCurrentItem());
		String answers = ((TextView) drill.pager.findViewById(R.id.textContent)).getText().toString();
		assertTrue(answers.startsWith("1. 你好    hello\n2. 书包    bag"));

		drill.findViewById(R.id.photo).performClick();
		Intent camera = shadowOf(drill).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A cancelled capture starts nothing. An OK result starts an intent that wraps the send
		// under EXTRA_INTENT, as a chooser does, streaming the same photo Uri.
		shadowOf(drill).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(drill).getNextStartedActivity());
		shadowOf(drill).receiveResult(camera, Activity.RESULT_OK, null);
		Intent send = shadowOf(drill).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void recorderRecordsPlaysBackAndSharesItsOneFile() throws Exception {
		ChineseBei bei = start(ChineseBei.class, "title", "春", "content", "盼望着，盼望着", "voice", "v1.mp3");
		assertEquals("盼望着，盼望着", ((TextView) bei.findViewById(R.id.bei_txt)).getText().toString());
		View play = bei.findViewById(R.id.bei_play_btn);
		// Sharing before anything is recorded starts no activity.
		bei.findViewById(R.id.bei_share).performClick();
		assertNull(shadowOf(bei).getNextStartedActivity());
		// The first click starts recording and hides the play button; the second stops it and
		// shows the button again.
		bei.findViewById(R.id.bei_record_btn).performClick();
		assertEquals(View.GONE, play.getVisibility());
		bei.findViewById(R.id.bei_record_btn).performClick();
		assertEquals(View.VISIBLE, play.getVisibility());
		File file = new File(bei.getExternalFilesDir(null), "com.norsario.scanner/ilesson_recorder.mp3");
		Files.write(file.toPath(), new byte[] { 1 }); // what the microphone wrote
		play.performClick();
		assertTrue(Player.newInstance().isPlaying());
		assertEquals(sources("", file.getPath()), played);
		bei.findViewById(R.id.bei_share).performClick();
		Intent send = shadowOf(bei).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aMissingChapterOrMenuEntryShowsLoadFailed() {
		String gone = "http://d.edu-scan.example/s/s?id=9&cp=1&tp=";
		Object[][] cases = { { Chinese.class, gone + 1 }, { ChinesePlayerStudy.class, gone + 1 },
				{ AnalyzeMain.class, gone + 6 }, { Appreciation.class, gone + 18 },
				{ English.class, "http://d.edu-scan.example/s/e?id=9&cp=1&tp=1" },
				{ EnListen.class, "http://d.edu-scan.example/s/e?id=9&cp=1&tp=3" },
				{ EnListen.class, "http://d.edu-scan.example/s/e?id=2&cp=2&tp=3" } }; // no entry for cp 2
		// Each case adds exactly one toast, so waiting for the count to reach i + 1 keeps a late
		// toast from an earlier case from passing for this one.
		for (int i = 0; i < cases.length; i++) {
			int shown = i + 1;
			start((Class<? extends Activity>) cases[i][0], "url", cases[i][1]);
			waitFor(() -> ShadowToast.shownToastCount() == shown);
			assertEquals("" + cases[i][0], "加载失败！", ShadowToast.getTextOfLatestToast());
		}
	}
}
