/*
 * Lets the user edit a router's Wi-Fi names, passwords, transmit power and dual-band sync as one
 * page of the configure-router flow, then sends the changes to the current CPE device. When the
 * view is created it shows a loading dialog and asks the device for three things: the sync flag,
 * the power levels and the WLAN settings. The answers arrive through searchCallback,
 * PowerInfoHandler and SetWlanHandler, which fill the form and the baselines twoGRadio,
 * fiveGRadio, power24Level, power5Level and dualBandChecked. Saving validates the form, then
 * either jumps to a success page when nothing changed in skip mode, or builds one JSON parameter
 * array and sends it through configRouter. Each outcome replaces this page with a result or wait
 * fragment through ConfigRouterCommonActivity.changeFragment, and a router search after a
 * reconfigure request checks that the device can be found again.
 */
package com.talletia.smartrouter.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.MessageData;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.RouterWiFiStrengthActivity;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.WlanSettingMoreActivity;
import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.business.RouterGetJsonApi;
import com.talletia.smartrouter.business.RouterSearchTask;
import com.talletia.smartrouter.business.RouterSetJsonApi;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.talletia.smartrouter.entity.WifiDataInfo;
import com.talletia.smartrouter.entity.WifiResult;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.ConnectWifiDialogActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.UnbindRouterHost;
import com.welvitor.homecare.utils.RouterUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceList;

import de.greenrobot.event.EventBus;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.entity.DevData.Router.RouterConnector;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.entity.RouterAbility;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置路由器，设置界面配置路由器WIFI
 */
public class ConfigRouterWifiFragment extends Fragment {

    /**
     * Sync toggle. While it is checked, the 5 GHz name, password and power follow the 2.4 GHz ones
     * on save, and updateViewVisibility hides the 5 GHz rows.
     */
    public ToggleButton combineToggle;
    public TextView tip24;
    public TextView tip5;
    public EditText ssid24Edit;
    public EditText pwd24Edit;
    public EditText ssid5Edit;
    public EditText pwd5Edit;
    /**
     * Whether these 5 GHz rows are visible decides whether onBtnSave validates the 5 GHz fields
     * and compares them with the router's values.
     */
    public LinearLayout ssidLayout5;
    public LinearLayout pwdLayout5;
    public TextView power24Text;
    public LinearLayout power24Layout;
    public TextView power5Text;
    public LinearLayout power5Layout;
    public RelativeLayout combineAll;
    public Button saveButton;

    /**
     * Receives the outcome of the RouterSearchTask that startWifiSearch starts after a reconfigure
     * request returns.
     */
    public SearchRouterHandler searchHandler;
    /**
     * 设备ID
     */
    public String deviceOid;
    /**
     * Handles both the WLAN read issued in onViewCreated (what 1) and a set result (what 2), and
     * dismisses loadingDialog for either one.
     */
    public Handler setResultHandler;
    /**
     * 等待对话框
     */
    public TipDialog loadingDialog;
    /**
     * Working copy of the Wi-Fi settings. applyWlanInfo fills it from the router, the sync toggle
     * prefills its 5 GHz part, and onBtnSave overwrites it from the form.
     */
    public WifiDataInfo wifiDataInfo;
    /**
     * Receives the result of tryGetWLANPowerInfo, which PowerInfoHandler decodes into power24Level
     * and power5Level.
     */
    public Handler powerInfoHandler;
    /**
     * Values stored under the key skiptag in the fragmentskip preferences; this page writes
     * SKIP_TAG_WIFI in onCreate.
     */
    public final static int SKIP_TAG_FIRST = 1;
    public final static int SKIP_TAG_WIFI = 2;
    /**
     * Set once in onViewCreated. When getDualBandSync() is 1, the sync flag is read on view
     * creation and written again on save.
     */
    public RouterAbility routerAbility = null;
    //设置文件
    public SharedPreferences preferences;
    //编辑器
    public SharedPreferences.Editor preferencesEditor;
    //信号功率
    public int power24Level = -1;
    /**
     * Both levels use 1, 2 and 3 as decoded in PowerInfoHandler, and stay -1 until the router
     * answers. updatePower24Text and updatePower5Text replace any other value with 2.
     */
    public int power5Level = -1;
    //传递过来的数据
    public WifiDataInfo initialWifiData = null;
    /**
     * The router's sync flag as last read by searchCallback. onBtnSave compares the toggle with it
     * to tell whether the user changed sync.
     */
    public boolean dualBandChecked = false;
    /**
     * Radios assigned by applyWlanInfo and null until then. onBtnSave compares the form with their
     * Name and pd to detect unchanged settings.
     */
    public CPEWLANManage.RadioSSID twoGRadio;
    public CPEWLANManage.RadioSSID fiveGRadio;
    /**
     * Taken from the skip argument and false when the key is absent. It shows the activity's skip
     * control in onResume and enables the no-change shortcut in onBtnSave.
     */
    public boolean skipEnabled;
    /**
     * Manager from CPEBusinessAdapterAdapter, used for the two reads in onViewCreated.
     * configRouter instead sends changes through the current device's getWLANManage().
     */
    public CPEWLANManage wlanManage;
    /**
     * Created on the first showPowerDialog call and reused on every later call.
     */
    public AlignBottomDialog powerDialog;

