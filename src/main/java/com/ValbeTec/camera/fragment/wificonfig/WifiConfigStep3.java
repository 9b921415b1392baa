/*
 * Runs the wizard step that picks the Wi-Fi network (SSID, auth mode, encryption type, password)
 * for the camera to join. On start it does one of three things: it reuses the network already held
 * in the static WifiConfigWithUPNP.wifiInfo, asks the camera over HTTP to scan and list access
 * points, or opens manual entry. The camera's XML reply is parsed into WifiInfo objects. The entry
 * whose lower-cased ESSID equals the phone's SSID is applied to locked fields; if none matches,
 * the strongest signal is used. Text watchers and spinner listeners keep wifiInfo and the Next
 * button's enabled state in line with the inputs.
 */
package com.ValbeTec.camera.fragment.wificonfig;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.utils.Connectivity;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.LogUtils;
import com.ValbeTec.camera.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;
import com.peltelin.LogSwitch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.WifiInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 第三步（WiFi SSID和密码）
 *
 */
public class WifiConfigStep3 extends WifiConfigBaseFragment {

    private final static String logTag = LogUtils.makeLogTag(WifiConfigStep3.class);

    /**
     * Empty JSON handler used for the scan POST in requestWifiListFromCamera, so the reply to that
     * request is received but never inspected.
     */
    public final ResponseHandlerInterface jsonHandler = new JsonHttpResponseHandler() {
    };


    /**
     * The views are looked up in onCreateView. They are touched from runnables posted by
     * applyWifiInfo and showManualInput, which only start from onActivityCreated, after the views
     * exist.
     */
    private EditText ssidInput;
    private EditText passwordInput;
    private LinearLayout authModeLayout;
    private LinearLayout encryptTypeLayout;
    private LinearLayout passwordLayout;
    private Spinner authModeSpinner;
    private Spinner encryptTypeSpinner;
    private Button chooseWifiButton;
    /**
     * 这里存了从摄像机获取到的wifi列表
     */
    private List<WifiInfo> wifiInfoList;

    /**
     * Intent extra "oid"; Utils.isCamera(oid) sets isCamera, which chooses between
     * requestSoftApWifiList and requestWifiListFromCamera.
     */
    private String oid;
    /**
     * Intent extra "capability". When absent it is replaced by a default CameraModel, so
     * Utils.isSupportSoftAP always gets an object.
     */
    private CameraModel cameraModel;
    private boolean isCamera;
    /**
     * The phone's current SSID, read once in onCreate. It is compared as-is against each scanned
     * ESSID after that ESSID is lower-cased.
     */
    private String currentSsid;

