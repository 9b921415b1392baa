/*
 * Shows a help or chat page in a web view, taking the url from the intent or, if none was passed,
 * from the application's request url table. The URL then passes through the CommandConstants map
 * before loading. Page loads with http or https stay in the view; any other scheme is stopped and
 * handed to the system as an intent. onDestroy detaches and destroys the web view before the
 * activity is torn down.
 */
package com.welvitor.homecare.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Utils;

import java.net.URISyntaxException;

import lib.zte.homecare.utils.CommandConstants;

public class QQcustomerserviceActivity extends HomecareActivity {
    public WebView webView;
    public Toolbar toolbar;
    public String url;

    public QQcustomerserviceActivity() {
        super(R.string.null_tilte, QQcustomerserviceActivity.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qqcustomerservice);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        webView = (WebView) findViewById(R.id.square_content);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        url = getIntent().getStringExtra("url");
        if (url == null) {
            // Fallback when the intent has no url extra: the value stored under this key in the
            // request url table.
            url = AppApplication.requestUrl.optString("help.ztehome.com.cn/ztesmallqq");
        }

        // Disable file access
        webView.getSettings().setAllowFileAccess(false);

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
                // For http and https the base callback simply runs a second time and nothing else
                // happens.
                if (pageUrl.startsWith("http:") || pageUrl.startsWith("https:")) {
                    super.onPageStarted(view, pageUrl, favicon);
                } else {
                    try {
                        // Other schemes are stopped in the view and parsed as an intent URI; the
                        // BROWSABLE category and the cleared component and selector leave the
                        // system to choose the target from the URI's action and data.
                        webView.stopLoading();
                        Intent intent = Intent.parseUri(pageUrl, 0);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // A request code of -1 asks for no result; a parse failure or launch error
                        // is only logged.
                        startActivityIfNeeded(intent, -1);
                    } catch (URISyntaxException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }

            }


                @Override
                public boolean shouldOverrideUrlLoading (WebView view, String url){
                    //处理http
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // Web links are loaded in this same view rather than passed to a browser.
                        view.loadUrl(url);
                        return true;
                    }
                    //已安装QQ时加载其他Scheme
                    if(Utils.isApkInstalled(QQcustomerserviceActivity.this,"com.tencent.mobileqq")) {
                        view.loadUrl(url);
                        return true;
                    }
                    //未安装QQ时忽略其他Scheme

                    return true;
                }


        });

        // The url is stored under itself and read back; a null result leaves the view empty.
        CommandConstants.putkey(url, url);
        String live_url = CommandConstants.getMap().get(url);
        if (live_url != null) {
            webView.loadUrl(live_url);
        }
    }

    public void onDestroy() {
        if (this.webView != null) {
            // The view is removed from its parent and its history cleared before destroy, and the
            // field is nulled so no later call reaches a destroyed view.
            this.webView.removeAllViews();
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.setTag((Object) null);
            this.webView.clearHistory();
            this.webView.destroy();
            this.webView = null;
        }

        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 16908332:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu stays empty.
        return true;
    }

    public void onResume() {
        super.onResume();
    }
}
