/*
 * Lists shared public cameras in a pull-to-refresh ListView with a "more" footer. It fetches pages
 * from the /api/vsquare/list-pubcams request and keeps only the cameras whose online flag is "1".
 * A refresh, from a swipe or from every onResume, asks from "0" and replaces the list. A load-more
 * asks from one less than the approvalts of the last camera in the previous reply and appends to
 * the list. isRefresh and isLoadMore tell onSuccess whether to replace or append, and hasMore
 * drives the footer text and the end-of-list check in onScroll. The fragment is retained across
 * configuration changes and is registered on the EventBus from onCreate to onDestroy.
 */
package com.welvitor.homecare.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvitor.homecare.R;
import com.ValbeTec.camera.adapter.VideoSquareListAdapter;
import lib.zte.homecare.entity.SharedCamera;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FooterClickListener;
import unnamed.SharedCameraListType;

public class MainVideoSquareActivity extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemSelectedListener, ResponseHandler.ResponseListener {
    /**
     * The same list is passed to the adapter in setupList. onSuccess changes it in place and then
     * calls notifyDataSetChanged.
     */
    private List<SharedCamera> cameras = new ArrayList<SharedCamera>();
    private VideoSquareListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private View footerView;
    private TextView footerText;
    private View footerLoading;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * Holds the approvalts of the last camera in the latest non-empty reply. It is read before
     * offline cameras are dropped, so an offline camera can still set it.
     */
    private long lastRequestTime = 0;
    private long lastRefreshTime = 0;

    private String pageTitle;

    /**
     * Guards onScroll against firing a second load-more while one is pending.
     */
    private boolean isLoading = false;

    public static MainVideoSquareActivity newInstance() {
        MainVideoSquareActivity fragment = new MainVideoSquareActivity();

        return fragment;
    }

    public static boolean canLoadMore(MainVideoSquareActivity activity) {
        return activity.hasMore;
    }

    public static boolean setLoading(MainVideoSquareActivity activity, boolean b) {
        // The assignment expression returns the new value, so the caller gets back b.
        return activity.isLoading = b;
    }

    public static boolean isLoading(MainVideoSquareActivity activity) {
        return activity.isLoading;
    }

    public MainVideoSquareActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps cameras, the paging cursor and the flags when the host
        // activity is recreated.
        setRetainInstance(true);
        setHasOptionsMenu(false);
        // Registration lasts until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main_video_square, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        // The footer is hidden until the first successful reply makes it visible.
        footerView = inflater.inflate(R.layout.pulldown_footer, null, false);
        footerView.setVisibility(View.GONE);
        footerText = (TextView) footerView.findViewById(R.id.pulldown_footer_text);
        footerLoading = footerView.findViewById(R.id.pulldown_footer_loading);
        footerView.setOnClickListener(new FooterClickListener(this));

        listView = (ListView) rootView.findViewById(R.id.pulldownview);
        listView.setCacheColorHint(0);
        listView.setVerticalScrollBarEnabled(true);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.black_26)));
        listView.setDividerHeight(1);

        return rootView;
    }

    /**
     * Runs from onActivityCreated because it needs the host activity, which must be an
     * AppCompatActivity for the cast. The footer is added before setAdapter, as older Android
     * versions require.
     */
    private void setupList(Bundle savedInstanceState) {
        adapter = new VideoSquareListAdapter(cameras, (AppCompatActivity) getActivity(), false);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList(savedInstanceState);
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

    @SuppressWarnings("unused")
    public void onEvent(RefreshDeviceListMessage message) {
    }

    /**
     * The footer spinner is hidden in both cases; only the text changes.
     */
    private void updateFooter() {
        if (!hasMore) {
            footerText.setText(R.string.already_load_all);
            footerLoading.setVisibility(View.GONE);
        } else {
            footerText.setText(R.string.more);
            footerLoading.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner is shown for both refresh and load-more, and it is cleared when a reply or an error arrives.
     * A refresh asks from the newest; load-more asks for those before the oldest camera received.
     */
    private void loadCameras() {
        refreshLayout.setRefreshing(true);
        // The second argument is always "0". For example, if the last camera received had
        // approvalts 1500, a load-more sends "1499".
        HomecareRequest.listSharedCamera(isLoadMore ? String.valueOf(lastRequestTime - 1) : "0", "0", new ResponseHandler("/api/vsquare/list-pubcams", getActivity(), this));
    }

    public void getRefresh() {
        isRefresh = true;
        isLoadMore = false;
        loadCameras();
    }

    public void onLoadMore() {
        isLoadMore = true;
        isRefresh = false;
        loadCameras();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @SuppressWarnings("unused")
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        switch (view.getId()) {
        case R.id.pulldownview:
            // totalItemCount includes the footer row. For example, first 5 plus visible 6 equals
            // total 11, which means the end is reached, so another page is loaded if hasMore is
            // set and no load is pending.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && canLoadMore(MainVideoSquareActivity.this)
                    && !isLoading(this)) {
                // The flag is set before the request so that further scroll callbacks do not start
                // a second load.
                setLoading(this, true);
                onLoadMore();
            }
            break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onRefresh() {
        getRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the newest camera and replaces the list.
        getRefresh();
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
        // Unregisters before the superclass teardown, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSuccess(String uri, JSONObject response) {
        if ("/api/vsquare/list-pubcams".equals(uri)) {
            try {
                // The expected reply shape is result.pubcams, a JSON array that Gson turns into
                // SharedCamera objects.
                JSONObject result = response.getJSONObject("result");
                JSONArray jar = result.getJSONArray("pubcams");
                Gson gson = new Gson();
                Type type = new SharedCameraListType(this).getType();
                List<SharedCamera> smList = gson.fromJson(jar.toString(), type);
                // pageCount is the raw reply size, taken before filtering. Both the cursor and
                // hasMore depend on it.
                int pageCount = smList.size();
                if (pageCount > 0) {
                    lastRequestTime = Long.parseLong(smList.get(pageCount - 1).approvalts);
                }
                // drop offline cameras
                for (int i = 0; i < smList.size(); ) {
                    if (!smList.get(i).isOnline().equals("1")) {
                        smList.remove(i);
                        continue;
                    }
                    i++;
                }
                if (isRefresh) {
                    cameras.clear();
                    cameras.addAll(smList);
                    // A page is 10 items, and the count is taken before offline cameras are
                    // dropped. For example, 10 returned with 2 offline still counts as a full
                    // page, so hasMore stays true.
                    if (pageCount < 10) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                } else if (isLoadMore) {
                    // The loading flag is reset here and on failure. After a refresh reply it
                    // keeps its previous value.
                    setLoading(this, false);
                    if (pageCount < 10) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    
                    // Load-more appends to the end of the list, after the cameras already shown.
                    cameras.addAll(smList);
                }
                // The footer first becomes visible here, after a successful reply.
                footerView.setVisibility(View.VISIBLE);
                updateFooter();
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
                setLoading(this, false);
                refreshLayout.setRefreshing(false);
                ExceptionHandler.handleError(getActivity(), e);
            }
        }
    }

    @Override
    public void onError(String message) {
        setLoading(this, false);
        refreshLayout.setRefreshing(false);
    }
}
