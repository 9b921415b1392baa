/*
 * Shows the devices connected to the current router, read through a CPEAccessDevice, and lets the
 * user open a detail screen, rename a device or add it to the blacklist. Runnables posted on
 * handler8 drive the polling: the device list, the blacklist count, and a keep-alive to the
 * current router device. Library listeners call notifyHandler, and MessageHandler then either
 * copies the device data into deviceList and redraws it, or reads the blacklist count and rebuilds
 * the options menu. selectedPosition is shared by the adapter, the dialogs and the callbacks;
 * while it is not -1, list refreshes are held back so the chosen row keeps its index. onResume
 * starts the tasks, and onPause, onStop and onDestroy remove them.
 */
package com.talletia.smartrouter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.util.MapHelper;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.EventReporter.RouterHomeEventReporter;
import com.welvitor.homecare.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEAccessDevice.AddBlackListener;
import lib.zte.router.business.CPEAccessDevice.GetAccessDeviceListener;
import lib.zte.router.business.CPEAccessDevice.ListBlackListener;
import lib.zte.router.business.CPEAccessDevice.SetInstRenameListener;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZUtil;

/**
 * 
 * 远程管理
 */
public class FunctionRemoteManagementActivity extends HomecareActivity {
	/** 黑名单个数 */
	public int blackCount = -1;

	/** 被选中的每一项 */
	public int selectedPosition = -1;

	/** 权当在FunctionRemoteManagementActivity的context用 */
	public FunctionRemoteManagementActivity hostActivity;

	/** 远程管理全部设备的访问设备列表 */
	public List<Map<String, Object>> deviceList = new ArrayList<Map<String, Object>>();

	/** 底部的linearlayout 除去标题后，黑名单等操作的linearlayout */
	public LinearLayout menuLayout;

	/** 加载图标 */
	public TipDialog tipDialog;

	/** 是否进行加载操作 */
	public boolean tipDialogVisible;

	/** 控制接口 */
	public CPEAccessDevice accessDevice;

	/** 列表控件 */
	public ListView listView;

	/**
	 * Header text, rewritten on each list refresh with the current device count.
	 */
	public TextView titleText;
	/** 设置重命名名称 */
	public String newName;

	/** 控制handler */
	public Handler handler8;

	/** 布局 */
	public LinearLayout deviceContainer;

	/**
	 * The adapter reads deviceList directly, so deviceList must be replaced or edited before
	 * notifyDataSetChanged is called.
	 */
	public MyAdapter adapter;
	public Toolbar toolbar;

	public FunctionRemoteManagementActivity() {
		super(com.lzy.okserver.R.string.app_name, FunctionRemoteManagementActivity.class, 2);
	}

	/**
	 * 列表项点击后打开设备详情
	 */
	private void initListClick() {
		// Copies the tapped row's map values into extras; request code 0 routes the detail
		// screen's reply to case 0 of onActivityResult.
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FunctionRemoteManagementActivity.this, ConnectDeviceDetailActivity.class);
				intent.putExtra("detailOnlineTimeValue", (String) deviceList
						.get(position).get("detailOnlineTimeValue"));
				intent.putExtra("detailLastLoginTimeValue", (String) deviceList
						.get(position).get("detailLastLoginTimeValue"));
				intent.putExtra("detailMacAddrValue", (String) deviceList.get(
						position).get("detailMacAddrValue"));
				intent.putExtra("detailTotalFlowValue", (String) deviceList.get(
						position).get("detailTotalFlowValue"));
				intent.putExtra("accessDeviceIP", (String) deviceList.get(
						position).get("accessDeviceIP"));
				intent.putExtra("accessDeviceName", (String) deviceList.get(
						position).get("accessDeviceName"));
				intent.putExtra("instName", (String) deviceList.get(position)
						.get("instName"));
				// The (int) casts unbox the map value, so a missing ifType or onlineDuration key
				// throws NullPointerException here.
				intent.putExtra("ifType", (int) deviceList.get(position).get("ifType"));
				intent.putExtra("ifLogo", (Integer) deviceList.get(position).get("accessDeviceLogo"));
				intent.putExtra("accessDeviceDownSpeed", (String) deviceList.get(
						position).get("accessDeviceDownSpeed"));
				intent.putExtra("accessDeviceUpSpeed", (String) deviceList.get(
						position).get("accessDeviceUpSpeed"));
				intent.putExtra("onlineDuration", (int) deviceList.get(position).get("onlineDuration"));
				// The index lets onActivityResult find the same row again.
				intent.putExtra("index", position);
				FunctionRemoteManagementActivity.this.startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Built in code and appended to deviceContainer, so initViews must run first to set that
	 * field.
	 */
	private void initListView() {
		listView = new ListView(this);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(params);
		listView.setBackgroundResource(com.lzy.okserver.R.color.white);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
		listView.setDividerHeight(1);
		deviceContainer.addView(listView);
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
	}

