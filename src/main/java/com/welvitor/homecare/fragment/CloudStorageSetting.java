/*
 * Shows and edits one camera's cloud storage settings: the packages bought and their validity, the
 * enable switch, the prelive option, video quality and the recording time triggers. onCreate reads
 * the camera from the host activity's intent and prepares the quality labels. onActivityCreated
 * copies the saved settings into the editable fields through loadFromCamera and then requests the
 * current packages. onSuccess shows either the package details or the buy prompt. Clicks, the
 * quality dialog and the time-setting screen change only those fields; editData compares them with
 * the loaded values, and submit sends them to the server and copies them into the sticky
 * CurrentCameraMessage camera. The fragment stays registered on the default EventBus from onCreate
 * to onDestroy, so a ReflashCameraMessageOK swaps in the latest camera and requests the packages
 * again.
 */
package com.welvitor.homecare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CloudPkgListActivity;
import com.welvitor.homecare.activity.LocalTimeSettingActivity;
import com.welvitor.homecare.dialog.QulityAlertDialog;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.ui.cloudpayment.CloudPaymentActivity;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.eventbus.CurPkgListMessage;
import com.welvitor.homecare.utils.eventbus.CurrentCameraMessage;
import com.welvitor.homecare.utils.eventbus.ReflashCameraMessageOK;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceMessage;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.StorageTrigger;
import lib.zte.homecare.entity.VideoQualityCapability;
import lib.zte.homecare.utils.Utils;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives HTTP results through onSuccess and onError, which tell requests apart by the URL string
 * passed to ZResponse, and receives the quality dialog's choice through onSelect.
 */
