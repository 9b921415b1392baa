/*
 * Lets the user change the router administrator password. On creation it asks the current device's
 * RouterManage for the stored password. The save menu item submits a new one after checking the
 * old-password field against that password and the new field against its confirmation. Router
 * listeners never touch views: each packs its result into a Message for ResultHandler, which
 * updates currentPassword and passwordChanged, shows the failure dialogs and dismisses the loading
 * dialog. When the screen was opened with the modify-password title, finish() hands
 * passwordChanged and the typed new password back to the caller.
 */
package com.talletia.smartrouter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;

import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.RouterManage;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZUtil;

/**
 * Implements JudgeBottomDialog.OnCancleListener so the error and not-supported dialogs can close
 * the screen through onCancle().
 */
public class RouterAdministratorActivity extends HomecareActivity implements JudgeBottomDialog.OnCancleListener {
	public final static String TAG = RouterAdministratorActivity.class.getSimpleName();
	/**
	 * Message codes carried in msg.what and handled by ResultHandler; MSG_SET_SUCCESS is sent for
	 * every set reply, and the Boolean in msg.obj tells success from failure.
	 */
	public final static int MSG_GET_SUCCESS = 0;
	public final static int MSG_SET_SUCCESS = 1;
	public final static int MSG_NOT_SUPPORT = 2;
	public final static int MSG_GET_FAILED = 3;

	// 密码是否已修改成功，finish()时回传
	public boolean passwordChanged;
	public LinearLayout tipsLayout;
	public EditText oldPasswordEdit;
	public EditText newPasswordEdit;
	public EditText confirmPasswordEdit;
	// 密码强度
	public LinearLayout passwordStrengthLayout;
	public TextView passwordStrengthText;
	public View dividerView;
	public String title;
	// toolbar
	public TextView titleView;
	public Toolbar toolbar;
	public RouterManage routerManage;
	public TipDialog loadingDialog;

	/**
	 * Password last read from or last set on the router; the save action compares the old-password
	 * field against it, and it stays null until a successful read or set stores a value.
	 */
	public String currentPassword;
	public Handler resultHandler;

	public RouterAdministratorActivity() {
		super(R.string.null_tilte, RouterAdministratorActivity.class, 2);
	}

