/*
 * Drives a settings screen for a camera's TF card: it shows the card's capacity and state, and
 * lets the user format or unmount it through a bottom confirmation dialog. The Camera comes from
 * the "camera" intent extra. Confirming in the dialog sends a command through HttpAdapterManger,
 * and that command's success starts a poll loop. StatusHandler posts statusRunnable, whose
 * get-sdc-state response stores sdStatus and routes back through the handler into handleResult,
 * which either schedules another poll or shows a final icon and tip. When the camera lacks
 * sdformat == 1, formatting instead runs two timed runnables with no polling, and all scheduled
 * work lives on handler55, so clearing its callbacks stops the whole flow.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import lib.zte.homecare.entity.CameraTFStatus;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.StorageTrigger;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class TFCardUniverseSettingActivity extends HomecareActivity implements View.OnClickListener, ResponseListener {
    public RelativeLayout formatLayout;
    public RelativeLayout deleteLayout;
    public LinearLayout notifyTipsLayout;
    public LinearLayout tipLayout;
    /**
     * Set only by FormatRunnable's response callbacks and read by tfcardRunnable, which shows a
     * result 15 s after the format request goes out.
     */
    public boolean formatSucceeded;
    /**
     * Becomes true only when an unmount poll returns status 1; finish() hands it back to the
     * caller as the "delete" extra.
     */
    public boolean deleteSucceeded;
    /**
     * Cleared in initView when the capability's sdformat is not 1, which switches formatting from
     * the command-and-poll path to the FormatRunnable/tfcardRunnable pair.
     */
    public boolean formatSupported=true;
    public TextView doClearTip;
    public TextView popTitle;
    public TextView popTips;
    /**
     * Last sdstatus from a get-sdc-state response; the handler reads it when it calls
     * handleResult, so it must be written before the arg2 = 2 message is sent.
     */
    public int sdStatus;
    /**
     * Carries every delayed poll, result message and format runnable, so
     * removeCallbacksAndMessages(null) on it cancels all pending work at once.
     */
    public Handler handler55;
    public LinearLayout tryAgainLayout;
    public ImageView closeImage;
    /**
     * Progress counter for the poll loop: +3 per status-5 poll when formatting and +2 per
     * status-2/4 poll when unmounting, checked against 58 and 30 respectively to detect a timeout.
     */
    public int pollCount;
    /**
     * Separate counter for status-2 polls seen before any status 5 during formatting; after more
     * than 58 it shows success anyway.
     */
    public int formatPollCount;
    public AlignBottomDialog clearDialog;
    public ProgressBar progressBar;
    public ImageView resultImage;
    public LinearLayout doClearLayout;
    /**
     * Delay between repeat status polls; the first poll after a command uses one second less.
     */
    public final int handlerDelay = 3000;
    public Toolbar toolbar;
    public Camera camera;
    public TextView titleView;

    /**
     * Copied from the first three storage triggers when formatting is not supported; formatting is
     * refused while any of them is enabled.
     */
    public StorageTrigger firstTrigger;
    public StorageTrigger secondTrigger;
    public StorageTrigger thirdTrigger;
    public boolean firstTriggerEnabled;
    public boolean secondTriggerEnabled;
    public boolean thirdTriggerEnabled;

    public TextView localStorageText;
    public TextView stateTextView;
    public TextView capacityTextView;
    /**
     * True on the format path and false on the unmount path; it selects the dialog text, the
     * command sent and the branch of handleResult.
     */
    public boolean deleteMode;

    public TFCardUniverseSettingActivity() {
        super(R.string.null_tilte, TFCardUniverseSettingActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_storage_tfcard_setting);
        // Must be present, because initView dereferences camera and its state and capability
        // objects straight away.
        camera = (Camera) this.getIntent().getSerializableExtra("camera");
        // Built on the UI thread with the default constructor, so its messages and runnables run
        // on the main looper and can touch the dialog views directly.
        handler55 = new StatusHandler();
        toolbar =  (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        titleView.setText(R.string.TFCardUniverseTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }


    private void initView(){
        capacityTextView = (TextView) findViewById(R.id.tfcard_capacity_textview);
        // A capacity of zero or less hides the whole capacity row; otherwise the value is divided
        // by 1024 and shown with one decimal, e.g. 15360 becomes "15.0G".
        if(camera.getCameraState().getSdcapacity() <= 0){
            findViewById(R.id.tfcard_capacity_layout).setVisibility(View.GONE);
        } else {
            capacityTextView.setText(String.format("%sG", String.format("%.1f", (float) camera.getCameraState().getSdcapacity() / 1024)));
        }
        stateTextView = (TextView) findViewById(R.id.tfcard_state_textview);

        // Only sdstatus 2 is shown as the normal text; every other value falls to the abnormal
        // text.
        if(camera.getCameraState().getSdstatus() == 2){
            stateTextView.setText(getString(R.string.normal));
        } else {
            stateTextView.setText(getString(R.string.abnormal));
        }
        // Without sdformat == 1 the format path is marked unsupported and an extra explanatory
        // text is made visible.
        if (camera.getCapAbility().getFeatures().getSdformat() != 1) {
            formatSupported = false;
            localStorageText = (TextView) findViewById(R.id.local_storage_text);
            localStorageText.setVisibility(View.VISIBLE);
        }
        formatLayout = (RelativeLayout) findViewById(R.id.local_storage_layout_format_tf_card);
        formatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both counters restart for each new format attempt, so an earlier timeout or
                // partial run does not carry over.
                pollCount = 0;
                formatPollCount = 0;
                // The trigger list must hold at least three entries here; if any of the three is
                // enabled, a toast is shown and no dialog opens.
                if (!formatSupported) {
                    firstTrigger = camera.getStorageSetting().getTriggers().get(0);
                    secondTrigger = camera.getStorageSetting().getTriggers().get(1);
                    thirdTrigger = camera.getStorageSetting().getTriggers().get(2);
                    firstTriggerEnabled = firstTrigger.getEnabled();
                    secondTriggerEnabled = secondTrigger.getEnabled();
                    thirdTriggerEnabled = thirdTrigger.getEnabled();
                    if (firstTriggerEnabled || secondTriggerEnabled || thirdTriggerEnabled) {
                        Toast.makeText(TFCardUniverseSettingActivity.this, R.string.local_storage_format_tf_has_trigger, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Setting deleteMode before showClearDialog matters, because the dialog picks its
                // title and tips from it.
                deleteMode = true;
                showClearDialog();
            }
        });
        deleteLayout = (RelativeLayout) findViewById(R.id.local_storage_layout_delete_tf_card);
        // The unmount row is shown only when the capability's sdremove equals 1.
        if (camera.getCapAbility().getFeatures().getSdremove() == 1) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pollCount is reset, since formatPollCount is used on the format path alone.
                pollCount = 0;
                deleteMode = false;
                showClearDialog();
            }
        });
    }

    /**
     * Builds a fresh dialog each time and re-binds every dialog view field; handleResult, the
     * runnables and onError all write to these fields, so they refer to whichever dialog was built
     * last. If the dialog has no content view, nothing is bound or shown.
     */
    private void showClearDialog() {
        clearDialog = new AlignBottomDialog(TFCardUniverseSettingActivity.this, R.layout.local_tfcard_clear);
        if (clearDialog.getContentView() != null) {
            Button cancelButton = (Button) clearDialog.getContentView().findViewById(R.id.button_cancel);
            Button clearButton = (Button) clearDialog.getContentView().findViewById(R.id.button_clear);
            Button tryagainButton = (Button) clearDialog.getContentView().findViewById(R.id.try_again_format);
            Button cancelFormatButton = (Button) clearDialog.getContentView().findViewById(R.id.cancel_format);
            cancelButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);
            tryagainButton.setOnClickListener(this);
            cancelFormatButton.setOnClickListener(this);
            tryAgainLayout = (LinearLayout) clearDialog.getContentView().findViewById(R.id.format_error_have_try_layout);
            notifyTipsLayout = (LinearLayout) clearDialog.getContentView().findViewById(R.id.format_error_notify_tips_layout);
            tipLayout = (LinearLayout) clearDialog.getContentView().findViewById(R.id.layout_tip);
            doClearLayout = (LinearLayout) clearDialog.getContentView().findViewById(R.id.ly_do_clear);
            doClearTip = (TextView) clearDialog.getContentView().findViewById(R.id.do_clear_tip);
            progressBar = (ProgressBar) clearDialog.getContentView().findViewById(R.id.tfcard_processbar);
            popTitle = (TextView) clearDialog.getContentView().findViewById(R.id.pop_title);
            popTips = (TextView) clearDialog.getContentView().findViewById(R.id.pop_tips);
            // deleteMode true is the format path, so it gets the tf_confirm_deletion texts, while
            // the unmount path gets the safe-delete texts.
            if(deleteMode){
                popTitle.setText(R.string.tf_confirm_deletion);
                popTips.setText(R.string.tf_confirm_deletion_tips);
            } else {
                popTitle.setText(R.string.delete_tfcard_or_not);
                popTips.setText(R.string.tfcard_safe_delete_tips);
            }
            resultImage = (ImageView) clearDialog.getContentView().findViewById(R.id.tfcard_img_result);
            closeImage = (ImageView) clearDialog.getContentView().findViewById(R.id.single_select_close);
            // Closing the dialog first drops all pending polls and format runnables, so no queued
            // work updates a dismissed dialog.
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler55.removeCallbacksAndMessages(null);
                    clearDialog.dismiss();
                }
            });
            clearDialog.show();
            // The dialog's own cancel does the same cleanup as the close icon.
            clearDialog.setCancelListener(new AlignBottomDialog.CancelListener() {
                @Override
                public void cancel() {
                    handler55.removeCallbacksAndMessages(null);
                    clearDialog.dismiss();
                }
            });
        }
    }
    /**
     * Format with support and unmount both send a setTFSetting command ("format" or "unmount")
     * whose success, via onSuccess, starts polling. Format without support schedules the two
     * runnables instead.
     */
    private void sendTfCardCommand(){
        if (deleteMode) {
            if (formatSupported) {
                HttpAdapterManger.getCameraRequest().setTFSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()), "format", camera.getType(), camera.getCameraState().getFwversion(), new ZResponse("/api/v3/send-sdc-cmd", TFCardUniverseSettingActivity.this));
            } else {
                // FormatRunnable sends the format request after 5 s, and tfcardRunnable shows the
                // outcome at 20 s; nothing polls the card state on this path.
                handler55.postDelayed(FormatRunnable, 5000);
                handler55.postDelayed(tfcardRunnable, 20000);
            }
        } else {
            HttpAdapterManger.getCameraRequest().setTFSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()), "unmount", camera.getType(), camera.getCameraState().getFwversion(), new ZResponse("/api/v3/send-sdc-cmd", TFCardUniverseSettingActivity.this));
        }
    }
    /**
     * Decides from one polled status whether to poll again or end with a result screen. Every
     * repeat goes through a message with arg2 = 3, which posts statusRunnable after handlerDelay.
     * Final states hide the progress bar and show an icon and tip, and most also show the retry
     * and notify layouts.
     */
    private void handleResult(int status) {
        try {
            if (deleteMode) {
                // Timeout check comes before the status: with repeated status 5, pollCount reaches
                // 60 after 20 polls, and the next result shows the overtime screen whatever its
                // status.
                if (pollCount > 58) {
                    notifyTipsLayout.setVisibility(View.VISIBLE);
                    handler55.removeCallbacksAndMessages(null);
                    progressBar.setVisibility(View.GONE);
                    resultImage.setVisibility(View.VISIBLE);
                    doClearTip.setText(R.string.tfcard_universe_overtime_format_tips);
                    tryAgainLayout.setVisibility(View.VISIBLE);
                    closeImage.setVisibility(View.GONE);
                    resultImage.setImageResource(R.drawable.overtimeicon);
                    pollCount = 0;
                } else if (status == 2) {
                    if (pollCount >= 3) {
                        progressBar.setVisibility(View.GONE);
                        resultImage.setVisibility(View.VISIBLE);
                        doClearTip.setText(R.string.tf_confirm_formatted_tips);
                        resultImage.setImageResource(R.drawable.hook);
                    } else {
                        // Status 2 before any status 5 keeps polling; after 20 such polls
                        // formatPollCount is 60, above 58, and success is shown with the counter
                        // reset.
                        formatPollCount += 3;
                        if (formatPollCount > 58) {
                            progressBar.setVisibility(View.GONE);
                            resultImage.setVisibility(View.VISIBLE);
                            doClearTip.setText(R.string.tf_confirm_formatted_tips);
                            resultImage.setImageResource(R.drawable.hook);
                            formatPollCount = 0;
                            return;
                        }
                        // Clearing first leaves at most one pending poll, so a late response
                        // cannot start a second parallel loop.
                        handler55.removeCallbacksAndMessages(null);
                        Message message = handler55.obtainMessage();
                        message.arg2 = 3;
                        handler55.sendMessage(message);
                    }
                } else if (status == 3) {
                    pollCount = 0;
                    handler55.removeCallbacksAndMessages(null);
                    notifyTipsLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    resultImage.setVisibility(View.VISIBLE);
                    tryAgainLayout.setVisibility(View.VISIBLE);
                    doClearTip.setText(R.string.tf_confirm_formatted_error_tips);
                    resultImage.setImageResource(R.drawable.failicon);
                    closeImage.setVisibility(View.GONE);

                } else if (status == 5) {
                    pollCount += 3;
                    handler55.removeCallbacksAndMessages(null);
                    Message message = handler55.obtainMessage();
                    message.arg2 = 3;
                    handler55.sendMessage(message);
                } else if (status == 1) {
                    pollCount = 0;
                    handler55.removeCallbacksAndMessages(null);
                    notifyTipsLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    resultImage.setVisibility(View.VISIBLE);
                    doClearTip.setText(R.string.sd_card_not_exist);
                    tryAgainLayout.setVisibility(View.VISIBLE);
                    resultImage.setImageResource(R.drawable.overtimeicon);
                    closeImage.setVisibility(View.GONE);

                } else {
                    pollCount = 0;
                    handler55.removeCallbacksAndMessages(null);
                    notifyTipsLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    resultImage.setVisibility(View.VISIBLE);
                    doClearTip.setText(R.string.TFcard_UNKNOW_FAULT);
                    tryAgainLayout.setVisibility(View.VISIBLE);
                    resultImage.setImageResource(R.drawable.failicon);
                    closeImage.setVisibility(View.GONE);
                }
            } else {
                // Unmount timeout: status 2 or 4 adds 2 per poll, so after 16 such polls pollCount
                // is 32, above 30, and the next result shows the overtime screen and stops.
                if (pollCount > 30) {
                    handler55.removeCallbacksAndMessages(null);
                    progressBar.setVisibility(View.GONE);
                    resultImage.setVisibility(View.VISIBLE);
                    notifyTipsLayout.setVisibility(View.VISIBLE);
                    tryAgainLayout.setVisibility(View.VISIBLE);
                    closeImage.setVisibility(View.GONE);
                    doClearTip.setText(R.string.tfcard_universe_delete_overtime);
                    resultImage.setImageResource(R.drawable.overtimeicon);
                    pollCount = 0;
                    return;
                }
                switch (status) {
                    // Status 1 is the only unmount success and the only place deleteSucceeded is
                    // set.
                    case 1:
                        deleteSucceeded = true;
                        handler55.removeCallbacksAndMessages(null);
                        progressBar.setVisibility(View.GONE);
                        resultImage.setVisibility(View.VISIBLE);
                        doClearTip.setText(R.string.tfcard_safe_detele_result_tips);
                        resultImage.setImageResource(R.drawable.hook);
                        pollCount = 0;
                        break;
                    // Statuses 2 and 4 are handled identically: count 2 more and poll again after
                    // handlerDelay.
                    case 2:
                        pollCount += 2;
                        handler55.removeCallbacksAndMessages(null);
                        Message message = handler55.obtainMessage();
                        message.arg2 = 3;
                        handler55.sendMessage(message);
                        break;
                    case 4:
                        pollCount += 2;
                        handler55.removeCallbacksAndMessages(null);
                        message = handler55.obtainMessage();
                        message.arg2 = 3;
                        handler55.sendMessage(message);
                        break;
                    // Status 3 ends the unmount with the fail-safe-delete tip and retry option.
                    case 3:
                        progressBar.setVisibility(View.GONE);
                        resultImage.setVisibility(View.VISIBLE);
                        tryAgainLayout.setVisibility(View.VISIBLE);
                        notifyTipsLayout.setVisibility(View.VISIBLE);
                        closeImage.setVisibility(View.GONE);
                        doClearTip.setText(R.string.tfcard_universe_fail_safe_delete);
                        resultImage.setImageResource(R.drawable.failicon);
                        pollCount = 0;
                        break;
                    default:
                        progressBar.setVisibility(View.GONE);
                        resultImage.setVisibility(View.VISIBLE);
                        tryAgainLayout.setVisibility(View.VISIBLE);
                        notifyTipsLayout.setVisibility(View.VISIBLE);
                        closeImage.setVisibility(View.GONE);
                        doClearTip.setText(R.string.TFcard_UNKNOW_FAULT);
                        resultImage.setImageResource(R.drawable.failicon);
                        pollCount = 0;
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sends the format request on the unsupported path; its listener records only success or
     * failure in formatSucceeded and touches no views.
     */
    public final Runnable FormatRunnable = new Runnable() {
        @Override
        public void run() {
            HttpAdapterManger.getCameraRequest().formatTFCard(AppApplication.devHostPresenter.getDevHost(camera.getOid()),camera.getCameraState().getFwversion(), camera.getType(), new ZResponse("/api/v3/set-format-sdc", new ResponseListener() {
                @Override
                public void onSuccess(String path, Object object) {
                    formatSucceeded = true;
                }

                @Override
                public void onError(String path, int errorCode) {
                    formatSucceeded = false;
                }
            }));


        }
    };

    /**
     * Runs 20 s after the command and reads whatever formatSucceeded holds at that moment; a
     * failure shows the error icon rather than the fail icon used elsewhere.
     */
    public final Runnable tfcardRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                progressBar.setVisibility(View.GONE);
                resultImage.setVisibility(View.VISIBLE);
                if (formatSucceeded) {
                    doClearTip.setText(R.string.tf_confirm_formatted_tips);
                    resultImage.setImageResource(R.drawable.hook);
                } else {
                    doClearTip.setText(R.string.tf_confirm_formatted_error_tips);
                    resultImage.setImageResource(R.drawable.error);
                }

            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Asks for the card state; the response reaches this activity's onSuccess or onError under the
     * get-sdc-state key.
     */
    public final Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            HttpAdapterManger.getCameraRequest().getTFStatus(AppApplication.devHostPresenter.getDevHost(camera.getOid()),new ZResponse("/api/v3/get-sdc-state", TFCardUniverseSettingActivity.this));

        }
    };

    /**
     * Every exit, including the toolbar Up button, returns result code 1 with the "delete" flag so
     * the caller can tell whether an unmount succeeded.
     */
    @Override
    public void finish() {
        Intent i = new Intent();
        i.putExtra("delete", deleteSucceeded);
        setResult(1, i);
        super.finish();
    }

    /**
     * Drops queued polls and runnables so none run against views after the activity is gone.
     */
    @Override
    public void onDestroy() {
        handler55.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles the four dialog buttons registered in showClearDialog; confirm and try-again behave
     * the same, and so do the two cancel buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_cancel:
                handler55.removeCallbacksAndMessages(null);
                clearDialog.dismiss();
                break;
            // The command goes out first, then the dialog switches from the confirm tips to the
            // progress view with the close icon available.
            case R.id.button_clear:
                sendTfCardCommand();
                tipLayout.setVisibility(View.GONE);
                notifyTipsLayout.setVisibility(View.GONE);
                tryAgainLayout.setVisibility(View.GONE);
                resultImage.setVisibility(View.GONE);
                doClearLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
                if (deleteMode) {
                    doClearTip.setText(this.getString(R.string.tf_confirm_formatting_tips));
                } else {
                    doClearTip.setText(R.string.tfcard_safe_deleting);
                }
                break;
            // Retry reuses the current deleteMode and counters; the final branches of handleResult
            // have already zeroed pollCount in most cases.
            case R.id.try_again_format:
                sendTfCardCommand();
                tipLayout.setVisibility(View.GONE);
                notifyTipsLayout.setVisibility(View.GONE);
                tryAgainLayout.setVisibility(View.GONE);
                resultImage.setVisibility(View.GONE);
                doClearLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
                if (deleteMode) {
                    doClearTip.setText(this.getString(R.string.tf_confirm_formatting_tips));
                } else {
                    doClearTip.setText(R.string.tfcard_safe_deleting);
                }
                break;
            case R.id.cancel_format:
                handler55.removeCallbacksAndMessages(null);
                clearDialog.dismiss();
                break;
            default:
                break;
        }
    }

    // arg2: 1 = command sent, 2 = status received, 3 = poll the status again
    public class StatusHandler extends Handler {
        /**
         * Case 1 waits 2000 ms before the first poll after a command, case 3 waits 3000 ms between
         * polls, and any other arg2 value is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.arg2) {
                    case 1:
                        handler55.postDelayed(statusRunnable, handlerDelay - 1000);
                        break;
                    case 2:
                        handleResult(sdStatus);
                        break;
                    case 3:
                        handler55.postDelayed(statusRunnable, handlerDelay);
                        break;
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests are told apart by their path key: a sent command starts the poll loop, and a state
     * reply is handed to handleResult through the handler.
     */
    @Override
    public void onSuccess(String requestKey, Object response) {
        if ("/api/v3/send-sdc-cmd".equals(requestKey)) {
            try {
                if (handler55 != null) {
                    Message message = handler55.obtainMessage();
                    message.arg2 = 1;
                    handler55.sendMessage(message);
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        } else if ("/api/v3/get-sdc-state".equals(requestKey)) {
            try {
                // The response is cast to CameraTFStatus; if the cast or a null state throws, the
                // error is only logged and the loop stops without a result.
                sdStatus = ((CameraTFStatus)response).getState().getSdstatus();
                Message message = handler55.obtainMessage();
                message.arg2 = 2;
                handler55.sendMessage(message);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any failed command or poll ends in the network-error state with the retry option; pending
     * handler work is not cleared here.
     */
    @Override
    public void onError(String requestKey, int errorCode) {
        progressBar.setVisibility(View.GONE);
        resultImage.setVisibility(View.VISIBLE);
        tryAgainLayout.setVisibility(View.VISIBLE);
        doClearTip.setText(R.string.response_networkerror);
        resultImage.setImageResource(R.drawable.failicon);
    }
}