public class CloudStorageSetting extends Fragment implements ResponseListener, QulityAlertDialog.QulityListener {
    public static final int REQ_BUY = 1011;
    /**
     * Request code for LocalTimeSettingActivity; onActivityResult handles only this code itself
     * and passes any other to the superclass.
     */
    public static final int REQUEST_TIME_SETTING = 41;
    public Camera camera;
    /**
     * Stays -1 until loadFromCamera runs. When the camera reports quality capabilities it holds
     * the chosen capability's channel; otherwise it holds a value from 2 to 4 that picks the label
     * qualityOptions[4 - quality].
     */
    public int quality = -1;
    /**
     * savedQuality and savedEnabled keep the values loaded from the camera, so editData can tell
     * whether the user changed them.
     */
    public int savedQuality;
    public boolean savedEnabled;
    /**
     * Working copy of the three triggers. Slot 0 is whole-day recording, and slots 1 and 2 are the
     * custom periods with their dayparts and weekdays; these values are sent by submit and passed
     * to and from LocalTimeSettingActivity.
     */
    public boolean fullDayEnabled;
    public boolean trigger1Enabled;
    public boolean trigger2Enabled;
    public String firstDaypart;
    public String secondDaypart;
    public String firstWeekdays;
    public String secondWeekdays;
    /**
     * The camera's own trigger objects at positions 0, 1 and 2, kept as the baseline for editData.
     */
    public StorageTrigger fullDayTrigger;
    public StorageTrigger trigger1;
    public StorageTrigger trigger2;
    public ToggleButton enableToggle;
    public ToggleButton preliveToggle;
    public TextView expireTimeText;
    public RelativeLayout pkgsLayout;
    public Button buyButton;
    public TextView buyWhatIsLink;
    public TextView buyWhatIssLink;
    public TextView pkgCountText;
    public TextView leftExpireText;
    public LinearLayout contentLayout;
    public LinearLayout noPkgLayout;
    public LinearLayout outerLayout;
    public ImageView arrowImage;
    public RelativeLayout triggerLayout;
    public TextView timeStateText;
    public List<VideoQualityCapability> qualityCapabilities;
    /**
     * Set by loadFromCamera whenever the capability list is non-empty, so onSelect,
     * updateQualityText and the dialog's preselection use its being non-null to choose between
     * capability mode and the fixed option list.
     */
    public VideoQualityCapability selectedCapability;
    public RelativeLayout qualityLayout;
    public TextView qualityText;
    /**
     * Dialog labels; in capability mode index i labels qualityCapabilities.get(i), so a dialog
     * index can be used directly as a list index.
     */
    public String[] qualityOptions;
    public TextView cloudTipText;
    public TipDialog loadingDialog;
    /**
     * Formats and parses the package dates; onCreate switches it to the camera's time zone when
     * one can be found.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public static CloudStorageSetting newInstance() {
        return new CloudStorageSetting();
    }

    public CloudStorageSetting() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must carry the camera as the "camera" extra; everything below
        // dereferences it.
        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
        qualityCapabilities = camera.getCapAbility().getFeatures()
                .getVideoQualityCapability();
        try {
            // The stored offset is taken as seconds and scaled to the milliseconds getAvailableIDs
            // expects; for example 28800 becomes 28,800,000 ms, and the first zone ID with that
            // raw offset is used. A missing or unparsable entry throws, is caught below, and
            // leaves the device's default zone in place.
            String timezoneids[] = TimeZone.getAvailableIDs(Integer.valueOf(Utils.timezoneOffset.get(camera.getOid())) * 1000);
            if (timezoneids != null && timezoneids.length > 0 && !TextUtils.isEmpty(timezoneids[0])) {//guard null
                TimeZone timeZone = TimeZone.getTimeZone(timezoneids[0]);
                dateFormat.setTimeZone(timeZone);
            }
        } catch (Exception e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        // Needed for onEvent to be called; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // loadFromCamera and showCurrentPackages rely on the triggers' list positions, so the list
        // is put into its sorted order before any of them read it.
        Collections.sort(camera.getCloudStorageSetting().getTriggers());
        // Without reported capabilities, the label list depends only on whether the camera
        // supports 1080P.
        if (qualityCapabilities == null || qualityCapabilities.isEmpty()) {
            if (com.welvitor.homecare.utils.Utils.isSupport1080P(camera.getCapAbility())) {
                qualityOptions = getResources().getStringArray(R.array.tv_list_520);
            } else {
                qualityOptions = getResources().getStringArray(R.array.tv_list_320);
            }
        } else {
            qualityOptions = new String[qualityCapabilities.size()];
            for (int i = 0; i < qualityCapabilities.size(); i++) {
                qualityOptions[i] = CameraUtils.getVideoQuality(qualityCapabilities.get(i).getQuality());
            }
        }
        // Created once, shown when the package request starts, and dismissed in both onSuccess and
        // onError.
        loadingDialog = new TipDialog(getActivity(), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_storage, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        enableToggle = (ToggleButton) view.findViewById(R.id.cloud_enable);
        preliveToggle = (ToggleButton) view.findViewById(R.id.cloud_prelive);
        expireTimeText = (TextView) view.findViewById(R.id.cloud_expire_time);
        buyButton = (Button) view.findViewById(R.id.cloud_buy);
        pkgCountText = (TextView) view.findViewById(R.id.cloud_pkg_count);
        pkgsLayout = (RelativeLayout) view.findViewById(R.id.cloud_pkgs_layout);
        arrowImage = (ImageView) view.findViewById(R.id.imageView5);
        contentLayout = (LinearLayout) view.findViewById(R.id.content);
        outerLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        noPkgLayout = (LinearLayout) view.findViewById(R.id.cloud_no_pkg);
        buyWhatIsLink = (TextView) view.findViewById(R.id.cloud_buy_what_is);
        buyWhatIssLink = (TextView) view.findViewById(R.id.cloud_buy_what_iss);
        leftExpireText = (TextView) view.findViewById(R.id.cloud_storage_left_expire);
        triggerLayout = (RelativeLayout) view.findViewById(R.id.trigger);
        timeStateText = (TextView) view.findViewById(R.id.time_state);
        qualityLayout = (RelativeLayout) view.findViewById(R.id.qualityRelativeLayout);
        qualityText = (TextView) view.findViewById(R.id.qualityText);
        cloudTipText = (TextView) view.findViewById(R.id.cloudTip);
        // Both help links open the same page through seeWhatIs and seeWhatIss.
        view.findViewById(R.id.cloud_buy_what_is).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seeWhatIs(v);
            }
        });
        view.findViewById(R.id.cloud_buy_what_iss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seeWhatIss(v);
            }
        });
        // A click on the surrounding row flips the toggle by hand in enableCloud; a click on the
        // toggle itself (below) arrives after the ToggleButton has already flipped, so it goes
        // straight to cloudEnable.
        view.findViewById(R.id.cloud_enable_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableCloud(v);
            }
        });
        view.findViewById(R.id.cloud_prelive_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preLive(v);
            }
        });
        view.findViewById(R.id.cloud_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(v);
            }
        });
        view.findViewById(R.id.cloud_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudEnable(v);
            }
        });
        view.findViewById(R.id.qualityRelativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setQualityRelativeLayout(v);
            }
        });
        view.findViewById(R.id.trigger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrigger(v);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The editable fields must be filled before the package response arrives, because
        // showCurrentPackages reads them when it first shows the content.
        loadFromCamera();
        // A time policy of 1 means the camera supports the custom time triggers, so a different
        // tip is shown.
        if (camera.getCapAbility().getFeatures()
                .getCloudstoragetimepolicy() ==  1) {//support sub trigger
            cloudTipText.setText(R.string.cloud_storage_tip3);
        } else {
            cloudTipText.setText(R.string.cloud_storage_tip1);
        }

        // The response comes back in onSuccess or onError under the curpkgs URL, and both of those
        // close this dialog.
        loadingDialog.show();
        HttpAdapterManger.getCameraRequest()
                .getCloudPkgType(AppApplication.devHostPresenter.getDevHost(camera.getOid()), false,
                        new ZResponse("/api/v3/cloud/get-cloud-storage-curpkgs", 1, this));
    }

    public void buy(View v) {
        Intent i = new Intent(getActivity(), CloudPaymentActivity.class);
        i.putExtra("OID", camera.getOid());
        // FromRenew is true once noPkgLayout is gone, which showCurrentPackages does when the
        // camera has packages; the payment screen therefore sees an extension rather than a first
        // purchase.
        i.putExtra("FromRenew", noPkgLayout.getVisibility() == View.GONE);
        startActivity(i);
    }

    /**
     * Switching on forces whole-day recording if neither custom trigger is on; switching off
     * clears all three triggers and hides the quality row.
     */
    public void cloudEnable(View v) {
        updateTriggerState(enableToggle.isChecked());
        setQualityVisible(enableToggle.isChecked());
    }

