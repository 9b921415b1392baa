/*
 * Diagnostic screen with three lists: app status, network responses and VLC status, all read from
 * static GlobalLog maps. onCreate first writes the current connectivity results into
 * GlobalLog.appStatus and then builds the lists, so the app list shows fresh values. Adapters,
 * item listeners and header listeners live in helper classes and reach this activity through the
 * static getters and through copyText and refreshAppStatus. copyToClipboard puts a string on the
 * clipboard and shows a toast.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.GlobalLog;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppStatusAdapter;
import unnamed.AppHeaderClickListener;
import unnamed.NetworkHeaderClickListener;
import unnamed.VlcHeaderClickListener;
import unnamed.AppLongClickListener;
import unnamed.AppItemClickListener;
import unnamed.NetworkResponseAdapter;
import unnamed.NetworkLongClickListener;
import unnamed.NetworkItemClickListener;
import unnamed.VlcStatusAdapter;
import unnamed.VlcLongClickListener;
import unnamed.VlcItemClickListener;

public class DiagnoseActivity extends HomecareActivity {
    /**
     * Set in initLists; the static getters return null before it has run.
     */
    private MyListView appList, networkList, vlcList;
    private ArrayAdapter appAdapter, networkAdapter, vlcAdapter;
    private LinearLayout vlcLayout;

    // Static entry points for the helper classes that work on this activity
    public static MyListView getAppList(DiagnoseActivity activity) {
        return activity.appList;
    }

    public static void copyText(DiagnoseActivity activity, String key) {
        activity.copyToClipboard(key);
    }

    public static MyListView getNetworkList(DiagnoseActivity activity) {
        return activity.networkList;
    }

    public static LinearLayout getVlcLayout(DiagnoseActivity activity) {
        return activity.vlcLayout;
    }

    public static void refreshAppStatus(DiagnoseActivity activity) {
        // Rewrites GlobalLog.appStatus only. Lists built earlier hold their own copies of the
        // strings.
        activity.fillAppStatus();
    }

    public static ArrayAdapter getAppAdapter(DiagnoseActivity activity) {
        return activity.appAdapter;
    }

    public static ArrayAdapter getNetworkAdapter(DiagnoseActivity activity) {
        return activity.networkAdapter;
    }

    public static ArrayAdapter getVlcAdapter(DiagnoseActivity activity) {
        return activity.vlcAdapter;
    }

    public DiagnoseActivity() {
        super(R.string.diagnose, DiagnoseActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnosis);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before initLists so the app list is built from the updated map.
        fillAppStatus();
        initLists();
    }

    private void fillAppStatus() {
        // Values are localised yes/no strings, not booleans.
        GlobalLog.appStatus.put("IsConnected", (Connectivity.isConnected(this) ? getString(R.string.yes) : getString(R.string.no)));
        GlobalLog.appStatus.put("IsConnectedWifi", (Connectivity.isConnectedWifi(this) ? getString(R.string.yes) : getString(R.string.no)));
        GlobalLog.appStatus.put("IsConnectedMobile", (Connectivity.isConnectedMobile(this) ? getString(R.string.yes) : getString(R.string.no)));
        GlobalLog.appStatus.put("IsConnectedFast", (Connectivity.isConnectedFast(this) ? getString(R.string.yes) : getString(R.string.no)));
        GlobalLog.appStatus.put("Gateway_MAC", Connectivity.getGateWayMac(this));
    }

    /**
     * Turns each entry into "key:\nvalue", e.g. key IsConnected with value Yes gives
     * "IsConnected:\nYes", in the map's iteration order.
     */
    private List<String> formatEntries(Map<String, String> entries) {
        List<String> logs = new ArrayList<String>();
        for (Map.Entry<String, String> status : entries.entrySet()) {
            logs.add(status.getKey() + ":\n" + status.getValue());
        }
        return logs;
    }

    /**
     * Same iteration as formatEntries, so for an unchanged map position i in both lists refers to
     * the same entry.
     */
    private List<String> keysOf(Map<String, String> entries) {
        List<String> logs = new ArrayList<String>();
        for (Map.Entry<String, String> status : entries.entrySet()) {
            logs.add(status.getKey());
        }
        return logs;
    }

    private void initLists() {
        appList = (MyListView) findViewById(R.id.app_list);
        List<String> appLogs = formatEntries(GlobalLog.appStatus);
        // The same formatted list is passed twice, as display data and as the second list
        // argument.
        appAdapter = new AppStatusAdapter(
            this, this, android.R.layout.simple_list_item_1, appLogs, appLogs);
        appList.setAdapter(appAdapter);
        appList.setOnItemLongClickListener(new AppLongClickListener(this, appLogs));
        appList.setOnItemClickListener(new AppItemClickListener(this));

        networkList = (MyListView) findViewById(R.id.network_list);
        // Keys only. The adapter below shows the formatted entries, while the long-click listener
        // gets these keys, and positions line up by the shared iteration order.
        List<String> networkLogs = keysOf(GlobalLog.networkResponse);

        networkAdapter = new NetworkResponseAdapter(
            this, this, android.R.layout.simple_list_item_1, formatEntries(GlobalLog.networkResponse), networkLogs);
        networkList.setAdapter(networkAdapter);
        networkList.setOnItemLongClickListener(new NetworkLongClickListener(this, networkLogs));
        networkList.setOnItemClickListener(new NetworkItemClickListener(this));

        vlcList = (MyListView) findViewById(R.id.vlc_list);
        // Hands GlobalLog.vlcStatus to the adapter without formatting.
        vlcAdapter = new VlcStatusAdapter(
            this, this, android.R.layout.simple_list_item_1, GlobalLog.vlcStatus);
        vlcList.setAdapter(vlcAdapter);
        vlcList.setOnItemLongClickListener(new VlcLongClickListener(this));
        vlcList.setOnItemClickListener(new VlcItemClickListener(this));
        vlcLayout = (LinearLayout) findViewById(R.id.vlc_layout);

        // Headers for the three sections each get their own listener.
        findViewById(R.id.app).setOnClickListener(new AppHeaderClickListener(this));
        findViewById(R.id.network).setOnClickListener(new NetworkHeaderClickListener(this));
        findViewById(R.id.vlc).setOnClickListener(new VlcHeaderClickListener(this));
    }

    private void copyToClipboard(String key) {
        // Uses the text-only android.text.ClipboardManager, whose setText replaces the current
        // clipboard content.
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(key);
        ToastUtil.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
