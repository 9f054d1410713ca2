/*
 * Drives FillPoetryActivity, which turns some clauses of a poem into ClickableImageSpan badges and
 * offers clause choices in a list. Native graphics mode gives the TextView a real layout, so
 * tapBadge can turn a span's start offset into touch coordinates. Which clauses are blanked is not
 * fixed, so the tests first read them from the spans. Picks go through the answer list's rows, and
 * the score and timer views are read as text.
 */
package com.norsario.scanner;

import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.talmetra.poem.ClickableImageSpan;
import net.talmetra.poem.FillPoetryActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.*;

/** The fill-in poem. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoemTest extends ScreenTestBase {
	static final String POEM = "春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。\n床前明月光，疑是地上霜。举头望明月，低头思故乡。\n"
			+ "白日依山尽，黄河入海流。欲穷千里目，更上一层楼。\n红豆生南国，春来发几枝。愿君多采撷。";

	/**
	 * The activity under test, set by each test before any helper runs.
	 */
	FillPoetryActivity a;

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	ListView list() {
		return a.findViewById(R.id.fillpoetry_answer_list);
	}

	List<String> choices() {
		// A short idle lets the list rebuild before its rows are read.
		idle(10);
		List<String> c = new ArrayList<>();
		for (int i = 0; i < list().getChildCount(); i++)
			c.add(((TextView) list().getChildAt(i)).getText().toString());
		return c;
	}

	void pick(String s) {
		// s must be among the choices; otherwise indexOf gives -1 and there is no row to click.
		list().getChildAt(choices().indexOf(s)).performClick();
		idle(10);
	}

	/** Taps the text on the badge starting at start. */
	void tapBadge(int start) {
		TextView tv = a.findViewById(R.id.fillpoetry_text);
		Layout l = tv.getLayout();
		int line = l.getLineForOffset(start);
		// The offset's horizontal position plus the padding, with 2 px more so the touch falls
		// inside the badge; y is the middle of the offset's line.
		float x = l.getPrimaryHorizontal(start) + tv.getTotalPaddingLeft() + 2;
		float y = (l.getLineTop(line) + l.getLineBottom(line)) / 2f + tv.getTotalPaddingTop();
		long t = SystemClock.uptimeMillis();
		tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, making a short tap.
		tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	@Test
	public void fillInPoem() {
		a = start(FillPoetryActivity.class, "POEM_BODY", POEM);
		a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		Spanned t = (Spanned) ((TextView) a.findViewById(R.id.fillpoetry_text)).getText();
		TreeMap<Integer, String> blanks = new TreeMap<>(); // badges by position: numbered in text order
		for (ClickableImageSpan s : t.getSpans(0, t.length(), ClickableImageSpan.class))
			blanks.put(t.getSpanStart(s), t.subSequence(t.getSpanStart(s), t.getSpanEnd(s)).toString());
		// 15 clauses: 5 draws, each a whole clause
		assertTrue(blanks.toString(), blanks.size() >= 2 && blanks.size() <= 5);
		// Splitting on both punctuation marks gives the 15 clauses a badge may hold.
		List<String> clauses = Arrays.asList(POEM.replace("\n", "").split("[，。]"));
		assertTrue(clauses.containsAll(blanks.values()));
		// The choice list stays hidden until a badge is tapped.
		assertEquals(View.GONE, list().getVisibility());

		tapBadge(blanks.firstKey());
		assertEquals(View.VISIBLE, list().getVisibility());
		List<String> c = choices();
		// At most four choices: 5 blanks give 4 choices, and 3 blanks give 3.
		assertEquals(Math.min(blanks.size(), 4), c.size());
		assertTrue(c.contains(blanks.firstEntry().getValue()));
		c.remove(blanks.firstEntry().getValue());
		// The first blank's own clause is removed from the copy, so this pick is wrong and scores
		// 0:1.
		pick(c.get(0));
		assertEquals("0:1", text(R.id.listen_correct_count) + ":" + text(R.id.listen_error_count));

		// The picks after this wait take only milliseconds, so the timer stops showing 00:05.
		idle(5000);
		for (String clause : blanks.values()) { // a right pick fills the blank and opens the next
			assertTrue(choices().contains(clause));
			pick(clause);
		}
		assertEquals(blanks.size() + ":1", text(R.id.listen_correct_count) + ":" + text(R.id.listen_error_count));
		// Once the last blank is filled, no further blank opens and the list hides.
		assertEquals(View.GONE, list().getVisibility());
		String time = text(R.id.linsten_time_tv);
		assertEquals("00:05", time);
		idle(5000);
		assertEquals(time, text(R.id.linsten_time_tv)); // the timer stopped
		tapBadge(blanks.firstKey()); // a filled blank stays filled
		assertEquals(View.GONE, list().getVisibility());
	}

	/** A clause with a space in it or wrapped over a line break still gets its blank. */
	@Test
	public void blankOverASpaceOrLineBreak() {
		// The first clause contains a space, and the second runs over a line break.
		a = start(FillPoetryActivity.class, "POEM_BODY", "白日 依山尽，黄河入\n海流。");
		a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		Spanned t = (Spanned) ((TextView) a.findViewById(R.id.fillpoetry_text)).getText();
		ClickableImageSpan s = t.getSpans(0, t.length(), ClickableImageSpan.class)[0];
		String blank = t.subSequence(t.getSpanStart(s), t.getSpanEnd(s)).toString();
		assertTrue(blank, blank.equals("白日 依山尽") || blank.equals("黄河入\n海流"));
		tapBadge(t.getSpanStart(s));
		// The choices carry the clause without its space or line break, so that is the text
		// picked.
		pick(blank.replaceAll("[ \n]", ""));
		assertEquals("1:0", text(R.id.listen_correct_count) + ":" + text(R.id.listen_error_count));
	}
}