    public void setQualityRelativeLayout(View v) {
        // The dialog's preselected index is the selected capability's position, or else 4 - quality,
        // the same mapping updateQualityText uses for the fixed option list.
        new QulityAlertDialog(getContext(), selectedCapability != null ? qualityCapabilities.indexOf(selectedCapability) : 4 - quality, qualityOptions, CloudStorageSetting.this).show();
    }

    /**
     * Sends the current trigger fields to the time-setting screen; onActivityResult reads the
     * edited values back under the same extra keys.
     */
    public void onTrigger(View v) {
        Intent intent = new Intent(getActivity(), LocalTimeSettingActivity.class);
        intent.putExtra("title", getString(R.string.cloud_storage));
        intent.putExtra("enable0", fullDayEnabled);
        intent.putExtra("enable1", trigger1Enabled);
        intent.putExtra("enable2", trigger2Enabled);
        intent.putExtra("daypart1", firstDaypart);
        intent.putExtra("daypart2", secondDaypart);
        intent.putExtra("weekdays1", firstWeekdays);
        intent.putExtra("weekdays2", secondWeekdays);
        startActivityForResult(intent, REQUEST_TIME_SETTING);
    }

    public void enableCloud(View v) {
        enableToggle.setChecked(!enableToggle.isChecked());
        cloudEnable(v);
    }

