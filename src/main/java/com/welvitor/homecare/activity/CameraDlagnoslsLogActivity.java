/*
 * Runs a staged camera connectivity diagnosis screen. Tapping start, after a Wi-Fi check, grows
 * the lower panel. startDiagnosis then launches a DiagnosisLogRecvTask, and its DiagnosisListen
 * callbacks reach diagnosisState, which updates one row per step. A final success or any failure
 * swaps to a result page with a retry or help button. recvTask and handler are the shared state: a
 * non-null recvTask marks a running diagnosis, and stopRecvTask both closes it and clears pending
 * posts. A device refresh is requested ten seconds after start and again after each
 * ReflashCameraMessageOK reply, until the camera reports status 1, which ends the run and shows a
 * dialog.
 */
package com.welvitor.homecare.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.AnimUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.CameraStateOKDialog;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.DiagnosisLogRecvTask;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.DiagnosisListen;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.DiagnosisStateEnum;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.Diagnosisinformation;
import com.welvitor.homecare.utils.eventbus.ReflashCameraMessageOK;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.router.business.WiFiManage;

/**
 * Runs a three-step camera diagnosis shown as rows trigger1..trigger3: network check, device
 * search, then data analysis. Each row reveals the next one only on success. Progress arrives
 * through the DiagnosisListen callbacks from a DiagnosisLogRecvTask.
 */
