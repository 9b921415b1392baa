/*
 * Edits the motion detection schedule of the camera held in AppApplication.experience_camera. The
 * screen has a master switch and a choice between whole-day detection and up to two custom time
 * windows, which CustomTimerActivity edits and returns. The first three triggers of the camera's
 * setting are read into fields once, the screen's choices change those fields, and submit writes
 * them back into the same camera object. updateViews keeps the option rows and their check marks
 * in line with the switch and the custom flags. mode and submit expose the result.
 */
package com.ValbeTec.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CustomTimerActivity;

import java.util.Collections;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.MotiondetectTrigger;

/**
 * 移动侦测，自定义在CustomTimerActivity中。
 */
public class MotionDetectSetting extends Fragment {

    public static final String TAG = MotionDetectSetting.class.getSimpleName();
    public static final int REQUEST_TIME_SETTING = 31;
    /**
     * Same object as AppApplication.experience_camera, whose trigger list submit changes in place.
     */
    private Camera camera;
    private ToggleButton enableSwitch;
    /**
     * enable1 and enable2 flag the custom windows of triggers 1 and 2. enabled means the whole-day
     * trigger 0 is chosen, and updateViews and submit recompute it from those two flags.
     */
    private boolean enable1;
    private boolean enable2;
    private boolean enabled;
    /**
     * The daypart and weekdays strings of the two windows are passed to CustomTimerActivity and
     * read back from it unchanged.
     */
    private String daypart1;
    private String daypart2;
    private String weekdays1;
    private String weekdays2;
    private MotiondetectTrigger trigger0;
    private MotiondetectTrigger trigger1;
    private MotiondetectTrigger trigger2;
    private RelativeLayout wholeLayout;
    private RelativeLayout customLayout;
    private ImageView wholeDayCheck, customDayCheck;

    public MotionDetectSetting() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment MotionDetectSetting.
     */
    public static MotionDetectSetting newInstance() {
        return new MotionDetectSetting();
    }

    /**
     * Reports the master switch as "on" or "off".
     */
    public String mode() {
        return enableSwitch.isChecked() ? "on" : "off";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The null check reads the camera only on the first call; with the retained instance,
        // later calls after the view is rebuilt keep the edited fields.
        if (trigger0 == null) {
            // Sorting reorders the shared list in place, so the indices 0 to 2 used here and in
            // submit refer to the same triggers; the list must hold at least three.
            Collections.sort(camera.getMotiondetectSetting().getTriggers());
            trigger0 = camera.getMotiondetectSetting().getTriggers().get(0);
            trigger1 = camera.getMotiondetectSetting().getTriggers().get(1);
            trigger2 = camera.getMotiondetectSetting().getTriggers().get(2);

            enabled = trigger0.getEnabled();
            enable1 = trigger1.getEnabled();
            enable2 = trigger2.getEnabled();
            daypart1 = trigger1.getDaypart();
            daypart2 = trigger2.getDaypart();
            weekdays1 = trigger1.getWeekdays();
            weekdays2 = trigger2.getWeekdays();
        }

        // The switch is set from the stored setting. If its state changes, the change listener
        // also runs updateViews.
        enableSwitch.setChecked(camera.getMotiondetectSetting().isEnabled());

        updateViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TIME_SETTING) {
            // A cancelled edit keeps the previous window values, but the views are still
            // refreshed.
            if (resultCode == Activity.RESULT_OK) {
                enable1 = data.getBooleanExtra("enable1", false);
                enable2 = data.getBooleanExtra("enable2", false);
                daypart1 = data.getStringExtra("daypart1");
                daypart2 = data.getStringExtra("daypart2");
                weekdays1 = data.getStringExtra("weekdays1");
                weekdays2 = data.getStringExtra("weekdays2");
            }
            updateViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setMenuVisibility(true);
        // Retaining the instance keeps the edited fields across activity recreation, and camera is
        // read here once.
        setRetainInstance(true);

        camera = AppApplication.experience_camera;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.motion_detect_setting, container, false);

