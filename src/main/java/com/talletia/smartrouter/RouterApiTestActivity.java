/*
 * Exercises WAN calls on the current CPE device: each onX(View) method shows the loading dialog
 * and starts a CPEWANManage request, and each listener posts its result to WanResultHandler tagged
 * by msg.arg1. The handler turns code 1 (detected type), 2 (WAN config), 3 (bridge set) and 4
 * (WiFi uplink set) into text in resultText and then dismisses the dialog.
 */
package com.talletia.smartrouter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talletia.smartrouter.business.RouterSetJsonApi;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWANManage;

public class RouterApiTestActivity extends HomecareActivity {

	public CPEWANManage wanManage;
	public TipDialog loadingDialog;
	public TextView resultText;
	public Handler resultHandler;

	public RouterApiTestActivity() {
		super(R.string.null_tilte, RouterApiTestActivity.class, 2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_router_api_test);
		resultText = (TextView) findViewById(R.id.result);
		loadingDialog = new TipDialog(this);
		CPEDevice cpeDeivce = CPEManage.getInstance().getCurrentCPEDeivce();
		this.wanManage = new CPEWANManage(cpeDeivce);
		// Created on the main thread during onCreate, so results posted by the listeners are
		// applied to the views on that thread.
		resultHandler = new WanResultHandler();
	}

	/**
	 * 自动侦测
	 */
	public void onDetect(View view) {
		loadingDialog.show();
		wanManage.tryGetWANType(wanTypeListener);
	}

	/**
	 * 获取WAN连接配置
	 */
	public void onGetWan(View view) {
		loadingDialog.show();
		wanManage.tryGetWANConfigStatus(new GetWanResultConfigListener(resultHandler));
	}

	/**
	 * Sends the detection result tagged with arg1 1; msg.what is left at its default of 0, since
	 * WanResultHandler switches on arg1 only.
	 */
	public CPEWANManage.GetWANTypeListener wanTypeListener = new CPEWANManage.GetWANTypeListener() {
		@Override
		public void onGetWANType(CPEWANManage.WANDetectType wanDetectType) {
			Message msg = invokeGetHandlerOfRouterApiTestActivity(RouterApiTestActivity.this).obtainMessage();
			msg.obj = wanDetectType;
			msg.arg1 = 1;
			invokeGetHandlerOfRouterApiTestActivity(RouterApiTestActivity.this).sendMessage(msg);
		}
	};

	public class WanResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// An arg1 outside 1 to 4 changes no text but still dismisses the loading dialog.
			switch (msg.arg1) {
				case 1:
					CPEWANManage.WANDetectType wanDetectType = (CPEWANManage.WANDetectType) msg.obj;
					// A null result from detection or from the config read shows the generic
					// fetch-failure string instead of a value.
					if (wanDetectType == null) {
						resultText.setText(R.string.setwan_get_data_fault);
					} else {
						resultText.setText("自动侦测结果：" + wanDetectType.getWANDetectTypeValue());
					}
					break;
				case 2:
					CPEWANManage.CPEWAN wan = (CPEWANManage.CPEWAN) msg.obj;
					if (wan != null) {
						resultText.setText("当前wan连接：" + wan.getWANType());
					} else {
						resultText.setText(R.string.setwan_get_data_fault);
					}
					break;
				case 3:
					// Codes 3 and 4 unbox msg.obj as a Boolean, so the listeners that use those
					// codes must attach one.
					if ((Boolean) msg.obj) {
						resultText.setText("桥接设置成功");//桥接设置成功
					} else {
						resultText.setText("桥接设置失败");
					}
					break;
				case 4:
					if ((Boolean) msg.obj) {
						resultText.setText("中继设置成功");//中继设置成功
					} else {
						resultText.setText("中继设置失败");
					}
					break;
			}
			loadingDialog.dismiss();
		}
	}

	public class GetWanResultConfigListener implements CPEWANManage.GetWANConfigListener {
		public Handler handler;

		public GetWanResultConfigListener(Handler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onGetWANConfig(CPEWANManage.CPEWAN wanResult) {
			Message msg = this.handler.obtainMessage();
			msg.obj = wanResult;
			msg.arg1 = 2;
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * Used by wanTypeListener to reach resultHandler at callback time, after onCreate has set it.
	 */
	public static Handler invokeGetHandlerOfRouterApiTestActivity(RouterApiTestActivity activity) {
		return activity.resultHandler;
	}

	/**
	 * 设置桥接
	 */
	public void onSetBridge(View view) {
		// Both set calls share the SetWanSpeedListener interface; arg1 3 here versus 4 in
		// SetWanWifiUpListener keeps their results apart in the handler.
		wanManage.setWanBridge(new SetWanBridgeListener(resultHandler), RouterSetJsonApi.setBridgeJson(null, 1));
		loadingDialog.show();
	}

	/**
	 * Maps the bridge reply to arg1 3, so the handler reports it with the bridge success or
	 * failure text.
	 */
	public class SetWanBridgeListener implements CPEWANManage.SetWanSpeedListener {
		public Handler handler;

		public SetWanBridgeListener(Handler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onSetWanSpeed(boolean boolVal) {
			Message msg = this.handler.obtainMessage();
			msg.obj = boolVal;
			msg.arg1 = 3;
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * 设置wan wifi上联
	 */
	public void onSetWifi(View view) {
		loadingDialog.show();
		wanManage.setWanWifiUp(new SetWanWifiUpListener(resultHandler), RouterSetJsonApi.setUpWlanSwichJson(null, 1));
	}

	/**
	 * Same interface as SetWanBridgeListener; arg1 4 marks the reply as a WiFi uplink result.
	 */
	public class SetWanWifiUpListener implements CPEWANManage.SetWanSpeedListener {
		public Handler handler;

		public SetWanWifiUpListener(Handler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onSetWanSpeed(boolean boolVal) {
			Message msg = this.handler.obtainMessage();
			msg.obj = boolVal;
			msg.arg1 = 4;
			this.handler.sendMessage(msg);
		}

	}

	/**
	 * 获取所有wifi热点（目前仅显示加载框）
	 */
	public void onGetSSIDS(View view) {
		loadingDialog.show();

	}
}
