/*
 * Application subclass that starts the JPush SDK when the process is created, publishes itself as
 * a static singleton, and keeps the activities passed to addActivity so exit() can finish all of
 * them at once and empty the list.
 */
package com.pelvofen.daijinquan;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import java.util.LinkedList;
import java.util.List;

/*
 * 应用入口：保存所有界面，退出时逐个关闭
 */
public class MyApplication extends Application
{
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance()
	{
		// Null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		JPushInterface.init(this);
	}

	public void addActivity(Activity activity)
	{
		activityList.add(activity);
	}

	public void exit()
	{
		for (Activity activity : activityList)
			activity.finish();
		activityList.clear();
	}
}
