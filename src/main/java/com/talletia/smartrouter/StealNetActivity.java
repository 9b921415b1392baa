/*
 * Shows and edits two router protection switches, one for wrong-password alerts and one for Wi-Fi
 * cracking. onCreate wires the views, fetches the current device and the security manager, then
 * asks the router for its settings. Each toggle click sends only its own key with "true" or
 * "false". Both kinds of router reply arrive on listener callbacks that post a Message to one
 * UiHandler. UiHandler updates the toggles or shows a success or failure notice, then dismisses
 * the shared loading dialog that was opened before each request.
 */
package com.talletia.smartrouter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import java.util.HashMap;
import java.util.Map;

import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.RouterSecurityManage;
import lib.zte.router.util.ZNotify;

public class StealNetActivity extends HomecareActivity {
/**
 * Message codes the two listeners put in msg.what, so UiHandler can tell a read result (1) from a
 * write result (0).
 */
final int getWhat=1;
final int setWhat=0;
private Toolbar toolbar;
private TextView titleView;
private RelativeLayout rubNetworkLayout;
private ToggleButton wrongPasswordToggle;
private ToggleButton crackWifiToggle;
private CPEDevice device;
private RouterSecurityManage securityManage;
private TipDialog tipDialog;
/**
 * Created in onCreate on the main thread, so messages posted from router callbacks are handled
 * there; every listener gets this same handler.
 */
private Handler handler23;
public StealNetActivity() {
	super(R.string.null_tilte, RouterSecurityActivity.class,
			2);
}
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_steal_net);
	toolbar =(Toolbar)findViewById(R.id.toolbar_actionbar_portrait);
	titleView = (TextView) findViewById(R.id.myTitle);
	titleView.setText(R.string.anti_rub_network);
    setSupportActionBar(toolbar);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);  
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	// The handler and the views must exist before loadSettings, because its reply reaches
	// applyInfo, which sets the toggles.
	handler23 = new UiHandler();
	initView();
	device = CPEManage.getInstance().getCurrentCPEDeivce();
	securityManage = CPEBusinessAdapterAdapter.getSecurityManage();
	loadSettings();
	
	
	
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	// 返回键
	case android.R.id.home:
		finish();
		return true;

	default:
		return super.onOptionsItemSelected(item);
	}
}
/**
 * 初始化控件
 */
private void initView(){
	rubNetworkLayout=(RelativeLayout)findViewById(R.id.setting_rub_network_layout);
	// Opens BlackActivity; this row sends nothing to the router.
	rubNetworkLayout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(StealNetActivity.this,BlackActivity.class);
			startActivity(intent);
			
		}
	});
	wrongPasswordToggle = (ToggleButton) findViewById(R.id.wrong_password_notice);
	crackWifiToggle = (ToggleButton) findViewById(R.id.crack_wifi_password);
	
	// 添加监听事件
	wrongPasswordToggle.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showLoading();
			Map<String, String> param = new HashMap<String, String>();
			// By the time onClick runs the ToggleButton has already flipped, so isChecked is the
			// state the user wants; a tap on an unchecked toggle sends "true".
			param.put("EnableAntiRouterCracker",
					(wrongPasswordToggle.isChecked()?"true":"false"));
			// Only this one key goes in the map, so the other switch is left as the router has it;
			// the reply comes back as a setWhat message.
			securityManage.setRouterAntiRubNetwork(param, new SetNetworkListener(handler23));
		}
	});
	// 添加监听事件
	crackWifiToggle.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showLoading();
			Map<String, String> param = new HashMap<String, String>();
			param.put("EnableAntiWIFICracker",
					(crackWifiToggle.isChecked()?"true":"false"));
			securityManage.setRouterAntiRubNetwork(param, new SetNetworkListener(handler23));
		}
	});
}

private void loadSettings() {
	
	showLoading();
	if (null == securityManage) {
		return;
	} else {
		securityManage.getRouterAntiRubNetwork(new GetNetworkListener(handler23));
	}
	
}
private void applyInfo(RouterSecurityManage.T_RouterAntiRubNetworkInfo routerAntiRubNetworkInfo) {
	// Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" checks the toggle
	// while null, "1" or "yes" leave it unchecked.
	boolean wrongPasswordStatus = Boolean.parseBoolean(routerAntiRubNetworkInfo.EnableAntiRouterCracker);
	boolean crackWifiStatus=Boolean.parseBoolean(routerAntiRubNetworkInfo.EnableAntiWIFICracker);
	wrongPasswordToggle.setChecked(wrongPasswordStatus);
	crackWifiToggle.setChecked(crackWifiStatus);

}
private void showLoading() {
	// One dialog is created lazily and reused by every request, so each show pairs with the
	// dismiss at the end of handleMessage.
	if (tipDialog == null) {
		tipDialog = new TipDialog(StealNetActivity.this);
	}
	tipDialog.show();
}
private class UiHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		try {
			// Returning here skips the dismiss below, so a reply that arrives while the activity
			// is finishing leaves the dialog alone.
			if (StealNetActivity.this.isFinishing()) {
				return;
			}

			switch (msg.what) {
			// 获取网络设置信息
			case getWhat:
				// A null obj means the read failed, because GetNetworkListener fills obj only on
				// success.
				RouterSecurityManage.T_RouterAntiRubNetworkInfo routerAntiRubNetworkInfo = (RouterSecurityManage.T_RouterAntiRubNetworkInfo) msg.obj;
				if (routerAntiRubNetworkInfo == null) {
					ZNotify.Notify(StealNetActivity.this,
							StealNetActivity.this.getString(R.string.setting_fail));
					break;
				}
				applyInfo(routerAntiRubNetworkInfo);
				
				break;
			// 设置防蹭网感知
			case setWhat:
				// The listener boxes its success flag into obj; true shows setting_success, while
				// false shows setting_fail and starts a fresh read.
				Boolean setOk = (Boolean) msg.obj;
				ZNotify.Notify(
						StealNetActivity.this,
						setOk ? StealNetActivity.this
								.getString(R.string.setting_success)
								: StealNetActivity.this
										.getString(R.string.setting_fail));
				if (!setOk) {
					// Re-read the router so the toggles show its actual state again.
					securityManage.getRouterAntiRubNetwork(new GetNetworkListener(handler23));
				}
				
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// Exceptions are swallowed and printed only when logging is switched on; control then
			// falls through to the dismiss below.
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		// Runs after each handled message, including a failed write whose follow-up read is still
		// pending; that read's own message dismisses again.
		tipDialog.dismiss();
	}
}

/**
 * Carries a read result to the handler; a listener built with a null handler drops the result.
 */
private class GetNetworkListener implements RouterSecurityManage.GetRouterAntiRubNetworkListener {

	private Handler handler;

	public GetNetworkListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onRouterAntiRubNetwork(RouterSecurityManage.T_RouterAntiRubNetworkInfo bean, boolean isSuccess) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			// A failed read is sent as getWhat with obj null.
			msg.what = getWhat;
			if (isSuccess) {
				msg.obj = bean;

			} 
			handler.sendMessage(msg);
		}
	}
}
/**
 * Carries a write result to the handler as a setWhat message whose obj is the Boolean success
 * flag.
 */
private class SetNetworkListener implements RouterSecurityManage.SetRouterAntiRubNetworkListener {

	private Handler handler;

	public SetNetworkListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onRouterAntiRubNetwork(boolean isSuccess) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = setWhat;
			msg.obj = isSuccess;

			handler.sendMessage(msg);
		}
	}

}

}
