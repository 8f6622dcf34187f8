/*
 * Bound service that listens for system connectivity-change broadcasts while it exists and passes
 * each one to a single callback as a connected flag taken from CheckNetWork. A client binds, gets
 * the service through MyBinder.getService, then calls setOnGetConnectState. Broadcasts that arrive
 * before a callback is set are dropped.
 */
package com.pelvofen.daijinquan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

/*
 * 监听网络连接变化并通知绑定者
 */
public class ReceiveMsgService extends Service
{
	private GetConnectState onGetConnectState;
	private MyBinder binder = new MyBinder();
	private BroadcastReceiver connectReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (onGetConnectState != null)
				onGetConnectState.GetState(CheckNetWork.checkNetworkInfo(ReceiveMsgService.this));
		}
	};

	public interface GetConnectState
	{
		void GetState(boolean isConnected);
	}

	public class MyBinder extends Binder
	{
		public ReceiveMsgService getService()
		{
			return ReceiveMsgService.this;
		}
	}

	public void setOnGetConnectState(GetConnectState onGetConnectState)
	{
		this.onGetConnectState = onGetConnectState;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the service.
		registerReceiver(connectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(connectReceiver);
		super.onDestroy();
	}
}
