/*
 * Shows a "camera network is fine" notice without using the AlertDialog window itself. It builds a
 * separate full-width Dialog whose single button calls the listener's cancel and then closes it.
 * The overridden show and dismiss act on that inner dialog, and every key press is consumed, so
 * only the button closes it.
 */
package com.welvitor.homecare.utils.diagnosis.cameraNetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;

/**
 * 摄像机网络正常提示对话框
 */
public class CameraStateOKDialog extends AlertDialog {

	public Dialog dialog;
	public Context context;
	public final StateListener listener;

	public CameraStateOKDialog(Context context, final StateListener listener) {
		super(context);

		dialog = new Dialog(context, R.style.upgrade_dialog_type);

		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout msgLayout = (LinearLayout) inflater.inflate(R.layout.camera_state_ok_dialog, null);
		Button setNet = (Button) msgLayout.findViewById(R.id.setnet);

		setNet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (listener != null) {
						listener.cancel();
					}
					// Inside the anonymous listener this calls the outer overridden dismiss, which
					// closes the inner dialog.
					dismiss();
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
			}
		});

		dialog.setContentView(msgLayout);
		dialog.setCanceledOnTouchOutside(false);

		this.context = context;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every key, including Back, so no key can close the
				// dialog.
				return true;
			}
		});
		// The click handler captures the constructor parameter, not this field, so assigning it
		// last does not affect the button.
		this.listener = listener;
	}

	@Override
	public void dismiss() {
		try {
			// With an Activity context the dialog is dismissed only if it is showing; any other
			// context dismisses it unconditionally.
			if (context instanceof Activity) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} else {
				dialog.dismiss();
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void show() {
		try {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				// Showing a dialog over a finishing activity can fail, so this is skipped in that
				// case.
				if (!activity.isFinishing()) {
					dialog.show();
				}
			} else {
				dialog.show();
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Called when the dialog's button is pressed, before the dialog closes.
	 */
	public interface StateListener {
		public void cancel();
	}
}
