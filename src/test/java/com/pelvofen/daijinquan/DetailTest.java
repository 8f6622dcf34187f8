/*
 * Robolectric tests for DetailActivity, each opened on a fixed goods page passed as decurrentUrl.
 * They cover the title taken from the page and how followed links are routed: dial, payment
 * screen, or load in place. They also cover the back rules, the share popup's four items, and how
 * a login answer for the Tencent SDK is handled.
 */
package com.pelvofen.daijinquan;

import static com.pelvofen.daijinquan.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	static final String PAGE = "http://app.shop.example/Goods.aspx?Id=9";
	DetailActivity detail;

	@Before
	public void open() {
		detail = Robolectric.buildActivity(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				DetailActivity.class).putExtra("decurrentUrl", PAGE)).setup().get();
	}

	@Test
	public void showsTitleAndRoutesLinks() {
		assertEquals(PAGE, lastUrl(detail.detailWeb));
		shadowOf(detail.detailWeb).getWebChromeClient().onReceivedTitle(detail.detailWeb, "商品详情");
		assertEquals("商品详情", detail.currentTitle.getText().toString());

		// tel links, Orders.aspx links and Pay.aspx links each start another activity; other http
		// links load in the same WebView and become detailUrl.
		follow(detail.detailWeb, "tel:02112345678");
		assertEquals("tel:02112345678", nextStarted().getDataString());
		follow(detail.detailWeb, "http://app.shop.example/Marchant/Orders.aspx?BuyType=1");
		Intent pay = nextStarted();
		assertEquals(ADetailActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("http://app.shop.example/Marchant/Orders.aspx?BuyType=1", pay.getStringExtra("payurl"));
		follow(detail.detailWeb, "http://app.shop.example/Marchant/Pay.aspx?Id=5");
		assertEquals(ADetailActivity.class.getName(), nextStarted().getComponent().getClassName());

		follow(detail.detailWeb, "http://app.shop.example/Shop.aspx");
		assertEquals("http://app.shop.example/Shop.aspx", lastUrl(detail.detailWeb));
		assertEquals("http://app.shop.example/Shop.aspx", detail.detailUrl);
	}

	@Test
	public void backStepsBackOrClosesByTheTitleRules() {
		// With history and the title 商品详情, the back button steps the WebView back. With the title
		// 用户中心, back closes the screen even though history exists, and no refresh broadcast is
		// sent.
		shadowOf(detail.detailWeb).setCanGoBack(true);
		detail.currentTitle.setText("商品详情");
		detail.detailBackfied.performClick();
		assertEquals(1, shadowOf(detail.detailWeb).getGoBackInvocations());
		assertFalse(detail.isFinishing());

		detail.currentTitle.setText("用户中心");
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		assertNull(lastBroadcast("yaoshuaxin"));
	}

	@Test
	public void closingFromTheFirstPageAsksForARefresh() {
		// Closing when there is no history sends yaoshuaxin with Refresh set to zhengdeo.
		shadowOf(detail.detailWeb).setCanGoBack(false);
		detail.detailBackfied.performClick();
		assertTrue(detail.isFinishing());
		assertEquals("zhengdeo", lastBroadcast("yaoshuaxin").getStringExtra("Refresh"));
	}

	/**
	 * Opens the share popup and returns Robolectric's latest popup, failing if it is not showing.
	 * Each item test reopens it because choosing an item clears detail.popupWindow.
	 */
	PopupWindow openShare() {
		detail.share.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void weChatItemsSendTheWebPageThroughTheSdk() {
		openShare().getContentView().findViewById(R.id.relativelayout1).performClick();
		Intent moments = nextStarted();
		assertEquals("com.tencent.mm", moments.getComponent().getPackageName());
		// The shared link is the page plus &client=lianhehui; PAGE already has a query, so the
		// result is ...Goods.aspx?Id=9&client=lianhehui.
		assertEquals(PAGE + "&client=lianhehui", moments.getStringExtra("_wxwebpageobject_webpageUrl"));
		// relativelayout1 must send scene 1 to com.tencent.mm, and relativelayout2 must send scene
		// 0.
		assertEquals(1, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		assertNull(detail.popupWindow);

		openShare().getContentView().findViewById(R.id.relativelayout2).performClick();
		assertEquals(0, nextStarted().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
	}

	@Test
	public void qqItemsHandTheShareToTheQqApp() {
		ShadowActivity shadow = shadowOf(detail);
		openShare().getContentView().findViewById(R.id.relativelayout3).performClick();
		idle();
		ShadowActivity.IntentForResult qq = shadow.getNextStartedActivityForResult();
		// relativelayout3 expects request code 10103 with the tagged link as targetUrl;
		// relativelayout4 expects 10104 with exactly one image URL.
		assertEquals(10103, qq.requestCode);
		assertEquals(PAGE + "&client=lianhehui", qq.intent.getStringExtra("targetUrl"));

		openShare().getContentView().findViewById(R.id.relativelayout4).performClick();
		idle();
		ShadowActivity.IntentForResult qzone = shadow.getNextStartedActivityForResult();
		assertEquals(10104, qzone.requestCode);
		assertEquals(1, qzone.intent.getStringArrayListExtra("imageUrl").size());
	}

	@Test
	public void cancelClosesTheSharePopup() {
		PopupWindow popup = openShare();
		// Cancel must hide the popup, clear the field and start nothing.
		popup.getContentView().findViewById(R.id.ShareCancel).performClick();
		assertFalse(popup.isShowing());
		assertNull(detail.popupWindow);
		assertNull(nextStarted());
	}

	@Test
	public void qqLoginAnswerStoresTokenAndOpenId() {
		// ready is false until a login answer arrives. An answer carrying access_token, expires_in
		// and openid makes it true and stores the openid in the static mTencent.
		assertFalse(DetailActivity.ready(detail));
		detail.onActivityResult(10100, 10101, new Intent().putExtra(Tencent.EXTRA_RESPONSE,
				"{\"access_token\":\"T0K3N\",\"expires_in\":\"7776000\",\"openid\":\"OPEN1\"}"));
		assertTrue(DetailActivity.ready(detail));
		assertEquals("OPEN1", DetailActivity.mTencent.getQQToken().getOpenId());
	}

	@Test
	public void qqLoginAnswerWithoutOpenIdStoresNothing() {
		// An answer without openid, or an empty object, must leave ready false.
		detail.onActivityResult(10100, 10101, new Intent().putExtra(Tencent.EXTRA_RESPONSE,
				"{\"access_token\":\"T0K3N\",\"expires_in\":\"7776000\"}"));
		assertFalse(DetailActivity.ready(detail));
		detail.onActivityResult(10100, 10101, new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{}"));
		assertFalse(DetailActivity.ready(detail));
	}
}