	@Override
	public boolean isRouter() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps this password screen out of screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_router_administrator);
		title = getIntent().getStringExtra("title");
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		titleView = (TextView) findViewById(R.id.myTitle);
		titleView.setText(title);
		if (!Utils.isChineseSystem(this)) {
			titleView.setTextSize(18);
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//initView
		initView();
		//initData
		loadingDialog = new TipDialog(this);
		// The loading dialog stays up until ResultHandler processes the read result, including the
		// failure message posted when no RouterManage is available.
		loadingDialog.show();

		// The handler must exist before getAdministrator is called, because the listener captures
		// it and the failure branch posts to it directly; it is created here during onCreate, so
		// it is bound to the main thread's Looper.
		resultHandler = new ResultHandler();
		CPEDevice cpeDeivce = CPEManage.getInstance().getCurrentCPEDeivce();
		routerManage = CPEBusinessAdapterAdapter.getRouterManage(cpeDeivce);
		if (routerManage != null) {
			routerManage.getAdministrator(new MyGetAdministratorListener(resultHandler));
		} else {
			// Having no RouterManage for the current device is treated like a failed read, which
			// ends in the error dialog.
			resultHandler.sendEmptyMessage(MSG_GET_FAILED);
		}
		//-上报-S
		RouterEventReporter.setRouterEvent("RTAdminPwd");
		//-上报-E
	}

	public class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Once the activity is finishing the message is dropped, and that includes the
				// loading-dialog dismissal at the end.
				if (isFinishing()) {
					return;
				}
				switch (msg.what) {
					case MSG_GET_SUCCESS:
						// 获取成功
						currentPassword = (String) msg.obj;
						break;
					case MSG_SET_SUCCESS:
						// A false reply changes nothing here, but it still falls through to
						// dismissing the loading dialog.
						if ((Boolean) msg.obj) {// 是否设置成功
							// Set only when the router takes the change; finish() reports this flag.
							passwordChanged = true;
							ZNotify.Notify(RouterAdministratorActivity.this,
									getString(R.string.router_administrator_success));
							// 将新密码赋值给旧密码
							currentPassword = getNewPasswordEdit(RouterAdministratorActivity.this).getText().toString();
							//-上报-S
							RouterEventReporter.setRouterEvent("RTSetAdminPwdOK");
							//-上报-E
						}
						break;
					case MSG_NOT_SUPPORT:
						invokeShowCancelDialog(RouterAdministratorActivity.this);
						break;
					case MSG_GET_FAILED:
						invokeShowErrorDialog(RouterAdministratorActivity.this);
						break;
				}
				// Dismissal runs for every message code, so each read or set reply closes the
				// dialog opened before its request.
				invokeGetLoadingDialog(RouterAdministratorActivity.this).dismiss();
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.smart_router_menu, menu);
		// Only the save action is shown; refresh is hidden on this screen.
		menu.findItem(R.id.smart_menu_save).setVisible(true);
		menu.findItem(R.id.smart_menu_refresh).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {//返回键
			finish();
			return true;
		} else if (id == R.id.smart_menu_save) {
			// 验证旧密码是否相同
			if (!oldPasswordEdit.getText().toString().equals(currentPassword)) {
				ToastUtil.makeText(getResources().getText(R.string.router_administrator_old_noequal), 1000);
			} else if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
				ToastUtil.makeText(getResources().getText(R.string.router_administrator_new_noequal), 1000);
			} else {
				// 提交
				loadingDialog.show();
				routerManage.setAdministrator(newPasswordEdit.getText().toString(), setAdministratorListener);
				//-上报-S
				RouterEventReporter.setRouterEvent("RTSaveAdminPwd");
				//-上报-E
			}
		}
		// The save action also falls through to the superclass result; only the home action
		// returns early.
		return super.onOptionsItemSelected(item);

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		tipsLayout = (LinearLayout) findViewById(R.id.admin_password_setting_tips);// tips区域
		oldPasswordEdit = (EditText) findViewById(R.id.old_password_textview);
		dividerView = findViewById(R.id.divider_confirm);
		newPasswordEdit = (EditText) findViewById(R.id.new_password_textview);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_textview);
		passwordStrengthText = (TextView) findViewById(R.id.password_strength_textview);
		passwordStrengthLayout = (LinearLayout) findViewById(R.id.password_strength_layout);
		// Each edit of the new password hides the confirm divider and shows the strength row, and
		// nothing shown here hides that row again.
		newPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dividerView.setVisibility(View.GONE);
				passwordStrengthLayout.setVisibility(View.VISIBLE);
				// 判断密码强度并显示对应文字
				int strength = ZUtil.getPasswordStrength(String.valueOf(s), 6);
				switch (strength) {
					case 0:
						passwordStrengthText.setText(RouterAdministratorActivity.this.getResources().getString(R.string.router_administrator_password_strength_low));
						break;
					case 1:
						passwordStrengthText.setText(RouterAdministratorActivity.this.getResources().getString(R.string.router_administrator_password_strength_medium));
						break;
					case 2:
						passwordStrengthText.setText(RouterAdministratorActivity.this.getResources().getString(R.string.router_administrator_password_strength_high));
						break;
					default:
						break;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		newPasswordEdit.setKeyListener(new ZUtil.MyPasswordCheckListenter());
	}

	/**
	 * Translates the read status into a message code: SUPPORT gives MSG_GET_SUCCESS, NOSUPPORT
	 * gives MSG_NOT_SUPPORT, and anything else gives MSG_GET_FAILED.
	 */
	public class MyGetAdministratorListener implements
			RouterManage.GetAdministratorListener {
		public Handler handler;

		public MyGetAdministratorListener(Handler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onGetAdministrator(RouterManage router, int intRet) {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				if (intRet == RouterToolStatus.SUPPORT) {
					msg.what = MSG_GET_SUCCESS;
				} else if (intRet == RouterToolStatus.NOSUPPORT) {
					msg.what = MSG_NOT_SUPPORT;
				} else {
					msg.what = MSG_GET_FAILED;
				}
				// router.pd is attached for every status, but only the MSG_GET_SUCCESS case reads
				// it.
				msg.obj = router.pd;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Posts every set reply as MSG_SET_SUCCESS with the Boolean outcome; getHandler reads
	 * resultHandler at callback time, and onCreate has set it before the save menu can start a
	 * request.
	 */
	public final RouterManage.SetAdministratorListener setAdministratorListener = new RouterManage.SetAdministratorListener() {

		@Override
		public void onSetAdministrator(boolean b) {
			Message message = getHandler(RouterAdministratorActivity.this).obtainMessage();
			message.what = MSG_SET_SUCCESS;
			message.obj = b;
			getHandler(RouterAdministratorActivity.this).sendMessage(message);
		}
	};

	@Override
	public void onCancle() {
		finish();
	}

	private void showErrorDialog() {
		JudgeBottomDialog dlg = JudgeBottomDialog.getErrorDlgInstance(this, this);
		dlg.show();
	}

	/**
	 * Unlike the error dialog, this one also closes the screen when the dialog is cancelled, in
	 * addition to the onCancle() path.
	 */
	private void showCancelDialog() {
		JudgeBottomDialog dlg = new JudgeBottomDialog(this, this);
		final Dialog myDialog = dlg.getMyDialog();
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dlg.show();
	}

	@Override
	public void finish() {
		// The result is set only when the screen was opened with the modify-password title;
		// newPassword carries whatever is in the field, even when passwordChanged is false.
		if (title.equals(getString(R.string.modify_password))) {
			Intent it = new Intent();
			it.putExtra("isSuccess", passwordChanged);
			it.putExtra("newPassword", newPasswordEdit.getText().toString());
			setResult(Activity.RESULT_OK, it);
		}
		super.finish();
	}

	/**
	 * These static accessors give the handler and listeners access to this activity's fields and
	 * private dialog methods.
	 */
	public static Handler getHandler(RouterAdministratorActivity activity) {
		return activity.resultHandler;
	}

	public static LinearLayout getPasswordStrengthLayout(RouterAdministratorActivity activity) {
		return activity.passwordStrengthLayout;
	}

	public static TextView getPasswordStrengthText(RouterAdministratorActivity activity) {
		return activity.passwordStrengthText;
	}

	public static View getDividerView(RouterAdministratorActivity activity) {
		return activity.dividerView;
	}

	public static EditText getNewPasswordEdit(RouterAdministratorActivity activity) {
		return activity.newPasswordEdit;
	}

	public static void invokeShowCancelDialog(RouterAdministratorActivity activity) {
		activity.showCancelDialog();
	}

	public static void invokeShowErrorDialog(RouterAdministratorActivity activity) {
		activity.showErrorDialog();
	}

	public static TipDialog invokeGetLoadingDialog(RouterAdministratorActivity activity) {
		return activity.loadingDialog;
	}

}
