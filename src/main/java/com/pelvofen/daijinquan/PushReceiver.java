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
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
			return;
		String linkUrl = null;
		try
		{
			linkUrl = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)).optString("linkUrl", null);
		}
		catch (JSONException | NullPointerException e)
		{
			e.printStackTrace();
		}
		if (linkUrl == null)
			return;
		if (MainActivity.isForeground)
		{
			Intent extras = new Intent("extrasAction");
			extras.putExtra("linkUrl", linkUrl);
			context.sendBroadcast(extras);
		}
		else
		{
			Intent push = new Intent(context, PusgActivity.class);
			push.putExtra("pushUrl", linkUrl);
			push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(push);
		}
	}
}
