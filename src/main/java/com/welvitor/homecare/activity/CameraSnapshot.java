/*
 * Shows a camera snapshot. Creating the activity, or pulling to refresh, reports an event and then
 * asks the server for a snapshot URL. onSuccess starts a retry count for that URL, and loadImage
 * passes it to the shared Volley image loader with a listener. Helper classes reach back in
 * through the static entry points, e.g. postLoad runs a delayed load one second later through
 * `handler`. The `destroyed` flag stops loads once the activity is destroyed, and the delete menu
 * item clears the shown images and `urls`.
 */
package com.welvitor.homecare.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.EventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SnapshotImageListener;
import unnamed.DelayedSnapshotLoad;

public class CameraSnapshot extends HomecareActivity implements SwipeRefreshLayout.OnRefreshListener, ResponseHandler.ResponseListener{

    private static final String TAG = CameraSnapshot.class.getSimpleName();
    /**
     * Shared by all instances through getDateFormat.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @InjectView(R.id.snapshot_container)
    public LinearLayout container;
    @InjectView(R.id.ptr_layout)
    public SwipeRefreshLayout ptrLayout;
    private String cid;
    /**
     * Set in onDestroy and checked by loadImage, so pending retries do nothing afterwards.
     */
    private boolean destroyed = false;
    /**
     * Exposed through getUrls and cleared together with the container by the delete item.
     */
    private List<String> urls = new ArrayList<>();
    /**
     * Attempt counter per snapshot URL. Entries are never removed, so a URL served again restarts
     * from 1 in onSuccess.
     */
    private Map<String, Integer> retryCounts = new HashMap<String, Integer>();
    /**
     * Created at field initialisation, so it posts to the looper of the thread that creates the
     * activity.
     */
    private Handler handler = new Handler();

    // Static entry points for the helper classes that work on this activity
    public static List getUrls(CameraSnapshot snapshot) {
        return snapshot.urls;
    }

    public static void postLoad(CameraSnapshot snapshot, String snapshotUrl) {
        snapshot.scheduleLoad(snapshotUrl);
    }

    public static String getTag() {
        return TAG;
    }

    public static void retryLoad(CameraSnapshot snapshot, String snapshotUrl) {
        snapshot.loadImage(snapshotUrl);
    }

    public static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public CameraSnapshot() {
        super(R.string.camera_snapshot, CameraSnapshot.class);
    }

    private void reportEvent() {
        Map<String, String> map = new HashMap<>();
        map.put("username", AppApplication.UserName);
        // Local hour of the request, 0 to 23.
        map.put("hour", "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            map.put("app_version", pInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.handleError(this,e);
        }
        EventReporter.onEvent(this, "InstaPicRequest", map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.camera_snapshot);
        // Must follow setContentView, and initRefresh needs `ptrLayout` to be bound.
        ButterKnife.inject(this);
        cid = getIntent().getStringExtra("cid");
        initRefresh();
    }

    void initRefresh() {
        ptrLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        ptrLayout.setOnRefreshListener(this);
        TypedValue typed_value = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
        // Resolves the theme's action bar size to a dimension, so the spinner stops that many
        // pixels from the top, below the bar.
        ptrLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));
        // Shows the spinner for the first request, which does not come from a pull gesture.
        ptrLayout.setRefreshing(true);
        requestSnapshot();
    }

    private void requestSnapshot() {
        reportEvent();
        // Every request, including a pull to refresh, reports an event first.
        HomecareRequest.getSnapShot(cid, new ResponseHandler("/api/get-camera-snapshot", this, this));
    }

    @Override
    public void onRefresh() {
        requestSnapshot();
    }

    @Override
    public void onSuccess(String url, JSONObject response) {
        try {
            String snapshotUrl = response.getJSONObject("result").getString("url");
            // Starts at 1; loadImage gives up when the count reaches 5.
            retryCounts.put(snapshotUrl, 1);
            loadImage(snapshotUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(CameraSnapshot.this, R.string.cannot_get_snapshot, Toast.LENGTH_SHORT).show();
            ptrLayout.setRefreshing(false);
        }
    }

    private void loadImage(final String snapshotUrl) {
        if (destroyed) {
            return;
        }
        // Trace: 1 becomes 2 and a load starts, and three retries raise it to 5, after which the
        // next call shows the error. That makes at most four image requests per URL. The URL must
        // already be in the map, because the value is unboxed.
        if (retryCounts.get(snapshotUrl) == 5) {
            Toast.makeText(CameraSnapshot.this, R.string.cannot_get_snapshot, Toast.LENGTH_SHORT).show();
            ptrLayout.setRefreshing(false);
        } else {
            retryCounts.put(snapshotUrl, retryCounts.get(snapshotUrl) + 1);
            AppApplication.getInstance().myVolley.getImageLoader().get(snapshotUrl, new SnapshotImageListener(this,snapshotUrl));
        }
    }
    private void scheduleLoad(String snapshotUrl) {
        // Runs a load for this URL 1000 ms later on `handler`.
        handler.postDelayed(new DelayedSnapshotLoad(this,snapshotUrl), 1000);
    }

    @Override
    public void onError(String error) {
        Toast.makeText(CameraSnapshot.this, R.string.cannot_get_snapshot, Toast.LENGTH_SHORT).show();
        ptrLayout.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.delete) {
            this.container.removeAllViews();
            // Empties the list of URLs along with the shown views.
            this.urls.clear();
            return true;
        }
        // Other items are reported as not handled, without asking the superclass.
        return false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so loads that run later already see it.
        destroyed = true;
        super.onDestroy();
    }
}
