/*
 * Drives the passage, sentence-gap and word quizzes and the ResultActivity score screen they open
 * for a result. The quizzes refuse taps until a clip has ended, keeping that lock in static flags,
 * which unlock clears before each test. Helpers read the score and the choice rows, and tap rows
 * with raw touch events. result hands a quiz's result request to a real ResultActivity and returns
 * that screen's answer to the quiz, so the retry and exit paths run in full. Time moves only
 * through idle, and hear advances it in 100 ms steps while polling.
 */
package com.norsario.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalor.singlechoice.ResultActivity;

import net.talmetra.listentrain.Listen100Adapter;
import net.talmetra.listentrain.ListenBaseActivity;
import net.talmetra.listentrain.PassagesActivity;
import net.talmetra.listentrain.SentenceTrainActivity;
import net.talmetra.listentrain.TrainAdapter;
import net.talmetra.listentrain.WordTrainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The listening quizzes, their scores and ResultActivity's hand-back. */
public class ListenTrainTest extends ScreenTestBase {
	/**
	 * A choice is right when putting it in the sentence's gap gives one of these three sentences.
	 */
	static final List<String> SENTENCES = Arrays.asList("Hello, my name is Tom.", "This is my new school bag.", "Nice to meet you too.");

	@Before
	public void unlock() {
		// Static fields keep their values from one test to the next, so each quiz would otherwise
		// start already unlocked.
		TrainAdapter.canTouch = Listen100Adapter.canTouch = ListenBaseActivity.listen_again = false;
	}

	/** Lets clips play (the clock runs) until the condition holds. */
	void hear(BooleanSupplier c) {
		// Idling 100 ms inside each check lets the clock, and with it the clips, run between
		// polls.
		waitFor(() -> { idle(100); return c.getAsBoolean(); });
	}

	static String score(Activity a) {
		// Formatted as correct:error, for example "1:2".
		return text(a, R.id.listen_correct_count) + ":" + text(a, R.id.listen_error_count);
	}

	static List<String> choices(Activity a) {
		ListView lv = a.findViewById(R.id.listen_word_listview);
		String[] s = new String[lv.getChildCount()];
		for (int i = 0; i < s.length; i++)
			s[i] = ((TextView) ((ViewGroup) lv.getChildAt(i)).getChildAt(0)).getText().toString();
		return Arrays.asList(s);
	}

	/** Taps the choice s, then lets the next round come (3 s). */
	static void tap(Activity a, String s) {
		touch(a, s);
		idle(3100);
	}

	/** Taps the choice s. */
	static void touch(Activity a, String s) {
		idle(10);
		ListView lv = a.findViewById(R.id.listen_word_listview);
		int i = 0;
		// If s is not offered, the loop runs past the end and get throws.
		while (!choices(a).get(i).equals(s))
			i++;
		View row = lv.getChildAt(i);
		long t = SystemClock.uptimeMillis();
		// A down and up pair at (1,1) goes through the row's own touch handling instead of
		// performItemClick, so a quiz still locked can refuse the tap.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(10);
	}

