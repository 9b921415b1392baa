/*
 * Shows a camera's firmware upgrade screen and drives it through one main-thread Handler, whose
 * message arg2 code picks which layout, buttons and logo are visible. onCreate reads the version
 * data from the Camera passed in the intent, and bindViews queues the first state: the upgrade
 * offer when a refresh is flagged, otherwise the up-to-date view. The upgrade button sends the
 * refresh request through HomecareRequest, and onSuccess routes each response by its tag. An
 * accepted refresh posts an UpdateRomMessage and closes this screen and its parent page, while a
 * camera-state response may record the firmware version the camera reports. Two runnables share
 * progress, startVersion, availableVersion and remainingPolls: one counts progress down and
 * settles on success, failure or timeout, and the other polls the camera state from the halfway
 * point.
 */
package com.ValbeTec.camera.activity;

import android.app.Activity;
import android.content.Context;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.eventbus.UpdateRomMessage;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseListener so each HomecareRequest built with this activity reports back
 * through onSuccess or onError, told apart by the tag string given to ResponseHandler.
 */
public class RouterFWUpgradeActivity extends HomecareActivity implements ResponseHandler.ResponseListener {
    public String currentVersion;
    public String latestVersion;
    public String releaseNotesUrl;
    public String parentPage;
    /**
     * Comes from the "camera" intent extra; its oid identifies the device in every request, and
     * its state is replaced when a status response carries the same oid.
     */
    public Camera camera;

    public ActionBar actionBar;
    public Toolbar toolbar;
    public TextView titleView;

    public LinearLayout needLayout = null;
    public LinearLayout newestLayout = null;
    public RelativeLayout progressLayout = null;
    public LinearLayout successLayout = null;
    public LinearLayout timeoutLayout = null;
    public LinearLayout failLayout = null;
    public ImageView logoView = null;
    public TextView currentVerView = null;
    public WebView notesWebView = null;
    public TextView newestVerView = null;
    public ProgressBar topProgress = null;
    public ProgressBar belowProgress = null;
    public TextView progressPercentView = null;
    public TextView successVerView = null;
    public Button upgradeButton = null;
    public Button closeButton = null;
    public Button cancelButton = null;

    public String releaseId;
    public String wakeLockTag = "";
    public PowerManager.WakeLock wakeLock;
    /**
     * Counts down from 100 to 0; 0 also means no countdown is running, which is what lets close()
     * finish the screen.
     */
    public int progress = 0;

    /**
     * An empty string means "not known yet": startVersion is set when the countdown starts and
     * availableVersion when a status response reports a version, and a success needs both to be
     * non-empty.
     */
    public String startVersion = "";
    public String availableVersion = "";
    public boolean upgradeRequired;
    public Handler uiHandler;

    /**
     * Used as the delay in milliseconds between countdown steps and as the per-step wake-lock
     * time, so 100 steps of 3600 ms take about 360 s.
     */
    public final int timeoutSeconds = 3600;
    /**
     * With 36 polls started at progress 50, polling spans up to 36 × 5000 ms = 180 s, the same as
     * the 50 remaining countdown steps of 3.6 s each.
     */
    public final int pollDelayMillis = 5000;
    public int remainingPolls;

    public RouterFWUpgradeActivity() {
        super(R.string.null_tilte, RouterFWUpgradeActivity.class, 2);
        this.remainingPolls = 0;
    }