	private void initViews() {
		deviceContainer = (LinearLayout)findViewById(R.id.remoteDevice);
		titleText = (TextView)findViewById(R.id.remoteMgtName);
		accessDevice = CPEBusinessAdapterAdapter.getCpeAccessDevice();
		// Uses hostActivity, which onCreate assigns before calling initViews; with any other order
		// this would receive null.
		tipDialog = new TipDialog(hostActivity);
		// True makes startTasks show the scanning dialog until the first device list arrives.
		tipDialogVisible = true;
		// On non-Chinese systems the label is set to text size 18.
		if (!Utils.isChineseSystem(this)) {
			TextView textView = (TextView) findViewById(R.id.connectWifiText);
			textView.setTextSize(18);
		}
	}

	/**
	 * 通知handler处理，arg2: 0 刷新设备列表，1 刷新黑名单个数
	 */
	private void notifyHandler(int refreshType) {
		// handler8 is created in onCreate on the main thread, so listener callbacks reach the UI
		// through it; arg2 0 or 1 picks the branch in MessageHandler.
		if (handler8 != null) {
			Message message = handler8.obtainMessage();
			message.arg2 = refreshType;
			handler8.sendMessage(message);
		}
	}

	/**
	 * 黑名单操作弹窗
	 */
	private void showBlackDialog(final View view) {

		final Dialog dialog = new Dialog(hostActivity, R.style.accessdevice_dialog);
		dialog.setContentView(R.layout.black_dialog);

		LayoutInflater inflater = LayoutInflater.from(hostActivity);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.black_dialog, null);
		TextView text = (TextView) layout.findViewById(R.id.blackDialogMessage);
		text.setText(R.string.listview_access_device_black_message);
		// Replaces the first content view with the inflated layout that carries the message text
		// and a full-width size; the buttons are looked up after this.
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		
		dialog.setCanceledOnTouchOutside(false);

		Button no = (Button) dialog.findViewById(R.id.blackDialogNo);
		Button yes = (Button) dialog.findViewById(R.id.blackDialogYes);

