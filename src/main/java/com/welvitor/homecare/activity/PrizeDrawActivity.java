/*
 * Hosts a web page inside a pull-to-refresh frame and lets that page call back into the app
 * through a script bridge named PrizeDrawObj. onCreate reads the url, needLogin and title extras
 * and then calls initWebView, which configures the view and loads the page, adding the current
 * access token when login is needed. The web client and the page-load callbacks share the
 * loadFailed flag to choose between the page and a failure panel, and onPageStarted sets
 * trustedPage by comparing each page's host with the intent url. The bridge's startLogin sets
 * pendingAuthRefresh, and onResume then passes the new token and return url to the page's
 * refreshAuth function and reloads it.
 */
package com.welvitor.homecare.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.util.PhoneBackupToRouterByRsyncManager;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.FrameworkUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;
import com.welvitor.homecare.widget.reflash.PtrDefaultHandler;
import com.welvitor.homecare.widget.reflash.PtrFrameLayout;
import com.welvitor.homecare.widget.reflash.PtrHandler;
import com.welvitor.homecare.widget.reflash.custom.PtrlMeiTuanFrameLayout;

import lib.zte.homecare.utils.CommandConstants;
import lib.zte.homecare.utils.Utils;

public class PrizeDrawActivity extends HomecareActivity {

    /**
     * 刷新token的回调方法
     * 参数：token
     */
    public static final String REFRESH_AUTH_CALLBACK = "refreshAuth";

    public static final String WEB_CACHE_PATH = "/webcache";
    public WebView webView;
    public LinearLayout loadingLayout;
    public ImageView loadingImage;
    public TextView loadingText, refreshButton;
    public Toolbar toolbar;
    public String url;
    public PtrlMeiTuanFrameLayout refreshLayout;
    public TextView titleView;
    /**
     * Set by onReceivedError so that the onPageFinished which follows keeps the failure panel
     * instead of showing the page, then cleared again there and on each new navigation or refresh.
     */
    public boolean loadFailed;
    public Handler handler;
    public boolean needLogin;
    /**
     * Set after the page asks for a login; onResume reads it once and clears it when a token is
     * available.
     */
    public boolean pendingAuthRefresh;
    /**
     * The value the page passed to startLogin; it is sent back as the second argument of
     * refreshAuth.
     */
    public String returnUrl = "";
    // The page the app opens is its own; onPageStarted checks each page loaded after it.
    private volatile boolean trustedPage = true;

    public PrizeDrawActivity() {
        super(R.string.null_tilte, PrizeDrawActivity.class, 5);
    }

    /**
     * Builds a javascript: URL that calls functionName with every argument as a single-quoted
     * string, e.g. callJs("refreshAuth", "t1", "r") loads javascript:refreshAuth('t1','r'). With
     * no arguments nothing is loaded at all.
     */
    private void callJs(String functionName, String... args) {
        if (args.length <= 0) {
            return;
        }

        // The first argument is written here so the loop only adds a comma before each later one;
        // a null argument ends up as the bare text null inside the quotes.
        StringBuilder stringBuilder = new StringBuilder("javascript:" + functionName + "('" + escapeJs(args[0]) + "'");

        for (int i = 1; i < args.length; i++) {
            stringBuilder.append(",'");
            stringBuilder.append(escapeJs(args[i]));
            stringBuilder.append("'");
        }

        stringBuilder.append(")");

        webView.loadUrl(stringBuilder.toString());
    }

