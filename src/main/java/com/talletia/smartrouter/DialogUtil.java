/*
 * Builds modal dialogs with a title, an optional message, a confirm button and an optional cancel
 * button. The static showDialog overloads fill in defaults and call the eight-argument version.
 * That version creates the window with createDialog, inflates the layout, wires both buttons,
 * shows the dialog and returns a com.welvitor.homecare.utils.DialogUtil built from the dialog and
 * its text views. Instances of this class keep a dialog and its two text views so that callers can
 * change the text, show the dialog again or close it.
 */
package com.talletia.smartrouter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;

public class DialogUtil {
	private AlertDialog dialog;
	private TextView titleView;
	private TextView contentView;

	public DialogUtil(AlertDialog dialog, TextView contentView, TextView titleView) {
		this.dialog = dialog;
		this.contentView = contentView;
		this.titleView = titleView;
	}

	/**
	 * The width is 5/6 of the screen; for example, 1080 px gives 900 px. The background is dimmed
	 * to 0.3, and a touch outside the dialog does not close it.
	 */
	public static AlertDialog createDialog(Context context){
		AlertDialog dialog=new AlertDialog.Builder(context, R.style.dialogStyle).create();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = 5 * context.getResources().getDisplayMetrics().widthPixels / 6;  //设置dialog宽度为屏幕的5/6
		lp.dimAmount=0.3f;   //设置背景变暗程度
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void showDialog(Context context,String title){
		showDialog(context, title, "", null, null);
	}

	public static void showDialog(Context context,String title,String content){
		showDialog(context, title, content,null,null);
	}

	/**
	 * Defaults: the Back key does not close the dialog (cancel false) and the confirm button
	 * closes it (ensureClose true).
	 */
	public static com.welvitor.homecare.utils.DialogUtil showDialog(Context context, String title, String content, Button ensureBtn, Button listener){
		return showDialog(context, title, content, ensureBtn, listener, false, true);
	}

	/**
	 * This overload passes ensureClose false, so the confirm button runs its listener but leaves
	 * the dialog open.
	 */
	public static com.welvitor.homecare.utils.DialogUtil showDialog(Context context, String title, String content, Button ensureBtn, Button listener, boolean cancel){
		return showDialog(context, com.welvitor.homecare.R.layout.encrypt_dialog, title, content, ensureBtn, listener, cancel, false);
	}

	public static com.welvitor.homecare.utils.DialogUtil showDialog(Context context, String title, String content, Button ensureBtn, Button listener, boolean cancel, boolean ensureClose){
		return showDialog(context, com.welvitor.homecare.R.layout.encrypt_dialog, title, content, ensureBtn, listener, cancel, ensureClose);
	}

	public static com.welvitor.homecare.utils.DialogUtil showDialog(Context context, int viewId, String title, String content, final Button ensureBtn, final Button listener, boolean cancel, final boolean ensureClose){
		final AlertDialog dialog=createDialog(context);
		// Returning true for the first Back key event consumes it, so Back cannot dismiss the
		// dialog; other keys are not consumed.
		if(!cancel){   //点击返回按钮不关闭对话框
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0;
				}
			});
		}
		View v = View.inflate(context, viewId, null);
		ImageView pictureView = (ImageView) v.findViewById(R.id.picture);
		// The picture depends on whether a cancel button was given.
		if (pictureView != null)
			pictureView.setImageResource(listener != null ? R.drawable.camera_failure_pay : R.drawable.camera_failure_success);
		TextView titleView=(TextView) v.findViewById(com.taobao.accs.R.id.title);
		titleView.setText(title);

		TextView contentView=(TextView) v.findViewById(com.taobao.accs.R.id.message);
		if (content == null || content.length() == 0)
			contentView.setVisibility(View.GONE);
		else
			contentView.setText(content);

		TextView textViewSure=(TextView) v.findViewById(R.id.ensure);
		// A null ensureBtn gets the default label; a given button with an empty title keeps the
		// layout's own text.
		if (ensureBtn == null) {
			textViewSure.setText(R.string.I_get_it);
		} else if (!TextUtils.isEmpty(ensureBtn.title)) {
			textViewSure.setText(ensureBtn.title);
		}
		textViewSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ensureBtn != null && ensureBtn.clickListener != null) {
					ensureBtn.clickListener.onClick();
				}
				if(ensureClose)
					dialog.dismiss();
			}
		});

		View view = v.findViewById(R.id.divider);
		TextView textViewCancel=(TextView) v.findViewById(R.id.cancel);
		// Without a cancel button, both the divider and the cancel text are hidden. When tapped,
		// the cancel button always dismisses the dialog after calling its listener.
		if (listener == null) {
			view.setVisibility(View.GONE);
			textViewCancel.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			textViewCancel.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(listener.title)) {
				textViewCancel.setText(listener.title);
			}
		}
		textViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null && listener.clickListener != null) {
					listener.clickListener.onClick();
				}
				dialog.dismiss();
			}
		});

		dialog.show();
		// Set after show, because AlertDialog builds its default content when first shown; setting
		// the view here replaces that content and applies the 5/6 width.
		dialog.setContentView(v, new ViewGroup.LayoutParams(5 * context.getResources().getDisplayMetrics().widthPixels / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new com.welvitor.homecare.utils.DialogUtil(dialog, contentView, titleView);
	}

	/**
	 * Describes one dialog button: a null or empty title keeps the layout's label, and
	 * clickListener may be null.
	 */
	public static class Button {

		public String title;

		public ButtonClickListener clickListener;

		public Button(String title, ButtonClickListener clickListener) {
			this.title = title;
			this.clickListener = clickListener;
		}
	}

	public interface ButtonClickListener {
		void onClick();
	}


	/**
	 * Any exception from updating the view is swallowed, and its stack trace is printed only when
	 * LogSwitch.isLogOn is set; the same holds for setContentText and show.
	 */
	public void setTitle(String title) {
		try {
			titleView.setText(title);
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	public void setContentText(int id) {
		try {
			contentView.setText(id);
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	public void setContentText(String msg) {
		try {
			contentView.setText(msg);
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	public void show() {
		try {
			dialog.show();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the methods above, this guards with a null check instead of catching exceptions.
	 */
	public void close() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
