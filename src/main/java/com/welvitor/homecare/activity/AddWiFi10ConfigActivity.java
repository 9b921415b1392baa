/*
 * Guides the user from Wi-Fi credentials to a router found on the local network, logs in to that
 * router, and then hands off to ConfigRouterCommonActivity. The bind button opens the system Wi-Fi
 * panel, and a router search runs when the panel returns; the connected text or the
 * "wificonnected" extra starts the search directly. Search results arrive in SearchHandler, which
 * registers each usable router in AppApplication.searchRouterList and in meshDevices, retries
 * empty searches, and either picks the only router or lists several for the user to choose. Login
 * then goes through RouterHandler and loginCallback, which ask the router for its abilities before
 * opening the next page. The "subrouter" extra switches every step between CPEManage's last device
 * and its LAN/current device.
 */
package com.welvitor.homecare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.talletia.netshare.utils.RouterGlideUrl;
import com.talletia.smartlock.MessageData;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.business.RouterSearchTask;
import com.talletia.smartrouter.dialog.LoginDialog;
import com.talletia.smartrouter.entity.MeshDevice;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.UnbindRouterHost;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.entity.DevData.Router.RouterConnector;
import lib.zte.homecare.utils.Utils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.entity.RouterAbility;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWiFi10ConfigActivity extends HomecareActivity {

    private String ssid;
    private String password;
    private Toolbar toolbar;
    private String oid;
    private EditText wifiNameEdit;
    private ImageView passwordToggle;
    private EditText passwordEdit;
    private Button bindWifiButton;
    private TextView connectedText;
    private LinearLayout configLayout;
    private LinearLayout searchLayout;
    private LinearLayout resultLayout;
    private ListView searchList;
    private TextView resultTitle;
    private TextView resultDesc;
    private ImageView resultImage;
    private Button upButton;
    private Button downButton;
    private TextView titleText;
    private int errorIconResId;
    private LinearLayout resultDesLayout;
    private TextView errorCenterDesc;
    private Handler delayHandler;
    /**
     * Search rounds left after an empty result. Both start controls reset it to 2, so one press
     * gives at most three searches: empty results take it from 2 to 1 to 0, with a new search each
     * time, and the third empty result shows the failure page.
     */
    private int retryCount = 2;
    /**
     * Reason given by the most recent router skipped during a search. It is shown on the failure
     * page, and a "not supported" text is used when it stays empty. Only the bind button clears
     * it.
     */
    private String errorMessage = "";
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * Routers from the latest search that can be chosen. SearchAdapter draws them, and list
     * positions index straight into this list.
     */
    private ArrayList<MeshDevice> meshDevices = new ArrayList<>();
    private SearchAdapter searchAdapter;
    /**
     * Position of the row marked as selected in the list, or -1 when no row is marked.
     */
    private int selectedIndex = -1;
    /**
     * Request code sent with the Wi-Fi panel intent; onActivityResult matches on it to start a
     * search.
     */
    public static int WIFI_SETTINGS_REQUEST_CODE = 1001;
    private TextView copyPassTip;
    private Button copyPassButton;
    SharedPreferences skipPrefs;
    SharedPreferences.Editor skipEditor;
    private LoginDialog loginDialog;
    /**
     * Both handlers are created in onCreate on the main thread, so messages posted from search and
     * login callbacks are handled on that thread.
     */
    private SearchHandler searchHandler;
    private RouterHandler routerHandler;
    private String routerOid;
    private TipDialog progressDialog;
    private TipDialog webLoginTip;
    private LinearLayout wifiNameLayout;
    private LinearLayout wifiPasswordLayout;

    public AddWiFi10ConfigActivity() {
        super(R.string.null_tilte, AddWiFi10ConfigActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window, which shows the Wi-Fi password, out of screenshots and
        // screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_add_wlan10_code);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Non-cancellable tip that RouterHandler later hands to LoginDialog.
        webLoginTip = new TipDialog(this, getString(R.string.zhc_router_search_web_login_tip));
        webLoginTip.setCanCancel(false);
        delayHandler= new Handler();
        searchHandler = new SearchHandler();
        routerHandler = new RouterHandler();
        initViews();
        searchAdapter = new SearchAdapter();
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is marked before the self-check below, so it stays marked even when the
                // choice is refused.
                selectedIndex = i;
                searchAdapter.notifyDataSetChanged();
                MeshDevice meshDevice = meshDevices.get(i);
                String oid = meshDevice.getOid();
                // In sub-router mode, the main router found by the search cannot be added as its
                // own sub-router. mainOid is read at the end of onCreate.
                if(isSubRouter && oid.equals(mainOid)){
                    Toast.makeText(AddWiFi10ConfigActivity.this, R.string.router_add_sub_router_error_self, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sub-router mode stores the pick as CPEManage's last device and leaves the
                // current main router as it is. Otherwise the pick becomes both the LAN device and
                // the current device.
                if(isSubRouter){
                    CPEManage.getInstance().setM_LastDevice(AppApplication.searchRouterList.get(meshDevice.getOid()));
                }else{
                    CPEManage.getInstance().setLANCPEDevice(AppApplication.searchRouterList.get(meshDevice.getOid()));
                    CPEManage.getInstance().setCurrentCPEDevice(AppApplication.searchRouterList.get(meshDevice.getOid()));
                }
                // Message 2 makes SearchHandler start the login for the device just stored.
                searchHandler.sendEmptyMessage(2);
            }
        });
        // loginCallback runs through a handler taken from this worker thread, so the thread is
        // started here if it is not already running.
        if(!RouterWorkThread.getInstance().isAlive()){
            RouterWorkThread.getInstance().start();
        }
        progressDialog = new TipDialog(this, "");
        progressDialog.changeTipWhenShowing(getString(R.string.wo_wifi_connecting_tips));
        wifiNameLayout = (LinearLayout) findViewById(R.id.ll_wifiname);
        wifiPasswordLayout = (LinearLayout) findViewById(R.id.ll_wifipassword);
        isManual = getIntent().getBooleanExtra("manual", false);
        if(isManual){
            wifiNameLayout.setVisibility(View.GONE);
            wifiPasswordLayout.setVisibility(View.GONE);
            connectedText.setVisibility(View.GONE);
            bindWifiButton.setVisibility(View.GONE);
            copyPassTip.setVisibility(View.GONE);
        }else{
            wifiNameLayout.setVisibility(View.VISIBLE);
            wifiPasswordLayout.setVisibility(View.VISIBLE);
            connectedText.setVisibility(View.VISIBLE);
            bindWifiButton.setVisibility(View.VISIBLE);
            copyPassTip.setVisibility(View.VISIBLE);
        }
        isSubRouter = getIntent().getBooleanExtra("subrouter", false);
        if(isSubRouter && getIntent().hasExtra("wifiInfo")){
            try {
                JSONObject wifiJson = new JSONObject(getIntent().getStringExtra("wifiInfo"));
                ssid24g = wifiJson.optString("ssid");
                ssid5g = wifiJson.optString("ssid5g");
            } catch (JSONException e) {
                if(LogSwitch.isLogOn)e.printStackTrace();
            }
        }
        // This block sets the same five views as the manual block above, so it decides their final
        // state. For example, manual=true with wificonnected=false still leaves the fields
        // visible.
        wifiConnected = getIntent().getBooleanExtra("wificonnected", false);
        // The phone is already on the router's Wi-Fi, so the credentials form is hidden and a
        // search starts at once.
        if(wifiConnected){
            wifiNameLayout.setVisibility(View.GONE);
            wifiPasswordLayout.setVisibility(View.GONE);
            connectedText.setVisibility(View.GONE);
            bindWifiButton.setVisibility(View.GONE);
            copyPassTip.setVisibility(View.GONE);
            bindWifiButton.setEnabled(false);
            progressDialog.changeTipWhenShowing(getString(R.string.router_local_seaching));
            progressDialog.show();
            startRouterSearch();
        }else{
            wifiNameLayout.setVisibility(View.VISIBLE);
            wifiPasswordLayout.setVisibility(View.VISIBLE);
            connectedText.setVisibility(View.VISIBLE);
            bindWifiButton.setVisibility(View.VISIBLE);
            copyPassTip.setVisibility(View.VISIBLE);
            bindWifiButton.setEnabled(true);
        }
        // mainOid comes from the device that is current when this page opens. The item click uses
        // it to reject the main router.
        CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        if(cpeDevice != null && isSubRouter){
            mainOid = cpeDevice.getOid();
        }

    }

    private String mainOid;

    /**
     * Starts an asynchronous LAN search and passes searchHandler along with it. searchHandler's
     * message 1 reads msg.obj as a JSONArray of routers. tryTimes and type go to RouterSearchTask
     * unchanged.
     */
    private void startRouterSearch(){
        progressDialog.show();
        MessageData messageData = new MessageData();
        messageData.setHandler(searchHandler);
        messageData.setTryTimes(3);
        messageData.setType(1);
        RouterSearchTask routerSearchTask = new RouterSearchTask();
        routerSearchTask.execute(messageData);
    }

    private void showResultPage(String navTitle, String resultText,
                                String resultDesc, String errorDesc,
                                @DrawableRes int resultIconResId,
                                boolean toDoAnim, String leftBtnStr, String rightBtnStr){

        // Any running animation is stopped first. If the current drawable is not an
        // AnimationDrawable, the cast throws and the exception is only logged.
        try{
            AnimationDrawable addDeviceingAnima =
                    (AnimationDrawable)resultImage.getDrawable();
            addDeviceingAnima.stop();
        }catch (Exception e){
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        searchLayout.setVisibility(View.GONE);
        configLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(navTitle))
            titleText.setText(navTitle);
        this.resultTitle.setText(resultText);
        if(TextUtils.isEmpty(resultDesc)){
            resultDesLayout.setVisibility(View.GONE);
        }else{
            resultDesLayout.setVisibility(View.VISIBLE);
            this.resultDesc.setText(resultDesc);
        }
        if(TextUtils.isEmpty(errorDesc))
            errorCenterDesc.setVisibility(View.GONE);
        else{
            resultDesLayout.setVisibility(View.GONE);
            errorCenterDesc.setVisibility(View.VISIBLE);
            this.errorCenterDesc.setText(errorDesc);
        }
        resultImage.setImageResource(resultIconResId);
        if(toDoAnim){
            AnimationDrawable addDeviceingAnima =
                    (AnimationDrawable)resultImage.getDrawable();
            addDeviceingAnima.start();
        }
        if(TextUtils.isEmpty(leftBtnStr))
            upButton.setVisibility(View.GONE);
        else{
            upButton.setVisibility(View.VISIBLE);
            upButton.setText(leftBtnStr);
        }
        if(TextUtils.isEmpty(rightBtnStr))
            downButton.setVisibility(View.GONE);
        else{
            downButton.setVisibility(View.VISIBLE);
            downButton.setText(rightBtnStr);
        }
    }

    /**
     * Re-enables both start controls so the user can try again, then shows the failure page. On
     * that page upButton closes this page and downButton returns to MainActivity.
     */
    private void showConnectFailed(){
        bindWifiButton.setEnabled(true);
        connectedText.setEnabled(true);
        errorIconResId = R.drawable.error;
        showResultPage(getString(R.string.router_connect_wifi_title),
                getString(R.string.router_wifi_fail_view_tip_title),
                getString(R.string.router_wifi_fail_view_tip_tip1),
                null, errorIconResId, false,
                getString(R.string.router_connect_wifi_10_conn_dia_tosetting_sys),
                getString(R.string.cancel));
    }

    /**
     * Reads the ssid, pass and oid extras, binds the views and wires every click handler. The form
     * starts with the password masked.
     */
    private void initViews() {
        ssid = getIntent().getStringExtra("ssid");
        password = getIntent().getStringExtra("pass");
        oid = getIntent().getStringExtra("oid");
        routerOid = oid;
        wifiNameEdit = (EditText) findViewById(R.id.wifi_name);
        passwordToggle = (ImageView) findViewById(R.id.btn_see);
        passwordEdit = (EditText) findViewById(R.id.wifi_password);
        connectedText = (TextView) findViewById(R.id.wifi_connected);
        bindWifiButton = (Button) findViewById(R.id.bind_wifi);
        configLayout = (LinearLayout) findViewById(R.id.config);
        searchLayout = (LinearLayout) findViewById(R.id.search_lt);
        searchList = (ListView) findViewById(R.id.search_lv);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        resultTitle = (TextView) findViewById(R.id.result_title);
        resultDesc = (TextView) findViewById(R.id.result_desc);
        resultImage = (ImageView) findViewById(R.id.result_img);
        resultDesLayout = (LinearLayout) findViewById(R.id.result_des_layout);
        errorCenterDesc = (TextView) findViewById(R.id.error_center_desc);
        upButton = (Button) findViewById(R.id.up_btn);
        downButton = (Button) findViewById(R.id.down_btn);
        titleText = (TextView) findViewById(R.id.myTitle);
        copyPassButton = (Button) findViewById(R.id.copy_pass);
        copyPassTip = (TextView) findViewById(R.id.copy_pass_tip);
        configLayout.setVisibility(View.VISIBLE);
        wifiNameEdit.setText(ssid);
        passwordEdit.setText(password);
        passwordToggle.setImageResource(R.drawable.view_off);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordHidden starts true, matching the masked state set above. Each click
                // swaps the icon and the transformation, then flips the flag.
                if (passwordHidden == true) {
                    passwordToggle.setImageResource(R.drawable.view_on);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());

                } else {
                    passwordToggle.setImageResource(R.drawable.view_off);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordHidden = !passwordHidden;
                passwordEdit.postInvalidate();
                // Moves the cursor back to the end of the text after the transformation changes.
                Editable etable = passwordEdit.getText();
                if(etable != null) {
                    Selection.setSelection(etable, etable.length());
                }
            }
        });

        bindWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press starts from a clean state: no error reason, no marked row and a full
                // retry budget.
                errorMessage = "";
                String wifiName = wifiNameEdit.getText().toString();
                // A Wi-Fi name is required only when neither the wificonnected extra nor the
                // manual extra was passed.
                if(!wifiConnected && !isManual && TextUtils.isEmpty(wifiName)){
                    wifiNameEdit.requestFocus();
                    Toast.makeText(AddWiFi10ConfigActivity.this,
                            R.string.C320_wifi_ssid_invild, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Opens the system Wi-Fi panel. Its return reaches onActivityResult with
                // WIFI_SETTINGS_REQUEST_CODE.
                Intent startWifiSetting = new Intent("android.settings.panel.action.WIFI");
                Utils.startActivityForResult(AddWiFi10ConfigActivity.this, startWifiSetting,
                        WIFI_SETTINGS_REQUEST_CODE);
                selectedIndex = -1;
                retryCount = 2;
                // Both start controls stay disabled until SearchHandler, showConnectFailed or the
                // back handling enables them again.
                bindWifiButton.setEnabled(false);
                connectedText.setEnabled(false);
            }
        });

        connectedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches without opening the Wi-Fi panel. Unlike the bind button, it keeps the
                // current errorMessage and selectedIndex.
                bindWifiButton.setEnabled(false);
                connectedText.setEnabled(false);
                retryCount = 2;
                progressDialog.changeTipWhenShowing(getString(R.string.router_local_seaching));
                progressDialog.show();
                startRouterSearch();
            }
        });

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to MainActivity through AppApplication.finishToActivity instead of
                // only closing this page.
                AppApplication.finishToActivity(MainActivity.class);
            }
        });

        // When an ssid extra was given, the same ssid and password are set again 50 ms later.
        if(!TextUtils.isEmpty(ssid)){
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wifiNameEdit.setText(ssid);
                    passwordEdit.setText(password);
                }
            }, 50);
        }
    }

    /**
     * 登录回调
     */
    ZCallback loginCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult result) {
            // Handles the router-ability reply requested in RouterHandler case 0. A successful
            // reply's "result" object is parsed by Gson into RouterAbility and stored on the
            // device being added. If the "result" key is missing, a JSONException is thrown and
            // only logged.
            if(result != null && ZNetResult.RESULT_TYPE.RESULT_OK == result.resultTpe
                    && result.response != null){
                //解析返回的数据
                ZResponse response = ZResponse.parseResponse(result.response);
                if(response.getResult()){
                    RouterAbility ra = null;
                    try {
                        Gson gson = new Gson();
                        ra = gson.fromJson(result.response.getJSONObject("result").toString(), RouterAbility.class);
                        if(isSubRouter){
                            CPEManage.getInstance().getM_LastDevice().setRouterAbility(ra);
                        }else{
                            CPEManage.getInstance().getCurrentCPEDeivce().setRouterAbility(ra);
                        }
                    } catch (JSONException e) {
                        if(LogSwitch.isLogOn)e.printStackTrace();
                    }
                }
            }
            //创建一个intent，startactivity
            Intent intent = new Intent(AddWiFi10ConfigActivity.this, ConfigRouterCommonActivity.class);
            // The next page opens whatever the reply was, so a failed ability query still
            // continues the flow. Sub-router mode forwards its flag, mainOid and the two Wi-Fi
            // extras unchanged.
            if(isSubRouter){
                intent.putExtra("subrouter", isSubRouter);
                intent.putExtra("mainOid", mainOid);
                intent.putExtra("wifiInfo", getIntent().getStringExtra("wifiInfo"));
                intent.putExtra("wifiAPInfo", getIntent().getStringExtra("wifiAPInfo"));
            }
            // skiptag 0 is written with commit, which writes synchronously, so the value is stored
            // before the next activity starts.
            skipPrefs = getSharedPreferences("fragmentskip", MODE_PRIVATE);
            skipEditor = skipPrefs.edit();
            skipEditor.putInt("skiptag", 0);
            skipEditor.commit();
            startActivity(intent);
            // finish also clears searchRouterList. The chosen device can still be reached through
            // CPEManage.
            finish();
        }
    };

    /**
     * Logs in to the chosen router over the LAN. In sub-router mode the device is CPEManage's last
     * device, otherwise its LAN device, as set by the item click or the single-result path.
     */
    private void loginToRouter(){
        progressDialog.changeTipWhenShowing(getString(R.string.add_router_admin_login));
        progressDialog.show();
        CPEDevice currentDev;
        if(isSubRouter){
            currentDev = CPEManage.getInstance().getM_LastDevice();
        }else{
            currentDev = CPEManage.getInstance().getLANCPEDevice();
        }
        // With no device selected, no login is possible, so the dialog is closed and a failure
        // toast is shown.
        if(currentDev == null){
            progressDialog.dismiss();
            Toast.makeText(AddWiFi10ConfigActivity.this, R.string.zhc_permission_route_loginfail, Toast.LENGTH_SHORT).show();
            return;
        }
        String web_name = getIntent().getStringExtra("webName");
        String web_ps = getIntent().getStringExtra("webPs");
        // The web login name and password from the extras are set for this device's oid only when
        // both are non-empty.
        if(!TextUtils.isEmpty(web_name) && !TextUtils.isEmpty(web_ps)){
            ZTERouterSDK.setWebName(currentDev.getOid(), web_name);
            ZTERouterSDK.setWebPwd(currentDev.getOid(), web_ps);
        }
        currentDev.inLogin(new CPEManage.LanLoginListener() {
            @Override
            public void onLanLoginListener(int error) {
                if (routerHandler != null) {

                    Message msg = routerHandler.obtainMessage();
                    // Result code 1 maps to arg2 0, which leads to the ability query. Any other
                    // code maps to arg2 2, which opens LoginDialog. Sending through routerHandler
                    // runs that step on the handler's thread.
                    if (1 == error) {
                        msg.arg2 = 0;
                    } else {
                        msg.arg2 = 2;
                    }
                    routerHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void finish() {
        // Clears the search map shared through AppApplication on every finish, so routers found
        // here do not carry over into a later search.
        super.finish();
        AppApplication.searchRouterList.clear();
    }

    /**
     * When true, the receiver skips its network-state check and takes its other branch.
     */
    boolean wifiCheckDisabled = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the panel starts a search, including the user closing it without
        // connecting.
        if(WIFI_SETTINGS_REQUEST_CODE == requestCode){
            progressDialog.changeTipWhenShowing(getString(R.string.router_local_seaching));
            progressDialog.show();
            startRouterSearch();
        }
    }

    /**
     * wifi协议连接失败的广播接收
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a DISCONNECTED state counts as failure. Other states, such as CONNECTING, are
            // ignored and the receiver stays registered. Any other action, or this action while
            // wifiCheckDisabled is true, starts a search.
            if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()) && !wifiCheckDisabled){
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(info != null && info.getState() == NetworkInfo.State.DISCONNECTED){
                    showConnectFailed();
                    unregisterWifiReceiver();
                }
            }else{
                startRouterSearch();
                unregisterWifiReceiver();
            }
        }
    }

    /**
     * 注销wifi广播
     */
    private void unregisterWifiReceiver(){
        // Setting the field to null makes later calls, such as the one in onDestroy, do nothing.
        if(wifiReceiver != null){
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back works in two stages. From the search list or the result page it returns to the
        // form. Only from the form does it leave the page, clearing the sub-router selection
        // first.
        if(configLayout.getVisibility() == View.VISIBLE){
            if(isSubRouter){
                CPEManage.getInstance().setM_LastDevice(null);
            }
            super.onBackPressed();
        }else{
            configLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            bindWifiButton.setEnabled(true);
        }
    }

    public class SearchHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            try {
                // what 1 is a search result and what 2 starts the login. Any exception in either
                // case, such as msg.obj not being a JSONArray, is caught and only logged when
                // logging is on.
                switch (msg.what) {
                    case 1:
                        // Both lists are rebuilt from scratch on every result, including each
                        // retry.
                        meshDevices.clear();
                        AppApplication.devHostPresenter.getFoundRouterList().clear();
                        //添加自发现的路由器
                        JSONArray array = (JSONArray) msg.obj;
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject router = array.getJSONObject(i);
                                int devRole = router.optInt("DevRole", -1);
                                // Routers that already have a device host are skipped. In
                                // main-router mode, routers reporting DevRole 1 are skipped too.
                                // Each skip overwrites errorMessage, so the reason from the last
                                // skipped router is kept.
                                if(AppApplication.devHostPresenter.getDeviceHost(router.optString("Oid"))!=null){
                                    errorMessage = getString(R.string.zhc_permission_location_wireless_had_bind);
                                }else if(!isSubRouter && devRole == 1){
                                    errorMessage = getString(R.string.zhc_permission_location_wireless_is_subroot);
                                }else {
                                    String oid = router.optString("Oid");
                                    // In main-router mode, a router with no router host is added
                                    // to the presenter's found list as an unbound entry carrying
                                    // its version, host name and cookie. A RefreshDeviceList event
                                    // is posted for every router accepted in this mode.
                                    if(!isSubRouter){
                                        if(AppApplication.devHostPresenter.getRouterHost(oid) == null){
                                            UnbindRouterHost unbindRouter = new UnbindRouterHost();
                                            unbindRouter.setOid(oid);
                                            unbindRouter.setOdm("5");
                                            unbindRouter.setName(oid);
                                            Router routerdata = new Router();
                                            routerdata.setOid(oid);
                                            routerdata.setFwversion(router.optString("SoftwareVersion"));
                                            routerdata.setHostname(router.optString("Hostname"));
                                            routerdata.setOdm("5");
                                            RouterConnector connector = new RouterConnector();
                                            connector.setAcckey(router.optString("Cookie"));
                                            routerdata.setConnector(connector);
                                            unbindRouter.setResideUserData(routerdata);
                                            AppApplication.devHostPresenter.getFoundRouterList().add(unbindRouter);
                                        }
                                        EventBus.getDefault().post(new RefreshDeviceList());
                                    }
                                    // The CPEDevice is marked as in the LAN and online, and stored
                                    // under its oid. A repeated oid replaces the map entry but
                                    // adds a second row to meshDevices.
                                    CPEDevice cpeDevice = new CPEDevice(oid, router.optString("Hostname"),
                                            router.optString("ModelName"),
                                            router.optString("ipAddress"),
                                            router.optString("Cookie"),
                                            router.optString("SoftwareVersion"),
                                            router.optString("Encryption"),
                                            router.optString("Status"));
                                    cpeDevice.setInLAN(true);
                                    cpeDevice.setOnline(true);
                                    cpeDevice.setDevRole(router.optInt("DevRole", -1));
                                    cpeDevice.setBindStatusFromSearch(router.optInt("BindStatus"));
                                    AppApplication.searchRouterList.put(oid, cpeDevice);
                                    MeshDevice meshDevice = new MeshDevice();
                                    meshDevice.setOid(oid);
                                    meshDevice.setDeviceType(router.optString("ModelName"));
                                    meshDevices.add(meshDevice);
                                }
                            } catch (JSONException e) {
                                if(LogSwitch.isLogOn)e.printStackTrace();
                            }
                        }
                        // When no router is usable, the search runs again while retries remain.
                        // Otherwise the failure page shows the collected reason.
                        if (meshDevices.isEmpty()) {
                            if(retryCount > 0){
                                retryCount--;
                                startRouterSearch();
                            }else{
                                configLayout.setVisibility(View.VISIBLE);
                                searchLayout.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                bindWifiButton.setEnabled(true);
                                connectedText.setEnabled(true);
                                if(TextUtils.isEmpty(errorMessage)) {
                                    errorMessage = getString(R.string.zhc_permission_location_wireless_not_support);
                                }
                                configLayout.setVisibility(View.GONE);
                                resultLayout.setVisibility(View.VISIBLE);
                                errorIconResId = R.drawable.error;
                                showResultPage(getString(R.string.router_connect_wifi_title),
                                        getString(R.string.router_wifi_fail_view_tip_title),
                                        null, errorMessage, errorIconResId, false,
                                        getString(R.string.router_connect_wifi_10_conn_dia_tosetting_sys),
                                        getString(R.string.cancel));
                            }
                        }else if(meshDevices.size() == 1){
                            // A single router is chosen automatically, and login starts through
                            // message 2 without showing the list. The progress dialog stays up
                            // until case 2 closes it.
                            configLayout.setVisibility(View.VISIBLE);
                            searchLayout.setVisibility(View.GONE);
                            bindWifiButton.setEnabled(true);
                            connectedText.setEnabled(true);
                            MeshDevice meshDevice = meshDevices.get(0);
                            if (isSubRouter) {
                                CPEManage.getInstance().setM_LastDevice(AppApplication.searchRouterList.get(meshDevice.getOid()));
                            } else {
                                CPEManage.getInstance().setLANCPEDevice(AppApplication.searchRouterList.get(meshDevice.getOid()));
                                CPEManage.getInstance().setCurrentCPEDevice(AppApplication.searchRouterList.get(meshDevice.getOid()));
                            }
                            sendEmptyMessage(2);
                        } else {
                            // With several routers, the list is shown and the user's tap picks
                            // one.
                            progressDialog.dismiss();
                            bindWifiButton.setEnabled(true);
                            connectedText.setEnabled(true);
                            configLayout.setVisibility(View.GONE);
                            searchLayout.setVisibility(View.VISIBLE);
                        }
                        // Runs after every branch so the list always matches meshDevices.
                        searchAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // loginToRouter shows the dialog again with its login tip.
                        progressDialog.dismiss();
                        bindWifiButton.setEnabled(true);
                        connectedText.setEnabled(true);
                        loginToRouter();
                        break;
                }
            }catch (Exception e){
                if(LogSwitch.isLogOn)e.printStackTrace();
            }
        }
    }

    public class RouterHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Dispatches on arg2. Value 0 follows a successful LAN login and asks the router
                // for its abilities, reporting to loginCallback through a handler from
                // RouterWorkThread. Value 2 follows a failed login and opens LoginDialog, which
                // receives this handler and webLoginTip. Values 48 and 100 both close the page.
                switch (msg.arg2) {
                    case 0:
                        if (isSubRouter) {
                            CPEManage.getInstance().getM_LastDevice().callRouterAbility(RouterWorkThread.getInstance().getMyHandler(loginCallback), 10, true, false);
                        } else {
                            CPEManage.getInstance().getCurrentCPEDeivce().callRouterAbility(RouterWorkThread.getInstance().getMyHandler(loginCallback), 10, true, false);
                        }
                        break;
                    case 2:
                        CPEDevice currentDev;
                        if(isSubRouter){
                            currentDev = CPEManage.getInstance().getM_LastDevice();
                        }else{
                            currentDev = CPEManage.getInstance().getLANCPEDevice();
                        }
                        progressDialog.dismiss();
                        loginDialog = new LoginDialog(AddWiFi10ConfigActivity.this, routerHandler, webLoginTip, currentDev);
                        loginDialog.show();
                        break;
                    case 48:
                        finish();
                        break;
                    case 100:
                        finish();
                        break;
                }
            }catch (Exception e){
                if(LogSwitch.isLogOn)e.printStackTrace();
            }
        }
    }
    
    /**
     * Draws meshDevices. getItem returns the position itself, not a device.
     */
    public class SearchAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return meshDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MeshDevice device = meshDevices.get(i);
            view = View.inflate(AddWiFi10ConfigActivity.this, R.layout.item_search_router_list, null);
            TextView name = (TextView) view.findViewById(R.id.deviceType);
            ImageView icon = (ImageView) view.findViewById(R.id.deviceImg);
            TextView routerid = (TextView) view.findViewById(R.id.deviceId);
            ImageView select = (ImageView)view.findViewById(R.id.select);
            name.setText(getString(R.string.zte_smart_router) + device.getDeviceType());
            routerid.setText(device.getOid());
            // The check mark follows selectedIndex, which the item click sets before it refreshes
            // the list.
            select.setSelected(i == selectedIndex);
            CPEDevice cpeDevice = AppApplication.searchRouterList.get(device.getOid());
            if(cpeDevice != null) {
                // Spaces are stripped from the model name before it is used for the image folder
                // and passed to RouterGlideUrl; for example, "A B" becomes "AB". Without a
                // matching CPEDevice, the row keeps the layout's own icon.
                String newModelName = cpeDevice.getModelName().replace(" ", "");
                String path = AppApplication.fileIO.getRouterImageDirectory(newModelName);
                RouterGlideUrl faceUrl = new RouterGlideUrl(AddWiFi10ConfigActivity.this,R.mipmap.app3_router_default,"devListRouter",cpeDevice.getCPEAddress(), newModelName, path, icon);
                faceUrl.showImage();
            }
            return view;
        }
    }
    /**
     * Set from the "subrouter" extra. Throughout the page it selects CPEManage's last device
     * instead of its LAN and current device.
     */
    boolean isSubRouter;
    private String ssid24g;
    private String ssid5g;
    private boolean isManual;
    private boolean wifiConnected;
    /**
     * Tracks whether the password field is masked; the toggle click flips it.
     */
    boolean passwordHidden = true;

    public final int MSG_SEARCH_START = 32;
    public final int MSG_SEARCH_DONE = 41;
    /**
     * Equals 48, a value that RouterHandler treats as finish when it arrives in arg2.
     */
    public final int MSG_FINISH = 48;
    public final int MSG_SHOW_FAIL = 50;
    public final int MSG_RETRY = 51;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // respond to menu item selection
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow uses the same two-stage back handling as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the Wi-Fi receiver if it is still registered.
        unregisterWifiReceiver();
    }
}
