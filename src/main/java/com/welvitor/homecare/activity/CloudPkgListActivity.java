/*
 * Shows the device's current cloud-storage packages, taken from a sticky CurPkgListMessage on the
 * EventBus rather than from the intent. Each JSON entry supplies reservedays plus start and end
 * times. Each entry becomes one card with a date range formatted as yyyy.MM.dd through CameraUtils
 * for the "oid" extra, followed by a spacer.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.eventbus.CurPkgListMessage;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPkgListActivity extends HomecareActivity {

    private JSONArray pkgList;
    private LinearLayout container;
    private String oid;
    private TextView titleView;
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    public CloudPkgListActivity() {
        super(R.string.null_tilte, CloudPkgListActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_pkg_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        container = (LinearLayout) findViewById(R.id.container);
        titleView = (TextView) findViewById(R.id.myTitle);

        oid = getIntent().getStringExtra("oid");
        titleView.setText(R.string.cloud_pkg_list);
        // If no CurPkgListMessage was posted sticky, pkgList stays null and no entries are shown.
        CurPkgListMessage stickyEvent = EventBus.getDefault().getStickyEvent(CurPkgListMessage.class);
        if (stickyEvent != null)
            pkgList = stickyEvent.curPkgList;
        try {
            for (int i = 0; pkgList != null && i < pkgList.length(); i++) {
                JSONObject pkgObject = pkgList.getJSONObject(i);
                // Each entry must carry reservedays, start and end; a missing or mistyped key
                // throws JSONException, which ends the loop but keeps the cards already added.
                int reservedays = pkgObject.getInt("reservedays");
                long start = pkgObject.getLong("start");
                long end = pkgObject.getLong("end");
                // start and end are read as seconds and multiplied by 1000 to get milliseconds;
                // for example, a start of 1500000000 becomes 1500000000000 before formatting.
                addPkgView(reservedays, CameraUtils.getAssignTimezoneDate(oid, start * 1000, "yyyy.MM.dd"), CameraUtils.getAssignTimezoneDate(oid, end * 1000, "yyyy.MM.dd"));
                addSpacer();
            }
        } catch (JSONException e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void addSpacer() {
        View v = new View(this);
        // The height of 30 is in raw pixels, since LayoutParams sizes are pixel values.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);
        v.setLayoutParams(lp);
        container.addView(v);
    }

    private void addPkgView(int reservedays, String start, String end) {
        View v = View.inflate(this, R.layout.item_cloud_buy_list_view, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.pkg_image);
        // Only a 30-day package swaps in the day_30 drawable; any other value keeps whatever image
        // the layout defines.
        if (reservedays == 30)
            imageView.setImageResource(R.drawable.day_30);
        ((TextView) v.findViewById(R.id.reserve_day)).setText(getString(R.string.item_cloud_buy_header, reservedays));
        ((TextView) v.findViewById(R.id.service_expire)).setText(getString(R.string.cloud_storage_buy_service_expire) + start + "-" + end);
        container.addView(v);
    }
}
