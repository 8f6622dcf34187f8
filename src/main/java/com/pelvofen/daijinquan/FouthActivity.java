/*
 * Shows the voucher search page in a WebView, with the same broadcast link hand-off and offline
 * view as the home tab. Online, a tapped link is sent as a "tiaozhuan" broadcast with the URL and
 * not loaded here; offline, the offline view is shown and the default handling decides. The
 * loading image is only hidden on page finish, as no page-start callback is set. onResume installs
 * an identical client again.
 */
package com.pelvofen.daijinquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("SetJavaScriptEnabled")
public class FouthActivity extends Activity
{
	/**
	 * Static field shared by every instance of this class; each onCreate overwrites it.
	 */
	static WebView web;
	ImageView loadingImg;
	LinearLayout linearview4;
	RelativeLayout header;
	TextView netInfo;
	Button reload;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_tabhost);
		MyApplication.getInstance().addActivity(this);
		web = (WebView) findViewById(R.id.webtwo);
		netInfo = (TextView) findViewById(R.id.netInfo);
		reload = (Button) findViewById(R.id.reload);
		loadingImg = (ImageView) findViewById(R.id.loadingImg);
		linearview4 = (LinearLayout) findViewById(R.id.linearview);
		header = (RelativeLayout) findViewById(R.id.header);

		web.getSettings().setJavaScriptEnabled(true);// html5交互

		web.removeJavascriptInterface("accessibility");
		web.removeJavascriptInterface("accessibilityTraversal");
		web.removeJavascriptInterface("searchBoxJavaBridge_");
		web.setVerticalScrollBarEnabled(false); // 隐藏滚动条
		web.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean result;
				if (CheckNetWork.checkNetworkInfo(FouthActivity.this))
				{
					// 发送广播
					Intent tiaozhuan = new Intent("tiaozhuan");
					tiaozhuan.putExtra("currentUrl", url);
					sendBroadcast(tiaozhuan);
					result = true;
				}
				else
				{
					netInfo.setVisibility(View.VISIBLE);
					reload.setVisibility(View.VISIBLE);
					web.setVisibility(View.GONE);
					// Unlike the home tab, offline taps fall back to the default handling rather
					// than being consumed.
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				loadingImg.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}

		});
		web.loadUrl("http://app.example/SearchVoucher.aspx");
		reload.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (CheckNetWork.checkNetworkInfo(FouthActivity.this))
				{
					netInfo.setVisibility(View.GONE);
					reload.setVisibility(View.GONE);
					web.setVisibility(View.VISIBLE);
					web.reload();
				}
				else
					Toast.makeText(FouthActivity.this, "检查网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		// Starting offline hides the WebView right after the first load call; the reload button
		// re-checks the network before reloading.
		if (!CheckNetWork.checkNetworkInfo(this))
		{
			netInfo.setVisibility(View.VISIBLE);
			reload.setVisibility(View.VISIBLE);
			web.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume()
	{
		// Same client as in onCreate, replacing it on each resume; both copies must be changed
		// together.
		web.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean result;
				if (CheckNetWork.checkNetworkInfo(FouthActivity.this))
				{
					// 发送广播
					Intent tiaozhuan = new Intent("tiaozhuan");
					tiaozhuan.putExtra("currentUrl", url);
					sendBroadcast(tiaozhuan);
					result = true;
				}
				else
				{
					netInfo.setVisibility(View.VISIBLE);
					reload.setVisibility(View.VISIBLE);
					web.setVisibility(View.GONE);
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				loadingImg.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}

		});
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
