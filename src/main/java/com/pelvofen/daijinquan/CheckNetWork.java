/*
 * Reports whether the device has an active network that is also connected, using the system
 * ConnectivityManager; no active network gives null and counts as offline.
 */
package com.pelvofen.daijinquan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
 * 检查网络连接
 */
public class CheckNetWork
{
	public static boolean checkNetworkInfo(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
