/*
 * Robolectric tests for the main tabbed screen, each starting MainActivity through AppHost with
 * the connectivity service bound and the update check finished. They cover the ad page's link into
 * the app, tab switching by radio buttons and link routing from the home page. They also cover
 * receiver registration and removal, search, the back and exit paths, the user tab's QR box and
 * the service's connectivity reports.
 */
package com.pelvofen.daijinquan;

import static com.pelvofen.daijinquan.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	MainActivity main;

	@Before
	public void start() {
		// isOpenQR is a static field that outlives activities, so it is assigned here before each
		// start.
		MainActivity.isOpenQR = 55;
		main = startMain();
	}

	static List<ShadowApplication.Wrapper> receivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
	}

	/**
	 * Sends only the key-up half of a back press, then idles so dialogs and posted steps appear.
	 */
	void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void adPageLinkOpensMainScreenAndOtherLinksLoadNormally() {
		AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
		assertEquals("http://ad.example/app/ad.aspx", lastUrl(ad.adWeb));
		assertTrue(follow(ad.adWeb, "appcall://closead"));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(follow(ad.adWeb, "http://ad.example/app/more.aspx"));
		assertNull(nextStarted());
	}

	@Test
	public void showsFiveTabsWithHomeSelectedAndRadioButtonsSwitchThem() {
		assertEquals(5, main.getTabWidget().getTabCount());
		assertTrue(main.pagerone.isChecked());
		assertTrue(currentTab(main) instanceof FirstActivity);
		assertEquals("http://app.example/index.aspx", lastUrl(FirstActivity.web));

		main.pagertwo.setChecked(true);
		assertTrue(currentTab(main) instanceof SecondActivity);
		main.pagerthree.setChecked(true);
		assertTrue(currentTab(main) instanceof ThirdActivity);
		main.pagerfour.setChecked(true);
		assertTrue(currentTab(main) instanceof UserActivity);
		// Returning to the home tab must reload MainActivity.web exactly once more than before.
		int reloads = shadowOf(MainActivity.web).getReloadInvocations();
		main.pagerone.setChecked(true);
		assertTrue(currentTab(main) instanceof FirstActivity);
		assertEquals(reloads + 1, shadowOf(MainActivity.web).getReloadInvocations());
	}

	@Test
	public void linkInTheMainPageOpensOnlyTheDetailScreen() {
		assertTrue(follow(MainActivity.web, "http://app.coupons.example/Voucher.aspx?Id=7"));
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://app.coupons.example/Voucher.aspx?Id=7", detail.getStringExtra("decurrentUrl"));
	}

	@Test
	public void receiversThatOpenPagesTakeOnlyTheAppsOwnBroadcasts() {
		main.pagerfour.setChecked(true);
		// After pause, stop, restart and resume, every receiver for tiaozhuan, extrasAction or url
		// must carry RECEIVER_NOT_EXPORTED, and exactly three must exist.
		mainController.pause().stop().restart().resume();
		List<String> pageActions = Arrays.asList("tiaozhuan", "extrasAction", "url");
		int found = 0;
		for (ShadowApplication.Wrapper r : receivers()) {
			if (pageActions.contains(r.intentFilter.getAction(0))) {
				assertTrue(r.intentFilter.getAction(0), (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
				found++;
			}
		}
		assertEquals(3, found);
	}

	@Test
	public void closingTheMainScreenUnregistersItsAndItsTabsReceivers() {
		main.pagerfour.setChecked(true);
		// After destroy, none of the listed actions may still have a receiver, including the user
		// tab's.
		mainController.pause().stop().destroy();
		List<String> screenActions = Arrays.asList("extrasAction", "tiaozhuan", "yaoshuaxin", "jixugouwu", "openedQR",
				"closedQR", "ErWeiMa", "url");
		for (ShadowApplication.Wrapper r : receivers())
			assertFalse(r.intentFilter.getAction(0), screenActions.contains(r.intentFilter.getAction(0)));
	}

	@Test
	public void userCentreIconRemembersTheTabAndBackReturnsToIt() {
		// From the third tab, the user-centre icon selects the fifth tab, shows top and hides
		// tabtop; back then returns to the third tab with no exit dialog.
		main.pagerthree.setChecked(true);
		main.user_center.performClick();
		assertTrue(main.pagerfive.isChecked());
		assertTrue(currentTab(main) instanceof FouthActivity);
		assertEquals(View.VISIBLE, main.top.getVisibility());
		assertEquals(View.GONE, main.tabtop.getVisibility());

		back();
		assertTrue(main.pagerthree.isChecked());
		assertTrue(currentTab(main) instanceof ThirdActivity);
		assertEquals(View.VISIBLE, main.tabtop.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void searchEncodesTextLoadsItAndBroadcastsIt() {
		main.etSearch.setText("代金 券");
		assertEquals(View.VISIBLE, main.ivDeleteText.getVisibility());
		main.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The text is UTF-8 percent-encoded with the space as +. 代 gives %E4%BB%A3, 金 gives
		// %E9%87%91 and 券 gives %E5%88%B8, so 代金 券 becomes %E4%BB%A3%E9%87%91+%E5%88%B8.
		String expected = "http://app.coupons.example/SearchVoucher.aspx?SearchName=%E4%BB%A3%E9%87%91+%E5%88%B8";
		assertEquals(expected, lastUrl(MainActivity.web));
		Intent sent = lastBroadcast("SearchAction");
		assertEquals(expected, sent.getStringExtra("searchUrl"));

		main.ivDeleteText.performClick();
		assertEquals("", main.etSearch.getText().toString());
		assertEquals(View.GONE, main.ivDeleteText.getVisibility());
		// With an empty box, the search button still loads the search page with an empty
		// SearchName.
		main.btnSearch.performClick();
		assertEquals("http://app.coupons.example/SearchVoucher.aspx?SearchName=", lastUrl(MainActivity.web));
	}

	@Test
	public void backAsksToExitAndOkFinishesEveryScreen() {
		// The detail screen is opened separately to check that confirming exit also finishes
		// screens other than the main one.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
		back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.ensure_exit), shadowOf(dialog).getMessage());
		assertFalse(main.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void menuExitItemFinishesEveryScreen() {
		main.onOptionsItemSelected(new RoboMenuItem(0));
		assertTrue(main.isFinishing());
	}

	@Test
	public void onUserTabBackClosesThePageQrBoxFirst() {
		main.pagerfour.setChecked(true);
		back();
		// On the user tab, back first runs javascript:CloseQR() in the page; the clock is then
		// advanced 100 ms before the exit dialog is expected.
		assertEquals("javascript:CloseQR()", lastUrl(UserActivity.web));
		shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void onUserTabBackShowsNoDialogWhileThePageReportsItsQrBoxOpen() {
		main.pagerfour.setChecked(true);
		// Following isShow.aspx marks the page's QR box as open, so back shows no dialog;
		// noShow.aspx clears that state.
		follow(UserActivity.web, "http://app.voucher.example/isShow.aspx");
		back();
		shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		follow(UserActivity.web, "http://app.voucher.example/noShow.aspx");
		back();
		shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void continueShoppingSwitchesToMerchantsTab() {
		main.pagerfour.setChecked(true);
		broadcast(new Intent("jixugouwu").putExtra("gowuaction", "go"));
		assertTrue(main.pagertwo.isChecked());
		assertTrue(currentTab(main) instanceof SecondActivity);
	}

	@Test
	public void mainScreenBindsConnectivityServiceThatReportsChanges() throws Exception {
		assertSame(connectivityService, main.receiveMsgService);
		// connectState is private, so reflection reads it after each connectivity broadcast.
		java.lang.reflect.Field state = MainActivity.class.getDeclaredField("connectState");
		state.setAccessible(true);
		setOnline(false);
		broadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		assertFalse(state.getBoolean(main));
		setOnline(true);
		broadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(state.getBoolean(main));
	}
}