    /**
     * Created in onCreate with no looper argument, so it runs on the main thread, and view changes
     * and both runnables happen in queue order there.
     */
    public class UpgradeHandler extends Handler {
        /**
         * The branches that change the display call this first and then show only their own layout
         * and buttons, so two states never show at once.
         */
        private void hideAllLayouts() {
            needLayout.setVisibility(View.GONE);
            newestLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            timeoutLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg2) {
                // Code 0: no refresh is flagged, so the current version is shown as the newest,
                // with a back button.
                case 0:
                    hideAllLayouts();
                    newestVerView.setText(currentVersion);
                    newestLayout.setVisibility(View.VISIBLE);
                    closeButton.setText(R.string.tilte_back);
                    closeButton.setVisibility(View.VISIBLE);
                    break;
                // Code 1: a refresh is available. Release notes load only when a notes URL exists;
                // otherwise the WebView is made invisible but keeps its space.
                case 1:
                    currentVerView.setText(currentVersion);
                    if (TextUtils.isEmpty(releaseNotesUrl)) {
                        notesWebView.setVisibility(View.INVISIBLE);
                    } else {
                        WebSettings webSettings = notesWebView.getSettings();
                        webSettings.setAllowFileAccess(false);
                        notesWebView.setVisibility(View.VISIBLE);
                        notesWebView.loadUrl(releaseNotesUrl);
                        notesWebView.setWebViewClient(new WebViewClient() {
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                            }

                            // Returning true after loading the URL keeps followed links inside
                            // this WebView instead of passing them to another app.
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                    }
                    hideAllLayouts();
                    needLayout.setVisibility(View.VISIBLE);
                    upgradeButton.setEnabled(true);
                    upgradeButton.setVisibility(View.VISIBLE);
                    cancelButton.setText(com.alipay.sdk.app.R.string.cancel);
                    cancelButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Upgrade started: count progress down from 100 and keep the device awake meanwhile
                    progress = 100;
                    startVersion = currentVersion;
                    availableVersion = "";
                    updateProgressView();
                    // The first countdown step runs 3600 ms later, and the wake lock lasts 100 ×
                    // 3600 = 360000 ms, the length of the whole countdown.
                    uiHandler.postDelayed(progressTask, (long) timeoutSeconds);
                    holdWakeLock(progress * timeoutSeconds);
                    hideAllLayouts();
                    logoView.setImageResource(R.drawable.logo);
                    progressLayout.setVisibility(View.VISIBLE);
                    upgradeButton.setEnabled(false);
                    upgradeButton.setText(getText(R.string.updating_rom_now));
                    upgradeButton.setVisibility(View.VISIBLE);
                    // The up arrow shows an inactive image because close() ignores home presses
                    // while progress is above 0.
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_unclickable);
                    break;
                // Code 4: a tick from progressTask. The view is redrawn only while progress is
                // positive, so a tick handled after the count reaches 0 changes nothing.
                case 4:
                    if (progress > 0) {
                        updateProgressView();
                        break;
                    }
                    break;
                // Code 5: availableVersion, the version the camera reported, is shown as the new
                // firmware.
                case 5:
                    hideAllLayouts();
                    logoView.setImageResource(R.drawable.upgrade_success);
                    successVerView.setText(availableVersion + getString(R.string.version_tip));
                    successLayout.setVisibility(View.VISIBLE);
                    closeButton.setText(R.string.finish);
                    closeButton.setVisibility(View.VISIBLE);
                    actionBar.setHomeAsUpIndicator(R.drawable.back_white);
                    break;
                // Code 6: the camera reported the version it started with, so the upgrade button
                // is offered again as a retry.
                case 6:
                    hideAllLayouts();
                    logoView.setImageResource(R.drawable.upgrade_error);
                    failLayout.setVisibility(View.VISIBLE);
                    upgradeButton.setText(R.string.router_fw_upgrade_retry);
                    upgradeButton.setEnabled(true);
                    upgradeButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    actionBar.setHomeAsUpIndicator(R.drawable.back_white);
                    break;
                // Code 7: the countdown reached 0 and no version was reported.
                case 7:
                    hideAllLayouts();
                    logoView.setImageResource(R.drawable.upgrade_error);
                    timeoutLayout.setVisibility(View.VISIBLE);
                    closeButton.setText(R.string.tilte_back);
                    closeButton.setVisibility(View.VISIBLE);
                    actionBar.setHomeAsUpIndicator(R.drawable.back_white);
                    break;
                // Code 8: sends one status request for statusPollTask.
                case 8:
                    triggerCameraStatusRequest();
                    break;
                // Code 9: the refresh request was accepted. This sets the app-wide flag, posts the
                // camera oid to subscribers, and closes this screen and the page it was opened
                // from.
                case 9:
                    AppApplication.isSendUpdateInfo = true;
                    EventBus.getDefault().post(new UpdateRomMessage(RouterFWUpgradeActivity.this.camera.getOid()));
                    finish();
                    // Walks the tracked activities from newest to oldest and finishes only the
                    // first one that matches parentPage; an unknown or null parentPage finishes
                    // none, and a null entry fails both instanceof tests.
                    for (int i = AppApplication.allActivity.size() - 1; i >= 0; i--) {
                        Activity activity = AppApplication.allActivity.get(i).get();
                        if ("CameraSettingsActivity".equals(parentPage) &&
                                (activity instanceof CameraSettingsActivity)) {
                            activity.finish();
                            break;
                        } else if ("MessageCenterActivity".equals(parentPage) &&
                                (activity instanceof MessageCenterActivity)) {
                            activity.finish();
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before bindViews runs, because bindViews queues the first state
        // message through it.
        uiHandler = new UpgradeHandler();
        setContentView(R.layout.activity_router_fwupgrade);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        titleView.setText(R.string.camera_list_rom_update);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needs a "camera" extra with a non-null camera state, because the next lines read every
        // version field from it.
        camera = (Camera) getIntent().getSerializableExtra("camera");
        parentPage = getIntent().getStringExtra("parent");
        currentVersion = camera.getCameraState().getFwversion();
        latestVersion = camera.getCameraState().getFwrlsver();
        releaseNotesUrl = camera.getCameraState().getFwrlsnoteurl();
        upgradeRequired = camera.getCameraState().getFwrefresh();
        releaseId = camera.getCameraState().getFwrlsid();
        bindViews();
    }

    private void bindViews() {
        needLayout = (LinearLayout) findViewById(R.id.fwupgrade_need_layout);
        newestLayout = (LinearLayout) findViewById(R.id.fwupgrade_newest_layout);
        progressLayout = (RelativeLayout) findViewById(R.id.fwupgrade_progress_layout);
        successLayout = (LinearLayout) findViewById(R.id.fwupgrade_succ_layout);
        timeoutLayout = (LinearLayout) findViewById(R.id.fwupgrade_timeout_layout);
        failLayout = (LinearLayout) findViewById(R.id.fwupgrade_fail_layout);
        logoView = (ImageView) findViewById(R.id.fwupgrade_dyn_logo);
        currentVerView = (TextView) findViewById(R.id.fwupgrade_curr_ver);
        notesWebView = (WebView) findViewById(R.id.fwupgrade_notes);
        newestVerView = (TextView) findViewById(R.id.fwupgrade_newest_ver);
        topProgress = (ProgressBar) findViewById(R.id.fwupgrade_progress_top);
        belowProgress = (ProgressBar) findViewById(R.id.fwupgrade_progress_below);
        progressPercentView = (TextView) findViewById(R.id.fwupgrade_progress_per);
        successVerView = (TextView) findViewById(R.id.fwupgrade_succ_ver);
        upgradeButton = (Button) findViewById(R.id.fwupgrade_upgrade_btn);
        closeButton = (Button) findViewById(R.id.fwupgrade_close_btn);
        cancelButton = (Button) findViewById(R.id.fwupgrade_cancel_btn);
        wakeLockTag = RouterFWUpgradeActivity.class.getSimpleName();
        // Queues code 1 or 0 instead of drawing directly, so the handler draws it after the
        // current main-thread work, including the rest of onCreate, returns.
        Message msg = uiHandler.obtainMessage();
        if (upgradeRequired) {
            msg.arg2 = 1;
        } else {
            msg.arg2 = 0;
        }
        uiHandler.sendMessage(msg);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Does nothing unless a refresh was flagged. The latest version is sent only when
                // a release-notes URL exists, otherwise null is sent; the reply reaches onSuccess
                // under the fwrefresh tag.
                if (upgradeRequired) {
                    if (TextUtils.isEmpty(releaseNotesUrl)) {
                        HomecareRequest.cameraRomUpdate(camera.getOid(), releaseId, null, new ResponseHandler("/api/set-camera-fwrefresh", RouterFWUpgradeActivity.this, RouterFWUpgradeActivity.this));
                    } else {
                        HomecareRequest.cameraRomUpdate(camera.getOid(), releaseId, latestVersion, new ResponseHandler("/api/set-camera-fwrefresh", RouterFWUpgradeActivity.this, RouterFWUpgradeActivity.this));
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishes this screen and then the parent page, the same walk as code 9 but
                // without posting the update event.
                RouterFWUpgradeActivity.this.finish();
                for (int i = AppApplication.allActivity.size() - 1; i >= 0; i--) {
                    Activity activity = AppApplication.allActivity.get(i).get();
                    if ("CameraSettingsActivity".equals(RouterFWUpgradeActivity.this.parentPage) &&
                            (activity instanceof CameraSettingsActivity)) {
                        activity.finish();
                        break;
                    } else if ("MessageCenterActivity".equals(RouterFWUpgradeActivity.this.parentPage) &&
                            (activity instanceof MessageCenterActivity)) {
                        activity.finish();
                        break;
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes only this screen and leaves the parent page open.
                RouterFWUpgradeActivity.this.finish();
            }
        });
    }

    /**
     * Takes a timed partial wake lock and creates it only once. With reference counting off,
     * repeated acquires do not stack and a single release frees it; zero or negative times take
     * nothing.
     */
    private void holdWakeLock(int msec) {
        if (msec > 0) {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire((long) msec);
        }
    }

    /**
     * True only when both versions are known and differ: "1.0" to "1.1" gives true, while "1.0" to
     * "1.0", or an empty version on either side, gives false.
     */
    private boolean isNewVersionAvailable() {
        return (startVersion.isEmpty() || availableVersion.isEmpty() || startVersion.equals(availableVersion)) ? false : true;
    }

    /**
     * Skips the request when no access token is set; the reply is handled in onSuccess under the
     * list-camera-state tag.
     */
    private void triggerCameraStatusRequest() {
        if (!TextUtils.isEmpty(AppApplication.access_token)) {
            HomecareRequest.listCameraStatus(this.camera.getOid(), new ResponseHandler("/api/list-camera-state", this, this));
        }
    }

    // Polls the camera state until a reported firmware version arrives or the polls run out
    public final Runnable statusPollTask = new Runnable() {
        // Each run queues one code-8 request and schedules itself again 5 s later, using up one of
        // remainingPolls; it stops once a version is known or the count reaches 0.
        public void run() {
            Message msg = uiHandler.obtainMessage();
            if (!availableVersion.isEmpty()) {
                remainingPolls = 0;
            } else if (remainingPolls > 0) {
                msg.arg2 = 8;
                uiHandler.sendMessage(msg);
                remainingPolls--;
                uiHandler.postDelayed(statusPollTask, (long) pollDelayMillis);
            }
        }
    };

    // Counts the progress down; halfway through it starts polling the camera state
    public final Runnable progressTask = new Runnable() {
        // The checks run in order of priority. A reported version ends the countdown at once, as
        // success when it differs from startVersion and as failure when it matches; otherwise
        // progress 0 means timeout, and any other value advances one step. The ending branches do
        // not schedule another run.
        public void run() {
            Message msg = uiHandler.obtainMessage();
            if (!availableVersion.isEmpty()) {
                if (isNewVersionAvailable()) {
                    msg.arg2 = 5;
                    uiHandler.sendMessage(msg);
                    progress = 0;
                    releaseWakeLockHeld();
                    return;
                }
                msg.arg2 = 6;
                uiHandler.sendMessage(msg);
                progress = 0;
                releaseWakeLockHeld();
            } else if (progress <= 0) {
                msg.arg2 = 7;
                uiHandler.sendMessage(msg);
                releaseWakeLockHeld();
            } else {
                // Polling starts only when progress is exactly 50, so it happens once per
                // countdown.
                if (progress == 50) {
                    remainingPolls = 36;
                    uiHandler.postDelayed(statusPollTask, (long) pollDelayMillis);
                }
                // The tick is queued before the decrement, but the handler runs after this method
                // returns, so it draws the new value: from 50 it shows 51%.
                msg.arg2 = 4;
                uiHandler.sendMessage(msg);
                progress--;
                uiHandler.postDelayed(progressTask, (long) timeoutSeconds);
            }
        }
    };

    private void updateProgressView() {
        // Fills topProgress over belowProgress in proportion to 100 - progress, using integer
        // math: a 400 px bar at progress 75 gives 400 × 25 / 100 = 100 px and shows 25%.
        if (progress >= 0) {
            ViewGroup.LayoutParams params = topProgress.getLayoutParams();
            params.width = (belowProgress.getWidth() * (100 - progress)) / 100;
            topProgress.setLayoutParams(params);
            progressPercentView.setText(getString(R.string.router_fw_updating) +
                    (100 - progress) + "%");
        }
    }

    private void releaseWakeLockHeld() {
        // Releases only a lock that exists and is still held, so a call after the timed lock has
        // run out, or before any countdown, does nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onDestroy() {
        // Removes any pending runs of both runnables, so they cannot touch the views or send
        // requests after the activity is gone.
        uiHandler.removeCallbacks(statusPollTask);
        uiHandler.removeCallbacks(progressTask);
        releaseWakeLockHeld();
        super.onDestroy();
    }

    private void close() {
        // Leaves only when no countdown is running; progress stays above 0 for the whole countdown
        // and is 0 before it starts and after it ends.
        if (progress <= 0) {
            finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Other keys go to the default handling; back is consumed even when close() does nothing.
        if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        close();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow follows the same rule as the back key.
            case android.R.id.home:
                close();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onError(String response) {
        // An error is only logged when logging is on; the screen state does not change.
        if (LogSwitch.isLogOn) {
            System.out.println("RouterFWUpgradeActivity: onError");
        }
    }

    public void onSuccess(String tag, JSONObject response) {
        if ("/api/set-camera-fwrefresh".equals(tag)) {
            Handler handler = this.uiHandler;
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.arg2 = 9;
                this.uiHandler.sendMessage(msg);
            }
        } else if ("/api/list-camera-state".equals(tag)) {
            try {
                // Parses the "result" array into CameraState objects with Gson; any JSON or parse
                // failure goes to ExceptionHandler and leaves availableVersion unchanged.
                JSONArray result = response.getJSONArray("result");
                List<CameraState> camList = (List) new Gson().fromJson(result.toString(), new TypeToken<List<CameraState>>() {
                }.getType());
                for (CameraState cs : camList) {
                    if (cs.getOid().equals(this.camera.getOid())) {
                        this.camera.setCameraState(cs);
                    }
                    // Status is checked on every entry, not only on the entry for this camera:
                    // status 2 stops the scan, and status 1 records that entry's firmware version,
                    // which progressTask then compares with startVersion.
                    if (cs.getStatus() == 2) {
                        break;
                    } else if (cs.getStatus() == 1) {
                        this.availableVersion = cs.getFwversion();
                    }
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(this, e);
            }
        }
    }
}
