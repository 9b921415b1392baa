/*
 * Lists the devices attached to the current router so the user can pick one to set up parent
 * control for. onCreate builds the views, shows a wait dialog and schedules refreshRunnable to run
 * one second later. The runnable asks for mesh data when the router reports mesh support, then
 * requests the access-device list, or re-posts itself after the service's interval while offline.
 * The listener sends a message with arg2 0 to RefreshHandler, which filters the list, updates the
 * count or empty view, closes the dialog and refreshes the adapter. Tapping a row opens the
 * setting screen for a result, and an OK result closes this screen with OK as well.
 */
package com.talletia.smartrouter.activity.ParentControl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.netshare.model.Device;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.business.CPEMeshManger;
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
import lib.zte.router.util.ZUtil;

public class ParentControlDeviceListActivity extends HomecareActivity {
	private MyListAdapter adapter;
	private ListView deviceListView;
	protected Toolbar toolbar;
	protected TextView titleView;
	/**
	 * Replaced with a new copy of the service's list on each refresh, so the filter loop works on
	 * a fixed snapshot.
	 */
	private List<Map<String, Object>> accessDeviceData = new ArrayList<>();
	/**
	 * Final and shared with MyListAdapter, so it is cleared and refilled in place and the adapter
	 * always reads the current rows.
	 */
	private final List<Map<String, Object>> deviceList = new ArrayList<>();
	private Dialog dialog;
	private CPEAccessDevice accessDevice;
	private Handler handler;
	private LinearLayout deviceNumLayout;
	private LinearLayout noDeviceLayout;
	private TextView deviceNumText;
	/**
	 * MACs taken from the "DeviceList" extra that must not be offered again; null when the extra
	 * is absent.
	 */
	private ArrayList<String> presetDeviceNames;
	/**
	 * Latest mesh data, set from the getMeshData callback; stays null until the first successful
	 * callback and is passed to CPEMeshManger.isExist.
	 */
	private Device device;
	/**
	 * Stays null when there is no current CPE device, in which case the mesh branches are never
	 * taken.
	 */
	private RouterAbility routerAbility = null;

	public ParentControlDeviceListActivity() {
		super(R.string.null_tilte, NewParentControlActivity.class,2);
	}

