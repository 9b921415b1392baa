/*
 * Shows the gateway's ID, firmware version and MAC from the application-wide host settings, and
 * lets the user start a firmware upgrade, a reset or a reboot of the lock host. onCreate opens
 * device-scoped preferences and sets up the toolbar. It then calls initView, which fills the text
 * fields, picks which actions to show from the lock's status and builds the two bottom
 * confirmation dialogs. Confirming reset or reboot shows a progress tip and sends the request with
 * a per-device counter that is read from preferences and then advanced. The answer is routed back
 * to onSuccess or onError, and on success the app returns to the device home screen three seconds
 * later.
 */
package com.talletia.smartlock.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.LockEventReporter;
import com.welvitor.homecare.utils.EventReporter.LockSetEventReporter;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Lock.LockCommonSet;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * 网关设置页面
 */
public class LockHostSettingActivity extends HomecareActivity implements View.OnClickListener,ResponseListener {
	public Toolbar toolbar;
	public LinearLayout macLayout, idLayout, versionLayout, upgradeLayout;
	public RelativeLayout resetLayout, rebootLayout;
	public TextView keyIdText, versionText, macText, upgradePicText, upgradeVersionText;
	public AlignBottomDialog resetDialog, rebootDialog;
	public TipDialog tipDialog;
	public SharedPreferences preferences;
	public SharedPreferences.Editor preferencesEditor;