        wholeLayout = (RelativeLayout) view.findViewById(R.id.whole);
        wholeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing whole day switches both custom windows off but leaves their dayparts
                // and weekdays for a later custom choice.
                enabled = true;
                enable1 = false;
                enable2 = false;
                updateViews();
            }
        });
        customLayout = (RelativeLayout) view.findViewById(R.id.custom);
        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current window values go to CustomTimerActivity, and onActivityResult reads
                // them back under the same keys.
                Intent customTimerIntent = new Intent(getActivity(), CustomTimerActivity.class);
                customTimerIntent.putExtra("enable1", enable1);
                customTimerIntent.putExtra("enable2", enable2);
                customTimerIntent.putExtra("daypart1", daypart1);
                customTimerIntent.putExtra("daypart2", daypart2);
                customTimerIntent.putExtra("weekdays1", weekdays1);
                customTimerIntent.putExtra("weekdays2", weekdays2);
                startActivityForResult(customTimerIntent, REQUEST_TIME_SETTING);
            }
        });
        RelativeLayout overallLayout = (RelativeLayout) view.findViewById(R.id.trigger0);
        overallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the switch, and the switch's listener refreshes the views.
                enableSwitch.setChecked(!enableSwitch.isChecked());
            }
        });
        wholeDayCheck = (ImageView)view.findViewById(R.id.checkWholeDay);
        customDayCheck = (ImageView)view.findViewById(R.id.checkCustomDay);
        enableSwitch = (ToggleButton) view.findViewById(R.id.enable0);
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateViews();
            }
        });

        return view;
    }

    /**
     * Copies the screen state into the camera's triggers. It returns false without changing
     * anything when an enabled custom window has no weekdays.
     */
    public boolean submit() {
        if ((enable1 && weekdays1.isEmpty()) || (enable2 && weekdays2.isEmpty())) {
            Toast.makeText(AppApplication.getInstance(), AppApplication.getInstance().getString(R.string.days_not_set), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Trigger 0 gets the whole-day choice made on this screen.
        enabled = !enable1 && !enable2;
        // With the switch off, all three triggers are stored disabled while the windows keep their
        // dayparts and weekdays. With the switch on, enable1 true and enable2 false gives trigger
        // 0 off, trigger 1 on and trigger 2 off.
        AppApplication.experience_camera.getMotiondetectSetting().getTriggers().get(0).setEnabled(enableSwitch.isChecked() && enabled);
        AppApplication.experience_camera.getMotiondetectSetting().getTriggers().get(1).setEnabled(enableSwitch.isChecked() && enable1);
        AppApplication.experience_camera.getMotiondetectSetting().getTriggers().get(1).setDaypart(daypart1);
        AppApplication.experience_camera.getMotiondetectSetting().getTriggers().get(1).setWeekdays(weekdays1);
        AppApplication.experience_camera.getMotiondetectSetting().getTriggers().get(2).setEnabled(enableSwitch.isChecked() && enable2);
        AppApplication.experience_camera.getMotiondetectSetting().getTriggers().get(2).setDaypart(daypart2);
        AppApplication.experience_camera.getMotiondetectSetting().getTriggers().get(2).setWeekdays(weekdays2);

        return true;
    }

    /**
     * Hides both option rows while the switch is off. It marks the custom row when either window
     * is on and the whole-day row otherwise, so just one of the two checks shows as selected.
     */
    private void updateViews() {
        if (enableSwitch.isChecked()) {
            wholeLayout.setVisibility(View.VISIBLE);
            customLayout.setVisibility(View.VISIBLE);
        } else {
            wholeLayout.setVisibility(View.GONE);
            customLayout.setVisibility(View.GONE);
        }
        if (enable1 || enable2) {
            enabled = false;
            customDayCheck.setImageResource(R.drawable.select);
            wholeDayCheck.setImageResource(R.drawable.select_no);
        } else {
            enabled = true;
            wholeDayCheck.setImageResource(R.drawable.select);
            customDayCheck.setImageResource(R.drawable.select_no);
        }
    }
}
