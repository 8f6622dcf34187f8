/*
 * Hosts a WebView showing the user-center page and decides where each link the page opens should
 * go. The WebViewClient set in onCreate, and replaced in onResume by a second client with nearly
 * the same branches, tags each untagged link through injected JavaScript as "thistab:" or
 * "newtab:". It then, by prefix, loads the page in place, broadcasts it to other screens, or
 * starts the ZXing scanner. Scan results come back on the "ErWeiMa" broadcast and are passed to
 * page JavaScript after toJsString escaping, while an "url" broadcast loads a given address.
 * Pulling down at the top of the page or tapping reload fetches the page again.
 */
package com.pelvofen.daijinquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

/**
 * 第二个tab页。用户界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class UserActivity extends Activity {
    RelativeLayout userheader;
    LinearLayout userlinearview;
    /**
     * Static, so the listeners, clients and receivers below all drive this one WebView instance.
     */
    static WebView web;
    String result = null;
    // 加载图片
    ImageView loadingImg;
    /**
     * receiver handles scan results and urlReceiver handles addresses to load; both are registered
     * at the end of onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver receiver, urlReceiver;
    TextView netInfo;
    Button reload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.second_tabhost);
        MyApplication.getInstance().addActivity(this);
        userlinearview = (LinearLayout) findViewById(R.id.linearview);
        userheader = (RelativeLayout) findViewById(R.id.header);
        loadingImg = (ImageView) findViewById(R.id.loadingImg);
        web = (WebView) findViewById(R.id.webtwo);
        reload = (Button) findViewById(R.id.reload);
        netInfo = (TextView) findViewById(R.id.netInfo);
        // 在页面顶部下拉时重新加载用户中心
        web.setOnTouchListener(new View.OnTouchListener() {
            // oldY is recorded on finger down and newY on finger up, and only their vertical
            // difference is compared.
            float newY;
            float oldY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    oldY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    newY = event.getY();
                    // A pull counts only when the page is scrolled to the top and the finger moved
                    // down by more than 350 px: down at y=100 and up at y=500 gives 400, which
                    // triggers a reload. Returning true consumes that up event, and every other
                    // event returns false so the WebView keeps its normal touch handling.
                    if (v.getScrollY() == 0 && newY - oldY > 350) {
                        userheader.setVisibility(View.VISIBLE);
                        web.loadUrl("http://app.voucher.example/User/UserCenter.aspx");
                        // The header stays visible for 800 ms as a refresh cue, then is hidden and
                        // focus goes back to the page.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                userheader.setVisibility(View.GONE);
                                web.requestFocus();
                            }
                        }, 800);
                        return true;
                    }
                    break;
                }
                return false;
            }
        });
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        // Draws the WebView in software instead of through a hardware layer.
        web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Removes these named JavaScript interfaces from the WebView so page scripts cannot call
        // them.
        web.removeJavascriptInterface("accessibility");
        web.removeJavascriptInterface("accessibilityTraversal");
        web.removeJavascriptInterface("searchBoxJavaBridge_");
        // 不显示webview滚动条
        web.setVerticalScrollBarEnabled(false);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Starts as true, which tells the WebView not to load the URL itself; each branch
                // either loads a replacement, broadcasts, or stops.
                boolean normalResult = true;
                Log.e("url", "--用户-" + url);
                // 显示二维码扫描框
                if (url.contains("isShow.aspx")) {
                    // Stops the load and sends the full URL as the "isOpen" extra of an "openedQR"
                    // broadcast; "noShow.aspx" does the same with "closedQR" and "closed".
                    web.stopLoading();
                    Intent openQRintent = new Intent("openedQR");
                    openQRintent.putExtra("isOpen", url);
                    sendBroadcast(openQRintent);
                } else if (url.contains("noShow.aspx")) {
                    web.stopLoading();
                    Intent openQRintent = new Intent("closedQR");
                    openQRintent.putExtra("closed", url);
                    sendBroadcast(openQRintent);
                }
                // 拦截电话链接
                else if (url.startsWith("tel:")) {
                    web.stopLoading();
                } else if (url.contains("ErrorPage")) {
                    // Returns at once, so an error page is never shown in this view.
                    web.stopLoading();
                    return true;
                } else if (url.startsWith("thistab:")) {
                    String thisurl = url.substring(8);
                    if (thisurl.contains("appcall://scanqr")) {
                        web.stopLoading();
                        Log.e("url", "scanqr-   -" + thisurl);
                        Intent intentER = new Intent(UserActivity.this,
                                CaptureActivity.class);
                        startActivity(intentER);
                    } else if (thisurl.contains("?referrer=")) {
                        // The regex uses [?] because a bare ? is special; "a.aspx?referrer=5"
                        // loads "a.aspx", dropping the referrer part.
                        web.loadUrl(thisurl.split("[?]referrer=")[0]);
                    } else if (url.contains("tel:")) {
                        web.stopLoading();
                    } else if (thisurl.equals("http://app.voucher.example/UserLogin.aspx")) {
                        web.loadUrl("http://app.voucher.example/User/UserCenter.aspx");
                    } else if (thisurl
                            .equals("http://app.voucher.example/XieYi.aspx")) {
                        web.loadUrl(thisurl);
                    } else if (thisurl.equals("http://app.voucher.example/UserReigst.aspx")) {
                        web.loadUrl(thisurl);
                    } else if (thisurl.startsWith("http://app.voucher.example/UserRegistSub.aspx")) {
                        web.loadUrl(thisurl);
                    } else if (thisurl.equals("http://app.voucher.example/User/UserCenter.aspx")) {
                        web.loadUrl("http://app.voucher.example/User/UserCenter.aspx");
                    } else {
                        web.loadUrl(thisurl);
                        // Loads the address and also sets normalResult to the base class's answer,
                        // which is false by default, so the WebView may go on with the tagged URL
                        // as well.
                        normalResult = super.shouldOverrideUrlLoading(view, url);
                    }
                } else if (url.startsWith("newtab:")) {
                    // "newtab:" is 7 characters; registration-step pages stay in this view, and
                    // any other address goes out as the "currentUrl" extra of a "tiaozhuan"
                    // broadcast.
                    String newtabUrl = url.substring(7);
                    if (newtabUrl.startsWith("http://app.voucher.example/UserRegistSub.aspx")) {
                        web.loadUrl(newtabUrl);
                    } else {
                        Intent tiaozhuan = new Intent(
                                "tiaozhuan");
                        tiaozhuan.putExtra("currentUrl", newtabUrl);
                        sendBroadcast(tiaozhuan);
                    }
                } else {
                    // An untagged URL is turned into a quoted JavaScript literal and compared with
                    // each anchor href on the page. A match sets window.location to "newtab:" plus
                    // the URL, otherwise to "thistab:" plus the URL, and that new navigation
                    // re-enters this method through one of the prefixed branches.
                    String titleLink = toJsString(url);
                    String jsLoadPage = "javascript:(function ()"
                            + "{var oriUrl = "
                            + titleLink
                            + ";var target = '"
                            + "thistab:"
                            + "' + oriUrl;"
                            + "var allLinks = document.getElementsByTagName('a');if (allLinks) {var i;for (i = 0; i < allLinks.length; i++) "
                            + "{var link = allLinks[i];if(link.href == oriUrl) {" + "target = '"
                            + "newtab:"
                            + "' + oriUrl;break;}" + "}}" + "window.location = target;})();";
                    view.loadUrl(jsLoadPage);
                    normalResult = super.shouldOverrideUrlLoading(view, url);
                }
                return normalResult;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Once a page finishes, the loading image is hidden and the page shown; this also
                // undoes the hidden state set when offline at startup.
                loadingImg.setVisibility(View.GONE);// 网页加载完后使loadingImg不可见
                web.setVisibility(View.VISIBLE);// 网页加载完后使web可见
                super.onPageFinished(view, url);
            }
        });
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the "scan_result" extra; if it is absent, a toast is shown and the page is
                // left unchanged.
                String QRmyCode = intent
                        .getStringExtra("scan_result");
                Log.e("url", "----" + QRmyCode);
                // The code is escaped into a single-quoted literal so quotes or backslashes in
                // scanned text cannot break out of the ScanCodeCallBack call.
                if (QRmyCode != null) {
                    // 转义后再放入js字符串
                    web.loadUrl("javascript:ScanCodeCallBack(" + toJsString(QRmyCode)
                            + ")");
                } else
                    Toast.makeText(UserActivity.this,
                            "\u9080\u8bf7\u7801\u4e0d\u6b63\u786e", Toast.LENGTH_SHORT)
                            .show();
            }

        };
        // receiver is registered directly on this activity, while urlReceiver goes through
        // SecondActivity.registerAppReceiver below.
        IntentFilter filter = new IntentFilter("ErWeiMa");
        registerReceiver(receiver, filter);
        urlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Loads whatever address arrives in the "weburl" extra.
                String url = intent.getStringExtra("weburl");
                web.loadUrl(url);
            }
        };
        // 调用网页js方法
        web.loadUrl("javascript:WillRedirect()");
        // 首次加载网页
        web.loadUrl("http://app.voucher.example/User/UserCenter.aspx");
        // 关闭二维码扫描任务框
        web.loadUrl("javascript:CloseQR()");
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retries only when CheckNetWork.checkNetworkInfo returns true: the error text and
                // button are hidden and the current page is reloaded; otherwise only a toast
                // appears.
                if (CheckNetWork.checkNetworkInfo(UserActivity.this)) {
                    netInfo.setVisibility(View.GONE);
                    reload.setVisibility(View.GONE);
                    web.setVisibility(View.VISIBLE);
                    web.reload();
                } else {
                    Toast.makeText(UserActivity.this,
                            "\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // At startup without network, the error text and reload button replace the WebView,
        // although the page loads above were already issued.
        if (!CheckNetWork.checkNetworkInfo(UserActivity.this)) {
            netInfo.setVisibility(View.VISIBLE);
            reload.setVisibility(View.VISIBLE);
            web.setVisibility(View.GONE);
        }
        IntentFilter urlFilter = new IntentFilter();
        urlFilter.addAction("url");
        SecondActivity.registerAppReceiver(this, urlReceiver, urlFilter);
    }

    @Override
    protected void onResume() {
        // Runs on every resume and replaces the client set in onCreate. Its "thistab:" branch has
        // no registration-step case, so such addresses fall through to the final else there.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean normalResult = true;
                Log.e("url", "--用户resume-" + url);
                if (url.contains("isShow.aspx")) {
                    web.stopLoading();
                    Intent openQRintent = new Intent("openedQR");
                    openQRintent.putExtra("isOpen", url);
                    sendBroadcast(openQRintent);
                } else if (url.contains("noShow.aspx")) {
                    web.stopLoading();
                    Intent openQRintent = new Intent("closedQR");
                    openQRintent.putExtra("closed", url);
                    sendBroadcast(openQRintent);
                }
                // 拦截电话链接
                else if (url.startsWith("tel:")) {
                    web.stopLoading();
                } else if (url.contains("ErrorPage")) {
                    web.stopLoading();
                    return true;
                } else if (url.startsWith("thistab:")) {
                    // Drops the 8-character "thistab:" prefix, as in onCreate.
                    String thisurl = url.substring(8);
                    Log.e("url", "this--" + thisurl);
                    if (thisurl.contains("appcall://scanqr")) {
                        web.stopLoading();
                        Log.e("url", "scanqr-   -" + thisurl);
                        Intent intentER = new Intent(UserActivity.this,
                                CaptureActivity.class);
                        startActivity(intentER);
                    } else if (thisurl.contains("?referrer=")) {
                        web.loadUrl(thisurl.split("[?]referrer=")[0]);
                    } else if (url.contains("tel:")) {
                        web.stopLoading();
                    } else if (thisurl.equals("http://app.voucher.example/UserLogin.aspx")) {
                        web.loadUrl("http://app.voucher.example/User/UserCenter.aspx");
                    } else if (thisurl
                            .equals("http://app.voucher.example/XieYi.aspx")) {
                        web.loadUrl(thisurl);
                    } else if (thisurl.equals("http://app.voucher.example/UserReigst.aspx")) {
                        web.loadUrl(thisurl);
                    } else if (thisurl.equals("http://app.voucher.example/User/UserCenter.aspx")) {
                        web.loadUrl("http://app.voucher.example/User/UserCenter.aspx");
                    } else {
                        web.loadUrl(thisurl);
                        normalResult = super.shouldOverrideUrlLoading(view, url);
                    }
                } else if (url.startsWith("newtab:")) {
                    // Drops the 7-character "newtab:" prefix.
                    String newtabUrl = url.substring(7);
                    if (newtabUrl.startsWith("http://app.voucher.example/UserRegistSub.aspx")) {
                        web.loadUrl(newtabUrl);
                    } else {
                        Intent tiaozhuan = new Intent("tiaozhuan");
                        tiaozhuan.putExtra("currentUrl", newtabUrl);
                        sendBroadcast(tiaozhuan);
                    }
                } else {
                    // Same tagging script as in onCreate: matching anchors give "newtab:", all
                    // others "thistab:".
                    String titleLink = toJsString(url);
                    String jsLoadPage = "javascript:(function ()"
                            + "{var oriUrl = "
                            + titleLink
                            + ";var target = '"
                            + "thistab:"
                            + "' + oriUrl;"
                            + "var allLinks = document.getElementsByTagName('a');if (allLinks) {var i;for (i = 0; i < allLinks.length; i++) "
                            + "{var link = allLinks[i];if(link.href == oriUrl) {" + "target = '"
                            + "newtab:"
                            + "' + oriUrl;break;}" + "}}" + "window.location = target;})();";
                    view.loadUrl(jsLoadPage);
                    normalResult = super.shouldOverrideUrlLoading(view, url);
                }
                return normalResult;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingImg.setVisibility(View.GONE);// 网页加载完后使loadingImg不可见
                web.setVisibility(View.VISIBLE);// 网页加载完后使web可见
                super.onPageFinished(view, url);
            }
        });
        super.onResume();
    }

    private static String toJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\'');
        for (char c : s.toCharArray()) {
            if (c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x7f || c == 0x2028 || c == 0x2029) {
                // Four lowercase hex digits are enough because a Java char is 16 bits; characters
                // above that range arrive as two surrogate chars, which are copied one by one.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Both receivers are released before super.onDestroy so they stop calling into this
        // finished activity.
        unregisterReceiver(receiver);
        unregisterReceiver(urlReceiver);
        super.onDestroy();
    }

}
