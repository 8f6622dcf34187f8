package com.pelvofen.daijinquan;

import static com.pelvofen.daijinquan.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	ADetailActivity pay;

	@Before
	public void open() {
		pay = Robolectric.buildActivity(ADetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ADetailActivity.class).putExtra("payurl", "http://app.shop.example/Marchant/Pay.aspx?Id=5")).setup().get();
	}

	@Test
	public void mobilePayRunsAlipayAndCallsThePageBackWithTheStatus() throws Exception {
		assertEquals("http://app.shop.example/Marchant/Pay.aspx?Id=5", lastUrl(pay.PayWeb));
		// payinfo is percent-decoded: partner%3D%222088%22%26sign%3Dabc becomes
		// partner="2088"&sign=abc.
		assertTrue(follow(pay.PayWeb, "appcall://MobilePay?payinfo=partner%3D%222088%22%26sign%3Dabc&callback=payDone"));
		assertEquals("partner=\"2088\"&sign=abc", pay.signchar);
		// The result arrives asynchronously, so this polls up to 100 times at 20 ms until a
		// javascript: URL is loaded.
		for (int i = 0; i < 100 && !lastUrl(pay.PayWeb).startsWith("javascript:"); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("javascript:payDone('6001')", lastUrl(pay.PayWeb));
	}

	@Test
	public void callbackThatIsMissingOrNotAFunctionNameIsNotRun() throws Exception {
		String[] links = { "appcall://MobilePay?payinfo=a&callback=alert(1)", "appcall://MobilePay?payinfo=a" };
		for (String link : links) {
			assertTrue(follow(pay.PayWeb, link));
			// A fixed 300 ms wait gives any callback time to run; the page URL must remain the
			// original one.
			Thread.sleep(300);
			idle();
			assertEquals("http://app.shop.example/Marchant/Pay.aspx?Id=5", lastUrl(pay.PayWeb));
		}
	}

	@Test
	public void browserTelAndNewUrlLinks() {
		follow(pay.PayWeb, "appcall://browser?url=http%3A%2F%2Fbank.example%2Fpay");
		assertEquals("http://bank.example/pay", nextStarted().getDataString());
		assertTrue(follow(pay.PayWeb, "tel:4001234567"));
		assertEquals("tel:4001234567", nextStarted().getDataString());
		// A link ending in newurl+ is loaded with that suffix removed.
		assertTrue(follow(pay.PayWeb, "http://app.shop.example/Done.aspxnewurl+"));
		assertEquals("http://app.shop.example/Done.aspx", lastUrl(pay.PayWeb));
	}

	@Test
	public void versionAndBackKey() {
		pay.getSDKVersion();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		pay.onBackPressed();
		assertTrue(pay.isFinishing());
	}
}
