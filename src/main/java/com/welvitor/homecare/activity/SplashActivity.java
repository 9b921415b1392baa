/*
 * Launch screen that first gates on a native signature check, then queues startup dialogs and,
 * once that queue is empty, either shows a cached advertisement image with a countdown or moves on
 * after one second. The dialogs are built the first time the window gains focus. The manager's
 * empty-queue callback calls showAdvOrEnter, which either starts the once-per-second
 * countdownRunnable or posts enterRunnable directly. Both runnables share the main-thread handler
 * and countdownSeconds, and enterRunnable hands off to FreeLoginHelper to open the next screen.
 * onKeyDown asks for two back presses within 2000 ms before exiting, while onBackPressed exits at
 * once.
 */
package com.welvitor.homecare.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.DaemonService;
import com.welvitor.homecare.R;
import com.welvitor.homecare.SystemBarTintManager.SystemBarTintManager;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.dialogManager.DialogManager;
import com.welvitor.homecare.dialogManager.dialogType.PrivacyDialogOperator;
import com.welvitor.homecare.dialogManager.dialogType.PrivacyPermissionOperator;
import com.welvitor.homecare.dialogManager.dialogType.UpgradeDialogOperator;
import com.welvitor.homecare.dialogManager.dialogType.WelcomDialogOperator;
import com.welvitor.homecare.utils.AdvViewUtils;
import com.welvitor.homecare.utils.EventReporter.LaunchEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;
import com.welvitor.homecare.utils.ShortCutsUtil;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.widget.CountdownView;

import java.lang.ref.WeakReference;

import lib.zte.homecare.znative.CylaRo;
import lib.zte.router.ZTERouterSDK;

/**
 * description: 闪屏页面，用于显示不同的广告。
 */
public class SplashActivity extends AppCompatActivity{
    /**
     * Created in onCreateTintManager; setmTintColor does nothing while it is still null.
     */
    public SystemBarTintManager tintManager;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; set to 0 on the
     * exiting press.
     */
    public long lastExitClickTime;
    /**
     * Main-thread handler that carries both runnables; onDestroy and the exit path clear all of
     * its callbacks so no pending entry fires afterwards.
     */
    public final Handler handler = new Handler();
    public DialogManager dialogManager;
    public PERMISSION_STATE permissionState = PERMISSION_STATE.PERMISSION_NEED_CHECK;

    public RelativeLayout advLayout;
    public ImageView advImage;
    public TextView advText;
    public CountdownView countdownView;
    /**
     * True only while a decoded ad image is on screen; when it is false at the end of
     * showAdvOrEnter, the screen advances after one second.
     */
    public boolean advShowing;
    // 广告展示时长
    public int countdownSeconds;

    /**
     * Leaves the splash through FreeLoginHelper, then drops any pending countdown tick so that a
     * queued tick cannot post a second entry.
     */
    public final Runnable enterRunnable = new Runnable() {
        @Override
        public void run() {
            FreeLoginHelper.getInstance().startActivity(SplashActivity.this);
            handler.removeCallbacks(countdownRunnable);
        }
    };

