/*
 * Runs a three-part network check for one camera and reports each part as normal, abnormal or
 * failed. init adds items for the phone's network, the network speed and the camera's Ethernet or
 * Wi-Fi link. doDiagnose starts SpeedTestTask, which times a download on a background thread and,
 * when done, asks the camera's host to begin its own diagnosis. A successful start reply schedules
 * pollTask, which fetches the camera's result every 10 s until handleDiagnResult accepts a
 * finished or failed result or the poll cap is reached. The show methods fill the items from the
 * phone speed and the camera's figures, set speedTestStopped to end any running download, and pass
 * the list to the UI.
 */
package com.welvitor.homecare.mediator.networkdiagn;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.common.base.AbstractMediator;
import com.welvitor.homecare.common.base.AbstractTask;
import com.welvitor.homecare.entity.NetworkDiagnResultItem;
import com.welvitor.homecare.ui.networkdiagn.NetworkDiagnUI;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.ToastUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.NetworkDiagnResult;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * 网络诊断
 */
public class NetworkDiagnImpl extends
        AbstractMediator<NetworkDiagnUI> implements
        NetworkDiagn, ResponseListener {

    public static final String TAG = "NetworkDiagnImpl";

    /**
     * With a 10 s delay and a cap of 12, pollTask sends at most 11 result requests and gives up on
     * its 12th run, 120 s after the start request succeeded.
     */
    public static final int RESULT_POLL_DELAY_MS  = 10 * 1000;
    public static final int MAX_POLL_COUNT        = 6 * 2; // 最多查询次数

    // 请求超时时间(ms)
    public final int requestTimeoutMs = 10 * 1000;

    // 测速的服务器及端口
    public final String  speedTestUrl  = AppApplication.requestUrl.optString("homecare-apprls.ztehome.com.cn/appSpeedTest");
    public final int     speedTestPort = 80;

    public final Activity activity;

    /**
     * Set by init; its phylink decides whether item 2 is judged as Ethernet or Wi-Fi, and its oid
     * picks the device host for both camera requests.
     */
    public Camera camera;
    /**
     * Created in onAttach and filled by init in a fixed order (index 0 phone network, 1 speed, 2
     * device link); every show method relies on these indices.
     */
    public List<NetworkDiagnResultItem> resultItems;

    /**
     * Null after onDetach; onError and schedulePoll take that as the sign the screen is gone.
     */
    public Handler handler;
    public int     pollCount;

	/**
	 * Phone download rate in KB/s, written by SpeedTestTask on its background thread and read by
	 * the show methods; 80 or more marks item 0 normal.
	 */
	public float   speed;
	/**
	 * Set true by every show and fail method; the download loop checks it before each read and
	 * ends early once it is set.
	 */
	public boolean speedTestStopped ;

	public SpeedTestTask speedTestTask ;

    public NetworkDiagnImpl(Activity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        resultItems = new ArrayList<>();

        handler = new Handler();
    }

    @Override
    public void onDetach() {
        cancelPoll();
        handler = null;

        super.onDetach();
    }

    @Override
    public void init(Camera camera) {
        // Must run after onAttach, where resultItems is created, and once before doDiagnose so
        // items 0 to 2 exist.
        this.camera = camera;

        // 第一项 — 手机网络状态
        resultItems.add(new NetworkDiagnResultItem(
                R.string.zhc_cfg_network_diagn_result_phone_network,
                R.string.zhc_cfg_network_diagn_result_phone_network_abnormal));

        // 第二项 — 网络速度
        resultItems.add(new NetworkDiagnResultItem(
                R.string.zhc_cfg_network_diagn_result_speed,
                R.string.zhc_cfg_network_diagn_result_speed_abnormal));

        // 第三项 — 设备的网络状态
        String phylinkStatus = this.camera.getCameraState().getPhylink();
        NewLog.debug(TAG, "Camera " + this.camera.getOid() + " working on " + phylinkStatus);
        // Any other phylink value, null included, gets the Wi-Fi item.
        if ("ETH".equals(phylinkStatus)) { // 通讯接口(ETH/WIFI )，控制网络是ETH
            resultItems.add(new NetworkDiagnResultItem(
                    R.string.zhc_cfg_network_diagn_result_eth,
                    R.string.zhc_cfg_network_diagn_result_eth_abnormal));
        } else {
            resultItems.add(new NetworkDiagnResultItem(
                    R.string.zhc_cfg_network_diagn_result_wifi,
                    R.string.zhc_cfg_network_diagn_result_wifi_abnormal));
        }
    }

    @Override
    public void doDiagnose() {
        // 检查互联网是否连接
        if (!Connectivity.isConnected(mCTX)) {
            ToastUtil.makeText(R.string.internet_error, Toast.LENGTH_SHORT);
            return;
        }

        // 启动测试
        startSpeedTest();

        // 显示等待中
        mUI.onShowWorking(resultItems);
    }

    /**
     * 网络诊断请求返回错误时，诊断失败
     */
    @Override
    public void onError(String url, int error) {
        NewLog.debug(TAG, "onError(\"" + url + "\", " + error + ")");

        // The screen is gone (onDetach): nothing to stop or show.
        if (handler == null) {
            return;
        }

        // Stops any pending poll so a later run cannot overwrite the error display.
        cancelPoll();

        // An error code of -1 marks all three items failed; any other code keeps the phone speed
        // verdict and fails only the rest.
        if (-1 == error) {
        	failAllItems();
        } else {
        	showSpeedOnlyResult();
        }

        ToastUtil.makeText(R.string.zhc_cfg_network_diagn_fail2, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(String url, Object data) {
        NewLog.debug(TAG, "onSuccess(\"" + url + "\")");

        // Routes by the tag each ZResponse was built with: the start reply begins polling, the
        // result reply is evaluated, and other tags are ignored.
        switch (url) {
        case "/api/v3/start-diagnose-test":
            schedulePoll(); // 启动结果轮询
            break;

        case "/api/v3/get-diagnose-result":
            handleDiagnResult((NetworkDiagnResult)data);
            break;

        default:
            break;
        }
    }

    private void handleDiagnResult(NetworkDiagnResult result) {

        NewLog.debug(TAG, "result.Status   : " + result.getStatus());
        NewLog.debug(TAG, "result.Timestamp: " + result.getTimestamp());

        long current = System.currentTimeMillis();
        // The raw timestamp is divided by 1000 and compared with currentTimeMillis: with current
        // 1,000,000 and raw 999,000,000, timestamp is 999,000, the gap is 1,000 ms and the result
        // counts as fresh.
        long timestamp = result.getTimestamp() / 1000;
        NewLog.debug(TAG, "current         : " + current);

        // 认为"结果生成时间"与"手机当前时间"误差在2分钟以内的结果是有效的
        if (current < timestamp || (current - timestamp) > 2 * 60 * 1000) {
            cancelPoll();
            showSpeedOnlyResult();
            ToastUtil
                    .makeText(R.string.zhc_cfg_network_diagn_fail1, Toast.LENGTH_SHORT);
            return;
        }

        // Status 2 gives the full result and 3 a failure; any other status returns quietly while
        // pollTask has already queued the next fetch, so polling goes on.
        switch (result.getStatus()) {
        case 2:
            cancelPoll();
            showFullResult(result);
            break;
        case 3:
            cancelPoll();
            showSpeedOnlyResult();
            ToastUtil
                    .makeText(R.string.zhc_cfg_network_diagn_fail2, Toast.LENGTH_SHORT);
            break;
        default:
            break;
        }
    }

    /**
     * Used when nothing can be judged: every item, the phone speed one included, is marked failed.
     */
    private void failAllItems() {
    	speedTestStopped = true;
        for (int i = 0; i < resultItems.size(); i++) {
            resultItems.get(i).onCheckingFail();
        }
        mUI.onShowResult(resultItems);
    }

    private void showSpeedOnlyResult() {
    	speedTestStopped = true;
        // 手机网络状态
        if (speed >= 80) {
            resultItems.get(0).onNormal();
        } else {
            resultItems.get(0).onAbnormal();
        }
        // 其余各项
        for (int i = 1; i < resultItems.size(); i++) {
            resultItems.get(i).onCheckingFail();
        }
        mUI.onShowResult(resultItems);
    }

    private void showFullResult(NetworkDiagnResult result) {
    	speedTestStopped = true;
        // 手机网络状态
    	if (speed >= 80) {
            resultItems.get(0).onNormal();
        } else {
            resultItems.get(0).onAbnormal();
        }

        // 网络速度
        NewLog.debug(TAG, "result.Wantype  : " + result.getWantype());
        NewLog.debug(TAG, "result.Speed    : " + result.getSpeed());
        NewLog.debug(TAG, "result.Signal   : " + result.getSignal());
        NewLog.debug(TAG, "result.FalseCCA : " + result.getFalsecca());
        // The camera-reported speed must exceed 512; exactly 512 counts as abnormal.
        if (result.getSpeed() > 512) {
            resultItems.get(1).onNormal();
        } else {
            resultItems.get(1).onAbnormal();
        }

        // 设备的网络状态
        if ("ETH".equals(camera.getCameraState().getPhylink())) {
            if (result.getSpeed() > 0) {
                resultItems.get(2).onNormal();
            }
            else {
                resultItems.get(2).onAbnormal();
            }
        } else {
            if ((result.getSignal() > -70) && (result.getFalsecca() < 1000)) {
                resultItems.get(2).onNormal();
            } else {
                resultItems.get(2).onAbnormal();
            }
        }
        mUI.onShowResult(resultItems);
    }

    private void requestDiagnResult() {
        NewLog.debug(TAG, "doGetNetworkDiagnResult");

        // The reply comes back through onSuccess or onError tagged "/api/v3/get-diagnose-result".
        HttpAdapterManger
            .getCameraRequest()
                .getNetworkDiagnResult(
                    AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                    new ZResponse("/api/v3/get-diagnose-result", this));
    }

    private void startSpeedTest()
    {
        NewLog.debug(TAG, "doSetNetworkDiagnStart");

        //启动测速程序
        speedTestStopped = false ;
        speed            = 0 ;
        speedTestTask    = new SpeedTestTask() ;
        speedTestTask.execute(speedTestUrl);
    }

    private void schedulePoll() {
        if (handler == null) {
            return;
        }
        // Resetting the count and dropping any queued run gives a fresh start reply the full
        // 12-run window.
        pollCount = 0;
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, RESULT_POLL_DELAY_MS);
    }

    private void cancelPoll() {
        // Needs a non-null handler, so it must not be reached after onDetach.
        handler.removeCallbacks(pollTask);
        pollCount = 0;
    }

    public final AbstractTask pollTask = new AbstractTask() {
        @Override
        public void taskRun(Object data) throws Exception {
            // Each run counts, checks the cap and connectivity, requests a result and reposts
            // itself; the repost keeps polling alive, and either early return ends it.
            pollCount++;

            // On the 12th run the count reaches MAX_POLL_COUNT, so no request is sent and only the
            // phone speed verdict is shown.
            if (pollCount >= MAX_POLL_COUNT) {
                pollCount = 0;
                showSpeedOnlyResult();
                ToastUtil.makeText(R.string.zhc_cfg_network_diagn_fail2,
                        Toast.LENGTH_SHORT);
                return;
            }

            // Losing internet mid-poll fails every item and ends polling without another request.
            if (!Connectivity.isConnected(mCTX)) {
                failAllItems();
                ToastUtil.makeText(R.string.internet_error, Toast.LENGTH_SHORT);
                return;
            }

            requestDiagnResult();

            handler.postDelayed(pollTask, RESULT_POLL_DELAY_MS);
        }

        @Override
        public void taskFin(Object data) throws Exception {
        }
    };

    /**
     * Downloads speedTestUrl for just over 5 s at most, recording the average rate into speed,
     * then starts the camera-side diagnosis.
     */
    public class SpeedTestTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        public Boolean doInBackground(String... params) {
            String url = params[0];
            boolean result = false;
            // If the URL is empty, no download runs, the result is false and speed stays 0.
            if (!TextUtils.isEmpty(url)) {
                InputStream in = null;
                try {
                    URL urlObj = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) urlObj
                            .openConnection();
                    // A stalled read can hold the task up to 30 s before an IOException ends it.
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(30 * 1000);
                    in = connection.getInputStream();
                    NewLog.debug("laty", "download start");

                    long startTime = System.currentTimeMillis();
                    long totalTime = startTime;
                    long endTime = 0;
                    byte[] buf = new byte[1024];
                    long total = 0;
                    connection.connect();
                    int count = -1;
                    while ((count = in.read(buf)) != -1
                    		&&  (!speedTestStopped)) {
                        endTime = System.currentTimeMillis();
                        total += count;
                        // speed is refreshed only when more than 1 s has passed since the last
                        // refresh, and always as an average since startTime.
                        if ((endTime - totalTime) / (float) 1000 > 1) {
                            // Bytes over 1024 over seconds gives KB/s: 512,000 bytes after 2.5 s
                            // is 500 KB / 2.5 s = 200 KB/s.
                            speed = total / (float) 1024 / ((endTime - startTime) / (float) 1000);
                            totalTime = endTime;
                            NewLog.debug("laty", "speed:" + speed);
                        }

                        // The download is cut off once more than 5 s have passed, even if data
                        // remains.
                        if ((endTime - startTime) / (float) 1000 > 5) {

                            NewLog.debug("laty", "download end0");
                            break;
                        }
                    }
                    // 以最后一次读取数据的时间计算平均速度
                    speed = total / (float) 1024 / ((endTime - startTime) / (float) 1000);
                    NewLog.debug("laty", "total speed:" + speed);
                    result = true;
                } catch (MalformedURLException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                } finally {
                    // The stream is closed whether the loop finished, broke early or threw.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
            NewLog.debug("laty", "download end1");
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            NewLog.debug("laty", "download end2");
            HttpAdapterManger
                    .getCameraRequest()
                    .setNetworkDiagnStart(
                            AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                            camera.getType(),
                            camera.getCameraState().getFwversion(),
                            new ZResponse("/api/v3/start-diagnose-test",
                                    NetworkDiagnImpl.this));
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }
}