		no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reads selectedPosition when the button is tapped, which is the row whose menu
				// was last shown.
				String accessDeviceName = (String) deviceList.get(selectedPosition).get("accessDeviceName");
				String macAddr = (String) deviceList.get(selectedPosition).get("detailMacAddrValue");
				// Hides the parent of the clicked blacklist button while the request runs; the
				// outcome arrives in addBlackListener.
				menuLayout = (LinearLayout) view.getParent();
				menuLayout.setVisibility(View.GONE);
				accessDevice.addBlack(accessDeviceName, macAddr, addBlackListener);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showInfoDialog() {
		final Dialog dialog = new Dialog(hostActivity, R.style.accessdevice_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.info_dialog);

		Button yes = (Button) dialog.findViewById(R.id.infoDialogYes);
		TextView onlineTime = (TextView) dialog.findViewById(R.id.infoOnlineTimeValue);
		TextView lastLoginTime = (TextView) dialog.findViewById(R.id.infoLastLoginTimeValue);
		TextView macAddr = (TextView) dialog.findViewById(R.id.infoMacAddrValue);
		TextView totalFlow = (TextView) dialog.findViewById(R.id.infoTotalFlowValue);
		

		// Every field comes from the row at selectedPosition, not from the row whose button was
		// tapped.
		onlineTime.setText((String) deviceList.get(selectedPosition).get("detailOnlineTimeValue"));
		lastLoginTime.setText((String) deviceList.get(selectedPosition).get("detailLastLoginTimeValue"));
		macAddr.setText((String) deviceList.get(selectedPosition).get("detailMacAddrValue"));
		totalFlow.setText((String) deviceList.get(selectedPosition).get("detailTotalFlowValue"));
		yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showRenameDialog() {
		final Dialog dialog = new Dialog(hostActivity, R.style.accessdevice_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rename_dialog);
		
		dialog.setCanceledOnTouchOutside(false);

		Button no = (Button) dialog.findViewById(R.id.renameDialogNo);
		Button yes = (Button) dialog.findViewById(R.id.renameDialogYes);
		final EditText text = (EditText) dialog.findViewById(R.id.renameDialogText);

		no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Trimmed names longer than 10 characters are refused and the dialog stays open;
				// for example "  Living Room PC " trims to 14 characters and is rejected.
				if(text.getText().toString().trim().length() > 10){
					ZNotify.Notify(FunctionRemoteManagementActivity.this,getString(R.string.listview_access_device_rename_exceeded));
				}else{
					// Kept in a field because setInstRenameListener reads it, together with
					// selectedPosition, when the router confirms.
					newName = text.getText().toString().trim();
					String instName = (String) deviceList.get(selectedPosition).get("instName");
					String macAddr = (String) deviceList.get(selectedPosition).get("detailMacAddrValue");

					accessDevice.setInstRename(newName, macAddr, instName, setInstRenameListener);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case 0:
				if (RESULT_OK == resultCode) {
					int position = data.getIntExtra("index", -1);
					String instName = data.getStringExtra("instName");
					String accessDeviceName = data.getStringExtra("accessDeviceName");
					boolean backName = data.getBooleanExtra("backName",false);
					// The device list may have been refreshed while the detail screen was open, so
					// the row is trusted only if its current instName still matches the returned
					// one.
					String instNameInit = MapHelper.getListMapValue(accessDevice.getAccessDeviceData(), position, "instName", "");
					if (instNameInit.equals(instName)) {
						// backName true means the device was blacklisted from the detail screen:
						// the row moves to the blacklist data, the list is recopied and the count
						// in the menu title goes up by one.
						if (backName) {
							accessDevice.addBlackData(position);
							deviceList = new ArrayList<Map<String, Object>>(	accessDevice.getAccessDeviceData());
							blackCount += 1;
							supportInvalidateOptionsMenu();
						} else {
							// A rename is written to both the library data and the local copy, so
							// the next refresh keeps it.
							accessDevice.getAccessDeviceData().get(position).put("accessDeviceName", accessDeviceName);
							deviceList.get(position).put("accessDeviceName",
												accessDeviceName);
						}
					}
					adapter.notifyDataSetChanged();
				}
					break;
				case 1:
					// BlackActivity returns the new count; a missing or negative value keeps the
					// old one, and the menu title is rebuilt either way.
					int num = data.getIntExtra("num", -1);
					if (num >= 0) {
						blackCount = num;
					}
					supportInvalidateOptionsMenu();
					break;
			}
		} catch (Exception e) {
			if(LogSwitch.isLogOn)
				e.printStackTrace();
		}
	}

