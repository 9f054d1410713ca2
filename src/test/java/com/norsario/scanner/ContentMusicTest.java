/*
 * Checks the scan result screen, which looks up a book from scanned text and hands its download to
 * a separate reader app, and the audio player, which plays the path from its intent. Lookups rely
 * on DownloadCheckService, whose isbns and ids record hand-offs and whose uninstall makes the
 * reader app absent. Player tests give ShadowMediaPlayer a media info provider that fixes the
 * duration and records the source, move the clock with idle, and finally inspect live thread
 * stacks.
 */
package com.norsario.scanner;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.norsario.scanner.act.ContentShow;
import com.norsario.scanner.act.MusicPlayer;
import com.norsario.scanner.stub.DownloadCheckService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanned-text screen and the audio player. */
public class ContentMusicTest extends ScreenTestBase {
	private static final String ISBN = "9787107000001";
	/**
	 * Set by the media info provider in player, so it holds the source of the most recently
	 * prepared player.
	 */
	private DataSource lastPlayed;

	private static boolean shown(android.app.Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Compares backgrounds by the drawable resource they were created from, which is how the
	 * toggle's play and pause states are told apart.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void contentShowFindsTheBookAndHandsItsDownloadToTheOtherApp() {
		// The content extra is padded with spaces; the screen shows and looks up the trimmed ISBN.
		ContentShow screen = start(ContentShow.class, "title", "扫描结果", "content", " " + ISBN + " ");
		assertEquals("扫描结果", text(screen, R.id.title));
		assertEquals(ISBN, text(screen, R.id.content));
		ImageView cover = screen.findViewById(R.id.book_cover);
		waitFor(() -> cover.getDrawable() != null);
		assertTrue(shown(screen, R.id.book_container));
		assertEquals("《语文 七年级上册》", text(screen, R.id.book_name));
		assertEquals("12.5M", text(screen, R.id.book_size));
		assertEquals(24, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
		assertFalse(shown(screen, R.id.load_progress));
		assertFalse(text(screen, R.id.load_text).contains("不成功"));
		assertTrue(text(screen, R.id.net_state2).endsWith("2G/3G/4G"));

		screen.findViewById(R.id.download_btn2).performClick();
		assertTrue(service.isbns.contains(ISBN) && service.ids.contains(1));
		// Now the other app holds the book: it opens it and this screen closes.
		assertTrue(start(ContentShow.class, "title", "扫描结果", "content", ISBN).isFinishing());
	}

	@Test
	public void contentShowUnknownBookAndMissingReader() {
		ContentShow screen = start(ContentShow.class, "title", "扫描结果", "content", "hello");
		waitFor(() -> !shown(screen, R.id.load_progress));
		assertEquals("加载不成功！", text(screen, R.id.load_text));
		assertFalse(shown(screen, R.id.book_container));

		DownloadCheckService.uninstall();
		ContentShow prompt = start(ContentShow.class, "title", "扫描结果", "content", ISBN);
		waitFor(() -> true);
		assertTrue(shown(prompt, R.id.software_container));
		assertEquals("当前网络：2G/3G/4G", text(prompt, R.id.net_state));
		assertFalse(shown(prompt, R.id.book_container));
		// Without the reader app, the download button opens its web page through an ACTION_VIEW
		// intent.
		prompt.findViewById(R.id.download_btn).performClick();
		Intent install = shadowOf(prompt).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("http://www.reader.example/security.html", install.getDataString());
	}

	/**
	 * Returns only once the seek bar's max equals duration, which shows the player has prepared
	 * the source.
	 */
	private MusicPlayer player(int duration, boolean loop) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			lastPlayed = ds;
			return new ShadowMediaPlayer.MediaInfo(duration, 0);
		});
		MusicPlayer screen = start(MusicPlayer.class, "path", "http://d.app.example/voice/a b[1].mp3", "loop", loop,
				"name", "课文朗读");
		waitFor(() -> ((SeekBar) screen.findViewById(R.id.seek)).getMax() == duration);
		return screen;
	}

	@Test
	public void musicPlayerPlaysThePathAndClosesAtTheEnd() {
		MusicPlayer screen = player(500, false);
		// The space became %20 and the brackets %5B and %5D, so the player encodes the path before
		// preparing it.
		assertEquals(DataSource.toDataSource("http://d.app.example/voice/a%20b%5B1%5D.mp3"), lastPlayed);
		assertEquals("课文朗读", text(screen, R.id.name));
		// Time shows the duration as m:ss; 500 ms is under one second, so it reads 0:00.
		assertEquals("0:00", text(screen, R.id.time));
		View toggle = screen.findViewById(R.id.start);
		toggle.performClick();
		assertEquals(R.drawable.listen_toggle_pause, background(toggle));
		assertFalse(screen.isFinishing());
		// Idling 600 ms passes the 500 ms clip, and without loop its end closes the screen.
		idle(600);
		assertTrue(screen.isFinishing());
	}

	/** Time text is m:ss of the duration; loop mode plays by itself past the end and toggles pause. */
	@Test
	public void musicPlayerTimeTextAndLoopMode() {
		// 125000 ms is 125 s, that is 2 minutes and 5 seconds, shown as 2:05.
		assertEquals("2:05", text(player(125000, false), R.id.time));

		MusicPlayer stopped = player(500, false);
		View toggle = stopped.findViewById(R.id.start);
		toggle.performClick();
		// Without loop, a second tap on the toggle closes the screen rather than pausing.
		toggle.performClick();
		assertTrue(stopped.isFinishing());

		MusicPlayer looping = player(500, true);
		toggle = looping.findViewById(R.id.start);
		assertEquals(R.drawable.listen_toggle_pause, background(toggle));
		// In loop mode playback starts without a tap; 1200 ms passes the 500 ms end twice while
		// the screen stays open and progress is still reported.
		idle(1200);
		SeekBar seek = looping.findViewById(R.id.seek);
		waitFor(() -> seek.getProgress() > 0);
		assertFalse(looping.isFinishing());
		toggle.performClick();
		assertEquals(R.drawable.listen_toggle_start, background(toggle));
		assertFalse(looping.isFinishing());
	}

	/** Whether a thread other than those already running is in the screen's player: loading it or polling. */
	private static boolean playerThreads(Set<Thread> running) {
		// The prefix matches any frame of a class under MusicPlayer$Player, nested ones included,
		// so both loading and polling threads count.
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> !running.contains(e.getKey()))
				.flatMap(e -> Arrays.stream(e.getValue()))
				.anyMatch(f -> f.getClassName().startsWith(MusicPlayer.class.getName() + "$Player"));
	}

	/** Leaving ends the position polling, and a player still loading then never plays. */
	@Test
	public void musicPlayerLetsGoWhenLeft() {
		// Snapshot of threads already alive, so leftovers from earlier tests are not taken for
		// this screen's.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		ActivityController<MusicPlayer> playing = controller(MusicPlayer.class, "path", "http://d.app.example/a.mp3",
				"loop", true).setup();
		SeekBar seek = playing.get().findViewById(R.id.seek);
		waitFor(() -> seek.getMax() == 500 && playerThreads(running));
		playing.get().finish(); // back
		// Runs the rest of the lifecycle after finish, as leaving the screen would; the polling
		// thread must then end.
		playing.pause().stop().destroy();
		waitFor(() -> !playerThreads(running));

		CountDownLatch loaded = new CountDownLatch(1);
		// This provider blocks on the latch, holding the player's load thread in setDataSource
		// until the screen is gone.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			try {
				loaded.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		ActivityController<MusicPlayer> loading = controller(MusicPlayer.class, "path", "http://d.app.example/a.mp3",
				"loop", true).setup();
		waitFor(() -> playerThreads(running)); // the load thread waits in setDataSource
		loading.get().finish();
		loading.pause().stop().destroy();
		// Releasing the load only after destroy checks that a late-prepared player neither leaves
		// a thread running nor shows a toast, even 600 ms later, past its 500 ms length.
		loaded.countDown();
		waitFor(() -> !playerThreads(running));
		idle(600);
		assertFalse(playerThreads(running));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
