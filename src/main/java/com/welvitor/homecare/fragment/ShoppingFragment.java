/*
 * Hosts the shopping mall web page in a WebView inside a pull-to-refresh layout, with a separate
 * loading and error view that stands in for the page while it loads or after it fails. Navigation
 * callbacks from PageWebViewClient update the view state and the refresh, bottom bar and toolbar
 * controls through one delayed Handler task, so only the most recently scheduled update runs.
 * Login is tied to the page through a handful of flags: a login link captures targetUrl and opens
 * the native login, and updateData later loads the token page once per login.
 * FileChooserChromeClient and onActivityResult carry a gallery or camera image back to the page's
 * upload callback, and JsShareBridge lets page script open the share panel.
 */
package com.welvitor.homecare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.welvitor.homecare.share.ShareEntity;
import com.welvitor.homecare.umeng.UMShareAgent;
import com.welvitor.homecare.umeng.UMShareData;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Login;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.utils.FrameworkUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.widget.reflash.PtrDefaultHandler;
import com.welvitor.homecare.widget.reflash.PtrFrameLayout;
import com.welvitor.homecare.widget.reflash.PtrHandler;
import com.welvitor.homecare.widget.reflash.custom.PtrlMeiTuanFrameLayout;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import lib.zte.homecare.utils.CommandConstants;

import org.json.JSONObject;

public class ShoppingFragment extends Fragment {

    public static final String webCacheDir = "/webcache";
    /**
     * Resolved once when the fragment is constructed, so later changes to the server info are not
     * seen by the methods that read this field; isHomeUrl reads the server info again on each
     * call.
     */
    public final String serverUrl = AppApplication.getServerInfo().getZtemall();
    public WebView webView;
    public PtrlMeiTuanFrameLayout refreshLayout;
    public LinearLayout loadingLayout;
    public ImageView loadingImage;
    public TextView loadingText;
    public TextView loadingRefresh;
    /**
     * targetUrl holds the page the mall asked to return to after the app login; lastUrl holds the
     * last http(s) page navigated to, excluding the customer center and cart pages, and is
     * reloaded for logged-out users.
     */
    public String targetUrl, lastUrl;
    /**
     * Set when the login link was intercepted, so that the next logged-out updateData reloads the
     * current page once instead of navigating.
     */
    public boolean pendingReload;
    public Handler handler;
    /**
     * Mirrors the latest setUserVisibleHint value; onResume and the login interception only act
     * while it is true.
     */
    public boolean userVisible;
    /**
     * Set by onReceivedError so that the onPageFinished which follows a failed load keeps the
     * error view instead of showing the page.
     */
    public boolean loadFailed;
    /**
     * True once the access token has been passed to the mall in the current login; it stops
     * updateData from loading the token page again and tells syncLoginState that a logout needs
     * clearing.
     */
    public boolean tokenSynced;

    /**
     * Only one of these two upload callbacks is expected to be pending at a time: the first is
     * filled by the openFileChooser overloads, the second by onShowFileChooser, and each is
     * cleared after its result is delivered.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * File the camera is told to write into; it is delivered when the picker returns RESULT_OK
     * without a data intent.
     */
    public Uri cameraImageUri;
    /**
     * Request code that onActivityResult uses to pick out the image chooser's result from other
     * results.
     */
    public final int fileChooserRequestCode = 1234;