	/** The score screen the quiz opened, answered with its button; returns the score it showed. */
	static String result(Activity a, int button) {
		// The quiz's pending result request, whose extras (for example train_time) the
		// ResultActivity reads to build its score text.
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		ResultActivity r = Robolectric.buildActivity(ResultActivity.class, req).setup().get();
		String shown = text(r, com.teldalor.singlechoice.R.id.result_text);
		r.findViewById(button).performClick();
		// Delivers ResultActivity's result code and data to the quiz as the reply to its request.
		shadowOf(a).receiveResult(req, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		return shown;
	}

	@Test
	public void passageQuizAgainstTheClock() {
		// EnHandler hands id 2 and index (cp) 1: detail 2 % 10 + 1 = 3
		ActivityController<PassagesActivity> c = controller(PassagesActivity.class, "id", 2, "index", 1).setup();
		PassagesActivity a = c.get();
		// As in the sentence quiz, the window has to be reported visible before the quiz's clock
		// moves.
		a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		waitFor(() -> text(a, R.id.listen_passages).equals("A Day at the Zoo"));
		assertTrue(text(a, R.id.listen_lookall).contains("2. Tom saw a tiger first.\n\n二、选择题：\nWhat did Tom see first?\nA.A panda.\nB.A tiger."));
		a.findViewById(R.id.listen_word_listenagain).performClick();
		// While the passage is still playing, listen-again only shows the playing toast.
		assertEquals("正在播放中！", ShadowToast.getTextOfLatestToast());
		hear(() -> text(a, R.id.judge_question).startsWith("1. Tom went"));
		tap(a, "T(对)");
		assertEquals("2. Tom saw a tiger first.", text(a, R.id.judge_question));
		// The second statement is false, so this tap counts as an error, giving 1:1.
		touch(a, "T(对)");
		c.pause().stop(); // hidden while the next question is due, it comes on return
		idle(3100);
		c.start().resume();
		idle(10);
		assertEquals("1:1", score(a));
		hear(() -> Listen100Adapter.canTouch);
		assertEquals(Arrays.asList("A.A panda.", "B.A tiger.", "C.A monkey.", "D.An elephant."), choices(a));
		idle(22000); // the choice question times out
		// The timed-out choice question counts as a second error.
		assertEquals("1:2", score(a));
		idle(1100);
		// 1 right of 3 questions gives 1 * 100 / 3, truncated to 33. Retry clears the score, shows
		// the opening prompt again and replays from question 1.
		assertEquals("33分", result(a, com.teldalor.singlechoice.R.id.result_retry));
		assertEquals("0:0", score(a));
		assertEquals("请边听边看题,听完开始作答！", text(a, R.id.judge_question));
		hear(() -> text(a, R.id.judge_question).startsWith("1. Tom went"));
		tap(a, "T(对)");
		assertEquals("1:0", score(a));
	}

	@Test
	public void sentenceGapQuiz() {
		ActivityController<SentenceTrainActivity> sentences = controller(SentenceTrainActivity.class, "url",
				"http://d.edu-scan.example/s/e?id=2&cp=1&tp=6").setup();
		SentenceTrainActivity a = sentences.get();
		a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE); // the clock runs
		waitFor(() -> text(a, R.id.listen_word_count).equals("1/3"));
		for (int i = 0; i < 3; i++) {
			String s = text(a, R.id.listen_sentence_tv);
			// A limit of -1 keeps empty pieces, so a gap at either end of the sentence is still
			// counted; exactly one gap is expected.
			assertEquals(1, s.split("____", -1).length - 1);
			List<String> c = choices(a);
			assertEquals(4, c.size());
			// The right word is found by filling the gap and matching the result against
			// SENTENCES.
			String answer = c.stream().filter(w -> SENTENCES.contains(s.replace("____", w))).findFirst().get();
			if (i == 0) { // refused before the clip ends
				tap(a, answer);
				// The tap came before the clip ended, so it is not scored.
				assertEquals("0:0", score(a));
			}
			hear(() -> TrainAdapter.canTouch);
			if (i == 1) // a slow answer
				idle(5000);
			// Round 1 picks the first wrong word after the 5 s wait, so the final score is 2:1.
			touch(a, i == 1 ? c.stream().filter(w -> !w.equals(answer)).findFirst().get() : answer);
			if (i == 2) // hidden while the result is due, it comes on return
				sentences.pause().stop();
			idle(3100);
		}
		sentences.start().resume();
		idle(10);
		assertEquals("2:1", score(a));
		// Peeks rather than pops, so result can still take the request; the time is kept to
		// compare with the second run's.
		int time = shadowOf(a).peekNextStartedActivityForResult().intent.getIntExtra("train_time", -1);
		// 2 of 3 gives 200 / 3, truncated to 66.
		assertEquals("66分", result(a, com.teldalor.singlechoice.R.id.result_retry));
		for (int i = 0; i < 3; i++) { // trained again with quick answers, the time starts from 0
			hear(() -> TrainAdapter.canTouch);
			String s = text(a, R.id.listen_sentence_tv);
			tap(a, choices(a).stream().filter(w -> SENTENCES.contains(s.replace("____", w))).findFirst().get());
		}
		// The second run has no 5 s pause, and its time starts again from 0, so it reports less.
		assertTrue(shadowOf(a).peekNextStartedActivityForResult().intent.getIntExtra("train_time", -1) < time);
		assertEquals("100分", result(a, com.teldalor.singlechoice.R.id.result_exit));
		// Exit from the score screen finishes the quiz.
		assertTrue(a.isFinishing());

		// a sentence too long is left out, and a pool short of three other words offers what it has
		SentenceTrainActivity tom = start(SentenceTrainActivity.class, "url", "http://d.edu-scan.example/s/e?id=2&cp=3&tp=6");
		waitFor(() -> text(tom, R.id.listen_word_count).equals("1/1"));
		String s = text(tom, R.id.listen_sentence_tv);
		List<String> c = choices(tom);
		// The choices must hold at least the answer and one other word, with no repeats.
		assertTrue(c.size() >= 2 && c.stream().distinct().count() == c.size());
		assertTrue(c.stream().anyMatch(w -> s.replace("____", w).equals("I am Tom.")));
	}

