/*
 * Shows the smart-lock event messages of one device for one event action, grouped under date
 * headers in a sticky-header grid. onCreate reads the "action" and "deviceId" extras, picks the
 * title from the action, sets up the grid and empty view, and calls loadEmcDetail. That method
 * sends the list request and shows the progress dialog. The reply comes back through onSuccess or
 * onError, which both close the dialog. onSuccess numbers the date sections, hands the list to the
 * adapter and asks markMessageRead to report only the first message as read.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.httpRequestAdapter.HttpAdapterManger;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.talletia.smartlock.adapter.MessageLockWorningAdapter;
import com.talletia.smartlock.view.PullToRefreshStickyGridHeadersGridView;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.entity.emc.EventListMessages;
import lib.zte.homecare.entity.emc.EventMessage;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class MessageLockCenterActivity extends HomecareActivity implements ResponseListener, AbsListView.OnScrollListener {

    public TextView titleView;
    public LinearLayout emptyLayout;
    public MessageLockWorningAdapter adapter;
    public PullToRefreshStickyGridHeadersGridView refreshGridView;
    public StickyGridHeadersGridView gridView;

    /**
     * Event action taken from the intent extra, defaulting to FAULT_LOCK_LOWPOWER. It selects both
     * the title and the messages requested.
     */
    public int action;//事件类型
    public int category;//事件类别, 即事件类型除以100
    public String deviceId;
    public TipDialog tipDialog;
    public long requestTime;
    public List<EventMessage> messages = new ArrayList<EventMessage>();

    public MessageLockCenterActivity() {
        super(R.string.null_tilte, MessageCenterActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_lock_center);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = getView(R.id.myTitle);
        setSupportActionBar(toolbar);
        tipDialog = new TipDialog(MessageLockCenterActivity.this, "");
        //设置标题
        action = getIntent().getIntExtra("action", EMAction.FAULT_LOCK_LOWPOWER);
        // Integer division drops the last two digits, so an action of 2042 gives a category of 20.
        // Both values are sent with every list request.
        category = action / 100;
        // Actions with no case here leave the title as the layout defines it. Two pairs of actions
        // share one title string.
        switch (action) {
            case EMAction.FAULT_LOCK_LOWPOWER:
            case EMAction.FAULT_LOCK_LOWPOWER_INFO: {
                titleView.setText(R.string.zhc_message_lock_low_battery);
            }
            break;
            case EMAction.FAULT_LOCK_POWER_LOST_FAST: {
                titleView.setText(R.string.smartlock_door_battery_lost_fast);//(2042, "电量消耗过快"),
            }
            break;
            case EMAction.FAULT_LOCK_SIGNAL: {
                titleView.setText(R.string.smartlock_door_signal_not_stable);//(2050, "信号不稳定"),
            }
            break;
            case EMAction.BREAKIN_LOCK_OPEN:
            case EMAction.BREAKIN_LOCK_OPEN_1: {
                titleView.setText(R.string.zhc_message_lock_open);//门锁开门
            }
            break;
            case EMAction.WARN_LOCK_NOT_HOME: {
                titleView.setText(R.string.zhc_message_lock_un_go_home);//门锁离家
            }
            break;
            case EMAction.LOCK_GO_HOME: {

                titleView.setText(R.string.zhc_message_lock_go_home);//门锁回家
            }
            break;
            case EMAction.LOCK_NOT_SECURED: {
                titleView.setText(R.string.smartlock_door_state_not_secured);//门锁未锁好
            }
            break;
            default:
        }
        //设置结束
        deviceId = getIntent().getStringExtra("deviceId");
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        adapter = new MessageLockWorningAdapter(this);
        refreshGridView = (PullToRefreshStickyGridHeadersGridView) findViewById(R.id.content_grid);
        // Pull gestures are turned off, so the refresh listener below only runs if the mode is
        // changed elsewhere. The first load comes from the direct call at the end of onCreate.
        refreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyGridHeadersGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
                loadEmcDetail();
            }
        });
        // The grid shows emptyLayout when the adapter has no items. onSuccess also toggles both
        // views explicitly.
        refreshGridView.setEmptyView(emptyLayout);
        gridView = refreshGridView.getRefreshableView();
        gridView.setAdapter(adapter);
        gridView.setHeadersIgnorePadding(true);
        gridView.setCanHeadDispach(false);
        gridView.setOnScrollListener(this);
        // Padding is given in dp and converted to pixels for the current screen density: 10 dp on
        // the left, 15 dp on top.
        gridView.setLinePaddingLeft(Utils.dip2px(this, 10));
        gridView.setLinePaddingTop(Utils.dip2px(this, 15));
        loadEmcDetail();
    }

    /**
     * Records the request time and sends it with the query. The device host is looked up by
     * deviceId. If no host is found, nothing is sent and no dialog appears, so the screen keeps
     * its current list.
     */
    private void loadEmcDetail() {
        requestTime = System.currentTimeMillis();
        ZDevHost devHost = AppApplication.devHostPresenter.getDevHost(deviceId);
        if (devHost != null) {
            // Integer.valueOf throws NumberFormatException if the host's odm string is not
            // numeric. The path string passed to ZResponse is the tag that onSuccess and onError
            // receive back to tell replies apart.
            HttpAdapterManger.getMessageRequest().listEmDetailExt(Integer.valueOf(devHost.getOdm()), deviceId, category, action, "", true, requestTime, null, null, new ZResponse<Object>("/api/v3/emc/list-emc-detail", this));
            // The dialog is shown only after a request was sent. It closes in onSuccess or onError
            // for any path.
            tipDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onSuccess(String path, Object msg) {
        // These two calls run for every successful path, including the mark-read reply, before the
        // path is checked.
        refreshGridView.onRefreshComplete();
        tipDialog.dismiss();
        // Only the list reply is processed. A successful mark-read reply does nothing beyond the
        // two calls above.
        if ("/api/v3/emc/list-emc-detail".equals(path)) {
            try {
                // A wrong result type or a null list throws here. The catch below swallows it and
                // the adapter keeps its previous data.
                List<EventMessage> messages = ((EventListMessages) msg).getMessages();
                if (messages.isEmpty()) {
                    gridView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    adapter.setMlist(new ArrayList<EventMessage>());
                } else {
                    gridView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    // Sections are numbered from 1 by comparing each message only with the one
                    // before it. Head dates A, A, B, A give sections 1, 1, 2, 3, because a date
                    // that comes back later starts a new section.
                    messages.get(0).setSection(1);
                    // Only the first message of the list is reported as read. The others keep
                    // their state.
                    markMessageRead(messages.get(0));
                    int section = 1;
                    for (int i = 1; i < messages.size(); i++) {
                        if (messages.get(i).getHeadDate().equalsIgnoreCase(messages.get(i - 1).getHeadDate())) {
                            messages.get(i).setSection(section);
                        } else {
                            section = section + 1;
                            messages.get(i).setSection(section);
                        }
                    }
                    adapter.setMlist(messages);
                }
                // The adapter is refreshed in both branches, after setMlist has replaced its list.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                // Errors are printed only when logging is on. Otherwise they pass silently.
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(String path, int error) {
        // A failed request only closes the dialog and refresh state. There is no retry and no
        // message, and the old list stays on screen.
        tipDialog.dismiss();
        refreshGridView.onRefreshComplete();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes the screen. Auto-repeat events from a held key go to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Skips any message whose atime is already non-zero. Otherwise it sends a read mark whose
     * atime is the message's ctime plus one, so a ctime of 1000 sends 1000 plus 1. oid and odm
     * stay null when the params map lacks them. A null params map throws and is caught below.
     */
    private void markMessageRead(final EventMessage msg) {
        try {
            if (msg.getAtime() != 0)
                return;
            String oid = null;
            if (msg.getParams().containsKey("oid")) {
                oid = msg.getParams().get("oid");
            }
            String odm = null;
            if (msg.getParams().containsKey("odm")) {
                odm = msg.getParams().get("odm");
            }
            String mid = msg.getId();
            int action = msg.getAction();
            int category = msg.getCate();
            long atime = msg.getCtime() + 1;

            // The device host is looked up by the message's own oid, not by this screen's
            // deviceId. The reply returns through onSuccess under the set-emc-read path.
            HttpAdapterManger.getMessageRequest().setEmcRead(AppApplication.devHostPresenter.getDevHost(oid), oid, odm, mid, action, category, atime, null, new ZResponse<Object>("/api/v3/emc/set-emc-read", this));
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }


}
