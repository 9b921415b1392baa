/*
 * Shows one device's detection event messages as a grid grouped by day, paging backwards in time,
 * with deletion through a bottom dialog. The device id comes from the "cid" intent extra.
 * reloadLatest or loadMore calls loadDetail, which sends the list request. onSuccess hands the
 * JSON array to parseTask on a worker thread, which filters it to selectedDate and posts what 0 to
 * uiHandler. That case updates the empty or loading views, stores the paging cursor and starts
 * buildTask, which turns messages into sectioned PhoneImageListData and posts what 1 to push items
 * to the adapter. The messages, items, sectionItems, sectionIds and sectionCounter fields are
 * shared between the worker threads and uiHandler.
 */
package com.ValbeTec.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.eventbus.CautionMessage;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.adapter.CautionAdapter;
import com.welvitor.homecare.common.base.AbstractTask;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.entity.emc.EMAction;
import com.welvitor.homecare.entity.emc.EMCate;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.entity.emc.EventMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class CautionActivity extends HomecareActivity implements
		AbsListView.OnScrollListener, ResponseHandler.ResponseListener,
		SwipeRefreshLayout.OnRefreshListener, Toolbar.OnMenuItemClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Request code that onActivityResult checks before reading the "calendar" string extra as the
	 * new day to show.
	 */
	public static final int CALENDAR_REQUEST = 0;

	/**
	 * Values of pendingAction. The two bottom-bar buttons set them, and the dialog's delete button
	 * reads them to choose which delete request to send.
	 */
	public static final int ACTION_DELETE_ONE = 0;
	public static final int ACTION_DELETE_CHECKED = 1;
	public static final int MODE_VIEW = 0;
	public static final int MODE_EDIT = 1;
	public static final String TAG = CautionActivity.class.getSimpleName();
	public TextView titleView;
	public StickyGridHeadersGridView gridView;
	public CautionAdapter adapter;
	/**
	 * The adapter's data. buildTask replaces this reference with a fresh copy, so uiHandler's case
	 * 1 must pass it again through setList.
	 */
	public ArrayList<PhoneImageListData> items;
	public String cid;
	/**
	 * Items gathered across pages. They are cleared only when a latest load is built, so older
	 * pages are appended to what is already shown.
	 */
	public ArrayList<PhoneImageListData> sectionItems;
	/**
	 * Only the first parse marks the newest message as read and moves selectedDate to that
	 * message's day.
	 */
	public boolean firstLoad = true;
	public final ResponseHandler listHandler = new ResponseHandler(
			"/api/emc/list-emc-detail", this, this);
	/**
	 * True when fetching from the end of selectedDate, false when fetching the page older than
	 * endTime.
	 */
	public boolean isLatest;
	public final ResponseHandler readHandler = new ResponseHandler(
			"/api/emc/set-emc-read", this, this);
	/**
	 * Paging cursor: the ctime of the last message in the most recent non-empty page.
	 */
	public long endTime;
	/**
	 * Stops scroll-triggered paging while a request is in flight. loadDetail sets it, and
	 * onSuccess or onError clears it.
	 */
	public boolean isLoading;
	public String selectedDate;
	public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd hh:mm:ss");
	public final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	public final SimpleDateFormat minuteFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public int pendingAction;
	public AlignBottomDialog bottomDialog;
	/**
	 * Maps each headTime string to a section number. Numbering starts at 2 because section 1 is
	 * the header item that latest loads insert at index 0.
	 */
	public Map<String, Integer> sectionIds;
	public int sectionCounter;
	public LinearLayout bottomBar;
	public LinearLayout emptyLayout;
	public ImageView loadingImage;
	public ImageView emptyImage;
	public TextView emptyTip;
	/**
	 * Filled by parseTask on a worker thread, then read by uiHandler and buildTask.
	 */
	public List<EventMessage> messages;
	/**
	 * Built during activity construction, so its callback runs on the thread that created the
	 * activity, where views may be touched.
	 */
	public final Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by parseTask once messages holds the filtered page.
			case 0:
				titleView.setText(selectedDate);
				// An empty page shows the empty state only on a latest load. An empty older page
				// just stops, leaving the grid and items as they were, and buildTask is not
				// started.
				if (messages.isEmpty()) {
					if (isLatest) {
						gridView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						loadingImage.setVisibility(View.GONE);
						emptyImage.setVisibility(View.VISIBLE);
						emptyTip.setVisibility(View.VISIBLE);

					}
					return true;
				}
				// Later loadMore calls ask for messages up to this ctime minus one.
				endTime = messages.get(messages.size() - 1).getCtime();
				if (isLatest) {
					gridView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					loadingImage.setVisibility(View.GONE);
					emptyImage.setVisibility(View.GONE);
					emptyTip.setVisibility(View.GONE);
				}
				// Item building runs off this thread and reports back with what 1.
				new Thread(buildTask).start();
				break;
			// Posted by buildTask. Passing items again is needed because buildTask may have
			// replaced the list object.
			case 1:
				gridView.setVisibility(View.VISIBLE);
				adapter.setList(items);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			return true;
		}
	});

	public CautionActivity() {
		super(R.string.null_tilte, CautionActivity.class, 2);
	}

	/**
	 * Joins the emids of checked items with commas, so checked ids "a" and "c" give buffer "a,c",
	 * while events keeps only the first id, "a". With nothing checked, no request is sent.
	 */
	private void deleteSelected() {
		String events = "";
		StringBuffer buffer = new StringBuffer("");
		boolean mark = true;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isCheck()) {
				if (mark) {
					// The first checked id starts the buffer and is also kept alone in events.
					buffer.setLength(0);
					buffer.append(items.get(i).getEmid());
					events = buffer.toString();
					mark = false;
					continue;
				}
				buffer.append(",");
				buffer.append(items.get(i).getEmid());
			}
		}

		if (buffer.toString().isEmpty()) {
			return;
		}
		HomecareRequest.removeSelectEmcList(cid, "1", events,
				buffer.toString(), EMAction.DETECTION_MOTION, EMCate.DETECTION, new ResponseHandler(
						"/api/emc/remove-emc", this, this));

	}

	/**
	 * Index 1 is the first real item, because index 0 is the section-1 header from a latest load.
	 * With fewer than two items there is nothing to delete. The request also carries
	 * selectedDate's day bounds.
	 */
	private void deleteFirstEmc() {
		if (items.size() <= 1) {
			return;
		}
		final String emid = items.get(1).getEmid();
		HomecareRequest.removeEmc(cid, "1", emid, EMAction.DETECTION_MOTION, EMCate.DETECTION,
				getStartOfDayTime(), getEndOfDayTime(), new ResponseHandler(
						"/api/emc/remove-emc", this, this));
	}

	/**
	 * Called once from onCreate. Both dialog buttons dismiss it, and delete first acts on
	 * pendingAction. A construction failure is only logged.
	 */
	private void buildPopupWindow() {
		try {

			bottomDialog = new AlignBottomDialog(this,
					R.layout.history_delete_dlg);
			View contentView = bottomDialog.getContentView();
			Button delete = (Button) contentView
					.findViewById(R.id.history_pop_delete);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pendingAction == ACTION_DELETE_ONE) {
						deleteFirstEmc();
					} else if (pendingAction == ACTION_DELETE_CHECKED) {
						if (adapter.isNothingChecked()) {
							Toast.makeText(CautionActivity.this,
									R.string.nothing_chosed, Toast.LENGTH_SHORT)
									.show();
						} else {
							deleteSelected();
						}
					}
					bottomDialog.dismiss();
				}
			});
			Button cancel = (Button) contentView
					.findViewById(R.id.history_pop_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bottomDialog.dismiss();
				}
			});
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			NewLog.debug(TAG, "onBuildPopupWindow failed!");
		}
	}

	/**
	 * For a latest load the upper bound is 23:59:59 of selectedDate. For older pages it is the
	 * cursor minus one, so a cursor of 1000 asks for messages up to 999 and the last message
	 * already shown is not fetched again. If parsing fails the bound stays 0.
	 */
	private void loadDetail() {
		isLoading = true;
		setSupportProgressBarIndeterminateVisibility(true);
		// This local shadows the endTime field, so the field is read explicitly as this.endTime.
		long endTime = 0;
		try {
			endTime = dateTimeFormat.parse(selectedDate + " 23:59:59").getTime();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			ExceptionHandler.handleError(this, e);
		}
		if (!isLatest) {
			endTime = this.endTime - 1;
		}
		HomecareRequest.listEmDetail(1, cid, 50, null, true, endTime, 30,
				listHandler);
	}

	private void loadMore() {
		isLatest = false;
		loadDetail();
	}

	/**
	 * Shows the loading image and hides the grid until uiHandler's case 0 decides between grid and
	 * empty state.
	 */
	private void reloadLatest() {
		isLatest = true;
		gridView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.VISIBLE);
		emptyImage.setVisibility(View.GONE);
		emptyTip.setVisibility(View.GONE);
		loadDetail();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picking the same date again does nothing.
		if (requestCode == CALENDAR_REQUEST && resultCode == RESULT_OK) {
			String date = data.getStringExtra("calendar");
			if (date != null && !date.equalsIgnoreCase(selectedDate)) {
				selectedDate = date;
				titleView.setText(date);
				supportInvalidateOptionsMenu();
				// Resets numbering and clears all accumulated data so the new day's first headTime
				// gets section 2 again.
				sectionCounter = 2;
				sectionItems.clear();
				sectionIds.clear();
				messages.clear();
				reloadLatest();
			}
		}
	}

	/**
	 * Starts MainActivity first when the application holds no reference to one, then always
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		if (AppApplication.getInstance().mainActivity == null) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	/**
	 * Used after a successful delete so no stale check flags carry into the reload.
	 */
	private void setAllChecked(boolean isChecked) {
		// 更改model层数据
		for (PhoneImageListData whole : items) {
			whole.setIsCheck(isChecked);
		}
	}

	/**
	 * The collections and adapter must exist before reloadLatest, and the dialog before either
	 * bottom button can be clicked. EventBus registration comes last.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cautionlist);

		cid = getIntent().getStringExtra("cid");
		messages = new ArrayList<EventMessage>();
		items = new ArrayList<PhoneImageListData>();
		sectionItems = new ArrayList<PhoneImageListData>();
		sectionCounter = 2;
		sectionIds = new HashMap<String, Integer>();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		toolbar.getMenu().clear();
		toolbar.inflateMenu(R.menu.menu_delete);
		toolbar.setOnMenuItemClickListener((Toolbar.OnMenuItemClickListener) this);

		toolbar.setNavigationIcon(R.drawable.back_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike onBackPressed, this only shows a toast when no main activity is held, and
				// finishes either way.
				if (AppApplication.getInstance().mainActivity == null) {
					ToastUtil
							.makeText(R.string.experiencing_center_nosupport);
				}
				finish();
			}
		});
		// Defaults to today. The first parse may move it to the newest message's day.
		selectedDate = dateFormat.format(new Date());

		titleView = (TextView) findViewById(R.id.myTitle);
		titleView.setText(selectedDate);

		LinearLayout ly_title = (LinearLayout) findViewById(R.id.ly_title);
		ly_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.makeText(R.string.experiencing_center_nosupport);
			}
		});

		gridView = (StickyGridHeadersGridView) findViewById(R.id.cloud_grid);
		// The adapter starts with the current items list, and later builds hand it new lists
		// through setList.
		adapter = new CautionAdapter(this, items);
		gridView.setmHeadTitle(true);
		gridView.setAdapter(adapter);
		gridView.setHeadersIgnorePadding(true);
		gridView.setCanHeadDispach(false);
		gridView.setOnScrollListener(this);

		emptyLayout = (LinearLayout) findViewById(R.id.ly_info);
		loadingImage = (ImageView) findViewById(R.id.gifView);

		Glide.with(this).load(R.drawable.search).asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(loadingImage);

		emptyImage = (ImageView) findViewById(R.id.no_img);
		emptyTip = (TextView) findViewById(R.id.no_img_tip);

		bottomBar = (LinearLayout) findViewById(R.id.ly_bottom);

		TextView selectAll = (TextView) findViewById(R.id.tv_select_all);
		selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button arms the single-item delete, which deletes the item at index 1.
				pendingAction = ACTION_DELETE_ONE;
				bottomDialog.show();
			}
		});

		TextView delete = (TextView) findViewById(R.id.tv_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pendingAction = ACTION_DELETE_CHECKED;
				bottomDialog.show();
			}
		});

		buildPopupWindow();

		reloadLatest();

		// From here on, onEvent reloads whenever a CautionMessage is posted.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Posts a CautionMessage while this instance is still registered, then unregisters.
		EventBus.getDefault().post(new CautionMessage());
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Clearing the flag lets the next idle scroll retry. The views are left as they are.
	 */
	public void onError(String failedUrl) {
		isLoading = false;
	}

	public void onEvent(CautionMessage message) {
		reloadLatest();
	}

	/**
	 * Edit mode is toggled by comparing the item's title text. "edit" becomes "cancel" and shows
	 * the bottom bar and checkboxes; "cancel" reverts and clears all checks. Any other title
	 * changes nothing but still returns true.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getTitle().equals(this.getString(R.string.edit))) {
			item.setTitle(this.getString(com.alipay.sdk.app.R.string.cancel));
			adapter.setIsHasEdit(true);
			bottomBar.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else if (item.getTitle().equals(
				this.getString(com.alipay.sdk.app.R.string.cancel))) {
			item.setTitle(this.getString(R.string.edit));
			adapter.setIsHasEdit(false);
			adapter.cancelChecked();
			bottomBar.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 同ActionBarActivity的点击事件
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onRefresh() {
		onItemSelected(null, null, 0, 0);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		NewLog.debug(TAG, "onScroll");
	}

	/**
	 * Loads the next older page when scrolling stops with the last item visible and no request
	 * pending. For example, a count of 31 with last visible position 30 triggers loadMore.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		NewLog.debug(TAG, scrollState + "");
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			loadMore();
		}
	}

	/**
	 * Dispatches on the request URL. The set-emc-read response matches neither branch but still
	 * clears isLoading.
	 */
	public void onSuccess(String requestUrl, JSONObject respObject) {
		isLoading = false;
		if ("/api/emc/remove-emc".equals(requestUrl)) {
			com.ValbeTec.camera.utils.ToastUtil.makeText(R.string.suc_delete_cautions, Toast.LENGTH_SHORT)
					.show();
			setAllChecked(false);
			reloadLatest();
			return;
		}

		if ("/api/emc/list-emc-detail".equals(requestUrl)) {
			try {
				JSONObject result = respObject.getJSONObject("result");
				JSONArray emc = result.getJSONArray("messages");
				// parseTask is a single shared instance: its parameter is set, then it runs on a
				// new thread.
				parseTask.setParam(emc);
				new Thread(parseTask).start();

			} catch (Exception e) {
				if (LogSwitch.isLogOn) {

					e.printStackTrace();
				}
				ExceptionHandler.handleError(this, e);
			}
		}

	}

	/**
	 * Decodes the array with Gson and drops every message whose ctime is before 00:00:00 of
	 * selectedDate. With that start S, a message at S-1 is removed and one at S is kept.
	 */
	public final AbstractTask<JSONArray> parseTask = new AbstractTask<JSONArray>(
			this) {

		@Override
		public void taskRun(JSONArray object) throws Exception {
			Gson gson = new GsonBuilder().create();
			List<EventMessage> temps = gson.fromJson(object.toString(),
					new TypeToken<List<EventMessage>>() {
					}.getType());
			if (firstLoad) {
				firstLoad = false;
				if (!temps.isEmpty()) {
					HomecareRequest.setEmcRead(cid, "1", temps.get(0).getId(),
							EMAction.DETECTION_MOTION, EMCate.DETECTION, 1, System.currentTimeMillis(),
							readHandler);
					Date date = new Date(temps.get(0).getCtime());
					// Moves the filtering day and the title shown by case 0 to the newest
					// message's day.
					selectedDate = dateFormat.format(date);
				}
			}
			String sTime = selectedDate + " 00:00:00";
			long startTime = dateTimeFormat.parse(sTime).getTime();
			Iterator<EventMessage> it = temps.iterator();
			while (it.hasNext()) {
				EventMessage tmp = it.next();
				if (tmp.getCtime() < startTime) {
					it.remove();
				}
			}
			// messages holds only the current page; accumulation across pages happens in
			// sectionItems.
			messages.clear();
			messages.addAll(temps);
			uiHandler.sendEmptyMessage(0);
		}

		@Override
		public void taskFin(JSONArray object) throws Exception {
		}
	};

	/**
	 * Converts each message into a grid item of restype 5. Items with the same headTime share a
	 * section number, so headTimes A, A, B with the counter at 2 get sections 2, 2, 3 and leave
	 * the counter at 4.
	 */
	public final AbstractTask buildTask = new AbstractTask(this) {

		@Override
		public void taskRun(Object object) throws Exception {
			if (isLatest) {
				sectionItems.clear();
			}
			for (EventMessage message : messages) {
				Date date = new Date(message.getCtime());
				String dayString = message.getHeadTime();
				PhoneImageListData imageData = new PhoneImageListData();
				imageData.setRestype(5);
				imageData.setHeadTime(dayString);
				// sectionIds survives reloads unless the date changes, so a day keeps its number
				// across latest loads.
				if (!sectionIds.containsKey(dayString)) {
					imageData.setSection(sectionCounter);
					sectionIds.put(dayString, sectionCounter);
					sectionCounter++;
				} else {
					imageData.setSection(sectionIds.get(dayString));
				}
				imageData.setDetailTime(minuteFormat.format(message.getCtime()));
				imageData.setMinute(timeFormat.format(date));

				imageData.setImagePath(extractImagePath(message));
				imageData.setThumbUrl(message.getThumbUrl());
				imageData.setEmid(message.getId());
				sectionItems.add(imageData);
			}
			if (!sectionItems.isEmpty()) {

				// The header goes in only on a latest load, because only then was sectionItems
				// cleared. Older pages append under the existing header.
				if (isLatest) {
					PhoneImageListData header = new PhoneImageListData();
					header.setSection(1);
					sectionItems.add(0, header);
				}
				// A copy is published so later changes to sectionItems do not reach the adapter's
				// list.
				items = new ArrayList<PhoneImageListData>(sectionItems);
			} else {
				items.clear();
			}
			uiHandler.sendEmptyMessage(1);
		}

		@Override
		public void taskFin(Object object) throws Exception {
		}
	};

	/**
	 * Returns the millisecond time of 23:59:59 on selectedDate, or 0 if parsing fails.
	 */
	private long getEndOfDayTime() {
		long endTime = 0;
		try {
			String startTime = selectedDate + " 23:59:59";
			endTime = dateTimeFormat.parse(startTime).getTime();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			ExceptionHandler.handleError(this, e);
		}
		return endTime;
	}

	/**
	 * Returns the millisecond time of 00:00:00 on selectedDate, or 0 if parsing fails.
	 */
	private long getStartOfDayTime() {
		long startTime = 0;
		try {
			String startDate = selectedDate + " 00:00:00";
			startTime = dateTimeFormat.parse(startDate).getTime();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
			ExceptionHandler.handleError(this, e);
		}
		return startTime;
	}

	/**
	 * Reads the "ext" parameter as a JSON object and returns the trimmed first entry of its
	 * "images" array. It returns an empty string when "ext" is absent or the array is empty, and
	 * also on a parse error or a missing "images" key, which is passed to the error handler.
	 */
	private String extractImagePath(EventMessage message) {
		String imagePath = "";
		if (message.getParams().containsKey("ext")) {
			try {
				JSONObject extensions = new JSONObject(message.getParams().get(
						"ext"));
				JSONArray images = extensions.getJSONArray("images");
				if (images != null && images.length() > 0) {
					imagePath = images.get(0).toString().trim();
				}
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(this, e);
			}
		}
		return imagePath;
	}

	/**
	 * Required by AdapterView.OnItemSelectedListener. The body does nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
