/*
 * Runs the splash screen against a local HTTP server bound to the host, port and path of
 * R.string.url_config, which answers with a JSON config. If the required version matches, the
 * config is stored in Pref and the title screen opens. A higher required version brings up an
 * update dialog that leads to the store page. With no server, a no-connection dialog appears, Pref
 * keeps its defaults, and OK moves on to the title screen. startSplash polls the main looper until
 * the screen finishes or shows a dialog.
 */
package com.dalvirio.surya.android.terrorcamera.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.terrorcamera.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {
	private HttpServer mServer;

	@After
	public void stopServer() {
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	/** Serves the config on the port of R.string.url_config. */
	private void serveConfig(final String json) throws IOException {
		// The resource must name a host and port; URI.getPort gives -1 when there is none, and
		// InetSocketAddress rejects that.
		URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url_config));
		mServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		// Every request under the path gets status 200 and the same JSON, with its length declared
		// before the body is written.
		mServer.createContext(uri.getPath(), new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = json.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	/**
	 * Only required_version varies. The first test checks it and both ad types against what lands
	 * in Pref.
	 */
	private static String config(int requiredVersion) {
		return "{\"required_version\": " + requiredVersion + ", \"interstitial\": \"nend\", \"banner\": \"admob\","
				+ " \"house_ads\": [{\"image\": \"http://127.0.0.1:1/a.png\", \"link\": \"market://details?id=a\"}]}";
	}

	/** Starts the splash and idles the main looper until its loader has answered. */
	private static ActivitySplash startSplash() throws InterruptedException {
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// The loader answers off the main thread, so each round sleeps as well as idling. The loop
		// stops when the screen finishes, when any alert dialog exists, or after 10 s of wall
		// time.
		long deadline = System.currentTimeMillis() + 10000;
		while (!splash.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null
				&& System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return splash;
	}

	@Test
	public void configStoredThenTitleOpens() throws Exception {
		serveConfig(config(1));
		ActivitySplash splash = startSplash();

		// The version text is padded with one space on each side.
		assertEquals(" Ver. 1.0 ", ((TextView) splash.findViewById(R.id.textView_version)).getText().toString());
		assertTrue(splash.isFinishing());
		assertEquals(ActivityTitle.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, Pref.getAppRequiredVersion(splash));
		assertEquals("nend", Pref.getInterStitialAdType(splash));
		assertEquals("admob", Pref.getBannerType(splash));
	}

	@Test
	public void newerRequiredVersionAsksForUpdate() throws Exception {
		// Version 2 is above the 1 accepted in the first test, so the screen asks for an update.
		serveConfig(config(2));
		ActivitySplash splash = startSplash();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.msg_pls_update), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page is built from the app's own package name.
		assertEquals("market://details?id=" + splash.getPackageName(), store.getDataString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void noServerReportsErrorAndKeepsPref() throws Exception {
		// No server is started here, so the config request cannot connect.
		ActivitySplash splash = startSplash();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(splash.getString(R.string.msg_no_connection), shadowOf(dialog).getMessage().toString());
		// The interstitial type keeps its "none" default because nothing was stored.
		assertEquals("none", Pref.getInterStitialAdType(splash));
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Only after OK does the screen start the title activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityTitle.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
