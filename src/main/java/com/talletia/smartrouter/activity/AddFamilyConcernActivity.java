/*
 * Lists the devices attached to the current router, drops those whose MAC matches an entry of the
 * "filter" intent extra, and lets the user name one and add it as a family concern. onCreate runs
 * initView and then initData, which obtains the access-device manager, creates the handler and
 * starts loadAccessDevices. When the list is ready, the listener posts message 0 to
 * FamilyConcernHandler, which copies and filters the data, switches between the list and empty
 * layouts, and refreshes MyListAdapter. A row's add button checks the typed name and opens a
 * confirm dialog that calls addFamilyConcern. On success the activity finishes with RESULT_OK.
 */
package com.talletia.smartrouter.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.talletia.smartrouter.util.MapHelper;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZUtil;

public class AddFamilyConcernActivity extends HomecareActivity {


    private Toolbar toolbar;

    private Handler handler26;
    private ListView deviceListView;
    private Dialog loadingDialog;
    private MyListAdapter adapter;
    private LinearLayout showDataLayout;
    private LinearLayout noDeviceLayout;
    private TextView titleView;
    private TextView deviceNumView;
    /**
     * Backs MyListAdapter by position; handleMessage replaces it with a fresh filtered copy each
     * time the device list arrives.
     */
    private List<Map<String, Object>> accessDevices = new ArrayList<Map<String, Object>>();
    private CPEAccessDevice accessDevice;
    /**
     * Entries are keyed by "MACAddress"; this is replaced in onCreate and is null when the caller
     * passed no "filter" extra, which handleMessage tolerates.
     */
    private List<Map<String, Object>> filterList = new ArrayList<Map<String, Object>>();

    public AddFamilyConcernActivity() {
        super(R.string.null_tilte, AddFamilyConcernActivity.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family_concern);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        titleView.setText(getString(R.string.add_family_concern_title));
        setSupportActionBar(toolbar);
        // up button
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        filterList = (List<Map<String, Object>>) getIntent().getSerializableExtra("filter");

        // initView must run first, because initData starts the load, and the handler that consumes
        // the result touches the layouts, count view and adapter that initView sets up.
        initView();
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button returns RESULT_CANCELED with no data, the same result the caller
                // sees if nothing was added.
                setResult(RESULT_CANCELED, null);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Nothing is reloaded on resume; the device list is fetched only once, from onCreate.
        super.onResume();
    }

    private void initData() {
        accessDevice = CPEBusinessAdapterAdapter.getCpeAccessDevice();
        handler26 = new FamilyConcernHandler();
        loadingDialog = new TipDialog(this);
        loadAccessDevices();
    }

    private void initView() {
        adapter = new MyListAdapter(this);
        deviceNumView = (TextView) findViewById(R.id.device_num);
        deviceListView = (ListView) findViewById(R.id.list_device);
        showDataLayout = (LinearLayout) findViewById(R.id.show_data_layout);
        noDeviceLayout = (LinearLayout) findViewById(R.id.no_device_layout);
        deviceListView.setAdapter(adapter);
    }

    /**
     * Views are not touched here; the result is posted as message 0 to handler26, which was
     * created on the main thread in initData, so the UI work runs in handleMessage on that thread.
     * It is skipped while finishing.
     */
    private final  CPEAccessDevice.GetAccessDeviceListener getAccessDeviceListener = new CPEAccessDevice.GetAccessDeviceListener() {
        @Override
        public void onGetAccessDevice() {
            if (isFinishing()) {
                return;
            }
            sendResultMessage(0);
        }
    };

    /**
     * Only success is handled: it shows a notification, sets RESULT_OK and finishes. On failure
     * nothing is shown and the activity stays open.
     */
    private final CPEAccessDevice.AddFamilyConcernListener addFamilyConcernListener = new CPEAccessDevice.AddFamilyConcernListener() {
        @Override
        public void onAddFamilyConcern(boolean successed, String confirmId) {
            if (successed) {
                ZNotify.Notify(AddFamilyConcernActivity.this,getString(R.string.add_family_concern_add_succ));
                setResult(RESULT_OK, null);
                finish();
            }
        }
    };

    /**
     * The code travels in arg2, and the handler acts only on 0. This is a no-op until initData has
     * created handler26.
     */
    private void sendResultMessage(int result) {
        if (handler26 != null) {
            Message message = handler26.obtainMessage();
            message.arg2 = result;
            handler26.sendMessage(message);
        }
    }

