/*
 * Shows a paged list of shared cameras that are online, fetched from "/api/vsquare/list-pubcams"
 * through HomecareRequest. A refresh comes from onResume, a swipe, a spinner choice, or a
 * CautionMessage event while the first filter is chosen, and it replaces the list. Load-more comes
 * from a footer tap or from scrolling to the end, and it appends. The refreshing and loadingMore
 * flags tell onSuccess whether to replace or append. startTime and endTime set the request's time
 * argument, and loading blocks overlapping load-more calls until onSuccess or onError clears it.
 */
package com.welvitor.homecare.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.ValbeTec.camera.adapter.VideoSquareListAdapter;
import lib.zte.homecare.entity.SharedCamera;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.eventbus.CautionMessage;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;
import com.ValbeTec.camera.utils.volley.ResponseHandler.ResponseListener;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VideoSquareActivity extends HomecareActivity implements
		SwipeRefreshLayout.OnRefreshListener,OnScrollListener, OnItemSelectedListener, ResponseListener {

    private static final String TAG = VideoSquareActivity.class.getSimpleName();
    private ListView listView;
    private   VideoSquareListAdapter adapter;
    /**
     * Held by reference by the adapter, so it is changed in place and then notifyDataSetChanged is
     * called.
     */
    private   List<SharedCamera> cameras= new ArrayList<SharedCamera>();
    /**
     * Starts true so the first load-more is allowed; onSuccess then sets it from the size of each
     * page.
     */
    private   boolean hasMore = true;
    /**
     * Set by getRefresh and onLoadMore so that exactly one of these two flags is true; loadCameras
     * and onSuccess read them.
     */
    private   boolean refreshing = false;
    private   boolean loadingMore = false;
    /**
     * approvalts of the last entry in the latest non-empty page. For example, if that entry has
     * 1700, the next load-more sends "1699".
     */
    private   long endTime = 0;
    /**
     * Sent as the time argument on refresh: 0 for the first filter, otherwise a local midnight in
     * milliseconds set by onItemSelected.
     */
    private   long startTime = 0;
    private   boolean loading = false;
    private   View footerView ;
    private   TextView footerText;
    private   View footerLoading;
    private   SwipeRefreshLayout refreshLayout;
    private   String cameraId;
    private Toolbar toolbar;
    private Spinner spinner;
    /**
     * Remembered so that a swipe refresh repeats the same filter.
     */
    private int selectedPosition = 0;

    public VideoSquareActivity(){
        super(R.string.camera_square, VideoSquareActivity.class, 2);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_video_square);
		
		cameraId = getIntent().getStringExtra("cid");
		initViews();
		// Registers onEvent for CautionMessage posts; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		//设置顶部导航栏
		toolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
		toolbar.setTitle(R.string.camera_square);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
		);
		refreshLayout.setOnRefreshListener(this);
		footerView = View.inflate(this, R.layout.pulldown_footer, null);
		// Stays hidden until the first successful response makes it visible.
		footerView.setVisibility(View.GONE);
		footerText = (TextView)footerView.findViewById(R.id.pulldown_footer_text);
		footerLoading = footerView.findViewById(R.id.pulldown_footer_loading);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading flag blocks a second load-more while one is pending. It is cleared
				// when a response is handled or the request fails.
				if (hasMore && !loading) {
					loading = true;
					onLoadMore();
				}
			}
		});
		listView = (ListView) findViewById(R.id.pulldownview);
		adapter = new VideoSquareListAdapter(cameras, this, false);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setVerticalScrollBarEnabled(true);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.black_26)));
		listView.setDividerHeight(1);
	}

	/**
	 * Both branches hide the footer spinner; only the text changes, either to "all loaded" or to
	 * "more".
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
	 * Picks the time argument: startTime on refresh, or one below endTime on load-more.
	 */
	private void loadCameras() {
		setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
		refreshLayout.setRefreshing(Boolean.TRUE);
		
		String count = null;

		if (refreshing) {
			count = String.valueOf(startTime);
		}
		else{
            count = String.valueOf(endTime - 1);
        }
		// This tag string must match the check in onSuccess, or the response is ignored.
		HomecareRequest.listSharedCamera(count, "0", new ResponseHandler("/api/vsquare/list-pubcams", this, this));
	}

	public void getRefresh() {
        refreshing = true;
        loadingMore = false;
        loadCameras();
	}

	public void onLoadMore() {
		loadingMore = true;
		refreshing = false;
		loadCameras();
	}

    @Override
    public void onRefresh() {
        // Runs the spinner handler again with the stored position, so startTime is recomputed from
        // the current clock; the null parent and view are not read there.
        onItemSelected(null, null, selectedPosition, 0l);
    }

    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		switch (view.getId()) {
		case R.id.pulldownview:
			// The footer counts in totalItemCount, so this is true when the last row, footer
			// included, is on screen.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				if (hasMore && !loading) {
					loading = true;
					onLoadMore();
				}
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// If the application holds no main activity, MainActivity is started first so that leaving
		// this screen still lands on it.
		if(null == AppApplication.getInstance().mainActivity){
			startActivity(new Intent(this, MainActivity.class));
		}		
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the screen comes to the front, using the current startTime.
		getRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

    private void reloadFromStart(){
        startTime = 0;
        getRefresh();
    }

	@Override
	public void onSuccess(String tag, JSONObject params) {

		if ("/api/vsquare/list-pubcams".equals(tag)) {
			try {
				JSONArray camerasArray = params.getJSONObject("result").getJSONArray("pubcams");
                Gson gson = new Gson();
                Type type = new TypeToken<List<SharedCamera>>(){}.getType();
                List<SharedCamera> tmpList = gson.fromJson(camerasArray.toString(), type);
                // Counted before offline cameras are removed, so hasMore follows the server's page
                // size and not the number shown.
                int pageCount = tmpList.size();
                // The oldest camera of the page, offline or not, bounds the next page.
                if (!tmpList.isEmpty()) {
                    endTime = Long.parseLong(tmpList.get(tmpList.size() - 1).approvalts);
                }
                // The index advances only when an entry is kept, because remove shifts the next
                // entry into slot i.
                for(int i=0; i<tmpList.size(); ){
                    // A null isOnline() value throws here, and the catch below handles it.
                    if(!tmpList.get(i).isOnline().equals("1")){
                        tmpList.remove(i);
					}else{
                        i++;
                    }
                }
				if (refreshing) {
                    cameras.clear();

                    cameras.addAll(tmpList);
                    // The page size is 10: fewer than 10 entries, counted before offline cameras
                    // are dropped, means there is no further page.
                    hasMore = pageCount < 10 ? false : true;
				} else if (loadingMore) {
					loading = false;
					hasMore = pageCount >= 10 ? true : false;
                    cameras.addAll(tmpList);
				}
				footerView.setVisibility(View.VISIBLE);
				updateFooter();
				adapter.notifyDataSetChanged();
				refreshLayout.setRefreshing(Boolean.FALSE);
			} catch (Exception e) {
				e.printStackTrace();
				loading = false;
				refreshLayout.setRefreshing(Boolean.FALSE);
				ExceptionHandler.handleError(this, e);
			}
		}
	}

	@Override
	public void onError(String error) {
		// Clears the spinner and the load-more guard so the user can try again.
		loading = false;
		refreshLayout.setRefreshing(Boolean.FALSE);


	}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        Long nowSeconds = System.currentTimeMillis() / 1000;
        Long daySeconds = 24 * 60 * 60l;
        int offset = Calendar.getInstance().getTimeZone().getRawOffset() / 1000;
        // Local midnight in epoch seconds. With offset 28800 and now 100000: (128800 % 86400) =
        // 42400, so today = 57600, and 57600 + 28800 is a whole day. The raw offset leaves out
        // daylight saving.
        Long todaySeconds = nowSeconds - (nowSeconds + offset) % daySeconds;
        switch (position) {
            case 0:
                startTime = 0;
                break;
            case 1:
                // Converted to milliseconds.
                startTime = todaySeconds * 1000;
                break;
            case 2:
                // Local midnight three days before today.
                startTime = (todaySeconds - daySeconds * 3) * 1000;
                break;
            default:
                startTime = 0;
                break;
        }
        getRefresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //nothing to do
    }

    /**
     * Reloads only when the first filter is chosen, so other filters keep their time range.
     */
    public void onEvent(CautionMessage message){
        if(selectedPosition == 0){
            reloadFromStart();
        }
    }
}
