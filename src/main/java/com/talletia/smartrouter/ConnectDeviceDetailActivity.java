/*
 * Shows one device attached to the current router and lets the user rename it, block it, open
 * parental-control settings for it and toggle family-concern notifications for it. readIntent
 * supplies the starting values from intent extras. onCreate then chains router queries, and their
 * listener callbacks post codes to two handlers: mActionHandler switches on msg.what for rename
 * and mesh-layout updates, while mHandler (a DetailHandler) switches on msg.arg2 for traffic,
 * parental-control and family-concern steps. While the screen is resumed, runnables on mHandler
 * poll the access-device list, tick the online-duration counter every second and send a keep-alive
 * every 30 seconds. finish always hands the index, instance name, shown name and block flag back
 * with RESULT_OK.
 */
package com.talletia.smartrouter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.talletia.netshare.model.Device;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.activity.ParentControl.NewParentControlActivity;
import com.talletia.smartrouter.activity.ParentControl.ParentControlSettingActivity;
import com.talletia.smartrouter.business.CPEMeshManger;
import com.talletia.smartrouter.dialog.AlignBottomDialogDisapperaOnlyByButton;
import com.talletia.smartrouter.dialog.EditNameDialog;
import com.talletia.smartrouter.util.MapHelper;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;
import com.welvitor.homecare.utils.EventReporter.RouterHomeEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.eventbus.DelRouterMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEParentManage;
import lib.zte.router.entity.RouterAbility;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZUtil;

public class ConnectDeviceDetailActivity extends HomecareActivity {
    /**
     * Read from the intent with -1 as the default and returned unchanged in the result built by
     * finish.
     */
    public int index;//路由当前连接的主机队列的第几个
    public TextView ipText;//IP
    public TextView macText;//MAC
    public TextView onlineDurationText;//onlineDuration
    public TextView totalFlowText;//flow
    public TextView loginTimeText;//login
    public TextView connectWifiText;//device name
    public LinearLayout bottomLayout;
    public LinearLayout topLayout;
    public TextView connectTypeText;
    public ToggleButton blackListButton;
    public RelativeLayout blackListLayout;
    public Toolbar toolbar;
    public ImageView logoImage;
    public String detailLastLoginTimeValue;
    /**
     * MAC of the shown device. List scans in DetailHandler match it with case-sensitive equals,
     * while the own-phone check uses equalsIgnoreCase.
     */
    public String detailMacAddrValue;
    public String detailTotalFlowValue;
    public String accessDeviceIP;
    public String accessDeviceName;//名字
    public String instName;
    /**
     * Defaults to -1 when the extra is absent, and every value other than 1 is handled as a Wi-Fi
     * connection.
     */
    public int ifType;//0为wifi,1为有线
    /**
     * Set to true only by the delayed success path of addBlackListener, just before finish returns
     * it.
     */
    public boolean backName;//设备加入黑名单后为true
    public int ifLogo;//设备类型图标资源
    public EditNameDialog editNameDialog;
    public CPEAccessDevice cpeAccessDevice;
    /**
     * Gates the tap-to-refresh listeners on topLayout and bottomLayout. It starts false.
     */
    public boolean pop_message_show = false;
    /**
     * Decides which activity the parental-control row opens. DetailHandler sets it false when the
     * parent list holds an entry for this MAC, and true when it holds none.
     */
    public boolean parent_control_supported = true;
    public String accessDeviceDownSpeed;
    public String accessDeviceUpSpeed;
    /**
     * Value 0 is used as msg.what for mActionHandler (rename refresh) and also compared against
     * msg.arg2 in DetailHandler (traffic refresh).
     */
    public final int UPDATE_ACCESS_DEVICE_RENAME = 0;
    public final int UPDATE_PARENT_LIST = 1;
    /**
     * Sent as msg.what to mActionHandler to run updateBlackLayout. It shares value 3 with
     * UPDATE_FAMILY_SETTING, but the two are read by different handlers from different message
     * fields.
     */
    public final int UPDATE_PARENT_LIST_FAILED = 3;
    public TextView parent_control_text;
    public RelativeLayout parent_control_status_layout;
    public TextView accessDeviceUpText;
    public TextView accessDeviceDownText;
    public List<Map<String, Object>> instDetailArrayList;
    public List<Map<String, Object>> instParentControDetailArrayList = new ArrayList<>();
    public List<Map<String, Object>> familyConcernDataList = new ArrayList<>();
    public TipDialog costDialog;
    public Device mesh_device;
    /**
     * Seconds online. It starts from the intent, is incremented by getOnlineDuration and is
     * reloaded from the polled list only when isFirst is true.
     */
    public int onlineDuration;//在线时长，秒为单位
    /**
     * Starts false, so the first session keeps the intent's duration. stopRefreshing sets it, and
     * the next successful poll copies the router's value once and clears it.
     */
    public boolean isFirst;//停止刷新后，下次刷新时重新读取在线时长
    public boolean parentControlEnabled;
    public final int GET_ACCESS_FAMILY_LIST = 4;
    public final int DEL_FAMILY_CONCERN_SUCCESS = 7;
    public final int FAMILY_NOTIFY_SETTING = 8;

