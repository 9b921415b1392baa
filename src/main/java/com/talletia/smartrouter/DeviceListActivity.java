/*
 * Shows the devices attached to the current router so the user can put one on the block list.
 * While the screen is resumed, listRefreshRunnable asks cpeAccessDevice for the device list, and
 * for mesh routers it also fetches mesh data. accessDeviceListener then sends a message to
 * AccessDeviceHandler, which filters allDevices into displayedDevices and refreshes MyListAdapter,
 * and the next poll is scheduled after listTimeInterval seconds. A row's button stores the chosen
 * name and MAC and opens a confirm dialog; a successful addBlack finishes the activity. A separate
 * runnable keeps the router connection alive.
 */
package com.talletia.smartrouter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.netshare.model.Device;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.business.CPEMeshManger;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.talletia.smartrouter.util.MapHelper;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Connectivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.entity.RouterAbility;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZUtil;

public class DeviceListActivity extends HomecareActivity {
    private Handler handler7;
    private ListView listView;
    public MyListAdapter adapter;
    private Toolbar toolbar;
    private TextView titleView;// title控件
    private TextView blackPossibleText;//当前有几个设备可拉黑
    private CPEAccessDevice cpeAccessDevice;//cpe接入设备类
    /**
     * Replaced with a fresh copy of the access-device data on every update, so filtering never
     * touches the list held by cpeAccessDevice.
     */
    private List<Map<String, Object>> allDevices = new ArrayList<>();
    /**
     * Final and refilled in place, because the adapter reads this same list for the row count and
     * the row contents.
     */
    private final List<Map<String, Object>> displayedDevices = new ArrayList<>();
    private LinearLayout connectDeviceLayout;
    private TipDialog tipDialog;// 加载进度
    private RouterAbility routerAbility = null;//设备能力
    /**
     * Volatile so that the value cleared by stopRefresh is seen by whichever thread runs the list
     * callback; the callback stops polling when it is false.
     */
    private volatile boolean refreshing;

    /**
     * Holds the last mesh data fetched; it stays null until the first fetch succeeds. Devices that
     * CPEMeshManger.isExist finds in it are left out of the list.
     */
    private Device meshDevice;

    public DeviceListActivity() {
        super(R.string.null_tilte, DeviceListActivity.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_black_list);

        // 设置标题栏
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        titleView.setText(R.string.add_into_black_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Router ability is read only once, here; when there is no current CPE device it stays
        // null, and the mesh fetch and mesh filtering are then skipped.
        CPEDevice newCPEDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        if(newCPEDevice!=null)
        routerAbility = newCPEDevice.getRouterAbility();

        // The handler must exist before onResume posts to it, and bindViews must run before
        // initView because initView adds the list to connectDeviceLayout.
        handler7 = new AccessDeviceHandler();
        bindViews();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        //主动刷新列表数据
        startRefresh();
        // The first poll runs after 1 s (see startRefresh); the first keep-alive runs after 5 s
        // and then repeats every 30 s.
        handler7.postDelayed(keepLiveRunnable, 5*1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onPause, onStop and onDestroy all stop the refresh; repeated calls do no harm because
        // removing a runnable that is not queued has no effect.
        stopRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRefresh();
        // The keep-alive is removed only here, which mirrors its start in onResume.
        handler7.removeCallbacks(keepLiveRunnable );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRefresh();
    }

    /**
     * 标题栏返回按钮响应
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        tipDialog = new TipDialog(this);
        // The list is built in code and fills connectDeviceLayout.
        listView = new ListView(this);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(mParams);
        listView.setBackgroundResource(com.lzy.okserver.R.color.white);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
        listView.setDividerHeight(1);
        connectDeviceLayout.addView(listView);
        adapter = new MyListAdapter(this);
        listView.setAdapter(adapter);
    }

    private void bindViews() {
        blackPossibleText = (TextView) findViewById(R.id.all_black_possible);
        connectDeviceLayout = (LinearLayout) findViewById(R.id.myConnectDevice);
        cpeAccessDevice = CPEBusinessAdapterAdapter.getCpeAccessDevice();
    }

    private void startRefresh() {
        refreshing = true;
        // The progress dialog stays up until AccessDeviceHandler gets the first list update.
        tipDialog.show();
        handler7.postDelayed(listRefreshRunnable, 1 * 1000);
    }

    private void stopRefresh() {
        refreshing = false;
        handler7.removeCallbacks(listRefreshRunnable);
    }

    /**
     * Runs on the main thread through handler7. The mesh fetch is asynchronous, so filtering uses
     * whatever mesh data was stored last. When the phone is online, the next run is scheduled by
     * accessDeviceListener after the list arrives. When it is offline, the runnable reschedules
     * itself at the list interval, so polling goes on until the connection returns.
     */
    private final Runnable listRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if(getRouterAbility()!=null&&getRouterAbility().getMesh()==1){
                CPEBusinessAdapterAdapter.getMeshManage().getMeshData(new CPEMeshManger.GetMeshDataListener() {
                    @Override
                    public void onGetMeshList(boolean result,Device meshlist) {
                        if(result){
                            setMeshDevice(meshlist);
                        }
                    }
                });
            }
            if (Connectivity.isConnected(DeviceListActivity.this))
               cpeAccessDevice.listAccessDevices(accessDeviceListener);//判断是否联网
            else{
                handler7.postDelayed(this, cpeAccessDevice.listTimeInterval() * 1000);
            }
        }
    };

