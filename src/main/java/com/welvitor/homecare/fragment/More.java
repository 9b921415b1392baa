/*
 * "More" settings page. It reads the initial switch states from three stores:
 * AppApplication.BackgroundPush, the "auto_login" key in default SharedPreferences, and
 * MyPreferenceManager's no-Wi-Fi flag. onCheckedChanged writes each one back, keyed by view id.
 * onClick handles the update check and the about page, while diagnose, language change and
 * feedback go to separate listener classes. The version label comes from this package's
 * PackageInfo.
 */
package com.welvitor.homecare.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AboutActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.EventReporter.EventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.PushSetting;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.DiagnoseClickListener;
import unnamed.ChangeLangClickListener;
import unnamed.FeedBackClickListener;
import unnamed.UpdateDialogListener;
import unnamed.UpdateListener;

public class More extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = More.class.getSimpleName();
    /**
     * Used only through getLanguage and setLanguage, and null until something sets it.
     */
    private Locale language = null;
    public SharedPreferences preferences;

    public static More newInstance() {
        More fragment = new More();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        setRetainInstance(true);
        // Read here, where the activity is available, and used later by onCreateView and
        // onCheckedChanged.
        preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more, container, false);
        RelativeLayout checkNew = (RelativeLayout) view.findViewById(R.id.check_new);
        checkNew.setOnClickListener(this);

        SwitchCompat setPush = (SwitchCompat) view.findViewById(R.id.set_push);
        // Each switch gets its value before its listener is attached, so restoring state does not
        // trigger a push call, a preference write or an event report.
        setPush.setChecked(AppApplication.BackgroundPush);
        setPush.setOnCheckedChangeListener(this);

        SwitchCompat setAutologin = (SwitchCompat) view.findViewById(R.id.autologin);
        setAutologin.setChecked(preferences.getBoolean("auto_login", false));
        setAutologin.setOnCheckedChangeListener(this);


        TextView version = (TextView) view.findViewById(R.id.version);
        PackageManager pm = getActivity().getPackageManager();

        try {
            // Reads this app's own package info; an exception leaves the version label empty and
            // is passed to ExceptionHandler.
            PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(), 0);
            version.setText(info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.handleError(getActivity(), e);
        }

        View diagView = view.findViewById(R.id.diagnose);
        diagView.setOnClickListener(new DiagnoseClickListener(this));
        view.findViewById(R.id.change_lang).setOnClickListener(new ChangeLangClickListener(this));
        view.findViewById(R.id.feed_back).setOnClickListener(new FeedBackClickListener(this));
        view.findViewById(R.id.more_about_us).setOnClickListener(this);

        SwitchCompat noWifiNotify = (SwitchCompat) view.findViewById(R.id.more_no_wifi_notify);
        noWifiNotify.setChecked(MyPreferenceManager.getInstance().getNoWifiNotify());
        noWifiNotify.setOnCheckedChangeListener(this);

        return view;
    }

    public static Locale getLanguage(More fragment) {
        return fragment.language;
    }

    public static Locale setLanguage(More fragment, Locale language) {
        fragment.language = language;
        return language;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This one listener serves three switches, so it dispatches on the view id.
        switch (buttonView.getId()) {
            case R.id.set_push:
                AppApplication.BackgroundPush = isChecked;
                // The global flag is updated first, and PushSetting is then applied with the new
                // value.
                new PushSetting(getActivity(), TAG).setPush(AppApplication.BackgroundPush);
                break;
            case R.id.autologin:
                // apply writes the preference in the background, without blocking the UI thread.
                preferences.edit().putBoolean("auto_login", isChecked).apply();
                break;
            case R.id.more_no_wifi_notify: {
                //上报
                Map<String, String> map = new HashMap<String, String>();
                // Reports the direction of the change, for example turning the switch on gives
                // "from_disable_to_enable", and then saves the new value.
                map.put("3g_notify", (isChecked ? "from_disable_to_enable" : "from_enable_to_disable"));
                EventReporter.onEvent(getActivity(), "NetworkPlaySet", map);

                MyPreferenceManager.getInstance().setNoWifiNotify(isChecked);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_new:
                // Auto popup is turned off and this page's dialog and update listeners are
                // registered before forceUpdate starts the check, so the result reaches those
                // listeners.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setDialogListener(new UpdateDialogListener(this));
                UmengUpdateAgent.setUpdateListener(new UpdateListener(this));
                UmengUpdateAgent.forceUpdate(getActivity());
                break;
            case R.id.more_about_us:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
