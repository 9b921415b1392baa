/*
 * Asks for a name in an edit field, validates it on every edit, and on OK hands the accepted text
 * to an OnListener. After an OK both buttons are disabled and the field is hidden, so init() or
 * init(String) must run before the dialog is shown again. The accepted or preset text is kept in
 * the password field and cleared on cancel.
 */
package com.talletia.smartrouter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.R;

import lib.zte.router.util.ZUtil;

/**
 * 编辑名称弹框
 * 
 */

public class EditNameDialog {

    public Dialog dialog;
    public Context context;
    public Button okButton;
    public Button cancelButton;
    public EditText passwordInput;
    public TextView errorText;
    /**
     * Holds the last accepted or preset name, not the live field contents; it is null after init()
     * or a cancel.
     */
    public String password;

    public interface OnListener {
        void onSet(String password);
    }

    public final OnListener listener;

    public EditNameDialog(Context context, OnListener listener) {
        this(context, listener, null);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public String getPassword() {
        return password;
    }

    /**
     * name must be non-null because its length places the cursor; for "Kitchen" the cursor lands
     * at index 7, after the last character.
     */
    public void init(String name) {
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);
        password = name;
        // setText fires the text watcher, which validates and may show an error; hiding errorText
        // afterwards keeps a preset value from opening with an error message.
        passwordInput.setText(password);
        passwordInput.setSelection(password.length());
        passwordInput.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }

    public void init() {
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);
        password = null;
        // Setting empty text triggers validation, which shows the cannot-be-empty message; hiding
        // errorText afterwards lets the dialog open without an error.
        passwordInput.setText("");
        passwordInput.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public EditNameDialog(Context context, OnListener listener, final TipDialog tipDialog) {
        dialog = new Dialog(context, R.style.accessdevice_dialog);
        this.listener = listener;
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_name_edit,
                null);
        passwordInput = (EditText) layout.findViewById(R.id.pwd);
        errorText = (TextView) layout.findViewById(R.id.error_text);
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        this.context = context;
        // The buttons are looked up on the dialog only after addContentView, because before that
        // the inflated layout is not among the dialog's views.
        cancelButton = (Button) dialog.findViewById(com.lzy.okserver.R.id.cancel);
        okButton = (Button) dialog.findViewById(R.id.ok);
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The result is ignored; the call runs only for its side effect of showing or
                // hiding errorText on each edit.
                isInputValid(EditNameDialog.this);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isInputValid(EditNameDialog.this)) {
                    if (tipDialog != null) {
                        tipDialog.show();
                    }
                    // The text is read before the input is hidden and the buttons are disabled,
                    // and the listener is called last with that same value.
                    password = passwordInput.getText().toString();
                    dialog.dismiss();
                    errorText.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.GONE);
                    cancelButton.setEnabled(false);
                    okButton.setEnabled(false);

                    if (listener != null) {
                        listener.onSet(password);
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
                password = null;
            }
        });
    }

    public static boolean isInputValid(EditNameDialog dialog) {
        return dialog.validateInput();
    }

    /**
     * Checks length before emptiness, so a name over 32 bytes, as measured by
     * ZUtil.getLengthStringToByte, gets only the too-long message, while exactly 32 bytes passes.
     * Returns true only on the branch that hides errorText.
     */
    private boolean validateInput() {
        boolean result = false;
        String name = passwordInput.getText().toString();
        if (ZUtil.getLengthStringToByte(name) > 32) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.listview_access_device_rename_exceeded);
        } else if (TextUtils.isEmpty(name)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.cannot_empty);
        } else {
            errorText.setVisibility(View.GONE);
            result = true;
        }
        return result;
    }
}
