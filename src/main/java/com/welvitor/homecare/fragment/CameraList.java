/*
 * Shows the user's cameras in a pull-to-refresh list and keeps their state current. A refresh
 * first requests the camera list, refills the shared AppApplication.cameraList in place and, if it
 * is non-empty, requests states for every listed camera id; onSuccess tells the two replies apart
 * by the api path. The adapter wraps the same list object, so notifyDataSetChanged is enough to
 * redraw after each reply. Resume, swipe, menu and EventBus messages all lead into
 * refreshListAndStatus, and a reported status of 2 posts one delayed status retry through the
 * shared Handler, guarded by retryPending.
 */
package com.welvitor.homecare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.adapter.CameraListAdapter;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraState;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.eventbus.CautionMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ResumeRefreshTask;
import unnamed.CameraTypeToken;
import unnamed.EmptyViewClickListener;
import unnamed.CameraStateTypeToken;
import unnamed.RetryStatusRunnable;
import unnamed.DelayedRefreshRunnable;

public class CameraList extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, ResponseHandler.ResponseListener {
    private static final String TAG = CameraList.class.getSimpleName();

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Refers to the application-wide list rather than a copy, so the adapter and other screens see
     * every change made here; it must be changed in place, never reassigned.
     */
    private List<Camera> cameras = AppApplication.cameraList;
    private LinearLayout emptyView;
    private CameraListAdapter adapter;
    /**
     * Set by scheduleRetry; while true, further status-2 states do not post another retry. This
     * class resets it only through setRetryPending.
     */
    private boolean retryPending = false;
    private Runnable retryRunnable;
    /**
     * All delayed tasks go through this one Handler so onDestroy can cancel them with a single
     * call.
     */
    private Handler handler = new Handler();
    private boolean offlineDetected = false;

    public static CameraList newInstance() {
        return new CameraList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the handler, flags and EventBus registration
        // survive the activity being recreated.
        setRetainInstance(true);
        setHasOptionsMenu(false);
        // Paired with unregister in onDestroy; the onEvent methods below receive the posted
        // messages.
        EventBus.getDefault().register(this);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cameralist, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) rootView.findViewById(R.id.listview);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        // The ListView shows emptyView by itself whenever the adapter reports no items.
        listView.setEmptyView(emptyView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes 500 ms after each resume; the task is removed in onDestroy if it is still
        // pending.
        handler.postDelayed(new ResumeRefreshTask(this), 500);
    }

    public void refreshListAndStatus() {

        // The same path string is handed back to onSuccess as api, which routes the reply by
        // comparing it with the literal checked there.
        HomecareRequest.listCamera(new ResponseHandler("/api/list-camera", getActivity(), this));
    }

    /**
     * Does nothing without an access token. With no cached cameras it falls back to fetching the
     * whole list; otherwise it asks for the states of the cached ids.
     */
    public void refreshStatus() {
        if (!TextUtils.isEmpty(AppApplication.access_token)) {
            if (cameras.size() == 0) {
                refreshListAndStatus();
            } else {
                StringBuilder sb = new StringBuilder();
                for (Camera c : cameras) {
                    sb.append(c.getCid()).append(",");
                }
                String cids = sb.toString();
                // Drops the trailing comma: ids "a1" and "b2" give "a1,b2," and then "a1,b2". It
                // never runs on an empty string because the size-zero case is handled above.
                cids = cids.substring(0, cids.length() - 1);
                HomecareRequest.listCameraStatus(cids, new ResponseHandler("/api/list-camera-state", getActivity(), this));
            }
        }
    }

