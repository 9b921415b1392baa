/*
 * Runs the final wizard step: it tells the device to join the chosen Wi-Fi network, then polls the
 * device until it reports a result. onCreate reads oid and capability from the activity intent and
 * picks camera or secondary-host mode. It may register a connectivity receiver, then posts the
 * apply request. A successful apply schedules checkConnection, which reads the device's profile
 * page, extracts ESSID and ConnectStatus, and picks the success, failure or trying UI. The trying
 * UI schedules another checkConnection while the fragment is resumed, which forms a polling loop.
 * State is shared through the static fields wifiInfo, ipCameraConfigured and wifiAPid of
 * WifiConfigWithUPNP, and the receiver also writes to them.
 */
package com.ValbeTec.camera.fragment.wificonfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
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

import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.utils.Connectivity;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.LogUtils;
import com.welvitor.homecare.utils.Utils;
import com.peltelin.LogSwitch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.WifiInfo;
import com.welvitor.homecare.utils.Log.NewLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WifiConfigStep4 extends WifiConfigBaseFragment {

    public static final String TAG = LogUtils.makeLogTag(WifiConfigStep4.class);
    public TextView titleText;
    public TextView tipsText;
    public Button retryButton;
    public ProgressBar progressBar;

    /**
     * One client carries the apply POST, every status poll and the soft-AP StaSetting post; only
     * the close-wizard call uses its own client.
     */
    public final AsyncHttpClient client = new AsyncHttpClient();
    public ImageView gifView;
    public ImageView resultImage;
    public String oid;
    /**
     * Never null after onCreate, which substitutes a default CameraModel, so the isSupportSoftAP
     * checks here and in onDestroy always get an object.
     */
    public CameraModel capability;
    /**
     * Set in onCreate before onCreateView runs; it selects the layout stub, whether animation
     * views exist, and how ConnectStatus codes are read.
     */
    public boolean isCamera;

    public WifiConfigStep4() {
    }

    public static WifiConfigStep4 newInstance() {
        return new WifiConfigStep4();
    }

    /**
     * 发送下挂Wifi的请求，ip_camera连接对应的路由器。
     */
    private void sendApplyRequest() {

        // With no selected network nothing is posted, and the screen stays in its ongoing state
        // with no poll scheduled.
        WifiInfo wifiInfo = WifiConfigWithUPNP.wifiInfo;

        if( wifiInfo == null ) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("IF_ACTION", "Apply");

        // A camera sends its own instance id only when one is set, so a camera with a null id
        // sends no _InstID. A secondary host always sends the fixed STA instance, whatever the id.
        if ( wifiInfo.get_InstID() != null ) {
            if ( isCamera ) {
                params.put("_InstID", "" + wifiInfo.get_InstID());
            } else {
                params.put("_InstID", "IGD.LD1.STAIF1.STA1");
            }
        } else {
            if ( ! isCamera ) {
                params.put("_InstID", "IGD.LD1.STAIF1.STA1");
            }
        }

        params.put("ESSID", wifiInfo.getEssid());
        params.put("Bssid", wifiInfo.getMacAddr());
        params.put("Btn_apply_WLAN_AP_Connect", "");
        params.put("AuthMode", "" + wifiInfo.getAuthMode());

        try {

            // Encryption type 2 is sent as 1. The change is written back into the shared wifiInfo,
            // so later reads also see 1.
            if( wifiInfo.getEncrypType() == 2 ) {
                wifiInfo.setEncrypType(1);
            }

            // Open networks (AuthMode 0) get no EncrypType parameter.
            if(wifiInfo.getAuthMode() != 0 )
                params.put("EncrypType", "" + wifiInfo.getEncrypType());

            // AuthMode has already been added as a parameter, so with 6 the post carries
            // AuthMode=6. The value then becomes 3, so the next check still adds WPAPSK.
            if( wifiInfo.getAuthMode() == 6 ) {
                wifiInfo.setAuthMode(3);
            }

            if( wifiInfo.getAuthMode() == 2
                    || wifiInfo.getAuthMode() == 3) {
                params.put("WPAPSK", wifiInfo.getPassword());
            }

        } catch ( Exception e ) {
            // The error is reported along with the wifiInfo text, and the request is still posted
            // with the parameters built so far.
            ExceptionHandler.handleError(getActivity(), e.getMessage() + "\n" + wifiInfo);
        }

        String ip = WifiConfigWithUPNP.ipCameraConfigured;
        // The same page takes the apply POST here and answers the status GET in checkConnection.
        String url =  ip + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_Profile_lua.lua";

        if(!url.startsWith("http://")){
            url = "http://" + url;
        }

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //请求成功
                NewLog.debug("WifiConfigStep4", new String(responseBody));
                // The first poll waits 10 s so the device has time to switch networks before its
                // status is read.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        checkConnection();
                    }
                }, 10000L);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //请求失败

                showTryingUi();
            }

            @Override
            public void onFinish() {
                //请求结束，不管是success 还是failure
                super.onFinish();
            }

        };

        client.post(url, params, responseHandler);
    }

    /**
     * Offers manual setup as the next step (WifiConfigDIY for cameras, WifiConfigDIY_Sec
     * otherwise) and shows the retry button.
     */
    private void showFailureUi() {
        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        mOnNavigateChange.setNextText(R.string.wifi_config_setup_by_self);

        if(isCamera){
            stopAnimation();
            resultImage.setImageResource(R.drawable.wifi_config_fail);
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
     * The next step becomes WifiConfigFinish; on a camera the animation gives way to the success
     * image.
     */
    private void showSuccessUi() {
        mOnNavigateChange.setNextVisibility(View.VISIBLE);

        mOnNavigateChange.setNextAction(WifiConfigFinish.newInstance());
        mOnNavigateChange.setNextText(R.string.next);

        if(isCamera){
            stopAnimation();
            resultImage.setImageResource(R.drawable.wifi_config_suc);
        }

        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        titleText.setText(R.string.wifi_config_step4_suc);
        tipsText.setText(R.string.wifi_config_step4_text_1);
    }

    /**
     * Besides updating the screen, this drives polling. Each call schedules one more
     * checkConnection after 1 s, but only while resumed, so the loop ends once the fragment is
     * paused.
     */
    private void showTryingUi() {
        mOnNavigateChange.setNextVisibility(View.INVISIBLE);
        if(isCamera) {
            startAnimation();
        }
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tipsText.setText(R.string.wifi_config_trying_tips);
        titleText.setText(R.string.wifi_config_step4_ongoing);

        if(isResumed()) {
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    checkConnection();
                }
            }, 1000L);
        }
    }

    /**
     * Reads the status page and turns it into one UI state. Parse errors end the loop without a UI
     * change, while HTTP failures keep it going through showTryingUi.
     */
    private void checkConnection() {
        String ip =  WifiConfigWithUPNP.ipCameraConfigured;
        String url =  ip + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_Profile_lua.lua";

        if(!url.startsWith("http://")){
            url = "http://" + url;
        }

        client.get(url, new AsyncHttpResponseHandler() {
            // Remembers the last ParaName, so the ParaValue that follows can be matched to it.
            private String currentParam;
            private String currentTag;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                XmlPullParser parser = Xml.newPullParser();
                try {
                    //开始解析
                    parser.setInput(new ByteArrayInputStream(result.getBytes()), "utf-8");
                    //获取解析头标签
                    int parserEvent = parser.getEventType();
                    //不断进行解析
                    while (parserEvent != XmlPullParser.END_DOCUMENT) {
                        switch (parserEvent) {
                            case XmlPullParser.START_TAG:
                                //标签解析开始
                                currentTag = parser.getName();
                                // The page is a list of name/value pairs. For example,
                                // <ParaName>ConnectStatus</ParaName> followed by
                                // <ParaValue>1</ParaValue> sets connectStatus to 1, and tags of
                                // other names are skipped.
                                if ("ParaName".equals(currentTag)) {
                                    currentParam = parser.nextText();
                                } else if ("ParaValue".equals(currentTag)) {
                                    if ("ESSID".equals(currentParam)) {
                                        essid = parser.nextText();
                                    } else if ("ConnectStatus".equals(currentParam)) {
                                        // A non-numeric value throws NumberFormatException, which
                                        // is caught below.
                                        connectStatus = Integer.parseInt(parser.nextText());
                                    }
                                }

                                break;
                        }
                        //解析下一个元素
                        parserEvent = parser.next();
                    }

                    // After a pause the result is dropped, which also stops the polling loop.
                    if(!isResumed())
                        return;

                    // The reported ESSID is compared case-insensitively with the chosen one, so
                    // "Home" matches "HOME". A missing or different ESSID means failure. Because
                    // essid and connectStatus are fields, a page without them reuses the values
                    // from the previous poll.
                    if( essid != null && essid.toLowerCase().equals(WifiConfigWithUPNP.wifiInfo.getEssid().toLowerCase()) ) {
                        if(isCamera) { // camera
                            // For a camera, status 1 means connected, 0 means failed, and any
                            // other value keeps polling.
                            if(connectStatus == 1)  {
                                showSuccessUi();
                                 // A soft-AP capable camera also gets StaSetting=2 posted, and the
                                 // reply is ignored.
                                 if( Utils.isSupportSoftAP(capability) ) {

                                    String url = "http://" + WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Control_SSID_ByApp.lua";
                                    RequestParams params = new RequestParams();
                                    params.put("StaSetting", "2");
                                     client.post(url, params, new JsonHttpResponseHandler());
                                }
                            } else if (connectStatus == 0) { // fail
                                showFailureUi();
                            } else {
                                showTryingUi();
                            }
                        } else { // sec host
                            // A secondary host reads the codes the other way: 0 is success, 1 or 2
                            // is failure, and anything else keeps polling.
                            if(connectStatus == 0) {
                                showSuccessUi();
                                // close wizard
                                String url = "http://" + WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=CloseWizard_ByApp_lua.lua";
                                // The close-wizard request uses its own client and ignores the
                                // reply.
                                AsyncHttpClient client = new AsyncHttpClient();
                                client.get(url, new JsonHttpResponseHandler());
                            } else if(connectStatus==1 || connectStatus==2) {
                                showFailureUi();
                            } else {
                                showTryingUi();
                            }
                        }
                    } else {
                        showFailureUi();
                    }

                } catch (XmlPullParserException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    // Parse failures are reported but change no UI and schedule no further poll.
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
                // A failed status request, for example while the device is switching networks,
                // just schedules another try.
                showTryingUi();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Kept across polls; checkConnection overwrites these only when the page contains the matching
     * pairs.
     */
    public String essid;
    public int connectStatus;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has set gifView, and does nothing for a secondary host.
        startAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back leads to step 3, and Next stays hidden until a success or failure screen sets it.
        mOnNavigateChange.setPrevVisibility(View.VISIBLE);
        mOnNavigateChange.setPrevAction(WifiConfigStep3.newInstance());

        mOnNavigateChange.setNextVisibility(View.INVISIBLE);

        oid = getActivity().getIntent().getStringExtra("oid");
        capability = (CameraModel) getActivity().getIntent().getSerializableExtra("capability");

        if( capability == null ) {
            capability = new CameraModel();
        }

        isCamera = Utils.isCamera(this.oid);

        // The receiver is registered only for soft-AP capable devices; onDestroy uses the same
        // test when unregistering.
        if ( Utils.isSupportSoftAP(capability) ) {
            getActivity().registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // The apply request goes out from onCreate, so its callbacks run after the views are built
        // in onCreateView.
        sendApplyRequest();
    }

    // Keeps the phone attached to the camera's access point and records its gateway address
    public final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            com.welvitor.homecare.utils.Log.LogUtils.logd(TAG, "wifi changed");

            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Reacts to connectivity broadcasts only; other intents are ignored.
                WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

                if (Connectivity.isConnectedWifi(getActivity())) {
                    android.net.wifi.WifiInfo wi = wm.getConnectionInfo();
                    int currentWifiId = wi.getNetworkId();

                    // If the phone is on any network other than the wizard's access point, that
                    // network is disabled (a network id of -1 means none) and the access point is
                    // re-enabled with priority.
                    if (currentWifiId != WifiConfigWithUPNP.wifiAPid) {
                        if (currentWifiId != -1) {
                            wm.disableNetwork(currentWifiId);
                        }
                        wm.enableNetwork(WifiConfigWithUPNP.wifiAPid, true);
                    } else {

                        DhcpInfo dhcpInfo = wm.getDhcpInfo();
                        // While on the access point, its DHCP gateway is taken as the device
                        // address for every later request built from ipCameraConfigured.
                        WifiConfigWithUPNP.ipCameraConfigured = Utils.intToIp(dhcpInfo.gateway);
                    }
                } else {
                    // With no Wi-Fi connection, the phone is pushed back to the access point.
                    wm.enableNetwork(WifiConfigWithUPNP.wifiAPid, true);
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_config_step4, container, false);
        titleText = (TextView) view.findViewById(R.id.wifi_config_result_title);

        // Only cameras inflate the stub holding the animation and result image; on a secondary
        // host gifView and resultImage stay null, and the animation methods skip them.
        if(isCamera) {
            ViewStub stub = (ViewStub) view.findViewById(R.id.viewstub_camera);
            stub.inflate();
            gifView = ((ImageView) view.findViewById(R.id.gif));
            gifView.setBackgroundResource(R.drawable.wifi_connecting);

            resultImage = ((ImageView) view.findViewById(R.id.imageView));
            // Hidden until stopAnimation swaps it in for the animation.
            resultImage.setVisibility(View.GONE);
        } else {
            ViewStub stub = (ViewStub) view.findViewById(R.id.viewstub_sec_host);
            stub.inflate();
        }

        progressBar = ((ProgressBar) view.findViewById(R.id.progressBar));
        progressBar.setVisibility(View.VISIBLE);

        retryButton = (Button) view.findViewById(R.id.wifi_config_retry);

        tipsText = (TextView) view.findViewById(R.id.wifi_config_result_tips);
        retryButton.setVisibility(View.GONE);
        titleText.setText(R.string.wifi_config_step4_ongoing);

        // Retry restarts the whole sequence from the apply request, and the 10 s wait comes before
        // the next poll.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mOnNavigateChange.setNextVisibility(View.INVISIBLE);
                if(isCamera) {
                    startAnimation();
                }
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.wifi_config_trying_tips);
                sendApplyRequest();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the same condition as registration in onCreate, so the receiver is unregistered
        // exactly when it was registered.
        if ( Utils.isSupportSoftAP(capability) ) {
            getActivity().unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * The background set in onCreateView must be an AnimationDrawable for this cast to succeed.
     */
    public void startAnimation(){
        if(isCamera) {
            gifView.setVisibility(View.VISIBLE);
            ((AnimationDrawable)(gifView.getBackground())).start();

            resultImage.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the connecting animation and shows the result image, which the success or failure UI
     * has just filled in.
     */
    public void stopAnimation(){
        if(isCamera) {
            ((AnimationDrawable)(gifView.getBackground())).stop();
            gifView.setVisibility(View.GONE);

            resultImage.setVisibility(View.VISIBLE);
        }
    }


}