	@Test
	public void wordQuizTrainsAgain() {
		// Chapter index 2 has one word, and the next chapters' words fill the round up to five.
		WordTrainActivity five = start(WordTrainActivity.class, "id", 2, "index", 2);
		for (String w : Arrays.asList("hello", "bag", "school", "friend", "pen")) { // neighbours fill a five-word round
			hear(() -> TrainAdapter.canTouch);
			// Each round shows four different words, including the one just played.
			assertEquals(4, choices(five).stream().distinct().count());
			assertTrue(choices(five).contains(w));
			tap(five, w);
		}
		assertEquals("100分", result(five, com.teldalor.singlechoice.R.id.result_exit));
		WordTrainActivity a = start(WordTrainActivity.class, "id", 2, "index", 1);
		String[] words = {"hello", "bag", "school", "friend"};
		for (int i = 0; i < 4; i++) { // each word plays, in menu order; the last is answered wrong
			hear(() -> TrainAdapter.canTouch);
			// The first five played entries belong to the five-word quiz, so this quiz's clips
			// start at index 5.
			assertEquals(DataSource.toDataSource("http://d.training-app.example/iphone/tch/en_book/2/voice/" + words[i] + ".mp3"), played.get(5 + i));
			assertEquals(Arrays.asList("bag", "friend", "hello", "school"), choices(a).stream().sorted().toList());
			// Round 3 taps "hello" instead of "friend", giving 3:1 and 3 * 100 / 4 = 75 points.
			tap(a, words[i == 3 ? 0 : i]);
		}
		assertEquals("3:1", score(a));
		assertEquals("75分", result(a, com.teldalor.singlechoice.R.id.result_retry));
		// Retry resets both the score and the word counter to the first of four.
		assertEquals("0:0 1/4", score(a) + " " + text(a, R.id.listen_word_count));
	}

	@Test
	public void missingTrainingDataSaysSo() {
		// A passage book with no data shows the no-data toast, while a sentence quiz whose page is
		// missing shows the load-failed one.
		start(PassagesActivity.class, "id", 9);
		waitFor(() -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast()));
		start(SentenceTrainActivity.class, "url", "http://d.edu-scan.example/s/e?id=9&cp=1&tp=6");
		waitFor(() -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the earlier load-failed toast so the next wait can only pass on a toast from the
		// error page.
		ShadowToast.reset();
		start(SentenceTrainActivity.class, "url", "http://d.edu-scan.example/s/e?id=2&cp=4&tp=6"); // an error page
		waitFor(() -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
