/*
 * Lists the device's latest Wi-Fi scan results, strongest signal first, and lets the user tick one
 * network. The SSID passed in the "chosed" extra is pre-ticked. Leaving by the back key or the up
 * button returns the current choice under "ssid" with RESULT_OK. loadWifiList must run before the
 * adapter is attached, because the adapter reads the activity's scanResults and selectedSsid and
 * writes the user's pick back into selectedSsid.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.homecare.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectWiFiActivity extends HomecareActivity {

    public RecyclerView wifiList;
    public List<ScanResult> scanResults;
    public WifiManager wifiManager;
    public WifiListAdapter adapter;
    public String selectedSsid;
    public Toolbar toolbar;
    public TextView titleView;

    public SelectWiFiActivity() {
        super(R.string.null_tilte, SelectWiFiActivity.class, 5);
    }

    /**
     * Returns -1 when no SSID was given or none matches. The field is trimmed in place, so " Home
     * " becomes "Home", both for matching and for the value returned later. Matching is exact and
     * case-sensitive, and if SSIDs repeat, the first one in the sorted list wins.
     */
    private int findSelectedIndex() {
        if (TextUtils.isEmpty(selectedSsid)) {
            return -1;
        }
        selectedSsid = selectedSsid.trim();
        for (int i = 0; i < scanResults.size(); i++) {
            if (scanResults.get(i).SSID.equals(selectedSsid)) {
                return i;
            }
        }
        return -1;
    }

    private void loadWifiList() {

        // This may be null when the caller sent no extra. In that case no row starts ticked and
        // null is returned unless the user taps a row.
        selectedSsid = getIntent().getStringExtra("chosed");

        wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The list is sorted in place below, so row positions refer to the sorted order.
        scanResults = wifiManager.getScanResults();

        Collections.sort(scanResults, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                // This sorts by level, descending. With lhs at -40 and rhs at -70, the comparator
                // returns -30, so the -40 network comes first.
                return rhs.level - lhs.level;
            }
        });

        // The adapter is built after sorting, because its constructor computes the ticked index
        // against the sorted list.
        adapter = new WifiListAdapter(this);
    }

    /**
     * Always reports RESULT_OK, even when nothing was ticked, so callers must handle a null or
     * unchanged ssid.
     */
    public void returnSelectedSsid() {
        Intent intent = new Intent();
        intent.putExtra("ssid", selectedSsid);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_wifi);

        // This must run before setAdapter below, since it creates the adapter.
        loadWifiList();

        wifiList = (RecyclerView) findViewById(R.id.wifi_list_view);
        titleView = (TextView) findViewById(R.id.myTitle);
        titleView.setText(getString(R.string.zhc_camera_select_wifi_title));
        toolbar = ((Toolbar) findViewById(R.id.toolbar_actionbar_portrait));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        wifiList.setLayoutManager(new LinearLayoutManager(this));
        wifiList.setAdapter(adapter);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here, so the result is set before finish instead of the
            // default back handling.
            returnSelectedSsid();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            returnSelectedSsid();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class WifiListAdapter extends RecyclerView.Adapter<SelectWiFiActivity.WifiListAdapter.WifiViewHolder> {

        public final Context context;
        /**
         * -1 means no row is ticked. Otherwise it indexes scanResults.
         */
        public int selectedPosition = -1;

        public WifiListAdapter(Context context) {
            this.context = context;
            selectedPosition = findSelectedIndex();
        }

        @Override
        public void onBindViewHolder(final WifiViewHolder holder, final int position) {
            holder.ssidName.setText(scanResults.get(position).SSID);
            // Each row starts with the secured icon, and only switches to the open icon when
            // capabilities, once trimmed, is empty or exactly "[ESS]". A null capabilities value
            // keeps the secured icon.
            holder.modeIcon.setImageResource(R.drawable.lock_wifi_security);
            if (scanResults.get(position).capabilities != null) {
                String mode = scanResults.get(position).capabilities.trim();
                if (mode.isEmpty() || "[ESS]".equals(mode)) {
                    holder.modeIcon.setImageResource(R.drawable.lock_wifi_open);
                }
            }

            if (selectedPosition == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not it is
                // ticked.
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            // The listener captures the position at bind time. Tapping rebinds every row through
            // notifyDataSetChanged, which clears the icon on the previously ticked row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    // Shows the tick right away on the tapped row, before the rebind catches up.
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    // Writes the pick back to the activity, so returnSelectedSsid sends it on.
                    selectedSsid = scanResults.get(position).SSID;
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_select_camera_wifi, parent, false);
            return new WifiViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // Reads the activity's list directly, so scanResults must be loaded before this
            // adapter is attached.
            return scanResults.size();
        }

        public class WifiViewHolder extends RecyclerView.ViewHolder {

            public final TextView ssidName;
            public final ImageView selectedIcon;
            public final ImageView modeIcon;

            public WifiViewHolder(View itemView) {
                super(itemView);
                ssidName = (TextView) itemView.findViewById(R.id.ssid_name);
                selectedIcon = (ImageView) itemView.findViewById(R.id.selected);
                modeIcon = ((ImageView) itemView.findViewById(R.id.mode));
            }

        }
    }
}