    /**
     * Optional JSON array text from the content argument. onBtnSave parses it and appends the
     * Wi-Fi parameters to it, or starts from null when it is empty or cannot be parsed.
     */
    public String content;

    /**
     * Request code that onActivityResult answers with a router search. Other request codes are
     * ignored.
     */
    public static int REQUEST_CODE_RECONFIG = 1001;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Arguments must be set before creation, because getArguments() is used here and in
        // onResume without a null check. The handlers made below exist before onViewCreated starts
        // the reads that report to them.
        searchHandler = new SearchRouterHandler();
        //设备ID
        deviceOid = CPEManage.getInstance().getCurrentCPEDeivce().getOid();
        //获取Bundle中的数据
        if (getArguments().containsKey("wifiData")){
            initialWifiData = (WifiDataInfo) getArguments().getSerializable("wifiData");
        }
        if (getArguments().containsKey("content")) {
            content = getArguments().getString("content");
        }
        // Stays false when no skip key was passed.
        skipEnabled = false;
        if (getArguments().containsKey("skip")){
            skipEnabled = getArguments().getBoolean("skip",false);
        }
        setResultHandler = new SetWlanHandler();
        powerInfoHandler = new PowerInfoHandler();
        // Created here and shown in onViewCreated. Every path that leaves this page or receives a
        // WLAN answer dismisses it.
        loadingDialog = new TipDialog(getActivity());
        wifiDataInfo = new WifiDataInfo();
        wlanManage = CPEBusinessAdapterAdapter.getWlanManage();
        //存储配置路由器中的哪个页
        preferences = ((ConfigRouterCommonActivity)getActivity()).getSharedPreferences("fragmentskip", Context.MODE_PRIVATE);
        // Records this page as SKIP_TAG_WIFI in the fragmentskip preferences. commit writes
        // synchronously, so the value is stored before onCreate returns.
        preferencesEditor = preferences.edit();
        preferencesEditor.putInt("skiptag",SKIP_TAG_WIFI);
        preferencesEditor.commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config_wifi, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the host activity's title and skip control match this page
        // whenever it returns to the foreground.
        super.onResume();
        //更改标题栏显示标题
        ((ConfigRouterCommonActivity)getActivity()).changeTitle(getArguments().getString("title"));
        if(skipEnabled)
        {
            ((ConfigRouterCommonActivity)getActivity()).changeSkipShow(true);
        }
        else{
            ((ConfigRouterCommonActivity)getActivity()).changeSkipShow(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All views are looked up before any listener or read below touches them.
        combineToggle = (ToggleButton)view.findViewById(R.id.combine);
        tip24 = (TextView)view.findViewById(R.id.tip_24);
        tip5 = (TextView)view.findViewById(R.id.tip_5);
        ssid24Edit = (EditText)view.findViewById(R.id.ssid_24);
        pwd24Edit = (EditText)view.findViewById(R.id.pwd_24);
        ssid5Edit = (EditText)view.findViewById(R.id.ssid_5);
        pwd5Edit = (EditText)view.findViewById(R.id.pwd_5);
        ssidLayout5 = (LinearLayout)view.findViewById(R.id.ssid_layout_5);
        pwdLayout5 = (LinearLayout)view.findViewById(R.id.pwd_layout_5);
        power24Text = (TextView)view.findViewById(R.id.power);
        power24Layout = (LinearLayout)view.findViewById(R.id.power_layout);
        power5Text = (TextView)view.findViewById(R.id.power_5);
        power5Layout = (LinearLayout)view.findViewById(R.id.power_layout_5);
        combineAll = (RelativeLayout)view.findViewById(R.id.combine_all);
        saveButton = (Button)view.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnSave();
            }
        });
        // The 2.4 GHz row passes true and the 5 GHz row passes false. showPowerDialog forwards
        // that flag to setPowerLevel, where true selects power24Level.
        power24Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPowerDialog(true, power24Level);
            }
        });
        power5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPowerDialog(false, power5Level);
            }
        });
        // By the time onClick runs, isChecked() already shows the new state. Turning sync off
        // copies the 2.4 GHz name and password into the 5 GHz fields with -5G appended to the
        // name, so Home becomes Home-5G. Turning sync on only hides the 5 GHz rows.
        combineToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!combineToggle.isChecked()) {
                    wifiDataInfo.setSs_id_24(ssid24Edit.getText().toString()); //2.4
                    wifiDataInfo.setPw_24(pwd24Edit.getText().toString());
                    wifiDataInfo.setSs_id_5(ssid24Edit.getText().toString() + "-5G"); //5G
                    wifiDataInfo.setPw_5(pwd24Edit.getText().toString());
                    ConfigRouterWifiFragment.this.showWifiInfo(wifiDataInfo);
                }
                updateViewVisibility();
            }
        });
        // Cleared before dualBandChecked is read below, so that baseline starts as false. The
        // router's EnableSync later sets the toggle and that baseline, through searchCallback.
        combineToggle.setChecked(false);
        // SetWlanHandler dismisses this dialog when the WLAN read, issued last in this method, is
        // answered.
        loadingDialog.show();
        CPEDevice deviceBean = CPEManage.getInstance().getCurrentCPEDeivce();
        if (deviceBean != null) {
            routerAbility = deviceBean.getRouterAbility();
            if (routerAbility != null) {
                // Only routers that report DualBandSync 1 get the sync row and the EnableSync
                // query. For other routers the row is hidden here, though applyWlanInfo shows it
                // again if a 5 GHz radio is reported.
                if (routerAbility.getDualBandSync() == 1) {
                    deviceBean.callGetParmMethod(RouterGetJsonApi.getWlanDualBand(null), RouterWorkThread.getInstance().getMyHandler(searchCallback));
                    combineAll.setVisibility(View.VISIBLE);
                    if (combineToggle.isChecked()) {
                        dualBandChecked = true;
                    } else {
                        dualBandChecked = false;
                    }
                } else {
                    combineAll.setVisibility(View.GONE);
                }
            }
        }
        // Both reads are asynchronous. Their listeners are given powerInfoHandler and
        // setResultHandler, which were created on the main thread in onCreate, so the form is
        // updated there.
        wlanManage.tryGetWLANPowerInfo(new RouterWiFiStrengthActivity.MyGetAllPowerListener(powerInfoHandler));
        wlanManage.tryGetWLANInfo(new WlanSettingMoreActivity.MyGetWLANInfoListener(setResultHandler));
    }

    /**
     * Handles the EnableSync reply and ignores it once the fragment is detached. The flag is read
     * from result[0].ParamList, and only the value 1 checks the toggle. The update runs through
     * runOnUiThread, and dualBandChecked is copied from the toggle so that onBtnSave has the
     * router's value as its baseline.
     */
    public ZCallback searchCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult result) {
            if (!isAdded()) {
                return;
            }
            if (null != result
                    && ZNetResult.RESULT_TYPE.RESULT_OK == result.resultTpe
                    && null != result.response) {
                // A failed response or a JSONException leaves the toggle and dualBandChecked as
                // they were.
                ZResponse res = ZResponse.parseResponse(result.response);
                if (res.getResult()) {
                    try {
                        final JSONArray paramList = result.response.getJSONArray("result").getJSONObject(0).getJSONArray("ParamList");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                combineToggle.setChecked("1".equalsIgnoreCase(RouterUtils.getValue(paramList, "EnableSync")));
                                dualBandChecked = combineToggle.isChecked();
                                updateViewVisibility();
                            }
                        });
                    } catch (JSONException e) {
                        if (LogSwitch.isLogOn){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };
    /**
     * 扫描路由器结果处理
     */
    public class SearchRouterHandler extends Handler {
        /**
         * Only what 1 is handled. msg.obj must be the JSONArray of found routers; any exception,
         * including a wrong object type, is caught and only logged.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    //寻找路由器
                    case 1:
                        // The found list is cleared first so it holds only this search's match.
                        AppApplication.devHostPresenter.getFoundRouterList().clear();
                        final JSONArray jsonArray = (JSONArray) msg.obj;
                        WifiResult result = new WifiResult();
                        Fragment fragment = new ConfigRouterWifiResultFragment();
                        Bundle bundle = new Bundle();
                        boolean isFind = false;
                        // Entries are matched by Oid ignoring case, and the loop stops at the
                        // first match. A match that devHostPresenter does not already know is
                        // added to the found list as an unbound host with odm 5, carrying its
                        // firmware version, hostname and Cookie as the access key. An entry that
                        // throws JSONException is skipped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String temp = jsonObject.optString("Oid");
                                if (deviceOid.compareToIgnoreCase(temp) == 0) {
                                    if (AppApplication.devHostPresenter.getRouterHost(temp) == null) {
                                        UnbindRouterHost host = new UnbindRouterHost();
                                        host.setOid(temp);
                                        host.setOdm("5");
                                        host.setName(temp);
                                        Router router = new Router();
                                        router.setOid(temp);
                                        router.setFwversion(jsonObject.optString("SoftwareVersion"));
                                        router.setHostname(jsonObject.optString("Hostname"));
                                        router.setOdm("5");
                                        RouterConnector connector = new RouterConnector();
                                        connector.setAcckey(jsonObject.optString("Cookie"));
                                        router.setConnector(connector);
                                        host.setResideUserData(router);
                                        AppApplication.devHostPresenter.getFoundRouterList().add(host);
                                    }
                                    isFind = true;
                                    break;
                                }
                            } catch (JSONException e) {
                                if (LogSwitch.isLogOn){
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Both outcomes go to the result page: 0 on a match, or 1 with the
                        // connect-failure text otherwise. The device-list refresh event is posted
                        // only on a match.
                        if (isFind) {
                            EventBus.getDefault().post(new RefreshDeviceList());
                            result.setResult(0);
                            bundle.putSerializable("result", result);
                            bundle.putString("title", getString(R.string.router_config_result));
                            fragment.setArguments(bundle);
                            loadingDialog.dismiss();
                            ((ConfigRouterCommonActivity) getActivity()).changeFragment(fragment, true);
                        } else {
                            loadingDialog.dismiss();
                            result.setResult(1);
                            result.setResultDesc(ConfigRouterWifiFragment.this.getString(R.string.zhc_router_connect_fail));
                            bundle.putSerializable("result", result);
                            bundle.putString("title", getString(R.string.router_config_result));
                            fragment.setArguments(bundle);
                            loadingDialog.dismiss();
                            ((ConfigRouterCommonActivity) getActivity()).changeFragment(fragment, true);
                        }
                        break;
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 设置WIFI界面更新
     * @param info WIFI信息
     */
    public void showWifiInfo(WifiDataInfo info){
        pwd24Edit.setText(info.getPw_24());
        ssid24Edit.setText(info.getSs_id_24());
        ssid5Edit.setText(info.getSs_id_5());
        pwd5Edit.setText(info.getPw_5());
    }
    /**
     * 返回后扫描路由器
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_RECONFIG starts a search; resultCode and data are not looked at.
        if (REQUEST_CODE_RECONFIG == requestCode) {
            startWifiSearch();
        }
    }
    /**
     *开启线程扫描路由器是否存在
     */
    private void startWifiSearch() {
        // Asks RouterSearchTask for a type 1 search with a try count of 3, reporting to
        // searchHandler, whose case 1 handles the outcome.
        MessageData data = new MessageData();
        data.setHandler(searchHandler);
        data.setTryTimes(3);
        data.setType(1);
        new RouterSearchTask().execute(data);
    }
    /**
     * 保存按钮事件
     */
    public void onBtnSave(){
        // 对输入框进行判断
        if (TextUtils.isEmpty(ssid24Edit.getText())
                || (ssidLayout5.getVisibility() == View.VISIBLE && TextUtils.isEmpty(ssid5Edit.getText()))) {
            // An empty 2.4 GHz name, or an empty 5 GHz name while its row is shown, stops the save
            // before anything is sent.
            ToastUtil.makeText(R.string.router_wifi_empty);
            return;
        }
        //密码判断
        if (TextUtils.isEmpty(pwd24Edit.getText()) || pwd24Edit.getText().length() < 8 || pwd24Edit.getText().length() > 63
                || (pwdLayout5.getVisibility() == View.VISIBLE
                && (TextUtils.isEmpty(pwd5Edit.getText())
                || pwd5Edit.getText().length() < 8
                || pwd5Edit.getText().length() > 63))) {
            // Each password must be 8 to 63 characters long, and the 5 GHz one is checked only
            // while its row is visible. For example, a 7-character or a 64-character password
            // stops the save here.
            ToastUtil.makeText(R.string.router_wifi_psw_error);
            return;
        }
        // With the sync row hidden, the sync setting counts as unchanged. Otherwise it is compared
        // with dualBandChecked, the router's value read through searchCallback.
        boolean dualBandUnchanged = combineAll.getVisibility() != View.VISIBLE || dualBandChecked == combineToggle.isChecked();
        // With the 5 GHz row hidden, which happens while sync is on, the 5 GHz fields count as
        // unchanged. Otherwise both must equal fiveGRadio's Name and pd.
        boolean fiveGUnChanged = ssidLayout5.getVisibility() != View.VISIBLE || (ssid5Edit.getText().toString().equals(fiveGRadio.Name) && pwd5Edit.getText().toString().equals(fiveGRadio.pd));
        //如果用户没有更改设置 直接显示成功结果
        if (skipEnabled && dualBandUnchanged && ssid24Edit.getText().toString().equals(twoGRadio.Name) && pwd24Edit.getText().toString().equals(twoGRadio.pd) && fiveGUnChanged) {
            // Skip-mode shortcut: when sync, the 2.4 GHz fields and the 5 GHz fields are all
            // unchanged, nothing is sent and the success result page opens directly. Power levels
            // are not part of this comparison.
            Toast.makeText((ConfigRouterCommonActivity) getActivity(), R.string.wlan_set_suss, Toast.LENGTH_SHORT).show();
            WifiResult result = new WifiResult();
            Fragment fragment = new ConfigRouterWifiResultFragment();
            Bundle bundle = new Bundle();
            result.setResult(0);
            bundle.putSerializable("result", result);
            bundle.putString("title", getString(R.string.router_config_result));
            fragment.setArguments(bundle);
            loadingDialog.dismiss();
            ((ConfigRouterCommonActivity) getActivity()).changeFragment(fragment, true);
            return;
        }
        JSONArray array = null;
        // content becomes the base array. If content is empty or invalid, array stays null and
        // setWlanJson receives null.
        if (!TextUtils.isEmpty(content)) {
            try {
                array = new JSONArray(content);
            } catch (JSONException e) {
                if (LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }
        }
        wifiDataInfo.setSs_id_24(ssid24Edit.getText().toString()); //2.4
        wifiDataInfo.setPw_24(pwd24Edit.getText().toString());
        // 5 GHz values are written only while the sync row shows. With sync on they copy the 2.4
        // GHz name and password; otherwise they come from the 5 GHz fields. While the row is
        // hidden, wifiDataInfo keeps the 5 GHz values it already had.
        if (combineAll.getVisibility() == View.VISIBLE) {
            wifiDataInfo.setSs_id_5(combineToggle.isChecked() ? ssid24Edit.getText().toString() : ssid5Edit.getText().toString()); //5G
            wifiDataInfo.setPw_5(combineToggle.isChecked() ? pwd24Edit.getText().toString() : pwd5Edit.getText().toString());
        }
        array = RouterSetJsonApi.setWlanJson(array, wifiDataInfo);
        // The sync flag is sent as 1 or 0, and only for routers that report DualBandSync 1.
        if (routerAbility != null && routerAbility.getDualBandSync() == 1) {
            array = RouterSetJsonApi.setWlanDualBand(array, combineToggle.isChecked() ? "1" : "0");
        }
        final JSONArray wlanArray = array;
        boolean powerUp24 = false;
        String power24 = "1";
        // Maps the level to what the router is sent. Level 1 gives power-up off with TxPower 5,
        // level 2 gives off with 1, and 3 or any other value gives on with 1; this is the reverse
        // of PowerInfoHandler's decoding. For example, a level still at -1 is sent as on with 1.
        switch (power24Level) {
            case 1:
                powerUp24 = false;
                power24 = "5";
                break;
            case 2:
                powerUp24 = false;
                power24 = "1";
                break;
            default:
                powerUp24 = true;
                power24 = "1";
                break;
        }
        boolean powerUp5g = false;
        String power5g = "1";
        // 5 GHz power is worked out only while the sync row shows. Otherwise it stays off with 1,
        // and is not sent, because the 5 GHz power JSON is skipped in the same case.
        if (combineAll.getVisibility() == View.VISIBLE) {
            switch (power5Level) {
                case 1:
                    powerUp5g = false;
                    power5g = "5";
                    break;
                case 2:
                    powerUp5g = false;
                    power5g = "1";
                    break;
                default:
                    powerUp5g = true;
                    power5g = "1";
                    break;
            }
        }
        // Final copies so the anonymous dialog listeners below can read these values.
        final boolean powerUp24Copy = powerUp24;
        final String power24Copy = power24;
        final boolean powerUp5gCopy = powerUp5g;
        final String power5gCopy = power5g;
        // Asks before saving when 2.4 GHz is below level 3, or when 5 GHz is set on its own (sync
        // row shown, toggle off) with a known level below 3. For example, power24Level 2 always
        // asks, while power24Level 3 with sync on sends at once.
        if ((power24Level != 3) || (combineAll.getVisibility() == View.VISIBLE && !combineToggle.isChecked() && power5Level != -1 && power5Level != 3)) {
                DialogUtil.showDialog(getActivity(), getString(R.string.zhc_camera_encrypt_dialog_title),
                        getString(R.string.zhc_router_wifi_signal_power_tip),
                        new DialogUtil.Button(getString(R.string.zhc_router_wifi_reconfig_signal_power),
                                new DialogUtil.ButtonClickListener() {
                                    @Override
                                    public void onClick() {
                                        // This choice raises both bands to the level-3 encoding
                                        // (power-up on, TxPower 1), whatever the user picked.
                                        JSONArray array = RouterSetJsonApi.setWlanPowerJson(wlanArray, true, "1");
                                        if (combineAll.getVisibility() == View.VISIBLE) {
                                            array = RouterSetJsonApi.setWlanPower5GJson(array, true, "1");
                                        }
                                        configRouter(array);
                                    }
                                }),
                        new DialogUtil.Button(getString(R.string.zhc_router_wifi_no_need),
                                new DialogUtil.ButtonClickListener() {
                                    @Override
                                    public void onClick() {
                                        // This choice keeps the chosen levels, and 5 GHz follows
                                        // the 2.4 GHz values while sync is on.
                                        JSONArray array = RouterSetJsonApi.setWlanPowerJson(wlanArray, powerUp24Copy, power24Copy);
                                        if (combineAll.getVisibility() == View.VISIBLE) {
                                            if(combineToggle.isChecked())
                                            {
                                                array = RouterSetJsonApi.setWlanPower5GJson(array,powerUp24Copy,power24Copy);
                                            }
                                            else{
                                                array =RouterSetJsonApi.setWlanPower5GJson(array, powerUp5gCopy, power5gCopy);
                                            }
                                        }
                                        configRouter(array);
                                    }
                                }));
            return;
        }
        // No prompt was needed, so the same power encoding as the dialog's keep-levels choice is
        // applied directly.
        array = RouterSetJsonApi.setWlanPowerJson(array, powerUp24, power24);
        if (combineAll.getVisibility() == View.VISIBLE) {
            if(combineToggle.isChecked())
            {
                array = RouterSetJsonApi.setWlanPower5GJson(array,powerUp24,power24);
            }
            else{
                array =RouterSetJsonApi.setWlanPower5GJson(array, powerUp5g, power5g);
            }
        }
        configRouter(array);
    }
    /**
     * 获取WIFI信息及设置WIFI结果
     */
    public class SetWlanHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Dismissed before anything else so the loading dialog closes for both message
                // kinds. Nothing more happens once the activity is finishing.
                loadingDialog.dismiss();
                if (getActivity().isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // what 1 carries a CPEWLANManage whose radios fill the form and become the
                        // save baseline.
                        CPEWLANManage wlanManage = (CPEWLANManage) msg.obj;
                        applyWlanInfo(wlanManage);
                        break;

                    case 2:
                        ZNetResult zNetResult = (ZNetResult) msg.obj;
                        // A timeout or connection error counts as success, as does an OK response
                        // that parses as successful; these go to the wait page. A null result, any
                        // other type, or an OK with no response or a failing one goes to the
                        // failure page.
                        if (zNetResult != null
                                && (ZNetResult.RESULT_TYPE.RESULT_TIMEOUT == zNetResult.resultTpe
                                || ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR == zNetResult.resultTpe
                                || ZNetResult.RESULT_TYPE.RESULT_OK == zNetResult.resultTpe
                                && zNetResult.response != null
                                && ZResponse.parseResponse(zNetResult.response).getResult())) {
                            Fragment fragment = new ConfigRouterWaitFragment();
                            Bundle bundle = new Bundle();
                            // The wait page gets the wifiData passed into this page when there was
                            // one, and otherwise the working copy.
                            if (initialWifiData != null) {
                                bundle.putSerializable("wifiData", initialWifiData);
                            } else {
                                bundle.putSerializable("wifiData", wifiDataInfo);
                            }
                            bundle.putString("title", getString(R.string.router_config_waiting_title));
                            fragment.setArguments(bundle);
                            ((ConfigRouterCommonActivity) getActivity()).changeFragment(fragment, true);
                        } else {
                            WifiResult result = new WifiResult();
                            result.setResult(1);
                            // The failure text is the ZError message when there is one; otherwise
                            // no description is set.
                            if (zNetResult != null && zNetResult.getZError() != null && !TextUtils.isEmpty(zNetResult.getZError().getMessage())) {
                                result.setResultDesc(zNetResult.getZError().getMessage());
                            }
                            Fragment fragment = new ConfigRouterWifiResultFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("result", result);
                            bundle.putString("title", getString(R.string.router_config_result));
                            fragment.setArguments(bundle);
                            ((ConfigRouterCommonActivity) getActivity()).changeFragment(fragment, true);
                        }
                        break;
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Stores both radios as the save baseline and copies their names and passwords into
     * wifiDataInfo before showing them. A reported 5 GHz radio reapplies the toggle's visibility
     * rules and shows the sync row. A null manage changes nothing.
     */
    private void applyWlanInfo(CPEWLANManage manage) {
        if (null == manage) {
            return;
        }
        fiveGRadio = manage.m_5GSSID;
        twoGRadio = manage.m_2GSSID;
        if (twoGRadio != null) {
            wifiDataInfo.setSs_id_24(twoGRadio.Name);
            wifiDataInfo.setPw_24(twoGRadio.pd);
        }
        if (fiveGRadio != null) {
            wifiDataInfo.setSs_id_5(fiveGRadio.Name);
            wifiDataInfo.setPw_5(fiveGRadio.pd);
            updateViewVisibility();
            combineAll.setVisibility(View.VISIBLE);
        }
        showWifiInfo(wifiDataInfo);
    }
    /**
     * Decodes the router's power settings into levels: power-up off with TxPower 5 is 1, off with
     * 1 is 2, and on with 1 is 3. Any other combination leaves the level unchanged. After any
     * message both labels are refreshed, which turns a level still at -1 into 2.
     */
    public class PowerInfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (getActivity().isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        CPEWLANManage wlanManage = (CPEWLANManage) msg.obj;
                        if (wlanManage != null) {
                            if (wlanManage.m_WlanPower != null) {
                                if (!wlanManage.m_WlanPower.PowerUpEnable && "5".equals(wlanManage.m_WlanPower.TxPower)) {
                                    power24Level = 1;
                                } else if (!wlanManage.m_WlanPower.PowerUpEnable && "1".equals(wlanManage.m_WlanPower.TxPower)) {
                                    power24Level = 2;
                                } else if (wlanManage.m_WlanPower.PowerUpEnable && "1".equals(wlanManage.m_WlanPower.TxPower)) {
                                    power24Level = 3;
                                }
                            }
                            if (wlanManage.m_Wlan5GPower != null) {
                                if (!wlanManage.m_Wlan5GPower.PowerUpEnable && "5".equals(wlanManage.m_Wlan5GPower.TxPower)) {
                                    power5Level = 1;
                                } else if (!wlanManage.m_Wlan5GPower.PowerUpEnable && "1".equals(wlanManage.m_Wlan5GPower.TxPower)) {
                                    power5Level = 2;
                                } else if (wlanManage.m_Wlan5GPower.PowerUpEnable && "1".equals(wlanManage.m_Wlan5GPower.TxPower)) {
                                    power5Level = 3;
                                }
                            }
                        }
                        break;
                }
                updatePower24Text(power24Level);
                updatePower5Text(power5Level);
            } catch (Exception e) {
                if (LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * butong true sets the 2.4 GHz level and false sets the 5 GHz level; then that band's label is
     * refreshed.
     */
    private void setPowerLevel(boolean butong, int level) {
        if (butong) {
            power24Level = level;
            updatePower24Text(power24Level);
        } else {
            power5Level = level;
            updatePower5Text(power5Level);
        }
    }
    /**
     *  更新函数
     * @param level 功率强度
     */
    private void updatePower24Text(int level) {
        // Levels 1 to 3 pick their own label. Any other value, such as -1, shows level 2 and also
        // stores 2 in power24Level, so a later save sends the level-2 encoding.
        switch (level) {
            case 1:
                power24Text.setText(R.string.router_wifi_strength_level1);
                break;

            case 2:
                power24Text.setText(R.string.router_wifi_strength_level2);
                break;

            case 3:
                power24Text.setText(R.string.router_wifi_strength_level3);
                break;

            default:
                power24Level = 2;
                power24Text.setText(R.string.router_wifi_strength_level2);
                break;
        }
    }

    private void updatePower5Text(int level) {
        // Same mapping as updatePower24Text, except that the default branch writes power5Level.
        switch (level) {
            case 1:
                power5Text.setText(R.string.router_wifi_strength_level1);
                break;

            case 2:
                power5Text.setText(R.string.router_wifi_strength_level2);
                break;

            case 3:
                power5Text.setText(R.string.router_wifi_strength_level3);
                break;

            default:
                power5Text.setText(R.string.router_wifi_strength_level2);
                power5Level = 2;
                break;
        }
    }
    private void setDrawableRight(TextView textView, int resId) {
        // setCompoundDrawables only draws drawables whose bounds are already set, so the drawable
        // is sized to its minimum width and height first.
        Drawable img_off = getResources().getDrawable(resId);
        img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
        textView.setCompoundDrawables(null, null, img_off, null);
    }
    private void updateViewVisibility() {
        // A checked toggle hides both tips, the 5 GHz name and password rows and the 5 GHz power
        // row; an unchecked toggle shows them all. onBtnSave relies on these visibilities when
        // deciding which input to validate.
        tip24.setVisibility(combineToggle.isChecked() ? View.GONE : View.VISIBLE);
        tip5.setVisibility(combineToggle.isChecked() ? View.GONE : View.VISIBLE);
        ssidLayout5.setVisibility(combineToggle.isChecked() ? View.GONE : View.VISIBLE);
        pwdLayout5.setVisibility(combineToggle.isChecked() ? View.GONE : View.VISIBLE);
        power5Layout.setVisibility(combineToggle.isChecked() ? View.GONE : View.VISIBLE);
    }
    private void showPowerDialog(final boolean is5g5, int level) {
        // The dialog is built once, but its option listeners are set again on each call so they
        // use the current is5g5 flag.
        if (powerDialog == null) {
            powerDialog = new AlignBottomDialog(getActivity(), R.layout.dialog_choose_power_type);
        }
        View contentView = powerDialog.getContentView();
        if (contentView != null) {
            TextView lever1 = (TextView) contentView.findViewById(R.id.level1);
            TextView lever2 = (TextView) contentView.findViewById(R.id.level2);
            TextView lever3 = (TextView) contentView.findViewById(R.id.level3);

            // Level 1 or 2 marks its own option; any other value, including -1, marks option 3.
            if (level == 1) {
                setDrawableRight(lever1, R.drawable.select);
                setDrawableRight(lever2, R.drawable.select_no);
                setDrawableRight(lever3, R.drawable.select_no);
            } else if (level == 2) {
                setDrawableRight(lever1, R.drawable.select_no);
                setDrawableRight(lever2, R.drawable.select);
                setDrawableRight(lever3, R.drawable.select_no);
            } else {
                setDrawableRight(lever1, R.drawable.select_no);
                setDrawableRight(lever2, R.drawable.select_no);
                setDrawableRight(lever3, R.drawable.select);
            }

            lever1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPowerLevel(is5g5, 1);
                    powerDialog.dismiss();
                }
            });
            lever2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPowerLevel(is5g5, 2);
                    powerDialog.dismiss();
                }
            });
            lever3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPowerLevel(is5g5, 3);
                    powerDialog.dismiss();
                }
            });
        }
        powerDialog.show();
    }
    private void configRouter(JSONArray array) {
        // Sends the array through the current device's WLAN manager. Nothing is sent, and the page
        // stays as it is, when there is no current device.
        CPEDevice deviceBean = CPEManage.getInstance().getCurrentCPEDeivce();
        if (deviceBean != null) {
            deviceBean.getWLANManage().configRouter(array, new CPEWLANManage.SetWANWLANListener() {
                @Override
                public void onSetWANWLANListener(ZNetResult result) {
                    // The set result is not inspected. The entered credentials are copied into
                    // ConnectWifiDialogActivity's static fields, with the 5 GHz ones following 2.4
                    // GHz while sync is on, and then that activity is started in
                    // LOCAL_RECONFIG_WIFI mode.
                    ConnectWifiDialogActivity.wifi2Name = ssid24Edit.getText().toString();
                    ConnectWifiDialogActivity.wifi2Pass = pwd24Edit.getText().toString();
                    ConnectWifiDialogActivity.wifi5Name = combineToggle.isChecked() ? ssid24Edit.getText().toString() : ssid5Edit.getText().toString();
                    ConnectWifiDialogActivity.wifi5Pass = combineToggle.isChecked() ? pwd24Edit.getText().toString() : pwd5Edit.getText().toString();
                    ConnectWifiDialogActivity.startMontioningActivity((ConfigRouterCommonActivity) getActivity(),
                            ConnectWifiDialogActivity.LOCAL_RECONFIG_WIFI);
                    // The listener is registered after the activity starts. Its two callbacks open
                    // the result page with 0 for success, or 1 with the connect-failure text,
                    // using the result, fragment and bundle created once with the listener.
                    ConnectWifiDialogActivity.setdoCustomOperationListener(new ConnectWifiDialogActivity.doCustomOperationListener() {
                        WifiResult result = new WifiResult();
                        ConfigRouterWifiResultFragment resultFragment = new ConfigRouterWifiResultFragment();
                        Bundle bundle = new Bundle();

                        @Override
                        public void doSuccessActivityNext() {
                            result.setResult(0);
                            bundle.putSerializable("result", result);
                            bundle.putString("title", getString(R.string.router_config_result));
                            resultFragment.setArguments(bundle);
                            loadingDialog.dismiss();
                            ((ConfigRouterCommonActivity) getActivity()).changeFragment(resultFragment, true);
                        }

                        @Override
                        public void doFailActivityNext() {
                            result.setResult(1);
                            result.setResultDesc(getString(R.string.zhc_router_connect_fail));
                            bundle.putSerializable("result", result);
                            bundle.putString("title", getString(R.string.router_config_result));
                            resultFragment.setArguments(bundle);
                            loadingDialog.dismiss();
                            ((ConfigRouterCommonActivity) getActivity()).changeFragment(resultFragment, true);
                        }
                    });
                }
            });
        }
    }
}
