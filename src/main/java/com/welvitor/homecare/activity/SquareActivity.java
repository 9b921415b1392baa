/*
 * Shows a web page in a WebView, exposes a JavaScript bridge named SquareObj, and switches between
 * portrait and landscape full screen in response to the page's play state. The page URL comes from
 * the first non-empty source among another package's shared preferences (used only when its
 * signature matches), the "url" extra, the server info and a requestUrl entry. Bridge calls that
 * touch the UI or shared state are posted to uiHandler. playState, set by the page through
 * canPlay, gates orientation events and in-page back navigation. A connectivity receiver keeps
 * network flags that the page can query through the bridge.
 */
package com.welvitor.homecare.activity;

import android.view.Gravity;
import com.welvitor.homecare.share.ShareEntity;
import com.welvitor.homecare.umeng.UMShareAgent;
import com.welvitor.homecare.umeng.UMShareData;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.ScreenSwitchUtils;
import com.welvitor.homecare.utils.eventbus.OrientationMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.utils.CommandConstants;

/**
 * 广场(工作圈)
 */
public class SquareActivity extends HomecareActivity {

    public WebView webView;
    public ScreenSwitchUtils screenSwitcher;
    public RelativeLayout emptyView;
    /**
     * Set true in onCreate before loading and cleared the first time progress reaches 100, which
     * swaps the empty view for the web view.
     */
    public Boolean pageLoading = false;
    public Handler uiHandler;
    /**
     * Both start true and are updated by networkReceiver; the page reads them through
     * getWifiStatus and getNetworkStatus.
     */
    public Boolean wifiConnected = true;
    public Boolean networkConnected = true;
    /**
     * Only the value 1 is tested: it turns on orientation following and in-page back navigation,
     * and any other value turns them off.
     */
    public int playState;
    /**
     * Filled by clickForShare just before umengShareForSquare reads them.
     */
    public String shareTitle = "";
    public String shareContent = "";
    public String shareUrl = "";

    public String squareUrl;
    public Toolbar toolbar;
    public TextView titleView;
    public ActionBar actionBar;
    public SquareActivity() {
        super(R.string.null_tilte, SquareActivity.class, 2);
    }

