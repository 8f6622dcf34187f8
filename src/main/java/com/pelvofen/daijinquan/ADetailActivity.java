package com.pelvofen.daijinquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/*
 * 二级界面
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class ADetailActivity extends Activity
{
	WebView PayWeb;
	ImageView detailBack;
	RelativeLayout mydetailBackfied, header;
	LinearLayout linearview;
	TextView currentTitle, netInfo;
	Button reload;
	String alabelurl = null;
	String aaalabelurl = null;
	// Order string and JS callback name parsed from the latest MobilePay link; pay() and mHandler
	// read them later, so a second link before the result arrives overwrites them.
	String signchar;
	String callbackFunction;
	String result;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	// Accepts only a plain or dotted JavaScript identifier, e.g. "app.onPay" matches but
	// "alert(1)" does not, so mHandler never splices other text into the javascript: URL.
	private static final Pattern JS_FUNCTION_NAME = Pattern
			.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.detail);
		detailBack = (ImageView) findViewById(R.id.detailBack);
		PayWeb = (WebView) findViewById(R.id.detailWeb);
		mydetailBackfied = (RelativeLayout) findViewById(R.id.detailBackfied);
		linearview = (LinearLayout) findViewById(R.id.detail_linearview);
		header = (RelativeLayout) findViewById(R.id.detail_header);
		currentTitle = (TextView) findViewById(R.id.currentTitle);
		netInfo = (TextView) findViewById(R.id.netInfo);
		reload = (Button) findViewById(R.id.reload);
		final Intent pay = getIntent();
		String payurl = pay.getStringExtra("payurl");

		PayWeb.getSettings().setJavaScriptEnabled(true);// html5交互
		PayWeb.setVerticalScrollBarEnabled(false); // 隐藏滚动条
		PayWeb.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.e("url", "---ADetail     Activity---" + url);
				// Every branch below runs only when the network check passes; offline, the page is
				// swapped for the message and reload button and the default handling still runs.
				if (CheckNetWork.checkNetworkInfo(ADetailActivity.this))
				{
					if (url.contains("appcall://browser?url=http%3A%2F%2F"))// 交给系统浏览器打开
					{
						Uri uri = Uri.parse(Uri.decode(url.substring(22)));
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						return true;
					}
					else if (url.startsWith("appcall://MobilePay"))
					{
						// Stops the current load so the page stays where it is while the payment
						// runs.
						PayWeb.stopLoading();
						// Strips the first 28 characters and URL-decodes the rest into the payment
						// string.
						String payChar = URLDecoder.decode(url.substring(28));
						Log.e("url", " M   " + payChar);
						// Splits on the callback marker, e.g. "ORDER&callback=onPaid" gives
						// signchar "ORDER" and callbackFunction "onPaid"; without the marker the
						// callback is null and the page is never called back.
						String[] pay = payChar.split("&callback=");
						signchar = pay[0];
						callbackFunction = pay.length > 1 ? pay[1] : null;
						Log.e("url", " M callbackFunction  " + callbackFunction);
						if (signchar != null)
						{
							pay();
						}
						return true;
					}
					else if (url.startsWith("tel"))
					{
						PayWeb.stopLoading();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}
					else if (url.endsWith("newurl+"))
					{
						String newurl = url.replace("newurl+", "");
						PayWeb.loadUrl(newurl);
						return true;
					}
				}
				else
				{
					netInfo.setVisibility(View.VISIBLE);
					reload.setVisibility(View.VISIBLE);
					PayWeb.setVisibility(View.GONE);
				}
				// URLs that match no branch, and all URLs while offline, fall through to the
				// default WebViewClient behaviour.
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		PayWeb.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				// The header title follows each page's document title as the WebView reports it.
				currentTitle.setVisibility(View.VISIBLE);
				currentTitle.setText(title);
				super.onReceivedTitle(view, title);

			}
		});

		mydetailBackfied.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.anim_enterback, R.anim.anim_exitback);
			}
		});
		if (payurl != null)
		{
			PayWeb.loadUrl(payurl);
		}
		reload.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (CheckNetWork.checkNetworkInfo(ADetailActivity.this))
				{
					netInfo.setVisibility(View.GONE);
					reload.setVisibility(View.GONE);
					PayWeb.setVisibility(View.VISIBLE);
					PayWeb.reload();
				}
				else
					Toast.makeText(ADetailActivity.this, "检查网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		// Checked after the listeners are set, so starting offline shows the reload button, which
		// re-checks the network before reloading.
		if (!CheckNetWork.checkNetworkInfo(this))
		{
			netInfo.setVisibility(View.VISIBLE);
			reload.setVisibility(View.VISIBLE);
			PayWeb.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.anim_enterback, R.anim.anim_exitback);
		super.onBackPressed();
	}

	/**
	 * 支付宝支付
	 */

	public void pay()
	{
		// PayTask.pay blocks until the payment flow ends, so it runs on a new thread and hands the
		// raw result string back through mHandler instead of touching views itself.
		Runnable payRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				PayTask alipay = new PayTask(ADetailActivity.this);
				String result = alipay.pay(signchar);
				Log.e("url", result);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 检测支付宝账户是否存在
	 */
	public void check(View v)
	{
		// Runs the account check on a new thread and only logs the boolean; no message is posted
		// to mHandler.
		Runnable checkRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				PayTask payTask = new PayTask(ADetailActivity.this);
				boolean isExist = payTask.checkAccountIfExist();
				Log.e("url", "  " + (isExist));
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}

	/**
	 * 获取SDK版本
	 */
	public void getSDKVersion()
	{
		// Runs on the calling thread and shows the SDK version string in a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	// Created when the activity is constructed on the main thread, so handleMessage runs there and
	// may touch the WebView.
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SDK_PAY_FLAG:
			{
				// PayResult parses the raw SDK result; only its status string is passed on to the
				// page.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				Log.e("url", "---ADetail     resultInfo---" + resultInfo);
				String resultStatus = payResult.getResultStatus();

				Log.e("url", "---ADetail     resultStatus---" + resultStatus + callbackFunction);
				if (callbackFunction != null && JS_FUNCTION_NAME.matcher(callbackFunction).matches())
				{
					// e.g. callback "onPaid" with status "ok" loads javascript:onPaid('ok').
					PayWeb.loadUrl("javascript:" + callbackFunction + "(" + toJsString(resultStatus) + ")");
				}
				break;
			}
			case SDK_CHECK_FLAG:
			{
				Toast.makeText(ADetailActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	private static String toJsString(String value)
	{
		if (value == null)
			return "''";
		StringBuilder sb = new StringBuilder("'");
		for (char c : value.toCharArray())
		{
			if (Character.isLetterOrDigit(c) && c < 128)
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.append('\'').toString();
	}

	// Fetches the page at params[0] with Jsoup on a background thread and returns its title, or
	// null if the request throws IOException.
	public class MyTask extends AsyncTask<String, Void, String>
	{
		String jsonStr;

		@Override
		protected String doInBackground(String... params)
		{
			Document doc = null;
			try
			{
				doc = Jsoup.connect(params[0]).get();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (doc == null)
				return null;
			else
				// 获取网页文档的标题
				return doc.title();
		}

	}

}
