/*
 * Shows the home page in a WebView and sends every tapped link out as a "tiaozhuan" broadcast
 * carrying the URL in "currentUrl" instead of navigating inside this WebView. A loading image
 * replaces the WebView from page start until page finish, and pulling down from the top reloads
 * the home page. Offline, the WebView is swapped for a message and a reload button that re-checks
 * the network first. The WebView is kept in a static field and its client is installed again on
 * each onResume.
 */
package com.pelvofen.daijinquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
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
public class FirstActivity extends Activity
{
	String linkUrl;
	/**
	 * Static field shared by every instance of this class; each onCreate replaces it.
	 */
	static WebView web;
	ImageView loadingImg;
	LinearLayout linearview1;
	RelativeLayout header;
	TextView netInfo;
	Button reload;

	@Override
	protected void onStart()
	{
		super.onStart();
	}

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
		linearview1 = (LinearLayout) findViewById(R.id.linearview);
		header = (RelativeLayout) findViewById(R.id.header);

		// 页面顶部下拉超过350像素时刷新首页
		web.setOnTouchListener(new View.OnTouchListener()
		{
			// Y positions of the last down and up events, kept in the listener between the two
			// calls.
			float oldY, newY;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean flgResult = false;

				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					oldY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					newY = event.getY();
					// Fires only when the WebView is scrolled to the top and the finger moved down
					// more than 350 px, e.g. down at y=100 and up at y=500 gives 400 and reloads.
					if (v.getScrollY() == 0 && (newY - oldY > 350))
					{
						// The header is shown for 800 ms, then hidden and focus handed back to the
						// WebView.
						header.setVisibility(View.VISIBLE);
						web.loadUrl("http://app.example/index.aspx");
						Handler handler = new Handler();
						Runnable r = new Runnable()
						{
							public void run()
							{
								header.setVisibility(View.GONE);
								web.requestFocus();
							}
						};
						handler.postDelayed(r, 800);
						// Consumes only the triggering up event; all other touches return false
						// and reach the WebView.
						flgResult = true;
					}
					break;
				}

				return flgResult;
			}
		});
		web.getSettings().setJavaScriptEnabled(true);// html5交互
		// Software layer type renders this WebView without hardware acceleration.
		web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Drops these three names from the objects the page's JavaScript can reach.
		web.removeJavascriptInterface("accessibility");
		web.removeJavascriptInterface("accessibilityTraversal");
		web.removeJavascriptInterface("searchBoxJavaBridge_");
		web.setVerticalScrollBarEnabled(false); // 隐藏滚动条
		web.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				loadingImg.setVisibility(View.VISIBLE);
				web.setVisibility(View.GONE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (CheckNetWork.checkNetworkInfo(FirstActivity.this))
				{
					// 发送广播
					Intent tiaozhuan = new Intent("tiaozhuan");
					tiaozhuan.putExtra("currentUrl", url);
					sendBroadcast(tiaozhuan);
				}
				else
				{
					netInfo.setVisibility(View.VISIBLE);
					reload.setVisibility(View.VISIBLE);
					web.setVisibility(View.GONE);
				}
				// Always true, so the WebView never loads tapped links itself; online the
				// broadcast receiver decides, offline the tap only shows the offline view.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				loadingImg.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}

		});
		web.loadUrl("http://app.example/index.aspx");

		reload.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (CheckNetWork.checkNetworkInfo(FirstActivity.this))
				{
					netInfo.setVisibility(View.GONE);
					reload.setVisibility(View.GONE);
					web.setVisibility(View.VISIBLE);
					web.reload();
				}
				else
					Toast.makeText(FirstActivity.this, "检查网络连接", Toast.LENGTH_SHORT).show();
			}
		});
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
		// Sets a new client with the same three callbacks as onCreate, replacing the one installed
		// there; link handling must be changed in both places together.
		web.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				loadingImg.setVisibility(View.VISIBLE);
				web.setVisibility(View.GONE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (CheckNetWork.checkNetworkInfo(FirstActivity.this))
				{
					// 发送广播
					Intent tiaozhuan = new Intent("tiaozhuan");
					tiaozhuan.putExtra("currentUrl", url);
					sendBroadcast(tiaozhuan);
				}
				else
				{
					netInfo.setVisibility(View.VISIBLE);
					reload.setVisibility(View.VISIBLE);
					web.setVisibility(View.GONE);
				}
				return true;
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
