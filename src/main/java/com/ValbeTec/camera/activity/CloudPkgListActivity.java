/*
 * Lists the user's current cloud storage packages, each as a reserve-days header, a divider and a
 * start/end date row. The data comes only from the sticky CurPkgListMessage on EventBus, read once
 * in onCreate. Each entry in its JSON array must hold reservedays, start and end. The header
 * layout and strings are the same ones the purchase screen uses for its group headers.
 */
package com.ValbeTec.camera.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValbeTec.camera.utils.eventbus.CurPkgListMessage;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPkgListActivity extends HomecareActivity {
    public LinearLayout container;
    public JSONArray pkgJsonArray;

    /**
     * Formats in the device's default time zone, so the same timestamp can show a different date
     * on devices in other zones.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public CloudPkgListActivity() {
        super(R.string.null_tilte, CloudPkgListActivity.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_pkg_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        container = (LinearLayout) findViewById(R.id.container);

        // getStickyEvent reads without removing, so the same list shows again on later launches
        // until another sticky message replaces it.
        CurPkgListMessage msg = EventBus.getDefault().getStickyEvent(CurPkgListMessage.class);
        if (null != msg) {
            pkgJsonArray = msg.curPkgList;
        }

        try {
            // If no CurPkgListMessage was posted sticky, no entries are shown. A
            // JSONException on one entry ends the loop, and earlier entries stay shown.
            for (int i = 0; pkgJsonArray != null && i < pkgJsonArray.length(); i++) {
                JSONObject pkgobj = pkgJsonArray.getJSONObject(i);

                // getInt and getLong throw JSONException when a key is missing or not numeric.
                int reservedays = pkgobj.getInt("reservedays");
                long start = pkgobj.getLong("start");
                long end = pkgobj.getLong("end");

                // Each entry gets its own header, with no grouping by equal days.
                addHeaderView(reservedays);
                addDivider();
                // start and end are in seconds
                addStartEndView(dateFormat.format(new Date(start * 1000)), dateFormat.format(new Date(end * 1000)));
            }
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow closes the screen, and the press still falls through to the base handler.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void addStartEndView(String start, String end) {
        // Fills pkg_start and pkg_end of a freshly inflated row with the two formatted dates.
        View startEndView = View.inflate(this, R.layout.item_cloud_pkg_start_end, null);
        TextView string = (TextView) startEndView.findViewById(R.id.pkg_start);
        TextView string_s = (TextView) startEndView.findViewById(R.id.pkg_end);

        string.setText(start);
        string_s.setText(end);

        container.addView(startEndView);
    }

    private void addHeaderView(int reserved_days) {
        View headerView = View.inflate(this, R.layout.item_cloud_buy_header, null);
        TextView header = (TextView) headerView.findViewById(R.id.reserve_day);
        TextView tip = (TextView) headerView.findViewById(R.id.reserve_tip);

        header.setText(getString(R.string.item_cloud_buy_header, reserved_days));
        tip.setText(getString(R.string.item_cloud_buy_tip, reserved_days));

        container.addView(headerView);
    }

    private void addDivider() {
        View dividerView = new View(this);
        // A 1-pixel full-width line in black_26.
        dividerView.setBackgroundColor(getResources().getColor(R.color.black_26));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

        dividerView.setLayoutParams(lp);
        container.addView(dividerView);
    }
}
