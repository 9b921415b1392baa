/*
 * Edits a camera's alarm settings: separate toggles for human, object-motion and sound detection,
 * plus the whole-day or custom-period schedule of the motion triggers. The human and sound rows
 * are shown only when the camera's capability features report 1 for them. onActivityCreated loads
 * the toggles and the three sorted triggers, the custom-timer screen's result updates the schedule
 * fields, and updateViews keeps the whole-day flag as the inverse of the custom ones. editData
 * detects changes against the stored settings, and submit validates the weekdays and sends
 * everything in one CameraAlarmSettingModel, whose response callbacks do nothing.
 */
package com.welvitor.homecare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CustomTimerActivity;
import com.welvitor.homecare.utils.EventReporter.CameraSetEventReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraAlarmSettingModel;
import lib.zte.homecare.entity.MotiondetectTrigger;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class MulMotionDetectSetting extends Fragment implements ResponseListener
{
    public static final String TAG = MulMotionDetectSetting.class.getSimpleName();

    /**
     * Detection flags loaded from the camera and overwritten from the toggles in submit.
     */
    private boolean humanEnabled, soundEnabled, motionEnabled;

    private Camera camera;

    private ImageView wholeDayCheck, customDayCheck;

    /**
     * Working trigger flags; updateViews sets firstEnabled to true only while neither custom flag
     * is set.
     */
    private boolean firstEnabled, secondEnabled, thirdEnabled;

    /**
     * Triggers read after sorting, kept unchanged as the baseline for editData.
     */
    private MotiondetectTrigger firstTrigger, secondTrigger, thirdTrigger;

    private String daypart1, daypart2;

    /**
     * Weekday strings of the two custom periods; submit rejects an empty one for an enabled
     * period.
     */
    private String weekdays1, weekdays2;

    private RelativeLayout wholeLayout, customLayout, voiceLayout, objectLayout,humanLayout;

    private ToggleButton objectToggle, humanToggle, voiceToggle;

    /**
     * Request code that onActivityResult matches to recognise the custom-timer screen's reply.
     */
    public static final int REQUEST_TIME_SETTING = 31;

	public static MulMotionDetectSetting newInstance()
    {
        return  new MulMotionDetectSetting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setMenuVisibility(true);
        setRetainInstance(true);
        // Requires a hosting activity started with a serializable "camera" extra.
        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.mulmotion_detect_setting, container, false);
        humanToggle = (ToggleButton) view.findViewById(R.id.tbtn_human_detect);
        objectToggle = (ToggleButton) view.findViewById(R.id.tbtn_object_detect);
        voiceToggle = (ToggleButton) view.findViewById(R.id.tbtn_voice_detect);
        wholeLayout = (RelativeLayout) view.findViewById(R.id.layout_whole);
        wholeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Choosing whole day clears both custom periods; updateViews then derives
                // firstEnabled from them again.
                firstEnabled = true;
                secondEnabled = false;
                thirdEnabled = false;
                updateViews();
            }
        });
        customLayout = (RelativeLayout) view.findViewById(R.id.layout_custom);
        customLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The current custom values go out as extras; the reply arrives in
                // onActivityResult under REQUEST_TIME_SETTING.
                Intent intent = new Intent(getActivity(), CustomTimerActivity.class);
                intent.putExtra("enable1", secondEnabled);
                intent.putExtra("enable2", thirdEnabled);
                intent.putExtra("daypart1", daypart1);
                intent.putExtra("daypart2", daypart2);
                intent.putExtra("weekdays1", weekdays1);
                intent.putExtra("weekdays2", weekdays2);
                startActivityForResult(intent, REQUEST_TIME_SETTING);
            }
        });

        humanLayout = (RelativeLayout) view.findViewById(R.id.layout_human_detect);
        humanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row flips its toggle; the toggles have no listener, so their state is read
                // only in editData, submit and mode.
                humanToggle.setChecked(!humanToggle.isChecked());
            }
        });

        objectLayout = (RelativeLayout) view.findViewById(R.id.layout_object_detect);
        objectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objectToggle.setChecked(!objectToggle.isChecked());
            }
        });

        voiceLayout = (RelativeLayout) view.findViewById(R.id.layout_voice_detect);
        voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceToggle.setChecked(!voiceToggle.isChecked());
            }
        });

        wholeDayCheck = (ImageView) view.findViewById(R.id.img_checkwholeday);
        customDayCheck = (ImageView) view.findViewById(R.id.img_checkcustomday);

        // The human row is shown only when the persondetect feature equals 1; a hidden toggle
        // still keeps its state and is still sent by submit.
        if ((1 != (camera.getCapAbility().getFeatures().getPersondetect()))) {
            humanLayout.setVisibility(View.GONE);
        } else {
            humanLayout.setVisibility(View.VISIBLE);
        }

        // Same rule for sound detection, using the sounddetect feature.
        if ((1 != (camera.getCapAbility().getFeatures().getSounddetect()))) {
            voiceLayout.setVisibility(View.GONE);
        } else {
            voiceLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // There is no check for values already loaded: each call reads the camera's stored
        // settings again.
        Collections.sort(camera.getMotiondetectSetting().getTriggers());

        // Each toggle is loaded only when its setting exists; otherwise it keeps the state from
        // the layout.
        if (null != camera.getHumandetectSetting()) {
            humanEnabled = camera.getHumandetectSetting().isEnabled();
            humanToggle.setChecked(humanEnabled);
        }

        if (null != camera.getSounddetectSetting()) {
            soundEnabled = camera.getSounddetectSetting().isEnabled();
            voiceToggle.setChecked(soundEnabled);
        }

        if (null != camera.getMotiondetectSetting()) {
            motionEnabled = camera.getMotiondetectSetting().isEnabled();
            objectToggle.setChecked(motionEnabled);
        }

        // The list must hold at least three triggers, or get throws.
        firstTrigger = camera.getMotiondetectSetting().getTriggers().get(0);
        secondTrigger = camera.getMotiondetectSetting().getTriggers().get(1);
        thirdTrigger = camera.getMotiondetectSetting().getTriggers().get(2);
        firstEnabled = firstTrigger.getEnabled();
        secondEnabled = secondTrigger.getEnabled();
        thirdEnabled = thirdTrigger.getEnabled();
        daypart1 = secondTrigger.getDaypart();
        daypart2 = thirdTrigger.getDaypart();
        weekdays1 = secondTrigger.getWeekdays();
        weekdays2 = thirdTrigger.getWeekdays();

        updateViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case REQUEST_TIME_SETTING:
            {
                // On cancel the fields stay as they were, but the checkmarks are still refreshed.
                if (resultCode == Activity.RESULT_OK)
                {
                    // A missing boolean extra counts as disabled.
                    secondEnabled = data.getBooleanExtra("enable1", false);
                    thirdEnabled = data.getBooleanExtra("enable2", false);
                    daypart1 = data.getStringExtra("daypart1");
                    daypart2 = data.getStringExtra("daypart2");
                    weekdays1 = data.getStringExtra("weekdays1");
                    weekdays2 = data.getStringExtra("weekdays2");
                }
                updateViews();
            }
        }
    }

    /**
     * Unlike the motion-only screen, no rows are hidden here; only the checkmarks and firstEnabled
     * change.
     */
    private void updateViews()
    {
        // The whole-day trigger is active only while no custom period is enabled
        if (secondEnabled || thirdEnabled)
        {
            firstEnabled = false;
            customDayCheck.setImageResource(R.drawable.select);
            wholeDayCheck.setImageResource(R.drawable.select_no);
        }
        else
        {
            firstEnabled = true;
            customDayCheck.setImageResource(R.drawable.select_no);
            wholeDayCheck.setImageResource(R.drawable.select);
        }
    }

    /**
     * True when any schedule value or toggle differs from the stored settings. A missing human or
     * sound setting counts as off, so checking that toggle is a change. The day part and weekday
     * copies must be non-null, since equals is called on them.
     */
    public boolean editData()
    {
        return !(firstEnabled == firstTrigger.getEnabled() &&
                secondEnabled == secondTrigger.getEnabled() &&
                thirdEnabled == thirdTrigger.getEnabled() &&
                daypart1.equals(secondTrigger.getDaypart()) &&
                daypart2.equals(thirdTrigger.getDaypart()) &&
                weekdays1.equals(secondTrigger.getWeekdays()) &&
                 weekdays2.equals(thirdTrigger.getWeekdays()) &&

                objectToggle.isChecked() == camera.getMotiondetectSetting().isEnabled() &&
                (null == camera.getHumandetectSetting() ? !humanToggle.isChecked() : humanToggle.isChecked() == camera.getHumandetectSetting().isEnabled()) &&
                (null == camera.getSounddetectSetting() ? !voiceToggle.isChecked() : voiceToggle.isChecked() == camera.getSounddetectSetting().isEnabled()));

    }

    public boolean submit()
    {
        if ((secondEnabled && weekdays1.isEmpty()) || (thirdEnabled && weekdays2.isEmpty()))
        {
            Toast.makeText(AppApplication.getInstance(), getString(R.string.days_not_set), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Reports firstEnabled as updateViews left it; unlike the motion-only screen, no master
        // toggle is involved.
        CameraSetEventReporter.setEVENT_CSMotionAlarmEnable(camera.getOid(), firstEnabled);

        humanEnabled = humanToggle.isChecked();
        soundEnabled = voiceToggle.isChecked();
        motionEnabled = objectToggle.isChecked();

        CameraAlarmSettingModel cameraAlarmSet = new CameraAlarmSettingModel();
        cameraAlarmSet.setHumanEnable(humanEnabled);
        cameraAlarmSet.setSoundEnable(soundEnabled);
        cameraAlarmSet.setMotionEnable(motionEnabled);

        // Triggers are rebuilt in a fixed order: whole day with only its flag, then the two custom
        // periods with day part and weekdays.
        List<MotiondetectTrigger> mlst_trigger = new ArrayList<>();
        MotiondetectTrigger trigger0 = new MotiondetectTrigger();
        trigger0.setEnabled(firstEnabled);
        mlst_trigger.add(trigger0);
        MotiondetectTrigger trigger1 = new MotiondetectTrigger();
        trigger1.setEnabled(secondEnabled);
        trigger1.setDaypart(daypart1);
        trigger1.setWeekdays(weekdays1);
        mlst_trigger.add(trigger1);
        MotiondetectTrigger trigger2 = new MotiondetectTrigger();
        trigger2.setEnabled(thirdEnabled);
        trigger2.setDaypart(daypart2);
        trigger2.setWeekdays(weekdays2);
        mlst_trigger.add(trigger2);
        cameraAlarmSet.setTriggers(mlst_trigger);

        // One request carries all three detection flags and the schedule, sent to the device host
        // looked up by the camera's oid.
        HttpAdapterManger.getCameraRequest().setAlarmSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()), cameraAlarmSet, new ZResponse("/api/v3/set-alarm-setting", this));

        // True only means the request was issued, not that the camera accepted it.
        return true;
    }

    @Override
    public void onSuccess(String requestUrl, Object data)
    {

    }

    @Override
    public void onError(String requestUrl, int errorCode)
    {

    }

    public String mode()
    {
        String mode = "on";
        // "off" only when all three toggles are off, counting toggles whose rows are hidden.
        if (!humanToggle.isChecked() && !objectToggle.isChecked() && !voiceToggle.isChecked() )
        {
            mode = "off";
        }
        return mode;
    }
}
