/*
 * Shows a voucher merchant list in a WebView and routes every link the page tries to open instead
 * of letting the WebView navigate. Plain page links are rebroadcast as "tiaozhuan" intents
 * carrying the address. Appcall browser links open in an external viewer. In the client installed
 * by onResume, links containing "appinfo" get the app version sent back through a page script.
 * Three receivers let other components load a new address ("url", "popurl") or refresh the page
 * ("shuaxin"). A pull-down gesture at the top of the page calls the page's Search script.
 */
package com.pelvofen.daijinquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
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

import com.util.TouchListener;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class SecondActivity extends Activity {
	WebView web;
	Button reload;
	ImageView loadingImg;
	TextView netInfo;
	/**
	 * Listens for "shuaxin". It is created at the end of onCreate, registered in onResume and
	 * unregistered in onPause, so refresh requests only arrive while the activity is in the
	 * foreground.
	 */
	BroadcastReceiver broadcastReceiver;
	/**
	 * Listens for "popurl" and has the same onResume/onPause registration lifetime as
	 * broadcastReceiver.
	 */
	BroadcastReceiver popreceiver;
	/**
	 * Listens for "url". It is registered in onCreate and unregistered in onDestroy, so it keeps
	 * loading addresses while the activity is paused.
	 */
	BroadcastReceiver urlReceiver;
	RelativeLayout header;

	TouchListener touchListener;
	LinearLayout linearview2;
	
    @Override
    protected void onStart() {
		super.onStart();
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.second_tabhost);     
        MyApplication.getInstance().addActivity(this);
        web = (WebView) findViewById(R.id.webtwo);
        reload = (Button) findViewById(R.id.reload);
        loadingImg = (ImageView) findViewById(R.id.loadingImg);
        netInfo = (TextView) findViewById(R.id.netInfo);
        linearview2 = (LinearLayout) findViewById(R.id.linearview);
        header = (RelativeLayout)findViewById(R.id.header);
        loadingImg.setVisibility(View.GONE);
        web.setVisibility(View.VISIBLE);
        //页面顶部下拉时显示头部并调用页面的搜索刷新
        web.setOnTouchListener(new View.OnTouchListener() {
			// oldY is captured on ACTION_DOWN and compared with newY on ACTION_UP of the same
			// gesture.
			float oldY, newY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					oldY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					newY = event.getY();
					// The pull-down only counts when the page is scrolled to its top. For example,
					// a press at y=100 released at y=500 gives 400, which exceeds 350 and triggers
					// the page's Search script.
					if(v.getScrollY() == 0 && newY - oldY > 350){
						header.setVisibility(View.VISIBLE);
						web.loadUrl("javascript:Search('replace')");
						// The header is shown only briefly; after 800 ms it is hidden again and
						// focus returns to the WebView.
						new Handler().postDelayed(new Runnable(){
							public void run() {
								header.setVisibility(View.GONE);
								web.requestFocus();
							}
						}, 800);
						// Consuming the ACTION_UP means the WebView never receives it. Every other
						// event returns false and reaches the WebView normally.
						return true;
					}
					break;
				}
				return false;
			}
		});
        web.getSettings().setJavaScriptEnabled(true);
        web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        web.removeJavascriptInterface("accessibility");
        web.removeJavascriptInterface("accessibilityTraversal");
        web.removeJavascriptInterface("searchBoxJavaBridge_");
        web.setVerticalScrollBarEnabled(false);
        // onResume replaces this client with one that also answers "appinfo" requests.
        web.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("anim", url + "---linkUrl");
				if (CheckNetWork.checkNetworkInfo(SecondActivity.this)) {
					if(url.contains("appcall://browser?url=http%3A%2F%2F")){
						Uri uri = Uri.parse(Uri.decode(url.substring(22)));
						Intent it = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(it);
					}else{
						//点击网页上的Hyperlink时
						Intent tiaozhuan = new Intent("tiaozhuan");
						tiaozhuan.putExtra("currentUrl", url);
						sendBroadcast(tiaozhuan);
					}		
				} else {
					// When offline, the WebView is swapped for the network message and the reload
					// button.
					netInfo.setVisibility(View.VISIBLE);
					reload.setVisibility(View.VISIBLE);
					web.setVisibility(View.GONE);
				}
				// Returning true in every case stops the WebView from navigating by itself.
				return true;
			}
        });
		web.setWebChromeClient(new WebChromeClient(){
        	
        });
		
        //接收 popurl 广播并加载其中的地址
        popreceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String popurl = intent.getStringExtra("loadpopurl");
				web.loadUrl(popurl);
			}       	
        };
        urlReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String url = intent.getStringExtra("weburl");
				web.loadUrl(url);
			}
		};
		
		//首次进入程序时 第一个页面
    	web.loadUrl("http://app.vouchers.example/Marchant/MarchantList.aspx?searchname=");			
		
        //reload button
        reload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(CheckNetWork.checkNetworkInfo(SecondActivity.this)){
					netInfo.setVisibility(View.GONE);
					reload.setVisibility(View.GONE);
					web.setVisibility(View.VISIBLE);
					web.reload();
				}else {
					Toast.makeText(SecondActivity.this, "检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}
        });
		
		// Same offline layout as in the link handler, applied once at startup.
		if (!CheckNetWork.checkNetworkInfo(this)) {
			netInfo.setVisibility(View.VISIBLE);
			reload.setVisibility(View.VISIBLE);
			web.setVisibility(View.GONE);
		} 
		
		//接收 url 广播并加载其中的地址
		IntentFilter urlFilter = new IntentFilter("url");
        registerAppReceiver(this, urlReceiver, urlFilter);
		
		//收到带 Refresh 的 shuaxin 广播时刷新页面
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String value = intent.getStringExtra("Refresh");
				if (value != null) {
					web.reload();
				}
			}
		};
    }
    
    @Override
    protected void onResume() {
		// Registered here and unregistered in onPause, so each resume/pause pair registers and
		// unregisters both receivers exactly once.
		IntentFilter filter = new IntentFilter("shuaxin");
        registerAppReceiver(this, broadcastReceiver, filter);
        IntentFilter popfilter = new IntentFilter("popurl");
        registerAppReceiver(this, popreceiver, popfilter);
        
		web.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("anim", url + "---linkUrl");
				if (CheckNetWork.checkNetworkInfo(SecondActivity.this)) {
					if(url.contains("appcall://browser?url=http%3A%2F%2F")){
						Uri uri = Uri.parse(Uri.decode(url.substring(22)));
						Intent it = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(it);
					}else if (url.contains("appinfo")) {
	 					web.stopLoading();
	 					try {
		 					JSONObject jsonObject = new JSONObject();
		 					jsonObject.put("version", getVersionName(SecondActivity.this));
		 					jsonObject.put("ostype", "android");
		 					jsonObject.put("interface", "");
		 					jsonObject.put("key", "");
		 					// The JSON text is passed as a single-quoted string argument to the
		 					// page's ReturnAppInfo function.
		 					web.loadUrl("javascript:ReturnAppInfo('" + jsonObject.toString()+ "')");		
	 					} catch (JSONException e) {
	 						e.printStackTrace();
	 					}
					}else{
						//点击网页上的Hyperlink时
						Intent tiaozhuan = new Intent("tiaozhuan");
						tiaozhuan.putExtra("currentUrl", url);
						sendBroadcast(tiaozhuan);
					}		
				} else {
					netInfo.setVisibility(View.VISIBLE);
					reload.setVisibility(View.VISIBLE);
					web.setVisibility(View.GONE);
				}
				return true;
			}
        });
        super.onResume();
    }
    
    @Override
    protected void onPause() {
		// These must mirror the registrations in onResume, or the pairing breaks.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(popreceiver);
        super.onPause();
    }
	 
    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onCreate.
        unregisterReceiver(urlReceiver);
        super.onDestroy();
    }

	/**
	 * From API 33 on, the receiver is registered as not exported, so it only gets broadcasts from
	 * inside the app. Earlier versions use the two-argument call.
	 */
	static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * 获取版本号名称
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// If the package lookup fails, the empty initial value is returned.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
