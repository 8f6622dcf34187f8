/*
 * Hosts a five-tab main screen with a search bar and a WebView, and coordinates them through
 * broadcasts, a bound service and two background tasks. onCreate binds ReceiveMsgService and wires
 * search so that the field's search action and the button both build an encoded search URL,
 * broadcast it as "SearchAction" and load it into the WebView. It also adds the five tab
 * activities and maps the radio buttons to tabs by tag. PAGER records which tab was showing when
 * the user-center icon switched to the fifth tab, so the back key can return there. isOpenQR is
 * set by the "openedQR" and "closedQR" broadcasts through two handlers, and it decides whether
 * back on the fourth tab offers to exit. MyTaskAd fetches a JSON config and offers an update
 * dialog when the config's version exceeds the installed version code.
 */
package com.pelvofen.daijinquan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

@SuppressLint("HandlerLeak")
public class MainActivity extends TabActivity {
	private TabHost tabHost;
	RadioGroup radioGroup;
	RadioButton pagerone;
	RadioButton pagertwo;
	RadioButton pagerthree;
	RadioButton pagerfour;
	RadioButton pagerfive;
	ImageView titleImg,user_center;
	EditText etSearch;
	ImageView ivDeleteText;
	Button btnSearch;
	static WebView web;
	String popUrl;
	PopupWindow popupWindow;
	LinearLayout layMenu;
	RelativeLayout tabtop;
	RelativeLayout top;
	String searchUrl;
	/**
	 * version, forceUpdate and downurl are filled by MyTaskAd.onPostExecute from the JSON keys
	 * "version", "forceUpdate" and "appdownurl". If parsing fails, version stays 0, which does not
	 * exceed a non-negative installed version code, so no dialog appears.
	 */
	int version = 0;
	boolean forceUpdate = false;
	String downurl = "";
	/**
	 * result receives the page title from MyTask, and resultUp receives the raw config body from
	 * MyTaskAd.
	 */
	String result=null;
	String resultUp=null;
	BroadcastReceiver broadcastReceiver;
	protected String TAG="mylog";
	