	/**
	 * 
	 * 列表适配器
	 */
	public class MyAdapter extends BaseAdapter {
		public final LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Row data is read from deviceList by position, so getItem and getItemId return fixed
		 * values.
		 */
		public int getCount() {
			return deviceList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates its layout and caches its views in a ViewHolder tag; a recycled
			// row reuses them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_access_device, null);
				holder.accessDeviceName = (TextView) convertView.findViewById(R.id.accessDeviceName);
				holder.accessDeviceUpSpeed = (TextView) convertView.findViewById(R.id.accessDeviceUpSpeed);
				holder.accessDeviceDownSpeed = (TextView) convertView.findViewById(R.id.accessDeviceDownSpeed);
				holder.accessDeviceLogo = (ImageView) convertView.findViewById(R.id.accessDeviceLogo);
				holder.accessDeviceBlack = (TextView) convertView.findViewById(R.id.accessDeviceBlack);
				holder.accessDeviceRename = (TextView) convertView.findViewById(R.id.accessDeviceRename);
				holder.accessDeviceDetail = (TextView) convertView.findViewById(R.id.accessDeviceDetail);
				holder.accessDeviceMenu = (LinearLayout) convertView.findViewById(R.id.accessDeviceMenu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows past the end of a replaced deviceList keep their old text, but their click
			// listeners are still rebound below.
			if (position < deviceList.size()) {
				int type = MapHelper.getListMapValue(deviceList,position, "ifType", 0);
				String macAddress = MapHelper.getListMapValue( deviceList, position, "detailMacAddrValue", "");
				String accessDeviceName = MapHelper.getListMapValue(deviceList, position, "accessDeviceName","");

				// An unnamed device of type 1 shows the PC label instead of an empty name.
				if (TextUtils.isEmpty(accessDeviceName)&& type ==1) {
					holder.accessDeviceName.setText(getString(R.string.connect_dev_detail_PC));
				} else {
					holder.accessDeviceName.setText(accessDeviceName);
				}
				// The phone's own MAC gets the "my" icon at the right of the name; the bounds
				// start at x = 10, so the drawn width is the minimum width less 10.
				if (macAddress.equalsIgnoreCase(ZUtil.getMyMacAddr(hostActivity))) {
					Drawable drawable = getResources().getDrawable(R.drawable.my);
					drawable.setBounds(10, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.accessDeviceName.setCompoundDrawables(null, null, drawable, null);
				} else {
					// Recycled rows would otherwise keep the icon of an earlier row.
					holder.accessDeviceName.setCompoundDrawables(null, null, null, null);
				}
				holder.accessDeviceUpSpeed.setText(MapHelper.getListMapValue(deviceList, position, "accessDeviceUpSpeed", ""));
				holder.accessDeviceDownSpeed.setText(MapHelper.getListMapValue(deviceList, position, "accessDeviceDownSpeed", ""));
				holder.accessDeviceLogo.setImageResource(MapHelper.getListMapValue(deviceList, position, "accessDeviceLogo", 0));
				Boolean isMenuShow = MapHelper.getListMapValue(deviceList,position, "isMenuShow", false);
				// A row whose map has isMenuShow true sets selectedPosition while it is being
				// drawn, which also pauses list refreshes.
				if (isMenuShow) {
					selectedPosition = position;
					holder.accessDeviceMenu.setVisibility(View.VISIBLE);
				} else {
					holder.accessDeviceMenu.setVisibility(View.GONE);
				}
				
			}

			// Rebound on every getView call and based on selectedPosition: type 1 gets a LAN
			// notice, type 2 is blocked only for the phone's own MAC, and other types do nothing.
			holder.accessDeviceBlack.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int type = MapHelper.getListMapValue(deviceList,selectedPosition, "ifType", 0);
					if (type == 1) {
						ZNotify.Notify(hostActivity,getString(R.string.listview_access_device_black_lan));
					} else if (type == 2) {
						String macAddress = MapHelper.getListMapValue( deviceList, selectedPosition, "detailMacAddrValue", "");
						if (macAddress.equalsIgnoreCase(ZUtil.getMyMacAddr(hostActivity))) {
							ZNotify.Notify(hostActivity, getString(R.string.listview_access_device_black_self));
						} else {
							showBlackDialog(v);
						}
					}
				}
			});

