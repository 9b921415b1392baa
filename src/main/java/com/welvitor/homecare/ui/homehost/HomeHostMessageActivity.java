/*
 * Lists the event messages for one device, chosen by the oid and action code in the intent, in a
 * pull-to-refresh grid with sticky day headers. A refresh fetches the newest page starting at the
 * current time. It is fired by a pull or by the forced setRefreshing in every onMyResume. Stopping
 * at the bottom fetches the next page, starting at the last loaded message's time. Each request
 * ends in onSuccess or onError. These close the spinner and the loading dialog and reset
 * loadingMore. onSuccess numbers the new messages into sections by head date, and the adapter uses
 * those numbers as header ids.
 */
package com.welvitor.homecare.ui.homehost;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.httpRequestAdapter.HttpAdapterManger;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.talletia.smartlock.view.PullToRefreshStickyGridHeadersGridView;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.common.base.AbstractActivity;
import com.welvitor.homecare.entity.DevHost.DevHostOdm;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.emc.EventListMessages;
import lib.zte.homecare.entity.emc.EventMessage;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class HomeHostMessageActivity extends AbstractActivity implements ResponseListener,AbsListView.OnScrollListener {

	/**
	 * Page size for both refresh and load-more requests.
	 */
	public static final int PAGE_SIZE = 15;

	public static final String LOG_TAG = "HomeHostMessage";

	/**
	 * Intent extra keys: the device id string, and the action code int, which defaults to 0 when
	 * absent.
	 */
	public static final String INPUT_OID  = "Oid";
	public static final String INPUT_ACTION = "EMAction";
	
	public String oid;
	public int    emAction;
	
	/**
	 * Shared by reference with the adapter, so clearing or appending here changes what the grid
	 * shows after notifyDataSetChanged.
	 */
	public List<EventMessage> messages;
	
	public HomeHostMessageAdapter adapter;
	
	public PullToRefreshStickyGridHeadersGridView refreshView;
	public StickyGridHeadersGridView gridView;
	public TipDialog loadingDialog;
	
	/**
	 * True from a load-more request until its success or error; refreshes are skipped while it is
	 * set.
	 */
	public boolean loadingMore;
	
	public HomeHostMessageActivity(){
        super(HomeHostMessageActivity.class, 0x05);
    }

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		oid=getIntent().getStringExtra(INPUT_OID);
		emAction=getIntent().getIntExtra(INPUT_ACTION, 0);
		
		setContentView(R.layout.activity_homehost_message);
		
		// set toolbar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);

		getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// set title
		TextView head=(TextView)findViewById(R.id.myTitle);
		head.setText( actionToTitle(emAction));
		
		messages = new ArrayList<EventMessage>();
		adapter = new HomeHostMessageAdapter(this, messages);
		// SimpleHeader list view.
		refreshView = (PullToRefreshStickyGridHeadersGridView) findViewById(R.id.content_grid);
		// Pull only from the top; older pages come from the scroll listener, not from a pull at
		// the end.
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		// The refresh listener serves both a pull and setRefreshing() (MANUAL_REFRESHING), once each.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyGridHeadersGridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
				triggerRefresh(HomeHostMessageActivity.this);
			}
		});
		
		refreshView.setEmptyView(findViewById(R.id.empty_layout));
		gridView = refreshView.getRefreshableView();
		gridView.setAdapter(adapter);
		gridView.setHeadersIgnorePadding(true);
		gridView.setCanHeadDispach(false);
		gridView.setOnScrollListener(this);
		
		gridView.setLinePaddingLeft(Utils.dip2px(this, 10));
		gridView.setLinePaddingTop(Utils.dip2px(this, 15));
		
		// One dialog serves every request: it is shown in fetchMessages and dismissed in both
		// callbacks.
		loadingDialog=new TipDialog(this, "");
	}

	@Override
	public void onMyResume() {
		// Forces a refresh on every resume. The widget then stays in its refreshing state until a
		// response arrives, and onSuccess uses that state to tell a first page from a load-more
		// page.
		refreshView.setRefreshing();
	}

	
	private static void triggerRefresh(final HomeHostMessageActivity c) {
		c.onRefresh();
	}

	private void onRefresh() {
		NewLog.debug(LOG_TAG, "onRefresh");

		// A refresh during load-more would make onSuccess clear the list while the older page
		// arrives. Instead the spinner is closed at once and nothing is fetched.
		if (loadingMore) {
			NewLog.debug(LOG_TAG, "still try to get more messages now, skip refresh");
			if (refreshView.isRefreshing()) {
				refreshView.onRefreshComplete();
			}
			return;
		}

		fetchLatest();
	}
	
	private void fetchLatest(){
		fetchMessages(System.currentTimeMillis());
	}
	
	/**
	 * The start time is the current time for a refresh, or the last loaded message's ctime for
	 * load-more. The end time is left null, and the page size is PAGE_SIZE.
	 */
	private void fetchMessages(Long time) {
		NewLog.debug(LOG_TAG, "doFetchMessages for \"" + oid + "\" with action (" + emAction + ") start from \""
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time) + "\"(" + time + ")");
		loadingDialog.show();
		
		// The reply comes back to this activity's onSuccess or onError through the ZResponse
		// wrapper, tagged with the request path.
		HttpAdapterManger.getMessageRequest().listEmDetailExt(DevHostOdm.host.toInteger(),
															  oid,//devSN,
															  0x033,//sourceType,
															  emAction,//action,
															  "",//tag,
															  true,//isCollect,
															  time,//beginTime,
															  null,//endTime,
															  PAGE_SIZE,//pageSize,
															  // listener
															  new ZResponse("/api/v3/emc/list-emc-detail", 
							                                                    HomeHostMessageActivity.this));
		
	}
	
	@Override
	public void onError(String cmd, int error) {
		NewLog.debug(LOG_TAG, "OSSXRequest \"" + cmd + "\" onError(" + error + ")");

		// Closes any running spinner and clears loadingMore, so the next stop at the bottom can
		// try again.
		if (refreshView.isRefreshing()) {
			refreshView.onRefreshComplete();
		}
		
		loadingDialog.dismiss();
		loadingMore = false;
	}


	@Override
	public void onSuccess(String cmd, Object msg) {
		NewLog.debug(LOG_TAG, "OSSXRequest \"" + cmd + "\" onSucc");
		
		// A running refresh marks this reply as a first page, so the old list is dropped before
		// appending. A load-more reply keeps it.
		if (refreshView.isRefreshing()) {
			refreshView.onRefreshComplete();
			NewLog.debug(LOG_TAG, "ScrollRefreshing will clear old messages...");
			messages.clear();
		}
		
		List<EventMessage> newMessages = ((EventListMessages)msg).getMessages();
		
		NewLog.debug(LOG_TAG, "we got " + newMessages.size() + " messages from cloud");
		if (!newMessages.isEmpty()) {
			// Sections number runs of consecutive messages that share a head date, starting at 1
			// for a fresh list.
			int section = 1;
			
			// On load-more, the first new message continues the last local section if their head
			// dates match, or else starts the next one. Example: the local list ends in section 3
			// on date A; a page starting on A gives 3, one starting on B gives 4.
			if (loadingMore) {
				long newTimestamp = newMessages.get(0).getCtime();
				NewLog.debug(LOG_TAG, "we got more messages start from \"" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(newTimestamp) + "\"(" + newTimestamp + ")");
				if (!messages.isEmpty()) {
					EventMessage lastMsg = messages.get(messages.size() - 1);
					long oldTimestamp = lastMsg.getCtime();
					NewLog.debug(LOG_TAG, "local messages end with \"" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(oldTimestamp) + "\"(" + oldTimestamp + ")");
					if (lastMsg.getHeadDate().equalsIgnoreCase(newMessages.get(0).getHeadDate())) {
						section = lastMsg.getSection();
					} else {
						section = lastMsg.getSection() + 1;
					}
				}
			}
			newMessages.get(0).setSection(section);
			NewLog.debug(LOG_TAG, "new messages start in section " + section);
			
			// Each later message keeps its predecessor's section when the head date matches and
			// increments it otherwise. Example: dates A, A, B, C starting from 1 give 1, 1, 2, 3.
			for (int i = 1; i < newMessages.size(); i++) {
				if (newMessages.get(i).getHeadDate().equalsIgnoreCase(newMessages.get(i - 1).getHeadDate())) {
					newMessages.get(i).setSection(section);
				} else {
					newMessages.get(i).setSection(++section);
				}
			}
			NewLog.debug(LOG_TAG, "new messages end in section " + section);
		}
		
		// An empty page still notifies the adapter, so a refresh that returned nothing leaves the
		// grid empty.
		messages.addAll(newMessages);
		adapter.notifyDataSetChanged();
		
		loadingDialog.dismiss();
		
		if (loadingMore) {
			loadingMore = false;
		}
	}
    
   
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		NewLog.debug(LOG_TAG, "onScrollStateChanged(" + scrollState + ")");
		// Load-more starts only when scrolling stops with the last item visible, the list is
		// non-empty and no load-more is already running.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
				if (!messages.isEmpty() && !loadingMore) {
					NewLog.debug(LOG_TAG, "try to get more messages...");
					loadingMore = true;
					fetchMessages(messages.get(messages.size() -1).getCtime());
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	
	/**
	 * Only the infrared action has its own icon; every other code gets the system icon.
	 */
	public static  int actionToImage(int action) {
		int res = 0;
		switch (action) {
		case EMAction.HOMEHOST_INFRARED:
			res = R.drawable.news_infrared;
			break;
		default:
			res = R.drawable.system_news;
			break;
		}
		return res;
	}

	/**
	 * Toolbar title for the action; any code other than infrared gives an empty string.
	 */
	public static  String actionToTitle(int action) {
		String res = "";
		switch (action) {
		case EMAction.HOMEHOST_INFRARED:
			res = Utils.resToString(R.string.zhc_host_infrared);
			break;
		default:
			break;
		}
		return res;
	}

	/**
	 * Row text used by the adapter; empty for any code other than infrared.
	 */
	public static  String actionToDescription(int action) {
		String res = "";
		switch (action) {
		case EMAction.HOMEHOST_INFRARED:
			res = Utils.resToString(R.string.zhc_host_motion);
			break;
		default:
			break;
		}
		return res;
	}
}
