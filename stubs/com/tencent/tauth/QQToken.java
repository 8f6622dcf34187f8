/*
 * Stand-in for the QQ SDK (not served by any registry): the login session Tencent keeps.
 */
package com.tencent.tauth;

public class QQToken {
	String accessToken;
	long expiresAt;
	String openId;

	public String getOpenId() {
		return openId;
	}
}