    /**
     * Only messages with arg2 == 0 rebuild the list. Rows whose "ifType" is 1 are dropped, while a
     * missing value counts as -1 and is kept. On routers that report mesh value 1, devices found
     * in meshDevice are dropped too. For example, 5 devices with one of ifType 1 and one mesh node
     * give 3 rows, and the label shows 3.
     */
    private class AccessDeviceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int arg2 = msg.arg2;
            if (arg2 == 0) {
                displayedDevices.clear();
                allDevices = new ArrayList<>(cpeAccessDevice.getAccessDeviceData());
                for(int i = 0; i < allDevices.size(); i++) {
                    if(MapHelper.getListMapValue(allDevices, i, "ifType", -1)!=1){
                        if(getRouterAbility()!=null && (getRouterAbility()==null || getRouterAbility().getMesh()==1)){
                            boolean isExist = CPEMeshManger.isExist(MapHelper.getListMapValue(allDevices, i, "detailMacAddrValue", ""),getMeshDevice());
                            if(!isExist){
                                displayedDevices.add(allDevices.get(i));
                            }
                        }else{
                            displayedDevices.add(allDevices.get(i));
                        }
                    }
                }
                tipDialog.dismiss();
                adapter.notifyDataSetChanged();
                blackPossibleText.setText(getString(R.string.function_remoter_all) + displayedDevices.size() + getString(R.string.all_possible_black_device_list));
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Does nothing if handler7 is null; the status travels in arg2, which is what
     * AccessDeviceHandler checks.
     */
    private void sendHandlerMessage(int arg) {
        Message msg = null;
        if (handler7 != null) {
            msg = handler7.obtainMessage();
            msg.arg2 = arg;
            handler7.sendMessage(msg);
        }
    }

    /**
     * Set by a row's button before showBlackDialog, then read by the confirm button and by
     * addBlackListener.
     */
    private String selectedDeviceName;
    private String selectedMacAddr;

    /**
     * Builds a confirm dialog from the delete-history layout; nothing is shown if that layout
     * gives no content view.
     */
    private void showBlackDialog() {
        final AlignBottomDialog alignBottomDialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
        View v = alignBottomDialog.getContentView();
        if (v != null) {
            TextView titleView = (TextView) v.findViewById(R.id.pop_title);
            TextView tipText = (TextView) v.findViewById(R.id.pop_tips);
            Button btnDelete = (Button) v.findViewById(R.id.history_pop_delete);
            Button btnCancel = (Button) v.findViewById(R.id.history_pop_cancel);

            titleView.setText(getString(R.string.device_detail_pop_title));
            tipText.setText(getString(R.string.device_detail_pop_tip));
            tipText.setVisibility(View.VISIBLE);
            btnDelete.setText(getString(R.string.device_detail_ok_button_title));
            btnCancel.setText(R.string.device_detail_cancel_button_title);

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the name and MAC stored by the row click. The progress dialog stays up
                    // until addBlackListener dismisses it.
                    cpeAccessDevice.addBlack(selectedDeviceName, selectedMacAddr, addBlackListener);
                    alignBottomDialog.dismiss();
                    tipDialog.changeTipWhenShowing(getString(R.string.wifi_config_trying_tips));
                    tipDialog.show();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alignBottomDialog.dismiss();
                }
            });

