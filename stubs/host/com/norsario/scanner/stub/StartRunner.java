/*
 * Start runner (not a test; run by the Maven profile "start"): starts the content server, points the app at
 * it, registers the other app's download-check service (or, with -Dilesson=absent, plays it missing),
 * launches the launcher activity, shows its camera a QR code of -Dqr=TEXT, follows each screen that opens
 * until its loading ends (-Dwait=seconds, default 20), then prints the last screen's class and visible
 * texts and writes a PNG of it to -Dpng=PATH (default target/screen.png).
 */
package com.norsario.scanner.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norsario.scanner.act.MipcaActivityCapture;
import com.norsario.scanner.net.BaseHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartRunner.LastCamera.class)
public class StartRunner {

	/** Robolectric's camera, remembering the last one opened. */
	@Implements(Camera.class)
	public static class LastCamera extends ShadowCamera {
		static Camera last;

		@Implementation
		protected static Camera open() {
			return last = ShadowCamera.open();
		}

		@Implementation
		protected static Camera open(int id) {
			return last = ShadowCamera.open(id);
		}
	}

	private long end;

	@Test
	public void start() throws Exception {
		String qr = System.getProperty("qr", "http://d.edu-scan.example/s/s?id=1&cp=1&tp=1");
		end = System.currentTimeMillis() + Long.getLong("wait", 20) * 1000;
		ContentServer server = ContentServer.start();
		BaseHttp.client().setProxy("127.0.0.1", server.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		if ("absent".equals(System.getProperty("ilesson")))
			DownloadCheckService.uninstall();
		else
			DownloadCheckService.install();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		try {
			Activity act = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
			for (SurfaceView sv : views(act.getWindow().getDecorView(), SurfaceView.class)) {
				for (android.view.SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(sv).getFakeSurfaceHolder().getCallbacks()))
					cb.surfaceCreated(sv.getHolder());
			}
			Intent next = null;
			while (next == null && System.currentTimeMillis() < end) {
				if (LastCamera.last != null)
					shadowOf(LastCamera.last).invokePreviewCallback(frame(qr, LastCamera.last.getParameters().getPreviewSize()));
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(act).getNextStartedActivity();
			}
			if (next == null)
				System.out.println("no screen opened for the code: " + qr);
			while (next != null) {
				String cls = next.getComponent() == null ? null : next.getComponent().getClassName();
				Class<?> c;
				try {
					c = Class.forName(cls);
				} catch (Exception e) {
					System.out.println("opened outside this app: " + next);
					break;
				}
				System.out.println("opened: " + cls);
				act = Robolectric.buildActivity(c.asSubclass(Activity.class), next).setup().get();
				waitLoaded(act);
				next = shadowOf(act).getNextStartedActivity();
			}
			System.out.println("screen: " + act.getClass().getName());
			for (String t : texts(act))
				System.out.println("text: " + t);
			if (ShadowToast.getTextOfLatestToast() != null)
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			File png = new File(System.getProperty("png", "target/screen.png"));
			png.getAbsoluteFile().getParentFile().mkdirs();
			View decor = act.getWindow().getDecorView();
			Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			// The first drawing starts entry animations (such as a grid's); drawn outside a real frame they
			// would not move on, so the picture shows their end.
			decor.draw(new Canvas(bmp));
			for (View v : views(decor, View.class))
				v.clearAnimation();
			decor.draw(new Canvas(bmp));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: " + png.getAbsolutePath());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}
	}

	/** A camera preview frame (NV21) of the given size holding a QR code of text in its middle. */
	static byte[] frame(String text, Camera.Size size) throws Exception {
		int side = Math.min(size.width, size.height) * 3 / 4;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 255);
		java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		int left = (size.width - m.getWidth()) / 2, top = (size.height - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y))
					nv21[(top + y) * size.width + left + x] = 0;
		return nv21;
	}

	/** Idles the main looper until no loading dialog shows and the texts stay the same for 1 s. */
	private void waitLoaded(Activity act) throws InterruptedException {
		String last = null;
		int same = 0;
		while (same < 10 && System.currentTimeMillis() < end && shadowOf(act).peekNextStartedActivity() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			String now = texts(act).toString();
			Dialog d = ShadowDialog.getLatestDialog();
			same = now.equals(last) && (d == null || !d.isShowing()) ? same + 1 : 0;
			last = now;
			Thread.sleep(100);
		}
	}

	/** Lays the screen out and returns the texts of its shown TextViews. */
	private static List<String> texts(Activity act) {
		View decor = act.getWindow().getDecorView();
		int w = act.getResources().getDisplayMetrics().widthPixels, h = act.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		List<String> texts = new ArrayList<String>();
		for (TextView tv : views(decor, TextView.class))
			if (tv.isShown() && tv.getText().length() > 0)
				texts.add(tv.getText().toString());
		return texts;
	}

	private static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(v))
			found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(views(((ViewGroup) v).getChildAt(i), type));
		return found;
	}
}
