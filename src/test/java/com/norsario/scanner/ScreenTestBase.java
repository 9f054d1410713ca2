package com.norsario.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.stub.ContentServer;
import com.norsario.scanner.stub.DownloadCheckService;
import com.norsario.scanner.utils.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-ins: the content server (through proxy settings), the other
 * app's download-check service, and media that plays for half a second.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
	protected ContentServer server;
	protected DownloadCheckService service;
	/** Every media source played in this test, in order. */
	protected final List<DataSource> played = new CopyOnWriteArrayList<>();

	@Before
	public void startStandIns() throws Exception {
		server = ContentServer.start();
		BaseHttp.client().setProxy("127.0.0.1", server.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		service = DownloadCheckService.install();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
	}

	@After
	public void stopStandIns() {
		Player.newInstance().finish();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** Starts a screen with the given extras (name, value pairs) and brings it to resumed. */
	protected <T extends Activity> T start(Class<T> screen, Object... extras) {
		return controller(screen, extras).setup().get();
	}

	protected <T extends Activity> ActivityController<T> controller(Class<T> screen, Object... extras) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			Object v = extras[i + 1];
			if (v instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) v);
			else if (v instanceof Boolean)
				intent.putExtra((String) extras[i], (Boolean) v);
			else if (v instanceof java.io.Serializable && !(v instanceof String))
				intent.putExtra((String) extras[i], (java.io.Serializable) v);
			else
				intent.putExtra((String) extras[i], (String) v);
		}
		return Robolectric.buildActivity(screen, intent);
	}

	/** Runs the main looper until condition holds (server answers and threads arrive), at most 10 s. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper's clock on by ms. */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits until clip n (1-based) plays on the shared player, then lets it end. */
	protected void endClip(int n) {
		waitFor(() -> played.size() == n && Player.newInstance().isPlaying());
		idle(600);
	}

	/** The text of the screen's TextView with that id. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The class name of the next screen that activity started, or null. */
	protected static String nextScreen(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
	}
}
