package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CalendarView;

import com.welvitor.homecare.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day picker of the album and the alarm list: answers the chosen day as "calendar" (yyyy-MM-dd).
 * Extras: "serializable" (days with records), "isShowNextDay" (the camera may be a day ahead).
 */
public class CalendarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        CalendarView calendar = (CalendarView) findViewById(R.id.calendar_view);
        Calendar max = Calendar.getInstance();
        if (getIntent().getBooleanExtra("isShowNextDay", false)) {
            max.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.setMaxDate(max.getTimeInMillis());
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int day) {
                Calendar c = Calendar.getInstance();
                c.set(year, month, day);
                setResult(RESULT_OK, new Intent().putExtra("calendar",
                        new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime())));
                finish();
            }
        });
    }
}
