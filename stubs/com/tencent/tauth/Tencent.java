/*
 * Stand-in for the QQ SDK (not served by any registry). It keeps the login session, hands a
 * share's Bundle to the QQ app with startActivityForResult (10103 for QQ, 10104 for Qzone) and
 * reads the reply the QQ app returns. It claims no success by itself.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String EXTRA_RESPONSE = "key_response";
	public static final String EXTRA_ERROR_CODE = "key_error_code";
	public static final String EXTRA_ERROR_DETAIL = "key_error_detail";

	private final String appId;
	private final QQToken token = new QQToken();

	private Tencent(String appId) {
		this.appId = appId;
	}

	/**
	 * The context argument is ignored in this stub, while the QQ SDK keeps it for the calls it
	 * makes.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.accessToken = accessToken;
		token.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		token.openId = openId;
	}

	public boolean isSessionValid() {
		return token.accessToken != null && System.currentTimeMillis() < token.expiresAt;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, 10103);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, 10104);
	}

	private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE);
		intent.putExtras(params);
		intent.putExtra("appid", appId);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
		}
	}

	public static void handleResultData(Intent data, IUiListener listener) {
		int errorCode = data == null ? 0 : data.getIntExtra(EXTRA_ERROR_CODE, 0);
		String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
		if (errorCode != 0) {
			listener.onError(new UiError(errorCode, "error", data.getStringExtra(EXTRA_ERROR_DETAIL)));
		} else if (response == null) {
			listener.onCancel();
		} else {
			try {
				listener.onComplete(new JSONObject(response));
			} catch (JSONException e) {
				listener.onError(new UiError(-4, "bad response", e.getMessage()));
			}
		}
	}
}
