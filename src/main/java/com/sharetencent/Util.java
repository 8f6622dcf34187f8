/*
 * Small UI helpers. The newest result dialog is kept in a static field so dismissDialog can close
 * it later. Toasts are posted to the activity's UI thread, so toastMessage can be called from any
 * thread.
 */
package com.sharetencent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class Util {
	private static AlertDialog dialog;

	public static void showResultDialog(Context context, String message, String title) {
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton("知道了", null).create();
		dialog.show();
	}

	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even when the dialog was already hidden, so a repeated call does
		// nothing.
		dialog = null;
	}
}