	/**
	 * Starts true, so a first report of "connected" from the service posts nothing and only a
	 * report of "disconnected" posts message 2.
	 */
	private boolean connectState = true;
	ReceiveMsgService  receiveMsgService;
	/**
	 * On connect, casts the binder to ReceiveMsgService.MyBinder to reach the service and
	 * registers a callback that turns connectivity changes into handler messages.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection(){

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			receiveMsgService=((ReceiveMsgService.MyBinder)service).getService();
			receiveMsgService.setOnGetConnectState(new ReceiveMsgService.GetConnectState(){
				@Override
				public void GetState(boolean isConnected) {
					// Only state transitions reach the handler. Example: the state is true and a
					// report of false posts 2; a second report of false is dropped.
					if(connectState!=isConnected){
						connectState=isConnected;
						if(connectState){							
							handler.sendEmptyMessage(1);
						}else{							
							handler.sendEmptyMessage(2);
						}
					}
				}
			});
		}
		
	};
	/**
	 * Receives the connectivity messages from the service callback: 1 after reconnecting and 2
	 * after losing connection.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				break;
			case 2:
				
				break;
			default:
				break;
			}
			
		};
	};
	/**
	 * 返回键是否复位对话框
	 */
	Handler openQrHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 1, posted by openQrReceiver, marks the QR view as open (11); the back-key
			// check on the fourth tab then skips the exit dialog.
			if (msg.what == 1) {
				isOpenQR = 11;
			} else {
				super.handleMessage(msg);
			}
		}

	};
	Handler closeQrHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 5, posted by closeQrReceiver, sets 55, the closed state under which back
			// on the fourth tab shows the exit dialog.
			if (msg.what == 5) {
				isOpenQR=55;
			} else {
				super.handleMessage(msg);
			}
		}

	};
	BroadcastReceiver receiverJpush;
	/**
	 * A new "extrasAction" receiver is created on every start and unregistered in onStop, so push
	 * links are only handled while this activity is visible. Each link opens PusgActivity with the
	 * URL passed as "pushUrl".
	 */
	@Override
	protected void onStart() {
		//极光推送实现页面跳转
		receiverJpush = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String linkUrl=intent.getStringExtra("linkUrl");
				Log.e("url", "---ACTION_NOTIFICATION_--"+linkUrl);
				// Broadcasts without a linkUrl extra are ignored.
				if (linkUrl!=null) {
					Intent intent2=new Intent(MainActivity.this, PusgActivity.class);
					intent2.putExtra("pushUrl", linkUrl);
					startActivity(intent2);
				}
			}
		};
		IntentFilter filter = new IntentFilter(
				"extrasAction");
		SecondActivity.registerAppReceiver(this, receiverJpush, filter);
		super.onStart();
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView adds content, or the framework
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Registers with MyApplication, whose exit() is called by the exit dialogs and the menu
		// item.
		MyApplication.getInstance().addActivity(this);
		// Binding is asynchronous; receiveMsgService stays null until onServiceConnected runs.
		bind();
		tabtop = (RelativeLayout) findViewById(R.id.tabtop);
		top = (RelativeLayout) findViewById(R.id.top);
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		titleImg = (ImageView) findViewById(R.id.titleImg);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		user_center = (ImageView) findViewById(R.id.user_center);
		web = (WebView) findViewById(R.id.webcontent);
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		pagerone = (RadioButton) findViewById(R.id.pagerone);
		pagertwo = (RadioButton) findViewById(R.id.pagertwo);
		pagerthree = (RadioButton) findViewById(R.id.pagerthree);
		pagerfour = (RadioButton) findViewById(R.id.pagerfour);
		pagerfive = (RadioButton) findViewById(R.id.pagerfive);
		// Begins with the search header shown and the plain top bar hidden, matching the first
		// tab.
		tabtop.setVisibility(View.VISIBLE);
		top.setVisibility(View.GONE);
		//跳转输出
		tiaozhuanJpush=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String tiaozhuanle=intent.getStringExtra("currentUrl");
				if (tiaozhuanle!=null) {
					Intent Intenttiao=new Intent(MainActivity.this, DetailActivity.class);
					Intenttiao.putExtra("decurrentUrl", tiaozhuanle);
					startActivity(Intenttiao);
					overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
				}
			}
		};
		IntentFilter filtertiao = new IntentFilter(
				"tiaozhuan");
		SecondActivity.registerAppReceiver(this, tiaozhuanJpush, filtertiao);
		// The "yaoshuaxin" receiver reloads the user-center page in UserActivity's static WebView,
		// but only when the fourth tab is checked. It lives until onDestroy.
		broadcastReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String value=intent.getStringExtra("Refresh");
				Log.e("url", "---shuaxin--"+value);
				if (value!=null) {
					if (pagerfour.isChecked()) {
						UserActivity.web.loadUrl("http://app.coupons.example/User/UserCenter.aspx");
					}
				}
			}
		};
		IntentFilter yaoshuaxinfilter = new IntentFilter(
				"yaoshuaxin");
		registerReceiver(broadcastReceiver, yaoshuaxinfilter);
		// Fetches the index page's title off the main thread into result.
		new MyTask().execute("http://app.coupons.example/index.aspx");

		web.getSettings().setJavaScriptEnabled(true);
		web.setVerticalScrollBarEnabled(false);
		// Every link tapped inside the WebView opens DetailActivity instead. Returning true stops
		// the WebView from navigating itself.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent detail=new Intent(MainActivity.this, DetailActivity.class);
				detail.putExtra("decurrentUrl", url);
				startActivity(detail);
				overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
				return true;
			}
		});
		web.loadUrl("");
		ivDeleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		// afterTextChanged shows the clear icon only while the field holds text.
		etSearch.addTextChangedListener(new TextWatcher() {
			int len = 0;
			int location = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				etSearch.requestFocus();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				len = s.length();
				location = etSearch.getSelectionStart();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: tapping ivDeleteText sets the text to "", the length becomes 0, and the
				// icon hides itself.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		etSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.requestFocus();
			}
		});
		// Handles the keyboard's search action with the same steps as the button, but stores the
		// URL in the searchUrl field. It returns true for every action id, so other editor actions
		// are consumed as well.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					try {
						String SearchContent = etSearch.getText().toString();
						Intent intentSearch = new Intent("SearchAction");
						// URLEncoder uses form encoding, so a query of "coffee shop" becomes
						// "coffee+shop" and non-ASCII text becomes percent-escaped UTF-8 bytes.
						searchUrl = "http://app.coupons.example/SearchVoucher.aspx?SearchName="
								+ URLEncoder.encode(SearchContent, "UTF-8");
						intentSearch.putExtra("searchUrl", searchUrl);
						// The search URL goes both to listeners of "SearchAction" and, after the
						// keyboard is hidden, to this activity's WebView.
						sendBroadcast(intentSearch);
						// 收搜后软键盘消失
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								etSearch.getWindowToken(), 0);
						web.loadUrl(searchUrl);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		// search button click event
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String SearchContent = etSearch.getText().toString();
					Intent intentSearch = new Intent("SearchAction");
					String searchUrl = "http://app.coupons.example/SearchVoucher.aspx?SearchName="
							+ URLEncoder.encode(SearchContent, "UTF-8");
					intentSearch.putExtra("searchUrl", searchUrl);
					sendBroadcast(intentSearch);
					// 收搜后软键盘消失
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					web.loadUrl(searchUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		// Fetches the update config; its onPostExecute may show an update dialog.
		new MyTaskAd().execute("http://www.coupons.example/apkconfig.json");

		// Each tab's tag comes from a string resource (yemian_1 to yemian_5), and the indicators
		// are "0" to "4". The radio listener, the user-center icon and the back key all switch
		// tabs by these tags.
		tabHost = this.getTabHost();

		Intent intent0 = new Intent().setClass(this, FirstActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec(getResources().getString(R.string.yemian_1))
				.setIndicator("0").setContent(intent0);
		tabHost.addTab(spec);

		Intent intent1 = new Intent().setClass(this, SecondActivity.class);
		spec = tabHost.newTabSpec(getResources().getString(R.string.yemian_2))
				.setIndicator("1").setContent(intent1);
		tabHost.addTab(spec);

		Intent intent2 = new Intent().setClass(this, ThirdActivity.class);
		spec = tabHost.newTabSpec(getResources().getString(R.string.yemian_3))
				.setIndicator("2").setContent(intent2);
		tabHost.addTab(spec);

		Intent intent3 = new Intent().setClass(this, UserActivity.class);
		spec = tabHost.newTabSpec(getResources().getString(R.string.yemian_4))
				.setIndicator("3").setContent(intent3);
		tabHost.addTab(spec);

		Intent intent4 = new Intent().setClass(this, FouthActivity.class);
		spec = tabHost.newTabSpec(getResources().getString(R.string.yemian_5))
				.setIndicator("4").setContent(intent4);
		tabHost.addTab(spec);

		// Opens on the first tab, consistent with the header visibility set above.
		tabHost.setCurrentTab(0);

		// The first four buttons restore the search header and switch tab by tag; pagerone also
		// reloads the WebView. pagerfive does nothing here because the user-center handler already
		// sets up the fifth tab and its header.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.pagerone:
							tabtop.setVisibility(View.VISIBLE);
							top.setVisibility(View.GONE);
							titleImg.setVisibility(View.VISIBLE);
							user_center.setVisibility(View.VISIBLE);
							tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_1));
							web.reload();
							break;
						case R.id.pagertwo:
							tabtop.setVisibility(View.VISIBLE);
							top.setVisibility(View.GONE);
							titleImg.setVisibility(View.VISIBLE);
							user_center.setVisibility(View.VISIBLE);
							tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_2));
							break;
						case R.id.pagerthree:
							tabtop.setVisibility(View.VISIBLE);
							top.setVisibility(View.GONE);
							titleImg.setVisibility(View.VISIBLE);
							user_center.setVisibility(View.VISIBLE);

							tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_3));
							break;
						case R.id.pagerfour:
							tabtop.setVisibility(View.VISIBLE);
							top.setVisibility(View.GONE);
							titleImg.setVisibility(View.VISIBLE);
							user_center.setVisibility(View.VISIBLE);

							tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_4));
							break;
						case R.id.pagerfive:

							break;
						default:
							break;
						}
					}
				});
		// Records in PAGER which of the first four tabs was checked (1 to 4), swaps the search
		// header for the top bar, and shows the fifth tab. Example: on pagertwo, PAGER becomes 2,
		// and a later back press returns to tab two. If no tab among the first four is checked,
		// nothing happens.
		user_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pagerone.isChecked()) {
					tabtop.setVisibility(View.GONE);
					top.setVisibility(View.VISIBLE);

					// Checking pagerfive fires onCheckedChanged, whose pagerfive case is empty, so
					// the visibility just set is kept.
					pagerfive.setChecked(true);
					tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_5));
					PAGER=1;
				} else if (pagertwo.isChecked()) {
					tabtop.setVisibility(View.GONE);
					top.setVisibility(View.VISIBLE);

					pagerfive.setChecked(true);
					tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_5));
					PAGER=2;
				} else if (pagerthree.isChecked()) {
					tabtop.setVisibility(View.GONE);
					top.setVisibility(View.VISIBLE);

					pagerfive.setChecked(true);
					tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_5));
					PAGER=3;
				} else if (pagerfour.isChecked()) {
					tabtop.setVisibility(View.GONE);
					top.setVisibility(View.VISIBLE);

					pagerfive.setChecked(true);
					tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_5));
					PAGER=4;
				}
			}
		});
		//接收继续购物
		gouwureceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String url =intent.getStringExtra("gowuaction");
				if (url != null) {
					tabtop.setVisibility(View.VISIBLE);
					top.setVisibility(View.GONE);
					titleImg.setVisibility(View.VISIBLE);
					user_center.setVisibility(View.VISIBLE);
					pagerone.setChecked(false);
					pagerthree.setChecked(false);
					pagerfour.setChecked(false);
					pagertwo.setChecked(true);
					
					tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_2));
				}
			}
		};
		IntentFilter filter = new IntentFilter(
				"jixugouwu");
		registerReceiver(gouwureceiver, filter);
		// A broadcast with an "isOpen" extra is forwarded as what 1 to openQrHandler, which
		// updates isOpenQR on the main thread.
		openQrReceiver= new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				tiaozhuanleQR = intent.getStringExtra("isOpen");
				Log.i("url", "--isOpen--"+tiaozhuanleQR);
				if (tiaozhuanleQR!=null) {
					Message message=new Message();
					message.what=1;
					openQrHandler.sendMessage(message);
				}
			}
		};
		IntentFilter filterOpenQr = new IntentFilter(
				"openedQR");
		registerReceiver(openQrReceiver, filterOpenQr);
		// A broadcast with a "closed" extra is forwarded as what 5 to closeQrHandler, which resets
		// isOpenQR to 55.
		closeQrReceiver= new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				tiaozhuanleQR55 = intent.getStringExtra("closed");
				Log.i("url", "--closed--"+tiaozhuanleQR55);
				if (tiaozhuanleQR55!=null) {
					Message message=new Message();
					message.what=5;
					closeQrHandler.sendMessage(message);
				}
			}
		};
		IntentFilter filterClosedQr = new IntentFilter(
				"closedQR");
		registerReceiver(closeQrReceiver, filterClosedQr);
	}
    //绑定ReceiveMsgService
	private void bind() {
		// BIND_AUTO_CREATE creates the service if it is not already running, and keeps it alive
		// while bound.
		Intent intent = new Intent(this, ReceiveMsgService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}
	//反注册ReceiveMsgService
	private void unbind() {
		// receiveMsgService is set only in onServiceConnected, so unbinding is skipped if the
		// connection never completed.
		if (receiveMsgService != null) {
			unbindService(serviceConnection);
			Log.i(TAG, "执行unbind()");
		}
	}
	
	@Override
	protected void onResume() {
		// The static isForeground is true only between onResume and onPause, so other classes can
		// read whether this screen is in front.
		isForeground = true;
		JPushInterface.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(this);
		super.onPause();
	}
	@Override
	protected void onStop() {
		// Pairs with onStart, which re-creates receiverJpush, and with onRestart, which re-creates
		// tiaozhuanJpush, so each stop/start cycle leaves one registration of each.
		unregisterReceiver(receiverJpush);
		unregisterReceiver(tiaozhuanJpush);
		super.onStop();
	}
	@Override
	protected void onRestart() {
		tiaozhuanJpush=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String tiaozhuanle=intent.getStringExtra("currentUrl");
				if (tiaozhuanle!=null) {
					Intent Intenttiao=new Intent(MainActivity.this, DetailActivity.class);
					Intenttiao.putExtra("decurrentUrl", tiaozhuanle);
					startActivity(Intenttiao);
					overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
				}
			}
		};
		IntentFilter filtertiao = new IntentFilter(
				"tiaozhuan");
		SecondActivity.registerAppReceiver(this, tiaozhuanJpush, filtertiao);
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		//服务反注册
		unbind();
		// Releases the service binding and the four receivers registered in onCreate.
		unregisterReceiver(gouwureceiver);
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(openQrReceiver);
		unregisterReceiver(closeQrReceiver);
		super.onDestroy();
	}

	BroadcastReceiver gouwureceiver,openQrReceiver,closeQrReceiver;
	BroadcastReceiver tiaozhuanJpush,usertiaozhuanJpush;
	/**
	 * Stays 0 until the user-center icon is used; with 0, back on the fifth tab does nothing.
	 */
	private int PAGER = 0;

	String popurl;
	String tiaozhuanleQR = null;
	/**
	 * 55 means the QR view is closed and 11 means it is open. The back handler treats 1 like 55.
	 * The field is static, so the state outlives this instance.
	 */
	static int isOpenQR = 55;
	String tiaozhuanleQR55 = null;

	/**
	 * Acts only on the release of the back key; the press (ACTION_DOWN) and all other keys go to
	 * the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			Log.e("url", "-main-"+isOpenQR);
			if (pagerfour.isChecked()) {
				// Asks the user page to close its QR view through JavaScript, then reads isOpenQR
				// after 77 ms. Any openedQR or closedQR broadcast that arrives in that gap updates
				// the flag before it is read. With 11, no dialog appears; with 1 or 55, the exit
				// dialog is shown.
				UserActivity.web.loadUrl("javascript:CloseQR()");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isOpenQR!=11) {
							if (isOpenQR == 1) {
								Log.e("url", "---main--1");
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								AlertDialog dialog = builder
										.setTitle(getResources().getString(R.string.exit_text))
										.setMessage(getResources().getString(R.string.ensure_exit))
										.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												MyApplication.getInstance().exit();
											}
										})
										.setNegativeButton(getResources().getString(R.string.cancel), null)
										.create();
								dialog.show();
							} else if (isOpenQR==55) {
								Log.e("url", "---main--55");
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								AlertDialog dialog = builder
										.setTitle(getResources().getString(R.string.exit_text))
										.setMessage(getResources().getString(R.string.ensure_exit))
										.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												MyApplication.getInstance().exit();
											}
										})
										.setNegativeButton(getResources().getString(R.string.cancel), null)
										.create();
								dialog.show();
							}
						} 
					}
				}, 77);
			} else {
				// On the fifth tab, back restores the tab remembered in PAGER. Example: with PAGER
				// 3, pagerthree is checked and tab three is shown with the search header.
				if (pagerfive.isChecked()) {
					switch (PAGER) {
					case 1:
						tabtop.setVisibility(View.VISIBLE);
						top.setVisibility(View.GONE);
						pagerone.setChecked(true);
						tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_1));
						break;
					case 2:
						tabtop.setVisibility(View.VISIBLE);
						top.setVisibility(View.GONE);
						pagertwo.setChecked(true);
						tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_2));
						break;
					case 3:
						tabtop.setVisibility(View.VISIBLE);
						top.setVisibility(View.GONE);
						pagerthree.setChecked(true);
						tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_3));
						break;
					case 4:
						tabtop.setVisibility(View.VISIBLE);
						top.setVisibility(View.GONE);
						pagerfour.setChecked(true);
						tabHost.setCurrentTabByTag(getResources().getString(R.string.yemian_4));
						break;
					default:
						break;
					}
				} else {
					// On any other tab, back asks for confirmation. "Sure" calls
					// MyApplication.exit(), and "cancel" only dismisses the dialog.
					Log.e("url", "---main--others");
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					AlertDialog dialog = builder.setTitle(getResources().getString(R.string.exit_text))
							.setMessage(getResources().getString(R.string.ensure_exit))
							.setPositiveButton(getResources().getString(R.string.sure),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											MyApplication.getInstance().exit();
										}
									}).setNegativeButton(getResources().getString(R.string.cancel), null).create();
					dialog.show();
				}
			}
			// Consuming the release keeps the default back handling from finishing this activity.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Downloads and parses the page with Jsoup in the background. It returns the page title, or
	 * null when the request throws an IOException, and onPostExecute stores the title in result on
	 * the main thread.
	 */
	public class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			Document document=null;
			try {
				document = Jsoup.connect(params[0]).get();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return document==null?null:document.title();
		}

		@Override
		protected void onPostExecute(String title) {
			result = title;
		}

		String jsonStr;
	}

	/*
	 * 版本更新
	 */
	public static int getVersionCode(Context context) {
		// Returns the installed versionCode, or 0 when the package manager cannot find this
		// package.
		int VersionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			VersionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return VersionCode;
	}

	/**
	 * Parses versionName as an integer, for example "3" becomes 3; returns 0 when the package is
	 * not found.
	 */
	public static int getVersionName(Context context) {
		int VersionName = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			VersionName = Integer.parseInt(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return VersionName;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one menu item with id 0, which onOptionsItemSelected maps to MyApplication.exit().
		menu.add(0, 0, 0, getResources().getString(R.string.exit_text));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			MyApplication.getInstance().exit();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Performs a GET with DefaultHttpClient and keeps the body only on status 200. Any other
	 * status or a thrown exception returns "".
	 */
	public class MyTaskAd extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpGet httpRequest = new HttpGet(params[0]);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			resultUp = strResult;
			// The dialog needs a live window, so nothing is shown if the activity is finishing or
			// already destroyed.
			if (isFinishing() || isDestroyed()) {
				return;
			}
			try {
				// An empty or malformed body throws JSONException, and the fields keep their
				// earlier values. Keys are read in order, so if "forceUpdate" is missing, version
				// is updated while forceUpdate and downurl stay as they were.
				JSONObject jsonObjup = new JSONObject(resultUp);
				version = jsonObjup.getInt("version");
				forceUpdate = jsonObjup.getBoolean("forceUpdate");
				downurl = jsonObjup.getString("appdownurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Example: a config version of 12 with an installed versionCode of 11 shows the
			// dialog; a config version of 11 shows nothing.
			if (version > getVersionCode(MainActivity.this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
						.setTitle(getResources().getString(R.string.notice_text))
						.setMessage(getResources().getString(R.string.notice_mseeage))
						.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Hands downurl to whichever app handles ACTION_VIEW for that URI.
								Uri uri = Uri.parse(downurl);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							}
						});
				// 强制更新时不能取消
				if (!forceUpdate) {
					builder.setNegativeButton(getResources().getString(R.string.cancel), null);
				}
				builder.create().show();
			}
		}
	}
	/**
	 * Written by onResume and onPause; static so it can be read without an instance.
	 */
	public static boolean isForeground=false;
}
