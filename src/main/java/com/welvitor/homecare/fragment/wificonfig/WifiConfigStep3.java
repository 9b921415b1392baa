/*
 * Third step of a multi-step Wi-Fi setup flow. It asks the device at
 * WifiConfigWithUPNP.ipCameraConfigured over HTTP for the wireless networks it can see, parses the
 * XML reply, and fills a locked form with one chosen network. If the request fails or returns
 * nothing usable, it unlocks the form for manual entry instead. onCreate reads the intent,
 * onCreateView builds the views and listeners, and onActivityCreated picks the path. Every path
 * reads and writes the static WifiConfigWithUPNP.wifiInfo and the USER_INPUT_WIFI_INFO flag, which
 * the text watchers, the spinners and isPasswordValid all depend on.
 */
package com.welvitor.homecare.fragment.wificonfig;

import android.content.Intent;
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

import com.peltelin.LogSwitch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.entity.WifiInfo;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Previous/Next buttons are driven through the inherited mOnNavigateChange; Next is only
 * enabled when the SSID is non-empty and the password rule holds.
 */
public class WifiConfigStep3 extends WifiConfigBaseFragment {
    public static final String TAG = LogUtils.makeLogTag(WifiConfigStep3.class);

    public EditText ssidInput;
    public EditText passwordInput;
    public Button chooseWifiButton;
    public Spinner authModeSpinner;
    public Spinner encryptTypeSpinner;

    public LinearLayout passwordLayout;
    public LinearLayout authModeLayout;
    public LinearLayout encryptTypeLayout;

    /**
     * Taken from the "capability" intent extra and replaced by a default instance when absent, so
     * it is never null after onCreate; only Utils.isSupportSoftAP reads it.
     */
    public CameraModel cameraModel;
    public String oid;
    /**
     * Chooses the request path in onActivityCreated: requestSsidConfig when true, requestWifiList
     * otherwise.
     */
    public boolean isCamera;
    /**
     * Compared in wifiListHandler against each scanned Essid to prefer the network the phone is
     * already on.
     */
    public String currentSsid;
    /**
     * Rebuilt at the start of every parsed XML document; holds only entries whose auth mode is not
     * 1 after normalisation.
     */
    public List<WifiInfo> wifiInfoList;

    public static WifiConfigStep3 newInstance() {
        return new WifiConfigStep3();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Define mOnNavigateChange properties
        mOnNavigateChange.setPrevVisibility(View.VISIBLE);
        // Back always leads to a fresh step 2 created with false, and Next to a fresh step 4.
        mOnNavigateChange.setPrevAction(WifiConfigStep2.newInstance(false));
        mOnNavigateChange.setPrevText(R.string.prev);
        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        mOnNavigateChange.setNextText(R.string.next);
        mOnNavigateChange.setNextAction(WifiConfigStep4.newInstance());
        // Read here, before any scan is started, so the response handler can match against it.
        currentSsid = Connectivity.getWifiSSID(getActivity());
        Intent intent = getActivity().getIntent();
        oid = intent.getStringExtra("oid");
        cameraModel = (CameraModel) intent.getSerializableExtra("capability");
        if(cameraModel == null)
        	cameraModel = new CameraModel();
        isCamera = Utils.isCamera(oid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_config_step3, container, false);

        ssidInput = (EditText) view.findViewById(R.id.wifi_config_wifi_ssid);
        // Next is enabled when the SSID is non-empty and either auth position 0 is selected or the
        // password passes isPasswordValid. For example, SSID "home", position 1 and password
        // "1234567" (seven characters) leave it disabled.
        ssidInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(ssidInput.getText().toString())) {
                    if(authModeSpinner.getSelectedItemPosition() == 0) {
                        mOnNavigateChange.setNextEnabled(true);
                    } else {
                        if(isPasswordValid(passwordInput.getText().toString())) {
                            mOnNavigateChange.setNextEnabled(true);
                        } else {
                            mOnNavigateChange.setNextEnabled(false);
                        }
                    }
                } else {
                    mOnNavigateChange.setNextEnabled(false);
                }