    /**
     * Each tick decrements countdownSeconds, re-posts itself one second later while the value is
     * still above zero, and posts enterRunnable once it reaches zero or below. Example: showTime 3
     * leaves 2, then 1, then 0, so entry is posted about three seconds after the first delayed
     * post; a start of 0 enters on the first tick.
     */
    public final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds > 0) {
                handler.postDelayed(this, 1000);
            }
            else {
                handler.post(enterRunnable);
            }
        }
    };

    /**
     * A nonzero result from the native check counts as valid; zero makes onCreate exit the app.
     */
    private boolean isSignatureValid(){
        return CylaRo.getInstence().checkSignature()!=0;
    }

    /**
     * Operators are added in the order privacy, privacy permission, upgrade, welcome.
     * showAdvOrEnter is reached only through this manager's queue-empty callback, so the ad or the
     * next screen waits until the queue has drained.
     */
    private void initDialog(){
        dialogManager = new DialogManager();
        PrivacyDialogOperator privacyDialogOperator=new PrivacyDialogOperator(this);
        dialogManager.add(privacyDialogOperator);
        dialogManager.setTaskQueueListener(new DialogManager.TaskQueueListener() {
            @Override
            public void queueEmpty() {
                showAdvOrEnter();
            }
        });
        PrivacyPermissionOperator privacyPermissionOperator=new PrivacyPermissionOperator(this);
        dialogManager.add(privacyPermissionOperator);
        UpgradeDialogOperator upgradeDialogOperator = new UpgradeDialogOperator(this, 0);
        dialogManager.add(upgradeDialogOperator);
        WelcomDialogOperator welcomDialogOperator = new WelcomDialogOperator(this);
        dialogManager.add(welcomDialogOperator);
    }

    /**
     * The ad branch is skipped only when a VIEW-action launch set isToVideoSquare, the intent
     * carries "param" and this is the first open. In that case advShowing keeps its value, which
     * is false on a fresh activity, and the one-second entry below runs.
     */
    private void showAdvOrEnter() {
        Intent mIntent = getIntent();
        // 非H5工作圈分享
        if (!(AppApplication.isToVideoSquare && mIntent.hasExtra("param") && MyPreferenceManager.getInstance().isFirstOpen())) {
            advShowing = AdvViewUtils.isShow;
            // 显示广告
            if (advShowing) {
                // 设置广告
                if (!TextUtils.isEmpty(AdvViewUtils.advUrl)) {
                    final String advFilePath = AdvViewUtils.imgPath + AdvViewUtils.advUrl.substring(AdvViewUtils.advUrl.lastIndexOf
                            ("/"));
                    // decodeFile returns null when the file is missing or cannot be decoded, which
                    // falls through to the hidden-layout branch.
                    final Bitmap advBitmap = BitmapFactory.decodeFile(advFilePath);
                    if (advBitmap != null) {
                        // Called with true when the image is shown; the image click handler calls
                        // it with false.
                        AdvViewUtils.advStatistics(true);
                        advImage.setImageBitmap(advBitmap);
                        advLayout.setVisibility(View.VISIBLE);
                        advShowing = true;
                        countdownSeconds = AdvViewUtils.showTime;
                        if (!TextUtils.isEmpty(AdvViewUtils.textColor)) {
                            // Color.parseColor throws IllegalArgumentException for a string it
                            // does not recognise.
                            advText.setTextColor(Color.parseColor(AdvViewUtils.textColor));
                        }
                        // 跳过
                        advLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (countdownSeconds > 0) {
                                    LaunchEventReporter.setLaunchEvent("LaunchSkip");
                                    handler.removeCallbacks(countdownRunnable);
                                    handler.removeCallbacks(enterRunnable);
                                    handler.postAtFrontOfQueue(enterRunnable);
                                    countdownView.skip();
                                    countdownSeconds = 0;
                                }
                            }
                        });
                        // The link opens only when the ad is clickable, its URL starts with http:
                        // or https:, and the countdown is still running. The countdown and entry
                        // are cancelled first and the activity finishes, so FAQActivity replaces
                        // the normal entry path; any "param" bundle is forwarded to it.
                        advImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LaunchEventReporter.setLaunchEvent("LaunchImage");
                                // 广告可以点击
                                if (AdvViewUtils.isClick && !TextUtils.isEmpty(AdvViewUtils
                                        .clickUrl) && (AdvViewUtils.clickUrl.startsWith("http:") || AdvViewUtils
                                        .clickUrl.startsWith("https:"))
                                        && countdownSeconds > 0) {
                                    handler.removeCallbacks(countdownRunnable);
                                    handler.removeCallbacks(enterRunnable);
                                    countdownView.skip();
                                    countdownSeconds = 0;
                                    // 广告统计
                                    AdvViewUtils.advStatistics(false);
                                    final Intent intent = new Intent(SplashActivity.this, FAQActivity.class);
                                    if (getIntent().hasExtra("param")) {
                                        intent.putExtra("param", getIntent().getBundleExtra("param"));
                                    }
                                    intent.putExtra("title", AdvViewUtils.clickUrlTitle);
                                    intent.putExtra("action", 9999);
                                    intent.putExtra("url", AdvViewUtils.clickUrl);
                                    SplashActivity.this.startActivity(intent);
                                    SplashActivity.this.finish();
                                }
                            }
                        });
                        countdownView.setEndTime(countdownSeconds);
                        // The first tick comes a full second after the image appears.
                        handler.postDelayed(countdownRunnable, 1000);
                    }
                    else {
                        advLayout.setVisibility(View.GONE);
                        advShowing = false;
                    }
                }
                else {
                    advLayout.setVisibility(View.GONE);
                    advShowing = false;
                }
            }
        }
        // 没有广告
        if (!advShowing) {
            // Without an ad, the screen advances after a fixed one-second delay.
            handler.postDelayed(enterRunnable, 1000);
        }
    }

    /**
     * The activity is stored as a weak reference in the app-wide list so that list does not keep
     * it alive; DaemonService is then started.
     */
    public void registerActivityAndStartDaemon(){
        AppApplication.allActivity.add(new WeakReference<>(this));
        Intent mIntent = new Intent(this, DaemonService.class);
        startService(mIntent);
    }

    public boolean bCheckCrc32(){
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back from the splash exits the whole app instead of returning to a previous screen.
        AppApplication.getInstance().exitApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set, and the theme is set before
        // super.onCreate so the window is built with it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ZTERouterSDK.startMqttServer();
        // 重置退出的全局状态标志
        AppApplication.isExit = false;
        setTheme(R.style.Theme_Homecare_White_ToolBarThings);
        super.onCreate(savedInstanceState);
        // A failed check exits and finishes before any layout, ad or dialog setup; the return
        // stops the rest of onCreate.
        if (!isSignatureValid()){
            AppApplication.getInstance().exitApp();
            finish();
            return;
        }

        FreeLoginHelper.init();

        // 创建快捷方式进入
        // 需要立即执行的快捷方式
        final String param = getIntent().getStringExtra("shortcuts");
        if (param != null) {
            // The splash closes when the shortcut helper reports that it started its target right
            // away; otherwise startup continues normally.
            if (ShortCutsUtil.startImmediatelyShortCutsActivity(this, param)) {
                finish();
                return;
            }
        }
        // 被带到前台的启动直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // The flag marks a launch that only brought the existing task forward, so this
            // instance finishes without showing anything.
            finish();
            return;
        }

        setContentView(R.layout.splash);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
        // AdvViewUtils has to be initialised before showAdvOrEnter reads its static fields; that
        // happens here, before window focus triggers initDialog.
        AdvViewUtils.init(SplashActivity.this);
        advLayout = (RelativeLayout) findViewById(R.id.advLayout);
        advImage = (ImageView) findViewById(R.id.advImg);
        advText = (TextView) findViewById(R.id.advTxt);
        countdownView = (CountdownView) findViewById(R.id.countdownView);
        // 注册Activity到全局中与启动守护进程
        registerActivityAndStartDaemon();
        // 带scheme的启动，单独处理
        Intent intent = getIntent();
        // A VIEW action sets the global isToVideoSquare flag that showAdvOrEnter checks; this file
        // only ever sets it to true.
        if (intent != null && intent.getAction() != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                AppApplication.isToVideoSquare = true;
            }
        }
        // The tint manager must exist before setmTintColor, which otherwise returns without
        // changing anything.
        onCreateTintManager();
        setmTintColor(R.color.transparent);
        hideBottomUIMenu();
        NewLog.crashLog();
    }

    /**
     * controller tint manager display
     */
    public void onCreateTintManager(){
        // The translucent status bar is requested only on API 19 and above, but the tint manager
        // is created on every version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
    }

    /**
     * set tint manager color
     * @param resTintRes
     */
    public void setmTintColor(int resTintRes){

        if(tintManager==null){
            return;
        }
        tintManager.setStatusBarTintResource(resTintRes);
    }

    @TargetApi(19)
         public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        if(null == win){
            return ;
        }
        // Only the FLAG_TRANSLUCENT_STATUS bit is set or cleared; the other window flags are kept,
        // then the attributes are written back.
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void hideBottomUIMenu() {
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        // API 12 to 18 only hides the navigation bar. API 19 and up also lays content out full
        // screen and uses sticky immersive mode, so swiped-in bars hide again. API 11 and below
        // change nothing.
        if (SDK_INT > Build.VERSION_CODES.HONEYCOMB && SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as the ad click's "param"
        // lookup, see the newest one.
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event
                .getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {

            long currentTime = System.currentTimeMillis();
            // Example: presses at 10000 ms and 11500 ms differ by 1500, so the second exits;
            // presses at 10000 ms and 12500 ms show the hint again. The first press always shows
            // the hint because lastExitClickTime starts at 0.
            if (currentTime - lastExitClickTime > 2000) {
                lastExitClickTime = currentTime;
                Toast.makeText(this, getString(R.string.more_click_to_exit),
                        Toast.LENGTH_SHORT).show();
            } else {
                lastExitClickTime = 0;
                // Pending countdown and entry runnables are cleared before exiting so that no next
                // screen starts.
                handler.removeCallbacksAndMessages(null);
                AppApplication.getInstance().exitApp();
                finish();
            }
            // Both presses are consumed, so the default back handling does not run for them.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResume() {
        super.onResume();
        // dialogManager is null until the first window focus, so nothing is re-shown before then.
        if (dialogManager != null)
            dialogManager.showAgain();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handler stops a pending entry from starting the next screen after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (dialogManager != null)
            dialogManager.destroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Dialogs are built on first focus only; a non-null dialogManager prevents rebuilding on
        // later focus changes.
        if(hasFocus && dialogManager == null){
            initDialog();
        }
    }
}
