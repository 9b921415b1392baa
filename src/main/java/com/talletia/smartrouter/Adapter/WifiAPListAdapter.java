/*
 * Lists Wi-Fi access points, each given as a JSONArray of objects with Name and Value keys, and
 * lets the user join one. Binding reads a row's ESSID and Signal entries to show the network name
 * and a signal icon level. Tapping a row opens a full-width password dialog. A valid password is
 * appended to that same array as a WPAPSK entry, and the array is handed to the SelectCallback.
 * The keyboard is raised on the password field after a short RxJava delay, whose subscription is
 * kept in a shared field.
 */
package com.talletia.smartrouter.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiAPListAdapter extends RecyclerView.Adapter<WifiAPListAdapter.WifiListHolder> {
    public Context context;
    /**
     * setWifiApList copies entries into this list rather than keeping the caller's list, but the
     * JSONArrays inside are the caller's own objects.
     */
    public List<JSONArray> wifiApList = new ArrayList<>();
    /**
     * Holds the pending keyboard timer of the most recently opened dialog; opening another dialog
     * replaces it.
     */
    public Disposable disposable;
    public SelectCallback selectCallback;

    public WifiAPListAdapter(Context context, SelectCallback selectCallback) {
        this.context = context;
        this.selectCallback = selectCallback;
    }

    /**
     * Returns the Value of the first entry named Signal. It returns -100 when the array is null,
     * empty or has no such entry, and toSignalLevel maps that to the weakest level, 3. An entry
     * that throws while being read, such as one with no Name, is skipped and the search goes on.
     */
    private int getSignal(JSONArray wifiInfo) {
        if(wifiInfo != null && wifiInfo.length() > 0) {
            for (int j = 0; j < wifiInfo.length(); j++) {
                try {
                    JSONObject wifiParam = wifiInfo.getJSONObject(j);
                    if (wifiParam != null
                            && "Signal".equals(wifiParam.getString("Name"))) {
                        return wifiParam.getInt("Value");
                    }
                } catch (JSONException e) {
                    if(LogSwitch.isLogOn && e != null) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return -100;
    }

    /**
     * Same search as getSignal but for ESSID. The fallback is an empty string, so the row and the
     * dialog then show a blank name.
     */
    private String getSsid(JSONArray wifiInfo) {
        if(wifiInfo != null && wifiInfo.length() > 0) {
            for (int j = 0; j < wifiInfo.length(); j++) {
                try {
                    JSONObject wifiParam = wifiInfo.getJSONObject(j);
                    if (wifiParam != null
                            && "ESSID".equals(wifiParam.getString("Name"))) {
                        return wifiParam.getString("Value");
                    }
                } catch (JSONException e) {
                    if(LogSwitch.isLogOn && e != null) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return "";
    }

    private void showPasswordDialog(final JSONArray wifiInfo) {
        final Dialog dialog = new Dialog(context, R.style.dialogStyle);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = context.getResources().getDisplayMetrics().widthPixels;
        p.dimAmount = 0.3f;
        window.setAttributes(p);
        // Touches outside do not close the dialog; only the back key handler or a successful join
        // does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only the first back event is handled; repeated events from a held key are passed
                // on.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        View wifiPwdView = View.inflate(context, com.welvitor.homecare.R.layout.dialog_select_wifi, null);
        ((TextView)wifiPwdView.findViewById(com.welvitor.homecare.R.id.select_ssid)).setText(getSsid(wifiInfo));
        final EditText text = (EditText) wifiPwdView.findViewById(com.welvitor.homecare.R.id.select_ssid_pwd);
        Button btn = (Button) wifiPwdView.findViewById(com.welvitor.homecare.R.id.select_ssid_join);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is checked for emptiness first, then for fewer than 8 characters.
                // For example, "abc12" shows the length error and keeps the dialog open.
                if(TextUtils.isEmpty(text.getText())) {
                    ToastUtil.makeText(com.welvitor.homecare.R.string.wo_add_wifi_password);
                } else if(text.getText().toString().length() < 8) {
                    ToastUtil.makeText(com.welvitor.homecare.R.string.router_password_error);
                } else {
                    JSONObject passwordObj = new JSONObject();
                    try {
                        passwordObj.put("Name", "WPAPSK");
                        passwordObj.put("Value", text.getText().toString());
                        // The WPAPSK entry is added to the same array that wifiApList holds for
                        // this row. Any WPAPSK entry from an earlier join is removed first.
                        for (int i = wifiInfo.length() - 1; i >= 0; i--) {
                            JSONObject oldParam = wifiInfo.optJSONObject(i);
                            if (oldParam != null && "WPAPSK".equals(oldParam.optString("Name"))) {
                                wifiInfo.remove(i);
                            }
                        }
                        wifiInfo.put(passwordObj);
                    } catch (JSONException e) {
                        if(LogSwitch.isLogOn && e != null) {
                            e.printStackTrace();
                        }
                    }
                    // The callback runs even if building the entry threw, in which case the array
                    // may lack the new password.
                    selectCallback.select(wifiInfo);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // The content is set after show, sized to the full screen width with its height wrapping
        // the content.
        dialog.setContentView(wifiPwdView, new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The keyboard request waits 200 ms and is moved to the main thread, so it runs after the
        // dialog has been shown and filled.
        Observable.just(1).delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Integer integer) {
                focusAndShowKeyboard(text);
                // The subscription disposes itself after its single item and clears the shared
                // field.
                if(disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                    disposable = null;
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void focusAndShowKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard without forcing it.
        imm.showSoftInput(editText, 0);
    }

    @Override
    public int getItemCount() {
        return wifiApList.size();
    }

    public void setWifiApList(List<JSONArray> wifiApList) {
        this.wifiApList.clear();
        // A null or empty input leaves the list empty, and the refresh still runs.
        if(wifiApList != null && !wifiApList.isEmpty()) {
            this.wifiApList.addAll(wifiApList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull WifiListHolder holder, int position) {
        // The captured array is the one later passed to the dialog, so the password entry is
        // written into the list's own data.
        final JSONArray wifiInfo = wifiApList.get(position);
        holder.wifiSSID.setText(getSsid(wifiInfo));
        int level = toSignalLevel(getSignal(wifiInfo));
        holder.signalLevel.setImageLevel(level);
        holder.wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog(wifiInfo);
            }
        });
    }

    @NonNull
    @Override
    public WifiListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params of the XML root are not applied.
        View view = View.inflate(context, com.welvitor.homecare.R.layout.item_wifi_list, null);
        return new WifiListHolder(view);
    }

    /**
     * Maps a signal reading to an image level from 0 (strongest) to 3. Each bound is exclusive, so
     * -60 gives 1, exactly -70 gives 2, and -85 or lower gives 3.
     */
    private int toSignalLevel(int rssi) {
        int level;
        if (rssi > -55) {
            level = 0;
        } else if (rssi > -70) {
            level = 1;
        } else if (rssi > -85) {
            level = 2;
        } else {
            level = 3;
        }
        return level;
    }

    public static final class WifiListHolder extends RecyclerView.ViewHolder {
        public RelativeLayout wifiLayout;
        public TextView wifiSSID;
        public ImageView lockImg;
        public ImageView signalLevel;

        public WifiListHolder(View itemView) {
            super(itemView);
            wifiLayout = (RelativeLayout) itemView.findViewById(com.welvitor.homecare.R.id.wifi_layout);
            wifiSSID = (TextView) itemView.findViewById(com.welvitor.homecare.R.id.wifi_ssid);
            lockImg = (ImageView) itemView.findViewById(com.welvitor.homecare.R.id.wifi_lock);
            signalLevel = (ImageView) itemView.findViewById(com.welvitor.homecare.R.id.wifi_signal);
        }
    }

    public interface SelectCallback {
        void select(JSONArray wifiInfo);
    }
}