			holder.accessDeviceRename.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showRenameDialog();
				}
			});

			holder.accessDeviceDetail.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showInfoDialog();
				}
			});
			return convertView;
		}
	}

	// 列表项控件
	public final class ViewHolder {
		/**
		 * Cached row views, so a recycled row skips findViewById.
		 */
		public TextView accessDeviceName;
		public TextView accessDeviceUpSpeed;
		public TextView accessDeviceDownSpeed;
		public ImageView accessDeviceLogo;
		public TextView accessDeviceBlack;
		public TextView accessDeviceRename;
		public TextView accessDeviceDetail;
		public LinearLayout accessDeviceMenu;
	}

	@Override
	public boolean isRouter() {
		return true;
	}

	/**
	 * With blackCount 3 the item reads "<blacklist label>(3)"; before the first count arrives
	 * blackCount is -1 and only the label shows. supportInvalidateOptionsMenu calls this again.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.bind_smart_router, menu);
		if (blackCount >= 0) {
			menu.findItem(com.example.react.R.id.action_settings).setTitle( getString(R.string.function_remote_management_black) + "(" + blackCount + ")");
		}else {
			menu.findItem(com.example.react.R.id.action_settings).setTitle(
					getString(R.string.function_remote_management_black));
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hostActivity and handler8 must be set before initViews and before onResume posts the
		// tasks.
		hostActivity = this;
		handler8 = new MessageHandler();
		setContentView(R.layout.activity_function_remote_management);
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setHomeButtonEnabled(true);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setDisplayShowTitleEnabled(false);
    	
		initViews();
		initListView();
		initListClick();
		// A null current device throws here and is caught, so the screen still opens.
		try {
			RouterHomeEventReporter.setEVENT_RHUserManager(CPEManage
					.getInstance().getCurrentCPEDeivce().getOid());
		} catch (Exception e) {
			if(LogSwitch.isLogOn)
				e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeTasks();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen; the blacklist item opens BlackActivity with request code 1.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (item.getItemId() == com.example.react.R.id.action_settings) {
			Intent intent = new Intent(hostActivity, BlackActivity.class);
			startActivityForResult(intent, 1);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		removeTasks();
		// keepLiveTask is removed only here, not in removeTasks.
		handler8.removeCallbacks(keepLiveTask);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the speed data held by the library before polling starts again.
		accessDevice.clearUpDownMap();
		startTasks();
		// The first keep-alive runs 5 seconds after resume, then every 30 seconds.
		handler8.postDelayed(keepLiveTask, 5000);
	}

	@Override
	public void onStop() {
		super.onStop();
		removeTasks();

	}

	/**
	 * Called from onPause, onStop and onDestroy; removing a Runnable that is not queued has no
	 * effect.
	 */
	private void removeTasks() {
		handler8.removeCallbacks(refreshDevicesTask);
		handler8.removeCallbacks(speedTask);
		handler8.removeCallbacks(listBlackTask);
	}

	/**
	 * The blacklist count is requested at once, and the device list after one second.
	 */
	private void startTasks() {
		if (tipDialogVisible) {
			tipDialog .changeTipWhenShowing(getString(R.string.scanning));
			tipDialog.show();
		}
		handler8.postDelayed(refreshDevicesTask, 1000);
		handler8.post(listBlackTask);
	}

	/**
	 * With no row selected and a connection up, it requests the list and does not repost itself,
	 * because getAccessDeviceListener schedules the next run. Otherwise it retries after
	 * listTimeInterval seconds, for example 5 gives 5000 ms.
	 */
	public final Runnable refreshDevicesTask = new Runnable() {
		public void run() {
			if (selectedPosition == -1 && Connectivity.isConnected(hostActivity)) {
				accessDevice.listAccessDevices(getAccessDeviceListener);
				return;
			} else {
				handler8.postDelayed(this, accessDevice.listTimeInterval() * 1000);
			}
		}
	};

	/**
	 * Reposts itself every getSpeedTimeInterval seconds for as long as handler8 is set.
	 */
	public final Runnable speedTask = new Runnable() {
		public void run() {
			accessDevice.getAccessDeviceStatus(0);
			if (handler8 != null) {
				handler8.postDelayed(this, accessDevice
						.getSpeedTimeInterval() * 1000);
			}
		}
	};

	/**
	 * Runs once per post; callers post it again when the count may have changed.
	 */
	public final Runnable listBlackTask = new Runnable() {
		public void run() {
			accessDevice.listBlack(listBlackListener);
		}
	};

	/**
	 * 每30秒保持与当前路由器的连接
	 */
	public final Runnable keepLiveTask = new Runnable() {
		public void run() {
			CPEDevice currentCPEDevice = CPEManage.getInstance().getCurrentCPEDeivce();
			if (currentCPEDevice != null) {
				currentCPEDevice.keepLive();
			}
			handler8.postDelayed(this, 30000);
		}
	};

	public final GetAccessDeviceListener getAccessDeviceListener = new GetAccessDeviceListener() {
		public void onGetAccessDevice() {
			// A reply that arrives after finish() is ignored, so nothing is scheduled again.
			if (isFinishing()) {
				return;
			}
			notifyHandler(0);

			if (tipDialogVisible) {
				tipDialog.dismiss();
				tipDialogVisible = false;
			}
			// Pending runs are removed before reposting, so only one refresh stays queued.
			handler8.removeCallbacks(refreshDevicesTask);
			handler8.postDelayed(refreshDevicesTask, accessDevice .listTimeInterval() * 1000);
		}
	};

	public final ListBlackListener listBlackListener = new ListBlackListener() {
		public void onListBlack() {
			notifyHandler(1);
		}
	};

	/**
	 * 增加黑名单回调 并自动刷新列表
	 */
	public final AddBlackListener addBlackListener = new AddBlackListener() {
		// On success the row moves to the blacklist data, the selection is cleared so refreshes
		// resume, and the list is redrawn. When fresh is false the count is fetched again. On
		// failure only the selection is cleared.
		public void onAddBlack(boolean success, boolean fresh) {
			if (success) {
				ZNotify.Notify( FunctionRemoteManagementActivity.this,getString(R.string.listview_access_device_black_success));
				accessDevice.addBlackData(selectedPosition);
				selectedPosition = -1;
				notifyHandler(0);
				if (!fresh) {
					handler8.post(listBlackTask);
				}
			} else {
				selectedPosition = -1;
			}
		}

		// Lets the library ask for a fresh blacklist count.
		public void refreshBlackNum() {
			handler8.post(listBlackTask);
		}

	};

	public final SetInstRenameListener setInstRenameListener = new SetInstRenameListener() {
		// Reads selectedPosition and newName when the callback fires, so both must still describe
		// the renamed row.
		public void onSetInstRename() {
			ZNotify.Notify(FunctionRemoteManagementActivity.this,getString(R.string.listview_access_device_rename_success));
			accessDevice.setInstRenameData(selectedPosition, newName);
			notifyHandler(0);
		}
	};


	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg2) {
			case 0:
				// Skipped while a row is selected, so the open row keeps its index; the list is
				// copied so that later library changes show only on the next refresh.
				if (selectedPosition == -1) {
					deviceList = new ArrayList<Map<String, Object>>( accessDevice.getAccessDeviceData());
					adapter.notifyDataSetChanged();
					titleText.setText(getString(R.string.function_remoter_all) + deviceList.size() + getString(R.string.function_remoter_all_device));
				}
				break;
			case 1:
				// The count is read from the library and shown through onCreateOptionsMenu.
				blackCount = accessDevice.getBlackCount();
				supportInvalidateOptionsMenu();
				break;
			}
			super.handleMessage(msg);
		}
	}
}