            alignBottomDialog.show();
        }
    }

    /**
     * 列表适配器
     * */
    public class MyListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public MyListAdapter(Context mContext) {
            this.inflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return displayedDevices.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView through the ViewHolder kept in its tag, so each view's children are
         * looked up only once.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.my_access_devices, null);
                holder.accessDeviceName = (TextView) convertView.findViewById(R.id.accessDeviceName);
                holder.addButton = (Button) convertView.findViewById(R.id.add_black_btn);
                holder.accessDeviceLogo = (ImageView) convertView.findViewById(R.id.accessDeviceLogo);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // If the position is out of range, the recycled row keeps its previous text and icon.
            if (position < displayedDevices.size()) {
                String macAddr = MapHelper.getListMapValue(displayedDevices, position, "detailMacAddrValue", "");
                String accessDeviceName = MapHelper.getListMapValue(displayedDevices, position, "accessDeviceName", "");
                holder.accessDeviceName.setText(accessDeviceName);
                // The row for this phone's own MAC gets a marker icon on the right; other rows
                // have it cleared, because recycled views may still carry it.
                if (macAddr.equalsIgnoreCase(ZUtil.getMyMacAddr(DeviceListActivity.this))) {
                    Drawable modeIcon = getResources().getDrawable(R.drawable.my);
                    modeIcon.setBounds(10, 0, modeIcon.getMinimumWidth(), modeIcon.getMinimumHeight());
                    holder.accessDeviceName.setCompoundDrawables(null, null, modeIcon, null);
                } else {
                    holder.accessDeviceName.setCompoundDrawables(null, null, null, null);
                }
                holder.accessDeviceLogo.setImageResource(MapHelper.getListMapValue(displayedDevices, position, "accessDeviceLogo", 0));
            }
            // The position is kept in the tag and the listener is replaced on each bind, so a
            // recycled button always acts on the row it now shows.
            holder.addButton.setTag(position);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    if (!displayedDevices.isEmpty()) {
                        String myAccessDeviceName = MapHelper.getListMapValue(displayedDevices, position, "accessDeviceName", "");
                        // Names longer than 27 characters are cut down; for example, a
                        // 30-character name keeps its first 27 characters.
                        if (myAccessDeviceName.length() > 27)
                            selectedDeviceName = MapHelper.getListMapValue(displayedDevices, position, "accessDeviceName", "").substring(0, 27);
                        else
                            selectedDeviceName = myAccessDeviceName;

                        selectedMacAddr = MapHelper.getListMapValue(displayedDevices, position, "detailMacAddrValue", "");
                        // The phone's own device cannot be blocked, so a notice is shown instead
                        // of the dialog.
                        if (selectedMacAddr.equalsIgnoreCase(ZUtil.getMyMacAddr(DeviceListActivity.this)))
                            ZNotify.Notify(DeviceListActivity.this, getString(R.string.listview_access_device_black_self));
                        else
                            showBlackDialog();
                    }
                }
            });
            return convertView;
        }
    }

    public final class ViewHolder {
        public TextView accessDeviceName;
        public Button addButton;
        public ImageView accessDeviceLogo;
    }

    /**
     * On success it waits 3 s on getMyHandler, then shows the success notice, dismisses the
     * progress dialog, records the MAC with setBlackList and closes the screen.
     */
    private final CPEAccessDevice.AddBlackListener addBlackListener = new CPEAccessDevice.AddBlackListener() {

        @Override
        public void onAddBlack(boolean result, boolean overWite) {
            if (result)
                getMyHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ZNotify.Notify(DeviceListActivity.this, getString(R.string.listview_access_device_black_success));
                        tipDialog.dismiss();
                        cpeAccessDevice.setBlackList(selectedMacAddr);
                        finish();
                    }
                }, 3 * 1000);
        }

        @Override
        public void refreshBlackNum() {
        }
    };

    /**
     * Returns early once the screen is finishing or the refresh has stopped, so no message or new
     * poll follows a pause. Any pending poll is removed before a new one is posted, so at most one
     * is queued.
     */
    private final CPEAccessDevice.GetAccessDeviceListener accessDeviceListener = new CPEAccessDevice.GetAccessDeviceListener() {
        @Override
        public void onGetAccessDevice() {
            // 1.过滤设备列表
            // 2.关闭进度框
            // 3.刷新页面
            if (isFinishing() || !refreshing)
                return;
            sendStatus(0);
            handler7.removeCallbacks(listRefreshRunnable);
            handler7.postDelayed(listRefreshRunnable, cpeAccessDevice.listTimeInterval() * 1000);
        }
    };

    private void sendStatus(int status) {
        this.sendHandlerMessage(status);
    }

    // 定时保活当前CPE连接
    private final Runnable keepLiveRunnable = new Runnable() {

        @Override
        public void run() {
            // Sends keepLive when a current CPE device exists, and reschedules itself every 30 s
            // either way until onPause removes it.
            CPEDevice currentCPEDeivce = CPEManage.getInstance().getCurrentCPEDeivce();
            if(currentCPEDeivce!=null)
                currentCPEDeivce.keepLive();
            handler7.postDelayed(this,30*1000);
        }
    };

    private RouterAbility getRouterAbility() {
        return routerAbility;
    }

    private void setMeshDevice(Device meshDevice) {
        this.meshDevice = meshDevice;
    }

    private Device getMeshDevice() {
        return meshDevice;
    }



}