    public void preLive(View v) {
        preliveToggle.setChecked(!preliveToggle.isChecked());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TIME_SETTING) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing boolean extra counts as false.
                fullDayEnabled = data.getBooleanExtra("enable0", false);
                trigger1Enabled = data.getBooleanExtra("enable1", false);
                trigger2Enabled = data.getBooleanExtra("enable2", false);
                firstDaypart = data.getStringExtra("daypart1");
                secondDaypart = data.getStringExtra("daypart2");
                firstWeekdays = data.getStringExtra("weekdays1");
                secondWeekdays = data.getStringExtra("weekdays2");
                // Passing true applies the enabled rule, so if the user turned every trigger off,
                // whole-day recording is switched back on.
                updateTriggerState(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Asks other subscribers to refresh this device once the settings screen goes away.
        RefreshDeviceMessage event = new RefreshDeviceMessage(camera.getOid());
        EventBus.getDefault().post(event);
        super.onDestroy();
    }

    public void seeWhatIs(View v) {
        String url = AppApplication.getServerInfo().getCloudstoragehelpurl();
        // Falls back to the bundled FAQ string when the server gives no help URL.
        Uri uri = Uri.parse(TextUtils.isEmpty(url) ? getString(R.string.cloud_faq) : url);
        Utils.startActivity(getActivity(), new Intent(Intent.ACTION_VIEW, uri));

    }

