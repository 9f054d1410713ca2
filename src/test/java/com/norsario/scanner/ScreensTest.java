/*
 * Drives three screens through ScreenTestBase's start helper and checks what each shows and how it
 * closes. The result test builds the same training result three times, ending it by the retry
 * button, the exit button, then back; the web view and micro video tests check that the URL passed
 * in reaches the shown view.
 */
package com.norsario.scanner;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.norsario.scanner.act.MyWebView;
import com.teldalor.singlechoice.ResultActivity;

import net.talmetra.video.MicroVideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The training result, the web view and the micro video. */
public class ScreensTest extends ScreenTestBase {

	@Test
	public void resultShowsTheTrainingAndAnswersRetryExitOrNothingOnBack() {
		// The trailing 0 is no view id; it marks the round that presses back instead of clicking.
		int[] buttons = {com.teldalor.singlechoice.R.id.result_retry, com.teldalor.singlechoice.R.id.result_exit, 0};
		for (int i = 0; i < 3; i++) {
			Activity act = start(ResultActivity.class, "train_title", "单词听力", "train_score", 80, "train_time", 35);
			// Joins the title, score and time texts with single spaces, so the expected string
			// lists the three views in that order.
			assertEquals("单词听力 80分 用时 35 秒", text(act, com.teldalor.singlechoice.R.id.result_tv_tittle) + " "
					+ text(act, com.teldalor.singlechoice.R.id.result_text) + " " + text(act, com.teldalor.singlechoice.R.id.result_tv_time));
			if (buttons[i] == 0)
				act.onBackPressed();
			else
				act.findViewById(buttons[i]).performClick();
			assertTrue(act.isFinishing());
			Intent data = shadowOf(act).getResultIntent();
			// Retry gives 101 and exit 102 (101 + i); back sets no result intent, so data is null.
			if (i < 2)
				assertEquals(101 + i, data.getIntExtra("result_data", 0));
			else
				assertNull(data);
		}
	}

	@Test
	public void webViewLoadsTheLinkAndBackCloses() {
		Activity act = start(MyWebView.class, "url", "http://d.edu-scan.example/s/d?id=1");
		assertEquals("http://d.edu-scan.example/s/d?id=1", shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl());
		act.findViewById(R.id.webview_back).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void microVideoPlaysTheUrl() {
		Activity act = start(MicroVideoActivity.class, "url", "http://d.edu-scan.example/v/1.mp4", "has_excise", true);
		ShadowVideoView video = shadowOf((VideoView) act.findViewById(R.id.vv_videoview));
		assertEquals("http://d.edu-scan.example/v/1.mp4", video.getVideoURIString());
		// START shows the screen called start on the video view after setting its URI.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
