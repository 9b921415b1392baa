/*
 * Collects a web username and password for a router device, starts a LAN login with them, and
 * reports progress through Handler messages. Each message's arg2 carries the state: 5 when OK is
 * pressed, 0 on success, 2 on failure or when no device is set, and 100 on cancel. On success the
 * credentials are saved in the first WebAccount database row. An optional TipDialog is shown while
 * the login runs and hidden when it ends. After OK the fields are hidden and the buttons disabled,
 * so init(CPEDevice) is needed before showing the dialog again.
 */
package com.talletia.smartrouter.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.DatabaseHelper;
import com.welvitor.homecare.data.WebAccount;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.util.ZNotify;

public class LoginDialog {

    /**
     * Filled lazily by getHelper() and reused afterwards.
     */
    public DatabaseHelper databaseHelper;
    public Handler handler;
    public final RuntimeExceptionDao<WebAccount, Integer> webAccountDao;
    public WebAccount webAccount;
    public Dialog dialog;
    public EditText usernameInput;
    public EditText passwordInput;
    public TextView tipView;
    public Context context;
    public String username;
    public String password;
    /**
     * Target of the login; when it is null at OK time, no login is attempted and a failure message
     * is sent instead.
     */
    public CPEDevice cpeDevice;

    public Button okButton;
    public Button cancelButton;
    /**
     * Subscription for the delayed keyboard request in show(), cleared once it has fired.
     */
    public Disposable disposable;

    /**
     * Without a device, OK reports failure until one is supplied through init(CPEDevice) or
     * setmCpeDevice.
     */
    public LoginDialog(Context context, Handler handler) {
        this(context, handler, null, null);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            // Uses the application object rather than the dialog's context, and caches the result
            // so later calls return the same helper.
            databaseHelper = OpenHelperManager.getHelper(AppApplication.getInstance(), DatabaseHelper.class);
        }
        return databaseHelper;
    }

    public String getPassword() {
        return password;
    }

    public CPEDevice getmCpeDevice() {
        return cpeDevice;
    }

    /**
     * Clears the stored credentials and the password field but leaves any typed username in place,
     * and re-enables the buttons that a previous OK disabled.
     */
    public void init(CPEDevice device) {
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);
        username = null;
        password = null;
        usernameInput.setVisibility(View.VISIBLE);
        passwordInput.setText("");
        passwordInput.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
        this.cpeDevice = device;
    }

    public boolean isShow() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void setmCpeDevice(CPEDevice mCpeDevice) {
        this.cpeDevice = mCpeDevice;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            // focus the username field and show the keyboard after a 200 millisecond delay
            Observable.just(1).delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        // Just emits a single item, so this runs once, on the main thread because
                        // of observeOn, and then disposes its own subscription.
                        @Override
                        public void onNext(Integer integer) {
                            focusAndShowKeyboard(usernameInput);
                            if (disposable != null && !disposable.isDisposed()) {
                                disposable.dispose();
                                disposable = null;
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored so onNext can dispose it; the field holds only the most
                            // recent show() request.
                            disposable = d;
                        }
                    });
        }
    }

    public LoginDialog(final Context context, final Handler handler, final TipDialog tipDialog, CPEDevice cpeDevice) {
        this.cpeDevice = cpeDevice;
        dialog = new Dialog(context, R.style.accessdevice_dialog);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_login,
                null);
        usernameInput = (EditText) layout.findViewById(R.id.username);
        passwordInput = (EditText) layout.findViewById(R.id.pwd);
        tipView = (TextView) layout.findViewById(R.id.loginTip);
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        this.context = context;
        cancelButton = (Button) dialog.findViewById(com.lzy.okserver.R.id.cancel);
        okButton = (Button) dialog.findViewById(R.id.ok);
        this.handler = handler;
        // The DAO is fetched at construction, which opens the database helper on first use.
        webAccountDao = getHelper().getWebAccountDataDao();
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tipDialog != null) {
                    tipDialog.show();
                }
                // The fields are read before being hidden, and the arg2 5 message is sent before
                // the login starts, so the caller learns a login is in progress.
                username = usernameInput.getText().toString();
                password = passwordInput.getText().toString();
                dialog.dismiss();
                tipView.setVisibility(View.GONE);
                usernameInput.setVisibility(View.GONE);
                passwordInput.setVisibility(View.GONE);
                cancelButton.setEnabled(false);
                okButton.setEnabled(false);

                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.arg2 = 5;
                    handler.sendMessage(message);
                }
                if (LoginDialog.this.cpeDevice != null) {
                    // The name and password are registered with the SDK under the device's oid
                    // before inLogin runs.
                    ZTERouterSDK.setWebName(LoginDialog.this.cpeDevice.getOid(), username);
                    ZTERouterSDK.setWebPwd(LoginDialog.this.cpeDevice.getOid(), password);
                    LoginDialog.this.cpeDevice.inLogin(new CPEManage.LanLoginListener() {
                        @Override
                        public void onLanLoginListener(final int err_code) {
                            // All callback work, including the database write and hiding
                            // tipDialog, runs only when a handler was supplied.
                            if (handler != null) {
                                Message message = handler.obtainMessage();
                                // 1 表示登录成功
                                if (1 == err_code) {
                                    try {
                                        //更新数据库
                                        List<WebAccount> list = webAccountDao.queryForAll();
                                        // An empty table gets a new row whose name comes from the
                                        // SDK's user info. Otherwise the first row is overwritten
                                        // with the typed username and password.
                                        if (list.isEmpty()) {
                                            webAccount = new WebAccount();
                                            webAccount.setPassword(password);
                                            webAccount.setName(ZTERouterSDK.getM_gUserInfo().getName());
                                            webAccountDao.create(webAccount);
                                        } else {
                                            webAccount = list.get(0);
                                            webAccount.setName(username);
                                            webAccount.setPassword(password);
                                            webAccountDao.update(webAccount);
                                        }
                                    } catch (Exception e) {
                                        // A database failure is swallowed and printed only when
                                        // logging is on; the message still reports success with
                                        // arg2 0.
                                        if (LogSwitch.isLogOn) {
                                            e.printStackTrace();
                                        }
                                    }
                                    message.arg2 = 0;
                                } else {
                                    // Any err_code other than 1 counts as a failure and also shows
                                    // a user notice.
                                    message.arg2 = 2;
                                    ZNotify.Notify(context.getResources().getString(R.string.user_log_login_fault));
                                }
                                handler.sendMessage(message);
                                if (tipDialog != null) {
                                    // runOnUiThread moves the dismiss onto the main thread,
                                    // whichever thread delivers the login callback.
                                    if (context instanceof Activity) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tipDialog.dismiss();
                                            }
                                        });
                                    }

                                }
                            }
                        }
                    });
                } else {
                    // With no device, the tip is closed at once and the caller gets the same arg2
                    // 2 as for a failed login.
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                    dismiss();
                    if (LoginDialog.this.handler != null) {
                        Message message = handler.obtainMessage();
                        message.arg2 = 2;
                        LoginDialog.this.handler.sendMessage(message);
                    }

                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
                dismiss();
                // Cancel clears the stored credentials and sends arg2 100, leaving the field
                // contents for the next show().
                username = null;
                password = null;
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.arg2 = 100;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Makes the field focusable, including in touch mode, before requesting focus, since
     * requestFocus does nothing on a view that cannot take focus; showSoftInput is passed no
     * flags.
     */
    private void focusAndShowKeyboard(final EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

}
