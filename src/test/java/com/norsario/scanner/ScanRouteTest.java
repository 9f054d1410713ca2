/*
 * Checks how scanned text becomes a started screen. show paints a QR code into a preview frame
 * from the scanner's camera so the scanner's own decode runs. route hands text straight to
 * ScanSucess. Both report the outcome through opened, as the started class's simple name and its
 * extras in key order, with the scanned text replaced by "$". The routing tables cover the letter
 * after /s/ (d, p, e, m, s), the tp value, the id and k parameters, other hosts and plain text.
 */
package com.norsario.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norsario.scanner.act.MathsMenu;
import com.norsario.scanner.act.Menu;
import com.norsario.scanner.act.MipcaActivityCapture;
import com.norsario.scanner.handler.ScanSucess;
import com.norsario.scanner.stub.DownloadCheckService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a code and routing its text to the screen it names. */
public class ScanRouteTest extends ScreenTestBase {
	private static final String S = "http://d.edu-scan.example/s/";

	@Test
	public void scanOpensTheCodesScreenAndScansAgainWhenAMenuBringsTheScannerBack() throws Exception {
		ActivityController<MipcaActivityCapture> c = controller(MipcaActivityCapture.class).setup();
		// A frame without a code opens nothing.
		assertNull(show(c.get(), null));
		assertEquals("AnalyzeMain url=$", show(c.get(), S + "s?id=1&cp=1&tp=6"));
		assertNull("scanning stops after the first result", show(c.get(), S + "s?id=1&cp=1&tp=18"));
		for (Class<? extends Activity> menu : Arrays.asList(Menu.class, MathsMenu.class)) {
			Activity m = start(menu, "id", 3, "cp", 1);
			m.findViewById(R.id.bottom).performClick();
			Intent back = shadowOf(m).getNextStartedActivity();
			assertEquals(MipcaActivityCapture.class.getName(), back.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
			// After a menu's bottom button sends the scanner back, pausing and resuming it lets
			// the next frame be decoded and routed again.
			c.pause().resume();
			assertEquals("Appreciation url=$", show(c.get(), S + "s?id=1&cp=1&tp=18"));
		}
	}

	@Test
	public void scanSucessRoutesByPrefixAndTp() {
		Activity act = start(MipcaActivityCapture.class);
		String[][] table = {
				{S + "d?id=1&cp=1&tp=1", "MyWebView url=$"},
				{S + "p?id=1&cp=1&tp=1", "CommentActivity"},
				{S + "e?id=1&cp=1&tp=1", "English url=$"},
				{S + "m?id=1&cp=1&tp=1", "MathPlayer url=$"},
				{S + "s?id=1&cp=2&tp=1", "Chinese url=$"},
				{S + "s?id=1&cp=2&tp=8", "ChinesePlayerStudy url=" + S + "s?id=1&cp=2&tp=1"},
				{S + "s?id=1&cp=2&tp=2", "Word url=$"},
				{S + "s?id=1&cp=2&tp=3", "Listen url=$"},
				{S + "s?id=1&cp=2&tp=4", "Similar url=$"},
				{S + "s?id=1&cp=2&tp=5", "FigureMain url=$"},
				{S + "s?id=1&cp=2&tp=6", "AnalyzeMain url=$"},
				{S + "s?id=1&cp=2&tp=7", "PolyphoneMain url=$"},
				{S + "s?id=1&cp=2&tp=9", "QuestionActivity url=$"},
				{S + "s?id=1&cp=2&tp=10", "NoteActivity url=$"},
				{S + "s?id=4&cp=2&tp=11", "PoemActivity id=4 url=$"},
				{S + "s?cp=2&tp=11", "PoemActivity id=-1 url=$"},
				{S + "s?id=1&tp=12&k=/v/1.mp4", "MicroVideoActivity has_excise=true url=http://d.edu-scan.example/v/1.mp4"},
				{S + "s?id=5&cp=2&tp=13", "PoetryActivity id=5"},
				{S + "s?id=x&cp=2&tp=13", "PoetryActivity id=-1"},
				{S + "s?id=1&cp=2&tp=16", "VideoTrain url=$"},
				{S + "s?id=1&cp=2&tp=17", "ZHReader url=$"},
				{S + "s?id=1&cp=2&tp=18", "Appreciation url=$"},
				{S + "s?id=1&cp=2&tp=99", "MyWebView url=$"},
				{S + "s?id=1&cp=2", "MyWebView url=$"},
				{"http://d.edu-scan.example/s?tp=2", "Word url=$"},
				{"https://example.org/a?tp=1", "MyWebView url=$"},
				{"第一课 hello", "ContentShow content=$ title=" + act.getString(R.string.app_name)},
		};
		for (String[] row : table)
			assertEquals(row[0], row[1], route(act, row[0]));
	}

	@Test
	public void bookLinkAsksTheOtherAppFirstAndFallsBack() {
		Activity act = start(MipcaActivityCapture.class);
		// Registers book 1 with the check service. A tp 8 link for that book then starts nothing
		// here, and one service connection is left unbound.
		service.ids.add(1);
		assertNull("the other app opened it", route(act, S + "s?id=1&cp=2&tp=8"));
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		// Book 2 is not registered, so the link opens in this app.
		assertEquals("Chinese url=$", route(act, S + "s?id=2&cp=1&tp=1"));
		DownloadCheckService.uninstall();
		// Once the service is gone, book 1 also falls back to this app's Chinese screen.
		assertEquals("Chinese url=$", route(act, S + "s?id=1&cp=2&tp=1"));
	}

	@Test
	public void mathsLinksRouteByTp() {
		Activity act = start(MipcaActivityCapture.class);
		assertEquals("MicroVideoActivity has_excise=true url=http://d.edu-scan.example/v/2.mp4",
				route(act, S + "m?id=3&cp=1&tp=2&k=/v/2.mp4"));
		assertEquals("QuestionActivity url=$", route(act, S + "m?id=3&cp=1&tp=3"));
		assertEquals("MyWebView url=$", route(act, S + "m?id=3&cp=1"));
	}

	@Test
	public void englishLinksRouteByTp() {
		Activity act = start(MipcaActivityCapture.class);
		String[][] table = {
				{S + "e?id=2&cp=1&tp=3", "EnListen url=$"},
				{S + "e?id=2&cp=1&tp=6", "SentenceTrainActivity url=$"},
				{S + "e?id=2&cp=4&tp=7", "WordTrainActivity id=2 index=4"},
				{S + "e?id=2&tp=11", "PassagesActivity id=2 index=-1"},
				{S + "e?id=2&tp=14&k=/v/3.mp4", "MicroVideoActivity has_excise=true url=http://d.edu-scan.example/v/3.mp4"},
				{S + "e?id=2&cp=1&tp=2", "MyWebView url=$"},
		};
		for (String[] row : table)
			assertEquals(row[0], row[1], route(act, row[0]));
	}

	/** Scans text from act; the opened screen's simple name and sorted extras ("$" for text), or null. */
	private String route(Activity act, String text) {
		new ScanSucess(act, text);
		// Runs the work ScanSucess posted to the main looper, so the intent has been started
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return opened(act, text);
	}

	private static String opened(Activity act, String text) {
		Intent next = shadowOf(act).getNextStartedActivity();
		if (next == null)
			return null;
		String name = next.getComponent().getClassName();
		StringBuilder s = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
		Bundle b = next.getExtras();
		if (b != null)
			for (String k : new TreeSet<String>(b.keySet()))
				s.append(' ').append(k).append('=').append(b.get(k));
		// Replacing the scanned text with "$" lets the table rows stay short, for example "Chinese
		// url=$".
		return s.toString().replace(text, "$");
	}

	/** Shows the scanner's camera a preview frame holding a QR code of text (none for null). */
	private static String show(MipcaActivityCapture act, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(act, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame has a width * height luma plane followed by interleaved chroma of half
		// that size. For example, 640 x 480 gives 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Luma 255 and neutral chroma 128 make a blank white frame.
		Arrays.fill(nv21, (byte) 255);
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		if (text != null) {
			// The code is three quarters of the shorter side, centred. Its dark modules set luma
			// to 0.
			int side = Math.min(size.width, size.height) * 3 / 4;
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			int left = (size.width - side) / 2, top = (size.height - side) / 2;
			for (int y = 0; y < side; y++)
				for (int x = 0; x < side; x++)
					if (m.get(x, y))
						nv21[(top + y) * size.width + left + x] = 0;
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		shadowOf(Looper.getMainLooper()).idle();
		// String.replace would throw on a null target, so a dash is passed when no code was drawn.
		return opened(act, text == null ? "-" : text);
	}
}