public class CameraDlagnoslsLogActivity extends HomecareActivity implements DiagnosisListen,
        CameraStateOKDialog.StateListener {

    /**
     * Length in milliseconds of the panel-growing animation in startRotateAnimation.
     */
    public final static int animationDuration = 500;
    /**
     * Delay in milliseconds before scheduleRefresh posts a RefreshDevMessage.
     */
    public final static int refreshDelay = 10000;
    /**
     * Duration passed to AnimUtils.rotateAnimCenter for the spinning circle while a diagnosis
     * runs.
     */
    public final static int rotateDuration = 6000;

    public LinearLayout layoutWorkingDown;
    public RelativeLayout layoutWorkingUp;
    public TextView textStart;
    public ImageView imageBack;
    public ImageView imageCircle;
    public TextView description;
    public RelativeLayout layoutResult;
    public TextView textReTry;
    public ImageView imageError;
    public TextView textInfo;
    public TextView textTip;

    public RelativeLayout trigger1;
    public RelativeLayout trigger2;
    public RelativeLayout trigger3;
    public ProgressBar progress1;
    public ProgressBar progress2;
    public ProgressBar progress3;
    public ImageView image1;
    public ImageView image2;
    public ImageView image3;
    public TextView text1;
    public TextView text2;
    public TextView text3;

    /**
     * Non-null only while a diagnosis runs; callbacks and the refresh runnable check it to decide
     * whether to act at all.
     */
    public DiagnosisLogRecvTask recvTask;
    /**
     * Created in onCreate on the main thread; carries the delayed refresh posts, which
     * stopRecvTask clears all at once.
     */
    public Handler handler;
    /**
     * Read from the "Camera" intent extra, and replaced in onEvent by the host's resident data
     * when that is available.
     */
    public Camera camera;
    /**
     * Last state reported by the task, or STATE_NET_INIT after a reset; showNetError reads it to
     * pick which row to mark as failed.
     */
    public DiagnosisStateEnum state;
    public TextView titleText;
    public Toolbar toolbar;
    /**
     * Created lazily by getStateOkDialog and then reused.
     */
    public CameraStateOKDialog stateOkDialog;

    public CameraDlagnoslsLogActivity() {
        super(R.string.null_tilte, CameraDlagnoslsLogActivity.class, 2);
    }

    /**
     * These static wrappers are what the anonymous listeners and runnables below call to reach the
     * private methods.
     */
    public static void runDiagnosis(CameraDlagnoslsLogActivity activity) {
        activity.startDiagnosis();
    }

    public static boolean isWifiConnected2(CameraDlagnoslsLogActivity activity) {
        return activity.checkWifiConnected();
    }

    public static void resetToStartPage(CameraDlagnoslsLogActivity activity) {
        activity.showStartPage();
    }

    public static boolean hasNoRecvTask(CameraDlagnoslsLogActivity activity) {
        return activity.isRecvTaskNull();
    }

    /**
     * Shows a toast and returns false when Wi-Fi is not connected; both the start and retry
     * actions are gated on it.
     */
    private boolean checkWifiConnected() {
        if(WiFiManage.getInstance().isWifiConnected()){
            return true;
        }
        ToastUtil.makeText(R.string.zhc_connect_wifi_error_tip);
        return false;
    }

    private CameraStateOKDialog getStateOkDialog() {
        if (stateOkDialog == null) {
            stateOkDialog = new CameraStateOKDialog(this, this);
        }
        return stateOkDialog;
    }

    /**
     * A one-shot post: after refreshDelay it requests a device refresh, but only if a task is
     * still running. The reply arrives in onEvent, which schedules the next post. Posts therefore
     * repeat every 10000 ms until stopRecvTask removes them or the camera is found with status 1.
     */
    private void scheduleRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasNoRecvTask(CameraDlagnoslsLogActivity.this)) {
                    EventBus.getDefault().post(new RefreshDevMessage());
                }
            }
        }, refreshDelay);
    }

    private void initView() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        this.titleText = (TextView) findViewById(R.id.myTitle);
        layoutWorkingUp = (RelativeLayout) findViewById(R.id.device_log_layout_working_up);
        textStart = (TextView) findViewById(R.id.device_log_text_start);
        imageBack = (ImageView) findViewById(R.id.device_log_image_back);
        imageCircle = (ImageView) findViewById(R.id.device_log_bottom);
        description = (TextView) findViewById(R.id.device_discovery_description);
        layoutResult = (RelativeLayout) findViewById(R.id.device_log_layout_result);
        textReTry = (TextView) findViewById(R.id.device_log_result_retry);
        imageError = (ImageView) findViewById(R.id.device_image_error);
        textInfo = (TextView) findViewById(R.id.device_log_result_info);
        textTip = (TextView) findViewById(R.id.device_log_result_tip);
        layoutWorkingDown = (LinearLayout) findViewById(R.id.device_log_layout_working_down);
        trigger1 = (RelativeLayout) findViewById(R.id.trigger1);
        progress1 = (ProgressBar) findViewById(R.id.progress_step1);
        progress2 = (ProgressBar) findViewById(R.id.progress_step2);
        progress3 = (ProgressBar) findViewById(R.id.progress_step3);
        image1 = (ImageView) findViewById(R.id.image_step1);
        image2 = (ImageView) findViewById(R.id.image_step2);
        image3 = (ImageView) findViewById(R.id.image_step3);
        text1 = (TextView) findViewById(R.id.text_step1);
        text2 = (TextView) findViewById(R.id.text_step2);
        text3 = (TextView) findViewById(R.id.text_step3);
        trigger2 = (RelativeLayout) findViewById(R.id.trigger2);
        trigger3 = (RelativeLayout) findViewById(R.id.trigger3);
    }

    private boolean isRecvTaskNull() {
        return recvTask == null;
    }

    /**
     * Handles the third row's result. Success goes straight to the success page, which also stops
     * the task. Failure stops the task. online is false only when this is called from
     * showNetError, which draws its own error page, so the step-specific page is skipped in that
     * case.
     */
    private void showAnalyzeResult(boolean success, boolean online) {
        progress3.setVisibility(View.GONE);
        image3.setVisibility(View.VISIBLE);
        if (success) {
            text3.setText(R.string.zhc_connect_analyzing_data_ok);
            image3.setImageResource(R.drawable.select);
            showSuccessResult(R.string.zhc_connect_over_tip, R.drawable.camera_file_replication);
        } else {
            text3.setText(R.string.zhc_connect_analyzing_data_err);
            image3.setImageResource(R.drawable.wrong);
            stopRecvTask();
            if (online) {
                showErrorResult(R.string.zhc_connect_err_tip4, -1, R.drawable.camera_wifi_error, -1);
            }
        }
    }

    /**
     * Fills the result page. A resource id at or below zero means none: the text becomes
     * INVISIBLE, keeping its space, and the background is cleared with 0. For example,
     * showNetError passes -1 for both texts, so only the image and its circular background show.
     */
    private void showErrorResult(int info, int tip, int image, int background) {
        layoutWorkingUp.setVisibility(View.GONE);
        layoutResult.setVisibility(View.VISIBLE);
        if (info > 0) {
            textInfo.setVisibility(View.VISIBLE);
            textInfo.setText(info);
        } else {
            textInfo.setVisibility(View.INVISIBLE);
        }
        if (tip > 0) {
            textTip.setVisibility(View.VISIBLE);
            textTip.setText(tip);
        } else {
            textTip.setVisibility(View.INVISIBLE);
        }
        imageError.setImageResource(image);
        if (background <= 0) {
            imageError.setBackgroundResource(0);
        } else {
            imageError.setBackgroundResource(background);
        }
        textReTry.setText(R.string.zhc_connect_retry);
        // Retry works only with Wi-Fi connected. It resets the rows and calls runDiagnosis
        // directly, skipping the grow animation because the lower panel keeps the full height it
        // reached earlier.
        textReTry.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                if(isWifiConnected2(CameraDlagnoslsLogActivity.this)) {
                    resetToStartPage(CameraDlagnoslsLogActivity.this);
                    runDiagnosis(CameraDlagnoslsLogActivity.this);
                }
            }
        });
    }

    /**
     * Returns the rows to their pre-run look: all three hidden, spinners showing, default texts
     * restored. Resetting state means showNetError would blame the first row. recvTask is left
     * untouched here.
     */
    private void showStartPage() {
        layoutWorkingUp.setVisibility(View.VISIBLE);
        layoutResult.setVisibility(View.GONE);
        trigger1.setVisibility(View.GONE);
        trigger2.setVisibility(View.GONE);
        trigger3.setVisibility(View.GONE);
        text1.setText(R.string.zhc_connect_net_check_tip);
        text2.setText(R.string.zhc_connect_search_dev_tip);
        text3.setText(R.string.zhc_connect_analyzing_data);
        progress1.setVisibility(View.VISIBLE);
        progress2.setVisibility(View.VISIBLE);
        progress3.setVisibility(View.VISIBLE);
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);
        state = DiagnosisStateEnum.STATE_NET_INIT;
    }

    /**
     * On failure the task is stopped, and diagnosisState then drops any further callbacks because
     * recvTask is null.
     */
    private void showNetCheckResult(boolean success, boolean online) {
        progress1.setVisibility(View.GONE);
        image1.setVisibility(View.VISIBLE);
        if (success) {
            text1.setText(R.string.zhc_connect_net_check_ok_tip);
            trigger2.setVisibility(View.VISIBLE);
            image1.setImageResource(R.drawable.select);
            description.setVisibility(View.VISIBLE);
            description.setText(R.string.zhc_connect_search_time_tip);
        } else {
            text1.setText(R.string.zhc_connect_net_check_err_tip);
            image1.setImageResource(R.drawable.wrong);
            stopRecvTask();
            if (online) {
                showErrorResult(R.string.zhc_connect_err_tip3, -1, R.drawable.camera_wifi_error, -1);
            }
        }
    }

    /**
     * Handles the second row's result. Success reveals the third row and the analysis-time hint.
     * Failure mirrors showNetCheckResult, but its error page carries both an info text and a tip.
     */
    private void showSearchDevResult(boolean success, boolean online) {
        progress2.setVisibility(View.GONE);
        image2.setVisibility(View.VISIBLE);
        if (success) {
            text2.setText(R.string.zhc_connect_search_dev_ok_tip);
            trigger3.setVisibility(View.VISIBLE);
            image2.setImageResource(R.drawable.select);
            description.setVisibility(View.VISIBLE);
            description.setText(R.string.zhc_connect_analyzing_time_tip);
        } else {
            text2.setText(R.string.zhc_connect_search_dev_err_tip);
            image2.setImageResource(R.drawable.wrong);
            stopRecvTask();
            if (online) {
                showErrorResult(R.string.zhc_connect_err_tip1, R.string.zhc_connect_err_tip2, R.drawable.camera_wifi_error, -1);
            }
        }
    }

    /**
     * The id shown under the message comes from the task's getClip while recvTask is set,
     * otherwise from the camera's oid. An empty id hides the message entirely. stopRecvTask runs
     * last because it nulls recvTask; run first, it would force the oid fallback.
     */
    private void showSuccessResult(int info, int image) {
        String cid;
        if (recvTask != null) {
            cid = recvTask.getClip();
        } else {
            cid = camera.getOid();
        }
        layoutWorkingUp.setVisibility(View.GONE);
        if (info <= 0 || TextUtils.isEmpty(cid)) {
            textInfo.setVisibility(View.INVISIBLE);
        } else {
            textInfo.setVisibility(View.VISIBLE);
            textInfo.setText(getString(info) + "\n" + cid);
        }
        imageError.setImageResource(image);
        imageError.setBackgroundResource(0);
        layoutResult.setVisibility(View.VISIBLE);
        textTip.setVisibility(View.INVISIBLE);
        textReTry.setText(R.string.zhc_connect_qq);
        // On success the action button opens the customer-service screen instead of retrying.
        textReTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraDlagnoslsLogActivity.this, QQcustomerserviceActivity.class);
                String url = AppApplication.getServerInfo().getZteQqhelpurl();

                // A non-empty server-configured URL is used; otherwise the value is looked up in
                // AppApplication.requestUrl.
                if (url != null && !url.isEmpty()) {
                    intent.putExtra("url", url);
                } else {
                    intent.putExtra("url", AppApplication.requestUrl.optString("v.ztehome.com.cn/ztesmallqq"));
                }
                startActivity(intent);
            }
        });
        stopRecvTask();
    }

    /**
     * Used when the diagnosis listener itself fails. It marks the row matching the last reported
     * state as failed, passing online false so no step page is drawn, then shows a generic page
     * with no texts. For example, with state STATE_NET_OK the search row gets the cross. Any other
     * state leaves the rows unchanged.
     */
    private void showNetError() {
        ToastUtil.makeText(R.string.cloud_net_error);
        if (DiagnosisStateEnum.STATE_NET_INIT == state) {
            showNetCheckResult(false, false);
        } else if (DiagnosisStateEnum.STATE_NET_OK == state) {
            showSearchDevResult(false, false);
        } else if (DiagnosisStateEnum.STATE_SEARCH_OK == state) {
            showAnalyzeResult(false, false);
        }
        showErrorResult(-1, -1, R.drawable.camera_connectivity_diagnostic_light, R.drawable.camera_connectivity_circle);
        // The row methods have already stopped the task when a row matched; this call covers
        // states that matched no row.
        stopRecvTask();
    }

    /**
     * Grows the lower panel's height from 0 to 197 dp over animationDuration; the circle's
     * rotation starts later, in startDiagnosis. Nothing here makes the circle clickable again.
     */
    private void startRotateAnimation() {
        imageCircle.setClickable(false);
        final int height = Utils.dip2px(197.0F);
        ValueAnimator animator = ValueAnimator.ofInt(0, height);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutWorkingDown.getLayoutParams();
                params.height = value;
                layoutWorkingDown.setLayoutParams(params);
                // The diagnosis starts on the update that reaches the full height, so the rows
                // appear only once the panel is open.
                if (value == height) {
                    runDiagnosis(CameraDlagnoslsLogActivity.this);
                }
            }
        });
        animator.start();
    }

    /**
     * Any earlier task is closed first, so two tasks never feed callbacks at once. The task runs
     * on AsyncTask's thread pool rather than the default serial executor, so it does not wait
     * behind other AsyncTasks. Diagnosisinformation receives the camera's oid and type plus this
     * activity, which implements DiagnosisListen.
     */
    private void startDiagnosis() {
        description.setVisibility(View.INVISIBLE);
        textStart.setVisibility(View.GONE);
        trigger1.setVisibility(View.VISIBLE);
        imageBack.setImageResource(R.drawable.camera_connectivity_diagnostic_light);
        imageCircle.setImageResource(R.drawable.camera_connectivity_circle);
        imageCircle.startAnimation(AnimUtils.rotateAnimCenter(rotateDuration));
        if (recvTask != null) {
            recvTask.close();
            recvTask = null;
        }
        // State is reset before the task starts, so an early listener failure is blamed on the
        // network-check row.
        state = DiagnosisStateEnum.STATE_NET_INIT;
        recvTask = new DiagnosisLogRecvTask();
        Diagnosisinformation log = new Diagnosisinformation(camera.getOid(), camera.getType(), this);
        recvTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, log);
        // Starts the refresh chain that onEvent continues.
        scheduleRefresh();
    }

    /**
     * Also removes every pending handler post, which cancels a scheduled refresh. Nulling recvTask
     * makes diagnosisState ignore later callbacks.
     */
    private void stopRecvTask() {
        if (recvTask != null) {
            recvTask.close();
            recvTask = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void cancel() {
        finish();
    }

    @Override
    public void diagnosisState(DiagnosisStateEnum stateEnum) {
        if (!isRecvTaskNull()) {
            switch (stateEnum) {
                case STATE_NET_OK:
                    showNetCheckResult(true, true);
                    break;
                case STATE_NET_FAULT:
                    showNetCheckResult(false, true);
                    break;
                case STATE_SEARCH_OK:
                    showSearchDevResult(true, true);
                    break;
                case STATE_SEARCH_FAULT:
                    showSearchDevResult(false, true);
                    break;
                case STATE_UP_FILE_OK:
                    showAnalyzeResult(true, true);
                    break;
                case STATE_UP_FILE_FAULT:
                case STATE_RECV_FAULT:
                    showAnalyzeResult(false, true);
                    break;
                case STATE_NET_LISTEN_ERROR:
                    showNetError();
                    break;
                case STATE_NET_INIT:
                default:
            }
            state = stateEnum;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_dlagnosls_log);
        initView();
        // Must exist before any run, since scheduleRefresh and stopRecvTask both use it.
        handler = new Handler();
        camera = (Camera) getIntent().getSerializableExtra("Camera");

        setSupportActionBar( toolbar );
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        showStartPage();
        // Lets onEvent receive ReflashCameraMessageOK; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        titleText.setText(R.string.zhc_connect_title);
    }

    @Override
    public void onDestroy() {
        // Stopping first closes any running task and drops pending refresh posts, so neither acts
        // after the screen is gone.
        stopRecvTask();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reply to a refresh request. The camera is reloaded from its host's resident data. Status 1
     * ends the run and shows the dialog; any other state schedules the next refresh. If no host is
     * found for the oid, nothing is scheduled and the refresh chain ends.
     */
    public void onEvent(ReflashCameraMessageOK event) {
        DevHost devHost = AppApplication.devHostPresenter.getDevHost(camera.getOid());
        if (devHost != null) {
            Camera resident = (Camera) devHost.getResideUserData();
            if (resident != null) {
                camera = resident;
            }
            if (resident != null && resident.getCameraState() != null && resident.getCameraState().getStatus() == 1) {
                stopRecvTask();
                getStateOkDialog().show();
            } else {
                scheduleRefresh();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the grow animation, which in turn starts the diagnosis, only when Wi-Fi is connected.
     */
    public void setDeviceLogTextStart(View view) {
        if (checkWifiConnected()) {
            startRotateAnimation();
        }
    }

}