    private void setupAdapter(Bundle savedInstanceState) {
        adapter = new CameraListAdapter(cameras, getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView already exists here because onCreateView ran first; the adapter wraps the
        // shared list, so later in-place changes appear after notifyDataSetChanged.
        setupAdapter(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending runnable, including the resume refresh, the retry and
        // the delayed refresh, so none of them runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }


    @Override
    public void onSuccess(String api, JSONObject response) {
        // A list reply replaces the cached cameras. If the list is empty, it sets up the empty
        // view and stops the spinner here; otherwise it chains into the state request, whose reply
        // stops the spinner.
        if ("/api/list-camera".equals(api)) {
            try {
                JSONArray array = response.getJSONArray("result");
                Gson gson = new Gson();
                Type listType = new CameraTypeToken(this).getType();
                // clear followed by addAll keeps the same list instance that the adapter and
                // AppApplication hold.
                cameras.clear();
                cameras.addAll((List<Camera>) gson.fromJson(array.toString(), listType));
                if (cameras.size() == 0) {
                    emptyView.setOnClickListener(new EmptyViewClickListener(this));
                    TextView text = (TextView) emptyView.findViewById(R.id.empty_text);
                    text.setText(R.string.no_camera_please_add);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshStatus();
                }
            } catch (Exception e) {
                // The list may already have been cleared when parsing fails, so the view is still
                // notified to stay in step with it.
                e.printStackTrace();
                ExceptionHandler.handleError(getActivity(), e);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

        } else if ("/api/list-camera-state".equals(api)) {
            // Each state is matched to the first camera whose cid equals its oid; states with no
            // matching camera are skipped.
            try {
                JSONArray array = response.getJSONArray("result");
                Gson gson = new Gson();
                Type listType = new CameraStateTypeToken(this).getType();
                List<CameraState> states = gson.fromJson(array.toString(), listType);
                for (CameraState s : states) {
                    for (Camera c : cameras) {
                        if (s.getOid().equals(c.getCid())) {
                            c.setCameraState(s);
                            break;
                        }
                    }
                    // The first status-2 state sets offlineDetected and posts a retry 5 s later;
                    // any further status-2 state in this reply, or while a retry is pending, adds
                    // none.
                    if (s.getStatus() == 2 && !retryPending) {
                        offlineDetected = true;
                        scheduleRetry();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHandler.handleError(getActivity(), e);
            } finally {
                // Runs whether parsing succeeded or failed, so the list is redrawn and the spinner
                // always stops.
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void scheduleRetry() {
        retryPending = true;
        retryRunnable = new RetryStatusRunnable(this);
        handler.postDelayed(retryRunnable, 5000);
    }

    @Override
    public void onError(String errorMessage) {
        // A failed request only stops the spinner; the cached cameras stay as they were.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        refreshListAndStatus();
    }

    public void onEvent(RefreshDeviceListMessage message) {
        // forDelete empties the cache first, so the deleted camera disappears before the new list
        // arrives. forUpdate adds a second refresh 3 s later on top of the immediate one.
        if (message.forDelete) {
            cameras.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (message.forUpdate) {
            scheduleDelayedRefresh();
        }
        refreshListAndStatus();
    }

    private void scheduleDelayedRefresh() {
        handler.postDelayed(new DelayedRefreshRunnable(this), 3000);
    }

    public void onEvent(CautionMessage message) {
        refreshListAndStatus();
    }

    /**
     * The spinner is turned on explicitly because no swipe started this refresh. Any exception,
     * such as refreshLayout still being null before the view exists, goes to ExceptionHandler.
     */
    public void menu_refresh() {
        try {
            refreshLayout.setRefreshing(true);
            refreshListAndStatus();
        } catch (Exception e) {
            ExceptionHandler.handleError(getActivity(), e);
        }
    }

    public void menu_add() {
        startActivity(new Intent(getActivity(), CaptureActivity.class));
    }

    /**
     * These static accessors let the helper classes that receive this fragment reach its private
     * state; each setter returns the value it wrote.
     */
    public static Handler getHandler(CameraList fragment) {
        return fragment.handler;
    }

    public static boolean setRetryPending(CameraList fragment, boolean pending) {
        fragment.retryPending = pending;
        return pending;
    }

    public static boolean isRetryPending(CameraList fragment) {
        return fragment.retryPending;
    }

    public static boolean setOfflineDetected(CameraList fragment, boolean detected) {
        fragment.offlineDetected = detected;
        return detected;
    }

    public static boolean isOfflineDetected(CameraList fragment) {
        return fragment.offlineDetected;
    }
}
