/*
 * Waits while the router comes back up after configuration: the phone scans for the network named
 * by wifiData.getSs_id_24(), joins it with the given password, then searches for the router on
 * that network and shows the outcome. onCreate reads the arguments and builds the dialog and the
 * main-thread WaitHandler. onCreateView resets the counter and schedules a scan plus the first
 * connectRunnable round on RouterWorkThread's handler. A successful join hands over to WaitHandler
 * through MSG_RETRY_SEARCH, and searches repeat until a result matches the current device's Oid.
 * MSG_DONE or MSG_FAILED then opens ConfigRouterWifiResultFragment, and onDestroy cancels whatever
 * is still queued.
 */
package com.talletia.smartrouter.fragment;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.MessageData;
import com.talletia.smartlock.WifiOperator;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.business.RouterSearchTask;
import com.talletia.smartrouter.entity.WifiDataInfo;
import com.talletia.smartrouter.entity.WifiResult;
import com.welvitor.homecare.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.logic.RouterWorkThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRouterWaitFragment extends Fragment
{
    // 提示框
    public TipDialog tipDialog;
    /**
     * Taken from the application context in onCreate; connectRunnable reads its latest scan
     * results.
     */
    public WifiManager wifiManager;
    /**
     * Read from the "wifiData" argument in onCreate; it supplies the SSID and password to join and
     * must be set before connectRunnable runs.
     */
    public WifiDataInfo wifiData = null;
    public Handler handler;
    public int delayMs;
    /**
     * Limits both phases: a connect round is reposted while retryCount is below 5, so at most 6
     * rounds run before MSG_FAILED, and searching allows 3 * 5 = 15 attempts.
     */
    public int maxRetry = 5;
    /**
     * One counter serves both phases. It counts connect rounds, is reset to 0 once connecting
     * succeeds, and then counts search attempts. Each page has its own, so a page that has gone
     * leaves the next one's count alone.
     */
    public AtomicInteger retryCount;
    
    /**
     * MSG_DONE and MSG_FAILED also serve as the result code: WaitHandler stores msg.what in
     * WifiResult, so 0 reports success and 1 reports failure.
     */
    public final int MSG_DONE = 0;
    public final int MSG_FAILED = 1;
    public final int MSG_RETRY_SEARCH = 2;
    public final int MSG_SEARCH_RESULT = 3;
    /**
     * Posted to RouterWorkThread's handler, so the sleeps below block that worker thread and not
     * the UI.
     */
    public Runnable connectRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // A round reposted after this page has gone ends the flow.
            if (!isAdded())
            {
                return;
            }
            WifiOperator.WifiCipherType type = null;
            // 第一次等待2秒，之后等待5秒；找到目标但连接失败时恢复为2秒
            int sleepMs = 2000;

            // Up to 9 scan-and-match passes per round; with no match, the sleeps add up to 2000 +
            // 8 * 5000 = 42000 ms before the retry step.
            for (int i = 0; i < 9; i++)
            {
                try
                {
                    WifiOperator.getInstance().startScan();

                    try
                    {
                        Thread.sleep(sleepMs);
                    }
                    catch (InterruptedException e)
                    {
                        if (LogSwitch.isLogOn)
                        {
                            e.printStackTrace();
                        }
                    }

                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    sleepMs = 5000;
                    for (ScanResult scanResult : scanResults)
                    {
                        if (!TextUtils.isEmpty(scanResult.SSID)
                                && scanResult.SSID.equals(wifiData.getSs_id_24()))
                        {
                            // WPA2 is tested before WPA because "WPA2" also contains "WPA":
                            // "[WPA2-PSK-CCMP][ESS]" gives WPA2, "[WEP][ESS]" gives WEP, plain
                            // "[ESS]" gives NONE, and any other non-empty text falls back to WPA2.
                            // Empty capabilities leave type as it was, which is null on the first
                            // match.
                            String desc = scanResult.capabilities;
                            if (!TextUtils.isEmpty(desc))
                            {
                                if (desc.contains("WPA2") || desc.contains("wpa2"))
                                {
                                    type = WifiOperator.WifiCipherType.WPA2;
                                }
                                else if (desc.contains("WPA") || desc.contains("wpa"))
                                {
                                    type = WifiOperator.WifiCipherType.WPA;
                                }
                                else if (desc.contains("WEP") || desc.contains("wep"))
                                {
                                    type = WifiOperator.WifiCipherType.WEP;
                                }
                                else if (desc.contains("ESS"))
                                {
                                    type = WifiOperator.WifiCipherType.NONE;
                                }
                                else
                                {
                                    type = WifiOperator.WifiCipherType.WPA2;

                                }
                            }

                            if (WifiOperator.getInstance().addNetWorkAndConnect(wifiData.getSs_id_24(),
                                    wifiData.getPw_24(), type))
                            {
                                // The counter is reset before the message is sent, so the search
                                // phase starts counting from 0; returning skips the repost below.
                                retryCount.set(0);
                                handler.sendEmptyMessage(MSG_RETRY_SEARCH);
                                return;
                            }
                            sleepMs = 2000;
                        }
                    }
                }
                catch (Exception e)
                {
                    if (LogSwitch.isLogOn)
                    {
                        e.printStackTrace();
                    }
                    // Any exception ends this round's scanning early, but the retry check below
                    // still runs.
                    break;
                }
            }

            try
            {
                // Trace: rounds that find retryCount at 0 through 4 each raise it and repost after
                // 5000 ms; the round that finds it at 5 reports MSG_FAILED with a text naming the
                // SSID in quotes.
                if (retryCount.intValue() < maxRetry)
                {
                    retryCount.getAndAdd(1);
                    RouterWorkThread.getInstance().getMyHandler().postDelayed(this, 5000);
                }
                else
                {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_FAILED;
                    msg.obj = getString(R.string.router_config_result_desc) + "\"" + wifiData.getSs_id_24() + "\".";
                    handler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                if (LogSwitch.isLogOn)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
    	//开启wifi
        View view = inflater.inflate(R.layout.fragment_router_wait, null);
        // A fresh counter for each created view, set before startWifiScanFlow schedules the first
        // round.
        retryCount = new AtomicInteger(0);

        startWifiScanFlow();
        return view;
    }

    private void startWifiScanFlow()
    {
        try
        {
            // The scan runs delayMs after view creation and the first connect round 6000 ms after
            // that: 6000 and 12000 ms with Wi-Fi on, or 8000 and 14000 ms when Wi-Fi had to be
            // opened.
            delayMs = 6000;
            if (WifiOperator.getInstance().isWifiClosed())
            {
                WifiOperator.getInstance().openWifi();
                delayMs += 2000;
            }

            // handler already exists here because onCreate runs before onCreateView.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    WifiOperator.getInstance().startScan();
                }
            }, delayMs);
            RouterWorkThread.getInstance().getMyHandler().postDelayed(connectRunnable, delayMs + 6000);
        }
        catch (Exception e)
        {
            if (LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        wifiData = (WifiDataInfo) getArguments().getSerializable("wifiData");
        tipDialog = new TipDialog(getActivity(), getString(R.string.router_config_waiting));
        // Not cancelable, so it stays up until WaitHandler dismisses it on MSG_DONE or MSG_FAILED.
        tipDialog.setCanCancel(false);
        handler = new WaitHandler();
        wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //刷新wifi
        wifiManager.startScan();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The pending scan, connect round, retries and result go with the page.
        handler.removeCallbacksAndMessages(null);
        RouterWorkThread.getInstance().getMyHandler().removeCallbacks(connectRunnable);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((ConfigRouterCommonActivity)getActivity()).changeTitle(getArguments().getString("title"));
        ((ConfigRouterCommonActivity)getActivity()).changeSkipShow(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        tipDialog.show();
    }

    /**
     * Created in onCreate on the main thread, so its messages are handled there; connectRunnable
     * and the search task both reach the UI through it.
     */
    public class WaitHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A search result or connect answer that comes after this page has gone is dropped.
            if (!isAdded())
            {
                return;
            }
            switch (msg.what)
            {
                case MSG_RETRY_SEARCH:
                    // Trace: after the reset, each MSG_RETRY_SEARCH raises retryCount from 0 up to
                    // 15 and starts one search, 15 in all; the next one finds 15 and sends
                    // MSG_FAILED instead.
                    if (retryCount.intValue() < 3 * maxRetry)
                    {
                        retryCount.getAndAdd(1);
                    }
                    else
                    {
                        msg = handler.obtainMessage();
                        msg.what = MSG_FAILED;
                        msg.obj = getString(R.string.zhc_router_search_fail);
                        handler.sendMessage(msg);
                        return;
                    }

                    // The task gets this handler so it can send its answer back; the
                    // MSG_SEARCH_RESULT case below expects msg.obj to be a JSONArray.
                    MessageData msgData = new MessageData();
                    msgData.setHandler(handler);
                    msgData.setTryTimes(3);
                    msgData.setType(3);
                    new RouterSearchTask().execute(msgData);
                    break;
                case MSG_SEARCH_RESULT:
                    JSONArray apResults = (JSONArray)msg.obj;
                    // Each entry is checked against the current device's Oid, and an entry that
                    // fails to parse is skipped. On a match the address is always replaced, the
                    // cookie only when non-empty, and MSG_DONE follows 2000 ms later.
                    for (int i = 0; i < apResults.length(); i++)
                    {
                        try
                        {
                            JSONObject ap = apResults.getJSONObject(i);
                            //更新路由器扫描到的信息
                            CPEDevice currentCPE = CPEManage.getInstance().getCurrentCPEDeivce();
                            if (currentCPE != null && ap.optString("Oid").equals(currentCPE.getOid()))
                            {
                                currentCPE.setCPEAddress(ap.optString("ipAddress"));
                                if (!TextUtils.isEmpty(ap.optString("Cookie")))
                                {
                                    currentCPE.setLanCookie(ap.optString("Cookie"));
                                }

                                //将搜索到的信息拷贝到LAN口(在手机直接连接路由器AP时，要用到)
                                CPEDevice lanCPE = CPEManage.getInstance().getLANCPEDevice();
                                if (lanCPE != null)
                                    lanCPE.copyInLANInfo(currentCPE);

                                sendEmptyMessageDelayed(MSG_DONE, 2000);
                                return;
                            }
                        }
                        catch (JSONException e)
                        {
                            if (LogSwitch.isLogOn)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Either no entry matched or there is no current device: search again after
                    // 10000 ms, which counts toward the 15 searches.
                    sendEmptyMessageDelayed(MSG_RETRY_SEARCH, 10000);
                    break;
                case MSG_DONE:
                case MSG_FAILED:
                    tipDialog.dismiss();
                    WifiResult result = new WifiResult();
                    // Only MSG_FAILED carries a text; MSG_DONE is sent empty and leaves the
                    // description unset.
                    result.setResult(msg.what);
                    if (msg.obj != null)
                    {
                        result.setResultDesc((String)msg.obj);
                    }

                    Fragment fragment = new ConfigRouterWifiResultFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", result);
                    bundle.putString("title", getString(R.string.router_config_result));
                    fragment.setArguments(bundle);
                    ((ConfigRouterCommonActivity)getActivity()).changeFragment(fragment);
                    break;
                default:
                    break;
            }
        }
    }
}
