/*
 * Collects a serial number and a code for a home host, formats the code as it is typed, and sends
 * both to a bind-homehost request. A text watcher on the code field keeps the code in
 * dash-separated groups of four. Between edits it shares state through deleteFlag, which a key
 * listener sets, and lastValidInput. The confirm button checks both fields and shows loadingDialog
 * while the request runs. On success it stores the serial number as the host activity's uid and
 * moves the activity to the wireless-host tip screen.
 */
package com.talletia.smartlock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.activity.BindLockActivity;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.ToastUtil;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class LockManualAddHomehostFragment extends Fragment {

    /**
     * Created in onCreate with an empty message. It is shown before the bind request and dismissed
     * in both of its callbacks.
     */
    public TipDialog loadingDialog;
    /**
     * Holds 1 when the last key event was delete, so the next text change skips adding a dash and
     * sets it back to 0.
     */
    public int deleteFlag;
    /**
     * Last text of the code field in which no dash group was longer than four characters. It is
     * put back when an edit breaks that rule.
     */
    public String lastValidInput;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new TipDialog(getContext(), "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_manual_add_homehost, null);
        Button confirmBut = (Button) view.findViewById(R.id.ok);

        final EditText seqNum = (EditText) view.findViewById(R.id.seqNum);
        final EditText reqNum = (EditText) view.findViewById(R.id.reqNum);

        reqNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Splitting on dashes gives the groups. A group over four characters, as from a
                // paste or an edit in the middle, sends control to the restore branch below.
                String reqNumStr = reqNum.getText().toString();
                String reqNums[] = reqNumStr.split("-");
                boolean flag = true;
                for (int i = 0; i < reqNums.length; i++) {
                    if (reqNums[i].length() > 4) {
                        flag = false;
                    }
                }
                if (flag) {
                    // Installed again on each valid change, replacing the previous listener.
                    // Returning false leaves the delete key's normal handling in place.
                    reqNum.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (i == KeyEvent.KEYCODE_DEL) {
                                deleteFlag = 1;
                            }
                            return false;
                        }
                    });

                    // Append a dash after each group of four characters unless the user is deleting
                    if (deleteFlag == 0) {
                        // Length plus one divisible by five means a group of four has just been
                        // filled. "1234" (length 4) and "1234-5678" (length 9) get a dash, while
                        // "1234-5678-9012-3456" (length 19) already has four groups and gets none,
                        // so the code stops at four groups. setText runs this watcher again, but
                        // the new length fails the test, so it does not loop.
                        if ((reqNum.getText().length() + 1) % 5 == 0 && reqNum.getText().toString().split("-").length <= 3) {
                            reqNum.setText(reqNum.getText() + "-");
                            reqNum.setSelection(reqNum.getText().length());
                        }
                        lastValidInput = reqNum.getText().toString();
                    } else {
                        // After a delete no dash is added, so removing the dash from "1234-"
                        // leaves "1234" instead of putting the dash straight back.
                        lastValidInput = reqNum.getText().toString();
                        deleteFlag = 0;
                    }
                } else {
                    // Restoring runs this watcher again on the old text, which passes the group
                    // check. The cursor is then moved to the end.
                    reqNum.setText(lastValidInput);
                    reqNum.setSelection(reqNum.getText().length());
                }
            }
        });

        confirmBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If either field is empty, the method stops here with a hint toast and sends no
                // request.
                if(TextUtils.isEmpty(seqNum.getText())){
                    ToastUtil.makeText(getString(R.string.add_device_snhit));
                    return;
                }
                if(TextUtils.isEmpty(reqNum.getText())){
                    ToastUtil.makeText(getString(R.string.add_device_pinhit));
                    return;
                }
                loadingDialog.show();
                HttpAdapterManger.getOssxRequest().bindHomehost(seqNum.getText().toString(),reqNum.getText().toString(), new ZResponse("/api/bind-homehost", new ResponseListener() {
                    @Override
                    public void onSuccess(String successTip, Object data) {
                        loadingDialog.dismiss();
                        // The fragment may be detached by the time the response arrives. Without
                        // this check the field access on the activity below would throw on null.
                        if (getActivity() == null) {
                            return;
                        }
                        ((BindLockActivity) getActivity()).uid = seqNum.getText().toString();
                        ((BindLockActivity) getActivity()).changeFragment(new LockConnectWirelessHostTipFragment(), null);
                    }
                    // Only the dialog is dismissed on error. Both fields keep their text, so the
                    // user can press confirm again.
                    @Override
                    public void onError(String errorTip, int errorCode) {
                        loadingDialog.dismiss();
                    }
                }));
            }

        });

        return view;
    }
}
