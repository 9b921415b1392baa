/*
 * Applies the Wi‑Fi network chosen earlier (WifiConfigWithUPNP.wifiInfo) to a device reached over
 * HTTP at WifiConfigWithUPNP.ipCameraConfigured, then polls the same device page until it reports
 * a result, and shows success, failure or progress. onCreate reads the device id and capability
 * model from the activity intent, sets the camera flag, may register a connectivity receiver, and
 * calls submitConfig. A successful apply POST schedules queryStatus 10 s later; queryStatus parses
 * the XML reply and routes to showSuccess, showFailure or showOngoing, and showOngoing schedules
 * another queryStatus 1 s later while the fragment is resumed, which forms the polling loop. The
 * retry button restarts the cycle at submitConfig.
 */
package com.welvitor.homecare.fragment.wificonfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.SmartConfig.CNetConfigManger;
import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.entity.WifiInfo;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WifiConfigStep4 extends WifiConfigBaseFragment {

    /**
     * Tag used only by the connectivity receiver's log line.
     */
    private static final String LOG_TAG = LogUtils.makeLogTag(WifiConfigStep4.class);
    /**
     * One client is shared by the apply POST, every status poll and the SoftAP follow‑up POST.
     */
    private final AsyncHttpClient httpClient = new AsyncHttpClient();
    private Button retryButton;
    private ProgressBar progressBar;
    private TextView titleText;
    private TextView tipsText;
    private ImageView animationView;
    private ImageView statusImage;
    /**
     * Last ConnectStatus value parsed from a poll; it starts at 0 and keeps its previous value
     * when a reply has no ConnectStatus entry.
     */
    private int connectStatus;
    /**
     * Last ESSID reported by the device; it stays null until a reply contains one, and null is
     * handled as a failure in queryStatus.
     */
    private String ssid;
    private CameraModel cameraModel;
    /**
     * Set in onCreate from the oid extra; it selects the inflated layout stub, the animation, the
     * _InstID sent, and how ConnectStatus codes are read.
     */
    private boolean camera;
    private String oid;


    public WifiConfigStep4() {

    }

    public static WifiConfigStep4 newInstance() {
        return new WifiConfigStep4();
    }

    /**
     * Builds the form fields from the shared wifiInfo and POSTs them to the device's profile page.
     * If wifiInfo is null it returns without a request and without changing the screen.
     */
    private void submitConfig() {
        WifiInfo wifiInfo = WifiConfigWithUPNP.wifiInfo;
        if (wifiInfo == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("IF_ACTION", "Apply");
        // _InstID rules: a camera with an id sends that id, a camera without one sends no _InstID,
        // and a non-camera sends the fixed instance path whether or not an id exists.
        if (wifiInfo.get_InstID() != null) {
            if (camera) {
                params.put("_InstID", "" + wifiInfo.get_InstID());
            } else {
                params.put("_InstID", "IGD.LD1.STAIF1.STA1");
            }

        } else {
            if (!camera) {
                params.put("_InstID", "IGD.LD1.STAIF1.STA1");
            }
        }
        params.put("ESSID", wifiInfo.getEssid());
        params.put("Bssid", wifiInfo.getMacAddr());
        params.put("Btn_apply_WLAN_AP_Connect", "");
        params.put("AuthMode", "" + wifiInfo.getAuthMode());
        // These remaps change the shared wifiInfo itself, so a retry sends the changed values.
        // AuthMode was already put above, so AuthMode 6 is sent as "6" the first time but becomes
        // 3 here and therefore WPAPSK is included; on a retry AuthMode is sent as "3". EncrypType
        // is remapped before it is put, so 2 is always sent as 1.
        try {
            if (wifiInfo.getEncrypType() == 2) {
                wifiInfo.setEncrypType(1);
            }

            if (wifiInfo.getAuthMode() != 0) {
                params.put("EncrypType", "" + wifiInfo.getEncrypType());
            }

            if (wifiInfo.getAuthMode() == 6) {
                wifiInfo.setAuthMode(3);
            }

            if (wifiInfo.getAuthMode() == 2 || wifiInfo.getAuthMode() == 3) {
                params.put("WPAPSK", wifiInfo.getPassword());
            }
        } catch (Exception e) {
            ExceptionHandler.handleError(getActivity(), e.getMessage() + "\n" +
                    wifiInfo);
        }

        String targetUrl = WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_Profile_lua.lua";
        if (!targetUrl.startsWith("http://")) {
            targetUrl = "http://" + targetUrl;

        }
        httpClient.post(targetUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                NewLog.debug("WifiConfigStep4", new String(responseBody));
                // The first status read happens 10 s after the device accepts the apply request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryStatus();
                    }
                }, 10 * 1000);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed apply is not shown as failure; the ongoing state is shown instead, and
                // that state starts polling.
                WifiConfigStep4.this.showOngoing();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * Next becomes "set up by self" and leads to WifiConfigDIY for cameras or WifiConfigDIY_Sec
     * otherwise; retry is shown and the progress bar hidden.
     */
    private void showFailure() {
        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        mOnNavigateChange.setNextText(R.string.wifi_config_setup_by_self);
        if (camera) {
            stopAnimation();
            statusImage.setImageResource(R.drawable.wifi_config_fail);
            mOnNavigateChange.setNextAction(WifiConfigDIY.newInstance());
        } else {
            mOnNavigateChange.setNextAction(WifiConfigDIY_Sec.newInstance());
        }
        retryButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        titleText.setText(R.string.wifi_config_step4_fail);
        tipsText.setText(R.string.wifi_config_fail_tips);
    }

    /**
     * If CNetConfigManger reports a device added for network config, Next is set through the
     * no‑argument setNextAction; otherwise it leads to WifiConfigFinish.
     */
    private void showSuccess() {
        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        boolean isConfigNetDevice = CNetConfigManger.getInstance().isAddDeviceToConfigNet();
        if (isConfigNetDevice) {
            mOnNavigateChange.setNextAction();
        } else {
            mOnNavigateChange.setNextAction(WifiConfigFinish.newInstance());
        }
        mOnNavigateChange.setNextText(R.string.next);
        if (camera) {
            stopAnimation();
            statusImage.setImageResource(R.drawable.wifi_config_suc);
        }

        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        titleText.setText(R.string.wifi_config_step4_suc);
        tipsText.setText(R.string.wifi_config_step4_text_1);
    }

    /**
     * Each call schedules one queryStatus 1 s later, but only while the fragment is resumed, so a
     * poll that lands here keeps the loop alive and a paused fragment ends it.
     */
    private void showOngoing() {
        mOnNavigateChange.setNextVisibility(View.INVISIBLE);
        if (camera) {
            startAnimation();
        }
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tipsText.setText(R.string.wifi_config_trying_tips);
        titleText.setText(R.string.wifi_config_step4_ongoing);
        if (isResumed()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryStatus();
                }
            }, 1000);
        }
    }

    /**
     * Reads the same page the apply request was posted to, as XML of ParaName/ParaValue pairs, and
     * stores ESSID and ConnectStatus in the fragment fields.
     */
    private void queryStatus() {
        String targetUrl = WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_Profile_lua.lua";

        if (!targetUrl.startsWith("http://")) {
            targetUrl = "http://" + targetUrl;

        }
        httpClient.get(targetUrl,
                new AsyncHttpResponseHandler() {
                    // The last ParaName text is remembered so the ParaValue that follows can be
                    // matched to it, which depends on each ParaName coming before its ParaValue.
                    String currentParaName;
                    String currentTag;

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String xml = new String(responseBody);

                        XmlPullParser xpp = Xml.newPullParser();
                        try {
                            xpp.setInput(new ByteArrayInputStream(xml.getBytes())
                                    , "utf-8");
                            int eventType = xpp.getEventType();
                            // For example
                            // <ParaName>ConnectStatus</ParaName><ParaValue>1</ParaValue> sets
                            // connectStatus to 1; nextText reads through the element's end tag
                            // before next moves on.
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        currentTag = xpp.getName();
                                        if ("ParaName".equals(currentTag)) {
                                            currentParaName = xpp.nextText();
                                        } else if ("ParaValue".equals(currentTag)) {
                                            if ("ESSID".equals(currentParaName)) {
                                                WifiConfigStep4.this.ssid = xpp.nextText();
                                            } else if ("ConnectStatus".equals(currentParaName)) {
                                                WifiConfigStep4.this.connectStatus = Integer.parseInt(xpp.nextText());
                                            }
                                        }
                                }
                                eventType = xpp.next();
                            }
                            // Fields are updated even when the fragment is not resumed, but the
                            // screen is left unchanged and no further poll is scheduled.
                            if (!WifiConfigStep4.this.isResumed()) {
                                return;
                            }
                            // The SSID compare ignores case, so a reported "HomeNet" matches a
                            // chosen "homenet"; any mismatch is failure whatever the status code.
                            if (ssid == null || !ssid.toLowerCase().equals(WifiConfigWithUPNP.wifiInfo.getEssid().toLowerCase())) {
                                showFailure();
                            } else {
                                // For cameras 1 means success, 0 failure and any other value keeps
                                // polling.
                                if (camera) {
                                    if (connectStatus == 1) {
                                        showSuccess();
                                        if (Utils.isSupportSoftAP(cameraModel)) {
                                            String submitUrl = "http://" + WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Control_SSID_ByApp.lua";
                                            RequestParams params = new RequestParams();
                                            params.put("StaSetting", "2");
                                            httpClient.post(submitUrl, params, new JsonHttpResponseHandler());

                                        }
                                    } else if (connectStatus == 0) {
                                        showFailure();
                                    } else {//2,3
                                        showOngoing();
                                    }
                                } else {
                                    // For other devices 0 means success, 1 or 2 failure and any
                                    // other value keeps polling; success also sends a GET to the
                                    // close‑wizard page through a separate client whose reply is
                                    // not checked.
                                    if (connectStatus == 0) {
                                        showSuccess();
                                        new AsyncHttpClient().get("http://" + WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=CloseWizard_ByApp_lua.lua", new JsonHttpResponseHandler());
                                    } else if (connectStatus == 1 || connectStatus == 2) {
                                        showFailure();
                                    } else {
                                        showOngoing();
                                    }
                                }
                            }
                        } catch (XmlPullParserException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                            ExceptionHandler.handleError(getActivity(), e);
                        } catch (IOException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                            ExceptionHandler.handleError(getActivity(), e);
                        } catch (NumberFormatException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                            ExceptionHandler.handleError(getActivity(), e);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failed poll retries through showOngoing, 1 s later if still resumed.
                        showOngoing();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so for cameras the animation view already exists; for other
        // devices it does nothing.
        startAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back returns to step 3; Next stays hidden until a result is shown.
        mOnNavigateChange.setPrevVisibility(View.VISIBLE);
        mOnNavigateChange.setPrevAction(WifiConfigStep3.newInstance());

        mOnNavigateChange.setNextVisibility(View.INVISIBLE);
        oid = getActivity().getIntent().getStringExtra("oid");
        // A missing capability extra is replaced by a default CameraModel so the isSupportSoftAP
        // checks here and in onDestroy never receive null.
        cameraModel = (CameraModel) getActivity().getIntent().getSerializableExtra("capability");
        if (cameraModel == null) {
            cameraModel = new CameraModel();
        }
        camera = Utils.isCamera(oid);
        // The receiver is registered only for SoftAP models, and onDestroy unregisters under the
        // same test; cameraModel is not reassigned after this, so both checks agree.
        if (Utils.isSupportSoftAP(cameraModel)) {
            getActivity().registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // The apply request starts here, before onCreateView has run; its result arrives
        // asynchronously.
        submitConfig();
    }

    /**
     * Keeps the phone on the network whose id is wifiAPid. When Wi‑Fi is connected to that id, the
     * device address is refreshed from the DHCP gateway; when connected elsewhere, that network is
     * disabled (unless its id is -1) and wifiAPid is enabled with the others disabled; with no
     * Wi‑Fi connection, wifiAPid is enabled the same way.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logd(LOG_TAG, "wifi changed");
            // 如果相等的话就说明网络状态发生了变化
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                if (Connectivity.isConnectedWifi(getActivity())) {
                    int netId = wifiManager.getConnectionInfo().getNetworkId();
                    if (netId == WifiConfigWithUPNP.wifiAPid) {

                        // The gateway is an int from DhcpInfo; Utils.intToIp turns it into the
                        // text form used to build the request URLs.
                        WifiConfigWithUPNP.ipCameraConfigured = Utils.intToIp(wifiManager.getDhcpInfo().gateway);
                    } else {
                        if (netId != -1) {
                            wifiManager.disableNetwork(netId);
                        }
                        wifiManager.enableNetwork(WifiConfigWithUPNP.wifiAPid, true);
                    }
                } else {
                    wifiManager.enableNetwork(WifiConfigWithUPNP.wifiAPid, true);
                }

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wifi_config_step4, container, false);
        titleText = (TextView) view.findViewById(R.id.wifi_config_result_title);
        // camera was set in onCreate, which runs before this method, so the right stub is chosen.
        if (camera) {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.viewstub_camera);
            viewStub.inflate();
            animationView = (ImageView) view.findViewById(R.id.gif);
            animationView.setBackgroundResource(R.drawable.wifi_connecting);
            statusImage = (ImageView) view.findViewById(R.id.imageView);
            statusImage.setVisibility(View.GONE);
        } else {
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.viewstub_sec_host);
            viewStub.inflate();

        }
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        retryButton = (Button) view.findViewById(R.id.wifi_config_retry);
        tipsText = (TextView) view.findViewById(R.id.wifi_config_result_tips);
        retryButton.setVisibility(View.GONE);
        titleText.setText(R.string.wifi_config_step4_ongoing);
        // Retry resets the progress UI and repeats the apply request rather than only polling
        // again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnNavigateChange.setNextVisibility(View.INVISIBLE);
                if (camera) {
                    startAnimation();
                }
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.wifi_config_trying_tips);
                WifiConfigStep4.this.submitConfig();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same condition as the registration in onCreate.
        if (Utils.isSupportSoftAP(cameraModel)) {
            getActivity().unregisterReceiver(wifiReceiver);
        }
    }


    /**
     * Only for cameras, whose stub holds animationView and statusImage; the cast relies on
     * wifi_connecting, set as the background in onCreateView, being an AnimationDrawable.
     */
    public void startAnimation() {
        if (camera) {
            animationView.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) animationView.getBackground();
            animationDrawable.start();
            statusImage.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the animation and shows statusImage, whose drawable the caller sets to the success or
     * failure icon.
     */
    public void stopAnimation() {
        if (camera) {
            AnimationDrawable animationDrawable = (AnimationDrawable) animationView.getBackground();
            animationDrawable.stop();
            animationView.setVisibility(View.GONE);
            statusImage.setVisibility(View.VISIBLE);
        }
    }

}
