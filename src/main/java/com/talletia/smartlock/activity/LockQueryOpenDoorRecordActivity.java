/*
 * Searches a smart lock's door-opening records by a typed nickname or month/day, by one of three
 * period shortcuts, or by tapping a family member. The click and editor handlers set `queryType`
 * and the text, and `performQuery` turns them into `dateFilter` or `nicknameFilter`. `getRefresh`
 * then loads the first page through `requestRecords`, or from local experience data. Every page
 * goes through `updateRecordList`, which numbers the sticky-header sections and appends rows to
 * `OpenLogAdapter`. Scrolling to the bottom pages on from the last row's time, and the
 * `refreshing`, `loadingMore`, `hasMore` and `requestInFlight` flags coordinate these paths with
 * the EventBus message handler.
 */
package com.talletia.smartlock.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.talletia.smartlock.adapter.OpenLogAdapter;
import com.talletia.smartlock.adapter.RefrshLockLogListViewMsg;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockMainSet;
import lib.zte.homecare.entity.DevData.LockOCF.LockStateEvent;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.utils.CommandConstants;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class LockQueryOpenDoorRecordActivity extends HomecareActivity implements ResponseListener,
	AbsListView.OnScrollListener {

    public EditText queryEditText;
    public ImageView cleanImage;
    public TextView cancelTextView;
    public LinearLayout queryLayout;
    public LinearLayout resultLayout;
    public TextView oneMonthTextView;
    public TextView sevenDaysTextView;
    public TextView threeDaysTextView;
    public TextView nicknameTipTextView;
    public GridView familyGridView;
    public LinearLayout emptyLayout;
    public TextView emptyTextView;
    public StickyGridHeadersGridView recordGridView;
    public OpenLogAdapter openLogAdapter;
    public FamilyMemberAdapter familyMemberAdapter;
    /**
     * True from `getRefresh` until the EventBus message or an error clears it; while set,
     * `updateRecordList` empties the adapter list before adding rows.
     */
    public boolean refreshing;
    /**
     * Set only by `onLoadMore`; it tells `updateRecordList` to continue section numbering from the
     * rows already shown.
     */
    public boolean loadingMore;
    /**
     * Cleared once a page comes back with a size other than `PAGE_SIZE`, which stops scroll paging
     * until the next `getRefresh`.
     */
    public boolean hasMore = true;
    public TipDialog tipDialog;
    public LockMainSet mainSet = new LockMainSet();

    /**
     * 查询条件
     */
    public String nicknameFilter;

    public String dateFilter;

    /**
     * -1 means free-typed text, 1 to 3 are the period shortcuts and 4 is a tapped family member;
     * `performQuery` also treats 0 as a date taken from the text.
     */
    public int queryType = -1;

    /**
     * Filled from the "data" intent extra. It backs the member grid and also seeds the adapter's
     * persons list.
     */
    public ArrayList<LockFamilyMember> familyMembers = new ArrayList<LockFamilyMember>();

    public static final int PAGE_SIZE = 15;
    /**
     * Blocks a second scroll-triggered page request; the EventBus message, an error or an empty
     * page clears it.
     */
    public boolean requestInFlight;
    /**
     * When empty, every request falls back to `AppApplication.deviceId`.
     */
    public String deviceId;

    public LockQueryOpenDoorRecordActivity() {
	super(R.string.app_name, LockQueryOpenDoorRecordActivity.class, 5);
    }

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.welvitor.homecare.R.layout.activity_lock_query_open_door_record);

		tipDialog = new TipDialog(this, getString(com.welvitor.homecare.R.string.dialog_tip));
		// The empty default list is replaced only when the extra exists, so later `isEmpty` checks
		// never see null.
		if (getIntent().getSerializableExtra("data") != null) {
			familyMembers = (ArrayList<LockFamilyMember>) (getIntent().getSerializableExtra("data"));
		}
		deviceId = getIntent().getStringExtra("deviceId");

		initView();

		queryEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box resets to the shortcut panel and clears both filters, so the
				// next search is parsed again as free text.
				if (TextUtils.isEmpty(s)) {
					queryLayout.setVisibility(View.VISIBLE);
					resultLayout.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.GONE);
					cleanImage.setVisibility(View.GONE);
					queryType = -1;
					placeCursorAtEnd();
					dateFilter = null;
					nicknameFilter = null;
				} else {
					cleanImage.setVisibility(View.VISIBLE);
				}

			}
		});
		queryEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to the keyboard's search action or a hardware Enter; returning true
				// consumes the event, including when an empty query only shows a toast.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (TextUtils.isEmpty(queryEditText.getText())) {
						ToastUtil.makeText(getString(com.welvitor.homecare.R.string.smartlock_query_open_door_record_query_empty),
							Toast.LENGTH_SHORT);
					} else {
						performQuery();
					}
					return true;
				}
				return false;
			}
		});

		cleanImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryLayout.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				// `setText("")` also fires `afterTextChanged`, which repeats this reset and hides
				// the clear icon.
				queryEditText.setText("");
				queryType = -1;
				placeCursorAtEnd();
				dateFilter = null;
				nicknameFilter = null;
			}
		});

		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryType = -1;
				dateFilter = null;
				nicknameFilter = null;
				finish();
			}
		});

		familyMemberAdapter = new FamilyMemberAdapter(this);
		familyGridView.setAdapter(familyMemberAdapter);
		familyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// `queryType` is set before `setText`; because the nickname is non-empty, the
				// watcher only shows the clear icon and leaves the type at 4.
				queryType = 4;
				placeCursorAtEnd();
				queryEditText.setText(familyMembers.get(position).getNickName());
				queryEditText.setSelection(familyMembers.get(position).getNickName().length());
				performQuery();
			}
		});

		// With no family members, the nickname hint and grid are hidden and only the period
		// shortcuts remain.
		if (familyMembers.isEmpty()) {
			nicknameTipTextView.setVisibility(View.GONE);
			familyGridView.setVisibility(View.GONE);
		}

		threeDaysTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The button's own label goes into the box for display. `performQuery` then clears
				// both filters for types 1 to 3, so only the type selects the period.
				queryType = 1;
				queryEditText.setText(threeDaysTextView.getText().toString());
				queryEditText.setSelection(threeDaysTextView.getText().length());
				placeCursorAtEnd();
				performQuery();
			}
		});
		sevenDaysTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryType = 2;
				queryEditText.setText(sevenDaysTextView.getText().toString());
				queryEditText.setSelection(sevenDaysTextView.getText().length());
				placeCursorAtEnd();
				performQuery();
			}
		});
		oneMonthTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryType = 3;
				queryEditText.setText(oneMonthTextView.getText().toString());
				queryEditText.setSelection(oneMonthTextView.getText().length());
				placeCursorAtEnd();
				performQuery();
			}
		});
		openLogAdapter = new OpenLogAdapter(this);
		openLogAdapter.setDeviceId(deviceId);
		recordGridView.setAdapter(openLogAdapter);
		recordGridView.setHeadersIgnorePadding(true);
		//禁掉头部抢占分页滑动
		recordGridView.setCanHeadDispach(false);
		recordGridView.setOnScrollListener(this);
		recordGridView.setLinePaddingLeft(Utils.dip2px(this, 10));
		recordGridView.setLinePaddingTop(Utils.dip2px(this, 15));
		// Registration lets `onEventMainThread` receive list-refresh messages; `onDestroy`
		// unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onSuccess(String api, Object result) {
		try {
			mainSet = (LockMainSet) result;
			updateRecordList();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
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
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Assigns each record a section number that increases whenever the head date changes, then
	 * appends the page. For example, head dates A, A, B, C get sections 1, 1, 2, 3.
	 */
	private void updateRecordList() {
		// A fresh query replaces earlier results instead of appending to them.
		if (refreshing) {
			openLogAdapter.getMlist().clear();
		}
		if (mainSet != null && !mainSet.getCommon().isEmpty()) {
			int section = 1;
			int count = mainSet.getCommon().size();
			// 加载更多时，根据上一页最后一条的头部日期继续计算 section
			if (loadingMore) {
				// When paging, numbering continues from the last shown row. If that row is in
				// section 3 with date C, a new page starting with C keeps 3, and one starting with
				// D starts at 4.
				section = openLogAdapter.getMlist().get(openLogAdapter.getMlist().size() - 1).getSection();
				String time = openLogAdapter.getMlist().get(openLogAdapter.getMlist().size() - 1).getHeadDate();
				if (!time.equals(mainSet.getCommon().get(0).getHeadDate())) {
					section += 1;
				}
			}
			mainSet.getCommon().get(0).setSection(section);
			for (int i = 0; i < count; i++) {
				if (i + 1 < count) {
					if (mainSet.getCommon().get(i).getHeadDate()
							.equalsIgnoreCase(mainSet.getCommon().get(i + 1).getHeadDate())) {
						mainSet.getCommon().get(i + 1).setSection(section);
					} else {
						section++;
						mainSet.getCommon().get(i + 1).setSection(section);
					}
				}
			}
		} else {
			// An empty page ends the load here, because no rows are added.
			requestInFlight = false;
			updateEmptyView();
			tipDialog.dismiss();
			if (refreshing && loadingMore) {
				refreshing = false;
			}
		}
		// Copies the family members into the adapter's persons list once, the first time that list
		// is empty.
		if (openLogAdapter.getPersons().isEmpty() && !familyMembers.isEmpty()) {
			openLogAdapter.getPersons().addAll(familyMembers);
		}

		if (mainSet != null && !mainSet.getCommon().isEmpty()) {
			// The empty view is refreshed only when `addMlist` reports true.
			if(openLogAdapter.addMlist(mainSet.getCommon())){
				updateEmptyView();
			}

		}

		loadingMore = false;
		// A full page of 15 keeps paging on. A page of 9, or an empty page, sets `hasMore` to
		// false.
		if (mainSet != null && mainSet.getCommon().size() != PAGE_SIZE) {
			hasMore = false;
		}
	}

	@Override
	public void onError(String api, int error) {
		// Failure path of the `/api/commonlog` request.
		resetLoadState();
	}

	/**
	 * Completion point of a load: dismisses the dialog, frees the request guard, ends the refresh
	 * and redraws the list.
	 */
	public void onEventMainThread(RefrshLockLogListViewMsg msg) {
		requestInFlight = false;
		tipDialog.dismiss();
		if (refreshing) {
			refreshing = false;
		}
		openLogAdapter.notifyDataSetChanged();
		updateEmptyView();
	}

	/**
	 * For an empty result, the message uses the nickname wording only when a nickname filter is
	 * set. Otherwise, including the shortcut queries, it uses the date wording.
	 */
	private void updateEmptyView() {
		if (openLogAdapter.getMlist().isEmpty()) {
			resultLayout.setVisibility(View.GONE);
			queryLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(nicknameFilter)) {
				emptyTextView.setText(getString(com.welvitor.homecare.R.string.smartlock_query_open_door_record_nickname_error));
			} else {
				emptyTextView.setText(getString(com.welvitor.homecare.R.string.smartlock_query_open_door_record_date_error));
			}
		} else {
			resultLayout.setVisibility(View.VISIBLE);
			queryLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * If the first page fails, the screen goes back to the query panel. A failed later page keeps
	 * the rows already shown and only re-enables paging.
	 */
	private void resetLoadState() {
		if (refreshing) {
			refreshing = false;
			queryLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		}
		requestInFlight = false;
		loadingMore = false;
	}

	/**
	 * 根据输入内容或快捷选项确定查询条件（日期或昵称）并刷新
	 */
	private void performQuery() {
		hideKeyboard(queryEditText);
		// Free-text path: it decides whether the text is a month/day date or a nickname.
		if (queryType == -1) {
			queryType = -1;
			dateFilter = null;
			nicknameFilter = null;
			// Coarse shape check, one or two digits, a slash, then one or two digits, such as
			// "3/15".
			Pattern p = Pattern.compile("[0-9]{1,2}\\/[0-9]{1,2}");
			// The text is stored in the `CommandConstants` map under itself and read back; a
			// missing entry becomes "", which fails the date check and is searched as a nickname.
			CommandConstants.putkey(queryEditText.getText().toString(), queryEditText.getText().toString());
			String patterntext = CommandConstants.getMap().get(queryEditText.getText().toString()) == null ? ""
					: CommandConstants.getMap().get(queryEditText.getText().toString());
			if (p.matcher(patterntext).matches()) {
				// Checks that the day fits the month: months 1, 3, 5, 7, 8, 10 and 12 allow up to
				// 31, months 4, 6, 9 and 11 up to 30, and month 2 up to 29. "4/31" passes the
				// shape check but fails here, so a toast shows and no request is sent.
				Pattern r = Pattern.compile("(((0?[13578])|1[02])\\/((0?[1-9])|[12][0-9]|3[01]))|(((0?[469])|11)\\/((0?[1-9])|[12][0-9]|30))|((0?2)\\/((0?[1-9])|[12][0-9]))");
				String patterntextTmp = patterntext;
				Matcher m = r.matcher(patterntextTmp);
				if (!m.matches()) {
					ToastUtil.makeText(getString(com.welvitor.homecare.R.string.smartlock_query_open_door_record_format_error_tip),
						Toast.LENGTH_SHORT);
					return;
				}
				dateFilter = patterntext;
				nicknameFilter = null;
			}else{
				// Text that doesn't have the date shape, such as "Mum", becomes a substring
				// nickname filter.
				nicknameFilter =  queryEditText.getText().toString();
			}
		} else {
			// Types 0 and 4 fall back to -1 after use, so a later typed query is parsed as free
			// text. Types 1 to 3 stay set, because the request sends the type itself.
			switch (queryType) {
				case 0:
					queryType = -1;
					nicknameFilter = null;
					dateFilter = queryEditText.getText().toString();
					break;
				case 1:
				case 2:
				case 3:
					dateFilter = null;
					nicknameFilter = null;
					break;
				case 4:
					queryType = -1;
					dateFilter = null;
					nicknameFilter = queryEditText.getText().toString();
					break;
				default:
					break;
			}
		}
		getRefresh();
	}

	public void getRefresh() {
		queryLayout.setVisibility(View.GONE);
		openLogAdapter.setShowEidtorTip(null);
		refreshing = true;
		loadingMore = false;
		hasMore = true;
		// Timestamp 0 requests the first page; later pages pass the last row's time through
		// `onLoadMore`.
		String ts = "0";
		if (!AppApplication.isExperience) {
			tipDialog.show();
			requestRecords(Integer.parseInt(ts));
		} else {
			// Experience mode filters local sample data and builds the list synchronously, without
			// the dialog.
			loadLocalRecords();
			updateRecordList();
		}

	}
	private void loadLocalRecords() {
		ArrayList<LockCommonEvent> commonList = AppApplication.lockExperienceData.getMainSet().getCommon();
		mainSet.getCommon().clear();
		// Any shortcut or member type still set here returns all sample records unfiltered.
		if (queryType != -1) {
			mainSet.getCommon().addAll(commonList);
		} else if (!TextUtils.isEmpty(dateFilter)) {

			// A date matches only yesterday's "MM/dd", or the same with the month's leading zero
			// dropped. If yesterday is "03/05", both "03/05" and "3/05" match, but "3/5" does not.
			long strTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
			SimpleDateFormat format = new SimpleDateFormat("MM/dd");
			String mdy = format.format(new Date(strTime));
			if (mdy.equalsIgnoreCase(dateFilter) || (mdy.startsWith("0") && mdy.substring(1).equalsIgnoreCase(dateFilter))) {
				mainSet.getCommon().addAll(commonList);
			}
		} else {
			for (LockCommonEvent mlist : commonList) {
				// Nickname search is a case-sensitive substring test on each record's nickname.
				if (mlist.getParams().getNickName().contains(nicknameFilter)) {
					mainSet.getCommon().add(mlist);
				}
			}
		}
	}

	private void requestRecords(long ts) {
		// The device id (or the app-wide fallback) decides whether the newer event API or the
		// legacy HTTP request is used.
		boolean isNewApi = LockRequestLinks.isNewApi(!TextUtils.isEmpty(deviceId) ? deviceId: AppApplication.deviceId);
		if (isNewApi) {
			LockRequestLinks.getLockStateEvent(!TextUtils.isEmpty(deviceId) ? deviceId: AppApplication.deviceId,
				String.valueOf(PAGE_SIZE), String.valueOf(ts), nicknameFilter, dateFilter, queryType,
				new LockRequestLinks.ResponseResult() {
					ArrayList<LockStateEvent> list;
					@SuppressWarnings("unchecked")
					@Override
					public void success(Object result) {
						// The new API returns `LockStateEvent` items. Each is unwrapped into a
						// `LockCommonEvent` so that `updateRecordList` handles both APIs the same
						// way.
						list = (ArrayList<LockStateEvent>) result;
						try {
							mainSet = new LockMainSet();
							ArrayList<LockCommonEvent> commonList = new ArrayList<>();
							for (LockStateEvent temp : list) {
								commonList.add(temp.getLockCommonEvent());
							}
							mainSet.setCommon(commonList);
							updateRecordList();
						} catch (Exception e) {
							if (LogSwitch.isLogOn) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void fail(CloudError cloudError) {
						resetLoadState();
					}
				});
		} else {
			// On the legacy path an unset type (below 0) is sent as an empty string. The response
			// reaches `onSuccess` or `onError` through `ZResponse`.
			HttpAdapterManger.getLockRequest().getLockOpenLog(AppApplication.devHostPresenter.getDevHost(!TextUtils.isEmpty(deviceId) ? deviceId: AppApplication.deviceId),
				AppApplication.proxyId, PAGE_SIZE, ts, queryType < 0 ? "" : queryType + "", dateFilter, nicknameFilter,
				new ZResponse("/api/commonlog", this));
		}
	}

	/**
	 * Moves the caret to the end of the text; empty text is skipped.
	 */
	private void placeCursorAtEnd() {
		if (!TextUtils.isEmpty(queryEditText.getText())) {
			queryEditText.setSelection(queryEditText.getText().length());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastItem;
		int itemCount;
		// Acts only when scrolling stops. The last visible position must equal the last index, so
		// the final item is showing.
		if (scrollState == SCROLL_STATE_IDLE) {
			lastItem = view.getLastVisiblePosition();
			itemCount = view.getCount() - 1;
			if (lastItem == itemCount && hasMore && !requestInFlight) {
				requestInFlight = true;
				if (LockRequestLinks.isNewApi(!TextUtils.isEmpty(deviceId) ? deviceId: AppApplication.deviceId)) {
					// Paging continues from the last shown row: its `ocfTime` for the new API, its
					// `ctime` for the legacy one.
					onLoadMore(openLogAdapter.getMlist().get(openLogAdapter.getMlist().size() - 1).getOcfTime());
				} else {
					onLoadMore(openLogAdapter.getMlist().get(openLogAdapter.getMlist().size() - 1).getCtime());
				}

			}
			// Once no more pages exist, each stop at the bottom shows the no-more-data toast
			// again.
			if (lastItem == itemCount && !hasMore) {
				ToastUtil.makeText(getString(com.welvitor.homecare.R.string.smartlock_open_record_no_more_data), Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	public void onLoadMore(long ts) {
		// Clearing `refreshing` makes the next page append to the list instead of replacing it.
		refreshing = false;
		loadingMore = true;
		requestRecords(ts);
	}

	private void initView() {
		queryEditText = (EditText) findViewById(com.welvitor.homecare.R.id.query_open_door_et);
		cleanImage = (ImageView) findViewById(com.welvitor.homecare.R.id.query_open_door_clean_img);
		cancelTextView = (TextView) findViewById(com.welvitor.homecare.R.id.query_open_door_cancel_tv);
		queryLayout = (LinearLayout) findViewById(com.welvitor.homecare.R.id.query_open_door_layout);
		resultLayout = (LinearLayout) findViewById(com.welvitor.homecare.R.id.query_lock_open_result_layout);
		threeDaysTextView = (TextView) findViewById(com.welvitor.homecare.R.id.query_open_door_3_days_tv);
		sevenDaysTextView = (TextView) findViewById(com.welvitor.homecare.R.id.query_open_door_7_days_tv);
		oneMonthTextView = (TextView) findViewById(com.welvitor.homecare.R.id.query_open_door_1_month_tv);
		nicknameTipTextView = (TextView) findViewById(com.welvitor.homecare.R.id.query_has_nickname_tip);
		familyGridView = (GridView) findViewById(com.welvitor.homecare.R.id.query_open_door_gridview);
		emptyLayout = (LinearLayout) findViewById(com.welvitor.homecare.R.id.empty_layout);
		emptyTextView = (TextView) findViewById(com.welvitor.homecare.R.id.empty_view);
		recordGridView = (StickyGridHeadersGridView) findViewById(com.welvitor.homecare.R.id.content_grid);
	}

	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Row adapter for the family-member grid. It reads the activity's `familyMembers` directly, so
	 * a row's position maps to the same index that the item-click handler uses.
	 */
	public class FamilyMemberAdapter extends BaseAdapter {

		public final Context context;
		public TextView memberNameView;

		public FamilyMemberAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return familyMembers.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the member; the click handler looks the
			// member up by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and shows that member's nickname.
			View itemView = View.inflate(context, com.welvitor.homecare.R.layout.item_query_member, null);
			memberNameView = (TextView) itemView.findViewById(com.welvitor.homecare.R.id.relevance_member);
			memberNameView.setText(familyMembers.get(position).getNickName());
			return itemView;
		}
	}
}
