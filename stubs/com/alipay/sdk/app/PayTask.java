/*
 * Stand-in for Alipay's payment SDK (not served by any registry). Like a billing service that
 * takes no money here, every payment answers unpaid: status 6001, cancelled by the user.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={payment cancelled};result={}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in 1.0";
	}
}
