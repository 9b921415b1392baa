package com.welvitor.homecare.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvitor.homecare.ui.cloudpayment.CloudPaymentActivity;

import lib.zte.homecare.znative.CylaRo;

/**
 * Where the WeChat SDK delivers a pay answer: hands its error code on to the payment screen
 * (CloudPaymentActivity.INPUT_PAY_RESULT, 0 = paid), which confirms the order or shows the failure.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, CylaRo.getInstence().getWxPayID());   // as the payment screen asked WeChat
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			startActivity(new Intent(this, CloudPaymentActivity.class)
					.putExtra(CloudPaymentActivity.INPUT_PAY_RESULT, resp.errCode)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
		finish();
	}
}
