/*
 * Drives the lock host firmware upgrade screen. It asks the server for the host's upgrade state
 * and turns each reply or failure into a numeric code in Message.arg2. UpgradeHandler then redraws
 * the views for that code. While an upgrade runs, progressRunnable counts progress down from 100
 * every 2400 ms, and from the halfway mark pollRunnable re-requests the state every 5000 ms so
 * that a finished status can end the screen early. The fields progress, countdown, retrying,
 * loading and hostUpgrade carry state between the HTTP callbacks, the two runnables and the
 * confirm button, whose current label decides what a tap does.
 */
package com.talletia.smartlock.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.touchmenotapps.widget.radialmenu.progress.widget.RadialProgressWidget;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import lib.zte.homecare.entity.DevData.Lock.LockHostUpgrade;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Implements ResponseListener so both HTTP requests report back through onSuccess and onError,
 * keyed by the api path given to each ZResponse.
 */
public class LockHostUpgradeActivity extends HomecareActivity  implements ResponseListener {
    public Toolbar toolbar;
    /**
     * Milliseconds per progress step (5 * 480 = 2400). Its 100 steps give the 240000 window that
     * onSuccess treats as the longest a running upgrade may take.
     */
    public final int pollInterval = 5 * 480;
    /**
     * Milliseconds between the status polls made by pollRunnable.
     */
    public final int timeoutDelay = 5000;
    public LockHostUpgradeActivity hostActivity;
    public ImageView logoImage;
    public LinearLayout updateLayout;
    public TextView resultText;
    public TextView tipsText;
    public Button confirmButton,cancelButton;
    public LinearLayout progressLayout;
    public WebView webView;
    public RelativeLayout webviewLayout;
    public LockHostUpgrade hostUpgrade;
    /**
     * Set by the Retry button so that the next status reply reporting status 1 re-sends the
     * upgrade command instead of showing progress.
     */
    public boolean retrying;
    /**
     * Number of status polls still to make. pollRunnable stops when it reaches 0, and onSuccess
     * only schedules the runnables while it is 0.
     */
    public int countdown;
    /**
     * Remaining progress steps, counted down from 100; the widget draws 100 minus this value.
     */
    public int progress;
    public RadialProgressWidget progressWidget;
    public RadialProgressWidget.OnRadialViewValueChanged valueListener;
    public Handler handler59;
    public PowerManager.WakeLock wakeLock;
    public String upgradeType = "";
    public Dialog tipDialog;
    /**
     * True until the first status reply arrives, so only the first status request shows tipDialog.
     */
    public boolean loading;
    public LockHostUpgradeActivity()
    {
        super(R.string.null_tilte, LockHostUpgradeActivity.class, 2);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_host_upgrade);
        hostActivity=this;
        // Created before requestUpgradeStatus runs, because every HTTP callback and both runnables
        // post their results through this handler.
        handler59 = new UpgradeHandler();
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        bindListeners();
        requestUpgradeStatus();
    }

    @Override
    public void onDestroy() {
        // Both runnables reschedule themselves, so they are removed here to stop them firing after
        // the activity is destroyed.
        handler59.removeCallbacks(pollRunnable);
        handler59.removeCallbacks(progressRunnable);
        cleanup();
        super.onDestroy();
    }

    @Override
    public void onError(String api, int errCode) {
        // Dismissed on every failure, whether or not the loading flag is still set.
        tipDialog.dismiss();
        loading=false;
        // Both request failures end in code 3, which shows the error screen with a Retry button.
        if(api.equals("/api/gethostupgrade")){
            Message msg = handler59.obtainMessage();
            msg.arg2 = 3;
            handler59.sendMessage(msg);
        }else if(api.equals("/api/sethostupgrade"))
        {
            if (handler59 != null)
            {
                Message msg = handler59.obtainMessage();
                msg.arg2 = 3;
                handler59.sendMessage(msg);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSuccess(String api, Object response) {
        if (api.equals("/api/gethostupgrade")) {
            try {
                if (isFinishing())
                    return;
                hostUpgrade = (LockHostUpgrade) response;
                Message msg = handler59.obtainMessage();
                // Status 1 is handled as an upgrade in progress and status 2 as finished. Any
                // other value shows the update offer or the up-to-date screen, depending on
                // getFwrefresh.
                if (hostUpgrade.getUpgradestatus() == 1)
                {
                    // A pending retry is consumed here. The upgrade command is sent again, and its
                    // success reply shows the upgrading screen.
                    if (retrying) {
                        retrying = false;
                        sendHostUpgrade();
                        return;
                    }
                    long upTS = Long.valueOf(hostUpgrade.getUpgradets());
                    long curTS = Long.valueOf(hostUpgrade.getCurts());

                    // Elapsed time since the upgrade started, in the units of the two timestamps.
                    // It is compared against 100 * 2400 = 240000; anything longer is reported as
                    // an error.
                    long duration = curTS - upTS;
                    if (duration > pollInterval*100) // upgrade has been running longer than the whole progress range
                    {
                        msg.arg2=3;
                    }
                    else
                    {
                        // Each 2400 of elapsed time uses one step. For example, duration 60000
                        // gives 100 - 25 = 75 steps remaining.
                        progress = 100 - (int)(duration / pollInterval);
                        // The runnables are scheduled only while countdown is 0, so replies to the
                        // repeated polls do not post a second copy of either runnable.
                        if (countdown == 0){

                            // Past the halfway mark, polling starts at once. For example, duration
                            // 144000 gives progress 40 and countdown 144000 / 5000 = 28 polls.
                            // Progress 50 itself is left to progressRunnable, which starts polling
                            // there.
                            if (progress < 50 && progress > 0) {
                                countdown = (int) (duration / timeoutDelay);
                                handler59.postDelayed(pollRunnable, timeoutDelay);
                            }
                            handler59.postDelayed(progressRunnable, pollInterval);
                        }

                        msg.arg2=6;
                    }
                }
                else if (hostUpgrade.getUpgradestatus() == 2) {
                    msg.arg2=5;
                }
                else
                    msg.arg2 =hostUpgrade.getFwrefresh()? 1: 0;

                handler59.sendMessage(msg);
                // Closes the first-load dialog once, then clears the flag so later polls skip it.
                if(loading){
                    tipDialog.dismiss();
                    loading=false;
                }
            } catch (Exception e) {
                // Any exception thrown above lands here, so no code is sent and the first-load
                // dialog stays open.
                if(LogSwitch.isLogOn) e.printStackTrace();
            }
        }else if(api.equals("/api/sethostupgrade")) {
            // The dialog is dismissed only when no retry is pending.
            if(!retrying){
                tipDialog.dismiss();
            }
            try {
                if(isFinishing()) return;
                if (handler59 != null)
                {
                    Message msg = handler59.obtainMessage();
                    // Code 2 switches the screen to the upgrading state and restarts the progress
                    // countdown from the current progress value.
                    msg.arg2 = 2;
                    handler59.sendMessage(msg);
                }
            } catch (Exception e) {
                if(LogSwitch.isLogOn) e.printStackTrace();
            }
        }
    }
    private void requestUpgradeStatus(){
        if(loading){
            tipDialog.show();
        }
        // The device host and proxy id come from the application-wide state, so the request
        // targets the currently selected device.
        HttpAdapterManger.getLockRequest().getHostUpgrade(
                AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId,
                new ZResponse("/api/gethostupgrade", this));
    }
    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clearing countdown and every pending callback and message stops both runnables
                // before the tapped action starts its own.
                countdown = 0;
                    handler59.removeCallbacksAndMessages(null);
                    String text = confirmButton.getText().toString();
                    // The label set by UpgradeHandler selects the action: Retry, Upgrade or Done.
                    if (getString(R.string.retry).equals(text)) {
                        retrying = true;
                        // Retry shows the upgrading state from a full 100 steps, then asks for
                        // status. onSuccess re-sends the upgrade if the host still reports status
                        // 1.
                        progress = 100;
                        Message msg = handler59.obtainMessage();
                        msg.arg2 = 2;
                        handler59.sendMessage(msg);
                        requestUpgradeStatus();
                    }else if(getString(R.string.router_upgrade_btn).equals(text)){
                        // Upgrade redraws the widget at 0 and sends the command. The upgrading
                        // screen follows when the set request succeeds.
                        progress = 100;
                        refreshProgress();
                        progressLayout.setVisibility(View.VISIBLE);
                        sendHostUpgrade();
                    }else if(getString(R.string.done).equals(text)){
                        LockHostUpgradeActivity.this.finish();
                    }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                LockHostUpgradeActivity.this.finish();
            }
        });
    }
    /**
     * Sends code 8 every 5000 ms while countdown is above 0, and stops rescheduling once countdown
     * reaches 0 or the cached status is 2. It is started by progressRunnable at step 50 with 24
     * polls, or by onSuccess with a count derived from elapsed time.
     */
    public final Runnable pollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Message msg = new Message();
            // hostUpgrade is replaced only by status replies, so this reads the status from the
            // latest reply.
            if (hostUpgrade.getUpgradestatus() == 2)
            {
                countdown = 0;
            }
            else if (countdown > 0)
            {
                msg.arg2 = 8;
                handler59.sendMessage(msg);
                countdown--;
                handler59.postDelayed(this, timeoutDelay);
            }
        }
    };

    /**
     * Ticks once per 2400 ms, sending code 4 and taking one step off progress. It ends with code 5
     * when the cached status is 2, or with code 3 when progress runs out first, which is 100 ticks
     * after a fresh start.
     */
    public final Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Message msg = new Message();
            if (hostUpgrade.getUpgradestatus() == 2)
            {
                msg.arg2 = 5;
                handler59.sendMessage(msg);

                progress=0;
            }
            else if (progress > 0)
            {
                // Halfway through, polling begins: 24 polls at 5000 ms cover the remaining 50 *
                // 2400 = 120000.
                if (progress == 50)
                {
                    countdown = 24;
                    handler59.post(pollRunnable);
                }
                msg.arg2 = 4;
                handler59.sendMessage(msg);

                // Decremented before the queued code 4 is handled, so the widget shows the reduced
                // value. At progress 1 the handler sees 0 and skips the refresh.
                progress--;
                handler59.postDelayed(this, pollInterval);
            }
            else
            {
                msg.arg2 = 3;
                handler59.sendMessage(msg);
            }
        }
    };

    private void initViews() {
        logoImage = (ImageView) findViewById(R.id.routerUpdateDynicLogo);
        confirmButton = (Button)findViewById(com.lzy.okserver.R.id.ensure);
        cancelButton = (Button)findViewById(com.lzy.okserver.R.id.cancel);
        progressWidget = (RadialProgressWidget) findViewById(R.id.routerFWUpgradeRadial);
        resultText = (TextView) findViewById(R.id.routerFWUpgradeResult);
        tipsText = (TextView)findViewById(R.id.routerFWUpgradeTips);
        updateLayout = (LinearLayout)findViewById(R.id.routerUpdateLayout);
        webviewLayout=(RelativeLayout) findViewById(R.id.webview_layout);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        webView = (WebView) findViewById(R.id.routerWebview);
        // tipDialog is created here with loading set, so the first status request from onCreate
        // shows it.
        tipDialog = new TipDialog(hostActivity);
        loading=true;

        upgradeType = "lockupgrade";
        initProgressWidget();
    }
    private void initProgressWidget(){
        progressWidget.setTouchEnabled(false);
        progressWidget.setScoreColorRange(new int[]{getResources().getColor(R.color.home_blue)});
        // A negative window brightness, such as the -1 meaning no override is set, starts the
        // widget at 0. Otherwise brightness 0.0 to 1.0 maps to 0 to 100.
        if ((int) (getWindow().getAttributes().screenBrightness * 100) < 0) {
            progressWidget.setCurrentValue(0);
        } else
            progressWidget.setCurrentValue((int) (getWindow().getAttributes().screenBrightness * 100));
        // The listener writes the widget value back as a fraction, for example 75 becomes 0.75,
        // into the window attributes object. refreshProgress calls it after each change.
        valueListener = new RadialProgressWidget.OnRadialViewValueChanged() {
            @Override
            public void onValueChanged(int value) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = value / 100.0f;
            }
        };
    }
    private void cleanup() {
    }
    /**
     * Sends the upgrade command with a voice id read from the SharedPreferences file named by
     * deviceId (default 1), then stores the next id for the following send.
     */
    private void sendHostUpgrade(){

            SharedPreferences preferences = this.getSharedPreferences(AppApplication.deviceId, Context.MODE_PRIVATE);
            SharedPreferences.Editor voiceEditor = preferences.edit();
            int voiceId = preferences.getInt("voiceid", 1);
        HttpAdapterManger.getLockRequest().setHostUpgrade(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId),
                AppApplication.proxyId,voiceId+"",
                new ZResponse("/api/sethostupgrade", this));
            // next voice id cycles through 1..255
            voiceEditor.putInt("voiceid", voiceId % 255 + 1);
            // For example, id 255 stores 255 % 255 + 1 = 1 and id 7 stores 8. commit writes
            // synchronously, so the new id is saved before this method returns.
            voiceEditor.commit();
    }
    /**
     * Applies one screen state per arg2 code on the queue of the thread that created it in
     * onCreate. Messages arriving after finish() are dropped by the isFinishing check, and
     * exceptions are swallowed after optional logging.
     */
    public class UpgradeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try
            {
                if(isFinishing())
                    return;
                switch (msg.arg2) {
                    case 0: // Latest version installed
                        // Clearing countdown makes any pending pollRunnable tick stop without
                        // rescheduling.
                        countdown=0;
                        logoImage.setImageResource(R.drawable.hook);
                    resultText.setText(R.string.router_upgrade_info_noneed);
                        updateLayout.setVisibility(View.GONE);
                        break;
                    case 1: // Need update
                        countdown=0;
                        // Type A200 gets the wireless host image; every other type uses the plain
                        // host image.
                        if("A200".equals(hostUpgrade.getType())){
                            logoImage.setImageResource(R.drawable.lock_connect_wireless_host);
                        }else{
                            logoImage.setImageResource(R.drawable.lock_host);
                        }
                        updateLayout.setVisibility(View.VISIBLE);
                    resultText.setText(getString(R.string.router_fw_latest_version)+"\n"+hostUpgrade.getFwrlsver());
                        confirmButton.setVisibility(View.VISIBLE);

                        progressLayout.setVisibility(View.INVISIBLE);
                        tipsText.setVisibility(View.GONE);
                        confirmButton.setText(getString(R.string.router_upgrade_btn));
                        cancelButton.setVisibility(View.GONE);
                        webviewLayout.setVisibility(View.VISIBLE);
                        // Loads the page at getFwurl. The client below keeps link taps inside this
                        // web view by loading them itself and returning true.
                        webView.loadUrl(hostUpgrade.getFwurl());
                        WebSettings settings = webView.getSettings();
                        settings.setAllowFileAccess(false);
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                            }
                        });
                            break;
                    case 2: // Update started
                        if("A200".equals(hostUpgrade.getType())){
                            logoImage.setImageResource(R.drawable.lock_connect_wireless_host);
                        }else{
                            logoImage.setImageResource(R.drawable.lock_host);
                        }
                        updateLayout.setVisibility(View.VISIBLE);
                    resultText.setText(getString(R.string.router_fw_latest_version)+"\n"+hostUpgrade.getFwrlsver());
                        // Disabled while upgrading, so the upgrade command cannot be sent a second
                        // time.
                        confirmButton.setEnabled(false);
                        confirmButton.setText(getString(R.string.smartlock_host_setting_upgrading));
                    progressLayout.setVisibility(View.VISIBLE);
                        tipsText.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        webviewLayout.setVisibility(View.VISIBLE);
                        webView.loadUrl(hostUpgrade.getFwurl());

                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                            }
                        });
                    refreshProgress();
                    // Removing before posting leaves a single progressRunnable chain, whose first
                    // tick comes 2400 ms later.
                    handler59.removeCallbacks(progressRunnable);
                    handler59.postDelayed(progressRunnable, 2400);
                        break;
                    case 3: // Update error
                        countdown=0;
                        // Clears both runnables and any queued codes so that a later tick cannot
                        // overwrite the error screen.
                        handler59.removeCallbacksAndMessages(null);
                        logoImage.setImageResource(R.drawable.error);
                        resultText.setText(getString(R.string.smartlock_host_setting_upgrade_error_title));
                        resultText.setVisibility(View.VISIBLE);

                        confirmButton.setEnabled(true);
                        confirmButton.setBackgroundResource(R.drawable.button);
                        confirmButton.setTextColor(hostActivity.getResources().getColor(com.lzy.okserver.R.color.white));
                        // The confirm button's click handler checks for this Retry label to take
                        // the retry path.
                        confirmButton.setText(getString(R.string.retry));

                        webviewLayout.setVisibility(View.GONE);
                        tipsText.setVisibility(View.VISIBLE);
                        tipsText.setText(getString(R.string.smartlock_host_setting_upgrade_error_desc));
                        progressLayout.setVisibility(View.INVISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        break;
                    case 4: // Still in progress
                        if(progress>0){
                            refreshProgress();
                        }
                        break;
                    case 5: // Upgrade done
                        countdown=0;
                        // Stops ticking and polling so that the finished screen stays in place.
                        handler59.removeCallbacksAndMessages(null);

                        logoImage.setImageResource(R.drawable.hook);
                    resultText.setText(getString(R.string.smartlock_host_setting_upgrade_sucess_title)+"\n"+hostUpgrade.getFwrlsver());
                        resultText.setVisibility(View.VISIBLE);
                        webviewLayout.setVisibility(View.INVISIBLE);
                        progressLayout.setVisibility(View.INVISIBLE);
                        tipsText.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.setEnabled(true);
                        // The Done label makes the next confirm tap close the activity.
                        confirmButton.setText(getString(R.string.done));
                        break;
                    // Same upgrading layout as code 2, except that it keeps the progress value
                    // computed in onSuccess and leaves scheduling to onSuccess.
                    case 6: // Still in progress
                        if("A200".equals(hostUpgrade.getType())){
                            logoImage.setImageResource(R.drawable.lock_connect_wireless_host);
                        }else{
                            logoImage.setImageResource(R.drawable.lock_host);
                        }
                        updateLayout.setVisibility(View.VISIBLE);
                    resultText.setText(getString(R.string.router_fw_latest_version)+"\n"+hostUpgrade.getFwrlsver());
                        confirmButton.setEnabled(false);
                        confirmButton.setText(getString(R.string.smartlock_host_setting_upgrading));
                        progressLayout.setVisibility(View.VISIBLE);
                        tipsText.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        webviewLayout.setVisibility(View.VISIBLE);
                        webView.loadUrl(hostUpgrade.getFwurl());

                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                            }
                        });

                        onStepChanged(progress * pollInterval);
                        break;
                    case 8: // Poll
                        // Code 8 comes from pollRunnable. The reply re-enters onSuccess, which can
                        // end the screen with code 5.
                        requestUpgradeStatus();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }catch (Exception e){
                if(LogSwitch.isLogOn) e.printStackTrace();
            }
        }
    }
    private void onStepChanged(int now) {

    }
    /**
     * Draws elapsed steps: 75 steps remaining draws 100 - 75 = 25, and the same value is passed to
     * valueListener. A negative progress is ignored.
     */
    private void refreshProgress(){
        int value =progress;
        if(value>=0){

            if (valueListener != null)
            {
                progressWidget.setCurrentValue(100-value);
                valueListener.onValueChanged(progressWidget.getCurrentValue());
                progressWidget.invalidate();
            }

        }
    }
}
