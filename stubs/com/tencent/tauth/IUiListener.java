/*
 * Stand-in for the QQ SDK (not served by any registry): the answer of a QQ call.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
