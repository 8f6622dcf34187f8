/*
 * Tests the update check and the page-title tasks against a local HTTP server on port 80, with the
 * app's host names resolved to this machine. The handler answers /apkconfig.json with the test's
 * config string, /index.aspx with a fixed titled page, and anything else with 404. A latch can
 * hold the config reply to show that start-up does not wait for it.
 */
package com.pelvofen.daijinquan;

import static com.pelvofen.daijinquan.AppHost.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The app's host names point at this machine (src/test/resources/hosts), where this server answers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest {
	HttpServer server;
	String config;
	/**
	 * Set only by the test that needs it; volatile because the server thread reads it.
	 */
	volatile CountDownLatch held;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (held != null && path.equals("/apkconfig.json")) {
				try {
					held.await(3, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			// A null config also yields 404, which is how the no-reply case is produced.
			String body = path.equals("/apkconfig.json") ? config
					: path.equals("/index.aspx") ? "<html><head><title>代金券首页</title></head><body></body></html>" : null;
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			// When there is no body, -1 tells the server no response body follows.
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void forcedUpdateOffersOnlyOkWhichOpensTheDownload() {
		// Version 2 leads to a dialog, while version 1 does not, as the same-version test shows.
		config = "{\"version\":2,\"forceUpdate\":true,\"appdownurl\":\"http://dl.example/app.apk\"}";
		startMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// A forced update hides the negative button, and OK starts ACTION_VIEW on appdownurl.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://dl.example/app.apk", download.getDataString());
	}

	@Test
	public void optionalUpdateAlsoOffersCancel() {
		config = "{\"version\":2,\"forceUpdate\":false,\"appdownurl\":\"http://dl.example/app.apk\"}";
		startMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void startDoesNotWaitForTheUpdateCheck() {
		config = "{\"version\":2,\"forceUpdate\":true,\"appdownurl\":\"http://dl.example/app.apk\"}";
		held = new CountDownLatch(1);
		MainActivity main = launchMain();
		// launchMain skips the wait, so with the reply held the main screen is up with no dialog
		// yet; releasing the latch then lets the check answer.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		held.countDown();
		waitForUpdateCheck(main);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void noDialogForTheSameVersionBadJsonOrNoReply() {
		// The same version, malformed JSON and a 404 must each end with no dialog.
		String[] replies = { "{\"version\":1,\"forceUpdate\":true,\"appdownurl\":\"http://dl.example/app.apk\"}",
				"{version:", null };
		for (String reply : replies) {
			config = reply;
			startMain();
			assertNull(reply, ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void pageTitleTasksReturnTheTitleOrNull() {
		String home = "http://app.coupons.example/index.aspx";
		// The activities are built without setup, and doInBackground is called directly on the
		// test thread, so only the fetch and the title parsing run.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).get();
		ADetailActivity pay = Robolectric.buildActivity(ADetailActivity.class).get();
		assertEquals("代金券首页", main.new MyTask().doInBackground(home));
		assertEquals("代金券首页", detail.new MyTask().doInBackground(home));
		assertEquals("代金券首页", pay.new MyTask().doInBackground(home));
		// A 404 page and an unknown host both give null.
		assertNull(main.new MyTask().doInBackground("http://app.coupons.example/missing.aspx"));
		assertNull(detail.new MyTask().doInBackground("http://unknown.example/"));
		assertNull(pay.new MyTask().doInBackground("http://unknown.example/"));
	}
}