                // USER_INPUT_WIFI_INFO
                if(WifiConfigWithUPNP.USER_INPUT_WIFI_INFO) {
                    WifiInfo wifiInfo = WifiConfigWithUPNP.wifiInfo;
                    if(wifiInfo != null) wifiInfo.setEssid(ssidInput.getText().toString());
                }
            }
        });


        passwordInput = (EditText) view.findViewById(R.id.wifi_config_wifi_password);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password is stored in the shared WifiInfo on every edit, before and
                // regardless of the validity check below.
                WifiInfo wifiInfo = WifiConfigWithUPNP.wifiInfo;
                if(wifiInfo != null)
                    wifiInfo.setPassword(passwordInput.getText().toString());
                // An empty SSID always disables Next, whatever the password is.
                if(TextUtils.isEmpty(ssidInput.getText().toString())) {
                    mOnNavigateChange.setNextEnabled(false);
                    return;
                }
                if(authModeSpinner.getSelectedItemPosition() == 0) {
                    mOnNavigateChange.setNextEnabled(true);
                } else {
                    if(isPasswordValid(passwordInput.getText().toString())) {
                        mOnNavigateChange.setNextEnabled(true);
                    } else {
                        mOnNavigateChange.setNextEnabled(false);
                    }
                }
            }
        });

        passwordLayout = (LinearLayout) view.findViewById(R.id.wifi_config_password);

        authModeSpinner = (Spinner) view.findViewById(R.id.wifi_config_auth_mode);
        // Auth spinner positions 0, 1 and 2 are translated by applyAuthMode into device auth codes
        // 0, 2 and 3.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.wifi_encrypt, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        authModeSpinner.setAdapter(adapter);
        authModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(Color.BLACK);
                // Both user picks and programmatic setSelection calls arrive here, so
                // applyAuthMode also writes the code into the shared WifiInfo.
                applyAuthMode(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection, neither the password row nor the encryption row is shown.
                passwordLayout.setVisibility(View.GONE);
                encryptTypeLayout.setVisibility(View.GONE);
            }
        });

        authModeLayout = (LinearLayout) view.findViewById(R.id.wifi_config_auth_mode_layout);

        encryptTypeLayout = (LinearLayout) view.findViewById(R.id.wifi_config_encrypt_type_layout);
        encryptTypeSpinner = (Spinner) view.findViewById(R.id.wifi_config_encrypt_type);
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.wifi_encrypt_type, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        encryptTypeSpinner.setAdapter(adapter);
        encryptTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(Color.BLACK);
                WifiInfo wifiInfo = WifiConfigWithUPNP.wifiInfo;
                // The spinner position is stored directly as the encryption type, and
                // applyWifiInfo selects by that same number, so array order and type values must
                // stay aligned.
                if(wifiInfo != null)
                    wifiInfo.setEncrypType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                WifiInfo wifiInfo = WifiConfigWithUPNP.wifiInfo;
                // With nothing selected, the encryption type falls back to 0.
                if(wifiInfo != null)
                    wifiInfo.setEncrypType(0);
            }
        });

        chooseWifiButton = (Button) view.findViewById(R.id.wifi_config_choose_wifi);
        chooseWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps this step for the network list fragment, letting the user pick a different
                // network.
                mOnNavigateChange.changeContent(WifiConfigWifiList.newInstance());
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A WifiInfo that is already shared, for example one chosen in the list fragment, is
        // applied directly without a new request.
        WifiInfo wifiInfo = WifiConfigWithUPNP.wifiInfo;
        if (wifiInfo == null) {
            if(!WifiConfigWithUPNP.USER_INPUT_WIFI_INFO) {
                ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
                if (isCamera) {
                    requestSsidConfig();
                } else {
                    requestWifiList();
                }
            } else {
                LogUtils.logd(TAG, "USER_INPUT_WIFI_INFO is true");
                prepareManualInput();
            }
        } else {
            applyWifiInfo(wifiInfo);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The flag is static, so clearing it here makes the next instance of this step start with
        // a scan again.
        if(WifiConfigWithUPNP.USER_INPUT_WIFI_INFO) {
            WifiConfigWithUPNP.USER_INPUT_WIFI_INFO = false;
        }
    }

    /**
     * Fallback used when the flag is set, when the device reports an error string, when the list
     * is empty, and when the HTTP request fails. It leaves Next disabled until the watchers enable
     * it.
     */
    private void prepareManualInput() {
        if(getActivity() == null) return;
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        mOnNavigateChange.setNextEnabled(false);
        mOnNavigateChange.setNextVisibility(View.VISIBLE);

        // A fresh empty WifiInfo discards any earlier selection; the watchers and spinner
        // listeners then fill it in.
        WifiConfigWithUPNP.wifiInfo = new WifiInfo();

        if (getActivity() != null && !getActivity().isFinishing()) {
            // View changes go through runOnUiThread so they run on the main thread wherever the
            // caller is running.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the text fires the SSID watcher, which keeps Next disabled.
                    ssidInput.setText("");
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
     * Next is hidden while waiting. For soft-AP capable models, StaSetting=1 is posted to the
     * device first and the scan starts from onFinish; other models scan immediately.
     */
    private void requestSsidConfig() {
        mOnNavigateChange.setNextVisibility(View.INVISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();

        if(Utils.isSupportSoftAP(cameraModel)){
        	String url = "http://" + WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Control_SSID_ByApp.lua";
            RequestParams params = new RequestParams();
            params.put("StaSetting", "1");
            client.post(url, params, new AsyncHttpResponseHandler(){
    			@Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    				
    			}

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
                @Override
                public void onFinish()
                {
                	super.onFinish();
                	// onFinish runs after both success and failure, so the scan starts whatever
                	// the outcome of the StaSetting post.
                	scanWifiList();
                }
            });
        }
        else
        {
        	scanWifiList();
        }
    }

    /**
     * The scan request's own reply goes to wifiListHandler, so it is parsed as the network list.
     * requestWifiList instead fetches the list with a separate GET.
     */
    private void scanWifiList() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String urlString = "";
        urlString = WifiConfigWithUPNP.ipCameraConfigured+"/getpage.lua?pid=1005&nextpage=Internet_Wlan_ScanAP_lua.lua";
        if(!urlString.startsWith("http://")){
        	urlString = "http://"+urlString;
        }
        params.put("IF_ACTION", "Apply");
        params.put("ScanChannel", "4294967295");
        params.put("ScanMode", "2");

        client.post(urlString, params, wifiListHandler);
    }

    /**
     * Two requests are started back to back: a scan POST whose reply goes to the empty JSON
     * handler, and a GET of the list page parsed by wifiListHandler. The GET is issued without
     * waiting for the POST to finish.
     */
    private void requestWifiList() {
        mOnNavigateChange.setNextVisibility(View.INVISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();

        String urlString = "http://" + WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_ScanAP_lua.lua";
        RequestParams params = new RequestParams();
        params.put("IF_ACTION", "Apply");
        params.put("ScanChannel", "4294967295");
        params.put("ScanMode", "2");

        client.post(urlString, params, jsonResponseHandler);

        client.get("http://" + WifiConfigWithUPNP.ipCameraConfigured + "/getpage.lua?pid=1005&nextpage=Internet_Wlan_ListAP_lua.lua", wifiListHandler);
    }

    /**
     * Has no overrides, so the scan POST's reply is received and discarded.
     */
    public final ResponseHandlerInterface jsonResponseHandler = new JsonHttpResponseHandler() {};

    /**
     * Parses the XML network list for both request paths. elementName and paramName live on this
     * shared handler instance, and the last ParaName decides how the following ParaValue is read.
     */
    public final  ResponseHandlerInterface wifiListHandler = new AsyncHttpResponseHandler() {
        private String elementName = "";
        private String paramName = "";
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String xmlString = new String(responseBody);
            LogUtils.logd(TAG, "get list result:" + xmlString);
            XmlPullParser xmlP = Xml.newPullParser();
            try {
                InputStream inStream = new ByteArrayInputStream(xmlString.getBytes());
                xmlP.setInput(inStream, "utf-8");
                int eventType = xmlP.getEventType();
                WifiInfo wifiInfo = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // Resetting at START_DOCUMENT means each response replaces any list
                            // from an earlier one.
                            wifiInfoList = new ArrayList<>();
                            break;
                        case XmlPullParser.START_TAG:
                            elementName = xmlP.getName();
                            // Each Instance element starts a new entry, which the
                            // ParaName/ParaValue pairs inside it then fill.
                            if ("Instance".equals(elementName)) {
                                wifiInfo = new WifiInfo();
                            } else if ("IF_ERRORSTR".equals(elementName)) {
                                // Any IF_ERRORSTR value other than "SUCC" stops parsing, shows a
                                // toast and switches to manual input.
                                String value = xmlP.nextText();
                                if(!"SUCC".equals(value)) {
                                    // the device rejected the request: stop parsing and report it
                                    try{
                                        Toast.makeText(AppApplication.getInstance(), R.string.wifi_auth_error, Toast.LENGTH_SHORT).show();
                                    }catch(Exception e2){
                                        Toast.makeText(AppApplication.getInstance(), R.string.wifi_auth_error, Toast.LENGTH_SHORT).show();
                                        ExceptionHandler.handleError(getActivity(), e2);
                                    }
                                    prepareManualInput();
                                    return;
                                }
                            } else if ("ParaName".equals(elementName)) {
                                // Example: ParaName "Channel" followed by ParaValue "6" results in
                                // setChannel(6).
                                paramName = xmlP.nextText();
                            } else if ("ParaValue".equals(elementName) && wifiInfo != null) {
                                if("_InstID".equals(paramName)) {
                                    // A NumberFormatException from parseInt is not one of the
                                    // caught types, so it propagates out of onSuccess.
                                    wifiInfo.set_InstID(Integer.parseInt(xmlP.nextText()));
                                } else if("Essid".equals(paramName)) {
                                    wifiInfo.setEssid(xmlP.nextText());
                                } else if("Channel".equals(paramName)) {
                                    wifiInfo.setChannel(Integer.parseInt(xmlP.nextText()));
                                } else if("MacAddr".equals(paramName)) {
                                    wifiInfo.setMacAddr(xmlP.nextText());
                                } else if("AuthMode".equals(paramName)) {
                                    wifiInfo.setAuthMode(Integer.parseInt(xmlP.nextText()));
                                } else if("EncrypType".equals(paramName)) {
                                    wifiInfo.setEncrypType(Integer.parseInt(xmlP.nextText()));
                                } else if("Signal".equals(paramName)) {
                                    wifiInfo.setSignal(Integer.parseInt(xmlP.nextText()));
                                } else if("Standard".equals(paramName)) {
                                    wifiInfo.setStandard(Integer.parseInt(xmlP.nextText()));
                                } else if("ListConnectStatus".equals(paramName)) {
                                    wifiInfo.setListConnectStatus(Integer.parseInt(xmlP.nextText()));
                                } else if("WEPKeyIndex".equals(paramName)) {
                                    wifiInfo.setWepKeyIndex(Integer.parseInt(xmlP.nextText()));
                                } else if("WEPAuthMode".equals(paramName)) {
                                    wifiInfo.setWepAuthMode(Integer.parseInt(xmlP.nextText()));
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // When an Instance closes, auth code 6 is rewritten to 3 with
                            // encryption type 1, and entries with code 1 are dropped. For example,
                            // AuthMode 6 with EncrypType 2 is stored as 3/1.
                            if ("Instance".equals(xmlP.getName()) && wifiInfo != null) {
                                if(wifiInfo.getAuthMode() == 6) {
                                    wifiInfo.setAuthMode(3);
                                    wifiInfo.setEncrypType(1);
                                }
                                if (wifiInfo.getAuthMode() != 1) {
                                    wifiInfoList.add(wifiInfo);
                                }
                            }
                            break;
                    }
                    eventType = xmlP.next();
                }

                // An empty list falls back to manual input instead of applying anything.
                if(wifiInfoList.isEmpty()) {
                    LogUtils.logd(TAG, "user input because wifi info list size 0");
                    prepareManualInput();
                    return;
                }

                boolean isMatched = false;
                // The first match wins. Only the scanned Essid is lowercased, so Essid "Home"
                // matches a currentSsid of "home" but not "Home".
                for (WifiInfo info : wifiInfoList) {
                    if (info.getEssid().toLowerCase().equals(currentSsid)) {
                        isMatched = true;
                        applyWifiInfo(info);
                        break;
                    }
                }

                if(!isMatched) {
                    // no match with the current network: apply the one with the strongest signal
                    WifiInfo appInfo = wifiInfoList.get(0);
                    // The strict greater-than keeps the earliest entry on ties; with signals 40,
                    // 70 and 70, the second entry is chosen.
                    for(WifiInfo info : wifiInfoList) {
                        if(info.getSignal() > appInfo.getSignal())
                            appInfo = info;
                    }
                    applyWifiInfo(appInfo);
                }

            } catch (XmlPullParserException e) {
                if(LogSwitch.isLogOn)
                    e.printStackTrace();
                // Parse errors go to ExceptionHandler; unlike the other failure paths,
                // prepareManualInput is not called here.
                ExceptionHandler.handleError(getActivity(), e);
            } catch (IOException e) {
                if(LogSwitch.isLogOn)
                    e.printStackTrace();
                ExceptionHandler.handleError(getActivity(), e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failure is logged, and manual input is shown instead.
            if(LogSwitch.isLogOn)
                error.printStackTrace();
            // Covers HTTP failures from both the scan POST and the list GET that use this handler.
            prepareManualInput();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    };

    /**
     * Turns off the progress indicator, shows Next, locks the form to the given network, and makes
     * the network the shared WifiInfo read by isPasswordValid and the listeners.
     */
    public void applyWifiInfo(final WifiInfo info) {
        if(getActivity() == null) return;
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        mOnNavigateChange.setNextVisibility(View.VISIBLE);

        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Device auth codes map to spinner positions as 0→0, 2→1, and both 3 and 6→2;
                    // any other code leaves the auth spinner as it was.
                    switch (info.getAuthMode()) {
                        case 0:
                            applyAuthMode(0);
                            break;
                        case 2:
                            applyAuthMode(1);
                            break;
                        case 3:
                            applyAuthMode(2);
                            break;
                        case 6:
                            applyAuthMode(2);
                            break;
                    }
                    if(info.getAuthMode() == 2 || info.getAuthMode() == 3 || info.getAuthMode() == 6) {
                        // The encryption selection is restored only for non-open modes, using the
                        // stored type as the spinner position.
                        encryptTypeSpinner.setSelection(info.getEncrypType());
                    }
                    // The auth and encryption rows are hidden and locked; only the SSID text, the
                    // password row shown by applyAuthMode, and the choose button remain visible.
                    authModeSpinner.setEnabled(false);
                    encryptTypeSpinner.setEnabled(false);
                    authModeLayout.setVisibility(View.GONE);
                    encryptTypeLayout.setVisibility(View.GONE);
                    ssidInput.setText(info.getEssid());
                    ssidInput.setEnabled(false);
                    // Removing the background makes the SSID read as a label; prepareManualInput
                    // restores the edit-text background.
                    ssidInput.setBackgroundResource(0);
                    chooseWifiButton.setVisibility(View.VISIBLE);
                }
            });
        }

        WifiConfigWithUPNP.wifiInfo = info;
    }

    /**
     * Selects the spinner position, writes the mapped device code into the shared WifiInfo, and
     * updates the rows and Next. For example, position 1 stores code 2 and shows the password row;
     * a position outside 0 to 2 stores code 0 and changes nothing else.
     */
    private void applyAuthMode(int position) {
        authModeSpinner.setSelection(position);
        if(WifiConfigWithUPNP.wifiInfo != null) {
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
            }
            WifiConfigWithUPNP.wifiInfo.setAuthMode(authMode);
        }
        if(position == 0) {
            passwordLayout.setVisibility(View.GONE);
            encryptTypeLayout.setVisibility(View.GONE);

            // The open mode only enables Next when an SSID is present; it never disables it here.
            if(!TextUtils.isEmpty(ssidInput.getText().toString())) {
                mOnNavigateChange.setNextEnabled(true);
            }
        }
        else if(position == 1 || position == 2) {
            passwordLayout.setVisibility(View.VISIBLE);
            // The encryption row is shown only in manual mode; for a scanned network the type
            // already comes from the scan entry.
            if(WifiConfigWithUPNP.USER_INPUT_WIFI_INFO) {
                encryptTypeLayout.setVisibility(View.VISIBLE);
                encryptTypeSpinner.setEnabled(true);
            } else {
                encryptTypeLayout.setVisibility(View.GONE);
                encryptTypeSpinner.setEnabled(true);
            }
            // The same eight-character rule as in the text watchers applies here.
            if(!isPasswordValid(passwordInput.getText().toString())) {
                mOnNavigateChange.setNextEnabled(false);
            } else {
                mOnNavigateChange.setNextEnabled(true);
            }
        }
    }

    /**
     * Judges by the shared WifiInfo's auth code, not by the spinner. A null WifiInfo gives false,
     * and code 0 accepts any password, including an empty one. Any other code needs at least 8
     * characters: "abcdefg" fails and "abcdefgh" passes.
     */
    private boolean isPasswordValid(String password) {
        WifiInfo wifiInfo = WifiConfigWithUPNP.wifiInfo;
        if(wifiInfo == null) return false;
        if(wifiInfo.getAuthMode() == 0) {
            return true;
        } else {
            return password.length() >= 8;
        }
    }
}
