/*
 * Edits a camera's cloud recording settings and saves them in one request. The settings are a
 * master switch (trigger 0), two custom schedules (triggers 1 and 2) and the video quality.
 * onCreate looks up the camera for the oid extra, builds the quality labels and calls initView,
 * which copies the current trigger and quality values into fields. Edited schedules return through
 * onActivityResult and the chosen quality through onSelect. Save sends these fields to the server
 * with this activity as listener: success posts refresh events and finishes, and an error only
 * hides the loading dialog.
 */
package com.welvitor.homecare.ui.cloudpayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.BuyCloudStorageActivity;
import com.welvitor.homecare.activity.HomecareActivity;
import com.ValbeTec.camera.activity.TimeSetting;
import com.welvitor.homecare.dialog.QulityAlertDialog;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.eventbus.ReflashCameraMessageOK;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.StorageTrigger;
import lib.zte.homecare.entity.VideoQualityCapability;
import lib.zte.homecare.utils.Utils;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class CloudStorageActivity extends HomecareActivity implements ResponseListener, QulityAlertDialog.QulityListener {

    public static final String INPUT_OID = "oid";
    /**
     * One request code serves both schedule rows; the returned index extra tells them apart.
     */
    public static final int REQUEST_TIME_SETTING = 31;

    /**
     * Labels for the quality dialog: one per capability, or a resource array in legacy mode, where
     * the label index is 4 - qualityChannel.
     */
    public String[] qualityOptions;

    public RelativeLayout qualityLayout;
    public TextView qualityText;

    public TipDialog loadingDialog;

    public String oid;
    public Button saveButton;
    public Camera camera;

    public ToggleButton enableToggle;
    public TextView closeText1, closeText2;

    public TextView daypart1Text, weekdays1Text;
    public TextView daypart2Text, weekdays2Text;

    public String daypart1, daypart2;
    public String weekdays1, weekdays2;
    /**
     * Working copies of the three trigger switches; enabled0 only sets the toggle's starting
     * state, and the save reads the toggle itself.
     */
    public boolean enabled1, enabled2, enabled0;
    public StorageTrigger trigger0, trigger1, trigger2;

    public List<VideoQualityCapability> qualityCapabilities;
    /**
     * Set whenever the capability list is non-empty, so a non-null value is what selects
     * capability mode over legacy mode in the quality code.
     */
    public VideoQualityCapability selectedCapability;

    /**
     * Channel number sent on save; it is -1 only until initView replaces it.
     */
    public int qualityChannel = -1;

    public LinearLayout timeStrategyLayout;
    public Toolbar toolbar;

    public CloudStorageActivity() {
        super(R.string.null_tilte, BuyCloudStorageActivity.class, 5);
    }

    private void initView() {

        daypart1Text = (TextView) findViewById(R.id.daypart1);
        daypart2Text = (TextView) findViewById(R.id.daypart2);
        weekdays1Text = (TextView) findViewById(R.id.weekdays1);
        weekdays2Text = (TextView) findViewById(R.id.weekdays2);

        closeText1 = (TextView) findViewById(R.id.close_text1);
        closeText2 = (TextView) findViewById(R.id.close_text2);

        enableToggle = (ToggleButton) findViewById(R.id.enable0);

        qualityLayout = (RelativeLayout) findViewById(R.id.qualityRelativeLayout);
        qualityText = (TextView) findViewById(R.id.qualityText);

        saveButton = (Button) findViewById(R.id.save);

        timeStrategyLayout = (LinearLayout) findViewById(R.id.cloud_time_stategy);

        // The time-strategy section is shown only when the camera reports a policy value of 1.
        int policy = camera.getCapAbility().getFeatures().getCloudstoragetimepolicy();
        timeStrategyLayout.setVisibility(policy == 1 ? View.VISIBLE : View.GONE);

        // 触发器1
        final RelativeLayout trigger1Layout = (RelativeLayout) findViewById(R.id.trigger1);
        trigger1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // TimeSetting receives the current schedule and returns the edited one along with
                // the same index.
                Intent intent = new Intent(CloudStorageActivity.this, TimeSetting.class);
                intent.putExtra("enable", enabled1);
                intent.putExtra("index", 1);
                intent.putExtra("daypart", daypart1);
                intent.putExtra("weekdays", weekdays1);
                intent.putExtra("title", getString(R.string.time_self_one));

                startActivityForResult(intent, REQUEST_TIME_SETTING);
            }
        });

        // 触发器2
        final RelativeLayout trigger2Layout = (RelativeLayout) findViewById(R.id.trigger2);
        trigger2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloudStorageActivity.this, TimeSetting.class);
                intent.putExtra("enable", enabled2);
                intent.putExtra("index", 2);
                intent.putExtra("daypart", daypart2);
                intent.putExtra("weekdays", weekdays2);
                intent.putExtra("title", getString(R.string.time_self_two));

                startActivityForResult(intent, REQUEST_TIME_SETTING);
            }
        });

        RelativeLayout trigger0 = (RelativeLayout) findViewById(R.id.trigger0);
        trigger0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the state changes, flipping the toggle also fires its change listener; both
                // apply the same rule: the custom schedules show only while the master switch is
                // off.
                enableToggle.setChecked(!enableToggle.isChecked());

                if (!enableToggle.isChecked()) {
                    trigger1Layout.setVisibility(View.VISIBLE);
                    trigger2Layout.setVisibility(View.VISIBLE);
                } else {
                    trigger1Layout.setVisibility(View.GONE);
                    trigger2Layout.setVisibility(View.GONE);
                }
            }
        });

        enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!enableToggle.isChecked()) {
                    trigger1Layout.setVisibility(View.VISIBLE);
                    trigger2Layout.setVisibility(View.VISIBLE);
                } else {
                    trigger1Layout.setVisibility(View.GONE);
                    trigger2Layout.setVisibility(View.GONE);
                }
            }
        });

        // Requires the setting to hold at least three triggers, at indices 0, 1 and 2.
        this.trigger0 = camera.getCloudStorageSetting().getTriggers().get(0);
        trigger1 = camera.getCloudStorageSetting().getTriggers().get(1);
        trigger2 = camera.getCloudStorageSetting().getTriggers().get(2);

        enabled0 = this.trigger0.getEnabled();
        enabled1 = trigger1.getEnabled();
        enabled2 = trigger2.getEnabled();

        daypart1 = trigger1.getDaypart();
        daypart2 = trigger2.getDaypart();

        weekdays1 = trigger1.getWeekdays();
        weekdays2 = trigger2.getWeekdays();

        int qualityChannelId = camera.getCloudStorageSetting().getQuality();
        this.qualityChannel = qualityChannelId;

        // Capability mode keeps the camera's channel if a capability has it; otherwise it falls
        // back to the first capability and its channel.
        if (qualityCapabilities != null && !qualityCapabilities.isEmpty()) {

            boolean foundChannel = false;
            for (VideoQualityCapability capability : qualityCapabilities) {
                if (capability.getChannel() == qualityChannelId) {
                    selectedCapability = capability;
                    foundChannel = true;
                    break;
                }
            }

            if (!foundChannel) {
                qualityChannel = qualityCapabilities.get(0).getChannel();
                selectedCapability = qualityCapabilities.get(0);
            }

        } else {
            // Legacy mode clamps the channel to 2..4 so that 4 - qualityChannel falls in 0..2. For
            // example, 5 becomes 4 (index 0), 3 stays 3 (index 1), and 1 or less becomes 2 (index
            // 2).
            if (qualityChannelId > 4) {
                qualityChannel = 4;
            } else if (qualityChannelId <= 1) {
                qualityChannel = 2;
            }
        }

        // setChecked fires the listener registered above only when the state changes, so the
        // explicit visibility code below covers a toggle that already matches.
        enableToggle.setChecked(enabled0);
        if (!enabled0) {
            trigger1Layout.setVisibility(View.VISIBLE);
            trigger2Layout.setVisibility(View.VISIBLE);
        } else {
            trigger1Layout.setVisibility(View.GONE);
            trigger2Layout.setVisibility(View.GONE);
        }

        // The weekday strings must be non-null here; an empty one leaves the layout's default
        // text.
        if (!weekdays1.isEmpty()) {
            weekdays1Text.setText(weekdaysToText(weekdays1));
        }

        if (!weekdays2.isEmpty()) {
            weekdays2Text.setText(weekdaysToText(weekdays2));
        }

        // Sets each schedule row's visibility and its formatted time range from the loaded values.
        updateDaypart1View(enabled1);
        updateDaypart2View(enabled2);

        qualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's preselected index is the selected capability's list position, or
                // 4 - qualityChannel in the legacy case, which onSelect reverses.
                int checkedIndex = selectedCapability != null ? qualityCapabilities.indexOf(selectedCapability)
                        : 4 - qualityChannel;
                new QulityAlertDialog(CloudStorageActivity.this, checkedIndex, qualityOptions,
                        CloudStorageActivity.this).show();
            }
        });

        // Depends on qualityOptions from onCreate and on the channel resolved above.
        updateQualityText();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // Sends the toggle's current state for trigger 0, the edited fields for the two
                // schedules and the quality channel as a string; the strategy value comes from the
                // stored camera setting. The reply goes to this activity's onSuccess or onError.
                HttpAdapterManger.getCameraRequest().setNewCloudSetting(AppApplication.devHostPresenter.getDevHost(camera
                        .getOid()), camera.getType(), true, camera.getCloudStorageSetting().getPristrategy(), String.valueOf
                        (qualityChannel), enableToggle.isChecked(), enabled1, enabled2, daypart1, daypart2, weekdays1,
                        weekdays2, new ZResponse("/api/v3/set-cloud-storage-setting", CloudStorageActivity.this));
            }
        });
    }

    /**
     * Builds a label by testing each digit 1 to 7 with contains, so the output is always
     * Monday-first, ignores input order, repeats and other characters, and ends with a space. For
     * example, "531" and "135" both give the mon, Wed and Fri strings, each followed by a space.
     */
    private String weekdaysToText(String weekdays1) {

        if (TextUtils.isEmpty(weekdays1)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        if (weekdays1.contains("1")) {
            sb.append(getString(R.string.mon));
            sb.append(" ");
        }

        if (weekdays1.contains("2")) {
            sb.append(getString(R.string.Tues));
            sb.append(" ");
        }

        if (weekdays1.contains("3")) {
            sb.append(getString(R.string.Wed));
            sb.append(" ");
        }

        if (weekdays1.contains("4")) {
            sb.append(getString(R.string.Thur));
            sb.append(" ");
        }

        if (weekdays1.contains("5")) {
            sb.append(getString(R.string.Fri));
            sb.append(" ");
        }

        if (weekdays1.contains("6")) {
            sb.append(getString(R.string.Sat));
            sb.append(" ");
        }

        if (weekdays1.contains("7")) {
            sb.append(getString(R.string.Sun));
            sb.append(" ");
        }

        return sb.toString();
    }

    private void updateQualityText() {
        // Capability mode labels by the capability's quality; legacy mode shows the option at 4 -
        // qualityChannel, so channel 4 shows option 0.
        qualityText.setText(selectedCapability != null ? CameraUtils.getVideoQuality(selectedCapability.getQuality()) :
                qualityOptions[4 - qualityChannel]);
    }

    /**
     * An enabled schedule shows its time and days and hides the closed label; a disabled one does
     * the reverse.
     */
    private void updateDaypart1View(boolean enable) {
        if (enable) {
            daypart1Text.setVisibility(View.VISIBLE);
            weekdays1Text.setVisibility(View.VISIBLE);
            closeText1.setVisibility(View.GONE);
        } else {
            daypart1Text.setVisibility(View.GONE);
            weekdays1Text.setVisibility(View.GONE);
            closeText1.setVisibility(View.VISIBLE);
        }

        if (daypart1 != null && !daypart1.isEmpty()) {
            // Expects at least 14 characters, with the start time in characters 0-4 and the end
            // time in 9-13; a value shaped like 08:00:00-18:00:00 gives 08:00 and 18:00.
            String start = daypart1.substring(0, 5);
            String end = daypart1.substring(9, 14);

            // Zero-padded times of equal length compare as text in time order, so an end at or
            // before the start, such as 22:00-06:00, is marked as ending the next day; equal times
            // count as well.
            boolean crossDay = end.compareTo(start) <= 0;
            String crossDayTip = crossDay ? getString(R.string.time_second_day) : "";

            daypart1Text.setText(start + "-" + end + crossDayTip);
        }
    }

    private void updateDaypart2View(boolean enable) {

        if (enable) {
            daypart2Text.setVisibility(View.VISIBLE);
            weekdays2Text.setVisibility(View.VISIBLE);
            closeText2.setVisibility(View.GONE);
        } else {
            daypart2Text.setVisibility(View.GONE);
            weekdays2Text.setVisibility(View.GONE);
            closeText2.setVisibility(View.VISIBLE);
        }

        if (daypart2 != null && !daypart2.isEmpty()) {
            // Same parsing and next-day check as updateDaypart1View, applied to the second
            // schedule.
            String start = daypart2.substring(0, 5);
            String end = daypart2.substring(9, 14);

            boolean crossDay = end.compareTo(start) <= 0;
            String crossDayTip = crossDay ? getString(R.string.time_second_day) : "";

            daypart2Text.setText(start + "-" + end + crossDayTip);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_TIME_SETTING:
                if (resultCode == RESULT_OK) {

                    // The index defaults to 1, so a result without it updates the first schedule.
                    int index = data.getIntExtra("index", 1);
                    if (index == 1) {
                        enabled1 = data.getBooleanExtra("enable", false);
                        daypart1 = data.getStringExtra("daypart");
                        weekdays1 = data.getStringExtra("weekdays");

                        // This text has no next-day suffix, but updateDaypart1View below rewrites
                        // it from daypart1 under the same non-empty condition and adds the suffix
                        // when needed.
                        if (!TextUtils.isEmpty(daypart1)) {
                            daypart1Text.setText(daypart1.substring(0, 5) + "-" + daypart1.substring(9, 14));
                        }

                        // weekdaysToText returns an empty string for a null or empty result, which
                        // clears the old days.
                        weekdays1Text.setText(weekdaysToText(weekdays1));
                        updateDaypart1View(enabled1);
                    }

                    if (index == 2) {
                        enabled2 = data.getBooleanExtra("enable", false);
                        daypart2 = data.getStringExtra("daypart");
                        weekdays2 = data.getStringExtra("weekdays");

                        if (!TextUtils.isEmpty(daypart2)) {
                            daypart2Text.setText(daypart2.substring(0, 5) + "-" + daypart2.substring(9, 14));
                        }

                        weekdays2Text.setText(weekdaysToText(weekdays2));
                        updateDaypart2View(enabled2);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        oid = intent.getStringExtra(INPUT_OID);

        // When no host is registered for the oid, a new Camera is used instead.
        DevHost host = AppApplication.devHostPresenter.getDevHost(oid);
        if (host != null) {
            camera = (Camera) host.getResideUserData();
        } else {
            camera = new Camera();
        }

        // Read before the layout is set, because the option labels below and initView both depend
        // on it.
        qualityCapabilities = camera.getCapAbility().getFeatures().getVideoQualityCapability();

        setContentView(R.layout.activity_cloud_storage);
        setTitleColor(R.color.cloud_storage_set);
        loadingDialog = new TipDialog(this, "");

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);

        // Capability labels keep list order, so a dialog index maps directly to
        // qualityCapabilities; otherwise one of two fixed arrays is chosen by 1080P support.
        if (qualityCapabilities != null && !qualityCapabilities.isEmpty()) {
            qualityOptions = new String[qualityCapabilities.size()];
            for (int i = 0; i < qualityCapabilities.size(); i++) {
                qualityOptions[i] = CameraUtils.getVideoQuality(qualityCapabilities.get(i).getQuality());
            }
        } else {
            if (com.welvitor.homecare.utils.Utils.isSupport1080P(camera.getCapAbility())) {
                qualityOptions = getResources().getStringArray(R.array.tv_list_520);
            } else {
                qualityOptions = getResources().getStringArray(R.array.tv_list_320);
            }
        }

        initView();
    }

    @Override
    public void onError(String message, int status_code) {
        // A failed save only hides the loading dialog; the screen stays open with the edits
        // intact.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and does nothing, so this screen does not close through it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSelect(int which) {

        // Capability mode takes the channel from the chosen capability; legacy mode inverts the
        // dialog index, so which 0 gives channel 4 and which 2 gives channel 2.
        if (selectedCapability != null) {
            selectedCapability = qualityCapabilities.get(which);
            qualityChannel = selectedCapability.getChannel();
        } else {
            qualityChannel = 4 - which;
        }

        updateQualityText();
    }


    @Override
    public void onSuccess(String message, Object obj) {
        // Other screens are told to reload this camera only after a successful save; then the
        // activity closes.
        EventBus.getDefault().post(new RefreshDeviceMessage(camera.getOid()));
        EventBus.getDefault().post(new ReflashCameraMessageOK());

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        finish();
    }
}
