/*
 * Handles JPush notification broadcasts by reading the linkUrl field from the JSON extras. While
 * MainActivity is in the foreground it rebroadcasts the link as extrasAction; otherwise it starts
 * PusgActivity with the link as pushUrl.
 */
package com.pelvofen.daijinquan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 打开极光推送通知：主界面在前台时交给它，否则直接打开推送页面
 */
public class PushReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		String linkUrl = null;
		try
		{
			if (extras != null)
				linkUrl = new JSONObject(extras).optString("linkUrl", null);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Missing extras, JSON without linkUrl, or unparsable JSON all leave linkUrl null, so
		// nothing is sent or started.
		if (linkUrl == null)
			return;
		if (MainActivity.isForeground)
		{
			Intent extrasAction = new Intent("extrasAction");
			extrasAction.putExtra("linkUrl", linkUrl);
			context.sendBroadcast(extrasAction);
		}
		else
		{
			Intent push = new Intent(context, PusgActivity.class);
			push.putExtra("pushUrl", linkUrl);
			// A receiver's context is not an activity, so the start must ask for a new task.
			push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(push);
		}
	}
}