    /**
     * 转义单引号字符串中的反斜杠和单引号
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled before quotes are escaped, or the backslash added for a
        // quote would itself be doubled; e.g. it's becomes it\'s and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private String getReturnUrl() {
        // Turns a null returnUrl into an empty string, so refreshAuth always gets a string.
        return TextUtils.isEmpty(returnUrl) ? "" : returnUrl;
    }

    /**
     * Compares only the hosts, ignoring letter case; a page on another host, a URL with no host
     * such as a custom scheme, or a null on either side gives false.
     */
    private boolean isTrustedUrl(String pageUrl) {
        if (pageUrl == null || url == null) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * 初始化webview控件
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView() {
        // 启用支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // 禁止访问本地文件
        webView.getSettings().setAllowFileAccess(false);
        // 默认缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        WebSettings settings = webView.getSettings();
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 设置可以使用localStorage
        webView.getSettings().setDomStorageEnabled(true);
        // Exposes PrizeDrawJsBridge to page script under the name PrizeDrawObj.
        webView.addJavascriptInterface(new PrizeDrawActivity.PrizeDrawJsBridge(), "PrizeDrawObj");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        // Images stay blocked while a page loads; onPageFinished unblocks them and
        // shouldOverrideUrlLoading blocks them again for the next navigation.
        webView.getSettings().setBlockNetworkImage(true);
        // Mixed-content mode only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new PrizeDrawActivity.PrizeDrawWebViewClient());
        webView.setWebChromeClient(new PrizeDrawActivity.PrizeDrawChromeClient());

        // A refresh reloads only when the network is up; offline it shows the failure panel and
        // ends the refresh animation at once, since no page load will end it.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadFailed = false;
                if ((FrameworkUtils.isNetworkConnected(AppApplication.getAppContext()))) {
                    switchContent(true);
                    webView.reload();
                } else {
                    switchContent(false);
                    Toast.makeText(PrizeDrawActivity.this, R.string.cloud_net_error, Toast.LENGTH_SHORT).show();
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down starts only when the web view is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }
        });

        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);

        refreshLayout.setKeepHeaderWhenRefresh(true);
        // Pull-to-refresh is turned off here; the handler above only runs if the frame is enabled
        // again.
        refreshLayout.setEnabled(false);


        // Reload from the failure panel; the loading panel stays up until onPageFinished or
        // onReceivedError switches it.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
                showLoading();
            }
        });

        showLoading();
        // The url is stored under itself and read back; if the lookup yields null no page is
        // loaded and the loading panel stays up.
        CommandConstants.putkey(url, url);
        String live_url = CommandConstants.getMap().get(url);
        if (live_url != null) {
            if (needLogin) {
                if (!TextUtils.isEmpty(AppApplication.UserName)) {
                    // Picks the separator so the token joins an existing query with & or starts a
                    // new one with ?, e.g. a url with ?x=1 gets &token= appended.
                    if (live_url.contains("?")) {
                        webView.loadUrl(live_url + "&token=" + AppApplication.access_token);
                    } else {
                        webView.loadUrl(live_url + "?token=" + AppApplication.access_token);
                    }
                } else {
                    webView.loadUrl(live_url);
                }
            } else {
                webView.loadUrl(live_url);
            }
        }
    }

    /**
     * 显示网页内容，或显示加载失败界面
     */
    private void switchContent(boolean succeed) {
        if (succeed) {
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            //加载失败
            loadingLayout.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            // Stopping the animation is guarded so a failure here cannot keep the failure panel
            // from showing; the error is only printed when logging is on.
            try {
                Drawable drawable = loadingImage.getDrawable();
                if (drawable != null
                        && drawable instanceof AnimationDrawable) {
                    if (((AnimationDrawable) drawable).isRunning()) {
                        ((AnimationDrawable) drawable).stop();
                    }
                }
            } catch (Exception t) {
                if (LogSwitch.isLogOn) {
                    t.printStackTrace();
                }
            }
            loadingText.setText(R.string.zhc_shopping_webview_error);
            loadingImage.setImageResource(R.drawable.load_failed);
        }

    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.GONE);
        loadingText.setText(R.string.loading_and_wait);
        // The cast on the next line relies on device_loading being an animation drawable.
        loadingImage.setImageResource(R.drawable.device_loading);
        ((AnimationDrawable) loadingImage.getDrawable()).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_draw);
        // Created on the main thread, so bridge methods, which run off the UI thread, can post
        // view changes through it.
        handler = new Handler();
        webView = (WebView) getView(R.id.webview);
        loadingLayout = (LinearLayout) getView(R.id.loading_layout);
        loadingImage = (ImageView) getView(R.id.loading_img);
        loadingText = (TextView) getView(R.id.loading_tv);
        refreshButton = (TextView) getView(R.id.loading_refresh);

        refreshLayout = (PtrlMeiTuanFrameLayout) getView(R.id.fragment_rotate_header_with_text_view_frame);

        toolbar = (Toolbar) getView(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) getView(R.id.myTitle);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These extras must be read before initWebView, which uses url and needLogin to build the
        // first request.
        url = getIntent().getStringExtra("url");
        needLogin = getIntent().getBooleanExtra("needLogin", false);
        String title = getIntent().getStringExtra("title");

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web view's history while there is any; only then does the
        // activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Runs only after startLogin, on a trusted page and once a token exists; the flag is
        // cleared first so the page is told only once.
        if (pendingAuthRefresh && trustedPage && !TextUtils.isEmpty(AppApplication.access_token)) {
            pendingAuthRefresh = false;
            callJs(REFRESH_AUTH_CALLBACK, AppApplication.access_token, getReturnUrl());
            webView.reload();
        }
        super.onResume();
    }

    public class PrizeDrawJsBridge {

        @JavascriptInterface
        public String getUsername() {
            // Pages from another host get an empty user name.
            return trustedPage ? AppApplication.UserName : "";
        }

        /**
         * 改变当前页面标题
         *
         * @param title
         */
        @JavascriptInterface
        public void setTitle(final String title) {
            // Posted to the main thread because the title view may only be changed there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(title);
                }
            });
        }

        @JavascriptInterface
        public void startLogin(String returnUrl) {
            // Calls from pages on another host are ignored and set no flag.
            if (!trustedPage) {
                return;
            }
            PrizeDrawActivity.this.returnUrl = returnUrl;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // With a token already held, the account data is cleared and, if a user name
                    // is set, the app goes to login and stops the backup manager when one exists;
                    // with no token the login screen opens directly.
                    if (!TextUtils.isEmpty(AppApplication.access_token)) {
                        FreeLoginHelper.getInstance().clearUserDataAccount();
                        if (!AppApplication.UserName.isEmpty()) {
                            AppApplication.getInstance().goToLoginAndClear(
                                    AppApplication.getAppContext());
                            if (PhoneBackupToRouterByRsyncManager.getInstance() != null)
                                PhoneBackupToRouterByRsyncManager.getInstance().stopRsyncManager();
                        }
                    } else {
                        Login.startActivity(PrizeDrawActivity.this, 1);
                    }
                    // Set in both branches so onResume hands the new token to the page when the
                    // user comes back.
                    pendingAuthRefresh = true;
                }
            });
        }

        @JavascriptInterface
        public void toastTips(String msg) {
            // An empty message shows no toast.
            if (!msg.isEmpty()) {
                Toast.makeText(PrizeDrawActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    public class PrizeDrawWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Links with these two payment schemes are handed to another app through a view
                // intent and are not loaded here; an exception in the launch is only logged, and
                // the code then falls through.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    Utils.startActivity(PrizeDrawActivity.this, intent);
                    return true;
                } else if (url.startsWith("alipays://platformapi/startApp?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    Utils.startActivity(PrizeDrawActivity.this, intent);
                    return true;
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }

            // A new navigation clears any earlier failure and blocks images until it finishes.
            loadFailed = false;
            webView.getSettings().setBlockNetworkImage(true);

            // Only http and https load inside the view; every other scheme is consumed and
            // dropped.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updated before each page starts, so the bridge checks and onResume judge the page
            // now loading, not the one before it.
            trustedPage = isTrustedUrl(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After an error loadFailed is still set, so the failure panel from onReceivedError
            // stays visible.
            if (!loadFailed) {
                switchContent(true);
            }
            loadFailed = false;
            webView.getSettings().setBlockNetworkImage(false);
            refreshLayout.refreshComplete();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Must be set before the load's onPageFinished runs, or the page would replace the
            // failure panel.
            loadFailed = true;
            Toast.makeText(PrizeDrawActivity.this, R.string.cloud_net_error, Toast.LENGTH_SHORT).show();
            switchContent(false);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public class PrizeDrawChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output goes to the debug log with its line number.
            NewLog.debug("onConsoleMessage", consoleMessage.message()
                    + " line: " + consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }

    }
}