	public LockHostSettingActivity(){
		super(R.string.null_tilte, LockHostSettingActivity.class, 5);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_host_setting);
		// The preferences file is named after the current device ID, so the reset and reboot
		// counters used below are kept per device.
		preferences = getSharedPreferences(AppApplication.deviceId, MODE_PRIVATE);
		// A single editor is kept here and reused by the confirm buttons of both dialogs.
		preferencesEditor = preferences.edit();
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		initView();
		// The tip dialog is built last; it is only shown from the confirm handlers and dismissed
		// in onSuccess, onError or the delayed step after success.
		tipDialog = new TipDialog(this,"");
	}
	private void initView(){
		idLayout = (LinearLayout) findViewById(R.id.lock_host_id_layout);
		macLayout =(LinearLayout) findViewById(R.id.lock_host_mac_layout);
		versionLayout =(LinearLayout) findViewById(R.id.lock_host_version_layout);
		upgradeLayout =(LinearLayout) findViewById(R.id.smartlock_settings_upgrade_layout);
		resetLayout = (RelativeLayout) findViewById(R.id.smartlock_settings_reset_layout);
		rebootLayout = (RelativeLayout) findViewById(R.id.smartlock_settings_reboot_layout);
		keyIdText = (TextView) findViewById(R.id.lock_host_key_id);
		versionText = (TextView) findViewById(R.id.lock_host_version);
		macText = (TextView) findViewById(R.id.lock_host_mac);
		upgradePicText = (TextView) findViewById(R.id.upgrade_pic);
		upgradeVersionText = (TextView) findViewById(R.id.upgrade_version);
		upgradeLayout.setOnClickListener(this);
		resetLayout.setOnClickListener(this);
		rebootLayout.setOnClickListener(this);
		// Host details are read once from the application-wide host settings; when they are null
		// the text fields keep their layout text and no long-press copy is set up.
		LockCommonSet lockHostSet = AppApplication.hostCommonSet;
		if(lockHostSet != null) {
			keyIdText.setText(lockHostSet.getProxyId());
			versionText.setText(AppApplication.hostCommonSet.getFwversion());
			macText.setText(AppApplication.hostCommonSet.getMac());

			// Long press copies the proxy ID to the clipboard and returns true to consume the
			// event, so no click follows.
			idLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Utils.copyTextClip(AppApplication.hostCommonSet.getProxyId());
					return true;
				}
			});
			// Long press on the version row reports an update event and then copies the firmware
			// version.
			versionLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					LockEventReporter.setLockEvent("LockSetUpdate");
					Utils.copyTextClip(AppApplication.hostCommonSet.getFwversion());
					return true;
				}
			});
			//空的点击监听,点击无动作
			versionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
		}
		// Reset and reboot rows appear only when the lock's status is 1; any other status, or a
		// missing lock setting, also hides the upgrade row, while with status 1 the upgrade row
		// keeps its layout visibility.
		LockCommonSet lockSet = AppApplication.lockCommonSet;
		if (lockSet != null && lockSet.getStatus() == 1) {
			resetLayout.setVisibility(View.VISIBLE);
			rebootLayout.setVisibility(View.VISIBLE);
		}else{
			resetLayout.setVisibility(View.GONE);
			rebootLayout.setVisibility(View.GONE);
			upgradeLayout.setVisibility(View.GONE);
		}
		// Both dialogs are built up front so onClick can show them directly.
		initResetDialog();
		initRebootDialog();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.smartlock_settings_upgrade_layout:
			startActivity(new Intent(LockHostSettingActivity.this,
					LockHostUpgradeActivity.class));
			break;
		case R.id.smartlock_settings_reboot_layout:
			// In experience mode reboot returns early with a toast, so no dialog is shown.
			if (AppApplication.isExperience) {
				ToastUtil.makeText(getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
				return;
			}
			rebootDialog.show();
			break;
		case R.id.smartlock_settings_reset_layout:
			// For reset, the toast replaces the dialog in experience mode, but the restore event
			// is reported in both cases.
			if (AppApplication.isExperience) {
				ToastUtil.makeText(getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
			} else {
				resetDialog.show();
			}
			LockEventReporter.setLockEvent("LockSetRestore");
			break;
		case R.id.smartlock_settings_network_layout:
			Intent intent =new Intent(LockHostSettingActivity.this,BindLockActivity.class);
			intent.putExtra("fromSetting",true);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	private void initResetDialog() {
		// Reuses the delete-confirmation layout and relabels its title, tip and two buttons; if
		// the dialog has no content view, no listeners are attached.
		resetDialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
		if (resetDialog.getContentView() != null) {
			TextView titleText = (TextView) resetDialog.getContentView()
					.findViewById(R.id.pop_title);
			TextView tipText = (TextView) resetDialog.getContentView()
					.findViewById(R.id.pop_tips);
			Button resetButton = (Button) resetDialog.getContentView()
					.findViewById(R.id.history_pop_delete);
			Button cancelButton = (Button) resetDialog.getContentView()
					.findViewById(R.id.history_pop_cancel);
			titleText.setText(getString(R.string.smartlock_setting_reset_whether));
			tipText.setText(getString(R.string.smartlock_setting_reset_whether_tip));
			tipText.setVisibility(View.VISIBLE);
			resetButton.setText(getString(R.string.confirm));
			cancelButton.setText(com.alipay.sdk.app.R.string.cancel);
			resetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AppApplication.isExperience) {
						ToastUtil.makeText(getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
					}else{
						LockSetEventReporter.setEVENT_LSBaseDevReset(AppApplication.deviceId);
						// The counter starts at 1 when nothing is stored. The current value is
						// sent and then stored as value%255+1, so it runs from 1 to 255 and wraps:
						// 254 becomes 255, and 255 becomes 1.
						int resetId = getHostPreferences(LockHostSettingActivity.this).getInt("resetId", 1);
						getTipDialog(LockHostSettingActivity.this).show();
						// The request goes to this device's gateway host with the app's proxy ID;
						// the ZResponse tags the reply with /api/setrestore and hands it to this
						// activity's onSuccess or onError.
						HttpAdapterManger.getLockRequest().setLockReset(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, resetId+"", new ZResponse("/api/setrestore", LockHostSettingActivity.this));
						getPreferencesEditor(LockHostSettingActivity.this).putInt("resetId", resetId%255+1).commit();
					}
					// The dialog is dismissed in every case, including experience mode.
					getResetDialog(LockHostSettingActivity.this).dismiss();

				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A failure while dismissing is swallowed and printed only when logging is on.
					try {
						getResetDialog(LockHostSettingActivity.this).dismiss();
					} catch (Exception e) {
						if (LogSwitch.isLogOn) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	private void initRebootDialog() {
		// Same layout and wiring as the reset dialog, except that the tip line is hidden and the
		// reboot counter and /api/setreboot are used.
		rebootDialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
		if (rebootDialog.getContentView() != null) {
			TextView titleText = (TextView) rebootDialog.getContentView()
					.findViewById(R.id.pop_title);
			TextView tipText = (TextView) rebootDialog.getContentView()
					.findViewById(R.id.pop_tips);
			Button rebootButton = (Button) rebootDialog.getContentView()
					.findViewById(R.id.history_pop_delete);
			Button cancelButton = (Button) rebootDialog.getContentView()
					.findViewById(R.id.history_pop_cancel);
			titleText.setText(getString(R.string.smartlock_setting_host_whether_reboot));
			tipText.setVisibility(View.GONE);
			rebootButton.setText(getString(R.string.confirm));
			cancelButton.setText(com.alipay.sdk.app.R.string.cancel);
			rebootButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AppApplication.isExperience) {
						ToastUtil.makeText(getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
					}else{
						LockSetEventReporter.setEVENT_LSBaseDevRestart(AppApplication.deviceId);
						// The reboot counter is stored separately from the reset counter but
						// follows the same 1 to 255 cycle.
						int rebootId = getHostPreferences(LockHostSettingActivity.this).getInt("rebootId", 1);
						getTipDialog(LockHostSettingActivity.this).show();
						HttpAdapterManger.getLockRequest().setLockReboot(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, rebootId+"", new ZResponse("/api/setreboot", LockHostSettingActivity.this));
						getPreferencesEditor(LockHostSettingActivity.this).putInt("rebootId", rebootId%255+1).commit();
					}
					getRebootDialog(LockHostSettingActivity.this).dismiss();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						getRebootDialog(LockHostSettingActivity.this).dismiss();
					} catch (Exception e) {
						if (LogSwitch.isLogOn) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	@Override
	public void onSuccess(final String api, Object response) {
		// An upgrade-check reply only clears the progress tip. Any other reply, here a reset or
		// reboot confirmation, asks listeners to refresh this device and keeps the tip up for 3000
		// ms before finishing back to the device home screen.
		if (api.equals("/api/gethostupgrade")) {
			tipDialog.dismiss();

		} else {
			EventBus.getDefault().post(new RefreshDeviceMessage(AppApplication.deviceId));
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getTipDialog(LockHostSettingActivity.this).dismiss();
					AppApplication.finishToActivity(DeviceHomeActivity.class);
				}
			}, 3000);
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back-key event finishes the activity; repeated events from a held key go
		// to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These static accessors let the anonymous listeners reach fields through an explicit activity
	 * instance; each returns the field as is, which is null before onCreate has set it.
	 */
	public static SharedPreferences getHostPreferences(LockHostSettingActivity activity) {
		return activity.preferences;
	}

	public static TipDialog getTipDialog(LockHostSettingActivity activity) {

		return activity.tipDialog;
	}

	public static SharedPreferences.Editor getPreferencesEditor(LockHostSettingActivity
			                                                            activity) {
		return activity.preferencesEditor;
	}

	public static AlignBottomDialog getRebootDialog(LockHostSettingActivity
			                                                         activity) {
		return activity.rebootDialog;
	}

	public static AlignBottomDialog getResetDialog(LockHostSettingActivity activity) {
		return activity.resetDialog;
	}

	@Override
	public void onError(String api, int error) {
		// Any failed request just clears the progress tip; the counter was already advanced when
		// the request was sent.
		tipDialog.dismiss();
	}
}
