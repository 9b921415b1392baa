/*
 * Lets the user view and set the router's WiFi transmit power as one of three levels: low, medium
 * or high. onCreate gets the WLAN manager, creates the handler, shows the low level by default and
 * then queries the router. The listener callbacks turn each result into a message for
 * StrengthHandler. The handler maps the router's PowerUpEnable/TxPower pair to a level and redraws
 * the screen. The save menu item maps the seek bar position back to that pair. A progress dialog
 * is shown before each request, and each handled message dismisses it.
 */
package com.talletia.smartrouter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.talletia.smartrouter.view.CircleDiffuseView;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Utils;

import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZNotify;

public class RouterWiFiStrengthActivity extends HomecareActivity implements JudgeBottomDialog.OnCancleListener {
	/**
	 * Values for Message.what, posted by the listener classes below and dispatched in
	 * StrengthHandler.handleMessage.
	 */
	public static final int MSG_QUERY_SUPPORTED = 1;
	public static final int MSG_SET_RESULT = 2;
	public static final int MSG_NOT_SUPPORTED = 3;
	public static final int MSG_QUERY_ERROR = 4;

	public Toolbar toolbar;
	public TextView titleView;

	public CircleDiffuseView diffuseView;
	public SeekBar strengthSeekBar;

	public LinearLayout rootLayout;
	public TextView modeText;
	public TextView modeTipText;

	/**
	 * Level codes taken by showWiFiStrengthInfo; they differ from the seek bar progress values 0,
	 * 50 and 100 that stand for the same levels.
	 */
	public static final int LOW = 0;
	public static final int MEDIUM = 1;
	public static final int HIGH = 2;

	public Handler handler22;
	public CPEWLANManage wlanManage;
	public Dialog tipDialog;
	/**
	 * Holds a seek bar progress value (0, 50 or 100), not a level code; the snapping logic in
	 * initView uses it as the starting position of the next drag.
	 */
	public int currentLevel;

	public RouterWiFiStrengthActivity() {
		super(R.string.null_tilte, RouterWiFiStrengthActivity.class, 2);
	}

	/**
	 * Does nothing when onCreate failed to obtain the manager; otherwise the progress dialog stays
	 * up until the handler processes the callback's message.
	 */
	private void queryWlanPower() {
		if (wlanManage != null) {
			showDialog();
			wlanManage.tryGetWLANPowerInfo(new MyGetPowerListener(handler22));
		}
	}

	/**
	 * Reverse of the mapping in StrengthHandler: progress 0 sends TxPower "5" with power-up off,
	 * 50 sends "1" with power-up off, and 100 sends "1" with power-up on.
	 */
	private void saveWlanPower() {
		if (wlanManage != null) {
			showDialog();
			String txPower = "1";
			boolean powerUpEnable = false;
			// seek bar progress is one of 0, 50 or 100
			switch (strengthSeekBar.getProgress()) {
			case 0:
				txPower = "5";
				break;
			case 50:
				txPower = "1";
				break;
			case 100:
				txPower = "1";
				powerUpEnable = true;
				break;
			// Any progress other than the three snapped values is sent as the low setting.
			default:
				txPower = "5";
				break;
			}
			wlanManage.trySetWLANPowerInfo(powerUpEnable, txPower,
					new MySetPowerListener(handler22));
		}
	}

	private void showErrorDialog() {
		JudgeBottomDialog.getErrorDlgInstance(this, this).show();
	}

	/**
	 * Cancelling this dialog closes the activity; the dialog also gets this activity as its
	 * OnCancleListener, whose onCancle finishes as well.
	 */
	private void showExitDialog() {
		JudgeBottomDialog dlg = new JudgeBottomDialog(this, this);

		dlg.getMyDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dlg.show();

	}

	/**
	 * One TipDialog is created lazily and reused for every request, so the handler can dismiss it
	 * through getTipDialog.
	 */
	private void showDialog() {
		if (tipDialog == null) {
			tipDialog = new TipDialog(this);
		}
		tipDialog.show();
	}

	@Override
	public boolean isRouter() {
		return true;
	}

