/*
 * Stands in for the device around the app under Robolectric. It starts MainActivity with
 * ReceiveMsgService already bound, drains the main looper, and wraps shadows for broadcasts,
 * started activities, WebView loads and the active network. Tests import its static members.
 * connectivityService and mainController are overwritten by each launchMain call, so they always
 * refer to the latest launch. Most helpers idle the main looper after acting, so posted work and
 * broadcast delivery finish before a test asserts.
 */
package com.pelvofen.daijinquan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the device does for the app under Robolectric, and the tests' shared steps. */
public class AppHost {
	static ReceiveMsgService connectivityService;
	static ActivityController<MainActivity> mainController;

	static MainActivity startMain() {
		MainActivity main = launchMain();
		waitForUpdateCheck(main);
		return main;
	}

	/** Starts MainActivity as the ad page's link does, handing over the bound service's binder. */
	static MainActivity launchMain() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is created directly and its binder is registered for the bind intent, so
		// MainActivity's bindService connects to this same instance.
		connectivityService = Robolectric.setupService(ReceiveMsgService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ReceiveMsgService.class),
				new ComponentName(app, ReceiveMsgService.class), connectivityService.onBind(null));
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return mainController.get();
	}

	/** The update check runs on a background thread and answers on the main one. */
	static void waitForUpdateCheck(MainActivity main) {
		// Polls up to 500 times with a 10 ms park, about five seconds in all, and idles between
		// tries so an answer posted to the main thread is delivered. It returns quietly if
		// resultUp stays null.
		for (int i = 0; i < 500 && main.resultUp == null; i++) {
			LockSupport.parkNanos(10_000_000);
			idle();
		}
	}

	static Activity currentTab(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	static Intent lastBroadcast(String action) {
		Intent found = null;
		// Scans every broadcast sent so far and keeps the last match, so a later send of the same
		// action wins; returns null when nothing matched.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				found = i;
		return found;
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String lastUrl(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Plays a link the page follows, as the WebView would. */
	static boolean follow(WebView web, String url) {
		boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		idle();
		return handled;
	}

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online installs a connected Wi-Fi network; offline sets the active network to null,
		// which CheckNetWork reads as disconnected.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}
}
