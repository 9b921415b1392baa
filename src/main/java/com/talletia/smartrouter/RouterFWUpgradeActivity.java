/*
 * Drives a router firmware upgrade screen: it asks the router manager for the latest version,
 * shows the result, and on confirmation starts the upgrade and tracks it until the router reports
 * a version again. Callbacks from the router manager and two self-reposting runnables do not touch
 * views directly; they post messages whose code sits in arg2 to the UpgradeHandler, which updates
 * the UI on the thread that created it in onCreate. Shared fields such as countdown, pollCount,
 * needCheckServer, showDialog and isUpgrading carry state between these paths. onCreate must bind
 * views and obtain routerManage before the version check starts, because every later callback uses
 * them.
 */
package com.talletia.smartrouter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.touchmenotapps.widget.radialmenu.progress.widget.RadialProgressWidget;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.ConnectWifiDialogActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import lib.zte.router.business.CPEManage;
import lib.zte.router.business.RouterManage;
import lib.zte.router.util.ZNotify;

public class RouterFWUpgradeActivity extends HomecareActivity {

    // setup toolbar
    public Toolbar toolbar;

    public RouterManage routerManage;

    public Button upgradeButton;

    public TextView resultText;

    public LinearLayout updateLayout;

    public WebView webView;

    /**
     * Progress ticks left in the current upgrade; the dial shows 100 - countdown, so 100 means 0%
     * and each 4 s tick adds one point.
     */
    public int countdown;

    public RadialProgressWidget progressWidget;

    public TextView newestVersionText;

    public android.os.PowerManager.WakeLock mWakeLock;

    /**
     * Filled in by bindViews before any wake lock can be created, since newWakeLock only runs once
     * an upgrade starts.
     */
    public String mWakeLockTag = "";

    /**
     * Holds the description from a failed version query, shown in newestVersionText when no
     * upgrade is needed.
     */
    public String error;

    public TextView tipsText;

    public ImageView logoImage;

    public RouterFWUpgradeActivity activity;

    /**
     * True until the first version result arrives; checkLatestVersion shows the loading dialog
     * only while it is true, so later re-checks run without it.
     */
    public boolean showDialog;

    /**
     * Message codes carried in msg.arg2, not msg.what; every sender and the handler's switch must
     * use arg2 for them to match.
     */
    public static final int MSG_NO_UPGRADE_NEEDED = 0;

    public static final int MSG_LATEST_VERSION_FOUND = 1;

    public static final int MSG_UPGRADE_START = 2;

    public static final int MSG_GET_VERSION_FAILED = 3;

    public static final int MSG_PROGRESS_TICK = 4;

    public static final int MSG_UPGRADE_SUCCESS = 5;

    public static final int MSG_UPGRADE_FAILED = 6;

    public static final int MSG_CONNECTION_LOST = 7;

    public static final int MSG_POLL_DEVICE_INFO = 8;

    public static final int MSG_SHOW_ERROR = 9;

    public Handler handler17;

    /**
     * Spacing of the device-info polls; 24 polls cover about 192 s.
     */
    public final int IntervalBig = 8000; // ms

    /**
     * Spacing of progress ticks and the unit of the wake-lock length: 100 ticks give 400000 ms,
     * about 400 s.
     */
    public final int Intervalshort = 4000; // ms

    /**
     * Set after any failure; the next confirmed upgrade then re-fetches the latest version first,
     * and getLastVersionListener starts the upgrade straight from that result.
     */
    public boolean needCheckServer;

    public RadialProgressWidget.OnRadialViewValueChanged listener;

    /**
     * Runs every state change of the screen; each case rewrites the views for one outcome, and the
     * failure cases re-enable the button and restore the web view so the user can try again.
     */
    public class UpgradeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Messages can still be queued after the activity starts finishing; skipping them
                // keeps views from being touched on a closing screen.
                if (RouterFWUpgradeActivity.this.isFinishing())
                    return;

