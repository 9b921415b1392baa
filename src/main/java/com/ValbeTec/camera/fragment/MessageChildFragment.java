/*
 * Shows the event messages of one device, or of one message id, as a paged list loaded from the
 * list-emc-detail request, with pull-to-refresh and scroll-to-bottom paging. Every load goes
 * through requestMessages, and ResponseHandler calls back onSuccess or onError on this fragment.
 * The isRefresh and isLoadMore flags tell onSuccess whether to replace or extend the list, and
 * lastCtime carries the paging cursor between calls. A refresh asked for while a load-more request
 * is in flight is recorded in refreshPending and started from the response callbacks once that
 * request ends. onStart triggers the first refresh, so onCreate and onCreateView must already have
 * set the extras and views it uses.
 */
package com.ValbeTec.camera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.MessageCenterController;
import com.welvitor.homecare.utils.Utils;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.R;
import com.welvitor.homecare.adapter.MessageChildListAdapter;
import com.welvitor.homecare.entity.emc.EMCate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.entity.emc.EventMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageChildFragment extends Fragment implements ResponseHandler.ResponseListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String KEY_PRAMA_OID = "oid";
    public static final String KEY_PRAMA_CATE = "cate";
    public static final String KEY_PRAMA_EMID = "emid";
    public static final String KEY_PRAMA_ACTION = "action";
    private SwipeRefreshLayout refreshLayout;
    private String oid;
    private String emid;
    private int oidType;
    private Integer category;
    private Integer action;
    /**
     * The list is final and shared with the adapter: it is changed in place and then
     * notifyDataSetChanged is called, so the adapter keeps seeing the same list.
     */
    private final List<EventMessage> messages = new ArrayList<>();
    private ListView listView;
    private MessageChildListAdapter adapter;
    /**
     * True from the start of a scroll-triggered load-more until its reply or error arrives; it
     * blocks further load-more calls and defers refreshes. Refresh requests do not set it.
     */
    private boolean loading;
    private TextView emptyView;
    /**
     * Cleared when a page comes back with fewer than 10 messages, which stops scroll paging until
     * a refresh brings a full page again.
     */
    private boolean hasMore = true;
    private boolean isRefresh = true;// 是刷新还是加载更多
    /**
     * Paging cursor sent with each request: gettingRefresh resets it to 0, and after each
     * successful load it takes the ctime of the last entry in the list.
     */
    private long lastCtime;
    private boolean isLoadMore;
    /**
     * Set when a refresh arrived during a load-more; runPendingRefresh consumes it.
     */
    private boolean refreshPending;

    public MessageChildFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment MessageChildFragment.
     */
    public static MessageChildFragment newInstance() {
        return new MessageChildFragment();
    }

    /**
     * Starts a reload from the first page: it resets the cursor and marks the reply as a refresh,
     * so onSuccess replaces the list instead of appending to it.
     */
    public void gettingRefresh() {
        if (loading) {
            // A load-more request is still in flight; the refresh runs once it has finished.
            refreshPending = true;
            return;
        }
        isRefresh = true;
        isLoadMore = false;
        lastCtime = 0;
        requestMessages();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resolves the theme's action bar height in pixels and offsets the refresh spinner by it,
        // so the spinner appears below the bar.
        final TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        refreshLayout.setProgressViewOffset(false, 0, actionBarHeight);
        // Shows the spinner for the first load, which onStart begins after this callback.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        oid = getActivity().getIntent().getStringExtra(KEY_PRAMA_OID);
        // oidType is 1 for a camera id and 2 for any other non-empty oid; without an oid it stays
        // 0, and requestMessages sends null instead.
        if (!TextUtils.isEmpty(oid)) {
            oidType = Utils.isCamera(oid) ? 1 : 2;
        }
        emid = getActivity().getIntent().getStringExtra(KEY_PRAMA_EMID);
        // Missing extras give -1 for both action and category.
        action = getActivity().getIntent().getIntExtra(KEY_PRAMA_ACTION, -1);
        category = getActivity().getIntent().getIntExtra(KEY_PRAMA_CATE, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_message_child, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) view.findViewById(R.id.message_list);
        emptyView = (TextView)view.findViewById(R.id.empty_view);

        adapter = new MessageChildListAdapter(messages, getActivity());
        listView.setAdapter(adapter);

        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);

        // NOTICE lists get an 8-pixel coloured gap between rows and FAULT lists none; any other
        // category keeps the layout's divider.
        if (category == EMCate.NOTICE) {
            listView.setDivider(getResources().getDrawable(R.color.white_ee));
            listView.setDividerHeight(8);
        } else if (category == EMCate.FAULT) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }

        return view;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final EventMessage message = messages.get(position);
            final Bundle bundle = new Bundle();
            // Each param pair is copied into the bundle before action and title are added, so
            // those two keys overwrite any param of the same name.
            if (message.getParams() != null) {
                Iterator<Map.Entry<String, String>> iterator = message.getParams().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            bundle.putInt("action", action);
            bundle.putString("title", message.getTitle());
            Intent intent = MessageCenterController.getJumpIntentForMoreDetail(getActivity(), bundle);
            // The controller may return no intent, and then the tap does nothing.
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    /**
     * Continues paging after lastCtime; the scroll listener has already set loading to true.
     */
    private void loadMore() {
        isRefresh = false;
        isLoadMore = true;
        requestMessages();
    }

    /**
     * Called from both response callbacks after loading has been cleared, so the deferred refresh
     * now gets past the check in gettingRefresh.
     */
    private void runPendingRefresh() {
        if (refreshPending) {
            refreshPending = false;
            // Turns the spinner back on, because the reply handling just before this call switched
            // it off.
            refreshLayout.setRefreshing(true);
            gettingRefresh();
        }
    }

    private void requestMessages() {
        // With an oid the request is scoped to that device and sends an empty emid; without one it
        // sends a null type and oid and filters by emid. Both use the path string that onSuccess
        // matches to accept the reply.
        if (!TextUtils.isEmpty(oid)) {
            HomecareRequest.listEmDetail(oidType, oid, category, "", true, lastCtime, null,
                    new ResponseHandler("/api/emc/list-emc-detail", getActivity(), this));
        } else {
            HomecareRequest.listEmDetail(null, null, category, emid, true, lastCtime, null,
                    new ResponseHandler("/api/emc/list-emc-detail", getActivity(), this));
        }
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view.getId() != R.id.message_list) {
                return;
            }

            // Fires when the last row is visible. The totalItemCount check keeps an empty list,
            // where 0 + 0 equals 0, from starting a load. For example, 5 visible rows starting at
            // row 15 of 20 reach the end.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                if (hasMore && !loading) {
                    // loading is set before the request, so repeated onScroll calls while it is
                    // pending send nothing more.
                    loading = true;
                    loadMore();
                }
            }
        }
    };

    @Override
    public void onError(String path) {
        // Clears the spinner and the load-more flag so the next scroll to the bottom can retry,
        // then runs any deferred refresh.
        refreshLayout.setRefreshing(false);
        loading = false;
        runPendingRefresh();
    }

    @Override
    public void onSuccess(String path, JSONObject object) {
        // Attaching the empty view here means the ListView starts managing its visibility only
        // once a first reply has arrived.
        listView.setEmptyView(emptyView);
        if ("/api/emc/list-emc-detail".equals(path)) {
            try {
                JSONArray array = object.getJSONObject("result").getJSONArray("messages");
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // EventMessage objects.
                Type listType = new TypeToken<List<EventMessage>>() {
                }.getType();
                List<EventMessage> messageList = gson.fromJson(array.toString(), listType);
                if (isRefresh) {
                    // A page of fewer than 10 entries is taken as the last: 10 results keep paging
                    // on, 7 turn it off.
                    hasMore = messageList.size() >= 10;
                    messages.clear();
                    messages.addAll(messageList);

                    if (messages.isEmpty()) {
                        emptyView.setText(R.string.message_center_no_emc_message);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else if (isLoadMore) {
                    hasMore = messageList.size() >= 10;
                    messages.addAll(messageList);
                    loading = false;
                }
                // After either kind of load the cursor moves to the ctime of the last list entry;
                // an empty list leaves the previous value.
                if (!messages.isEmpty()) {
                    lastCtime = (messages.get(messages.size() - 1).getCtime());
                }

                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            } catch (Exception e) {
                if(LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(getActivity(), e);
                refreshLayout.setRefreshing(false);
                loading = false;
            }
            runPendingRefresh();
        }
    }

    @Override
    public void onRefresh() {
        gettingRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment starts, the list is reloaded from the first page.
        gettingRefresh();
    }
}
