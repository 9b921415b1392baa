/*
 * Drives a camera firmware-upgrade screen as a small state machine: every UI change is a Message
 * whose arg2 code the UpgradeHandler maps to one panel, after first hiding all the others.
 * onCreate reads the camera and its firmware fields from the launching Intent, and initViews then
 * queues code 1 or 0 depending on whether a refresh is pending. The upgrade button sends a
 * firmware-refresh request, and its success callback queues code 9, which notifies subscribers and
 * closes this screen and its parent. A timed progress runnable counts progress down from 100 while
 * a partial wake lock is held, starts a status countdown at the half-way mark, and ends in the
 * success, failure or timeout panel. Progress also decides whether back navigation may close the
 * screen.
 */
package com.welvitor.homecare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.eventbus.UpdateRomMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Router FW upgrade activity.
 */
public class RouterFWUpgradeActivity extends HomecareActivity implements ResponseListener {
    /**
     * Interval for progress update.
     */
    private final int PROGRESS_INTERVAL = 3600;

    /**
     * Interval for upgrade progress status checking.
     */
    private final int UPGRADE_RETRY_INTERVAL = 5000;

    /**
     * Action bar.
     */
    private ActionBar actionBar;

    /**
     * Remaining upgrade progress, counting down from 100.
     */
    private int progress;

    /**
     * Remaining status checks, started once the progress reaches half way.
     */
    private int timeoutCount;

    /**
     * Wake lock.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Wake lock tag.
     */
    private String wakeLockTag = "";

    /**
     * Version before upgrading.
     */
    private String versionBeforeUpgrade = "";

    /**
     * Version after upgrading; "" means still upgrading.
     */
    private String upgradedVersion = "";

    /**
     * Current FW version.
     */
    private String currentVersion;

    /**
     * Newest FW version.
     */
    private String newestVersion;

    /**
     * Release notes URL.
     */
    private String releaseNotesUrl;

    /**
     * FW Refresh flag:
     * false: 不需要更新
     * true: 需要更新
     */
    private boolean fwRefresh;

    /**
     * Parent activity name.
     */
    private String parentName;

    /**
     * Camera object.
     */
    private Camera camera;

    /**
     * Layout for upgrade need.
     */
    private LinearLayout needLayout;

    /**
     * Layout for newest info.
     */
    private LinearLayout newestLayout;

    /**
     * Layout for upgrade progressing.
     */
    private RelativeLayout progressLayout;

    /**
     * Layout for upgrade success.
     */
    private LinearLayout succLayout;

    /**
     * Layout for upgrade timeout.
     */
    private LinearLayout timeoutLayout;

    /**
     * Layout for upgrade failed.
     */
    private LinearLayout failLayout;

    /**
     * Image view for dynamic Logo.
     */
    private ImageView dynLogo;

    /**
     * Text view for showing current version.
     */
    private TextView currentVerView;

    /**
     * WebView for showing release notes.
     */
    private WebView notesView;

    /**
     * Text view for showing newest version.
     */
    private TextView newestVerView;

    /**
     * Progress bar above, resized to show the progress.
     */
    private ProgressBar progressTop;

    /**
     * Progress bar below.
     */
    private ProgressBar progressBelow;

    /**
     * Text view for showing upgrade progress percentage.
     */
    private TextView progressPercentView;

    /**
     * Text view for showing the upgraded version.
     */
    private TextView succVerView;

    /**
     * Button for upgrading start.
     */
    private Button upgradeButton;

    /**
     * Button for close.
     */
    private Button closeButton;

    /**
     * Button for cancel.
     */
    private Button cancelButton;

    /**
     * The Handler.
     */
    private Handler handler;

    /**
     * Firmware release id.
     */
    private String releaseId;

    /**
     * The Toolbar.
     */
    private Toolbar toolbar;

    /**
     * The Title view.
     */
    private TextView titleView;