    // 网络状态接收器
    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // A mobile connection shows a toast and clears wifiConnected, and any other connected type
        // counts as Wi-Fi. A disconnect only clears networkConnected and leaves wifiConnected
        // unchanged.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (Connectivity.isConnected(SquareActivity.this)) {
                    if (Connectivity.isConnectedMobile(SquareActivity.this)) {
                        Toast.makeText(SquareActivity.this, R.string.network_change_to_mobile, Toast.LENGTH_SHORT).show();
                        wifiConnected = false;
                    }
                    else {
                        wifiConnected = true;
                    }
                    networkConnected = true;
                }
                else {
                    Toast.makeText(SquareActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                    networkConnected = false;
                }
            }
        }
    };

    /** Shares the page the script named (title, content, url) as a link, on the share panel (as ImageBase.umengShare does). */
    public void umengShareForSquare() {
        UMShareAgent shareAgent = UMShareAgent.getInstance(this);
        // The share data is handed over before the finishing check, so only the panel display is
        // skipped for a finishing activity.
        shareAgent.oneKeyShare(new UMShareData(new ShareEntity(), shareTitle, shareContent, shareUrl));
        if (!isFinishing()) {
            shareAgent.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    // 全屏后屏幕方向变成竖屏
    private void restorePortraitOrientation() {
        // Runs 100 ms after the call and also marks screenSwitcher as portrait so its state
        // matches the requested orientation.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                screenSwitcher.setIsPortrait(true);
            }
        }, 100);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.square_content);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        // 获取服务器地址
        squareUrl = "";
        try {
            // createPackageContext throws NameNotFoundException when that package is not
            // installed, which leaves squareUrl empty. Its "square_server" value is used only when
            // both packages' signatures match.
            Context context = AppApplication.getAppContext().createPackageContext("com.homecare.changeserver.changeserver", Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences sharedPreferences = context.getSharedPreferences("server", MODE_PRIVATE);
            if (getPackageManager().checkSignatures(getPackageName(), "com.homecare.changeserver.changeserver") == PackageManager.SIGNATURE_MATCH) {
                squareUrl = sharedPreferences.getString("square_server", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
            squareUrl = "";
        }
        // 优先获取内部配置的地址
        if (TextUtils.isEmpty(squareUrl)) {
            // Example: with no helper package, no "url" extra and an empty getPubcamappurl, the
            // URL comes from the requestUrl entry.
            squareUrl = getIntent().getStringExtra("url");
        }
        if (TextUtils.isEmpty(squareUrl)) {
            final String url = AppApplication.getServerInfo().getPubcamappurl();
            if (url != null && !url.isEmpty()) {
                squareUrl = url;
            }
            else {
                squareUrl = AppApplication.requestUrl.optString(".ztehome.com.cn/videoserver");
            }
        }
        // JavaScript is required for the SquareObj bridge; file access is turned off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // 不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //从api 21，webview的https页面中使用的图片资源是http协议且被浏览器认为是“混合内容”会被阻止，故需要允许
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 载入页面
        CommandConstants.putkey(squareUrl, squareUrl);
        // The URL is stored in the CommandConstants map under itself and read back; the page loads
        // only when that lookup returns non-null.
        String cachePath = CommandConstants.getMap().get(squareUrl);
        if (null != cachePath)
            webView.loadUrl(cachePath);
        webView.addJavascriptInterface(new JsBridge(), "SquareObj");
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Portrait restores the blue tint and action bar, clears the full-screen flags and calls
        // the page's leaveFullscreen(); landscape does the reverse with enterFullscreen(). Other
        // orientations are ignored.
        switch (newConfiguration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setmTintColor(R.color.tint_color_blue);
                getSupportActionBar().show();
                // 取消全屏
                final WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                webView.loadUrl("javascript:leaveFullscreen()");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // 全屏
                setmTintColor(R.color.transparent);
                getSupportActionBar().hide();
                webView.loadUrl("javascript:enterFullscreen()");
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        String title = getIntent().getStringExtra("title");
        // A missing or empty "title" extra falls back to the default square title.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.camera_square);
        } else {
            titleView.setText(title);
        }
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        uiHandler = new Handler();
        // screenSwitcher is started in onStart and stopped in onStop.
        screenSwitcher = ScreenSwitchUtils.init(getApplicationContext());
        // 设置未加载完成成功
        pageLoading = true;
        // WebView初始化
        initWebView();
        // 注册事件
        EventBus.getDefault().register(this);
        // 监听网络状态
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
    }

    // eventBus消息处理
    public void onEvent(OrientationMessage orientationMessage) {
        // Orientation events are ignored unless the page reported playState 1. Reverse
        // orientations keep the same isPortrait value as their normal counterparts.
        if (playState == 1) {
            // 根据指定的参数改变屏幕方向
            switch (orientationMessage.orientation) {
                case ScreenSwitchUtils.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    screenSwitcher.setIsPortrait(true);
                    break;
                case ScreenSwitchUtils.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    screenSwitcher.setIsPortrait(false);
                    break;
                case ScreenSwitchUtils.ORIENTATION_REVERSE_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    screenSwitcher.setIsPortrait(true);
                    break;
                case ScreenSwitchUtils.ORIENTATION_REVERSE_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    screenSwitcher.setIsPortrait(false);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果h5页面提供返回，则优先浏览器返回
        if (webView.canGoBack() && playState == 1 && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            webView.goBack();
            // 全屏后返回，屏幕恢复竖屏
            restorePortraitOrientation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // 如果h5页面提供返回，则优先浏览器返回
        if (id == android.R.id.home) {
            // The toolbar up arrow follows the same rule as the back key, but finishes the
            // activity when it cannot go back in the page.
            if (webView.canGoBack() && playState == 1) {
                webView.goBack();
                // 全屏后返回，屏幕恢复竖屏
                restorePortraitOrientation();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (null != webView) {
            // The current page is reloaded every time the activity pauses.
            webView.reload();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        screenSwitcher.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        screenSwitcher.stop();
    }

    // WebView 客户端
    public class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 防止点击页面其他链接，跳转至手机浏览器
            // Only the square's own host loads here, with the SquareObj bridge; a link to another
            // site opens in the browser, which has no bridge.
            String host = Uri.parse(url).getHost();
            // Hosts are compared case-insensitively against squareUrl's host. A URL with no host
            // is handed to an external VIEW intent, and exceptions such as having no app to handle
            // it are swallowed and printed only when logging is on. Returning true means the
            // WebView never loads a URL by itself; same-host pages go through loadUrl.
            if (host != null && host.equalsIgnoreCase(Uri.parse(squareUrl).getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    if (LogSwitch.isLogOn)
                        e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    // 网页点击分享标题
    private void setShareTitle(String newShareTitle) {
        shareTitle = newShareTitle;
    }

    // 网页点击分享内容
    private void setShareContent(String newShareContent) {
        shareContent = newShareContent;
    }

    // 网页点击分享地址URL
    private void setShareUrl(String newShareUrl) {
        shareUrl = newShareUrl;
    }

    // WebView 浏览器客户端
    public class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The swap happens once per activity, since pageLoading is set true only in onCreate.
            if (pageLoading && newProgress == 100) {
                getEmptyView().setVisibility(View.GONE);
                getWebView().setVisibility(View.VISIBLE);
                pageLoading = false;
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    // JS回调接口
    public class JsBridge {
        // Toast提示
        @JavascriptInterface
        public void toastTips(String msg) {
            // An empty message shows no toast.
            if (!msg.isEmpty()) {
                Toast.makeText(SquareActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        // 是否可以播放
        @JavascriptInterface
        public void canPlay(final int state) {
            // 在UI线程中执行
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    playState = state;
                }
            });
        }

        // 获取网络状态
        @JavascriptInterface
        public boolean getNetworkStatus() {
            // Returns the receiver's latest value, read directly on the bridge thread.
            return getNetworkConnected();
        }

        // 获取WIFI状态
        @JavascriptInterface
        public boolean getWifiStatus() {
            return getWifiConnected();
        }

        // 获取用户名
        @JavascriptInterface
        public String getUsername() {
            return AppApplication.UserName;
        }

        // 设置标题
        @JavascriptInterface
        public void setTitle(final String str) {
            // The title view can only be changed on the UI thread, so the update is posted.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(str);
                }
            });
        }

        // 分享
        @JavascriptInterface
        public void clickForShare(final String title, final String content, final String url) {
            // The three values and the share run in one posted runnable, so the share always uses
            // the values from this call.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    setShareTitle(title);
                    setShareContent(content);
                    setShareUrl(url);
                    umengShareForSquare();
                }
            });
        }
    }

    private RelativeLayout getEmptyView() {
        return emptyView;
    }

    private WebView getWebView() {
        return webView;
    }

    private Handler getHandler() {
        return uiHandler;
    }

    private Boolean getWifiConnected() {
        return wifiConnected;
    }

    private Boolean getNetworkConnected() {
        return networkConnected;
    }
}
