/*
 * Shows a router's lamp switch and lets the user turn it on or off, by one of two request paths
 * chosen by the isSubRouter intent extra. A sub-router is read and written through JSON get and
 * set calls addressed by its MAC; otherwise RouterManage does the work through its two listeners.
 * Every result, from either path, is turned into a Message on the single handler. LampHandler then
 * dismisses the wait dialog, shows or hides the lamp row and sets or reverts the toggle. onCreate
 * creates the handler and dialog before initViews and the first query, because the callbacks post
 * to handler.
 */
package com.talletia.smartrouter;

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
import com.talletia.smartrouter.business.RouterGetJsonApi;
import com.talletia.smartrouter.business.RouterSetJsonApi;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;
import com.welvitor.homecare.utils.RouterUtils;

import lib.zte.router.business.CPEManage;
import lib.zte.router.business.RouterManage;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class RouterExtendLampActivity extends HomecareActivity implements JudgeBottomDialog.OnCancleListener {

	/**
	 * Chooses the request path for both reading and setting; read once in onCreate.
	 */
	private boolean subRouter;
	private RouterManage routerManage;
	private TipDialog tipDialog;
	private RelativeLayout lampLayout;
	private ToggleButton lampToggle;
	
	private RouterManage.GetLampStateListener getLampStateListener;
	private RouterManage.SetLampStateListener setLampListener;
	public Handler handler;

	/**
	 * Message codes sent to handler and used as case labels in LampHandler, so they must stay
	 * distinct compile-time constants.
	 */
	private final int messageSetOk = 0;
	private final int messageSetFailed = 1;
	private final int messageLampOn = 2;
	private final int messageLampHide = 3;
	private final int messageGetFailed = 4;
	private final int messageFallback = 5;

	private Toolbar toolbar;
	private TextView titleView;
	/**
	 * Replaced in onCreate by the "mac" extra, which is null if the extra is absent.
	 */
	private String routerMac = "";

	public RouterExtendLampActivity() {
		super(R.string.null_tilte, RouterExtendLampActivity.class, 2);
	}

	/**
	 * Sends one get request for the sub-router light and maps its result to a Message for handler:
	 * messageLampOn with the Switch state as obj, or messageGetFailed with obj false.
	 */
	private void queryLampState(String mac) {

		CPEManage.getInstance().getCurrentCPEDeivce().callGetParmMethod(RouterGetJsonApi.getSubRouterLight(null, mac), RouterWorkThread.getInstance().getMyHandler(new ZCallback() {

			@Override
			public void handleMessage(ZNetResult mResult) {
				Message message = handler.obtainMessage();
				// A missing result or a non-OK result type fails before any parsing.
				if((mResult == null ) || (mResult.resultTpe != ZNetResult.RESULT_TYPE.RESULT_OK )){
	            	message.what = messageGetFailed;
	            	message.obj = false;
	            	handler.sendMessage(message);
	                return;
	            }
				
				boolean result = false;
				if(mResult.response != null){
					// A null response leaves result false, so it is reported as a failure.
					result = ZResponse.parseResponse(mResult.response).getResult();
				}
				
				if(!result){
					message.what = messageGetFailed;
					message.obj = false;
				}else{
					try {
						// Reads result[0].ParamList; a missing key or an empty array throws
						// JSONException, which is caught below as a failure.
						JSONArray paramList = mResult.response.getJSONArray("result").getJSONObject(0).getJSONArray("ParamList");
						message.what = messageLampOn;
						// Only "true", in any case, gives an on state; any other value gives
						// false.
						boolean status = "true".equalsIgnoreCase(RouterUtils.getValue(paramList, "Switch"));
						message.obj = status;
					} catch (JSONException e) {
						if(LogSwitch.isLogOn){
							e.printStackTrace();
						}
						message.what = messageGetFailed;
						message.obj = false;
					}
				}
				
				handler.sendMessage(message);
			}
		}));
	}
	
	private void initViews() {
		lampToggle = (ToggleButton) findViewById(R.id.settings_router_lamp_toggle);
		lampLayout = (RelativeLayout) findViewById(R.id.settings_router_lamp_layout);
		
		lampToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown before the request; each result message dismisses it.
				tipDialog.show();
				if(subRouter){
					CPEManage.getInstance().getCurrentCPEDeivce().callSetParmMethod(RouterSetJsonApi.setSubRouterLight(null, lampToggle.isChecked(),routerMac), RouterWorkThread.getInstance().getMyHandler(new ZCallback() {

						@Override
						public void handleMessage(ZNetResult mResult) {
							Message message = handler.obtainMessage();
							boolean result = false;
							if(mResult != null && mResult.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK && mResult.response != null){
								result = ZResponse.parseResponse(mResult.response).getResult();
							}
							
							if(!result){
								message.what = messageSetFailed;
							}else{
								message.what = messageSetOk;
							}
							handler.sendMessage(message);
						}
					}), 10, false, false);
				}else{
					// The toggle has already flipped on click, so isChecked() is the state being
					// requested.
					routerManage.setLampState(lampToggle.isChecked(), setLampListener);
				}
			}
		});

		getLampStateListener = new RouterManage.GetLampStateListener() {
			@Override
			public void onGetLampState(int error, boolean state) {
				if (handler != null) {
					Message msg = handler.obtainMessage();
					// Error codes 2 and 3 count as a failed read; any other code is taken as
					// success. In both cases state is passed as obj.
					if (error == 2 || error == 3) {
						msg.what = messageGetFailed;
					} else {
						msg.what = messageLampOn;
					}
					
					msg.obj = state;
					handler.sendMessage(msg);
				}
			}
		};

		setLampListener = new RouterManage.SetLampStateListener() {

			@Override
			public void onSetLampState(boolean result) {
				if (handler != null) {
					Message msg = handler.obtainMessage();
					if(result) {
						msg.what = messageSetOk;
					} else {
						msg.what = messageSetFailed;
					}
					handler.sendMessage(msg);
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.router_lamp_settings);
		
		toolbar = (Toolbar)findViewById(R.id.toolbar_actionbar_portrait);
		// Must exist before initViews and the first query, since every callback posts to it.
		handler = new LampHandler();
		tipDialog = new TipDialog(this);
		tipDialog.show();
		
		titleView = (TextView)findViewById(R.id.myTitle);
		titleView.setText(R.string.router_switch_lamp);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Defaults to the RouterManage path when the extra is missing.
		subRouter = getIntent().getBooleanExtra("isSubRouter", false);
		routerMac = getIntent().getStringExtra("mac");
		routerManage = CPEBusinessAdapterAdapter.getRouterManage(CPEManage.getInstance().getCurrentCPEDeivce());
		initViews();
		if(subRouter){
			queryLampState(routerMac);
		}else{
			routerManage.getLampState(getLampStateListener);
		}
		
		RouterEventReporter.setRouterEvent("RTLedSwitch");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Drops pending results so none are handled after finish().
			handler.removeCallbacksAndMessages(null);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		// Dismissed here so the dialog does not outlive the visible activity.
		tipDialog.dismiss();
		super.onStop();
	}

	/**
	 * 检测失败提示结果显示，判断网络问题
	 */
	private void showErrorDialog() {
		JudgeBottomDialog.getErrorDlgInstance(RouterExtendLampActivity.this,
				this).show();
	}

	@Override
	public void onCancle() {
		finish();
	}

	/**
	 * Applies the results of lamp state queries and changes to the views.
	 */
	class LampHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				// Results that arrive while the activity is closing are ignored.
				if(isFinishing()){
					return;
				}
				
				switch (msg.what) {
				case messageSetOk:
					tipDialog.dismiss();
					lampLayout.setVisibility(View.VISIBLE);
					break;
					
				case messageSetFailed:
					tipDialog.dismiss();
					lampLayout.setVisibility(View.VISIBLE);
					// Undoes the flip the ToggleButton made on click, so the toggle again matches
					// the lamp.
					lampToggle.setChecked(!lampToggle.isChecked());
					ZNotify.Notify(RouterExtendLampActivity.this, getString(R.string.setting_fail));
					break;
	
				case messageLampOn:
					tipDialog.dismiss();
					lampLayout.setVisibility(View.VISIBLE);
					// A null obj is treated as off.
					if (msg.obj != null && (Boolean) msg.obj) {
						lampToggle.setChecked(true);
					} else {
						lampToggle.setChecked(false);
					}
					break;
	
				case messageLampHide:
					tipDialog.dismiss();
					lampLayout.setVisibility(View.GONE);
					break;

				case messageGetFailed:
				case messageFallback:
					tipDialog.dismiss();
					showErrorDialog();
					// The senders shown never set arg1, so it stays 0 and the else branch runs:
					// the row is shown and the toggle is flipped.
					if(msg.arg1 == 1){
						lampLayout.setVisibility(View.GONE);
					}else{
						lampLayout.setVisibility(View.VISIBLE);
						lampToggle.setChecked(!lampToggle.isChecked());
					}
					
					break;
				}
			} catch (Exception e) {
				if(LogSwitch.isLogOn){
					e.printStackTrace();
				}
			}
		}
	}
}
