/*
 * Shows a web page whose address arrives in the launching intent's "pushUrl" extra, in a
 * title-less screen with a JavaScript-enabled WebView. Whenever the network check fails, the
 * WebView is hidden and a notice plus reload button appear; the button restores the page only once
 * the check passes. The back image and the back key both start MainActivity with the same reverse
 * transition animation.
 */
package com.pelvofen.daijinquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("SetJavaScriptEnabled")
public class PusgActivity extends Activity{
	/**
	 * Static, so every new instance's onCreate replaces the one shared reference.
	 */
	static WebView pushweb;
	ImageView pushBack;
	String linkUrl;
	
	TextView currentTitle;
	TextView netInfo;
	Button reload;
	/**
	 * Public and static so other code can test whether this screen is currently resumed; set in
	 * onResume, cleared in onPause.
	 */
	public static boolean isForeground = false;
	
	BroadcastReceiver receiverJpush;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  //屏蔽标题栏     
    requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		setContentView(R.layout.push_pager);
		
		MyApplication.getInstance().addActivity(this);
		
		currentTitle  = (TextView)findViewById(R.id.PushTitle);		
		pushBack      = (ImageView)findViewById(R.id.PushBack);
		pushweb       = (WebView)findViewById(R.id.PushWeb);
		netInfo   = (TextView)findViewById(R.id.netInfo);
		reload     = (Button)findViewById(R.id.reload);
		
		currentTitle.setVisibility(View.VISIBLE);
		pushBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PusgActivity.this,MainActivity.class);
			    startActivity(intent);
			    overridePendingTransition(R.anim.anim_enterback,R.anim.anim_exitback);	
			}
		});	
		
		WebSettings settings = pushweb.getSettings();
        settings.setJavaScriptEnabled(true);
		
        // Pages opened from links stay in this WebView while online; offline, the link swaps the
        // page for the network notice instead.
        pushweb.setWebViewClient(new WebViewClient(){
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			if(!CheckNetWork.checkNetworkInfo(PusgActivity.this)){
	    		netInfo.setVisibility(View.VISIBLE);
	    		reload.setVisibility(View.VISIBLE);
	    		pushweb.setVisibility(View.GONE);
	    	}else{
			pushweb.loadUrl(url);
			
		  }
	     return  super.shouldOverrideUrlLoading(view, url);
	   }
		});
        //打开通知中带来的网页地址
		String linkUrl = getIntent().getStringExtra("pushUrl");
		Log.e("url","---_NOTIFICATION_--"+linkUrl);	
		// Only http or https addresses are loaded; a missing extra or any other scheme leaves the
		// page blank.
		if(isWebUrl(linkUrl)){
			pushweb.loadUrl(linkUrl);
		}
		
		reload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CheckNetWork.checkNetworkInfo(PusgActivity.this))
				{
				netInfo.setVisibility(View.GONE);
	    		reload.setVisibility(View.GONE);
	    		pushweb.setVisibility(View.VISIBLE);
				// Re-fetches whatever page the WebView last had, after the notice is hidden again.
				pushweb.reload();
				}else{
					Toast.makeText(PusgActivity.this, "检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Runs after the initial load call, so offline the load is still started but the WebView
		// stays hidden behind the notice.
		if(!CheckNetWork.checkNetworkInfo(PusgActivity.this)){
    		netInfo.setVisibility(View.VISIBLE);
    		reload.setVisibility(View.VISIBLE);
    		pushweb.setVisibility(View.GONE);
    	}
    } 	 
	private static boolean isWebUrl(String url) {
		if(url == null){
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();	
		
	}
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();	
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			// Acting only on the key release keeps one press, which sends both down and up, from
			// opening MainActivity twice.
			if(event.getAction()==KeyEvent.ACTION_UP){//快速按时获得两次case只执行一次
				Intent intent=new Intent(PusgActivity.this,MainActivity.class);
			    startActivity(intent);
			    overridePendingTransition(R.anim.anim_enterback,R.anim.anim_exitback);
			    PusgActivity.this.finish();
	            }
			
		}
		// The event still goes on to the default handling after this screen has asked to finish.
		return super.dispatchKeyEvent(event);
		
	}
	
}