    /**
     * A handler.
     */
    class UpgradeHandler extends Handler{
        /**
         * Hides all six state panels and all three buttons, so each case below shows only the
         * views for its own state, with nothing left over from the previous one.
         */
        private void hideAllLayouts(){
            needLayout.setVisibility(View.GONE);
            newestLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            succLayout.setVisibility(View.GONE);
            timeoutLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        /**
         * Runs on the looper of the thread that created the handler, which is the main thread in
         * onCreate, so it may touch views; the state comes from arg2, and what is left unset.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            // Codes: 0 up to date, 1 upgrade available, 2 start, 4 progress tick, 5 success, 6
            // failure, 7 timeout, 8 status check, 9 request accepted; 3 and any unknown code fall
            // to default and change nothing.
            switch (msg.arg2) {
                case 0:
                    //fw_refresh = false
                    hideAllLayouts();
                    // Shows the current version in the newest-version view, since with no refresh
                    // pending the installed version is the newest one known.
                    newestVerView.setText(currentVersion);
                    newestLayout.setVisibility(View.VISIBLE);
                    closeButton.setText(R.string.tilte_back);
                    closeButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    //fw_refresh = true
                    currentVerView.setText(currentVersion);
                    // Without a notes URL the WebView is made INVISIBLE rather than GONE, so it
                    // keeps its space in the layout.
                    if(TextUtils.isEmpty(releaseNotesUrl)){
                        notesView.setVisibility(View.INVISIBLE);
                    }else{
                        notesView.setVisibility(View.VISIBLE);
                        notesView.loadUrl(releaseNotesUrl);
                        notesView.setWebViewClient(new WebViewClient(){

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Loads each followed link in this same WebView and returns true,
                                // so link navigation stays inside this view instead of being
                                // handed off.
                                view.loadUrl(url);
                                return true;
                            }
                        });
                    }

                    hideAllLayouts();
                    needLayout.setVisibility(View.VISIBLE);
                    // Re-enables the button, which case 2 disables while a run is going.
                    upgradeButton.setEnabled(true);
                    upgradeButton.setVisibility(View.VISIBLE);
                    cancelButton.setText(R.string.cancel);
                    cancelButton.setVisibility(View.VISIBLE);
                    break;
                // Resets the countdown to 100 ticks of PROGRESS_INTERVAL ms each, so a full run
                // lasts 100 * 3600 = 360000 ms, six minutes, before the timeout panel appears.
                case 2:
                    //start
                    progress = 100;
                    versionBeforeUpgrade = currentVersion;
                    // Clearing the result marks the upgrade as running; progressRunnable keeps
                    // ticking only while this stays empty.
                    upgradedVersion = "";
                    // Draws 0% at once, because progress is 100 and the first tick arrives only
                    // after 3600 ms.
                    updateProgressView();
                    // The wake-lock timeout below covers the whole run, 3600 * 100 = 360000 ms, so
                    // it must come after progress is reset to 100.
                    handler.postDelayed(progressRunnable, PROGRESS_INTERVAL);
                    // Hold a partial wakeLock to prevent CPU from going to sleep
                    acquireWakeLock(PROGRESS_INTERVAL * progress);
                    hideAllLayouts();
                    dynLogo.setImageResource(R.drawable.logo);
                    progressLayout.setVisibility(View.VISIBLE);
                    // The disabled button and swapped label show the running state; while progress
                    // is above zero, close() will not finish the screen.
                    upgradeButton.setEnabled(false);
                    upgradeButton.setText(getText(R.string.updating_rom_now));
                    upgradeButton.setVisibility(View.VISIBLE);
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_unclickable);
                    break;
                case 4:
                    //show progress
                    if(progress > 0){
                        // The runnable decrements progress right after sending this message, so
                        // the drawn value is the decremented one; a tick that finds progress at 0
                        // draws nothing.
                        updateProgressView();
                    }
                    break;
                case 5:
                    //success
                    hideAllLayouts();
                    dynLogo.setImageResource(R.drawable.upgrade_success);
                    // Shows upgradedVersion followed by the version_tip string. The white back
                    // indicator returns because progress was zeroed before this message was
                    // handled, which lets close() finish again.
                    succVerView.setText(upgradedVersion + getString(R.string.version_tip));
                    succLayout.setVisibility(View.VISIBLE);
                    closeButton.setText(R.string.finish);
                    closeButton.setVisibility(View.VISIBLE);
                    actionBar.setHomeAsUpIndicator(R.drawable.back_white);
                    CAEventReporter.setCameraEvent("CAUpdateFinish");
                    break;
                case 6:
                    //fail
                    hideAllLayouts();
                    dynLogo.setImageResource(R.drawable.upgrade_error);
                    failLayout.setVisibility(View.VISIBLE);
                    // The button becomes a retry; the upgrade click handler compares its label
                    // with router_fw_upgrade_retry to report a retry event, and cancel is shown
                    // with whatever label it last had.
                    upgradeButton.setText(R.string.router_fw_upgrade_retry);
                    upgradeButton.setEnabled(true);
                    upgradeButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    actionBar.setHomeAsUpIndicator(R.drawable.back_white);
                    break;
                case 7:
                    //timeout
                    hideAllLayouts();
                    // Unlike failure, a timeout offers no retry, only the close button labelled
                    // back.
                    dynLogo.setImageResource(R.drawable.upgrade_error);
                    timeoutLayout.setVisibility(View.VISIBLE);
                    closeButton.setText(R.string.tilte_back);
                    closeButton.setVisibility(View.VISIBLE);
                    actionBar.setHomeAsUpIndicator(R.drawable.back_white);
                    break;
                case 8:
                    // Each status check queued by countdownRunnable lands here and is passed on to
                    // triggerAbort.
                    triggerAbort();
                    break;
                case 9:
                    // Sets the app-wide flag and posts an UpdateRomMessage carrying the camera's
                    // oid on the default EventBus, so subscribers learn that the refresh was sent.
                    AppApplication.isSendUpdateInfo = true;
                    EventBus.getDefault().post(new UpdateRomMessage(camera.getOid()));
                    // Closing is deferred by 100 ms on a new Handler bound to this thread's
                    // looper, so the flag and the event are posted before this screen finishes.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            finish();
                            // 关闭固件升级界面以及打开它的父界面
                            for (int i = AppApplication.allActivity.size() - 1;i >= 0;i--){
                                Activity activity = AppApplication.allActivity.get(i).get();
                                if ("CameraSettingsActivity".equals(parentName)
                                        && activity instanceof CameraSettingsActivity){
                                    activity.finish();
                                    break;
                                }else if ("MessageCenterActivity".equals(parentName)
                                        && activity instanceof MessageCenterActivity){
                                    activity.finish();
                                    break;
                                }
                            }
                        }
                    }, 100);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * The constructor.
     */
    public RouterFWUpgradeActivity() {
        super(R.string.null_tilte, RouterFWUpgradeActivity.class, 2);
    }

    /**
     * Countdown runnable for checking upgrade status.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            android.os.Message msg = handler.obtainMessage();

            // Checks run only while no result version is known; once upgradedVersion is set,
            // timeoutCount is zeroed and nothing is rescheduled.
            if (upgradedVersion.isEmpty()){
                // Stops when the 36 checks set at the half-way mark are used up: 36 * 5000 ms =
                // 180000 ms, the same three minutes the remaining 50 progress ticks take at 3600
                // ms each.
                if (timeoutCount <= 0){
                    return;
                }
                //Upgrade still not completed: waiting for next query
                msg.arg2 = 8;
                handler.sendMessage(msg);
                timeoutCount--;
                // Reposts itself; onDestroy removes it, so checks stop when the screen goes away.
                handler.postDelayed(countdownRunnable, UPGRADE_RETRY_INTERVAL);
            }else{
                //Upgrade completed
                timeoutCount = 0;
            }
        }
    };

    /**
     * Runnable for progressing.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            android.os.Message msg = handler.obtainMessage();

            // While upgradedVersion is empty the upgrade counts as still running, and exactly one
            // message code is sent per run.
            if (upgradedVersion.isEmpty()){
                // Progress at zero means all 100 ticks passed without a result: the timeout panel
                // is queued, the wake lock released, and the runnable is not reposted.
                if (progress <= 0){
                    //timeout
                    msg.arg2 = 7;
                    handler.sendMessage(msg);
                    releaseWakeLock();
                    return;
                }else if (progress == 50){
                    timeoutCount = 36;
                    handler.postDelayed(countdownRunnable, UPGRADE_RETRY_INTERVAL);
                }

                //showing ticker
                msg.arg2 = 4;
                handler.sendMessage(msg);
                // Decrements after sending: the tick sent while progress is 75 is handled after
                // progress has dropped to 74, so it draws 26%.
                progress--;
                handler.postDelayed(progressRunnable, PROGRESS_INTERVAL);
            }else{
                //done; notify the caller with upgraded firmware version
                if (isVersionChanged()){
                    msg.arg2 = 5;
                    handler.sendMessage(msg);
                    //Release wakeLock
                    progress = 0;
                    releaseWakeLock();
                }else{
                    //failed
                    msg.arg2 = 6;
                    handler.sendMessage(msg);
                    //Release wakeLock
                    progress = 0;
                    releaseWakeLock();
                }
            }
        }
    };

    /**
     * Override.
     *
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before initViews, which queues the first state through it;
        // creating it here on the main thread ties it to the main looper.
        handler = new UpgradeHandler();

        setContentView(R.layout.activity_router_fwupgrade);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        titleView.setText(R.string.camera_list_rom_update);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The camera arrives serialized in the "camera" extra and a parent activity name in
        // "parent"; either may be null, and a null camera leaves every version field null and
        // fwRefresh false.
        camera = (Camera) intent.getSerializableExtra("camera");
        parentName = intent.getStringExtra("parent");

        if (camera != null){
            currentVersion = camera.getCameraState().getFwversion();
            newestVersion = camera.getCameraState().getFwrlsver();
            releaseNotesUrl = camera.getCameraState().getFwrlsnoteurl();
            // fwRefresh picks the first panel and decides whether the upgrade button does
            // anything.
            fwRefresh = camera.getCameraState().getFwrefresh();
            releaseId = camera.getCameraState().getFwrlsid();
        }

        initViews();
    }

    /**
     * Override.
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Removes both pending runnables so no tick or check runs against the destroyed screen,
        // then drops the wake lock in case a run was still going.
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(progressRunnable);
        // Release the partial wakeLock
        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * Override.
     *
     * @see ResponseListener#onError(String, int)
     */
    @Override
    public void onError(String api, int error){
        // Only logs, and only when LogSwitch.isLogOn; a failed refresh request leaves the current
        // panel unchanged.
        if (LogSwitch.isLogOn) System.out.println("RouterFWUpgradeActivity: onError");
    }

    /**
     * Hold a partial wakeLock to prevent CPU from going to sleep.
     *
     * @param timeout The timeout in milliseconds
     */
    private void acquireWakeLock(int timeout){
        // A zero or negative timeout acquires nothing.
        if (timeout > 0){
            // Created once and reused; with reference counting off, repeated acquire calls do not
            // stack, and a single release frees the lock.
            if (wakeLock == null){
                PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
                wakeLock.setReferenceCounted(false);
            }
            // The timed acquire lets the system drop the lock by itself after timeout ms, even if
            // releaseWakeLock is never reached.
            wakeLock.acquire(timeout);
        }
    }

    /**
     * Init views.
     */
    private void initViews() {
        needLayout = (LinearLayout) findViewById(R.id.fwupgrade_need_layout);
        newestLayout = (LinearLayout) findViewById(R.id.fwupgrade_newest_layout);
        progressLayout = (RelativeLayout) findViewById(R.id.fwupgrade_progress_layout);
        succLayout = (LinearLayout) findViewById(R.id.fwupgrade_succ_layout);
        timeoutLayout = (LinearLayout) findViewById(R.id.fwupgrade_timeout_layout);
        failLayout = (LinearLayout) findViewById(R.id.fwupgrade_fail_layout);
        dynLogo = (ImageView) findViewById(R.id.fwupgrade_dyn_logo);
        currentVerView = (TextView) findViewById(R.id.fwupgrade_curr_ver);
        notesView = (WebView) findViewById(R.id.fwupgrade_notes);
        newestVerView = (TextView) findViewById(R.id.fwupgrade_newest_ver);
        progressTop = (ProgressBar) findViewById(R.id.fwupgrade_progress_top);
        progressBelow = (ProgressBar) findViewById(R.id.fwupgrade_progress_below);
        progressPercentView = (TextView) findViewById(R.id.fwupgrade_progress_per);
        succVerView = (TextView) findViewById(R.id.fwupgrade_succ_ver);
        upgradeButton = (Button) findViewById(R.id.fwupgrade_upgrade_btn);
        closeButton = (Button) findViewById(R.id.fwupgrade_close_btn);
        cancelButton = (Button) findViewById(R.id.fwupgrade_cancel_btn);
        // The tag must be set before acquireWakeLock first creates the lock, because creation
        // reads it.
        wakeLockTag = "RouterFWUpgradeActivity";
        android.os.Message msg = handler.obtainMessage();

        // Turns off file access in the WebView that later loads the release-notes URL taken from
        // the camera state.
        notesView.getSettings().setAllowFileAccess(false);

        // Queues the first panel, 1 when a refresh is pending and 0 otherwise; sendMessage only
        // queues it, so it is handled after onCreate returns.
        if (fwRefresh){
            msg.arg2 = 1;
        }else{
            msg.arg2 = 0;
        }
        handler.sendMessage(msg);

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when no refresh is pending, even if the button is visible.
                if (fwRefresh){
                    //Start firmware upgrade
                    if (TextUtils.isEmpty(releaseNotesUrl)){
                        // Without a notes URL the request goes out with a null version and no
                        // click event is reported; otherwise newestVersion is sent and the event
                        // is chosen by the button's current label.
                        HttpAdapterManger.getCameraRequest().cameraRomUpdate(AppApplication.devHostPresenter.getDevHost(camera.getOid()), releaseId,
                                null, new ZResponse("/api/v3/set-camera-fwrefresh", RouterFWUpgradeActivity.this));
                    }else {
                        // The retry label comes from the failure panel, and camera_list_update is
                        // matched as the ordinary label; any other label reports no event.
                        if (upgradeButton.getText().toString().equals(getString(R.string.router_fw_upgrade_retry))) {
                            CAEventReporter.setCameraEvent("CAUpdateRetry");
                        } else if (upgradeButton.getText().toString().equals(getString(R.string.camera_list_update))) {
                            CAEventReporter.setCameraEvent("CAUpdateBtn");
                        }
                        // Both requests carry the same api path in ZResponse, which onSuccess
                        // matches to queue code 9.
                        HttpAdapterManger.getCameraRequest().cameraRomUpdate(AppApplication.devHostPresenter.getDevHost(camera.getOid()), releaseId,
                                newestVersion, new ZResponse("/api/v3/set-camera-fwrefresh", RouterFWUpgradeActivity.this));
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the same parent-closing scan as state 9, but immediately rather than after
                // a delay.
                finish();
                // 同时关闭打开本界面的父界面
                for (int i = AppApplication.allActivity.size() - 1;i >= 0;i--){
                    Activity activity = AppApplication.allActivity.get(i).get();
                    if ("CameraSettingsActivity".equals(parentName)
                            && activity instanceof CameraSettingsActivity){
                        activity.finish();
                        break;
                    }else if ("MessageCenterActivity".equals(parentName)
                            && activity instanceof MessageCenterActivity){
                        activity.finish();
                        break;
                    }

                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports a cancel event and finishes only this screen, leaving the parent open.
                CAEventReporter.setCameraEvent("CAUpdateCancel");
                finish();
            }
        });
    }

    /**
     * Get flag indicating whether firmware version changed or not.
     */
    private boolean isVersionChanged(){
        // True only when both versions are known and differ: "1.0" before and "1.1" after gives
        // true, while "1.0" and "1.0", or an empty result, gives false.
        return (!(
                versionBeforeUpgrade.isEmpty() ||
                        upgradedVersion.isEmpty()
        ) &&
                !versionBeforeUpgrade.equals(upgradedVersion)
        );
    }

    /**
     * Override.
     *
     * @see android.app.Activity#onKeyDown(int keyCode, KeyEvent event)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key-down even when close() refuses to finish, so back does nothing
        // while progress is above zero.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    };

    /**
     * Override.
     *
     * @see android.app.Activity#onOptionsItemSelected(MenuItem item)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up button follows the same progress rule through close().
        if (id == android.R.id.home){
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Release wakeLock.
     */
    private void releaseWakeLock(){
        // The checks skip release when the lock was never created, was already released, or has
        // run out its timeout.
        if (wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
        }
    }

    /**
     * Close this activity only when no upgrade is in progress.
     */
    private void close(){
        // progress is 0 before any run starts and after every outcome, so only a running countdown
        // blocks finishing.
        if (progress <= 0){
            finish();
        }
    }

    /**
     * Trigger abort operation; currently does nothing.
     */
    private void triggerAbort(){

    }

    /**
     * Show progress.
     */
    private void updateProgressView(){
        // Skips drawing when progress is negative.
        if(progress >= 0){
            ViewGroup.LayoutParams layoutParams = progressTop.getLayoutParams();
            // Multiplies before dividing so integer math keeps precision: with the lower bar 600
            // px wide and progress 75, width = 600 * 25 / 100 = 150 px and the text ends in 25%.
            // Before the first layout pass getWidth() is 0, which gives a zero-width top bar.
            layoutParams.width = progressBelow.getWidth() * (100 - progress) / 100;
            progressTop.setLayoutParams(layoutParams);
            progressPercentView.setText(getString(R.string.router_fw_updating) + (100-progress) + "%");
        }
    }

    @Override
    public void onSuccess(String api, Object object) {
        // Only the firmware-refresh call is acted on; handler is null-checked because it is
        // assigned only in onCreate.
        if ("/api/v3/set-camera-fwrefresh".equals(api)){
            if (handler != null) {
                android.os.Message msg = handler.obtainMessage();
                // Code 9 posts the refresh event and then closes this screen and its parent.
                msg.arg2 = 9;
                handler.sendMessage(msg);
            }
        }
    }
}
