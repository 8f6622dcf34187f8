package com.pelvofen.daijinquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/*
 * 广告界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdActivity extends Activity
{
	WebView adWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showad);
		MyApplication.getInstance().addActivity(this);

		adWeb = (WebView) findViewById(R.id.adweb);
		adWeb.getSettings().setJavaScriptEnabled(true);// html5交互
		adWeb.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean flagResult;
				Log.e("url", "==" + url + "==");
				// Only this exact URL is intercepted, starting MainActivity; every other link gets
				// the default WebViewClient handling.
				if (url.equals("appcall://closead"))
				{
					Intent i = new Intent(AdActivity.this, MainActivity.class);
					startActivity(i);
					flagResult = true;
				}
				else
					flagResult = super.shouldOverrideUrlLoading(view, url);
				return flagResult;
			}
		});
		adWeb.loadUrl("http://ad.example/app/ad.aspx");
	}
}