    public void seeWhatIss(View v) {
        String url = AppApplication.getServerInfo().getCloudstoragehelpurl();
        Uri uri = Uri.parse(TextUtils.isEmpty(url) ? getString(R.string.cloud_faq) : url);
        Utils.startActivity(getActivity(), new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Fills the package area from the server's package list, which onSuccess calls only when the
     * list is non-empty.
     */
    private void showCurrentPackages(JSONArray curPkgs) {
        // The count is set even when the camera has no cloud storage setting and the method
        // returns early.
        pkgCountText.setText(curPkgs.length() + "");
        buyWhatIssLink.setMovementMethod(LinkMovementMethod.getInstance());
        if (camera.getCloudStorageSetting() == null) {
            return;
        }

        lib.zte.homecare.entity.DevData.Camera.CloudStorageSetting cloudStorageSetting = camera.getCloudStorageSetting();
        Long expire = cloudStorageSetting.getExpire();
        // The content is filled from the camera only the first time it becomes visible, so a later
        // refresh from onEvent does not overwrite toggles the user has already changed.
        if (contentLayout.getVisibility() != View.VISIBLE) {
            contentLayout.setVisibility(View.VISIBLE);
            enableToggle.setChecked(cloudStorageSetting.isEnabled());
            updateTriggerState(cloudStorageSetting.isEnabled());
            setQualityVisible(cloudStorageSetting.isEnabled());
            updateQualityText();
        }
        noPkgLayout.setVisibility(View.GONE);
        // Pristrategy 2 means prelive is on; submit writes 2 or 1 back the same way.
        preliveToggle.setChecked(cloudStorageSetting.getPristrategy() == 2);
        buyButton.setText(R.string.cloud_storage_service_extension);
        // The expiry is used as epoch milliseconds, while the package start below is in seconds.
        String expireTime = dateFormat.format(expire);
        Date date = new Date();
        try {
            // The cutoff is parsed in the same zone as dateFormat; any expiry later than it is
            // shown as free forever, with no date range, days-left text or buy button.
            date = dateFormat.parse("2099.01.01");
        } catch (ParseException e) {
           if(LogSwitch.isLogOn){
               e.printStackTrace();
           }
        }
        if (expire > date.getTime()) {
            // Free forever
            expireTime = getString(R.string.cloud_free_forever);
        } else {
            try {
                // The range shown is the first package's start to the overall expiry, for example
                // "start-expire" formatted as yyyy.MM.dd on both sides. A missing start field
                // skips the days-left text but still shows the buy button.
                long start = curPkgs.getJSONObject(0).getLong("start");
                expireTime = dateFormat.format(start * 1000) + "-" + expireTime;
                leftExpireText.setVisibility(View.VISIBLE);
                leftExpireText.setText(getString(R.string.cloud_storage_left_expire, getDaysUntilExpire(expire)));
            } catch (JSONException e) {
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }

            buyButton.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
            pkgsLayout.setEnabled(true);
        }
        expireTimeText.setText(expireTime);
    }

    /**
     * Returns midnight at the start of today's calendar date. The year, month and day are read in
     * the device's zone and then set again in the camera's zone, when one is found, so the count
     * of days left is measured from the camera's midnight.
     */
    private long getTodayMillis() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // clear() zeroes the hour, minute, second and millisecond fields, so only the date set
        // below remains.
        c.clear();
        try {
            String timezoneids[] = TimeZone.getAvailableIDs(Integer.valueOf(Utils.timezoneOffset.get(camera.getOid())) * 1000);
            if (timezoneids != null && timezoneids.length > 0 && !TextUtils.isEmpty(timezoneids[0])) {//guard null
                TimeZone timeZone = TimeZone.getTimeZone(timezoneids[0]);
                c.setTimeZone(timeZone);
            }
        } catch (Exception e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    /**
     * Whole days from today's midnight to the expiry, truncated by integer division; an expiry 3.5
     * days (302,400,000 ms) ahead gives 3. A past expiry gives zero or a negative count.
     */
    private int getDaysUntilExpire(long expire) {
        return (int) ((expire - getTodayMillis()) / 86400000L);
    }

    @Override
    public void onSuccess(String reqUrl, Object object) {
        loadingDialog.dismiss();
        switch (reqUrl) {
            case "/api/v3/cloud/get-cloud-storage-curpkgs": {
                outerLayout.setVisibility(View.VISIBLE);
                JSONObject jsonObject = (JSONObject) object;
                try {
                    JSONObject result = jsonObject.getJSONObject("result");

                    // An absent or empty package array both lead to the no-package layout.
                    final JSONArray curPkgs = result.optJSONArray("curCloudStorageValiditys");
                    if (curPkgs != null && curPkgs.length() > 0) {
                        showCurrentPackages(curPkgs);
                        pkgsLayout.setVisibility(View.VISIBLE);
                        pkgsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Posted as sticky so CloudPkgListActivity can fetch the list
                                // after it starts; the click also runs again whenever a refresh
                                // replaces this listener.
                                EventBus.getDefault().postSticky(new CurPkgListMessage(curPkgs));
                                Intent intent = new Intent(getActivity(), CloudPkgListActivity.class);
                                intent.putExtra("oid", camera.getOid());
                                startActivity(intent);
                            }
                        });
                    } else {
                        // Without packages the settings content is hidden, which also keeps the
                        // enable toggle out of editData's comparison.
                        leftExpireText.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                        noPkgLayout.setVisibility(View.VISIBLE);
                        buyWhatIsLink.setMovementMethod(LinkMovementMethod.getInstance());
                    }


                } catch (JSONException e) {
                    if(LogSwitch.isLogOn){
                        e.printStackTrace();
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onError(String errorReqUrl, int status) {
        // On failure the outer layout is still revealed, with no package data filled in.
        loadingDialog.dismiss();
        outerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the save request and returns true at once, without waiting for the server's answer.
     */
    public boolean submit() {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportProgressBarIndeterminateVisibility(true);
        // The prelive toggle is sent as pristrategy 2 when on and 1 when off, and the quality as
        // its decimal string.
        HttpAdapterManger.getCameraRequest().setNewCloudSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()), camera.getType(),
                enableToggle.isChecked(), preliveToggle.isChecked() ? 2 : 1, String.valueOf(quality),
                fullDayEnabled, trigger1Enabled, trigger2Enabled, firstDaypart, secondDaypart, firstWeekdays, secondWeekdays,
                new ZResponse("/api/v3/set-cloud-storage-setting", this));
        // The on or off event is reported only when the toggle differs from the camera's stored
        // enabled flag.
        boolean enabledSet = camera.getCloudStorageSetting().isEnabled();
        if (enabledSet != enableToggle.isChecked()) {
            if (!enabledSet) {
                CAEventReporter.setCameraEvent("CACloudOn");
            } else {
                CAEventReporter.setCameraEvent("CACloudOff");
            }
        }
        // Other screens that read the sticky camera see the new values straight away, before any
        // refetch.
        applyToStickyCamera();
        return true;
    }

    /**
     * Writes the submitted fields into the sticky camera's setting, using the same trigger
     * positions as loadFromCamera: 0 for whole day, and 1 and 2 for the custom periods. It does
     * nothing when there is no sticky message, camera or setting.
     */
    private void applyToStickyCamera() {
        CurrentCameraMessage m = EventBus.getDefault().getStickyEvent(CurrentCameraMessage.class);
        if (m != null && m.camera != null) {
            lib.zte.homecare.entity.DevData.Camera.CloudStorageSetting setting = m.camera.getCloudStorageSetting();
            if (setting != null) {
                setting.setEnabled(enableToggle.isChecked());
                setting.setQuality(quality);
                setting.setPristrategy(preliveToggle.isChecked() ? 2 : 1);
                setting.getTriggers().get(0).setEnabled(fullDayEnabled);
                setting.getTriggers().get(1).setEnabled(trigger1Enabled);
                setting.getTriggers().get(1).setDaypart(firstDaypart);
                setting.getTriggers().get(1).setWeekdays(firstWeekdays);
                setting.getTriggers().get(2).setEnabled(trigger2Enabled);
                setting.getTriggers().get(2).setDaypart(secondDaypart);
                setting.getTriggers().get(2).setWeekdays(secondWeekdays);
            }
        }
    }

    /**
     * EventBus calls this because of the onEvent name. It replaces the camera with the latest data
     * held by its host and requests the packages again. loadFromCamera is not rerun, so the edited
     * fields and the baseline trigger objects stay as they were. Any failure, such as no host or a
     * host without a camera, is only logged.
     */
    public void onEvent(ReflashCameraMessageOK message) {
        try {
            DevHost h = AppApplication.devHostPresenter.getDevHost(camera.getOid());
            if (h != null) {
                Camera latest = (Camera) h.getResideUserData();
                if (latest != null) {
                    camera = latest;
                    HttpAdapterManger.getCameraRequest().getCloudPkgType(AppApplication.devHostPresenter.getDevHost(camera.getOid()), false,
                            new ZResponse("/api/v3/cloud/get-cloud-storage-curpkgs", 1, this));
                }
            }
        } catch (Exception e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the camera's saved setting into the working fields and the baseline used by editData.
     * It expects at least three triggers in the setting's list.
     */
    private void loadFromCamera() {
        savedEnabled = camera.getCloudStorageSetting().isEnabled();
        savedQuality = camera.getCloudStorageSetting().getQuality();
        quality = savedQuality;
        // In capability mode the saved value is matched against each capability's channel. If none
        // matches, the first capability is selected and quality changes, so editData reports an
        // edit straight away.
        if (qualityCapabilities != null && !qualityCapabilities.isEmpty()) {
            boolean findQuality = false;
            for (VideoQualityCapability capability : qualityCapabilities) {
                if (capability.getChannel() == savedQuality) {
                    selectedCapability = capability;
                    findQuality = true;
                    break;
                }
            }
            if (!findQuality) {
                selectedCapability = qualityCapabilities.get(0);
                quality = selectedCapability.getChannel();
            }
        } else {
            // Without capabilities quality is clamped to 2 to 4 so that 4 - quality stays a valid
            // label index of 0 to 2: a saved 5 becomes 4 (index 0), and a saved 0 or 1 becomes 2
            // (index 2).
            if (savedQuality > 4) {
                quality = 4;
            }
            if (savedQuality <= 1) {
                quality = 2;
            }
        }
        fullDayTrigger = camera.getCloudStorageSetting().getTriggers().get(0);
        trigger1 = camera.getCloudStorageSetting().getTriggers().get(1);
        trigger2 = camera.getCloudStorageSetting().getTriggers().get(2);

        fullDayEnabled = fullDayTrigger.getEnabled();
        trigger1Enabled = trigger1.getEnabled();
        trigger2Enabled = trigger2.getEnabled();
        firstDaypart = trigger1.getDaypart();
        secondDaypart = trigger2.getDaypart();
        firstWeekdays = trigger1.getWeekdays();
        secondWeekdays = trigger2.getWeekdays();
    }

    /**
     * Returns true when any field differs from what loadFromCamera read: the quality, the three
     * trigger flags, or the custom dayparts and weekdays. The enable toggle counts only while the
     * package content is shown.
     */
    public boolean editData() {
        boolean same = savedQuality == quality && fullDayEnabled == fullDayTrigger.getEnabled()
                && trigger1Enabled == trigger1.getEnabled()
                && trigger2Enabled == trigger2.getEnabled()
                && firstDaypart.equals(trigger1.getDaypart())
                && secondDaypart.equals(trigger2.getDaypart())
                && firstWeekdays.equals(trigger1.getWeekdays())
                && secondWeekdays.equals(trigger2.getWeekdays());
        if (contentLayout.getVisibility() == View.VISIBLE) {
            same = same && enableToggle.isChecked() == savedEnabled;
        }
        return !same;
    }

    private void updateQualityText() {
        // Capability mode shows the selected capability's label; otherwise quality 4, 3 or 2 shows
        // option 0, 1 or 2.
        qualityText.setText(selectedCapability != null ? CameraUtils.getVideoQuality(selectedCapability.getQuality()) : qualityOptions[4 - quality]);
    }

    private void setQualityVisible(boolean visible) {
        qualityLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reports the enable toggle's current state as "on" or "off".
     */
    public String mode() {
        return enableToggle.isChecked() ? "on" : "off";
    }

    /**
     * Keeps the trigger fields consistent with the enabled flag and refreshes the summary text.
     */
    private void updateTriggerState(boolean enabled) {
        if (enabled) {
            // Enabled recording must have some time rule, so whole-day recording is turned on when
            // neither custom trigger is on.
            if (!trigger1Enabled && !trigger2Enabled) {
                fullDayEnabled = true;
            }
        } else {
            fullDayEnabled = trigger1Enabled = trigger2Enabled = false;
        }

        int triggerState = camera.getCapAbility().getFeatures().getCloudstoragetimepolicy();
        // The trigger row appears only when recording is enabled and the camera supports the time
        // policy 1.
        triggerLayout.setVisibility(enabled && triggerState == 1 ? View.VISIBLE : View.GONE);
        if (!fullDayEnabled && !trigger1Enabled && !trigger2Enabled) {
            timeStateText.setText(R.string.off);
        } else {
            if (fullDayEnabled) {
                timeStateText.setText(R.string.local_storage_wholeday);
            } else {
                timeStateText.setText(R.string.local_storage_customday);
            }
        }
    }

    @Override
    public void onSelect(int index) {
        if (selectedCapability != null) {
            selectedCapability = qualityCapabilities.get(index);
            quality = selectedCapability.getChannel();
        } else {
            quality = 4 - index;
        }
        updateQualityText();
    }
}
