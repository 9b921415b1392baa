/*
 * Edits a camera's motion-detection alarm: a master on/off toggle plus a choice between a
 * whole-day trigger and up to two custom time periods. The camera comes from the hosting
 * activity's intent. onActivityCreated copies the first three sorted triggers into working flags
 * and strings, and the click handlers and the custom-timer screen's result then change those
 * copies. updateViews keeps the whole-day flag as the inverse of the two custom flags and redraws
 * the checkmarks. editData reports whether the copies differ from the camera's stored setting,
 * submit validates them and sends the request, and the response callbacks do nothing.
 */
package com.welvitor.homecare.fragment;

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

import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CustomTimerActivity;
import com.welvitor.homecare.utils.EventReporter.CameraSetEventReporter;
import com.welvitor.homecare.utils.ToastUtil;

import java.util.Collections;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.MotiondetectTrigger;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class MotionDetectSetting extends Fragment implements ResponseListener
{
    public static final String TAG = MotionDetectSetting.class.getSimpleName();

    /**
     * Triggers as read from the camera after sorting: index 0 is the whole-day trigger and 1 and 2
     * are the custom periods. They stay unchanged as the baseline that editData compares against.
     */
    private MotiondetectTrigger firstTrigger, secondTrigger, thirdTrigger;

    private Camera camera;

    private RelativeLayout wholeLayout, customLayout;

    private ImageView wholeDayCheck, customDayCheck;

    private ToggleButton enableButton;

    /**
     * Working copies of the trigger flags; updateViews and submit rewrite firstEnabled so that it
     * is true only when neither custom flag is.
     */
    private boolean firstEnabled, secondEnabled, thirdEnabled;

    /**
     * Day part and weekday strings of the second and third triggers, sent to and read back from
     * CustomTimerActivity under extras of the same names.
     */
    private String daypart1, daypart2;

    private String weekdays1, weekdays2;

    /**
     * Request code that onActivityResult matches to recognise the custom-timer screen's reply.
     */
    public static final int REQUEST_TIME_SETTING = 31;

	public static MotionDetectSetting newInstance()
    {
        return  new MotionDetectSetting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setMenuVisibility(true);
        // A retained instance keeps the working fields across configuration changes, which is why
        // onActivityCreated skips reloading once firstTrigger is set.
        setRetainInstance(true);
        // Requires a hosting activity started with a serializable "camera" extra.
        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.motion_detect_setting, container, false);

        wholeLayout = (RelativeLayout) view.findViewById(R.id.whole);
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

        customLayout = (RelativeLayout) view.findViewById(R.id.custom);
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

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.trigger0);
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The whole row works as the toggle; flipping the button fires its change
                // listener, which refreshes the rows.
                enableButton.setChecked(!enableButton.isChecked());
            }
        });

        wholeDayCheck = (ImageView) view.findViewById(R.id.checkWholeDay);
        customDayCheck = (ImageView) view.findViewById(R.id.checkCustomDay);

        enableButton = (ToggleButton) view.findViewById(R.id.enable0);
        enableButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Also fires for the setChecked calls in onActivityCreated, so the rows match the
                // loaded state.
                updateViews();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // A retained instance already holds edited values, so only the views are redrawn and the
        // camera is not read again.
        if (firstTrigger != null)
        {
            updateViews();
            return;
        }
        if (firstTrigger == null)
        {
            // Sorting fixes the order that indexes 0, 1 and 2 rely on; the list must hold at least
            // three triggers, or get throws.
            Collections.sort(camera.getMotiondetectSetting().getTriggers());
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
        }

        // With no trigger enabled the toggle is shown off even if the stored master flag is on;
        // otherwise it follows the stored flag.
        if (!firstEnabled && !secondEnabled && !thirdEnabled)
        {
            enableButton.setChecked(false);
        }
        else
        {
            enableButton.setChecked(camera.getMotiondetectSetting().isEnabled());
        }

        updateViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case REQUEST_TIME_SETTING:
            {
                // On cancel the fields stay as they were, but the views are still refreshed.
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
     * Shows the whole-day and custom rows only while the master toggle is on, then picks the
     * checkmark. For example, secondEnabled true and thirdEnabled false set firstEnabled to false
     * and mark the custom row.
     */
    private void updateViews()
    {
        if (enableButton.isChecked())
        {
            wholeLayout.setVisibility(View.VISIBLE);
            customLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            wholeLayout.setVisibility(View.GONE);
            customLayout.setVisibility(View.GONE);
        }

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
     * True when any working value differs from the stored triggers or master flag; the day part
     * and weekday copies must be non-null, since equals is called on them.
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

                enableButton.isChecked() == camera.getMotiondetectSetting().isEnabled());

    }

    public boolean submit()
    {
        // An enabled custom period with an empty weekday string is rejected with a toast and
        // nothing is sent.
        if ((secondEnabled && weekdays1.isEmpty()) || (thirdEnabled && weekdays2.isEmpty()))
        {
            ToastUtil.makeText(getString(R.string.days_not_set), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The whole-day trigger is sent as enabled only when the master toggle is on and no custom
        // period is; with the toggle off it is sent as false even if updateViews set it true.
        if (enableButton.isChecked() && !secondEnabled && !thirdEnabled)
        {
            firstEnabled = true;
        }
        else
        {
            firstEnabled = false;
        }

        CameraSetEventReporter.setEVENT_CSMotionAlarmEnable(camera.getOid(), firstEnabled);

        // Sends the master flag, the two custom flags before the whole-day flag, both day parts
        // and weekday sets, and the firmware version, to the device host looked up by the camera's
        // oid.
        HttpAdapterManger.getCameraRequest().setMotiondetectSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                camera.getType(), enableButton.isChecked(), secondEnabled,
                thirdEnabled, firstEnabled, daypart1, daypart2, weekdays1,
                weekdays2, camera.getCameraState().getFwversion(), new ZResponse("/api/v3/set-motiondetect-setting", this));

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

    /**
     * Reflects the master toggle alone.
     */
    public String mode()
    {
        String mode = "on";
        if (!enableButton.isChecked())
        {
            mode = "off";
        }
        return mode;
    }

}
