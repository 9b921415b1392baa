/*
 * Builds and shows modal dialogs from a layout with title, message, confirm and optional cancel
 * views. It returns a wrapper around the dialog and its message and title views so callers can
 * change text or close it later. Every showDialog overload ends in the eight-argument version,
 * with R.layout.encrypt_dialog as the default layout. The overloads differ in whether the back key
 * is blocked and whether confirm dismisses. Instance setters and show swallow any exception and
 * print it only when logging is on.
 */
package com.welvitor.homecare.utils;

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
	public AlertDialog dialog;
	public TextView mes;
	public TextView title;

	/**
	 * Fields are filled by the full showDialog, so setters act on the views of the visible dialog.
	 */
	public DialogUtil(AlertDialog dialog, TextView mes, TextView title) {
		this.dialog = dialog;
		this.mes = mes;
		this.title = title;
	}

	/**
	 * 创建对话框
	 */
	public static AlertDialog createDialog(Context context) {
		AlertDialog dialogs = new AlertDialog.Builder(context, R.style.dialogStyle).create();

		// 设置对话框的大小
		Window window = dialogs.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();

		// Multiplies before dividing to keep precision: a 1080 px wide screen gives 1080*5/6 = 900
		// px.
		attributes.width = context.getResources().getDisplayMetrics().widthPixels * 5 / 6;
		attributes.dimAmount = 0.3f;
		window.setAttributes(attributes);
		// Touches outside never close the dialog, so it ends only through a button, back when not
		// blocked, or close().
		dialogs.setCanceledOnTouchOutside(false);
		return dialogs;
	}

	public static void showDialog(final Context context, String title) {
		showDialog(context, title, "", null, null);
	}

	/**
	 * 关闭dialog
	 */
	public void close() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	/**
	 * dialog提示content
	 * 
	 * @param strId
	 *            需要的为string的id
	 */
	public void setContentText(int strId) {
		// Failures, such as a null view when the object was built directly, are swallowed here;
		// setTitle and show follow the same pattern.
		try {
			mes.setText(strId);
		} catch (Exception e) {
			if(LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * dialog提示content
	 * 
	 * @param str
	 *            需要的为string的string
	 */
	public void setContentText(String str) {
		try {
			mes.setText(str);
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * dialog标题
	 * 
	 * @param str
	 *            需要的为string的string
	 */
	public void setTitle(String str) {
		try {
			title.setText(str);
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * show dialog
	 */
	public void show() {
		try {
			dialog.show();
		} catch (Exception e) {
			if(LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty title keeps the label defined in the layout, and a null listener makes the click
	 * only dismiss or do nothing.
	 */
	public static class Button {
		public ButtonClickListener clickListener;
		public String title;

		public Button(String title, ButtonClickListener clickListener) {
			this.title = title;
			this.clickListener = clickListener;
		}

	}

	/**
	 * 弹出dialog对话框
	 * 
	 * @param context
	 * @param titleStr
	 *            需要显示的标题
	 * @param content
	 *            需要显示的内容
	 */
	public static void showDialog(final Context context, String titleStr, String content) {
		showDialog(context, titleStr, content, null, null);
	}

	/**
	 * 弹出dialog对话框,默认屏蔽返回键，点击确认按钮后自动关闭
	 * 
	 * @param context
	 * @param content
	 * @param ensure
	 *            确认按钮，点击时回调其ButtonClickListener
	 * @param cancel
	 *            当不为null，将显示两个按钮
	 */
	public static DialogUtil showDialog(final Context context, String title, String content, final Button ensure,
			final Button cancel) {
		// notCancel false blocks the back key; autoClose true makes the confirm button dismiss
		// after its callback.
		return showDialog(context, title, content, ensure, cancel, false, true);
	}

	/**
	 * 弹出dialog对话框，点击确认按钮后不自动关闭
	 * 
	 * @param context
	 * @param content
	 *            需要显示的内容
	 * @param ensure
	 *            确认按钮，为null时显示R.string.I_get_it
	 * @param cancel
	 *            当cancel不为null时，才显示取消按钮，为null时，只显示ensure
	 * @param notCancel
	 *            为false时屏蔽返回键
	 */
	public static DialogUtil showDialog(final Context context, String title, String content, final Button ensure,
			final Button cancel, boolean notCancel) {

		// The confirm button leaves the dialog open, so the caller must close it through the
		// returned DialogUtil or the cancel button.
		return showDialog(context, R.layout.encrypt_dialog, title, content, ensure, cancel, notCancel, false);

	}

	/** With the given layout; stays open after confirm. */
	public static DialogUtil showDialog(final Context context, int layoutId, String title, String content,
			final Button ensure, final Button cancel, boolean notCancel) {
		return showDialog(context, layoutId, title, content, ensure, cancel, notCancel, false);
	}

	public static DialogUtil showDialog(final Context context, String title, String content, final Button ensure,
			final Button cancel, boolean notCancel, boolean autoClose) {

		return showDialog(context, R.layout.encrypt_dialog, title, content, ensure, cancel, notCancel, autoClose);

	}

	/**
	 * 弹出dialog对话框
	 * 
	 * @param context
	 * @param layoutId
	 *            dialog布局文件id
	 * @param content
	 *            需要显示的内容
	 * @param ensure
	 *            确认按钮，点击时回调其ButtonClickListener
	 * @param cancel
	 *            当不为null，将显示两个按钮
	 * @param notCancel
	 *            为false时屏蔽返回键
	 * @param clickBottomDissmiss
	 *            点击确认按钮后自动消失
	 */
	public static DialogUtil showDialog(final Context context, int layoutId, String title, String content,
			final Button ensure, final Button cancel, boolean notCancel, boolean clickBottomDissmiss) {

		final AlertDialog dialog = createDialog(context);

		// When back is blocked, only its first event, with repeat count 0, is consumed; other keys
		// and repeated events return false for default handling.
		if (!notCancel) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						return true;
					}
					return false;
				}

			});
		}

		View view = View.inflate(context, layoutId, null);
		final ImageView pic = (ImageView) view.findViewById(R.id.picture);
		// The picture view may be missing from a layout; its icon depends on whether a cancel
		// button is given.
		if (pic != null) {
			if (cancel != null) {
				pic.setImageResource(R.drawable.camera_failure_pay);
			} else {
				pic.setImageResource(R.drawable.camera_failure_success);
			}
		}
		// Unlike the picture, the title, message, confirm, divider and cancel views are used
		// without null checks, so any layout passed in must define them.
		TextView titleText = (TextView) view.findViewById(R.id.title);
		titleText.setText(title);
		TextView mes = (TextView) view.findViewById(R.id.message);
		// Null or empty content hides the message view instead of leaving a blank line.
		if (content == null || content.length() == 0) {
			mes.setVisibility(View.GONE);
		} else {
			mes.setText(content);
		}
		TextView ensureV = (TextView) view.findViewById(R.id.ensure);

		// A null ensure still shows a confirm button labelled R.string.I_get_it, and an ensure
		// with an empty title keeps the layout's text.
		if (null == ensure) {
			ensureV.setText(R.string.I_get_it);
		}
		else {
			if (!TextUtils.isEmpty(ensure.title)) {
				ensureV.setText(ensure.title);
			}
		}

		ensureV.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before any dismiss, so it sees the dialog still showing.
				if (ensure != null && ensure.clickListener != null) {
					ensure.clickListener.onClick();
				}
				if (clickBottomDissmiss) {
					dialog.dismiss();
				}
			}

		});
		View divde = view.findViewById(R.id.divider);
		TextView cancelV = (TextView) view.findViewById(R.id.cancel);
		if (cancel == null) {
			// Hiding the divider with the cancel view leaves a single confirm button without a
			// stray separator.
			divde.setVisibility(View.GONE);
			cancelV.setVisibility(View.GONE);
		} else {
			divde.setVisibility(View.VISIBLE);
			cancelV.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(cancel.title)) {
				cancelV.setText(cancel.title);
			}
		}

		cancelV.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancel != null && cancel.clickListener != null) {
					cancel.clickListener.onClick();
				}
				// Cancel always dismisses after its callback, whatever clickBottomDissmiss says.
				dialog.dismiss();
			}
		});

		dialog.show();
		// The view is set after show() because AlertDialog installs its own content when first
		// shown, which would replace a view set earlier; width repeats the five-sixths rule.
		dialog.setContentView(view,
				new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 5 / 6,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		return new DialogUtil(dialog, mes, titleText);
	}

	public interface ButtonClickListener {
		/**
		 * 点击按钮事件
		 */
		public void onClick();

	}
}
