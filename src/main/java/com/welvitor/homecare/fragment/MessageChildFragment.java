/*
 * Lists one category of message-center messages, chosen by the host activity's intent extras, in a
 * pull-to-refresh ListView that pages by timestamp. Every request goes through requestMessages,
 * whose three branches cover shared-device, single-device and emid-based listing. onSuccess
 * replaces the list on refresh or appends to it on load-more, then moves the timestamp cursor to
 * the last message's ctime. isLoading limits page requests to one at a time; a refresh asked for
 * during a page request is parked in refreshPending and run after the response or error. After
 * loading, alert categories are marked read on the first load, and messages under action 9510 are
 * reported once each.
 */
package com.welvitor.homecare.fragment;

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

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.adapter.MessageChildListAdapter;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.entity.emc.EMCate;
import com.welvitor.homecare.utils.EventReporter.MsgEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.MessageCenterController;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.entity.emc.EventListMessages;
import lib.zte.homecare.entity.emc.EventMessage;
import lib.zte.homecare.volley.HomecareRequest.AdvRequest;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * 消息中心某一类消息的列表
 */
public class MessageChildFragment extends Fragment implements ResponseListener, SwipeRefreshLayout.OnRefreshListener {

    public ListView listView;
    public MessageChildListAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and never replaced, so the
     * adapter always sees the current contents.
     */
    public final List<EventMessage> messages = new ArrayList<>();
    /**
     * Ids already reported by reportAdStats; it lives as long as the fragment, so refreshes do not
     * report a message twice.
     */
    public final Map<String, Boolean> reportedIds = new HashMap<>();
    public String deviceId;
    public int odmType;
    public TextView emptyView;
    public String emid;
    /**
     * Lets setWarnInfoRead run only after the first successful list response.
     */
    public boolean isFirstLoad = true;
    public SwipeRefreshLayout refreshLayout;
    public boolean isLoadMore;
    public boolean isLoading;
    /**
     * Set when a refresh is asked for while a page request is in flight; runPendingRefresh
     * consumes it.
     */
    private boolean refreshPending;
    public static final String KEY_PRAMA_OID = "oid";
    public static final String KEY_PRAMA_CATE = "cate";
    public static final String KEY_PRAMA_EMID = "emid";
    public static final String KEY_PRAMA_ACTION = "action";
    public static final String KEY_PRAMA_TS = "ts";

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each param of the message is copied into the bundle, then action and title are added
            // and replace any param with the same key.
            EventMessage emc = messages.get(position);
            Bundle bundle = new Bundle();
            Map<String, String> params = emc.getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            bundle.putInt(KEY_PRAMA_ACTION, action);
            bundle.putString("title", emc.getTitle());
            Intent jumpIntent = MessageCenterController.getJumpIntentForMoreDetail(getActivity(), bundle);
            // Only the advert and notice categories log a detail event; other categories open
            // without one.
            switch (cate) {
                case EMCate.ADVERT:
                    MsgEventReporter.setMsgEvent("MsgActivityDetail");
                    break;
                case EMCate.NOTICE:
                    MsgEventReporter.setMsgEvent("MsgSysDetail");
                    break;
            }
            // The controller may return no intent, in which case the click does nothing.
            if (jumpIntent != null) startActivity(jumpIntent);
        }
    };

    public Integer action;
    public Integer cate;
    public boolean hasMore = true;
    public boolean isRefresh = true;
    /**
     * Paging cursor sent as the request timestamp. onCreate and each refresh set it to the
     * intent's "ts" plus 1, which is 1 when the extra is absent, and each success moves it to the
     * last message's ctime.
     */
    public long timestamp = 1;
    /**
     * Static, so all instances share it; each refresh empties it.
     */
    public static final HashMap<String, Long> shareCameraList = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getActivity().getIntent().getStringExtra(KEY_PRAMA_OID);
        ZDevHost zDevHost = AppApplication.devHostPresenter.getDevHost(deviceId);
        if (zDevHost != null) {
            // The device type comes from the known host's odm. Without a host it falls back to 1
            // for a camera id and 2 otherwise, and it stays 0 when there is no device id.
            odmType = Integer.valueOf(zDevHost.getOdm());
        } else if (!TextUtils.isEmpty(deviceId)) {
            odmType = Utils.isCamera(deviceId) ? 1 : 2;
        }
        emid = getActivity().getIntent().getStringExtra(KEY_PRAMA_EMID);
        // -1 marks a missing extra; setWarnInfoRead sends nothing in that case.
        action = getActivity().getIntent().getIntExtra(KEY_PRAMA_ACTION, -1);
        cate = getActivity().getIntent().getIntExtra(KEY_PRAMA_CATE, -1);
        timestamp = getActivity().getIntent().getLongExtra(KEY_PRAMA_TS, 0) + 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_child, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.message_list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        adapter = new MessageChildListAdapter(messages, getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        // Notices get spaced dividers and faults get none; other categories keep the layout's
        // divider.
        if (cate == EMCate.NOTICE) {
            listView.setDivider(getResources().getDrawable(R.color.white_ee));
            listView.setDividerHeight(8);
        } else if (cate == EMCate.FAULT) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a detail screen refreshes the list.
        gettingRefresh();
    }

    public final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            switch (view.getId()) {
                case R.id.message_list:// 列表滑动到底部时（即最底部元素可见），加载下一页数据
                    // onScroll fires many times while scrolling; the bottom is reached when, for
                    // example, first visible 12 plus 8 visible equals 20 total, and isLoading
                    // keeps it to one request.
                    int lastItem = firstVisibleItem + visibleItemCount;
                    if (lastItem == totalItemCount && totalItemCount > 0) {
                        if (hasMore && !isLoading) {
                            isLoading = true;
                            requestNextPage();
                        }
                    }
                    break;
            }
        }
    };

    private void requestNextPage() {
        isRefresh = false;
        isLoadMore = true;
        requestMessages();
    }

    private void runPendingRefresh() {
        if (refreshPending) {
            refreshPending = false;
            refreshLayout.setRefreshing(true);
            gettingRefresh();
        }
    }

    private void requestMessages() {
        // Shared-device notices are listed without a device. The device list is also asked to
        // refresh, and the cursor is raised to at least the current time, so the default 1 becomes
        // now.
        if (action == EMAction.NOTICE_SHARED_DEVICE) {
            EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));
            if (timestamp < System.currentTimeMillis()) {
                timestamp = System.currentTimeMillis();
            }
            HttpAdapterManger.getMessageRequest().listEmDetail(1, null, cate, "", true, timestamp, null, null, new ZResponse("/api/v3/emc/list-emc-detail", this));
        } else if (!TextUtils.isEmpty(deviceId)) {
            // A known device id lists that device's messages with its odm type; otherwise the emid
            // is used with type 0.
            HttpAdapterManger.getMessageRequest().listEmDetail(odmType, deviceId, cate, "", true, timestamp, null, null, new ZResponse("/api/v3/emc/list-emc-detail", this));
        } else {
            HttpAdapterManger.getMessageRequest().listEmDetail(0, null, cate, emid, true, timestamp, null, null, new ZResponse("/api/v3/emc/list-emc-detail", this));
        }
    }

    @Override
    public void onSuccess(String api, Object response) {
        listView.setEmptyView(emptyView);
        if ("/api/v3/emc/list-emc-detail".equals(api)) {
            try {
                // This local list shadows the field; this.messages is the list the adapter shows.
                List<EventMessage> messages = ((EventListMessages) response).getMessages();
                if (isRefresh) {
                    // On refresh, a page shorter than 10 ends paging, and the shown list is
                    // replaced wholesale.
                    hasMore = (messages.size() >= 10);
                    this.messages.clear();
                    this.messages.addAll(messages);
                    // An empty result sets the no-message text on the empty view; otherwise the
                    // empty view is hidden.
                    if (this.messages.isEmpty()) emptyView.setText(R.string.message_center_no_emc_message);
                    else emptyView.setVisibility(View.GONE);
                } else if (isLoadMore) {
                    hasMore = (messages.size() >= 10);
                    this.messages.addAll(messages);
                    isLoading = false;
                }
                if (!this.messages.isEmpty()) timestamp = this.messages.get(this.messages.size() - 1).getCtime();// 以最后一条消息的时间作为下一页的起点
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // Runs once per fragment, even if the first response is empty.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    // 门铃、看护消息 接受后 根据消息的 em_id 设置Em_read
                    if (41 == cate || 42 == cate || 43 == cate) setWarnInfoRead();
                }
                reportAdStats();
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                // Errors go to the shared handler, and the spinner and the loading guard are reset
                // so paging can resume.
                ExceptionHandler.handleError(getActivity(), e);
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }
            // A parked refresh runs after either outcome of the list request.
            runPendingRefresh();
        }
    }

    private void reportAdStats() {
        // Only lists under action 9510 are reported, and only when something is shown.
        if (9510 != action || messages.isEmpty()) return;
        // url 在各条消息间沿用，消息没有 url 参数时上报上一条的值
        String url = "";
        // Each message is reported at most once per fragment, even across refreshes and new pages.
        for (EventMessage em : messages) {
            String emId = em.getId();
            if (reportedIds.containsKey(emId)) {
                continue;
            }
            reportedIds.put(emId, true);
            AdvRequest advRequest = new AdvRequest();
            Map<String, String> params = em.getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if ("url".equalsIgnoreCase(entry.getKey())) {
                        url = entry.getValue();
                        break;
                    }
                }
            }
            // No listener is given for the report's response.
            advRequest.sendAdvState(em.getTitle(), url, 0, true, emId, new ZResponse("/api/ad-stat/v1/report", null));
        }
    }

    public static MessageChildFragment newInstance() {
        return new MessageChildFragment();
    }

    public void gettingRefresh() {
        if (isLoading) {
            // A load-more request is still in flight; the refresh runs once it has finished.
            refreshPending = true;
            return;
        }
        // Clears the static shared-camera map before each reload.
        shareCameraList.clear();
        isRefresh = true;
        isLoadMore = false;
        // Resets the cursor to the intent's "ts" plus 1, so the refresh starts again from the
        // first page.
        timestamp = getActivity().getIntent().getLongExtra(KEY_PRAMA_TS, 0) + 1;
        requestMessages();
    }

    /**
     * 将告警消息设为已读
     */
    public void setWarnInfoRead() {
        ZDevHost devHost = null;
        long current = System.currentTimeMillis();
        if (deviceId != null) devHost = AppApplication.devHostPresenter.getDevHost(deviceId);
        String odm = null;
        if (devHost != null) {
            odm = devHost.getOdm();
        }
        if (!messages.isEmpty()) {
            // When messages are loaded, the first shown message's id replaces the intent's emid.
            emid = messages.get(0).getId();
        }
        // Nothing is sent without a known host odm, an emid, or both the action and cate extras.
        if (odm == null || emid == null || action == -1 || cate == -1) {
            return;
        }
        HttpAdapterManger.getMessageRequest().setEmcRead(AppApplication.devHostPresenter.getDevHost(deviceId), deviceId, odm, emid, action, cate, 1L, current,
                new ZResponse("/api/v3/emc/set-emc-read", this));
    }

    @Override
    public void onError(String api, int errorCode) {
        refreshLayout.setRefreshing(false);
        // Only a failed list request clears the guard and runs a parked refresh; a failed read
        // mark only stops the spinner.
        if ("/api/v3/emc/list-emc-detail".equals(api)) {
            isLoading = false;
            runPendingRefresh();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 下拉刷新的进度圈按标题栏高度下移
        TypedValue typed_value = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
        refreshLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));
        // The spinner stays on until the first list response, from the refresh started in
        // onResume, turns it off.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh; during a page load it is parked, and the spinner keeps turning until
        // runPendingRefresh reloads.
        gettingRefresh();
    }

}