	/**
	 * The flag travels only in arg2; nothing is sent before onCreate has created the handler.
	 */
	private void sendHandlerMessage(int flag){
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.arg2 =  flag;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Any RESULT_OK from a child screen, whatever the request code, is passed up and this screen
	 * closes.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK,null);
			finish();
		}
	}

	class RefreshHandler extends Handler {
		public void handleMessage(Message msg) {
			// arg2 == 0: access device data has been refreshed
			if(msg.arg2 == 0){
				deviceList.clear();
				accessDeviceData = new ArrayList<>(accessDevice.getAccessDeviceData());
				for(int i = 0 ; i<accessDeviceData.size() ; i++){
					String deviceMac = MapHelper.getListMapValue(accessDeviceData, i, "detailMacAddrValue", "");
					// Both branches apply the same preset filter; the mesh branch first drops
					// entries that CPEMeshManger.isExist matches against the stored mesh data.
					if(routerAbility != null && routerAbility.getMesh() == 1) {
						// skip the mesh nodes themselves
						if (! CPEMeshManger.isExist(deviceMac, device)) {
							// A null or empty preset list excludes nothing; with presets [A] and
							// data A, B only B is added.
							if(presetDeviceNames!=null&&!presetDeviceNames.isEmpty()){
								if (!presetDeviceNames.contains(deviceMac)) {
									deviceList.add(accessDeviceData.get(i));
								}
							}else {
								deviceList.add(accessDeviceData.get(i));
							}
						}
					}else {
						if(presetDeviceNames!=null&&!presetDeviceNames.isEmpty()){
							if (!presetDeviceNames.contains(deviceMac)) {
								deviceList.add(accessDeviceData.get(i));
							}
						}else {
							deviceList.add(accessDeviceData.get(i));
						}
					}
				}
				if(deviceList.isEmpty()){
					deviceListView.setVisibility(View.GONE);
					deviceNumLayout.setVisibility(View.GONE);
					noDeviceLayout.setVisibility(View.VISIBLE);
				}else{
					deviceListView.setVisibility(View.VISIBLE);
					deviceNumLayout.setVisibility(View.VISIBLE);
					noDeviceLayout.setVisibility(View.GONE);
					// The localized format string receives the number of rows that passed the
					// filter.
					String num = getString(R.string.router_new_parent_device_list_num);
					deviceNumText.setText(String.format(num, deviceList.size()));
				}

				// Dismissed on every refresh message, including the first, which ends the wait
				// shown by startRefreshing.
				dialog.dismiss();

				adapter.notifyDataSetChanged();


			}
			super.handleMessage(msg);
		}
	}

	/**
	 * The mesh request is started without waiting, so the access-device list may be filtered
	 * against older mesh data or none.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		public void run() {
			if (routerAbility != null && routerAbility.getMesh() == 1) {
				CPEBusinessAdapterAdapter.getMeshManage().getMeshData(new CPEMeshManger.GetMeshDataListener() {
					@Override
					public void onGetMeshList(boolean isSuccess, Device device) {
						if (isSuccess) {
							ParentControlDeviceListActivity.this.device = device;
						}
					}
				});
			}
			if (Connectivity.isConnected(ParentControlDeviceListActivity.this)) {
				accessDevice.listAccessDevices(accessDeviceListener);
			} else {
				// Offline case: the runnable re-posts itself after listTimeInterval seconds,
				// converted to milliseconds (5 becomes 5000 ms).
				handler.postDelayed(this,accessDevice.listTimeInterval() * 1000);
			}
		}
	};

	private final CPEAccessDevice.GetAccessDeviceListener accessDeviceListener = new CPEAccessDevice.GetAccessDeviceListener() {

		@Override
		public void onGetAccessDevice() {
			// A result arriving after the activity started finishing is ignored, so no message is
			// queued.
			if (isFinishing()) {
				return;
			}
			sendHandlerMessage(0);
			// Any pending offline retry is dropped once a list has arrived.
			handler.removeCallbacks(refreshRunnable);
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_control_device_list);
	        /*设置 actionbar*/
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		titleView = (TextView) findViewById(R.id.myTitle);
		titleView.setText(getString(R.string.router_new_parent_control_newrdevice));
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		presetDeviceNames = intent.getStringArrayListExtra("DeviceList");
		deviceListView = (ListView)findViewById(R.id.deviceList);
		deviceNumLayout = (LinearLayout)findViewById(R.id.device_num_layout);
		noDeviceLayout = (LinearLayout)findViewById(R.id.no_device_layout);
		deviceNumText = (TextView)findViewById(R.id.device_num);

		//CPE设备
		CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
		if (cpeDevice != null) {
			routerAbility = cpeDevice.getRouterAbility();
		}

		// Handler, dialog and adapter must all exist before startRefreshing runs, because the
		// runnable and the handler use them.
		dialog = new TipDialog(this);
		accessDevice = CPEBusinessAdapterAdapter.getCpeAccessDevice();
		handler = new RefreshHandler();
		adapter = new MyListAdapter(this);
		deviceListView.setAdapter(adapter);

		startRefreshing();
	}

	private void startRefreshing() {
		dialog.show();
		// The first fetch is delayed by 1000 ms while the dialog is shown.
		handler.postDelayed(refreshRunnable, 1000);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//获取选中项目的ID
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// Leaving by the home button reports RESULT_CANCELED to the caller.
				ParentControlDeviceListActivity.this.setResult(RESULT_CANCELED, null);
				ParentControlDeviceListActivity.this.finish();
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
		if (handler != null) {
			// Passing null removes every pending runnable and message, so neither a retry nor
			// handleMessage runs after the views are gone.
			handler.removeCallbacksAndMessages(null);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Cached on each row view through its tag so findViewById runs only when a row is first
	 * inflated.
	 */
	public final class ViewHolder {
		public RelativeLayout device_layout;
		public TextView device_name;
		public ImageView device_Logo;
	}

	public class MyListAdapter extends BaseAdapter {
		private final Context context;

		public MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read by position straight from deviceList, so getItem and getItemId are not
			// used for lookups.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(this.context, R.layout.item_parentcontrol_device_list, null);
				holder.device_layout = (RelativeLayout) convertView.findViewById(R.id.device_layout);
				holder.device_name = (TextView) convertView.findViewById(R.id.device_name);
				holder.device_Logo = (ImageView) convertView.findViewById(R.id.device_Logo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final String mac = MapHelper.getListMapValue(deviceList, position, "detailMacAddrValue", "");
			final String deviceName =MapHelper.getListMapValue(deviceList,position,"accessDeviceName","");
			// A device without a name is shown by its MAC.
			if(TextUtils.isEmpty(deviceName)){
				holder.device_name.setText(mac);
			}else{
				holder.device_name.setText(deviceName);
			}
			// Compared without case against this phone's own MAC to mark the user's device; other
			// rows clear the icon, since recycled views may still carry it.
			if(mac.equalsIgnoreCase(ZUtil.getMyMacAddr(ParentControlDeviceListActivity.this))) {
				Drawable drawable = getResources().getDrawable(R.drawable.my);
				// setCompoundDrawables needs explicit bounds, so they are set from the drawable's
				// minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.device_name.setCompoundDrawables(null,null,drawable,null);
			}else {
				holder.device_name.setCompoundDrawables(null,null,null,null);
			}

			// A missing logo entry gives resource id 0.
			holder.device_Logo.setImageResource(MapHelper.getListMapValue(deviceList, position, "accessDeviceLogo", 0));
			// A new listener is set on each bind so it captures this row's MAC and name, not those
			// of the row the view last showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ParentControlDeviceListActivity.this, ParentControlSettingActivity.class);

					if(TextUtils.isEmpty(deviceName)) {
						intent.putExtra("devicename", mac);
					}else{
						intent.putExtra("devicename",deviceName);
					}
					// The MAC serves as the child id; request code 0 brings the result back to
					// onActivityResult.
					intent.putExtra("ChildId", mac);
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}

	}
}
