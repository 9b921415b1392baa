/*
 * Opens the smart-lock demo screen over sample data and marks the app as in experience mode while
 * the screen is shown. On first construction the sample data is read from a raw JSON resource into
 * a shared static. Its person lists are replaced by the family-member list, and its event times
 * are set relative to yesterday. onCreate and onResume set the shared experience flag, and
 * onDestroy clears it.
 */
package com.ValbeTec.smartlock;

import android.os.Bundle;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Utils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockExperienceData;

public class ExperienceLockActivity extends HomecareActivity {
    public ExperienceLockActivity() {
        super(R.string.null_tilte, ExperienceLockActivity.class, 2);
        // Runs only while the static is empty, so later instances reuse the data already loaded.
        if (AppApplication.lockExperienceData == null) {
            Gson gson = new Gson();
            Type type = new TypeToken<LockExperienceData>(){}.getType();
            AppApplication.lockExperienceData = gson.fromJson(Utils.readRawFile(R.raw.experience_lock), type);
            AppApplication.lockExperienceData.getMainSet().getAllperson().clear();
            AppApplication.lockExperienceData.getMainSet().setAllperson(AppApplication.lockExperienceData.getFamilyMemberKeys().getData());
            AppApplication.lockExperienceData.getSafeGoHome().getAllPersons().clear();
            AppApplication.lockExperienceData.getSafeGoHome().setAllPersons(AppApplication.lockExperienceData.getFamilyMemberKeys().getData());
            // Sets the base to yesterday's date at 07:43, going one day (86,400,000 ms) back; if
            // parsing fails, the base time stays 0.
            Long time = System.currentTimeMillis() - 1000 * 60 * 60 * 24;
            String curTime = new SimpleDateFormat("yyyy.MM.dd").format(new Date(time));
            curTime = curTime + " 07:43";
            time = 0L;
            try {
                SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy.MM.dd HH:mm");
                time = dateFormat.parse(curTime).getTime();
            } catch (ParseException e) {
                if(LogSwitch.isLogOn)
                    e.printStackTrace();
            }
            Integer count = 0;
            for (LockCommonEvent log : AppApplication.lockExperienceData.getMainSet().getCommon()){
                // Common events get offsets of count*(61+count) minutes: 0, 62 and 126, which
                // gives 07:43, 08:45 and 09:49.
                log.setCtime(time + count * 1000 * 60 * (60 + count + 1));
                count++;
            }
            count = 3;
            for (LockCommonEvent log : AppApplication.lockExperienceData.getMainSet().getWarning()){
                // Warnings start at count 3 and get offsets of count*(59-count) minutes: 168 and
                // then 220, which gives 10:31 and 11:23.
                log.setCtime(time + count * 1000 * 60 * (60 - (count + 1)));
                count++;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.isExperience = true;
        setContentView(R.layout.activity_experience_center_lock);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppApplication.isExperience = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each resume, so the shared flag is true whenever this screen comes back to
        // the front.
        AppApplication.isExperience = true;
    }
}