    /**
     * A single handler instance shared by scanWifi and requestWifiListFromCamera. Its currentTag
     * and paramName fields therefore carry over between parse events and between responses.
     */
    private final ResponseHandlerInterface wifiListHandler = new AsyncHttpResponseHandler() {

        /**
         * 当前处理的标签
         */
        private String currentTag;

        /**
         * "ParaName"标签对应的节点的值，要根据这个值在"ParaValue"时赋予相应的值
         */
        private String paramName;

        // Any HTTP failure of the list request falls back to manual entry. The stack trace is
        // printed only when LogSwitch.isLogOn is set.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            showManualInput();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        // Streams the XML with a pull parser. Each Instance element becomes one WifiInfo, filled
        // from pairs of ParaName and ParaValue elements. The result is then filtered and one entry
        // is applied to the UI.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The body is turned into a String for logging and then back into bytes for the
            // parser, which is told to read it as UTF-8.
            String result = new String(responseBody);
            com.welvitor.homecare.utils.Log.LogUtils.logd(logTag, "get list result:" + result);
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new ByteArrayInputStream(result.getBytes()), "utf-8");
                int eventType = parser.getEventType();
                // Stays null until the first Instance start tag, so any ParaValue outside an
                // Instance is ignored by the null check below.
                WifiInfo currentWifiInfo = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // START_DOCUMENT is the first event returned by getEventType, so the
                            // list is recreated once per response and replaces any earlier result.
                            wifiInfoList = new ArrayList<WifiInfo>();
                            break;
                        case XmlPullParser.START_TAG:
                            currentTag = parser.getName();
                            // Each Instance start begins a fresh entry. Values already set on the
                            // previous entry stay with it, because that entry was added to the
                            // list at its end tag.
                            if ("Instance".equals(currentTag)) {
                                currentWifiInfo = new WifiInfo();
                            } else if ("IF_ERRORSTR".equals(currentTag)) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag.
                                String errorStr = parser.nextText();
                                // Any status other than "SUCC" shows the auth error toast. If
                                // showing the toast throws, it is tried once more and the
                                // exception goes to ExceptionHandler.
                                if (!"SUCC".equals(errorStr)) {
                                    try {
                                        ToastUtil.makeText(R.string.wifi_auth_error, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        ToastUtil.makeText(R.string.wifi_auth_error, Toast.LENGTH_SHORT).show();
                                        ExceptionHandler.handleError(getActivity(), e);
                                    }
                                    // This returns out of the whole parse. No network is applied,
                                    // so manual input is shown instead.
                                    showManualInput();
                                    return;
                                }
                            } else if ("ParaName".equals(currentTag)) {
                                // The name is remembered so that the next ParaValue knows which
                                // setter to call. For example, ParaName "Channel" followed by
                                // ParaValue "6" leads to setChannel(6).
                                paramName = parser.nextText();
                            } else if ("ParaValue".equals(currentTag) && currentWifiInfo != null) {
                                // A ParaName not in this chain is ignored; the text of its
                                // ParaValue is then skipped by the parser.next() call at the end
                                // of the loop.
                                if ("_InstID".equals(paramName)) {
                                    currentWifiInfo.set_InstID(Integer.parseInt(parser.nextText()));
                                } else if ("Essid".equals(paramName)) {
                                    currentWifiInfo.setEssid(parser.nextText());
                                } else if ("Channel".equals(paramName)) {
                                    currentWifiInfo.setChannel(Integer.parseInt(parser.nextText()));
                                } else if ("MacAddr".equals(paramName)) {
                                    currentWifiInfo.setMacAddr(parser.nextText());
                                } else if ("AuthMode".equals(paramName)) {
                                    currentWifiInfo.setAuthMode(Integer.parseInt(parser.nextText()));
                                } else if ("EncrypType".equals(paramName)) {
                                    currentWifiInfo.setEncrypType(Integer.parseInt(parser.nextText()));
                                } else if ("Signal".equals(paramName)) {
                                    currentWifiInfo.setSignal(Integer.parseInt(parser.nextText()));
                                } else if ("Standard".equals(paramName)) {
                                    currentWifiInfo.setStandard(Integer.parseInt(parser.nextText()));
                                } else if ("ListConnectStatus".equals(paramName)) {
                                    currentWifiInfo.setListConnectStatus(Integer.parseInt(parser.nextText()));
                                } else if ("WEPKeyIndex".equals(paramName)) {
                                    currentWifiInfo.setWepKeyIndex(Integer.parseInt(parser.nextText()));
                                } else if ("WEPAuthMode".equals(paramName)) {
                                    currentWifiInfo.setWepAuthMode(Integer.parseInt(parser.nextText()));
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // When an Instance closes, AuthMode 6 is rewritten to 3 with
                            // encryption type 1 before filtering. Entries still at AuthMode 1 are
                            // dropped. For example, an entry with AuthMode 6 is stored as 3/1 and
                            // kept.
                            if ("Instance".equals(parser.getName())) {
                                if (currentWifiInfo != null) {
                                    if (currentWifiInfo.getAuthMode() == 6) {
                                        currentWifiInfo.setAuthMode(3);
                                        currentWifiInfo.setEncrypType(1);
                                    }
                                    // 跳过AuthMode为1的WiFi，其余都添加
                                    if (currentWifiInfo.getAuthMode() != 1) {
                                        // The list is non-null here because the START_DOCUMENT
                                        // branch created it earlier in the same parse.
                                        wifiInfoList.add(currentWifiInfo);
                                    }
                                }
                            }

                            break;
                    }
                    eventType = parser.next();
                }
                // When every entry was filtered out or none was sent, the user types the network.
                if (wifiInfoList.isEmpty()) {
                    com.welvitor.homecare.utils.Log.LogUtils.logd(logTag, "user input because wifi info list size 0");
                    showManualInput();
                } else {
                    boolean isFound = false;
                    for (WifiInfo i : wifiInfoList) {
                        // The first match in list order wins, and the search stops there.
                        if (i.getEssid().toLowerCase().equals(currentSsid)) {
                            isFound = true;
                            applyWifiInfo(i);
                            break;
                        }
                    }
                    if (!isFound) {
                        // The comparison is a strict greater-than, so ties keep the earlier entry.
                        // For example, signals 40, 70, 70 select the first 70.
                        WifiInfo strongest = wifiInfoList.get(0);
                        for (WifiInfo i : wifiInfoList) {
                            if (i.getSignal() > strongest.getSignal()) {
                                strongest = i;
                            }
                        }
                        applyWifiInfo(strongest);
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
            }
        }
    };

    /**
     * Switches the step to editable entry. Returns at once when the fragment is detached.
     * Otherwise it clears the progress indicator, shows Next but disables it, and swaps in a fresh
     * WifiInfo that the watchers and spinner listeners then fill.
     */
    private void showManualInput() {
        if (getActivity() == null) {
            return;
        }
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        // 输入完成前禁用next按钮
        mOnNavigateChange.setNextEnabled(false);
        mOnNavigateChange.setNextVisibility(View.VISIBLE);

        // Discards any earlier network. The password watcher and the encryption listener write
        // into this object; the SSID watcher does so only while USER_INPUT_WIFI_INFO is true.
        WifiConfigWithUPNP.wifiInfo = new WifiInfo();
        if (getActivity() != null && !getActivity().isFinishing()) {
            // 切换到主线程
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 触发afterTextChanged方法，然后再处理
                    ssidInput.setText("");
                    // Restores the edit background that applyWifiInfo removes when it locks the
                    // field.
                    ssidInput.setBackgroundResource(R.drawable.edit_text_holo_light);
                    ssidInput.setEnabled(true);
                    authModeSpinner.setEnabled(true);
                    encryptTypeSpinner.setEnabled(true);
                    authModeLayout.setVisibility(View.VISIBLE);
                    encryptTypeLayout.setVisibility(View.VISIBLE);
                    chooseWifiButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Hides Next while loading. For models where Utils.isSupportSoftAP is true, it first POSTs
     * StaSetting=1 to a control page and starts the scan only when that request ends. Other models
     * scan right away.
     */
    private void requestSoftApWifiList() {
        // 设置next按钮不可见
        mOnNavigateChange.setNextVisibility(View.INVISIBLE);

        final AsyncHttpClient client = new AsyncHttpClient();
        if (Utils.isSupportSoftAP(cameraModel)) {
            String url = "http://" + WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Control_SSID_ByApp.lua";
            RequestParams params = new RequestParams();
            params.put("StaSetting", "1");
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the scan does not depend on
                    // the control request's outcome.
                    scanWifi();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }
            });
        } else {
            scanWifi();
        }
    }

    /**
     * Sends the scan request with wifiListHandler. Here the scan reply itself is parsed; no
     * separate list request follows. The scheme is prepended only when the stored address lacks
     * it.
     */
    private void scanWifi() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_ScanAP_lua.lua";
        RequestParams params = new RequestParams();
        if (!url.startsWith("http://")) {
            url = "http://" + url; //$NON-NLS-1$
        }
        params.put("IF_ACTION", "Apply");
        params.put("ScanChannel", "4294967295");
        //获得所有的WiFi
        params.put("ScanMode", "2");

        client.post(url, params, this.wifiListHandler);
    }

    /**
     * Hides Next, then sends two async requests on one client: a scan POST whose reply is ignored,
     * and a GET of the list page that wifiListHandler parses.
     */
    private void requestWifiListFromCamera() {
        // 设置next按钮不可见
        mOnNavigateChange.setNextVisibility(View.INVISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" + WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_ScanAP_lua.lua";
        RequestParams params = new RequestParams();
        params.put("IF_ACTION", "Apply");
        params.put("ScanChannel", "4294967295");
        //获得所有的WiFi
        params.put("ScanMode", "2");
        client.post(url, params, this.jsonHandler);
        // The GET is sent straight after the POST, without waiting for it to complete.
        client.get("http://" + WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_ListAP_lua.lua",
                this.wifiListHandler);
    }

    /**
     * Returns false when no shared WifiInfo exists. Returns true for auth mode 0 whatever the
     * password. Otherwise it needs at least 8 characters: "abc1234" (7) fails and "abc12345"
     * passes.
     */
    private boolean isPasswordValid(String password) {
        if (WifiConfigWithUPNP.wifiInfo == null) {
            return false;
        }
        if (WifiConfigWithUPNP.wifiInfo.getAuthMode() == 0) { // 0 is open
            return true;
        }
        return password.length() >= 8;
    }

    public static WifiConfigStep3 newInstance() {
        return new WifiConfigStep3();
    }

    /**
     * Maps the auth spinner position to an auth mode: 0→0, 1→2, 2→3, anything else→0. This is the
     * inverse of the switch in applyWifiInfo. It writes the mode into the shared WifiInfo, then
     * shows or hides the password and encryption rows and updates Next.
     */
    private void updateAuthModeView(int position) {
        authModeSpinner.setSelection(position);
        // 同步更新WifiInfo的认证方式
        if (WifiConfigWithUPNP.wifiInfo != null) {
            int authMode = 0;
            switch (position) {
                case 0:
                    authMode = 0;
                    break;
                case 1:
                    authMode = 2;
                    break;
                case 2:
                    authMode = 3;
                    break;
                default:
                    authMode = 0;
                    break;
            }
            WifiConfigWithUPNP.wifiInfo.setAuthMode(authMode);
        }
        // 更新界面
        if (position == 0) { // open
            // For an open network Next is only ever enabled here; with an empty SSID its earlier
            // state is left unchanged.
            passwordLayout.setVisibility(View.GONE);
            encryptTypeLayout.setVisibility(View.GONE);
            // next按钮更新
            if (TextUtils.isEmpty(ssidInput.getText().toString())) {
                // nothing
            } else {
                mOnNavigateChange.setNextEnabled(true);
            }
        } else if (position == 1 || position == 2) {
            passwordLayout.setVisibility(View.VISIBLE);
            // Both branches enable the encryption spinner. The row is shown only when the user
            // types the network.
            if (WifiConfigWithUPNP.USER_INPUT_WIFI_INFO) {
                encryptTypeLayout.setVisibility(View.VISIBLE);
                encryptTypeSpinner.setEnabled(true);
            } else {
                encryptTypeLayout.setVisibility(View.GONE);
                encryptTypeSpinner.setEnabled(true);
            }

            // The same minimum as in the text watchers is applied here through isPasswordValid.
            if (!isPasswordValid(passwordInput.getText().toString())) {
                mOnNavigateChange.setNextEnabled(false);
            } else {
                mOnNavigateChange.setNextEnabled(true);
            }
        }
    }

    /**
     * Shows a chosen or stored network as read-only. It returns when detached. It posts the UI
     * update, then stores info as the shared WifiInfo. updateAuthModeView inside the runnable
     * writes the auth mode into whatever object wifiInfo holds at the moment the runnable runs.
     */
    public void applyWifiInfo(final WifiInfo info) {
        if (getActivity() == null) {
            return;
        }
        // cancel progressbar
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        // 显示下一步按钮
        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        if (getActivity() != null && !getActivity().isFinishing()) {
            // 切换到主线程
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Auth mode to spinner position: 0→0, 2→1, 3 and 6→2. Any other mode leaves
                    // the spinner and rows as they are.
                    switch (info.getAuthMode()) {
                        case 0:
                            updateAuthModeView(0);
                            break;
                        case 2:
                            updateAuthModeView(1);
                            break;
                        case 3:
                            updateAuthModeView(2);
                            break;
                        case 6:// 与3相同处理
                            updateAuthModeView(2);
                            break;
                    }
                    if (info.getAuthMode() == 2 || info.getAuthMode() == 3
                            || info.getAuthMode() == 6) {
                        // The encryption type is used directly as the spinner position, just as
                        // the encryption listener stores a position as the type. For example, type
                        // 1 selects the second item.
                        encryptTypeSpinner.setSelection((int) info.getEncrypType());
                    }
                    // 不可改
                    authModeSpinner.setEnabled(false);
                    encryptTypeSpinner.setEnabled(false);
                    authModeLayout.setVisibility(View.GONE);
                    encryptTypeLayout.setVisibility(View.GONE);
                    // 触发afterTextChanged方法，然后再处理
                    ssidInput.setText(info.getEssid());
                    ssidInput.setEnabled(false);
                    // Resource 0 removes the edit background so the locked SSID does not look
                    // editable.
                    ssidInput.setBackgroundResource(0);
                    // The choose button stays visible so the user can still pick another network
                    // from the list screen.
                    chooseWifiButton.setVisibility(View.VISIBLE);
                }
            });
        }

        // 将获得的wifi info保存起来
        WifiConfigWithUPNP.wifiInfo = info;
    }

    /**
     * Runs after onCreateView, so every view is in place before a request or applyWifiInfo can
     * touch it. A stored WifiInfo is shown as-is. Otherwise a scan starts, unless
     * USER_INPUT_WIFI_INFO asks for manual entry.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 已有WifiInfo则更新界面，否则进行扫描或手动输入
        if (WifiConfigWithUPNP.wifiInfo == null) {
            if (!WifiConfigWithUPNP.USER_INPUT_WIFI_INFO) {
                ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
                if (isCamera) {
                    requestSoftApWifiList();
                } else {
                    requestWifiListFromCamera();
                }
            } else {
                com.welvitor.homecare.utils.Log.LogUtils.logd(logTag, "USER_INPUT_WIFI_INFO is true");
                showManualInput();
            }
        } else {
            applyWifiInfo(WifiConfigWithUPNP.wifiInfo);
        }
    }

    /**
     * Sets up navigation: Previous goes back to step 2, Next goes on to step 4. Then it reads the
     * phone's SSID and the intent extras, so the activity must already be attached here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 配置导航条
        mOnNavigateChange.setPrevVisibility(View.VISIBLE);
        mOnNavigateChange.setPrevAction(WifiConfigStep2.newInstance(false));
        mOnNavigateChange.setPrevText(R.string.prev);
        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        mOnNavigateChange.setNextText(R.string.next);
        mOnNavigateChange.setNextAction(WifiConfigStep4.newInstance());
        // 获取当前手机连接WiFi的SSID
        currentSsid = Connectivity.getWifiSSID(getActivity());
        this.oid = getActivity().getIntent().getStringExtra("oid");
        this.cameraModel = (CameraModel) getActivity().getIntent().getSerializableExtra("capability");
        if (cameraModel == null) {
            cameraModel = new CameraModel();
        }
        isCamera = Utils.isCamera(oid);
    }

    /**
     * Inflates the layout and wires the listeners. Both text watchers apply the same Next rule: an
     * empty SSID disables it, an open auth position enables it, and otherwise isPasswordValid
     * decides.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wifi_config_step3, container, false);
        this.ssidInput = (EditText) view.findViewById(R.id.wifi_config_wifi_ssid);
        this.ssidInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 变更Wifi SSID时更新导航条
                if (TextUtils.isEmpty(ssidInput.getText().toString())) {
                    mOnNavigateChange.setNextEnabled(false);
                } else {
                    if (authModeSpinner.getSelectedItemPosition() == 0) {
                        mOnNavigateChange.setNextEnabled(true);
                    } else {
                        if (isPasswordValid(passwordInput.getText().toString())) {
                            mOnNavigateChange.setNextEnabled(true);
                        } else {
                            mOnNavigateChange.setNextEnabled(false);
                        }
                    }
                }
                // 如果是用户输入的WifiInfo，则更新ssid
                if (WifiConfigWithUPNP.USER_INPUT_WIFI_INFO) {
                    if (WifiConfigWithUPNP.wifiInfo != null) {
                        WifiConfigWithUPNP.wifiInfo.setEssid(ssidInput.getText().toString());
                    }
                }
            }
        });

        this.passwordInput = (EditText) view.findViewById(R.id.wifi_config_wifi_password);
        this.passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 更新全局WifiInfo中的密码
                if (WifiConfigWithUPNP.wifiInfo != null) {
                    // The password is copied into the shared WifiInfo in both manual and scanned
                    // mode, since the user always types it.
                    WifiConfigWithUPNP.wifiInfo.setPassword(passwordInput.getText().toString());
                }
                // 变更密码时更新导航条
                if (TextUtils.isEmpty(ssidInput.getText().toString())) {
                    mOnNavigateChange.setNextEnabled(false);
                } else {
                    if (authModeSpinner.getSelectedItemPosition() == 0) {
                        mOnNavigateChange.setNextEnabled(true);
                    } else {
                        if (isPasswordValid(passwordInput.getText().toString())) {
                            mOnNavigateChange.setNextEnabled(true);
                        } else {
                            mOnNavigateChange.setNextEnabled(false);
                        }
                    }
                }
            }
        });
        // 密码框布局
        this.passwordLayout = (LinearLayout) view.findViewById(R.id.wifi_config_password);
        // Auth mode
        this.authModeSpinner = (Spinner) view.findViewById(R.id.wifi_config_auth_mode);
        // Items come from R.array.wifi_encrypt. Their positions are turned into auth modes by
        // updateAuthModeView.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.wifi_encrypt, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.authModeSpinner.setAdapter(adapter);
        this.authModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(Color.BLACK);
                updateAuthModeView(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection, both the password and encryption rows are hidden. Next is
                // left as it was.
                passwordLayout.setVisibility(View.GONE);
                encryptTypeLayout.setVisibility(View.GONE);
            }
        });
        this.authModeLayout = (LinearLayout) view.findViewById(R.id.wifi_config_auth_mode_layout);
        // Encrypt layout
        this.encryptTypeLayout = (LinearLayout) view.findViewById(R.id.wifi_config_encrypt_type_layout);
        // Encrypt type
        this.encryptTypeSpinner = (Spinner) view.findViewById(R.id.wifi_config_encrypt_type);
        ArrayAdapter<CharSequence> encryptTypeAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.wifi_encrypt_type,
                android.R.layout.simple_spinner_item);
        encryptTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.encryptTypeSpinner.setAdapter(encryptTypeAdapter);
        this.encryptTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(Color.BLACK);
                // 更新WifiInfo的加密类型
                if (WifiConfigWithUPNP.wifiInfo != null) {
                    // The selected position is stored directly as the encryption type number.
                    WifiConfigWithUPNP.wifiInfo.setEncrypType(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (WifiConfigWithUPNP.wifiInfo != null) {
                    // With no selection, the encryption type falls back to 0.
                    WifiConfigWithUPNP.wifiInfo.setEncrypType(0);
                }
            }
        });
        this.chooseWifiButton = (Button) view.findViewById(R.id.wifi_config_choose_wifi);
        this.chooseWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换到WiFi列表界面
                mOnNavigateChange.changeContent(WifiConfigWifiList.newInstance());
            }
        });
        return view;
    }

    /**
     * The user-input flag is static and shared. Clearing it here means the next time this step
     * starts it scans again, unless something sets the flag first.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // 离开时重置用户输入标志
        if (WifiConfigWithUPNP.USER_INPUT_WIFI_INFO) {
            WifiConfigWithUPNP.USER_INPUT_WIFI_INFO = false;
        }
    }
}
