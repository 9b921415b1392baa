/*
 * Shows a lock's open-door history as a grid with sticky date headers, loaded page by page.
 * loadLogs requests PAGE_SIZE events before a given time, either through LockRequestLinks state
 * events or the older lock-log request, chosen by isNewApi. Both paths end in updateList, which
 * numbers date sections, merges the page into OpenLogAdapter and switches between grid and empty
 * view. Pull-to-refresh and onRestart go through getRefresh, which uses time 0 and replaces the
 * list. Reaching the bottom goes through onLoadMore with the last event's time. The flags
 * isRequesting, isRefreshing, isLoadingMore and hasMore are shared by these paths to keep one load
 * in flight and to stop paging after a short page.
 */
package com.talletia.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.talletia.smartlock.adapter.OpenLogAdapter;
import com.talletia.smartlock.adapter.RefrshLockLogListViewMsg;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartlock.view.PullToRefreshStickyGridHeadersGridView;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.LockHomeEventReporter;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockMainSet;
import lib.zte.homecare.entity.DevData.LockOCF.LockFamilyPerson;
import lib.zte.homecare.entity.DevData.LockOCF.LockStateEvent;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class LockOpenRecordActivity extends HomecareActivity implements AbsListView.OnScrollListener , ResponseListener {
    /**
     * Sent as the page size; a returned page of any other length sets hasMore to false in
     * updateList.
     */
    public static final int PAGE_SIZE = 15;
    public LinearLayout emptyLayout;
    public LinearLayout queryLayout;
    public OpenLogAdapter adapter;
    public StickyGridHeadersGridView gridView;
    public PullToRefreshStickyGridHeadersGridView refreshLayout;
    /**
     * Set by getRefresh; makes updateList replace the adapter contents instead of appending, and
     * marks the pull indicator as needing completion.
     */
    public boolean isRefreshing;
    public boolean isLoadingMore;
    /**
     * Starts true and is reset to true by getRefresh; it is cleared only by a short page in
     * updateList.
     */
    public boolean hasMore = true;
    public LockMainSet mainSet;
    public TipDialog loadingDialog;
    public Toolbar toolbar;
    /**
     * Optional "deviceId" extra; wherever it is null or empty, AppApplication.deviceId is used in
     * its place.
     */
    public String deviceId;
    /**
     * Guards getRefresh, onLoadMore and scroll paging so that only one page request runs at a
     * time.
     */
    public boolean isRequesting;

    public LockOpenRecordActivity() {
        super(R.string.app_name, LockOpenRecordActivity.class, 5);
    }

    private void loadLogs(long ctime) {
        // Set before either request path so that scroll and refresh callbacks arriving meanwhile
        // are ignored.
        isRequesting = true;

        if (LockRequestLinks.isNewApi(!TextUtils.isEmpty(deviceId) ? deviceId : AppApplication.deviceId)) {
            LockRequestLinks.getLockStateEvent(!TextUtils.isEmpty(deviceId) ? deviceId : AppApplication.deviceId, String.valueOf(PAGE_SIZE), String.valueOf(ctime), null, null, -1, new LockRequestLinks.ResponseResult() {
                @Override
                public void success(Object obj) {

                    // Each state event is mapped to its common-event form and wrapped in a fresh
                    // LockMainSet, so updateList handles both API paths the same way.
                    ArrayList<LockStateEvent> list = (ArrayList<LockStateEvent>) obj;
                    try {
                        mainSet = new LockMainSet();
                        ArrayList<LockCommonEvent> l = new ArrayList<>();
                        for (LockStateEvent event : list) {
                            l.add(event.getLockCommonEvent());
                        }
                        mainSet.setCommon(l);
                        updateList();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                    // Persons are fetched whenever the adapter holds none, including after a
                    // refresh, since updateList clears them in that case. This check runs even if
                    // building the list threw.
                    if (adapter.getPersons().isEmpty()) {
                        loadPersons();
                    }
                }

                @Override
                public void fail(CloudError error) {
                    // Failure leaves hasMore and the current list untouched; it only ends the
                    // loading state.
                    resetLoadingState();
                }
            });

            return;
        }

        // The reply goes to this activity's onSuccess or onError through the ZResponse listener.
        HttpAdapterManger.getLockRequest().getLockOpenLog(AppApplication.devHostPresenter.getDevHost(!TextUtils.isEmpty(deviceId) ? deviceId : AppApplication.deviceId),
                AppApplication.proxyId,
                PAGE_SIZE, ctime, new ZResponse("/api/commonlog", this));
    }

    /**
     * Fills the adapter's person list, which the query screens receive as the "data" extra; a
     * failed request is ignored.
     */
    private void loadPersons() {

        LockRequestLinks.getLockPerson(!TextUtils.isEmpty(deviceId) ? deviceId : AppApplication.deviceId, new LockRequestLinks.ResponseResult() {
            @Override
            public void success(Object obj) {
                ArrayList<LockFamilyPerson> list = (ArrayList<LockFamilyPerson>) obj;

                ArrayList persons = new ArrayList<>();
                for (LockFamilyPerson person : list) {
                    persons.add(person.getLockFamilyMember());
                }

                // Persons are added only if the adapter still has none, so a reply arriving after
                // persons were filled from the page itself does not duplicate them.
                if (adapter.getPersons().isEmpty() && !persons.isEmpty()) {
                    adapter.getPersons().addAll(persons);
                }
            }

            @Override
            public void fail(CloudError error) {

            }
        });
    }

    private void updateList() {
        // A null or empty page only ends the loading state. This also covers a refresh that
        // returns nothing, and the old rows are kept in that case.
        if (mainSet == null || mainSet.getCommon().isEmpty()) {
            isRequesting = false;
            loadingDialog.dismiss();

            if (isRefreshing) {
                isRefreshing = false;
                refreshLayout.onRefreshComplete();
            }
        } else {
            int max = mainSet.getCommon().size();

            // Events sharing a head date form one section; continue numbering when loading more
            int section = 1;
            if (isLoadingMore) {
                LockCommonEvent m = adapter.getMlist().get(adapter.getMlist().size() - 1);
                section = m.getSection();
                if (!m.getHeadDate().equals(mainSet.getCommon().get(0).getHeadDate())) {
                    section++;
                }
            }
            mainSet.getCommon().get(0).setSection(section);

            // Each step compares a row with the next one and assigns the next row's section, so
            // the loop stops one short of the end and the first row keeps the value set above.
            for (int index = 0; index < max; index++) {
                if (index + 1 < max) {
                    LockCommonEvent item = mainSet.getCommon().get(index);
                    LockCommonEvent lastItem = mainSet.getCommon().get(index + 1);

                    if (item.getHeadDate().equalsIgnoreCase(lastItem.getHeadDate())) {
                        lastItem.setSection(section);
                    } else {
                        section++;
                        lastItem.setSection(section);
                    }
                }
            }

            // On refresh the adapter is emptied before adding, so the new first page replaces
            // everything; persons are cleared too and refilled from the page or by loadPersons.
            if (isRefreshing) {
                adapter.getMlist().clear();
                adapter.getPersons().clear();
                adapter.addMlist(mainSet.getCommon());
            } else {
                // This branch leaves isRequesting, the dialog and the pull indicator as they are;
                // onEventMainThread clears them when a RefrshLockLogListViewMsg arrives.
                adapter.addMlist(mainSet.getCommon());
            }

            if (adapter.getPersons().isEmpty() && !mainSet.getAllperson().isEmpty()) {
                adapter.getPersons().addAll(mainSet.getAllperson());
            }
        }
        // The query layout is hidden in both states; only the grid and the empty layout swap.
        if (adapter.getMlist().isEmpty()) {
            queryLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            queryLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        // Example: 15 rows keep paging on, while 7 or 0 rows end it. A null mainSet leaves hasMore
        // unchanged.
        if (mainSet != null && mainSet.getCommon().size() != PAGE_SIZE) {
            hasMore = false;
        }

        if (isLoadingMore) {
            isLoadingMore = false;
        }
    }

    /**
     * Shared failure path for both request types; it also clears isLoadingMore so the next scroll
     * to the bottom can retry.
     */
    private void resetLoadingState() {
        loadingDialog.dismiss();
        if (isRefreshing) {
            isRefreshing = false;
            refreshLayout.onRefreshComplete();
        }

        isRequesting = false;
        isLoadingMore = false;
    }

    public void getRefresh() {
        // While a request is running the pull is dropped. The indicator is completed here only if
        // that request is a load-more, because an in-flight refresh completes it itself.
        if (isRequesting) {
            if (!isRefreshing) {
                refreshLayout.onRefreshComplete();
            }
            return;
        }
        // Passing null clears the adapter's editor tip before the list is reloaded.
        adapter.setShowEidtorTip(null);
        isRefreshing = true;
        isLoadingMore = false;
        // Time 0 together with hasMore reset lets paging start over from the first page.
        hasMore = true;
        loadLogs(0);
    }

    /**
     * ctime is the time of the last loaded row, read in onScrollStateChanged with the field that
     * matches the API path.
     */
    public void onLoadMore(long ctime) {
        if (isRequesting) {
            return;
        }
        isRefreshing = false;
        isLoadingMore = true;
        loadLogs(ctime);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this screen reloads the list unless experience data is in use, since that
        // data never came from a request.
        if (AppApplication.isExperience) {
            return;
        }
        getRefresh();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welvitor.homecare.R.layout.activity_lock_open_record);
        deviceId = getIntent().getStringExtra("deviceId");

        loadingDialog = new TipDialog(this, "");

        toolbar = (Toolbar) findViewById(com.welvitor.homecare.R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeAsUpIndicator(com.welvitor.homecare.R.drawable.nav_back);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        emptyLayout = (LinearLayout) findViewById(com.welvitor.homecare.R.id.empty_layout);

        queryLayout = (LinearLayout) findViewById(com.welvitor.homecare.R.id.query_lock_open_door_record_layout);

        adapter = new OpenLogAdapter(this);

        adapter.setDeviceId(deviceId);
        refreshLayout = (PullToRefreshStickyGridHeadersGridView) findViewById(com.welvitor.homecare.R.id.content_grid);
        // Only pull-from-start is enabled; paging at the bottom is driven by onScrollStateChanged
        // instead.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyGridHeadersGridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
                // With experience data there is nothing to fetch, so the indicator is ended at
                // once.
                if (AppApplication.isExperience) {
                    refreshLayout.onRefreshComplete();
                    return;
                }
                getRefresh();
            }
        });
        refreshLayout.setEmptyView(emptyLayout);
        gridView = refreshLayout.getRefreshableView();
        gridView.setAdapter(adapter);
        gridView.setHeadersIgnorePadding(true);

        gridView.setCanHeadDispach(false);
        gridView.setOnScrollListener(this);
        gridView.setLinePaddingLeft(Utils.dip2px(this, 10));
        gridView.setLinePaddingTop(Utils.dip2px(this, 15));

        queryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LockOpenRecordActivity.this, LockQueryOpenDoorRecordActivity.class);
                // Hands the current person list to the query screen.
                intent.putExtra("data", adapter.getPersons());
                startActivity(intent);
            }
        });

        // Experience data goes straight to updateList without setting isRequesting or showing the
        // dialog.
        if (AppApplication.isExperience) {
            mainSet = AppApplication.lockExperienceData.getMainSet();
            updateList();
        } else {
            loadingDialog.show();
            loadLogs(0);
        }

        // Registration lets EventBus deliver RefrshLockLogListViewMsg to onEventMainThread;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.welvitor.homecare.R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onError(String ecode, int requestCode) {
        resetLoadingState();
    }

    /**
     * EventBus calls methods with this name on the main thread, so the views can be updated here
     * directly. This method completes a successful load by clearing the loading state and
     * redrawing the adapter.
     */
    public void onEventMainThread(RefrshLockLogListViewMsg msg) {
        isRequesting = false;
        loadingDialog.dismiss();
        if (isRefreshing) {
            isRefreshing = false;
            refreshLayout.onRefreshComplete();
        }
        adapter.notifyDataSetChanged();
        if (adapter.getMlist().isEmpty()) {
            queryLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            queryLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == com.welvitor.homecare.R.id.search) {
            // deviceId is forwarded only when this screen received one; the person list is always
            // sent, and the search is reported with this screen's deviceId.
            Intent intent = new Intent(this, LockQueryOpenDoorRecordActivity.class);
            if (!TextUtils.isEmpty(deviceId)) {
                intent.putExtra("deviceId", deviceId);
            }
            intent.putExtra("data", adapter.getPersons());
            startActivity(intent);
            LockHomeEventReporter.setEVENT_LHLogSearch(this.deviceId);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked only once scrolling stops, not on every scroll frame.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int position = view.getLastVisiblePosition();
            int max = view.getCount() - 1;
            // The bottom is reached when the last visible position equals count minus 1, e.g.
            // position 14 of 15 rows.
            if ((position == max) && hasMore) {
                if (!isRequesting) {
                    if (LockRequestLinks.isNewApi(!TextUtils.isEmpty(deviceId) ? deviceId : AppApplication.deviceId)) {
                        // The cursor for the next page is the last row's time: getOcfTime for the
                        // state-event API and getCtime for the older request, matching what each
                        // path in loadLogs sends.
                        LockCommonEvent item = adapter.getMlist().get(adapter.getMlist().size() - 1);
                        onLoadMore(item.getOcfTime());
                    } else {
                        LockCommonEvent item = adapter.getMlist().get(adapter.getMlist().size() - 1);
                        onLoadMore(item.getCtime());
                    }
                }
            }

            // Once paging has ended, every stop at the bottom shows the no-more-data toast.
            if ((position == max) && !hasMore) {
                ToastUtil.makeText(getString(com.welvitor.homecare.R.string.smartlock_open_record_no_more_data), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onSuccess(String ename, Object entity) {
        try {
            // The older request delivers a LockMainSet. A failed cast or update is only logged
            // when LogSwitch.isLogOn is set, and it leaves the request flags as they were.
            mainSet = (LockMainSet) entity;
            updateList();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }
}
