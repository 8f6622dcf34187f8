/*
 * Tests for opened JPush notifications. A broadcast with JSON extras reaches PushReceiver, which
 * leads to PusgActivity showing the link, and the pushed page's back key returns to MainActivity.
 * The tests also check the path taken while the main screen is in front, and that extras without a
 * link, or a non-web address, load nothing.
 */
package com.pelvofen.daijinquan;

import static com.pelvofen.daijinquan.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	static void openNotification(String extras) {
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extras));
	}

	@Test
	public void openedNotificationOpensThePushedPage() {
		// isForeground is static, so each test sets or establishes it before sending the
		// notification.
		MainActivity.isForeground = false;
		openNotification("{\"linkUrl\":\"http://app.example/News.aspx?Id=1\"}");
		Intent push = nextStarted();
		assertEquals(PusgActivity.class.getName(), push.getComponent().getClassName());
		assertEquals("http://app.example/News.aspx?Id=1", push.getStringExtra("pushUrl"));
		// Started from the receiver's context, the intent must ask for a new task.
		assertTrue((push.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		PusgActivity page = Robolectric.buildActivity(PusgActivity.class, push).setup().get();
		assertEquals("http://app.example/News.aspx?Id=1", lastUrl(PusgActivity.pushweb));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void withTheMainScreenInFrontItOpensThePushedPage() {
		startMain();
		assertTrue(MainActivity.isForeground);
		openNotification("{\"linkUrl\":\"https://app.example/News.aspx?Id=2\"}");
		Intent push = nextStarted();
		assertEquals(PusgActivity.class.getName(), push.getComponent().getClassName());
		assertEquals("https://app.example/News.aspx?Id=2", push.getStringExtra("pushUrl"));
		// No FLAG_ACTIVITY_NEW_TASK means this start did not come from the receiver's background
		// branch, which always sets it; in front, the receiver rebroadcasts extrasAction instead.
		assertEquals(0, push.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void extrasWithoutLinkOpenNothingAndOnlyWebAddressesLoad() {
		MainActivity.isForeground = false;
		openNotification("{\"other\":\"x\"}");
		openNotification(null);
		assertNull(nextStarted());

		Robolectric.buildActivity(PusgActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PusgActivity.class).putExtra("pushUrl", "javascript:alert(1)")).setup();
		// A javascript: pushUrl must leave the WebView with nothing loaded.
		assertNull(lastUrl(PusgActivity.pushweb));
	}
}