                switch (msg.arg2) {
                case MSG_NO_UPGRADE_NEEDED:
                    needCheckServer = false;
                    logoImage.setImageResource(com.welvitor.homecare.R.drawable.logo);
                    newestVersionText.setText(error);
                    newestVersionText.setVisibility(View.VISIBLE);
                    progressWidget.setVisibility(View.VISIBLE);
                    resultText.setText(R.string.router_upgrade_info_noneed);
                    updateLayout.setVisibility(View.GONE);
                    break;
                case MSG_LATEST_VERSION_FOUND:
                    logoImage.setImageResource(R.drawable.logo);
                    updateLayout.setVisibility(View.VISIBLE);
                    // Shows the heading string and, on its own line, the version string the router
                    // manager reports from the server.
                    resultText.setText(getString(R.string.router_fw_latest_version) + "\n"
                            + routerManage.getServerVersion());
                    upgradeButton.setVisibility(View.VISIBLE);
                    progressWidget.setVisibility(View.INVISIBLE);
                    tipsText.setText(Html.fromHtml(getString(R.string.router_upgrade_tips)));
                    webView.loadUrl(routerManage.getDescription());
                    // Keeps links clicked in the release notes inside this WebView: loading the
                    // URL here and returning true stops the system from handing it to another app.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });

                    break;
                case MSG_UPGRADE_START:
                    upgradeButton.setEnabled(false);
                    upgradeButton.setBackgroundResource(R.drawable.button_disable);
                    upgradeButton.setTextColor(getResources().getColor(R.color.edittext_hint));
                    // Starts the progress loop 4 s from now and holds a partial wake lock for the
                    // whole countdown, e.g. 100 × 4000 = 400000 ms.
                    handler17.postDelayed(mUpdateProgerssRunnable, Intervalshort);
                    acquireWakeLock(countdown * Intervalshort);
                    break;
                case MSG_GET_VERSION_FAILED:
                    loadingDialog.dismiss();
                    logoImage.setImageResource(R.drawable.error);
                    needCheckServer = true;
                    resultText.setText(R.string.router_upgrade_dialog_get_fail);
                    upgradeButton.setEnabled(true);
                    upgradeButton.setBackgroundResource(R.drawable.button);
                    upgradeButton.setTextColor(getResources().getColor(com.lzy.okserver.R.color.white));
                    webView.setVisibility(View.VISIBLE);
                    progressWidget.setVisibility(View.INVISIBLE);
                    ZNotify.Notify(RouterFWUpgradeActivity.this, getString(R.string.router_upgrade_dialog_get_fail));
                    break;
                case MSG_PROGRESS_TICK:
                    // A tick posted just before the countdown reached zero is ignored, so the dial
                    // never moves past the final value.
                    if (countdown <= 0)
                        break;

                    refreshProgress();
                    break;
                case MSG_UPGRADE_SUCCESS:
                    isUpgrading = false;
                    resultText.setText(R.string.router_upgrade_success);
                    resultText.setVisibility(View.VISIBLE);
                    updateLayout.setVisibility(View.GONE);
                    ZNotify.Notify(RouterFWUpgradeActivity.this,
                            getString(R.string.router_upgrade_dialog_success));
                    break;
                case MSG_UPGRADE_FAILED:
                    isUpgrading = false;
                    logoImage.setImageResource(R.drawable.error);
                    needCheckServer = true;
                    resultText.setText(R.string.router_upgrade_fail);
                    resultText.setVisibility(View.VISIBLE);
                    upgradeButton.setEnabled(true);
                    upgradeButton.setBackgroundResource(R.drawable.button);
                    upgradeButton.setTextColor(getResources().getColor(com.lzy.okserver.R.color.white));
                    webView.setVisibility(View.VISIBLE);
                    progressWidget.setVisibility(View.INVISIBLE);

                    ZNotify.Notify(RouterFWUpgradeActivity.this,
                            getString(R.string.router_upgrade_dialog_fail));
                    break;
                case MSG_CONNECTION_LOST:
                    isUpgrading = false;
                    logoImage.setImageResource(R.drawable.error);
                    needCheckServer = true;
                    resultText.setText(Html.fromHtml(getResources().getString(
                            R.string.router_upgrade_lost)));
                    upgradeButton.setEnabled(true);
                    upgradeButton.setBackgroundResource(R.drawable.button);
                    upgradeButton.setTextColor(getResources().getColor(com.lzy.okserver.R.color.white));
                    webView.setVisibility(View.VISIBLE);
                    progressWidget.setVisibility(View.INVISIBLE);

                    ZNotify.Notify(RouterFWUpgradeActivity.this,
                            getString(R.string.router_upgrade_dialog_lost));
                    break;
                case MSG_POLL_DEVICE_INFO:
                    routerManage.getDeviceInfo();
                    break;
                case MSG_SHOW_ERROR:
                    showErrorDialog();
                    break;
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isUpgrading = false;

    /**
     * Turns the version query result into a handler message: a success shows the upgrade offer,
     * or, after an earlier failure, starts the upgrade at once; a failure with a description means
     * no upgrade is needed, and a failure without one shows the error dialog.
     */
    public final RouterManage.GetLatestVersionListener getLastVersionListener = new RouterManage.GetLatestVersionListener() {
        @Override
        public void onGetLatestVersion(boolean result, String description) {
            try {
                if (RouterFWUpgradeActivity.this.isFinishing())
                    return;

                if (handler17 != null) {
                    Message msg = handler17.obtainMessage();
                    if (result) {
                        if (!RouterFWUpgradeActivity.this.needCheckServer) {
                            msg.arg2 = MSG_LATEST_VERSION_FOUND;
                        } else {
                            routerManage.upgradeVersion(upgradeListener);
                            // Returns before the loading dialog is dismissed, so it stays up while
                            // the upgrade request runs; the upgrade listener and progress runnable
                            // take over the dialog from here.
                            return;
                        }
                    } else {
                        if (description != null) {
                            msg.arg2 = MSG_NO_UPGRADE_NEEDED;
                            error = description;
                        } else {
                            msg.arg2 = MSG_SHOW_ERROR;
                        }
                    }
                    handler17.sendMessage(msg);
                }
                loadingDialog.dismiss();
                // Later checkLatestVersion calls, such as a retry from the confirm dialog, no
                // longer show the loading dialog.
                showDialog = false;
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Handles the router manager's reply to the upgrade request; zero starts tracking, any other
     * value becomes MSG_GET_VERSION_FAILED and re-enables the button.
     */
    public final RouterManage.UpgradeVersionListener upgradeListener = new RouterManage.UpgradeVersionListener() {

        @Override
        public void onUpgradeVersion(int result) {
            try {
                if (RouterFWUpgradeActivity.this.isFinishing())
                    return;

                Message msg;
                if ((handler17 != null))
                    msg = handler17.obtainMessage();
                else
                    return;
                if (result == 0) {
                    // isUpgrading is true only when a current device exists and is not bound; in
                    // that case tracking moves to the monitoring activity and resumes in onResume
                    // when this screen returns.
                    isUpgrading = (null != CPEManage.getInstance().getCurrentCPEDeivce() && (!CPEManage
                            .getInstance().getCurrentCPEDeivce().isBind()));

                    // Device not bound: show loading and start local upgrade monitoring
                    if (isUpgrading) {
                        // finish sets this flag back to true, so it stays false only while this
                        // screen is open.
                        AppApplication.isOperatorRouter = false;
                        loadingDialog.show();
                        ConnectWifiDialogActivity
                                .startMontioningActivity(RouterFWUpgradeActivity.this,
                                        ConnectWifiDialogActivity.LOCAL_UPGRATE);
                        return;
                    }

                    msg.arg2 = MSG_UPGRADE_START;
                } else {
                    msg.arg2 = MSG_GET_VERSION_FAILED;
                }
                handler17.sendMessage(msg);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

    };

    public Dialog loadingDialog;

    public RouterFWUpgradeActivity() {
        super(R.string.null_tilte, RouterFWUpgradeActivity.class, 2);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        // Restores the flag cleared when a local upgrade starts monitoring, whichever way the
        // screen is closed.
        super.finish();
        AppApplication.isOperatorRouter = true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_fwupgrade_y);
        activity = this;
        handler17 = new UpgradeHandler();

        toolbar = (Toolbar) this.findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
        bindUpgradeButton();
        checkLatestVersion();
    }

    /*
     * (non-Javadoc)
     * @see com.welvitor.homecare.activity.HomecareActivity#isRouter()
     */
    @Override
    public boolean isRouter() {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Drops both runnables and every queued message before the views go away, so no tick or
        // poll runs against a destroyed activity.
        handler17.removeCallbacks(mDeviceInfoRunnable);
        handler17.removeCallbacks(mUpdateProgerssRunnable);
        handler17.removeCallbacksAndMessages(null);
        // The wake lock is not reference counted, so one release frees it however many times
        // acquire ran.
        releaseWakeLock();
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:

            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isUpgrading) {
            // Coming back from local upgrade monitoring restarts tracking at the midpoint: the
            // dial shows 50 and, since the first run sees countdown == 50, device polling starts
            // at once.
            countdown = 50;
            loadingDialog.show();
            // Removing both runnables first keeps a resume from leaving two loops running side by
            // side.
            handler17.removeCallbacks(mUpdateProgerssRunnable);
            handler17.removeCallbacks(mDeviceInfoRunnable);
            handler17.postDelayed(mUpdateProgerssRunnable, Intervalshort);
        }
    }

    /**
     * Every 4 s checks whether the router reports a current version: a non-empty one ends tracking
     * with success or failure; an empty one ticks the dial down until countdown hits zero, which
     * is treated as a lost connection.
     */
    public final Runnable mUpdateProgerssRunnable = new Runnable() {
        public void run() {
            Message msg = new Message();
            if (!routerManage.getCurrentVersion().isEmpty()) {
                loadingDialog.dismiss();
                showDialog = false;

                if (routerManage.isUpgradeSuccess()) {
                    msg.arg2 = MSG_UPGRADE_SUCCESS;
                    handler17.sendMessage(msg);
                    // Zeroing countdown makes any tick still queued a no-op in the handler.
                    countdown = 0;
                    releaseWakeLock();
                    return;
                } else {
                    msg.arg2 = MSG_UPGRADE_FAILED;
                    handler17.sendMessage(msg);
                    countdown = 0;
                    releaseWakeLock();
                    return;
                }
            } else {
                if (countdown <= 0) {
                    msg.arg2 = MSG_CONNECTION_LOST;
                    handler17.sendMessage(msg);
                    releaseWakeLock();
                    return;
                }

                // Halfway through, e.g. after 50 ticks from 100, a separate loop starts asking the
                // router for device info every 8 s, up to 24 times.
                if (countdown == 50) {
                    pollCount = 24;
                    handler17.postDelayed(mDeviceInfoRunnable, IntervalBig);
                }

                msg.arg2 = MSG_PROGRESS_TICK;
                handler17.sendMessage(msg);
                // The decrement runs before the handler processes the tick, so the first tick from
                // 100 draws 1, not 0.
                countdown--;
                handler17.postDelayed(mUpdateProgerssRunnable, Intervalshort);
            }
        }
    };

    public int pollCount;

    /**
     * Polls device info while the router still reports an empty current version; it stops itself
     * once a version appears or pollCount reaches zero.
     */
    public final Runnable mDeviceInfoRunnable = new Runnable() {
        public void run() {
            Message msg = new Message();

            if (!routerManage.getCurrentVersion().isEmpty()) {
                // Clearing pollCount ensures no further poll is scheduled even if one was already
                // due.
                pollCount = 0;
                return;
            }

            if (pollCount > 0) {
                msg.arg2 = MSG_POLL_DEVICE_INFO;
                handler17.sendMessage(msg);
                pollCount--;
                handler17.postDelayed(mDeviceInfoRunnable, IntervalBig);
            } else {
                return;
            }
        }
    };

    /**
     * A zero or negative duration does nothing; otherwise one non-reference-counted partial lock
     * is created on first use and re-acquired with a timeout, so it lapses on its own if never
     * released.
     */
    private void acquireWakeLock(int duration) {
        if (duration > 0) {
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mWakeLockTag);
                mWakeLock.setReferenceCounted(false);
            }
            mWakeLock.acquire(duration);

        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    private void bindUpgradeButton() {
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgradeConfirmDialog(v);
            }
        });
    }

    /**
     * Shows the loading dialog only on the first check, then hands the result to
     * getLastVersionListener.
     */
    private void checkLatestVersion() {
        if (showDialog)
            loadingDialog.show();
        routerManage.getLatestVersion(getLastVersionListener);
    }

    private void bindViews() {

        logoImage = (ImageView) findViewById(R.id.routerUpdateDynicLogo);
        upgradeButton = (Button) findViewById(R.id.routerFWUpgradeBtn);
        progressWidget = (RadialProgressWidget) findViewById(R.id.routerFWUpgradeRadial);
        resultText = (TextView) findViewById(R.id.routerFWUpgradeResult);
        tipsText = (TextView) findViewById(R.id.routerFWUpgradeTips);
        updateLayout = (LinearLayout) findViewById(R.id.routerUpdateLayout);
        webView = (WebView) findViewById(R.id.routerWebview);
        newestVersionText = (TextView) findViewById(R.id.fwupgrade_newest_ver);
        // routerManage comes from the current device, so it must be set here before
        // checkLatestVersion runs in onCreate.
        routerManage = CPEBusinessAdapterAdapter.getRouterManage(CPEManage.getInstance()
                .getCurrentCPEDeivce());
        loadingDialog = new TipDialog(activity);
        showDialog = true;
        mWakeLockTag = "RouterFWUpgradeActivity";
        setupProgressWidget();

    }

    /**
     * Seeds the dial from the window brightness; screenBrightness is -1 when the window follows
     * the system setting, which scales to -100 and is clamped to 0.
     */
    private void setupProgressWidget() {
        progressWidget.setTouchEnabled(false);
        int[] scoreTextColor = { getResources().getColor(R.color.home_blue) };
        progressWidget.setScoreColorRange(scoreTextColor);
        final Window window = getWindow();
        if (window != null) {
            if ((int) (window.getAttributes().screenBrightness * 100) < 0) {
                progressWidget.setCurrentValue(0);
            } else {
                progressWidget.setCurrentValue((int) (window.getAttributes().screenBrightness * 100));
            }
        }
        // refreshProgress passes each new dial value here, which writes value / 100 into the
        // screenBrightness field of the window attributes, e.g. 40 becomes 0.4f.
        listener = new RadialProgressWidget.OnRadialViewValueChanged() {
            @Override
            public void onValueChanged(int value) {
                window.getAttributes().screenBrightness = value / 100.0F;
            }
        };

    }

    private void showErrorDialog() {
        JudgeBottomDialog.getErrorDlgInstance(
                RouterFWUpgradeActivity.this, null).show();

    }

    private void showUpgradeConfirmDialog(View v) {

        // The content is set twice; the second call replaces it with the inflated layout that
        // carries the message text, so the button lookups below find the buttons in that layout.
        final Dialog dialog = new Dialog(activity, R.style.accessdevice_dialog);
        dialog.setContentView(R.layout.black_dialog);

        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.black_dialog, null);

        TextView tx = (TextView) layout.findViewById(R.id.blackDialogMessage);
        tx.setText(R.string.router_upgrade_message);

        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setCanceledOnTouchOutside(false);

        Button no = (Button) dialog.findViewById(R.id.blackDialogNo);
        Button yes = (Button) dialog.findViewById(R.id.blackDialogYes);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A device counts as not bound only when one exists and isBind is false; with no
                // current device the bound path is taken.
                boolean notBound = CPEManage.getInstance().getCurrentCPEDeivce() != null
                        && !CPEManage.getInstance().getCurrentCPEDeivce().isBind();
                // Resetting to 100 puts the dial at 0% and sizes the wake lock later taken in
                // MSG_UPGRADE_START.
                countdown = 100;
                if (!notBound) {
                    refreshProgress();
                    webView.setVisibility(View.INVISIBLE);
                    progressWidget.setVisibility(View.VISIBLE);
                } else { // device not bound: show loading dialog
                    loadingDialog.show();
                    logoImage.setImageResource(R.drawable.logo);
                    updateLayout.setVisibility(View.VISIBLE);
                    resultText.setText(getString(R.string.router_fw_latest_version) + "\n"
                            + routerManage.getServerVersion());
                    upgradeButton.setEnabled(false);
                    upgradeButton.setBackgroundResource(R.drawable.button_disable);
                    upgradeButton.setTextColor(getResources().getColor(R.color.edittext_hint));
                }
                // After a failure the version is fetched again and the upgrade is started from
                // that result rather than here.
                if (!needCheckServer)
                    routerManage.upgradeVersion(upgradeListener);
                else
                    checkLatestVersion();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Draws 100 - countdown on the dial and forwards it to the brightness listener; a negative
     * countdown or a missing listener leaves the dial as it is.
     */
    private void refreshProgress() {
        if (countdown >= 0 && listener != null) {
            progressWidget.setCurrentValue(100 - countdown);
            listener.onValueChanged(progressWidget.getCurrentValue());
            progressWidget.invalidate();
        }
    }

}