	/**
	 * Created in onCreate, so it handles messages on the UI thread and can update the views
	 * directly.
	 */
	public class StrengthHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_NOT_SUPPORTED:
					triggerExitDialog(RouterWiFiStrengthActivity.this);
					break;
				case MSG_QUERY_SUPPORTED:
					// obj is the manager's m_WlanPower, set by MyGetPowerListener. A pair that
					// matches none of the three cases leaves the screen as it was, which is the
					// low level shown by initView on first load.
					CPEWLANManage.T_WLANPowerCfg tPowerCfg = (CPEWLANManage.T_WLANPowerCfg) msg.obj;
					if (!tPowerCfg.PowerUpEnable
							&& "5".equals(tPowerCfg.TxPower)) {
						showWiFiStrengthInfo(LOW);
					} else if (!tPowerCfg.PowerUpEnable
							&& "1".equals(tPowerCfg.TxPower)) {
						showWiFiStrengthInfo(MEDIUM);
					} else if (tPowerCfg.PowerUpEnable
							&& "1".equals(tPowerCfg.TxPower)) {
						showWiFiStrengthInfo(HIGH);
					}
					// Syncs the snapping state with the level just shown, so the next drag starts
					// from the router's actual setting.
					currentLevel = strengthSeekBar.getProgress();
					break;
				case MSG_SET_RESULT:
					if ((Boolean) msg.obj) {
						// arg1 is 1 when the set callback reported a restart, which selects the
						// reconnect message over the plain success message.
						if (1 == msg.arg1) {
							ZNotify.Notify(
									RouterWiFiStrengthActivity.this,
									RouterWiFiStrengthActivity.this
											.getString(R.string.guest_wifi_set_reconnect));
						} else {
							ZNotify.Notify(
									RouterWiFiStrengthActivity.this,
									RouterWiFiStrengthActivity.this
											.getString(R.string.guest_wifi_set_succ));
						}
					} else {
						ZNotify.Notify(
								RouterWiFiStrengthActivity.this,
								RouterWiFiStrengthActivity.this
										.getString(R.string.setting_fail));
					}
					break;
				case MSG_QUERY_ERROR:
					triggerErrorDialog(RouterWiFiStrengthActivity.this);
					break;
				}
			} catch (Exception exp) {
				if (LogSwitch.isLogOn) {
					exp.printStackTrace();
				}
			}

			getTipDialog(RouterWiFiStrengthActivity.this).dismiss();
		}
	}

	public static void triggerExitDialog(
			RouterWiFiStrengthActivity routerWiFiStrengthActivity) {
		routerWiFiStrengthActivity.showExitDialog();

	}

	public static void triggerErrorDialog(
			RouterWiFiStrengthActivity routerWiFiStrengthActivity) {
		routerWiFiStrengthActivity.showErrorDialog();
	}

	public static Dialog getTipDialog(
			RouterWiFiStrengthActivity routerWiFiStrengthActivity) {
		return routerWiFiStrengthActivity.tipDialog;
	}

	/**
	 * Maps the query status to MSG_QUERY_SUPPORTED, MSG_NOT_SUPPORTED or MSG_QUERY_ERROR and
	 * attaches the manager's m_WlanPower whatever the status is.
	 */
	public static class MyGetPowerListener implements CPEWLANManage.GetWLANPowerListener {
		public Handler handler;

		public MyGetPowerListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onGetWLANPowerInfo(CPEWLANManage manager, int result) {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				if (result == RouterToolStatus.SUPPORT) {
					msg.what = MSG_QUERY_SUPPORTED;
				} else if (result == RouterToolStatus.NOSUPPORT) {
					msg.what = MSG_NOT_SUPPORTED;
				} else {
					msg.what = MSG_QUERY_ERROR;
				}
				msg.obj = manager.m_WlanPower;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Same status mapping as MyGetPowerListener, but attaches the whole manager object rather than
	 * its power config.
	 */
	public static class MyGetAllPowerListener implements CPEWLANManage.GetWLANPowerListener {
		public Handler handler;

		public MyGetAllPowerListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onGetWLANPowerInfo(CPEWLANManage manager, int result) {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				if (result == RouterToolStatus.SUPPORT) {
					msg.what = MSG_QUERY_SUPPORTED;
				} else if (result == RouterToolStatus.NOSUPPORT) {
					msg.what = MSG_NOT_SUPPORTED;
				} else {
					msg.what = MSG_QUERY_ERROR;
				}
				msg.obj = manager;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Packs the set result as MSG_SET_RESULT, with the restart flag in arg1 (1 or 0) and the
	 * Boolean success in obj.
	 */
	public class MySetPowerListener implements CPEWLANManage.SetWLANPowerListener {
		public Handler handler;

		public MySetPowerListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onSetWLANPowerInfo(Boolean result, boolean isRestart) {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_SET_RESULT;
				msg.arg1 = isRestart ? 1 : 0;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onCancle() {
		finish();
	}

	/**
	 * 1.设置页面设置工具栏 2.返回按钮处理 3.设置最高发射功率盘键 4.请求获取发射功率信息，根据结果显示不同界面效果,或对话框提示，
	 * 
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_router_wifi_strength_setting);
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		titleView = (TextView) findViewById(R.id.myTitle);
		titleView.setText(R.string.router_wifi_strength_setting);// 设置标题
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 绑定返回按钮
		// The title is shrunk to 18 on a non-Chinese system.
		if (!Utils.isChineseSystem(this)) {
			titleView.setTextSize(18);
		}

		// If this throws, wlanManage stays null, and queryWlanPower and saveWlanPower then do
		// nothing.
		try {
			wlanManage = CPEBusinessAdapterAdapter.getWlanManage();

		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}

		// The handler must exist before any request, because each listener posts to it. The query
		// runs after initView so the views are bound when the result arrives.
		handler22 = new StrengthHandler();
		initView();
		queryWlanPower();

	}

	public void initView() {
		diffuseView = (CircleDiffuseView) findViewById(R.id.diffuseView);
		strengthSeekBar = (SeekBar) findViewById(R.id.seekbar);
		rootLayout = (LinearLayout) findViewById(R.id.ly_total);
		modeText = (TextView) findViewById(R.id.mode);
		modeTipText = (TextView) findViewById(R.id.mode_tip);

		strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {// 设置监听为OnSeekBarChangeListener

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}

			// Snaps a released drag to 0, 50 or 100 using thresholds that depend on the previous
			// position. From 0, 1 to 70 snaps to 50 and above 70 snaps to 100. From 50, any move
			// down gives 0 and any move up gives 100. From 100, 30 to 99 gives 50 and below 30
			// gives 0. For example, starting at 0 and releasing at 40 gives 50. Starting at 100
			// and releasing at 20 gives 0.
			public void onStopTrackingTouch(SeekBar seekBar) {

				int progress = seekBar.getProgress();
				int dstProgress = 0;

				// snap to 0, 50 or 100 depending on the previous position
				switch (currentLevel) {
				case 0:
					if (progress > 0 && progress <= 70) {
						dstProgress = 50;
					} else if (progress > 70) {
						dstProgress = 100;
					} else {
						dstProgress = 0;
					}
					break;
				case 50:
					if (progress < 50) {
						dstProgress = 0;
					} else if (progress > 50) {
						dstProgress = 100;
					} else {
						dstProgress = 50;
					}
					break;
				case 100:
					if (progress < 100 && progress >= 30) {
						dstProgress = 50;
					} else if (progress == 100) {
						dstProgress = 100;
					} else {
						dstProgress = 0;
					}
					break;
				default:
					dstProgress = 0;
				}
				// Only the screen changes here; the router keeps its setting until the save menu
				// item calls saveWlanPower.
				switch (dstProgress) {
				case 0:
					showWiFiStrengthInfo(RouterWiFiStrengthActivity.LOW);
					break;
				case 50:
					showWiFiStrengthInfo(RouterWiFiStrengthActivity.MEDIUM);
					break;
				case 100:
					showWiFiStrengthInfo(RouterWiFiStrengthActivity.HIGH);
					break;
				}
				seekBar.setProgress(dstProgress);
				// Stored so the next drag is judged from this snapped position.
				currentLevel = dstProgress;

			}
		});

		// The diffuse animation starts immediately, and the low level is shown until the query
		// result replaces it.
		diffuseView.start();
		showWiFiStrengthInfo(RouterWiFiStrengthActivity.LOW);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.smart_router_menu, menu);
		// Only the save action is offered on this page; refresh is hidden.
		menu.findItem(R.id.smart_menu_save).setVisible(true);
		menu.findItem(R.id.smart_menu_refresh).setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// After starting the save, the call falls through to the superclass handler instead of
		// returning true.
		if (item.getItemId() == R.id.smart_menu_save) {

			saveWlanPower();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * For HIGH, MEDIUM or LOW, sets the background, toolbar, tint and diffuse-core colours, the
	 * mode texts and the core image. It also moves the seek bar to 100, 50 or 0. Any other value
	 * leaves the screen unchanged.
	 */
	public void showWiFiStrengthInfo(int level) {

		switch (level) {
		case HIGH:
			rootLayout.setBackgroundColor(getResources().getColor(
					R.color.router_wifi_strength_high));
			diffuseView.setCoreColor(getResources().getColor(
					R.color.router_wifi_strength_high));
			modeText.setText(getResources().getString(
					R.string.router_wifi_strength_mode_high));
			modeTipText.setText(getResources().getString(
					R.string.router_wifi_strength_mode_high_tip));
			diffuseView.setCoreImage(R.drawable.violet_wifi);
			strengthSeekBar.setProgress(100);
			toolbar.setBackgroundColor(getResources().getColor(
					R.color.router_wifi_strength_high));
			setmTintColor(R.color.router_wifi_strength_high);
			break;
		case MEDIUM:
			rootLayout.setBackgroundColor(getResources().getColor(
					R.color.router_wifi_strength_medium));
			diffuseView.setCoreColor(getResources().getColor(
					R.color.router_wifi_strength_medium));
			modeText.setText(getResources().getString(
					R.string.router_wifi_strength_mode_medium));
			modeTipText.setText(getResources().getString(
					R.string.router_wifi_strength_mode_medium_tip));
			diffuseView.setCoreImage(R.drawable.blue_wifi);
			strengthSeekBar.setProgress(50);
			toolbar.setBackgroundColor(getResources().getColor(
					R.color.router_wifi_strength_medium));
			setmTintColor(R.color.router_wifi_strength_medium);
			break;
		case LOW:
			rootLayout.setBackgroundColor(getResources().getColor(
					R.color.router_wifi_strength_low));
			diffuseView.setCoreColor(getResources().getColor(
					R.color.router_wifi_strength_low));
			modeText.setText(getResources().getString(
					R.string.router_wifi_strength_mode_low));
			modeTipText.setText(getResources().getString(
					R.string.router_wifi_strength_mode_low_tip));
			diffuseView.setCoreImage(R.drawable.green_wifi);
			strengthSeekBar.setProgress(0);
			toolbar.setBackgroundColor(getResources().getColor(
					R.color.router_wifi_strength_low));
			setmTintColor(R.color.router_wifi_strength_low);
			break;

		}
	}

}