    public final int ADD_FAMILY_CONCERN_SUCCESS = 6;
    /**
     * Set by the family list scan or a successful add, and cleared only by a successful delete.
     */
    public boolean bAddedFamilyList = false;
    /**
     * Copied from cpeAccessDevice.enableAccessFamilyNotify and holds the router-wide notify
     * switch, not this device's toggle.
     */
    public boolean enableFamilySwitch = false;
    /**
     * Router-side instance name of this device's family-concern entry, passed to delFamilyConcern.
     * It stays empty until the list scan or the add callback fills it.
     */
    public String memberName = "";
    /**
     * Stays null when there is no current CPE device, and loadMeshDevice then skips the mesh
     * lookup.
     */
    public RouterAbility routerAbility = null;
    public RelativeLayout familyConcernLayout;
    public ToggleButton familyConcern;
    public final int UPDATE_FAMILY_SETTING = 3;
    public final int NO_SUPPORT_FAMILY = 5;

    public ConnectDeviceDetailActivity() {
        super(R.string.app_name, ConnectDeviceDetailActivity.class, 2);
    }

    @Override
    public boolean isRouter() {
        return true;
    }


    /**
     * Both launches from the parental-control row use request code 1, and the request code is not
     * checked here. Any OK or canceled result re-reads the parent list in new-version mode, with
     * costDialog shown until a later DetailHandler step dismisses it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {

            parentManage.setbNewVersion(true);
            parentManage.getParentList(getParents);
            costDialog.show();
            // A returned non-empty name only updates accessDeviceName, which is used by later
            // launches and family-concern adds. The visible name text is not changed here.
            if (data != null) {
                String devicename = data.getStringExtra("device_name");
                if (devicename != null && !devicename.isEmpty()) {
                    accessDeviceName = devicename;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_device_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
        if (null != device) {
            routerAbility = device.getRouterAbility();
        }
        mActionHandler = new ActionHandler();
        // Must run before initView, which reads the extras and cpeAccessDevice set here.
        readIntent();
        initView();
        // Created after initView. That is safe because the listeners built there dereference
        // costDialog only when clicked.
        costDialog = new TipDialog(this);
        // Needs costDialog to exist, since the first thing it does is show it.
        loadMeshDevice();
        // mHandler must be assigned before GetParentVersion, because the getVersion callback posts
        // into it.
        mHandler = new DetailHandler();
        parentManage = CPEBusinessAdapterAdapter.getParentManage();
        // Starts the chain version, then parent list (new version only), then family-concern
        // setting, then family list. Each callback posts to DetailHandler, which issues the next
        // request.
        parentManage.GetParentVersion(getVersion);
    }

    /**
     * Always shows costDialog. Mesh data is requested only when the router reports mesh ability 1.
     * On success the node list is stored and message 3 makes mActionHandler run updateBlackLayout
     * and dismiss the dialog. On failure only bottomLayout is revealed. Without mesh, the dialog
     * stays up until a later DetailHandler step dismisses it.
     */
    private void loadMeshDevice() {
        costDialog.show();
        if (routerAbility != null && routerAbility.getMesh() == 1) {
            CPEBusinessAdapterAdapter.getMeshManage().getMeshData(new CPEMeshManger.GetMeshDataListener() {
                @Override
                public void onGetMeshList(boolean success, Device device) {
                    if (success) {
                        mesh_device = device;
                        mActionHandler.sendEmptyMessage(UPDATE_PARENT_LIST_FAILED);
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Re-applies row visibility once mesh nodes are known. Parental control is hidden for a mesh
     * node. The blacklist row is visible only for a device that is not wired, does not have this
     * phone's MAC (compared case-insensitively) and is not a mesh node. For example, a Wi-Fi
     * device found among the mesh nodes gets neither row.
     */
    private void updateBlackLayout() {
        bottomLayout.setVisibility(View.VISIBLE);
        if (CPEMeshManger.isExist(detailMacAddrValue, mesh_device)) {
            parent_control_status_layout.setVisibility(View.GONE);
        }
        if (ifType != 1 && !detailMacAddrValue.equalsIgnoreCase(ZUtil.getMyMacAddr(this))) {
            //mesh 节点不显示黑名单开关
            if (CPEMeshManger.isExist(detailMacAddrValue, mesh_device)) {
                blackListLayout.setVisibility(View.GONE);
            } else if (CPEMeshManger.isExist(detailMacAddrValue, mesh_device)) {
                blackListLayout.setVisibility(View.GONE);
            } else {
                blackListLayout.setVisibility(View.VISIBLE);
            }
        } else {
            blackListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_router_name_modify, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Routes the back key through the overridden finish so the result intent is set, and consumes
     * the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Before leaving, clears every pending callback and message on the RouterWorkThread
        // handler.
        if (id == android.R.id.home) {
            RouterWorkThread.getInstance().getMyHandler().removeCallbacksAndMessages(null);
            finish();
            return true;
        } else if (id == R.id.name_menu_edit) {
            // The dialog is built once and reused on later taps.
            if (editNameDialog == null) {
                editNameDialog = new EditNameDialog(this, new EditNameDialog.OnListener() {
                    @Override
                    public void onSet(String name) {
                        // The name is stored before the request is sent. The label changes only
                        // when setInstRenameListener fires and mActionHandler case 0 copies
                        // accessDeviceName into it.
                        accessDeviceName = name;
                        cpeAccessDevice.setInstRename(name, detailMacAddrValue, instName, setInstRenameListener);
                    }
                }, costDialog);
            }

            // Prefills the dialog with the name currently shown, which may be the wired-PC
            // fallback label.
            editNameDialog.init(connectWifiText.getText().toString());
            editNameDialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the speed map in cpeAccessDevice, then removes any pending runnables before posting
     * them again. Each runnable reposts itself, so a second post would double its rate. The list
     * poll and the duration ticker begin after 1 s, and the keep-alive begins after 5 s.
     */
    @Override
    public void onResume() {
        super.onResume();
        cpeAccessDevice.clearUpDownMap();
        mHandler.removeCallbacks(getOnlineDevice);
        mHandler.removeCallbacks(getOnlineDuration);
        mHandler.removeCallbacks(requestOnlineDeviceHeart);
        startRefreshing();
        mHandler.postDelayed(requestOnlineDeviceHeart, 5000);
        mHandler.postDelayed(getOnlineDuration, 1000);
    }

    /**
     * Stops the list poll and the ticker. requestOnlineDeviceHeart is not removed here; onResume
     * removes it before reposting, and onDestroy clears it together with all queued messages.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopRefreshing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefreshing();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Missing string extras become null. ifType defaults to -1, ifLogo to the unknown icon and
     * onlineDuration to 0.
     */
    private void readIntent() {
        Intent intent = getIntent();
        index = intent.getIntExtra("index", -1);
        detailLastLoginTimeValue = intent.getStringExtra("detailLastLoginTimeValue");
        detailMacAddrValue = intent.getStringExtra("detailMacAddrValue");
        detailTotalFlowValue = intent.getStringExtra("detailTotalFlowValue");
        accessDeviceIP = intent.getStringExtra("accessDeviceIP");
        accessDeviceName = intent.getStringExtra("accessDeviceName");
        instName = intent.getStringExtra("instName");
        ifType = intent.getIntExtra("ifType", -1);
        ifLogo = intent.getIntExtra("ifLogo", R.drawable.unknownicon);
        accessDeviceDownSpeed = intent.getStringExtra("accessDeviceDownSpeed");
        accessDeviceUpSpeed = intent.getStringExtra("accessDeviceUpSpeed");
        onlineDuration = intent.getIntExtra("onlineDuration", 0);
        // Shared access-device object that also holds the polled device data and the
        // family-concern state read by DetailHandler.
        cpeAccessDevice = CPEBusinessAdapterAdapter.getCpeAccessDevice();
    }

    /**
     * The name is taken from the label rather than the field, so it reflects a confirmed rename or
     * the wired-PC fallback label. The result code is RESULT_OK on every exit path.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("index", index);
        intent.putExtra("instName", instName);
        intent.putExtra("accessDeviceName", connectWifiText.getText());
        intent.putExtra("backName", backName);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private void initView() {
        connectWifiText = (TextView) getView(R.id.connectWifiText);
        onlineDurationText = (TextView) findViewById(R.id.connectDevOnlineTime);
        totalFlowText = (TextView) findViewById(R.id.connectDevMassflow);
        loginTimeText = (TextView) findViewById(R.id.connectDevLoginTime);
        ipText = (TextView) findViewById(R.id.connectDevIP);
        macText = (TextView) findViewById(R.id.connectDevMac);
        blackListButton = (ToggleButton) findViewById(R.id.connectDevBlacklist);
        blackListLayout = (RelativeLayout) findViewById(R.id.connectDevBlackLayout);
        logoImage = (ImageView) findViewById(R.id.im_log);
        bottomLayout = (LinearLayout) findViewById(R.id.ly_bottom);
        topLayout = (LinearLayout) findViewById(R.id.ly_top);
        logoImage.setImageResource(ifLogo);
        accessDeviceUpText = (TextView) findViewById(R.id.accessDeviceUpSpeed);
        accessDeviceDownText = (TextView) findViewById(R.id.accessDeviceDownSpeed);
        parent_control_text = (TextView) findViewById(R.id.parent_control_status);
        parent_control_status_layout = (RelativeLayout) findViewById(R.id.parent_control_status_layout);
        familyConcernLayout = (RelativeLayout) findViewById(R.id.family_concern_layout);
        familyConcern = (ToggleButton) findViewById(R.id.family_concern_button);
        connectTypeText = (TextView) getView(R.id.connectType);
        parent_control_status_layout.setVisibility(View.GONE);
        accessDeviceUpText.setText(accessDeviceUpSpeed);
        accessDeviceDownText.setText(accessDeviceDownSpeed);
        // An empty converted string means the duration cannot be shown, so the unknown text is
        // used instead.
        if (cpeAccessDevice.convertOnlineDuration(onlineDuration).isEmpty()) {
            onlineDurationText.setText(getResources().getString(R.string.zsdk_router_access_unknow));
        } else {
            onlineDurationText.setText(cpeAccessDevice.convertOnlineDuration(onlineDuration));
        }
        totalFlowText.setText(detailTotalFlowValue);
        loginTimeText.setText(detailLastLoginTimeValue);
        ipText.setText(accessDeviceIP);
        macText.setText(detailMacAddrValue);
        // Same rule as updateBlackLayout except for the mesh check, which has to wait for mesh
        // data.
        if (ifType == 1 || detailMacAddrValue.equalsIgnoreCase(ZUtil.getMyMacAddr(this))) {
            blackListLayout.setVisibility(View.GONE);
        } else {
            blackListLayout.setVisibility(View.VISIBLE);
        }

        // A wired device with a null or empty name shows the PC label. A Wi-Fi device with an
        // empty name shows an empty label.
        if (TextUtils.isEmpty(accessDeviceName) && ifType == 1) {
            connectWifiText.setText(R.string.connect_dev_detail_PC);
        } else {
            connectWifiText.setText(accessDeviceName);
        }

        if (ifType == 1) {
            connectTypeText.setText(R.string.zhc_router_connect_lan);
        } else {
            connectTypeText.setText(R.string.zhc_router_connect_wifi);
        }

        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop_message_show) {
                    refreshDeviceName();
                }
            }
        });

        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop_message_show) {
                    refreshDeviceName();
                }
            }
        });

        // The toggle has already flipped when onClick runs. Turning it on asks for confirmation.
        // Turning it off is not supported: a toast is shown, the event is reported and the toggle
        // is put back to checked.
        blackListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blackListButton.isChecked()) {
                    showBlacklistDialog();
                } else {
                    Toast.makeText(ConnectDeviceDetailActivity.this, getString(R.string.device_detail_not_support_recover), Toast.LENGTH_SHORT).show();
                    RouterEventReporter.setRouterEvent("RTBLSwitch");
                    blackListButton.setChecked(!blackListButton.isChecked());
                }

            }
        });

        parent_control_status_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false means an entry for this MAC already exists, so the list screen opens
                // filtered by this MAC. Otherwise the settings screen opens for this MAC as the
                // child id.
                if (!parent_control_supported) {
                    Intent intent = new Intent(ConnectDeviceDetailActivity.this, NewParentControlActivity.class);
                    intent.putExtra("filter", detailMacAddrValue);
                    ConnectDeviceDetailActivity.this.startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(ConnectDeviceDetailActivity.this, ParentControlSettingActivity.class);
                    // Falls back to the MAC when no name is known.
                    if (accessDeviceName == null || accessDeviceName.isEmpty()) {
                        intent.putExtra("devicename", detailMacAddrValue);
                    } else {
                        intent.putExtra("devicename", accessDeviceName);
                    }

                    intent.putExtra("ChildId", detailMacAddrValue);
                    ConnectDeviceDetailActivity.this.startActivityForResult(intent, 1);
                }
            }
        });

        // The click has already flipped the toggle. costDialog is shown here and dismissed by
        // whichever listener or DetailHandler case finishes the request.
        familyConcern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                costDialog.show();
                if (familyConcern.isChecked()) {
                    if (enableFamilySwitch) {
                        // With the router-wide notify switch on, the device is added directly.
                        cpeAccessDevice.addFamilyConcern(detailMacAddrValue, accessDeviceName, addFamilyConcernListener);
                    } else {
                        // With the switch off, notification is enabled first, using "true" and the
                        // current interval. FAMILY_NOTIFY_SETTING then adds the device if it is
                        // not yet listed.
                        cpeAccessDevice.setFamilyConcernSetting(String.valueOf(familyConcern.isChecked()), String.valueOf(cpeAccessDevice.notifyInterval), familyNotifySettingListener);
                    }
                } else {
                    // Deletes by memberName, which is still empty if neither the list scan nor an
                    // add has filled it.
                    cpeAccessDevice.delFamilyConcern(memberName, delFamilyConcernListener);
                }
            }
        });
    }

    /**
     * 注意：网络请求切记不要放在Handler 里...尽量
     */
    public class ActionHandler extends Handler {
        /**
         * Switches on msg.what and dismisses costDialog after every message, including unknown
         * codes.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshDeviceName();
                    break;
                case 1:
                    showDeviceName();
                    break;
                case 3:
                    updateBlackLayout();
                    break;
                default:
                    break;
            }
            costDialog.dismiss();
        }
    }

    private void showBlacklistDialog() {
        final AlignBottomDialogDisapperaOnlyByButton bottomDialog = new AlignBottomDialogDisapperaOnlyByButton(this, R.layout.bottom_dlg);
        // The dialog's views are wired and shown only when the content view exists.
        if (bottomDialog.getContentView() != null) {
            TextView titleView = (TextView) bottomDialog.getContentView()
                    .findViewById(R.id.pop_title);
            TextView tipsView = (TextView) bottomDialog.getContentView()
                    .findViewById(R.id.pop_tips);
            Button okBtn = (Button) bottomDialog.getContentView()
                    .findViewById(R.id.history_pop_delete);
            Button cancelBtn = (Button) bottomDialog.getContentView()
                    .findViewById(R.id.history_pop_cancel);
            titleView.setText(getString(R.string.device_detail_pop_title));
            tipsView.setText(getString(R.string.device_detail_pop_tip));
            tipsView.setVisibility(View.VISIBLE);
            okBtn.setText(getString(R.string.device_detail_ok_button_title));
            cancelBtn.setText(R.string.device_detail_cancel_button_title);
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any exception, such as a missing current device, is caught so that the block
                    // request below is still sent.
                    try {
                        RouterHomeEventReporter.setEVENT_RHBlack(CPEManage.getInstance().getCurrentCPEDeivce().getOid(), "del");
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                    String Name = connectWifiText.getText().toString();
                    // Example: a 30-character name is cut to its first 27 characters before being
                    // sent with the MAC.
                    if (Name.length() > 27) {  //限制设备名称最大长度为27
                        Name = Name.substring(0, 27);
                    }
                    cpeAccessDevice.addBlack(Name, detailMacAddrValue, addBlackListener);
                    // The request is sent first, then the waiting dialog is retitled and shown.
                    // addBlackListener dismisses it.
                    costDialog.changeTipWhenShowing(getString(R.string.wifi_config_trying_tips));
                    costDialog.show();
                    bottomDialog.dismiss();

                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel restores the toggle to unchecked, since the click had checked it.
                    blackListButton.setChecked(!blackListButton.isChecked());
                    bottomDialog.dismiss();
                }
            });
            bottomDialog.show();
        }
    }

    /**
     * 开启刷新
     */
    private void startRefreshing() {
        // Only the first poll is scheduled here. Later polls are rescheduled by getAccessDevice,
        // or by getOnlineDevice itself while offline.
        mHandler.postDelayed(getOnlineDevice, 1 * 1000);
    }

    /**
     * 结束刷新
     */
    private void stopRefreshing() {
        mHandler.removeCallbacks(getOnlineDevice);
        mHandler.removeCallbacks(getOnlineDuration);
        // Makes the next successful poll reload onlineDuration from the router.
        isFirst = true;
    }

    /**
     * Switches on msg.arg2 because sendUiMessage and getVersion store the code there, and
     * obtainMessage leaves msg.what at 0.
     */
    public class DetailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg2) {
                case UPDATE_ACCESS_DEVICE_RENAME:

                    // Works on a copy of the polled list. Only the first entry whose MAC matches
                    // exactly updates the speed and flow labels.
                    instDetailArrayList = new ArrayList<>(cpeAccessDevice.getAccessDeviceData());
                    for (int i = 0; i < instDetailArrayList.size(); ++i) {
                        if (MapHelper.getListMapValue(instDetailArrayList, i, "detailMacAddrValue", "").equals(detailMacAddrValue)) {
                            accessDeviceDownText.setText(MapHelper.getListMapValue(instDetailArrayList, i, "accessDeviceDownSpeed", ""));
                            accessDeviceUpText.setText(MapHelper.getListMapValue(instDetailArrayList, i, "accessDeviceUpSpeed", ""));
                            totalFlowText.setText(MapHelper.getListMapValue(instDetailArrayList, i, "detailTotalFlowValue", ""));
                            // After a stop and restart, the duration is taken once from the router
                            // instead of continuing the local count.
                            if (isFirst) {
                                onlineDuration = (int) MapHelper.getListMapValue(instDetailArrayList, i, "onlineDuration", 0);
                                isFirst = false;
                            }
                            NewLog.debug("tltest", "up:" + accessDeviceUpText.getText() + "    down:" + accessDeviceDownText.getText());
                            break;
                        }
                    }
                    break;
                case UPDATE_PARENT_LIST:
                    instParentControDetailArrayList = new ArrayList<>(parentManage.getParentData());
                    Map<String, Object> newMapTemp = null;
                    // Finds whether any parental-control entry belongs to this MAC.
                    for (int i = 0; i < instParentControDetailArrayList.size(); ++i)
                        if (MapHelper.getListMapValue(instParentControDetailArrayList, i, "parentMac", "").equals(detailMacAddrValue)) {
                            newMapTemp = instParentControDetailArrayList.get(i);
                            break;
                        }
                    if (newMapTemp != null) {
                        int size = instParentControDetailArrayList.size();
                        // Both flags are reset before the scan. Marking an existing entry makes
                        // the row open the filtered list screen.
                        parentControlEnabled = false;
                        parent_control_supported = false;

                        // A MAC can have several entries, and the scan stops at the first enabled
                        // one. Example: entries with parentEnable "false" then "true" leave
                        // parentControlEnabled true. Boolean.valueOf treats anything but a
                        // case-insensitive "true" as false.
                        for (int i = 0; i < size; i++) {
                            if (MapHelper.getListMapValue(instParentControDetailArrayList, i, "parentMac", "").equals(detailMacAddrValue)) {
                                parentControlEnabled = Boolean.valueOf(MapHelper.getListMapValue(instParentControDetailArrayList, i, "parentEnable", "false"));
                                if (parentControlEnabled) {
                                    break;
                                }

                            }

                        }
                        // parent_control_supported was just set false, so in this branch the label
                        // depends only on parentControlEnabled.
                        if (parent_control_supported || !parentControlEnabled) {
                            parent_control_text.setText(getString(R.string.connect_dev_detail_parentcontrol_off));
                        } else {
                            parent_control_text.setText(getString(R.string.connect_dev_detail_parentcontrol_on));
                        }
                    } else {
                        // Without an entry the label reads off, and the row opens the settings
                        // screen for this device.
                        parent_control_text.setText(getString(R.string.connect_dev_detail_parentcontrol_off));
                        parent_control_supported = true;
                    }
                    // Continues the chain with the family-concern setting query.
                    cpeAccessDevice.getFamilyConcernSetting(getFamilyConcernSetting);
                    break;
                case 2:
                    //家长控制版本
                    Map version = (Map) msg.obj;
                    // Only an exact match of ParentCtrlVersion shows the parental-control row
                    // (mesh nodes excepted) and fetches the parent list. A null map or any other
                    // value hides the row and skips straight to the family-concern query.
                    if (version != null && "Version_Add_Alias_20170117".equals(version.get("ParentCtrlVersion"))) {
                        if (CPEMeshManger.isExist(detailMacAddrValue, mesh_device)) {
                            parent_control_status_layout.setVisibility(View.GONE);
                        } else {
                            parent_control_status_layout.setVisibility(View.VISIBLE);
                        }
                        parentManage.setbNewVersion(true);
                        parentManage.getParentList(getParents);
                    } else {
                        parent_control_status_layout.setVisibility(View.GONE);
                        cpeAccessDevice.getFamilyConcernSetting(getFamilyConcernSetting);
                    }
                    break;
                case UPDATE_FAMILY_SETTING:
                    // Shows the row and requests the member list. enableFamilySwitch is read from
                    // the value left by the setting query that led here.
                    familyConcernLayout.setVisibility(View.VISIBLE);
                    cpeAccessDevice.getFamilyConcernList(listFamilyConcernListener);
                    enableFamilySwitch = cpeAccessDevice.enableAccessFamilyNotify;
                    break;

                case GET_ACCESS_FAMILY_LIST:
                    familyConcernDataList = cpeAccessDevice.m_FamilyConcernDataList;
                    // Every entry is scanned, so when the MAC occurs more than once the last match
                    // supplies memberName. bAddedFamilyList is never cleared here.
                    for (int i = 0; i < familyConcernDataList.size(); ++i) {
                        if (MapHelper.getListMapValue(familyConcernDataList, i, "MACAddress", "").equals(detailMacAddrValue)) {
                            bAddedFamilyList = true;
                            memberName = MapHelper.getListMapValue(familyConcernDataList, i, "instName", "");
                        }
                    }
                    // The toggle is checked only when the router-wide switch is on and this device
                    // is listed.
                    if (!enableFamilySwitch) {
                        familyConcern.setChecked(false);
                    } else {
                        if (bAddedFamilyList) {
                            familyConcern.setChecked(true);
                        } else {
                            familyConcern.setChecked(false);
                        }
                    }
                    NewLog.debug("tltest", "enableFamilySwitch:" + String.valueOf(enableFamilySwitch) + "bAddedFamilyList:" + String.valueOf(bAddedFamilyList));
                    costDialog.dismiss();
                    break;
                case NO_SUPPORT_FAMILY:
                    NewLog.debug("tltest", "NO_SUPPORT_FAMILY");
                    familyConcernLayout.setVisibility(View.GONE);
                    costDialog.dismiss();
                    break;
                // On success only the dialog closes, since the toggle already shows the new state
                // from the click.
                case ADD_FAMILY_CONCERN_SUCCESS:
                    costDialog.dismiss();
                    break;
                case DEL_FAMILY_CONCERN_SUCCESS:
                    costDialog.dismiss();
                    break;
                case FAMILY_NOTIFY_SETTING:
                    // Re-reads the switch after the setting change, since the callback's flag is
                    // not used.
                    enableFamilySwitch = cpeAccessDevice.enableAccessFamilyNotify;
                    if (cpeAccessDevice.enableAccessFamilyNotify) {
                        if (!bAddedFamilyList) {
                            cpeAccessDevice.addFamilyConcern(detailMacAddrValue, accessDeviceName, addFamilyConcernListener);
                        } else {
                            costDialog.dismiss();
                        }
                    } else {
                        // If notification is still off, the toggle is put back to unchecked.
                        familyConcern.setChecked(false);
                        costDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Puts the code in arg2 for DetailHandler, and does nothing before mHandler is assigned in
     * onCreate.
     */
    private void sendUiMessage(int what) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.arg2 = what;
            mHandler.sendMessage(msg);
        }
    }

    public Handler mActionHandler;
    public Handler mHandler;

    public CPEParentManage parentManage;
    /**
     * On success, notifies the user and posts code 0 to mActionHandler, which shows the stored
     * name and dismisses costDialog.
     */
    public final CPEAccessDevice.SetInstRenameListener setInstRenameListener = new CPEAccessDevice.SetInstRenameListener() {
        @Override
        public void onSetInstRename() {
            ZNotify.Notify(ConnectDeviceDetailActivity.this, getString(R.string.listview_access_device_rename_success));
            mActionHandler.sendEmptyMessage(UPDATE_ACCESS_DEVICE_RENAME);
        }
    };

    /**
     * On success, the DelRouterMessage event and the local blacklist update happen at once, while
     * the notice, backName flag, dialog dismissal and finish wait 3 s. On failure the toggle is
     * reverted and the dialog closed.
     */
    public final CPEAccessDevice.AddBlackListener addBlackListener = new CPEAccessDevice.AddBlackListener() {
        @Override
        public void onAddBlack(boolean bSuccess, boolean bAddtoLocal) {

            if (bSuccess) {
                mActionHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ZNotify.Notify(ConnectDeviceDetailActivity.this, getString(R.string.listview_access_device_black_success));
                        backName = true;
                        costDialog.dismiss();
                        finish();
                    }
                }, 3 * 1000);


                EventBus.getDefault().post(new DelRouterMessage(detailMacAddrValue));
                cpeAccessDevice.setBlackList(detailMacAddrValue);
            } else {
                blackListButton.setChecked(!blackListButton.isChecked());
                costDialog.dismiss();
            }
        }

        @Override
        public void refreshBlackNum() {

        }

    };

    /**
     * Same effect as refreshDeviceName; reached through mActionHandler code 1.
     */
    private void showDeviceName() {
        connectWifiText.setText(accessDeviceName);
    }

    private void refreshDeviceName() {
        connectWifiText.setText(accessDeviceName);
    }

    /**
     * While offline, it retries after listTimeInterval seconds. While online, it sends the
     * request, and the next run is scheduled only by getAccessDevice.
     */
    public final Runnable getOnlineDevice = new Runnable() {
        @Override
        public void run() {
            if (Connectivity.isConnected(ConnectDeviceDetailActivity.this)) {
                cpeAccessDevice.listAccessDevices(getAccessDevice);
            } else {
                mHandler.postDelayed(this, cpeAccessDevice.listTimeInterval() * 1000);
            }
        }
    };

    /**
     * Returns early while finishing so no new poll is scheduled. Otherwise it refreshes the
     * traffic labels via code 0 and replaces any pending poll with one delayed by listTimeInterval
     * seconds; for example, an interval of 5 gives 5000 ms.
     */
    public final CPEAccessDevice.GetAccessDeviceListener getAccessDevice = new CPEAccessDevice.GetAccessDeviceListener() {
        @Override
        public void onGetAccessDevice() {
            NewLog.debug("tltest", "onGetAccessDevice");
            if (isFinishing()) {
                return;
            }

            sendUiMessage(0);
            mHandler.removeCallbacks(getOnlineDevice);
            mHandler.postDelayed(getOnlineDevice, cpeAccessDevice.listTimeInterval() * 1000);

        }
    };

    /**
     * Forwards to DetailHandler case UPDATE_PARENT_LIST.
     */
    public final CPEParentManage.GetParentListListener getParents = new CPEParentManage.GetParentListListener() {

        @Override
        public void onGetParentList() {
            sendUiMessage(1);
        }
    };

    /**
     * Passes the version map to DetailHandler case 2. errCode is not forwarded, and a null map
     * takes the hide-row branch there.
     */
    public final CPEParentManage.GetVersiontListener getVersion = new CPEParentManage.GetVersiontListener() {

        @Override
        public void onGetVersion(Map<String, String> version, int errCode) {
            Message msg = mHandler.obtainMessage();
            msg.arg2 = 2;
            msg.obj = version;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Sends a keep-alive to the current device when one exists, and repeats every 30 s until
     * removed.
     */
    public final Runnable requestOnlineDeviceHeart = new Runnable() {
        @Override
        public void run() {
            CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
            if (null != cpeDevice) {
                cpeDevice.keepLive();
            }
            mHandler.postDelayed(this, 30000);
        }
    };

    /**
     * Runs every second. Example: 59 becomes 60 and is shown in converted form. If the conversion
     * is empty, the count is not incremented and the unknown text is shown.
     */
    public final Runnable getOnlineDuration = new Runnable() {
        @Override
        public void run() {
            if (cpeAccessDevice.convertOnlineDuration(onlineDuration).isEmpty()) {
                onlineDurationText.setText(getResources().getString(R.string.zsdk_router_access_unknow));
            } else {
                onlineDuration++;
                onlineDurationText.setText(cpeAccessDevice.convertOnlineDuration(onlineDuration));
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Forwards to DetailHandler case GET_ACCESS_FAMILY_LIST, which reads
     * cpeAccessDevice.m_FamilyConcernDataList.
     */
    public final CPEAccessDevice.ListFamilyConcernGeListener listFamilyConcernListener = new CPEAccessDevice.ListFamilyConcernGeListener() {

        @Override
        public void onFamilyConcernList(CPEAccessDevice accessDevice, int errCode) {
            sendUiMessage(GET_ACCESS_FAMILY_LIST);
        }
    };

    /**
     * Success clears the listed flag before the handler closes the dialog. Failure only closes the
     * dialog and leaves the toggle in its clicked position.
     */
    public final CPEAccessDevice.DelFamilyConcernListener delFamilyConcernListener = new CPEAccessDevice.DelFamilyConcernListener() {

        @Override
        public void onDelFamilyConcern(boolean flag) {
            if (flag) {
                bAddedFamilyList = false;
                sendUiMessage(DEL_FAMILY_CONCERN_SUCCESS);
            } else {
                costDialog.dismiss();
            }
        }
    };

    /**
     * Only RouterToolStatus.SUPPORT shows the family-concern row and continues to the list. Any
     * other code hides the row and dismisses the dialog.
     */
    public final CPEAccessDevice.GetFamilyConcernSettingListener getFamilyConcernSetting = new CPEAccessDevice.GetFamilyConcernSettingListener() {

        @Override
        public void onGetFamilyConcernSetting(CPEAccessDevice accessDevice, int errCode) {
            if (errCode == RouterToolStatus.SUPPORT) {
                sendUiMessage(UPDATE_FAMILY_SETTING);
            } else {
                sendUiMessage(NO_SUPPORT_FAMILY);
            }


        }
    };

    /**
     * The flag is ignored, and FAMILY_NOTIFY_SETTING reads enableAccessFamilyNotify instead.
     */
    public final CPEAccessDevice.SetFamilyConcernSettingListener familyNotifySettingListener = new CPEAccessDevice.SetFamilyConcernSettingListener() {

        @Override
        public void onSetFamilyConcernSetting(boolean flag) {
            sendUiMessage(FAMILY_NOTIFY_SETTING);
        }
    };

    /**
     * Stores the returned instance name so that a later uncheck can delete this entry.
     */
    public final CPEAccessDevice.AddFamilyConcernListener addFamilyConcernListener = new CPEAccessDevice.AddFamilyConcernListener() {

        @Override
        public void onAddFamilyConcern(boolean flag, String FamilyName) {
            if (flag) {
                memberName = FamilyName;
                bAddedFamilyList = true;
                sendUiMessage(ADD_FAMILY_CONCERN_SUCCESS);
            } else {
                costDialog.dismiss();
            }
        }
    };
}
