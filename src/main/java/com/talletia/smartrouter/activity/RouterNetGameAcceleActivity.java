/*
 * Opens a game acceleration web page for the current router in a WebView. onCreate configures the
 * WebView, builds a signed URL and loads it. The URL combines a fixed host, an acceleration type
 * and salt read from CylaRo, the device oid and the current time. http(s) links stay in the
 * WebView, while other schemes and downloads go to outside apps through ACTION_VIEW intents. The
 * toolbar up arrow and the hardware back key share one rule: they walk the WebView history, but
 * finish at once on pages whose URL contains "redirect" but not "title".
 */
package com.talletia.smartrouter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Log.NewLog;

import lib.zte.homecare.utils.MD5Util;
import lib.zte.homecare.utils.Utils;
import lib.zte.homecare.znative.CylaRo;
import lib.zte.router.business.CPEManage;

public class RouterNetGameAcceleActivity extends HomecareActivity {

    public WebView webView;
    public Toolbar toolbar;

    public String url;
    public TextView titleText;

    public String host;//授权地址
    public String salt;//固定盐
    public String accelType;//加速方式
    public String deviceOid;//设备oid
    public String timestamp; //当前时间戳
    public String token;//token

    public RouterNetGameAcceleActivity() {
        super(R.string.null_tilte, RouterNetGameAcceleActivity.class,2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_net_game_accele);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleText = (TextView) findViewById(R.id.myTitle);
        titleText.setText(R.string.router_yy_title);
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.back_white);
        actionBar.setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webview);

        // 支持javascript
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);


        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.getSettings().setAppCacheMaxSize(8388608L);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // File access is off, so the page cannot load file URLs from device storage.
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches keep http(s) links in this WebView. Below Android O the link is
                // loaded explicitly and the event consumed; from O on, returning false lets the
                // WebView load it itself.
                if (url.startsWith("http")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        view.loadUrl(url);
                        return true;
                    } else{
                        return false;
                    }
                }


                // Any other scheme is sent to an outside app in a new task. If that throws,
                // returning false hands the URL back to the WebView.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Utils.startActivity(RouterNetGameAcceleActivity.this, intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                // Downloads are not handled in-app: the download URL is opened with ACTION_VIEW,
                // and the MIME type and other arguments are ignored.
                Uri d_uri=Uri.parse(s);
                Intent intent=new Intent(Intent.ACTION_VIEW, d_uri);
                Utils.startActivity(RouterNetGameAcceleActivity.this, intent);
            }
        });


        host = "router.uu.163.com";
        accelType = CylaRo.getInstence().getNeteaseUUType();
        // The current CPE device's oid is sent as gwSn and is also part of the signed text.
        deviceOid = CPEManage.getInstance().getCurrentCPEDeivce().getOid();
        timestamp = String.valueOf(System.currentTimeMillis());
        salt = CylaRo.getInstence().getNeteaseUUSalt();
        // The token is the MD5 of salt, oid and timestamp joined with no separator. For example,
        // salt "s", oid "abc" and ts "123" give MD5("sabc123").
        token = MD5Util.transformMD5String(salt + deviceOid + timestamp);
        // accelType appears twice, as the path segment and as the type parameter. The parameters
        // follow the #, so they sit in the URL fragment, which browsers do not send in the HTTP
        // request.
        url = "https://" + host + "/" + accelType + "/mobile.html#/acce?gwSn=" + deviceOid + "&type=" + accelType + "&ts=" + timestamp + "&token=" + token;
        // log the URL without the token
        NewLog.debug("iAcceleration","strURL:" + url.substring(0, url.lastIndexOf("&token=")));
        // From Lollipop on, third-party cookies must be allowed per WebView. Older versions only
        // get the global accept switch turned on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        webView.loadUrl(url);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // getUrl can be null before any page has loaded. Treating it as empty means neither
            // marker matches, and the history check decides.
            String strUrl = webView.getUrl();
            if (strUrl == null) strUrl = "";
            boolean hasUrl = strUrl.contains("redirect");
            boolean hasTitle = strUrl.contains("title");
            // For example, ".../acce?redirect=x" finishes at once, while
            // ".../acce?redirect=x&title=y" goes back if the WebView has history.
            if (hasUrl && !hasTitle)
                finish();
            else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }

            // The up event is consumed whichever branch ran.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Same rule as the up arrow, applied to the hardware back key; any other key goes to the
        // superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            String strUrl = webView.getUrl();
            if (strUrl == null) strUrl = "";
            boolean hasUrl = strUrl.contains("redirect");
            boolean hasTitle = strUrl.contains("title");
            if (hasUrl && !hasTitle)
                finish();
            else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }

            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