    public static ShoppingFragment newInstance() {
        return new ShoppingFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        loadingImage = (ImageView) view.findViewById(R.id.loading_img);
        loadingText = (TextView) view.findViewById(R.id.loading_tv);
        loadingRefresh = (TextView) view.findViewById(R.id.loading_refresh);
        handler = new Handler();

        // Script must run for the mall page and for the ShoppingMallObj bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAllowFileAccess(false);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new JsShareBridge(), "ShoppingMallObj");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setDatabaseEnabled(true);
        // Database and app cache share one directory under the app's files dir
        String dir = getActivity().getFilesDir().getAbsolutePath() + webCacheDir;

        webView.getSettings().setDatabasePath(dir);
        webView.getSettings().setAppCachePath(dir);
        webView.getSettings().setAppCacheEnabled(true);

        // Images are blocked while loading and unblocked once the page has finished
        webView.getSettings().setBlockNetworkImage(true);

        // Downloads are handed over to an external browser
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lib.zte.homecare.utils.Utils.startActivity(getActivity(), intent);
            }
        });

        // MIXED_CONTENT_COMPATIBILITY_MODE exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new FileChooserChromeClient());
        // Goes through setWebCookie, which first removes all session cookies before it sets this
        // one for serverUrl.
        setWebCookie("downloadFiles", "true");

        refreshLayout = (PtrlMeiTuanFrameLayout) view
                .findViewById(R.id.fragment_rotate_header_with_text_view_frame);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes the WebView as the content view, so whether a pull may start depends on
                // the WebView's own scroll position.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clears an earlier failure so that the onPageFinished after this reload shows the
                // page again.
                loadFailed = false;
                if (FrameworkUtils.isNetworkConnected(AppApplication.getAppContext())) {
                    showLoadingState(true);
                    webView.reload();
                } else {
                    showLoadingState(false);
                    Toast.makeText(AppApplication.getInstance(), R.string.cloud_net_error,
                            Toast.LENGTH_SHORT).show();
                    // Offline, no page load follows to close the header, so the refresh is
                    // completed here; online, onPageFinished calls refreshComplete.
                    refreshLayout.refreshComplete();
                }
            }
        });

        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.disableWhenHorizontalMove(true);
        // The retry text runs a reload and shows the loading animation; the animation stays until
        // onPageFinished or onReceivedError replaces it.
        loadingRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                showLoading();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only while the fragment is the visible page; setUserVisibleHint handles the
        // moment it becomes visible.
        if (userVisible) {
            updateData();
        }
    }

    /**
     * Sets a session cookie for the mall server.
     **/
    private void setWebCookie(String key, String value) {
        CookieSyncManager.createInstance(AppApplication.getAppContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Removes every session cookie in the WebView cookie store, not only the mall's, before
        // the new pair is set for the server URL.
        cookieManager.removeSessionCookie();
        String cookieInfo = key + "=" + value;
        cookieManager.setCookie(serverUrl, cookieInfo);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Shows the web content on success, or the error view otherwise.
     */
    private void showLoadingState(boolean loadSuccess) {
        if (loadSuccess) {
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingRefresh.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            try {
                Drawable drawable = loadingImage.getDrawable();
                // A running loading animation is stopped before its drawable is replaced by the
                // failure image.
                if (drawable != null && drawable instanceof AnimationDrawable
                        && ((AnimationDrawable) drawable).isRunning()) {
                    ((AnimationDrawable) drawable).stop();
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }

            loadingText.setText(R.string.zhc_shopping_webview_error);
            loadingImage.setImageResource(R.drawable.load_failed);
        }
    }

    /**
     * Shows the loading animation.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingRefresh.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.GONE);

        loadingText.setText(R.string.loading_and_wait);
        // The cast that follows needs device_loading to inflate as an AnimationDrawable, or it
        // throws ClassCastException.
        loadingImage.setImageResource(R.drawable.device_loading);
        ((AnimationDrawable) loadingImage.getDrawable()).start();
    }

    // Whether the url is the mall's home page
    private boolean isHomeUrl(String url) {
        // Matches the bare server URL with or without a trailing slash, ignoring case, and the
        // login and main pages by prefix; the prefix checks are case-sensitive.
        String serverUrl = AppApplication.getServerInfo().getZtemall();
        return url.equalsIgnoreCase(serverUrl + "/") || url.equalsIgnoreCase(serverUrl)
                || url.startsWith(serverUrl + "/loginm.html;session")
                || url.startsWith(serverUrl + "/main.html");
    }

    // Whether the url is a page of the mall server
    private boolean isServerPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only hosts are compared, ignoring case, so any path or scheme on the mall host counts; a
        // URL without a host gives false.
        String pageHost = Uri.parse(url).getHost();
        String serverHost = Uri.parse(serverUrl).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(serverHost);
    }

    // Whether the url is the app login link or belongs to the mall server
    private boolean matchesLoginUrl(String urlNoParam){
        // True for the app login link and also for any URL that starts with serverUrl, so every
        // mall page matches here.
        if (urlNoParam.contains("app.listen/applogin?targetUrl")) {
            return true;
        } else if(urlNoParam.startsWith(serverUrl)){
            return true;
        } else {
            return false;
        }
    }

    private void showBottomBar(boolean show) {
        try {
            // Any failure, such as a null activity or an activity of another type, is caught and
            // ignored; the bar is touched only when page index 2 is selected in MainActivity.
            MainActivity activity = (MainActivity) getActivity();
            if (activity.getPage() != 2)
                return;

            activity.showBottomBar(show);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    private void setRefreshLayoutEnabled(boolean enabled) {
        if (enabled) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    private void controlToolBar(boolean show) {
        try {
            // Same page-2 guard and exception handling as showBottomBar.
            MainActivity activity = (MainActivity) getActivity();
            if (activity.getPage() != 2)
                return;
            activity.controlToolBar(show, getResources().getDrawable(R.drawable.nav_back));
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    public class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Payment links are opened by the payment apps
            try {
                // Payment scheme links are handed to whatever app handles them and kept out of the
                // WebView by returning true.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent weChatIntent = new Intent();
                    weChatIntent.setAction(Intent.ACTION_VIEW);
                    weChatIntent.setData(Uri.parse(url));
                    lib.zte.homecare.utils.Utils.startActivity(getActivity(), weChatIntent);
                    return true;
                }
                else if (url.startsWith("alipays://platformapi/startApp?")) {
                    Intent aliIntent = new Intent();
                    aliIntent.setAction(Intent.ACTION_VIEW);
                    aliIntent.setData(Uri.parse(url));
                    lib.zte.homecare.utils.Utils.startActivity(getActivity(), aliIntent);
                    return true;
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }

            // Every in-page navigation clears the failure flag, blocks images until the page
            // finishes, and schedules a state update 500 ms later.
            loadFailed = false;
            webView.getSettings().setBlockNetworkImage(true);
            scheduleStateUpdate(isHomeUrl(url), matchesLoginUrl(url), 500);

            // Schemes other than http and https are swallowed by returning true, so the WebView
            // never tries to load them.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (url.contains("app.listen/applogin?targetUrl")) {
                    // The login link is obeyed only when the current page is on the mall host;
                    // otherwise it is dropped.
                    if (!isServerPage(view.getUrl())) {
                        return true;
                    }
                    // Keeps the segment right after the first "targetUrl=" marker, so a link
                    // ending in "targetUrl=abc" stores "abc" for updateData to pass on after
                    // login.
                    targetUrl = url.split("targetUrl=")[1];
                    if (userVisible) {
                        Login.startActivity(getActivity());
                    }
                    // The login screen is opened only while visible, yet the reload is always
                    // armed for the next logged-out updateData.
                    pendingReload = true;
                    return true;
                }
                if (!url.contains("customercenter") && !url.contains("myshoppingmcart")) {
                    lastUrl = url;
                }
            } else {
                return true;
            }

            // Returning false lets the WebView load the http(s) URL itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After a failed load the error view stays on screen; only a successful load schedules
            // the state update and shows the page.
            if (!loadFailed) {
                scheduleStateUpdate(isHomeUrl(url), matchesLoginUrl(url),100);
                showLoadingState(true);
            }

            loadFailed = false;
            webView.getSettings().setBlockNetworkImage(false);
            // Also closes a pull-to-refresh header left open by onRefreshBegin.
            refreshLayout.refreshComplete();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            loadFailed = true;

            // With both flags true, refresh and the bottom bar are enabled and controlToolBar
            // receives false, so the user can pull to retry from the error state.
            scheduleStateUpdate(true, true, 50);
            Toast.makeText(AppApplication.getInstance(), R.string.cloud_net_error,
                    Toast.LENGTH_SHORT).show();
            showLoadingState(false);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private void scheduleStateUpdate(final boolean showRefresh,final boolean showToolBar, long delay){
        // Drops every pending task on this Handler, so a quick series of calls runs only the last
        // one, after its own delay.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: for the home URL both flags are true, so refresh is enabled, the bottom
                // bar is shown and controlToolBar gets false; for a mall sub-page showRefresh is
                // false, so refresh is disabled and the bottom bar hidden.
                setRefreshLayoutEnabled(showRefresh);
                showBottomBar(showRefresh);
                controlToolBar(!showToolBar);
            }
        }, delay);
    }

    public class FileChooserChromeClient extends WebChromeClient {


        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            NewLog.debug("ShopDebug", "\u8fd0\u884c\u65b9\u6cd5 openFileChooser-1");
            uploadMessage = uploadMsg;
            openCameraChooser();
        }


        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            NewLog.debug("ShopDebug", "\u8fd0\u884c\u65b9\u6cd5 openFileChooser-2 (acceptType: " + acceptType + ")");
            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                String capture) {
            NewLog.debug("ShopDebug",
                    "\u8fd0\u884c\u65b9\u6cd5 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture
                            + ")");
            openFileChooser(uploadMsg);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg,
                FileChooserParams fileChooserParams) {

            NewLog.debug("ShopDebug", "\u8fd0\u884c\u65b9\u6cd5 onShowFileChooser");
            // Returning true below commits the fragment to answering this callback;
            // onChooseAboveResult answers it, with null on cancel.
            filePathCallback = uploadMsg;
            openCameraChooser();

            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            NewLog.debug("onConsoleMessage",
                    consoleMessage.message() + " line: " + consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }
    }

    // Offers the gallery picker together with a camera capture into a new image file
    private void openCameraChooser() {
        try {
            // The camera file is named with the current time to the second, so two captures within
            // the same second get the same path.
            String dir =
                    AppApplication.fileIO.getImageFileDirectory("homecare") + File.separator
                            + Environment.DIRECTORY_PICTURES + File.separator;
            String fileName = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss",
                    Calendar.getInstance(Locale.CHINA)) + ".jpg";
            cameraImageUri = Uri.fromFile(new File(dir + fileName));
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            Intent libPhotoIntent =
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            Intent chooserIntent =
                    Intent.createChooser(libPhotoIntent, getString(R.string.zhc_shopping_image_chooser));
            // The gallery pick is the chooser's main intent and the camera capture is added as an
            // extra initial choice.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {takePhotoIntent});

            startActivityForResult(chooserIntent, fileChooserRequestCode);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == fileChooserRequestCode) {
            try {
                // The older single-URI callback is checked first; at most one of the two is
                // expected to be non-null.
                if (uploadMessage != null) {
                    onChooseBelowResult(resultCode, intent);
                } else if (filePathCallback != null) {
                    onChooseAboveResult(resultCode, intent);
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Delivers the chosen image to the multi-uri file chooser callback.
     *
     * @param resultCode
     * @param intent
     */
    private void onChooseAboveResult(int resultCode, Intent intent) {
        NewLog.debug("ShopDebug", "\u8fd4\u56de\u8c03\u7528\u65b9\u6cd5--chooseAbove");

        // Remains null when the picker returned RESULT_OK with an intent that carries no data, and
        // null then goes to the page.
        Uri[] results = null;

        if (Activity.RESULT_OK == resultCode) {
            // scan
            scanSavedImage();

            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    results = new Uri[] {result};
                    for (int i = 0, length = results.length; i < length; i++)
                        NewLog.debug("ShopDebug", "\u7cfb\u7edf\u8fd4\u56deURI\uff1a" + results[i]);
                } else {
                    results = null;
                }

                filePathCallback.onReceiveValue(results);
            } else {
                NewLog.debug("ShopDebug", "\u81ea\u5b9a\u4e49\u7ed3\u679c\uff1a" + cameraImageUri);
                filePathCallback.onReceiveValue(new Uri[] {cameraImageUri});
            }
        } else {
            filePathCallback.onReceiveValue(null);
        }
        // Cleared so that a later onActivityResult does not answer a callback that has already
        // been used.
        filePathCallback = null;
    }

    // Asks the media scanner to index the captured image
    private void scanSavedImage() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(cameraImageUri);
        // Uses getActivity(), so it relies on the fragment still being attached when the result
        // arrives.
        getActivity().sendBroadcast(intent);
    }

    /**
     * Delivers the chosen image to the single-uri upload callback.
     *
     * @param resultCode
     * @param intent
     */
    private void onChooseBelowResult(int resultCode, Intent intent) {
        NewLog.debug("ShopDebug", "\u8fd4\u56de\u8c03\u7528\u65b9\u6cd5--chooseBelow");

        if (Activity.RESULT_OK == resultCode) {
            // scan
            scanSavedImage();

            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    Uri value = null;
                    NewLog.debug("ShopDebug", "\u7cfb\u7edf\u8fd4\u56deURI\uff1a" + result);
                    value = result;

                    uploadMessage.onReceiveValue(value);
                } else {
                    uploadMessage.onReceiveValue(null);
                }
            } else {
                NewLog.debug("ShopDebug", "\u81ea\u5b9a\u4e49\u7ed3\u679c\uff1a" + cameraImageUri);
                uploadMessage.onReceiveValue(cameraImageUri);
            }
        } else {
            uploadMessage.onReceiveValue(null);
        }

        // Cleared after every outcome so that the next chooser can install a fresh callback.
        uploadMessage = null;
    }

    @Override
    public void onStop() {
        // Checks for a logout while the fragment is going to the background, before the superclass
        // stops it.
        syncLoginState();
        super.onStop();
    }

    public boolean canGoBack() {
        try {
            // Exceptions, such as a null webView before the view exists, make this report false.
            return webView.canGoBack();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void goBack() {
        try {
            if (canGoBack()) {
                webView.goBack();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs out of the mall page and resets the login state.
     */
    public void restoreDate() {
        // The logout URL is put into CommandConstants and read back under the same key; the
        // WebView loads it only when the lookup gives a value.
        CommandConstants.putkey(serverUrl + "/applogout.htm", serverUrl + "/applogout.htm");
        String urlInfo = CommandConstants.getMap().get(serverUrl + "/applogout.htm");

        if (null != urlInfo) {
            webView.loadUrl(urlInfo);
        }
        // Clearing tokenSynced makes the next updateData after a login pass the token again.
        tokenSynced = false;
        targetUrl = "";
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        userVisible = isUserVisible;
        // This hint can arrive before onCreateView, so only updateData is guarded by the webView
        // check; syncLoginState touches the WebView only after tokenSynced was set by updateData,
        // which needs a view.
        syncLoginState();
        if (isUserVisible && webView != null) {
            updateData();
        }
    }

    // Bridge exposed to the mall page's JavaScript
    public class JsShareBridge {
        @JavascriptInterface
        public void clickForShare(final String json) {
            // JavaScript interface methods are called off the main thread, so the parsing and
            // share UI run on the Handler created in onCreateView.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getString throws when any of the three keys is missing, and that case
                        // shows the toast as well.
                        JSONObject jsonData = new JSONObject(json);
                        String picUrl = jsonData.getString("picUrl");
                        String shareUrl = jsonData.getString("shareUrl");
                        String describe = jsonData.getString("describe");
                        umengShareForSquare(shareUrl, picUrl, describe);
                    } catch (Exception e) {
                        Toast.makeText(AppApplication.getInstance(), "\u975e\u6cd5\u7684json\u5b57\u7b26\u4e32",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /** Shares the mall page the script named as a link, on the share panel (as ImageBase.umengShare does). */
    public void umengShareForSquare(String shareUrl, String picUrl, String describe) {
        // Skips sharing when the fragment is detached or its activity is finishing, since the
        // share panel needs a live window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        UMShareAgent shareAgent = UMShareAgent.getInstance(getActivity());
        shareAgent.oneKeyShare(new UMShareData(new ShareEntity(), describe, describe, shareUrl));
        shareAgent.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * After the user has logged out, clears the web cache and reloads the mall home page.
     */
    private void syncLoginState() {
        // Only acts when no user name is set; targetUrl is dropped in every such call.
        if (TextUtils.isEmpty(AppApplication.UserName)) {
            targetUrl = null;
            // A token passed while logged in means the page still holds that session, so the cache
            // is cleared and the mall address is loaded again.
            if (tokenSynced) {
                tokenSynced = false;
                Utils.clearWebviewCache(AppApplication.getAppContext());
                CommandConstants.putkey(serverUrl, serverUrl);
                String urlInfo = CommandConstants.getMap().get(serverUrl);
                if (urlInfo != null) {
                    webView.loadUrl(urlInfo);
                }
            }
        }

    }

    /**
     * Loads the mall page, passing the access token once after login.
     */
    public void updateData() {
        CommandConstants.putkey(serverUrl, serverUrl);
        // The server URL is put into CommandConstants and read back under the same key; nothing
        // loads when the lookup gives null.
        String urlInfo = CommandConstants.getMap().get(serverUrl);
        if (null != urlInfo) {
            if (!TextUtils.isEmpty(AppApplication.UserName)) {
                // Example: logged in, tokenSynced false and targetUrl "abc" loads apploginsucc.htm
                // with the token and targetUrl=abc; tokenSynced then becomes true, so later calls
                // in the same login load nothing.
                if (!tokenSynced) {
                    if (!TextUtils.isEmpty(targetUrl)) {
                        webView.loadUrl(urlInfo + "/apploginsucc.htm?token="
                                + AppApplication.access_token + "&targetUrl=" + targetUrl);
                    } else {
                        webView.loadUrl(urlInfo + "/apploginsucc.htm?token="
                                + AppApplication.access_token);
                    }
                }
                tokenSynced = true;
            } else {
                // Logged out: with no lastUrl the home page loads; with lastUrl and no targetUrl,
                // lastUrl loads; with both set, only a pending reload from the login link runs.
                if (TextUtils.isEmpty(lastUrl)) {
                    webView.loadUrl(urlInfo);
                } else if (TextUtils.isEmpty(targetUrl)) {
                    webView.loadUrl(lastUrl);
                } else if (pendingReload) {
                    webView.reload();
                    pendingReload = false;
                }
                targetUrl = null;
            }
        }
    }
}
