/*
 * Shows a paged list of lock alarm events grouped under sticky date headers, taken either from the
 * app's experience data or from one of two remote APIs chosen per device. requestWarnings asks for
 * PAGE_SIZE events older than a time cursor, and both API paths end in bindWarnings, which numbers
 * date sections, appends or replaces adapter rows and decides whether more pages exist.
 * Pull-to-refresh restarts from time 0, while stopping a scroll on the last row requests the next
 * page from the oldest shown event's time. The shared flags isRequesting, isRefreshing,
 * isLoadingMore and hasMore gate these paths, and failures and an EventBus message reset them.
 */
package com.talletia.smartlock.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.talletia.smartlock.adapter.RefrshLockLogListViewMsg;
import com.talletia.smartlock.adapter.WarnMessageAdapter;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartlock.view.PullToRefreshStickyGridHeadersGridView;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockMainSet;
import lib.zte.homecare.entity.DevData.LockOCF.LockAlarmEvent;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class LockAlarmMessageActivity extends HomecareActivity implements ResponseListener,
        AbsListView.OnScrollListener {
    public LinearLayout emptyLayout;
    public PullToRefreshStickyGridHeadersGridView refreshGridView;
    public StickyGridHeadersGridView gridView;
    public Toolbar toolbar;
    public WarnMessageAdapter adapter;
    public boolean isRefreshing, isLoadingMore;//是否是下拉刷新
    /**
     * Set at the start of every request and cleared by bindWarnings only when a page is empty, by
     * finishLoading, and by onEventMainThread; while it is true, getRefresh and onLoadMore do
     * nothing.
     */
    public boolean isRequesting;
    public TipDialog tipDialog;
    /**
     * Cleared once a returned page holds a count other than PAGE_SIZE; only getRefresh sets it
     * back to true.
     */
    public boolean hasMore =true;// 是否还有下一页
    public static final int PAGE_SIZE = 15;//单次请求的条数
    public LockMainSet lockMainSet;
    public String deviceId;

    public LockAlarmMessageActivity() {
        super(R.string.app_name, LockAlarmMessageActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welvitor.homecare.R.layout.activity_lock_alarm_message);
        // May be absent, in which case every request falls back to AppApplication.deviceId and the
        // mark-as-read step is skipped, since that step checks this field.
        deviceId = getIntent().getStringExtra("deviceId");
        tipDialog = new TipDialog(this, "");
        toolbar = (Toolbar) findViewById(com.welvitor.homecare.R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(com.welvitor.homecare.R.drawable.nav_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        emptyLayout = (LinearLayout) findViewById(com.welvitor.homecare.R.id.empty_layout);
        adapter = new WarnMessageAdapter(this);
        refreshGridView = (PullToRefreshStickyGridHeadersGridView) findViewById(com.welvitor.homecare.R.id.content_grid);
        refreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyGridHeadersGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
                // Experience mode makes no network request, so the pull indicator is closed at
                // once.
                if (AppApplication.isExperience) {
                    refreshGridView.onRefreshComplete();
                } else {
                    getRefresh();
                }
            }
        });
        refreshGridView.setEmptyView(emptyLayout);
        gridView = refreshGridView.getRefreshableView();
        gridView.setAdapter(adapter);
        gridView.setHeadersIgnorePadding(true);
        gridView.setCanHeadDispach(false);
        gridView.setOnScrollListener(this);
        gridView.setLinePaddingLeft(Utils.dip2px(this, 10));
        gridView.setLinePaddingTop(Utils.dip2px(this, 15));
        // Experience mode binds the preloaded sample set once and never pages; otherwise the first
        // page is requested from time 0 with the dialog shown.
        if (AppApplication.isExperience) {
            lockMainSet = AppApplication.lockExperienceData.getMainSet();
            bindWarnings();
        } else {
            tipDialog.show();
            requestWarnings(0);
        }
        // Registration lets onEventMainThread receive messages for this screen; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);

    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ltime is the paging cursor: 0 for the newest page, otherwise the time of the last row shown.
     * New-API devices return LockAlarmEvent lists handled in the callback below, while older
     * devices deliver a LockMainSet to onSuccess or onError of this activity.
     */
    private void requestWarnings(long ltime) {
        isRequesting = true;
        boolean isNew = LockRequestLinks.isNewApi(TextUtils.isEmpty(deviceId) ? AppApplication.deviceId : deviceId);
        if(isNew){
            LockRequestLinks.getLockAlarmEvent(TextUtils.isEmpty(deviceId) ? AppApplication.deviceId : deviceId,
                    String.valueOf(PAGE_SIZE), String.valueOf(ltime), new LockRequestLinks.ResponseResult() {
                        @Override
                        public void success(Object result) {
                            ArrayList<LockAlarmEvent> alarmEvents = (ArrayList<LockAlarmEvent>) result;
                            try{
                                // A fresh set holding only this page's converted events is built,
                                // so bindWarnings sees just the new page.
                                lockMainSet = new LockMainSet();
                                ArrayList<LockCommonEvent> commonEvents = new ArrayList<>();
                                for(LockAlarmEvent event : alarmEvents){
                                    commonEvents.add(event.getLockCommonEvent());
                                }
                                lockMainSet.setWarning(commonEvents);
                                bindWarnings();
                            }catch (Exception e){
                                if(LogSwitch.isLogOn) e.printStackTrace();
                            }

                        }

                        @Override
                        public void fail(CloudError error) {
                            // A failed request resets all loading state so the user can retry by
                            // pulling or scrolling.
                            finishLoading();
                        }
                    });

        }else{
            HttpAdapterManger.getLockRequest().getLockWarning(
                    AppApplication.devHostPresenter.getDevHost(TextUtils.isEmpty(deviceId) ? AppApplication.deviceId : deviceId), AppApplication.proxyId,
                    PAGE_SIZE, ltime,
                    new ZResponse("/api/warninglog/v2", this));
        }

    }

    private void bindWarnings() {
        // An empty or missing page only closes the dialog and the pull indicator; the visibility
        // and hasMore checks below still run.
        if (lockMainSet == null || lockMainSet.getWarning().isEmpty()) {
            isRequesting = false;
            tipDialog.dismiss();
            if (isRefreshing) {
                isRefreshing = false;
                refreshGridView.onRefreshComplete();
            }
        } else {
            int size = lockMainSet.getWarning().size() ;
            int section = 1;
            // When appending, numbering continues from the last shown row: if it is in section 3
            // and its header date differs from the first new event's, the new page starts at 4,
            // otherwise at 3.
            if (isLoadingMore) {
                LockCommonEvent event = adapter.getMlist().get(adapter.getMlist().size() - 1);
                section = event.getSection();
                if (!event.getHeadDate().equals(lockMainSet.getWarning().get(0).getHeadDate())) {
                    section++;
                }
            }
            lockMainSet.getWarning().get(0).setSection(section);
            // Each event takes the previous event's section when their header dates match ignoring
            // case, else the next number; dates A, A, B, C starting at 1 give sections 1, 1, 2, 3.
            for (int i = 0; i < size; i++) {
                if (i + 1 < size) {
                    if (lockMainSet.getWarning().get(i).getHeadDate()
                            .equalsIgnoreCase(lockMainSet.getWarning().get(i + 1).getHeadDate())) {
                        lockMainSet.getWarning().get(i + 1).setSection(section);
                    } else {
                        lockMainSet.getWarning().get(i + 1).setSection(++section);
                    }
                }
            }
            // A refresh replaces the rows with the newest page, while the first load and load-more
            // append.
            if (isRefreshing) {
                adapter.getMlist().clear();
                adapter.addMlist(lockMainSet.getWarning());
            } else {
                adapter.addMlist(lockMainSet.getWarning());
            }
            // The person list is filled once, from the first page whose set carries a non-empty
            // list.
            if (adapter.getPersons().isEmpty() && (!lockMainSet.getAllperson().isEmpty())) {
                adapter.getPersons().addAll(lockMainSet.getAllperson());
            }
        }
        if (adapter.getMlist().isEmpty()) {
            gridView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // Only when the screen was opened for a specific device is the newest row marked read,
            // and only if its flag is 0.
            if(!TextUtils.isEmpty(deviceId)){
                LockCommonEvent event = adapter.getMlist().get(0);
                if(event.getFlag() == 0){
                    markFirstAsRead();
                }
            }
        }
        // A short page means no older events remain; a full page of exactly PAGE_SIZE keeps
        // hasMore true, so the next page may come back empty.
        if (lockMainSet != null && lockMainSet.getWarning().size() != PAGE_SIZE) {
            hasMore = false;
        }
        if (isLoadingMore) {
            isLoadingMore = false;
        }
    }

    /**
     * Used on request failure; hasMore is left unchanged so paging can resume.
     */
    private void finishLoading() {
        tipDialog.dismiss();
        if (isRefreshing) {
            isRefreshing = false;
            refreshGridView.onRefreshComplete();
        }
        isRequesting = false;
        isLoadingMore = false;
    }

    /**
     * New-API devices send the action type and event id of the first event in lockMainSet to the
     * device id from the set's data, with no callback; older devices send the top row's ctime.
     * Either way the top row is flagged read locally right away, without waiting for a reply.
     */
    private void markFirstAsRead() {
        boolean isNew = LockRequestLinks.isNewApi(TextUtils.isEmpty(deviceId) ? AppApplication.deviceId : deviceId);
        if(isNew){
            JsonObject object = new JsonObject();
            if (lockMainSet != null) {
                object.addProperty("actionType", lockMainSet.getWarning().get(0).getAction());
                JsonArray array = new JsonArray();

                array.add(lockMainSet.getWarning().get(0).getEventId());
                object.add("alarmEvent", array);
                LockRequestLinks.setLockReadFlag(lockMainSet.getData().getDeviceId(), object, null);
            }
        }else{
            HttpAdapterManger.getLockRequest().setWarnReadFlag(AppApplication.devHostPresenter.getDevHost(TextUtils.isEmpty(deviceId) ? AppApplication.deviceId : deviceId),
                    AppApplication.proxyId, adapter.getMlist().get(0).getCtime() + ""
                    , new ZResponse("/api/readflag", null));
        }

        adapter.getMlist().get(0).setFlag(1);//本地标记为已读

    }


    @Override
    public void onSuccess(String flag, Object o) {
        tipDialog.dismiss();
        try {
            lockMainSet = (LockMainSet) o;
            bindWarnings();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String errorMsg, int erroCode) {
        finishLoading();
    }

    /**
     * Called on the main thread for each RefrshLockLogListViewMsg posted to EventBus; it clears
     * request state, switches between the list and the empty view, may mark the top row read, and
     * redraws the adapter.
     */
    public void onEventMainThread(RefrshLockLogListViewMsg message) {
        isRequesting = false;
        tipDialog.dismiss();
        if (isRefreshing) {
            isRefreshing = false;
            refreshGridView.onRefreshComplete();
        }
        if (adapter.getMlist().isEmpty()) {
            gridView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(deviceId)){
                LockCommonEvent event = adapter.getMlist().get(0);
                if(event.getFlag() == 0){
                    markFirstAsRead();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked only when scrolling stops, and only if the last item is then visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int last = view.getLastVisiblePosition();
            int count = view.getCount();
            int lastIndex = count - 1;
            if (!AppApplication.isExperience) {
                if (last == lastIndex && hasMore && !isRequesting) {
                    // The cursor for the next page is the oldest shown row's ocfTime on new-API
                    // devices and its ctime otherwise.
                    boolean isNew = LockRequestLinks.isNewApi(TextUtils.isEmpty(deviceId) ? AppApplication.deviceId : deviceId);
                    if(isNew){
                        onLoadMore(adapter.getMlist().get(adapter.getMlist().size() - 1).getOcfTime());
                    }else{
                        onLoadMore(adapter.getMlist().get(adapter.getMlist().size() - 1).getCtime());
                    }
                }
            }
            // This toast also appears in experience mode and repeats each time scrolling stops at
            // the end after hasMore is cleared.
            if (last == lastIndex && !hasMore) {
                ToastUtil.makeText(getString(com.welvitor.homecare.R.string.smartlock_open_record_no_more_data), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Resets hasMore and asks for the newest page, which bindWarnings then uses to replace the
     * list; it is ignored while a request is running.
     */
    public void getRefresh() {
        if (!isRequesting) {
            isRefreshing = true;
            isLoadingMore = false;
            hasMore = true;
            requestWarnings(0);
        }
    }

    /**
     * ctime is the oldest shown row's time; setting isLoadingMore makes bindWarnings continue
     * section numbers and append.
     */
    public void onLoadMore(long ctime) {
        if (!isRequesting) {
            isLoadingMore = true;
            isRefreshing = false;
            requestWarnings(ctime);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press closes the screen; auto-repeated key events go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen the same way as back.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
