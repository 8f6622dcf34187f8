/*
 * Drives the tab screens and their detail screens under Robolectric through their webtwo WebViews,
 * broadcasts and touch events, using the AppHost helpers for links, started intents and the online
 * flag. Link tests go through follow and then check either the URL the same view loaded next or
 * the intent or broadcast it produced. Online state is switched with setOnline before the action
 * it should affect, because the screens read it when a link is followed or a button is clicked.
 * Static web fields on FirstActivity and UserActivity are used directly, so those screens must
 * already have been created by startMain or buildActivity.
 */
package com.pelvofen.daijinquan;

import static com.pelvofen.daijinquan.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TabPagesTest {
	/**
	 * Every screen tested here lays out its WebView with id webtwo, and the generic findViewById
	 * casts it.
	 */
	static WebView web(Activity activity) {
		return activity.findViewById(R.id.webtwo);
	}

	/**
	 * Sends only a DOWN at fromY and an UP at toY 100 ms later, with no MOVE, so only the vertical
	 * distance toY minus fromY decides whether a pull counts.
	 */
	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void linkInATabOpensTheDetailScreenAndOfflineShowsReload() {
		MainActivity main = startMain();
		follow(FirstActivity.web, "http://app.example/Voucher.aspx?Id=3");
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://app.example/Voucher.aspx?Id=3", detail.getStringExtra("decurrentUrl"));

		// Offline, the same kind of link is expected to start no screen and to show the network
		// notice and reload button on the current tab instead.
		setOnline(false);
		follow(FirstActivity.web, "http://app.example/Voucher.aspx?Id=4");
		assertNull(nextStarted());
		assertEquals(View.VISIBLE, currentTab(main).findViewById(R.id.netInfo).getVisibility());
		assertEquals(View.VISIBLE, currentTab(main).findViewById(R.id.reload).getVisibility());
	}

	@Test
	public void longDragFromTheTopRefreshesEachPullTab() {
		MainActivity main = startMain();
		String[][] tabs = { { "1", "http://app.example/index.aspx" },
				{ "2", "javascript:Search('replace')" },
				{ "3", "http://app.vouchers.example/Active/ActiveList.aspx" },
				{ "4", "http://app.voucher.example/User/UserCenter.aspx" } };
		for (String[] tab : tabs) {
			// Tab tags are "yemian" plus the number, the same tags Start reads from the string
			// resources.
			main.getTabHost().setCurrentTabByTag("yemian" + tab[0]);
			Activity page = currentTab(main);
			View header = page.findViewById(R.id.header);
			// Loading about:blank first means a drag that does not refresh leaves lastUrl at
			// about:blank, which proves nothing was loaded.
			web(page).loadUrl("about:blank");
			// A 300 px pull (100 to 400) is expected to be ignored, and the 400 px pull below is
			// expected to refresh.
			drag(web(page), 100, 400);
			assertEquals(View.GONE, header.getVisibility());
			assertEquals("about:blank", lastUrl(web(page)));

			drag(web(page), 100, 500);
			assertEquals(View.VISIBLE, header.getVisibility());
			// Tab 2 refreshes by running its page's Search script instead of loading a URL.
			assertEquals(tab[1], lastUrl(web(page)));
			// Advancing the main looper by 800 ms runs the delayed hide, so the header must be
			// gone again within that time.
			shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(800));
			assertEquals(View.GONE, header.getVisibility());
		}
	}

	@Test
	public void reloadButtonReloadsOnlineAndToastsOffline() {
		Class<?>[] screens = { FirstActivity.class, SecondActivity.class, ThirdActivity.class, UserActivity.class,
				FouthActivity.class, DetailActivity.class, ADetailActivity.class, PusgActivity.class };
		for (Class<?> screen : screens) {
			// Offline is set before setup because each screen is expected to show netInfo as soon
			// as it is created.
			setOnline(false);
			@SuppressWarnings("unchecked")
			Activity page = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
			View netInfo = page.findViewById(R.id.netInfo);
			View reload = page.findViewById(R.id.reload);
			assertEquals(screen.getSimpleName(), View.VISIBLE, netInfo.getVisibility());
			reload.performClick();
			// While offline, a click only shows the toast ("check network connection") and leaves
			// the button visible.
			assertEquals("检查网络连接", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, reload.getVisibility());

			setOnline(true);
			reload.performClick();
			assertEquals(View.GONE, netInfo.getVisibility());
			assertEquals(View.GONE, reload.getVisibility());
			// Clearing toasts keeps the next screen's check from passing on the toast left by this
			// one.
			ShadowToast.reset();
		}
	}

	@Test
	public void merchantTabHandlesBrowserAppInfoAndItsBroadcasts() {
		SecondActivity page = Robolectric.buildActivity(SecondActivity.class).setup().get();
		assertEquals("http://app.vouchers.example/Marchant/MarchantList.aspx?searchname=", lastUrl(page.web));
		// The browser target is URL-encoded in the url parameter, and the intent is expected to
		// carry it decoded.
		follow(page.web, "appcall://browser?url=http%3A%2F%2Fshop.example%2Fmap");
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://shop.example/map", browser.getDataString());

		follow(page.web, "http://app.vouchers.example/appinfo");
		// The appinfo link is answered by running ReturnAppInfo in the page with a JSON string
		// whose version is "1".
		assertTrue(lastUrl(page.web).startsWith("javascript:ReturnAppInfo('{\"version\":\"1\""));

		broadcast(new Intent("url").putExtra("weburl", "http://app.vouchers.example/a.aspx"));
		assertEquals("http://app.vouchers.example/a.aspx", lastUrl(page.web));
		broadcast(new Intent("popurl").putExtra("loadpopurl", "http://app.vouchers.example/pop.aspx"));
		assertEquals("http://app.vouchers.example/pop.aspx", lastUrl(page.web));
		broadcast(new Intent("shuaxin").putExtra("Refresh", "yes"));
		// The shuaxin broadcast with Refresh "yes" must call reload() exactly once.
		assertEquals(1, shadowOf(page.web).getReloadInvocations());

		// A merchant detail link is expected to leave this tab as a "tiaozhuan" broadcast carrying
		// the URL in currentUrl.
		follow(page.web, "http://app.vouchers.example/Marchant/Detail.aspx");
		assertEquals("http://app.vouchers.example/Marchant/Detail.aspx",
				lastBroadcast("tiaozhuan").getStringExtra("currentUrl"));
	}

	@Test
	public void userTabRoutesItsLinks() {
		UserActivity page = Robolectric.buildActivity(UserActivity.class).setup().get();
		WebView web = UserActivity.web;
		// The thistab: prefix is stripped, and this order link is loaded without its referrer
		// query.
		follow(web, "thistab:http://app.voucher.example/Order.aspx?referrer=home");
		assertEquals("http://app.voucher.example/Order.aspx", lastUrl(web));
		// A login link inside the tab is expected to load the user centre instead.
		follow(web, "thistab:http://app.voucher.example/UserLogin.aspx");
		assertEquals("http://app.voucher.example/User/UserCenter.aspx", lastUrl(web));
		follow(web, "thistab:http://app.voucher.example/Coupon.aspx");
		assertEquals("http://app.voucher.example/Coupon.aspx", lastUrl(web));

		// follow returns true for the error page, yet the view keeps showing the coupon page.
		assertTrue(follow(web, "http://app.voucher.example/ErrorPage.aspx"));
		assertEquals("http://app.voucher.example/Coupon.aspx", lastUrl(web));

		follow(web, "http://app.voucher.example/Help.aspx");
		// The help page is loaded through a javascript: wrapper that starts by storing the
		// original URL in oriUrl.
		assertTrue(lastUrl(web).startsWith("javascript:(function (){var oriUrl = 'http://app.voucher.example/Help.aspx'"));

		// The registration sub page stays in this tab even with newtab:, so no tiaozhuan broadcast
		// is sent.
		follow(web, "newtab:http://app.voucher.example/UserRegistSub.aspx?Mobile=1");
		assertEquals("http://app.voucher.example/UserRegistSub.aspx?Mobile=1", lastUrl(web));
		assertNull(lastBroadcast("tiaozhuan"));
		assertTrue(follow(web, "tel:4001234567"));

		// Any other newtab: link is expected to go out as a tiaozhuan broadcast.
		follow(web, "newtab:http://app.voucher.example/Goods.aspx");
		assertEquals("http://app.voucher.example/Goods.aspx",
				lastBroadcast("tiaozhuan").getStringExtra("currentUrl"));

		follow(web, "thistab:appcall://scanqr");
		assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Starting the scanner must not finish the user screen, so the scan result can come back
		// to it.
		assertFalse(page.isFinishing());
	}

	@Test
	public void refreshBroadcastReloadsUserCentreOnlyWhileThatTabShows() {
		MainActivity main = startMain();
		// Checking pagerfour selects the user tab, and a yaoshuaxin broadcast with Refresh
		// "zhengdeo" then reloads the user centre URL on app.coupons.example.
		main.pagerfour.setChecked(true);
		UserActivity.web.loadUrl("about:blank");
		broadcast(new Intent("yaoshuaxin").putExtra("Refresh", "zhengdeo"));
		assertEquals("http://app.coupons.example/User/UserCenter.aspx", lastUrl(UserActivity.web));

		// With another tab selected, the same broadcast must leave the user view untouched.
		main.pagertwo.setChecked(true);
		UserActivity.web.loadUrl("about:blank");
		broadcast(new Intent("yaoshuaxin").putExtra("Refresh", "zhengdeo"));
		assertEquals("about:blank", lastUrl(UserActivity.web));
	}
}
