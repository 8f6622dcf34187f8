/*
 * Shows the page named by the launching intent's "decurrentUrl" extra in a WebView and intercepts
 * navigations: phone links open the dialer, a scan link opens the QR capture screen, and two order
 * and payment URL prefixes open ADetailActivity. A receiver for the "ErWeiMa" broadcast passes
 * scan results back into the page through a JavaScript callback. The share button opens a bottom
 * popup with WeChat timeline, WeChat chat, QQ and Qzone targets, all built from the current
 * detailUrl. Every click, navigation and back handler shares the popupWindow field: while the
 * popup is open, the first action only closes it. QQ SDK results come back through
 * onActivityResult and go to the matching listener.
 */
package com.pelvofen.daijinquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.sharetencent.ThreadManager;
import com.sharetencent.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.util.Constant;
import com.util.TouchListener;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * The activity has no title bar and uses its own header. Back behaviour depends on the page title
 * shown in the header and on the WebView history.
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class DetailActivity extends Activity {
	ImageView detailBack, share;
	WebView detailWeb;
	RelativeLayout detailBackfied;
	TextView  lastTitle;
	TextView currentTitle;
	TextView netInfo;
	LinearLayout linearview;
	Button reload;
	TouchListener touchListener;
	RelativeLayout header;
	BroadcastReceiver receiver;	//二维码
	BroadcastReceiver payReceiver;
	// Non-null while the share popup is open. The click, navigation and back handlers set it to
	// null after dismissing it, so the next share tap opens a new popup instead of closing one.
	PopupWindow popupWindow = null;
	int backValue = 0;
	// Holds the latest page title from onReceivedTitle.
	String titlevalue;
	String result;
	// Starts as the intent extra and is replaced by each URL that reaches the fallback branch of
	// shouldOverrideUrlLoading. Every share handler builds its link from this value.
	String detailUrl = null;
	// Static, so the static ready and initOpenidAndToken methods can reach the instance created in
	// onCreate.
	public static Tencent mTencent;
	
	public static String mAppid;
	
	// Sent as req_type for QQ shares. Nothing shown assigns it after the declaration, so the
	// value-5 branches in the QQ handler are not taken.
	private int shareType = 1;	//分享给QQ好友的类型
	// Sent as req_type for Qzone shares. It stays 1, so targetUrl is always added.
	private int QzoneshareType = 1; //分享到空间的类型
	
	// Holds one image_picker_layout row per image. The Qzone handler reads child 1 of each row as
	// an EditText holding an image URL.
	private LinearLayout mImageContainerLayout;
	// Only BaseUiListener.onCancel touches this; it resets the flag to false.
	private static boolean isServerSideLogin = false;
	
	private static final String TAG = MainActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail);
		MyApplication.getInstance().addActivity(this);
		detailBack = (ImageView) findViewById(R.id.detailBack);
		share = (ImageView) findViewById(R.id.share);
		detailWeb = (WebView) findViewById(R.id.detailWeb);
		detailBackfied = (RelativeLayout) findViewById(R.id.detailBackfied);
		currentTitle = (TextView) findViewById(R.id.currentTitle);
		netInfo = (TextView) findViewById(R.id.netInfo);
		reload = (Button) findViewById(R.id.reload);
		linearview=(LinearLayout) findViewById(R.id.detail_linearview);
		header=(RelativeLayout) findViewById(R.id.detail_header);
		share.setVisibility(View.VISIBLE);
		
		
		mImageContainerLayout = (LinearLayout) findViewById(R.id.images_picker_layout);
		// Labels the new row with its 1-based position. For example, with an empty container num
		// is 0, so the label reads "1".
		int num = mImageContainerLayout.getChildCount();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.image_picker_layout, null);
		mImageContainerLayout.addView(layout);
		TextView textView = (TextView) layout.getChildAt(0);
		textView.setText(String.valueOf(num+1));
		
		
		
		// qqAPP_ID is declared at the bottom of the class. mTencent must exist before any QQ share
		// or login callback runs.
		mTencent = Tencent.createInstance(qqAPP_ID, this);	
		detailUrl = getIntent().getStringExtra("decurrentUrl");
		// 运行webView中的JavaScript代码 设置是否允许执行JavaScript代码
		detailWeb.getSettings().setJavaScriptEnabled(true);
		detailWeb.setVerticalScrollBarEnabled(false);
		// Returning true tells the WebView the app has handled the URL. Only the fallback branch
		// returns the superclass result. When the popup is open, a link tap just closes it and the
		// navigation is dropped.
		detailWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {	//监听接口
				Log.e("url","---DetailActivity---"+url);
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				} else {
					if(url.startsWith("tel:")){	//打电话
						// Stops the current load before handing the tel: URI to ACTION_VIEW, so
						// the dialer opens and the page stays where it was.
						detailWeb.stopLoading();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}else if(url.contains("appcall://MobilePay")){	//手机支付
						// The MobilePay link is only logged. The method still returns true, so the
						// WebView does not try to load it.
						Log.e(url, "   DetailActivity  MobilePay "+url);
					}else if(url.equals("appcall://scanqr")){
						Intent intentER = new Intent(DetailActivity.this, CaptureActivity.class);
			        	startActivity(intentER);
					}else if(url.startsWith("http://app.shop.example/Marchant/Orders.aspx?BuyType")){
						// Order URLs with this prefix are sent to ADetailActivity under the
						// "payurl" extra, using the forward slide animation.
						detailWeb.stopLoading();
						Intent intentsale=new Intent(DetailActivity.this, ADetailActivity.class);
						intentsale.putExtra("payurl", url);
						startActivity(intentsale);
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}else if(url.startsWith("http://app.shop.example/Marchant/Pay.aspx?Id")){
						// Payment URLs are handled the same way as the order prefix above.
						detailWeb.stopLoading();
						Intent intentsale=new Intent(DetailActivity.this, ADetailActivity.class);
						intentsale.putExtra("payurl", url);
						startActivity(intentsale);
						overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
					}else {
						// The URL is recorded so that a later share points at the page now on
						// screen.
						detailUrl = url;
						detailWeb.loadUrl(url);
						return super.shouldOverrideUrlLoading(view, url);
					}
				}
				return true;
			}
		});
		detailWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The header text set here is what both back handlers compare against the three
				// fixed titles.
				currentTitle.setVisibility(View.VISIBLE);
				titlevalue = title;
				currentTitle.setText(title);
				super.onReceivedTitle(view, title);
			}
		});
		touchListener=new TouchListener(this);
        // Listens for scan results broadcast under the "ErWeiMa" action. A null "scan_result"
        // extra shows the invalid-code toast instead of calling the page.
        receiver = new BroadcastReceiver() {		//获取二维码数值
     	   @Override
     	   public void onReceive(Context context, Intent intent) {
     		   String QRmyCode = intent.getStringExtra("scan_result");	//获取二维码信息
     		   Log.e("url","----"+QRmyCode);
     		   if(QRmyCode != null){
     			   // 扫描内容作为JS字符串字面量传入，避免注入
     			   detailWeb.loadUrl("javascript:ScanCodeCallBack(" + JSONObject.quote(QRmyCode) + ")");
     		   }else{
     			   Toast.makeText(DetailActivity.this, "邀请码不正确", Toast.LENGTH_SHORT).show();
     		   }
     	   }
        };
        IntentFilter filter = new IntentFilter("ErWeiMa");
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(receiver, filter);
        
		// Without the extra, nothing loads and the WebView stays blank.
		if (detailUrl != null) {
			detailWeb.loadUrl(detailUrl);
		}
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The app leaves the offline view only when CheckNetWork reports a connection. The
				// WebView then reloads its current page.
				if (CheckNetWork.checkNetworkInfo(DetailActivity.this)) {
					netInfo.setVisibility(View.GONE);
					reload.setVisibility(View.GONE);
					detailWeb.setVisibility(View.VISIBLE);
					detailWeb.reload();
				} else {
					Toast.makeText(DetailActivity.this, "检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}
		});

		
		// Runs after loadUrl has already been called, so being offline only hides the WebView and
		// shows the retry controls.
		if (!CheckNetWork.checkNetworkInfo(DetailActivity.this)) {
			netInfo.setVisibility(View.VISIBLE);
			reload.setVisibility(View.VISIBLE);
			detailWeb.setVisibility(View.GONE);
		}
		// Applies the same rules as onBackPressed, except for its final super call. An open popup
		// is only closed.
		detailBackfied.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				} else {
					if (detailWeb.canGoBack()){
						// The titles "用户登录" and "用户中心" finish the activity even when there is
						// history to go back to.
						if(currentTitle.getText().equals("用户登录")){
							finish();
							overridePendingTransition(R.anim.anim_enterback, R.anim.anim_exitback);
						}else if(currentTitle.getText().equals("用户中心")){
							finish();
							overridePendingTransition(R.anim.anim_enterback, R.anim.anim_exitback);
						}else if(currentTitle.getText().equals("我的订单")){
							// The "我的订单" title sends the "yaoshuaxin" broadcast with Refresh set,
							// then finishes.
							Intent shuanintent=new Intent("yaoshuaxin");
							shuanintent.putExtra("Refresh", "zhengdeo");
							sendBroadcast(shuanintent);
							finish();
							overridePendingTransition(R.anim.anim_enterback, R.anim.anim_exitback);
						}else{
							// Any other title steps back one page in the WebView history.
							detailWeb.goBack();
						}
					}else{
						// With no history left, the refresh broadcast goes out before the activity
						// finishes.
						Intent shuanintent=new Intent("yaoshuaxin");
						shuanintent.putExtra("Refresh", "zhengdeo");
						sendBroadcast(shuanintent);
						finish();
						overridePendingTransition(R.anim.anim_enterback, R.anim.anim_exitback);
					}
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping share again while the popup is open closes it.
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				} else {
					LayoutInflater mLayoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        View popupView = mLayoutInflater.inflate(R.layout.sharetencent_layout, null);
			        RelativeLayout weChatZonelayout = (RelativeLayout) popupView.findViewById(R.id.relativelayout1);
			        RelativeLayout weChatlayout = (RelativeLayout) popupView.findViewById(R.id.relativelayout2);
			        RelativeLayout QQlayout = (RelativeLayout) popupView.findViewById(R.id.relativelayout3);
			        RelativeLayout QQZonelayout = (RelativeLayout) popupView.findViewById(R.id.relativelayout4);
			        TextView ShareCancel = (TextView) popupView.findViewById(R.id.ShareCancel);
			        // The height is a fixed 400 pixels.
			        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, 400);
			        // Lets a touch outside the popup dismiss it. That route does not clear
			        // popupWindow, so the next share tap only runs the dismiss branch.
			        popupWindow.setOutsideTouchable(true);
			        ShareCancel.setOnClickListener(new View.OnClickListener() {		//分享取消
			        	@Override
			        	public void onClick(View v) {
			        		if (popupWindow != null) {
								popupWindow.dismiss();
								popupWindow = null;
			        		}
			        	}
			        });
			        weChatZonelayout.setOnClickListener(new View.OnClickListener() {		//微信朋友圈
			        	@Override
			        	public void onClick(View arg0) {
			        		// A new IWXAPI is created and registered with Constant.APP_ID on each
			        		// tap.
			        		IWXAPI api = WXAPIFactory.createWXAPI(DetailActivity.this, Constant.APP_ID ,false);
							api.registerApp(Constant.APP_ID);
							WXWebpageObject webpage = new WXWebpageObject();
							String orderMsg = null;
							// Adds the client parameter with the correct separator. For example,
							// "p?id=3" becomes "p?id=3&client=…" and "p" becomes "p?client=…".
							if(detailUrl.contains("?")){
								orderMsg=detailUrl+"&client=lianhehui";
							}else{
								orderMsg=detailUrl+"?client=lianhehui";
							}
							webpage.webpageUrl = orderMsg;
							WXMediaMessage msg = new WXMediaMessage(webpage);
							// For the timeline share, the full description doubles as the title.
							msg.title = "联合惠致力于精品生活服务，掌上便捷消费，轻松实惠，轻轻一点，即可享受私人定制，做您贴心的生活管家。";
							String description = "联合惠致力于精品生活服务，掌上便捷消费，轻松实惠，轻轻一点，即可享受私人定制，做您贴心的生活管家。";
					        msg.description = description;
					        try{
						        // Scales the bundled logo to a 150x150 thumbnail and frees the
						        // full-size bitmap. If decoding fails, the share still goes out
						        // without a thumbnail.
						        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo120);
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
								bmp.recycle();
								msg.setThumbImage(thumbBmp);
					        }catch (Exception e) {
								e.printStackTrace();
					        }
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							// The current time in milliseconds serves as the transaction id that
							// labels this request.
							req.transaction = String.valueOf(System.currentTimeMillis());
							req.message = msg;
							// The timeline scene posts to moments. The chat handler below uses
							// WXSceneSession instead.
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							api.sendReq(req);
							if (popupWindow != null) {
								popupWindow.dismiss();
								popupWindow = null;
							}
			        	}
			        });
			        weChatlayout.setOnClickListener(new View.OnClickListener() {		//微信好友
			        	@Override
			        	public void onClick(View arg0) {
							IWXAPI api = WXAPIFactory.createWXAPI(DetailActivity.this, Constant.APP_ID ,false);
							api.registerApp(Constant.APP_ID);
							WXWebpageObject webpage = new WXWebpageObject();
							String orderMsg = null;
							if(detailUrl.contains("?")){
								orderMsg=detailUrl+"&client=lianhehui";
							}else{
								orderMsg=detailUrl+"?client=lianhehui";
							}
							webpage.webpageUrl = orderMsg;
							WXMediaMessage msg = new WXMediaMessage(webpage);
							// The chat share uses the short name as its title. The description
							// stays the same as for the timeline share.
							msg.title = "联合惠";
							String description = "联合惠致力于精品生活服务，掌上便捷消费，轻松实惠，轻轻一点，即可享受私人定制，做您贴心的生活管家。";
					        msg.description = description;
					        try{
						        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo120);
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
								bmp.recycle();
								msg.setThumbImage(thumbBmp);
					        }catch (Exception e) {
								e.printStackTrace();
					        }			        
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = String.valueOf(System.currentTimeMillis());
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							api.sendReq(req);
							if (popupWindow != null) {
								popupWindow.dismiss();
								popupWindow = null;
							}
			        	}
			        });
			        QQlayout.setOnClickListener(new View.OnClickListener() {		//QQ分享
			        	@Override
			        	public void onClick(View v) {
		        			String url = null;
		        			if(detailUrl.contains("?")){
		        				url=detailUrl+"&client=lianhehui";
		        			}else{
		        				url=detailUrl+"?client=lianhehui";
		        			}
		        			String description = "联合惠致力于精品生活服务，掌上便捷消费，轻松实惠，轻轻一点，即可享受私人定制，做您贴心的生活管家。";
		        			Bundle bundle = new Bundle();
		        			//分享的类型，5为单独分享图片
		        			if(shareType != 5){
			        			bundle.putString("title", "联合惠");
			        			bundle.putString("summary", description);
			        			bundle.putString("targetUrl", url);
		        			}
		        			if(shareType == 5){	//单独分享图片
            					bundle.putString("imageUrl","http://www.shop.example/images/0001.png");
		        			}
            				// The key changes to imageLocalUrl only for type 5. Otherwise it
            				// writes imageUrl, the same key used by the branch above.
            				bundle.putString(shareType==5?"imageLocalUrl":"imageUrl","http://www.shop.example/images/0001.png");
            				bundle.putString("appName", "联合惠");
            				bundle.putInt("req_type", shareType);
            				// Posts to the main thread. The popup is dismissed right away, without
            				// waiting for the share result.
            				doShareToQQ(bundle);
					        if (popupWindow != null) {
					        	popupWindow.dismiss();
					        	popupWindow = null;
					        }
			        	}
			        });
			        QQZonelayout.setOnClickListener(new View.OnClickListener() {		//QQ空间
			        	@Override
			        	public void onClick(View v) {
		        			String url = null;
		        			if(detailUrl.contains("?")){
		        				url=detailUrl+"&client=lianhehui";
		        			}else{
		        				url=detailUrl+"?client=lianhehui";
		        			}
		        			String description = "联合惠致力于精品生活服务，掌上便捷消费，轻松实惠，轻轻一点，即可享受私人定制，做您贴心的生活管家。";
		        			Bundle params = new Bundle();
		        			// The Qzone share always carries a title and summary. The target link
		        			// is left out only for type 6.
		        			params.putInt("req_type", QzoneshareType);
		        			params.putString("title", "联合惠");
		        			params.putString("summary", description);
		        			if(QzoneshareType != 6){
		        				params.putString("targetUrl", url);
		        			}
		        			ArrayList<String> imageUrls = new ArrayList<String>();
		        			// Collects one image URL from each picker row's EditText, in row
		        			// order. With the single row added in onCreate, the list has one entry
		        			// holding whatever text that row contains.
		        			for(int i = 0, size = mImageContainerLayout.getChildCount(); i < size; ++i){
		        				LinearLayout layout = (LinearLayout) mImageContainerLayout.getChildAt(i);
		        				EditText editText = (EditText) layout.getChildAt(1);
		        				imageUrls.add(editText.getText().toString());
		        			}
		        			params.putStringArrayList("imageUrl", imageUrls);
		        			doShareToQzone(params);
		        			if (popupWindow != null) {
		        				popupWindow.dismiss();
		        				popupWindow = null;
		        			}
			        	}
			        });
			        popupWindow.setAnimationStyle(R.style.AnimationFade);
			        // Anchors the popup at the bottom of the window that holds the tapped view.
			        // The fade animation must be set before the popup is shown.
			        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
			}
		});
	}
	// On message 1, replaces the header back handler with one that always finishes, skipping the
	// title and history rules. Other message codes are ignored.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				detailBackfied.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						finish();
						overridePendingTransition(R.anim.anim_enterback, R.anim.anim_exitback);
					}
				});
				break;
			}
		};
	};
	
	// Fetches args[0] with Jsoup on a worker thread and returns the page title. Returns null if
	// the fetch throws IOException. There is no onPostExecute, so the result reaches only a caller
	// that uses get().
	public class MyTask extends AsyncTask<String, Void, String> {
		String jsonStr;
		@Override
		protected String doInBackground(String... args) {
			Document doc = null;
			try {
				doc = Jsoup.connect(args[0]).get();	//获取html
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(doc==null){
				return null;
			}else{
				return doc.title();	//获取html的title
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the scan receiver so it does not outlive the activity. Dismissing the popup
		// keeps its window from leaking after the activity is destroyed.
		unregisterReceiver(receiver);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}
	@Override
    public void onBackPressed(){
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			// Same title rules as the header back handler. The only difference is that the
			// no-history path also calls super.onBackPressed after finishing.
			if (detailWeb.canGoBack()){
				if(currentTitle.getText().equals("用户登录")){
					finish();
					overridePendingTransition(R.anim.anim_enterback, R.anim.anim_exitback);
				}else if(currentTitle.getText().equals("用户中心")){
					finish();
					overridePendingTransition(R.anim.anim_enterback, R.anim.anim_exitback);
				}else if(currentTitle.getText().equals("我的订单")){
					Intent shuanintent=new Intent("yaoshuaxin");
					shuanintent.putExtra("Refresh", "zhengdeo");
					sendBroadcast(shuanintent);
					finish();
					overridePendingTransition(R.anim.anim_enterback, R.anim.anim_exitback);
				}else{
					detailWeb.goBack();
				}
			}else{
				Intent shuanintent=new Intent("yaoshuaxin");
				shuanintent.putExtra("Refresh", "zhengdeo");
				sendBroadcast(shuanintent);
				finish();
				overridePendingTransition(R.anim.anim_enterback, R.anim.anim_exitback);
				super.onBackPressed();
			}
		}
    }
	// Returns true only when a QQ session is valid and has an openId. Returns false quietly if
	// mTencent was never created; otherwise shows a toast whenever the session is not ready.
	public static boolean ready(Context context) {
		if (mTencent == null) {
			return false;
		}
		boolean ready = mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null;
		if (!ready) {
			Toast.makeText(context, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
		}
		return ready;
	}
	
	// Every callback is empty, so the share outcome is not passed to the page or the user.
	IUiListener qqShareListener = new IUiListener() {	//分享给qq好友回调
		@Override
		public void onCancel() {	//取消分享回调
			
		}
		@Override
		public void onComplete(Object response) {	//分享成功回调
		}
		@Override
		public void onError(UiError e) {	//分享失败回调
			
		}
	};
	IUiListener qZoneShareListener = new IUiListener(){	//分享到空间回调
		@Override
		public void onCancel() {	//取消分享回调
			
		}
		@Override
		public void onError(UiError e) {	//分享失败回调
			
		}
		@Override
		public void onComplete(Object response) {	//分享成功回调
			
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d(TAG, "-->onActivityResult " + requestCode  + " resultCode=" + resultCode);
		// Routes each request code to the listener for that flow. Login data is handled only with
		// result code 10101, and shares only with RESULT_OK; anything else just goes to super.
		if (requestCode == 10100) {	//登录
            if (resultCode == 10101) {
            	Tencent.handleResultData(data, loginListener);
            	Log.d(TAG, "-->onActivityResult handle logindata");
            }
		} else if(requestCode == 10103){	//分享给qq好友
			if(resultCode == RESULT_OK){
				Tencent.handleResultData(data, qqShareListener);
			}
		} else if(requestCode == 10104){	//分享到空间
			if(resultCode == RESULT_OK){
				Tencent.handleResultData(data, qZoneShareListener);
			}
		}
		
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	
    private void doShareToQQ(final Bundle params) {	//分享给qq好友
        // Runs the share on ThreadManager's main handler so the SDK call happens on the UI thread.
        // Does nothing if mTencent is null.
        ThreadManager.getMainHandler().post(new Runnable() { 
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(DetailActivity.this, params, qqShareListener);
                }
            }
        });
    }
	private void doShareToQzone(final Bundle params) {	//分享到空间
        // Same posting pattern as doShareToQQ, with the Qzone listener.
        ThreadManager.getMainHandler().post(new Runnable() { 
            @Override
            public void run() {
                if (null != mTencent) {
                	mTencent.shareToQzone(DetailActivity.this, params, qZoneShareListener);                	
                }
            }
        });
    }
    // Runs after BaseUiListener has rejected empty responses, then stores the returned token and
    // openId in mTencent.
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
        }
    };
    private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// Null responses and empty JSON objects both show the failure dialog and stop before
			// doComplete. Any other response is shown raw as a success and then passed on.
			if (null == response) {
				Util.showResultDialog(DetailActivity.this, "返回为空", "登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Util.showResultDialog(DetailActivity.this, "返回为空", "登录失败");
				return;
			}
			Util.showResultDialog(DetailActivity.this, response.toString(), "登录成功");
			doComplete(jsonResponse);
		}

        /**
         * Does nothing by default. loginListener overrides it to store the credentials.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(DetailActivity.this, "onError: " + e.errorDetail);
            // Closes any open dialog after the error toast so the screen is not left blocked.
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.dismissDialog();
            if (isServerSideLogin) {
                isServerSideLogin = false;
            }
        }
    }	
    public static void initOpenidAndToken(JSONObject jsonObject) {	//设置token和openId
        try {
            // getString throws if a key is missing. The catch below swallows that, so mTencent
            // stays unchanged. Empty values also leave it unchanged, because all three must be
            // non-empty before anything is set.
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
            }
        } catch(Exception e) {
        }
    }
    
    
    // Passed to Tencent.createInstance in onCreate.
    public static final String qqAPP_ID="YOUR_QQ_APP_ID";
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
}
