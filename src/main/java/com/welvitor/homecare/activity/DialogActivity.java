/*
 * Shows one alert dialog that the user cannot cancel, chosen by the integer "action" in the
 * "param" bundle of the starting intent, and receives the replies of requests made with this
 * activity as their listener. onCreate picks one of four dialogs: a message with a link, a plain
 * message, a camera firmware prompt whose release notes load in a WebView, or a fallback with only
 * a title. Each button is handled by a listener object built with this activity. When the firmware
 * path succeeds, a refresh message goes out on the EventBus and the activity finishes.
 */
package com.welvitor.homecare.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.Toast;

import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;
import com.welvitor.homecare.utils.volley.ResponseHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import unnamed.CancelReturnDialogListener;
import unnamed.LookMessageListener;
import unnamed.DismissMessageListener;
import unnamed.ConfirmMessageListener;
import unnamed.PushUpdateWebViewClient;
import unnamed.CancelPushUpdateListener;
import unnamed.ConfirmPushUpdateListener;
import unnamed.CancelDefaultListener;
import unnamed.LookDefaultListener;

/**
 * describe:这个是弹窗的内容。
 *
 */
public class DialogActivity extends Activity implements ResponseHandler.ResponseListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getBundleExtra("param");
		// The intent must carry the "param" bundle. A missing "action" key reads as 0, and the
		// number is turned into a string and then parsed back at the switch.
		String msgAction = bundle.getInt("action") + "";
        
		switch (Integer.valueOf(msgAction)) {
		case EMAction.NOTICE_WITH_URL: {
			String alertUrl = bundle.getString("url");
			String message = bundle.getString("message");
			// The wrapper applies the custom dialog style. Because setCancelable(false) is set,
			// only the two buttons can dismiss the dialog.
			new AlertDialog.Builder(new ContextThemeWrapper(DialogActivity.this, R.style.AlertDialogCustom)).setTitle(R.string.dialog_title_new_msg)
					.setMessage(message)
					.setPositiveButton(R.string.dialog_look, new LookMessageListener(DialogActivity.this, alertUrl))
					.setNegativeButton(R.string.cancel, new CancelReturnDialogListener(DialogActivity.this)).setCancelable(false).show();
             break;
		}
		case EMAction.NOTICE_NORMAL: {
			String message = bundle.getString("message");
			new AlertDialog.Builder(new ContextThemeWrapper(DialogActivity.this, R.style.AlertDialogCustom)).setTitle(R.string.dialog_title_new_msg)
					.setMessage(message).setPositiveButton(R.string.dialog_sure, new ConfirmMessageListener(DialogActivity.this))
					.setNegativeButton(R.string.cancel, new DismissMessageListener(DialogActivity.this)).setCancelable(false).show();
             break;
		}
		case EMAction.UPGRADE_CAMERAROM:
			String url = bundle.getString("fwrlsnoteurl");
			String version = bundle.getString("fwrlsver");
			String oid = bundle.getString("oid");
			// release notes are shown in a WebView inside the dialog
			WebView wv = new WebView(this);
			wv.loadUrl(url);

			wv.setWebViewClient(new PushUpdateWebViewClient(this));
			
			// This dialog has no message text; the WebView passed to setView is its whole body,
			// under the title.
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
			.setTitle(R.string.sure_to_update_camera)	
			.setPositiveButton(R.string.sure, new ConfirmPushUpdateListener(this, oid, version))
			.setNegativeButton(R.string.cancel, new CancelPushUpdateListener(this))			
			.setView(wv).setCancelable(false).show();

            break;
			
		// Any action not matched above falls here, and the dialog shows only the title and two
		// buttons.
		default: {
			new AlertDialog.Builder(new ContextThemeWrapper(DialogActivity.this, R.style.AlertDialogCustom)).setTitle(R.string.dialog_title_new_msg)
					.setPositiveButton(R.string.dialog_look, new LookDefaultListener(DialogActivity.this))
					.setNegativeButton(R.string.cancel, new CancelDefaultListener(DialogActivity.this)).setCancelable(false).show();
			break;
		}
		}
		
	}

	@Override
	public void onSuccess(String url, JSONObject response) {
		
		// Replies for any other path are ignored, so the activity stays open.
		if ("/api/set-camera-fwrefresh".equals(url)) {
			ToastUtil.makeText(this, R.string.update_and_back_2, Toast.LENGTH_SHORT).show();
			// The dialog's host is not reloaded itself; whichever subscriber is registered on the
			// default EventBus receives this message, with the three flags passed as they stand.
			RefreshDeviceListMessage message = new RefreshDeviceListMessage(false, true, false);
			EventBus.getDefault().post(message);

			this.finish();
		}
	}

	@Override
	public void onError(String url) {
		// url is the request's path (ResponseHandler passes no message): a failed update says so,
		// as the camera row's update does, and the dialog closes.
		if ("/api/set-camera-fwrefresh".equals(url)) {
			ToastUtil.makeText(this, R.string.fail_update, Toast.LENGTH_SHORT);
			// The activity closes on this failure just as it does on success.
			this.finish();
		}
	}

}
