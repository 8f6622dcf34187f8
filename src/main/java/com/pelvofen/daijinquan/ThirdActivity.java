/*
 * Shows an activity list page in a WebView that shares SecondActivity's layout. Like
 * SecondActivity, it never navigates inside the WebView: every link is rebroadcast as a
 * "tiaozhuan" intent with the address. When there is no network, it switches to a message and a
 * reload button. A pull-down at the top of the page reloads the list address. It registers no
 * receivers, and onPageFinished hides the loading image once a page completes.
 */
package com.pelvofen.daijinquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("SetJavaScriptEnabled")
public class ThirdActivity extends Activity {
	WebView web;
	Button reload;
	ImageView loadingImg;
	TextView netInfo;
	RelativeLayout header;
	LinearLayout linearview3;
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is not changed here, so the default title handling applies, unlike in
        // SecondActivity.
        setContentView(R.layout.second_tabhost);
        MyApplication.getInstance().addActivity(this);
        web = (WebView) findViewById(R.id.webtwo);
        netInfo = (TextView) findViewById(R.id.netInfo);
        loadingImg = (ImageView) findViewById(R.id.loadingImg);
        reload = (Button) findViewById(R.id.reload);
        linearview3 = (LinearLayout) findViewById(R.id.linearview);
        header = (RelativeLayout)findViewById(R.id.header);
        //页面顶部下拉时显示头部并重新加载列表
        web.setOnTouchListener(new View.OnTouchListener() {
			// oldY is captured on ACTION_DOWN and compared with newY on ACTION_UP.
			float oldY, newY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					oldY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					newY = event.getY();
					// A downward drag longer than 350 pixels while the page is scrolled to the top
					// reloads the list address, rather than calling a page script.
					if(v.getScrollY() == 0 && newY - oldY > 350){
						header.setVisibility(View.VISIBLE);
						web.loadUrl("http://app.vouchers.example/Active/ActiveList.aspx");
						new Handler().postDelayed(new Runnable(){
							public void run() {
								header.setVisibility(View.GONE);
								web.requestFocus();
							}
						}, 800);
						// Consuming the ACTION_UP keeps the WebView from receiving it. Other
						// events return false and reach the WebView.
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
        web.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link, whatever its scheme, is broadcast instead of loaded. Returning true
				// keeps the WebView on its current page.
				if (CheckNetWork.checkNetworkInfo(ThirdActivity.this)) {
					Intent tiaozhuan = new Intent("tiaozhuan");
					tiaozhuan.putExtra("currentUrl", url);
					sendBroadcast(tiaozhuan);
				} else {
					netInfo.setVisibility(View.VISIBLE);
					reload.setVisibility(View.VISIBLE);
					web.setVisibility(View.GONE);
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				loadingImg.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}	
        });
        web.setWebChromeClient(new WebChromeClient(){
        	
        });
        web.loadUrl("http://app.vouchers.example/Active/ActiveList.aspx");
        reload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(CheckNetWork.checkNetworkInfo(ThirdActivity.this)){
					netInfo.setVisibility(View.GONE);
					reload.setVisibility(View.GONE);
					web.setVisibility(View.VISIBLE);
					web.reload();
				}else{
					Toast.makeText(ThirdActivity.this, "检查网络连接", Toast.LENGTH_SHORT).show();
				}
				
			}
        });
		// When starting offline, the WebView is hidden and the message and reload button are
		// shown.
		if (!CheckNetWork.checkNetworkInfo(this)) {
			netInfo.setVisibility(View.VISIBLE);
			reload.setVisibility(View.VISIBLE);
			web.setVisibility(View.GONE);
		}
    }
    
    @Override
    protected void onResume() {
		// This installs a client with the same behaviour as the one set in onCreate, replacing it
		// on each resume.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (CheckNetWork.checkNetworkInfo(ThirdActivity.this)) {
					Intent tiaozhuan = new Intent("tiaozhuan");
					tiaozhuan.putExtra("currentUrl", url);
					sendBroadcast(tiaozhuan);
				} else {
					netInfo.setVisibility(View.VISIBLE);
					reload.setVisibility(View.VISIBLE);
					web.setVisibility(View.GONE);
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				loadingImg.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}
		});
		super.onResume();
    }
    
    @Override
    protected void onDestroy() {
     	super.onDestroy();
     }
}