    public class FamilyConcernHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The new ArrayList copies the list, so the removals below do not shrink the list held
            // by accessDevice, though the maps themselves are shared.
            if (msg.arg2 == 0) {
                accessDevices.clear();
                accessDevices = new ArrayList<Map<String, Object>>(accessDevice.getAccessDeviceData());
                // drop devices already present in the filter list
                if (filterList != null && !filterList.isEmpty()) {
                    // For each non-empty filter MAC, only the first device whose
                    // detailMacAddrValue is exactly equal is removed. For example, filters [A, B]
                    // and devices [A, C, A] give [C, A]: the first A goes, B matches nothing, and
                    // the second A stays.
                    for (int i = 0; i < filterList.size(); i++) {
                        String filter = MapHelper.getListMapValue(filterList, i, "MACAddress", "");
                        if (TextUtils.isEmpty(filter)) {
                            continue;
                        }
                        for (int j = 0; j < accessDevices.size(); j++) {
                            String filterAccessDevice = MapHelper.getListMapValue(accessDevices, j, "detailMacAddrValue", "");
                            if (!TextUtils.isEmpty(filterAccessDevice) && filterAccessDevice.equals(filter)) {
                                accessDevices.remove(j);
                                // The break is needed because remove(j) shifts later entries down,
                                // and it also limits each filter MAC to one removal.
                                break;
                            }
                        }
                    }
                }
                if (!accessDevices.isEmpty()) {
                    showDataLayout.setVisibility(View.VISIBLE);
                    noDeviceLayout.setVisibility(View.GONE);
                } else {
                    showDataLayout.setVisibility(View.GONE);
                    noDeviceLayout.setVisibility(View.VISIBLE);
                }
                // Closes the dialog opened in loadAccessDevices; this is the only place it is
                // dismissed.
                loadingDialog.dismiss();
                adapter.notifyDataSetChanged();
                // The count shown is the size after filtering, not the number of devices the
                // router reported.
                deviceNumView.setText(String.format(getResources().getString(R.string.router_new_parent_device_list_num), accessDevices.size()));

            }
            super.handleMessage(msg);
        }
    }

    private void loadAccessDevices() {
        // The dialog stays up until handleMessage receives message 0, since no other path
        // dismisses it.
        loadingDialog.show();
        accessDevice.listAccessDevices(getAccessDeviceListener);
    }


    /**
     * Reuses the history-delete layout with its tips line hidden. Confirm sends the captured mac
     * and name to addFamilyConcern and closes the dialog straight away; the outcome arrives later
     * through addFamilyConcernListener. If the layout yields no content view, nothing is shown.
     */
    private void showAddConfirmDialog(final String name, final String mac) {
        final AlignBottomDialog dialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
        if (dialog.getContentView() != null) {
            TextView title = (TextView) dialog.getContentView().findViewById(R.id.pop_title);
            TextView tips = (TextView) dialog.getContentView().findViewById(R.id.pop_tips);
            Button divBtn = (Button) dialog.getContentView().findViewById(R.id.history_pop_delete);
            Button catBtn = (Button) dialog.getContentView().findViewById(R.id.history_pop_cancel);
            title.setText(getString(R.string.add_family_concern_confirm_tip));
            tips.setVisibility(View.GONE);
            divBtn.setText(getString(R.string.confirm));
            catBtn.setText(R.string.device_detail_cancel_button_title);
            divBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accessDevice.addFamilyConcern(mac, name, addFamilyConcernListener);
                    dialog.dismiss();
                }
            });

            catBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

    public final class ViewHolder {
        public EditText accessDeviceName;
        public Button addButton;
        public ImageView accessDeviceLogo;
    }

    public class MyListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public MyListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return accessDevices.size();
        }

        /**
         * getItem returns null and getItemId returns 0; rows read accessDevices by position
         * directly instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder tag, so every listener below is reassigned
            // on each call to match the row's current position.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_add_family_concern, null);
                holder.accessDeviceName = (EditText) convertView.findViewById(R.id.accessDeviceName);
                holder.addButton = (Button) convertView.findViewById(R.id.add_black_btn);
                holder.accessDeviceLogo = (ImageView) convertView.findViewById(R.id.accessDeviceLogo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The click handler reads this EditText when clicked, so the submitted name is
            // whatever the user typed, not necessarily the stored accessDeviceName.
            final EditText nameEdit = holder.accessDeviceName;
            if (position < accessDevices.size()) {
                holder.accessDeviceName.setText(MapHelper.getListMapValue(accessDevices, position, "accessDeviceName", ""));
                holder.accessDeviceLogo.setImageResource((MapHelper.getListMapValue(accessDevices, position, "accessDeviceLogo", 0).intValue()));
            }
            // The position is stored on the button and read back in onClick, which looks up that
            // row's detailMacAddrValue as the MAC to add.
            holder.addButton.setTag(position);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    String name = nameEdit.getText().toString();
                    // An empty name is rejected. A name whose ZUtil.getLengthStringToByte length
                    // exceeds 32 is rejected as well, so a length of exactly 32 passes.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.makeText(R.string.add_family_concern_name_error,Toast.LENGTH_SHORT);
                        return;
                    } else if (ZUtil.getLengthStringToByte(name) > 32) {
                        ToastUtil.makeText(R.string.parent_name_length,Toast.LENGTH_SHORT);
                        return;
                    }
                    if (!accessDevices.isEmpty()) {
                        showAddConfirmDialog(nameEdit.getText().toString(), (String) accessDevices.get(position).get("detailMacAddrValue"));
                    }
                }
            });

            final EditText deviceNameEdit = holder.accessDeviceName;

            // clear the text when the right-hand drawable is tapped
            deviceNameEdit.setOnTouchListener(new View.OnTouchListener() {

                @Override
               public boolean onTouch(View v, MotionEvent event) {
                    if (!deviceNameEdit.isFocused()){
                        return  false;
                    }
                    final Drawable drawable = deviceNameEdit.getCompoundDrawables()[2];
                    if (drawable == null){
                        return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_UP){
                        return false;
                    }
                    if (event.getX() > deviceNameEdit.getWidth()
                            - deviceNameEdit.getPaddingRight()
                            - drawable.getIntrinsicWidth()){
                        deviceNameEdit.setText("");
                    }
                    return false;
                }
            });
            return convertView;
        }
    }
}
