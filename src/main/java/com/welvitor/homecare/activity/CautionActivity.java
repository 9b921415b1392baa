/*
 * Shows the event messages of one camera, named by the intent extra "cid", as a grid of rows
 * grouped by day and by hour, with pull-to-load paging, a day picker, and deletion of checked
 * rows. Each server call names this activity as its listener, so every answer comes back through
 * onSuccess or onError and is sorted by its request path. An answer to a detail or page request
 * goes through parseTask, which updates eventMessages according to loadMode. The handler then runs
 * groupTask, which turns the messages into items and gives them to the adapter. loadMode,
 * selectedDate, pageTime and isFullLoad are shared between a request and its answer, so callers
 * set them before they send the request. The message-calendar answer fills calendarData and
 * calendarDates, which the pull handlers, the calendar button and the calendar-day removal code
 * read later.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerViewGrid;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.adapter.CautionNewAdapter;
import com.welvitor.homecare.common.base.AbstractTask;
import com.welvitor.homecare.entity.CalendarChooseData;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.DateUtil;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.eventbus.CautionMessage;
import com.welvitor.homecare.view.CalendarChoosePW;
import com.welvitor.homecare.widget.OnRecyclerItemClickListener;
import com.welvitor.homecare.widget.RecyclerViewItemDecoration;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraCloudCalender;
import lib.zte.homecare.entity.emc.EMCThumbEncrypt;
import lib.zte.homecare.entity.emc.EventMessage;
import lib.zte.homecare.utils.Utils;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the events of a single camera. Every request passes a ZResponse tied to this activity, so
 * onSuccess and onError must dispatch on the server path string and must handle every path that is
 * requested here.
 */
public class CautionActivity extends HomecareActivity implements ResponseListener, Toolbar.OnMenuItemClickListener {
    public static final String TAG = CautionActivity.class.getSimpleName();//返回TAG字符串
    //**下拉刷新部分代码**
    public PullToRefreshRecyclerViewGrid pullRefreshGrid;//下拉刷新
    /**
     * Built in onCreate around the list that items points to at that moment. groupTask later swaps
     * items for a new list, which is why the handler hands the list over again with setList.
     */
    public CautionNewAdapter adapter;//事件适配器
    /**
     * Rows on screen, one per event. groupTask replaces the list with a fresh copy whenever it
     * builds rows, while removeCheckedItems and the detail result remove rows in place.
     */
    public ArrayList<PhoneImageListData> items;//事件集合

    /**
     * Scratch list that groupTask clears and refills on each run before copying it into items.
     */
    public ArrayList<PhoneImageListData> newItems;
    /**
     * Server messages in list order. A removed row also removes the message with the same id here,
     * so the next grouping does not bring the row back.
     */
    public List<EventMessage> eventMessages;//事件集合
    /**
     * When true, handler message 0 switches between the empty view and the grid. When false, which
     * is the paging case, the current views stay as they are, so an empty page does not hide rows
     * already shown.
     */
    public boolean isFullLoad;//是否是全部加载

    /**
     * Paging cursor: the ctime of the last message in eventMessages, set by handler message 0.
     * loadPageBefore sends it as the page time, and requestDetailList and loadDayDetail end a
     * LOAD_NEXT_PAGE window just before it.
     */
    public long pageTime;

    /**
     * Set by the bottom-bar clicks just before deleteDialog opens. The dialog's delete button
     * reads it to choose between deleteSingleEmc and deleteSelected.
     */
    public int editMode;//编辑模式，0是全选，1是删除
    public String cameraId;//相机id
    public boolean isSharedCamera;//是否共享相机
    public TipDialog tipDialog;//进度对话框
    public AlignBottomDialog deleteDialog;//弹出对话框
    public static final int CALENDAR_REQUEST = 0;//请求码
    public static final int REQUEST_DETAIL = 100;//详情Intent请求码
    /**
     * LOAD_PREV_DAY and LOAD_SAME_DAY are both 0, and LOAD_FIRST_PAGE and LOAD_NEXT_PAGE are both
     * 1. Code tests loadMode against either name and against a plain 0, so these values must stay
     * equal in pairs.
     */
    public static final int LOAD_PREV_DAY = 0;//加载上一天
    public static final int LOAD_FIRST_PAGE = 1;//加载第一页
    public static final int MODE_SELECT_ALL = 0;//选择全部
    public static final int MODE_DELETE = 1;//编辑删除
    /**
     * Value loadMode has for the first load. In parseTask it shares the replace branch with
     * LOAD_SAME_DAY, but an empty answer then marks every calendar day for removal instead of only
     * selectedDate.
     */
    public static final int LOAD_NONE = -1;//加载类型为None
    public static final int LOAD_SAME_DAY = 0;//加载
    public static final int LOAD_NEXT_PAGE = 1;//加载下一页
    /**
     * parseTask puts the messages of this mode in front of the current list, at index 0.
     */
    public static final int LOAD_OLDER_DAY = 2;//加载
    /**
     * Span argument that loadLatestPage and loadPageBefore send with a page request.
     */
    public static final int PAGE_SPAN = 30;//默认加载事件时间段

    //**视图切换部分代码**
    public PullToRefreshScrollView scrollRefresh;//滚动刷新
    public TextView selectAllView;//选择全部
    public TextView deleteView;//编辑删除
    public LinearLayout bottomBar;//底部导航栏
    public ImageView loadingGif;//加载GIF
    public ImageView noImageView;//没有图片
    public TextView noImageTip;//没有图片提示
    /**
     * Shown only while calendarData has days and no date header is in edit mode. An edit header
     * disables it together with pulling.
     */
    public ImageView calendarButton;//日历图标按钮
    public TextView titleView;//标题

    /**
     * Day in yyyy-MM-dd form that getDayStartTime and getDayEndTime turn into request bounds. It
     * starts as today in the camera's zone, and the first non-empty answer moves it to the day of
     * the first message.
     */
    public String selectedDate;//选择日期
    /**
     * Set by loadMessageCalendar. openCalendarActivity opens the calendar screen only while it is
     * true.
     */
    public boolean showTip;//显示信息
    /**
     * One listener object for every list-emc-detail request. onSuccess tells the answers apart
     * only by path, so the current loadMode decides how an answer is merged.
     */
    public final ZResponse detailResponse = new ZResponse("/api/v3/emc/list-emc-detail", 1, this);//返回详情
    public final ZResponse setReadResponse = new ZResponse("/api/v3/emc/set-emc-read", this);//所有已读
    /**
     * Lets parseTask run the mark-as-read call and set selectedDate for the first answer only.
     */
    public boolean firstLoad = true;//首次加载

    //**计时格式设置
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    //**日期格式设置
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Read when an answer arrives, not when the request is sent: parseTask, handler message 1,
     * groupTask and the remove-message-calendar branch of onSuccess all check it. Set it before
     * the request it belongs to.
     */
    public int loadMode = LOAD_NONE;//加载模式
    /**
     * Date passed to the calendar picker as the current day. groupView stores yyyy-MM-dd here from
     * the first visible row, while the picker's choose callback and the button's fallback store
     * yyyyMMdd.
     */
    public String headDate = "";

    /**
     * Handler bound to the looper of the thread that builds the activity. Message 0 comes after
     * parseTask and message 1 after groupTask, and sendEmptyMessage queues each step so it runs
     * after the current task returns.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // An empty result only changes the screen on a full load. After an empty page
                    // the grid and its rows stay, and groupTask is not run.
                    if (eventMessages.isEmpty()) {
                        if (isFullLoad) {
                            pullRefreshGrid.setVisibility(View.GONE);
                            scrollRefresh.setVisibility(View.VISIBLE);
                            loadingGif.setVisibility(View.GONE);
                            noImageView.setVisibility(View.VISIBLE);
                            noImageTip.setText(selectedDate + " " + getString(R.string.history_phone_pic_nothon));
                            noImageTip.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The last message's ctime becomes the paging cursor. Pulling up then asks
                        // for the messages that end before this time.
                        pageTime = eventMessages.get(eventMessages.size() - 1).getCtime();
                        if (isFullLoad){
                            pullRefreshGrid.setVisibility(View.VISIBLE);
                            scrollRefresh.setVisibility(View.GONE);
                            loadingGif.setVisibility(View.GONE);
                            noImageView.setVisibility(View.GONE);
                            noImageTip.setVisibility(View.GONE);
                        }
                        // Grouping runs here on the UI thread and reports back through message 1.
                        groupTask.run();
                    }
                    break;
                case 1:
                    pullRefreshGrid.setVisibility(View.VISIBLE);
                    // A finished day load drops back to LOAD_NONE, while other modes stay until
                    // the next request sets them. A remove-message-calendar answer that arrives
                    // after this point is therefore handled by the dateSelection branch of
                    // onSuccess.
                    if (loadMode == LOAD_PREV_DAY) {
                        loadMode = LOAD_NONE;
                    }
                    // items may be a new list made by groupTask, so the adapter needs the current
                    // reference before it is refreshed.
                    adapter.setList(items);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Keys are yyyy-MM-dd (yyyyMMdd when parseTask empties the whole calendar). A true value marks
     * a date whose events are all gone and which should leave the calendar.
     */
    public final HashMap<String, Boolean> dateSelection = new HashMap<String, Boolean>();//日期选择
    /**
     * Runs on the UI thread. It parses the messages array, updates eventMessages according to
     * loadMode, then wakes the handler with message 0.
     */
    public final AbstractTask<JSONArray> parseTask = new AbstractTask<JSONArray>(this) {
        @Override
        public void taskRun(JSONArray data) throws Exception {
            //将JSONString转换成消息列表
            GsonBuilder builder = new GsonBuilder();
            // Gson reads the array through a TypeToken so that each element becomes an
            // EventMessage and not a generic map. A parse error goes to the task's error path, and
            // eventMessages is left unchanged.
            Gson gson = builder.create();
            List<EventMessage> messages = gson.fromJson(data.toString(), new TypeToken<List<EventMessage>>() {
            }.getType());

            //报警已读
            if (firstLoad) {
                // Cleared before the emptiness check, so an empty first answer never leads to a
                // later mark-as-read call.
                firstLoad = false;
                if (!messages.isEmpty()) {
                    // Marks the camera's messages read, starting from the id of the first message,
                    // and reports the answer to setReadResponse.
                    HttpAdapterManger.getMessageRequest()
                            .setEmcRead(AppApplication.devHostPresenter.getDevHost(cameraId),
                                    cameraId, String.valueOf(1), messages.get(0).getId(), null, 50,
                                    1L, System.currentTimeMillis(), setReadResponse);
                    // The first message's time, formatted in the camera's zone, replaces today as
                    // selectedDate, so later day bounds follow that day.
                    selectedDate = CameraUtils.getAssignTimezoneDate(cameraId, messages.get(0).getCtime(), "yyyy-MM-dd");
                }
            }

            // LOAD_NONE and LOAD_SAME_DAY replace the list, LOAD_NEXT_PAGE appends to it, and
            // LOAD_OLDER_DAY puts new messages in front. Any other value leaves eventMessages as
            // it was but still wakes the handler.
            switch (loadMode) {
                case LOAD_NONE:
                case LOAD_SAME_DAY:
                    eventMessages.clear();
                    if (messages.isEmpty()) {
                        // A loadMode of 0 here means a single day was asked for. If that day came
                        // back empty and is in calendarDates, it is marked in dateSelection and
                        // the server is asked to drop it. calendarDates keys are yyyyMMdd, so the
                        // dashes are stripped first.
                        if (loadMode == 0) {
                            String uselessDate = selectedDate.replaceAll("-", "");
                            if (calendarDates.containsKey(uselessDate)) {
                                dateSelection.put(selectedDate, true);
                                removeCalendarDay(uselessDate);
                            }
                        } else {
                            // On the initial load, an empty answer marks every calendar day, keyed
                            // by its yyyyMMdd entry, and sends one removal request for each.
                            if (calendarData != null && !calendarData.getCalendar().isEmpty()) {
                                for (String oneDate : calendarData.getCalendar()) {
                                    dateSelection.put(oneDate, true);
                                    removeCalendarDay(oneDate);
                                }
                            }
                        }
                    }
                    // Runs whether or not the answer was empty, so an empty replace leaves
                    // eventMessages empty for handler message 0.
                    eventMessages.addAll(messages);
                    break;
                case LOAD_NEXT_PAGE:
                    // A following page goes after the messages already held, which keeps the last
                    // element as the next cursor.
                    eventMessages.addAll(messages);
                    break;
                case LOAD_OLDER_DAY:
                    // An empty older-day answer removes selectedDate from the calendar in the same
                    // way as the single-day case above.
                    if (messages.isEmpty()) {
                        String uselessDate = selectedDate.replaceAll("-", "");
                        if (calendarDates.containsKey(uselessDate)) {
                            dateSelection.put(selectedDate, true);
                            removeCalendarDay(uselessDate);
                        }
                    }
                    // Inserting at index 0 keeps the new day ahead of the rows already on screen.
                    eventMessages.addAll(0, messages);
                    break;
            }
            // Hands control to the handler, which chooses between the empty view and grouping.
            handler.sendEmptyMessage(0);
        }

        @Override
        public void taskFin(JSONArray data) throws Exception {
        }
    };
    /**
     * Turns eventMessages into list rows on the UI thread. Each row gets a section number for
     * its camera-time hour, counted from 1 in first-seen order. Events at 10:05 and 10:40 of one
     * day share a section; one at 11:02 gets the next number.
     */
    public final AbstractTask groupTask = new AbstractTask(this) {
        @Override
        public void taskRun(Object data) throws Exception {
            // newItems is rebuilt from all of eventMessages each time, not only from the messages
            // of the last answer.
            newItems.clear();
            // Next section number to hand out. Sections count from 1 in the order each hour first
            // appears in eventMessages.
            int i = 1;
            HashMap<String, Integer> sections = new HashMap<String, Integer>();
            for (EventMessage message : eventMessages) {
                // Header label for the hour in the camera's zone. An event at 10:05 gets the label
                // "10:00".
                String headTime = CameraUtils.getAssignTimezoneDate(cameraId, message.getCtime(),
                        "HH") + ":00";
                // Section key that includes the date, so 10:00 on two different days gets two
                // sections.
                String section = CameraUtils.getAssignTimezoneDate(cameraId, message.getCtime(),
                        "yyyy-MM-dd-HH");
                PhoneImageListData phoneImageListData = new PhoneImageListData();

                phoneImageListData.setHeadTime(headTime);

                // The first event of a new date-and-hour key takes the next number, and later
                // events with that key reuse it. For 10:05, 10:40 and 11:02 on one day this gives
                // 1, 1, 2.
                if (!sections.containsKey(section)) {
                    phoneImageListData.setSection(i);
                    sections.put(section, i);
                    i++;
                } else {
                    phoneImageListData.setSection(sections.get(section));
                }

                // The date part of detailTime, before its space, is used everywhere as the row's
                // day: in headers, in edit state and in calendar removal.
                String detailTime = CameraUtils.getAssignTimezoneDate(cameraId, message.getCtime(),
                        "yyyy-MM-dd HH:mm");
                String minuteTime = CameraUtils.getAssignTimezoneDate(cameraId, message.getCtime(),
                        "HH:mm");
                phoneImageListData.setDetailTime(detailTime);
                phoneImageListData.setMinute(minuteTime);
                phoneImageListData.setEmid(message.getId());
                phoneImageListData.setAction(message.getAction());
                phoneImageListData.setOid(cameraId);
                // Messages with a video object set the video, image and thumbnail fields. restype
                // is 8 when the video URL is non-empty and 7 otherwise.
                if (message.getEmcVideoEncrypt() != null) {
                    EMCThumbEncrypt emcThumbEncrypt = message.getEMCThumbEncrypt();
                    phoneImageListData.setEmcVideoEncrypt(message.getEmcVideoEncrypt());
                    phoneImageListData.setEmcImageEncrypt(message.getEMCImageEncrypt());
                    phoneImageListData.setEmcThumbEncrypt(emcThumbEncrypt);
                    if (emcThumbEncrypt != null) {
                        phoneImageListData.setThumbUrl(emcThumbEncrypt.getThumbs());
                    }
                    phoneImageListData.setImagePath(message.getEMCImageEncrypt().getImageurl());
                    phoneImageListData.setVideoDurationTime(message.getShortDurationTime());
                    if (!TextUtils.isEmpty(message.getEmcVideoEncrypt().getVideo())) {
                        phoneImageListData.setRestype(8);
                        phoneImageListData.setVideoPath(message.getEmcVideoEncrypt().getVideo());
                    } else {
                        phoneImageListData.setRestype(7);
                    }
                } else if (message.getEMCImageEncrypt() != null) {
                    EMCThumbEncrypt emcThumbEncrypt = message.getEMCThumbEncrypt();
                    phoneImageListData.setEmcImageEncrypt(message.getEMCImageEncrypt());
                    phoneImageListData.setEmcThumbEncrypt(emcThumbEncrypt);
                    if (emcThumbEncrypt != null) {
                        phoneImageListData.setThumbUrl(message.getEMCThumbEncrypt().getThumbs());
                    }
                    phoneImageListData.setImagePath(message.getEMCImageEncrypt().getImageurl());
                    phoneImageListData.setRestype(7);
                } else {
                    phoneImageListData.setRestype(5);
                    phoneImageListData.setImagePath(message.getImageUrl());
                    phoneImageListData.setThumbUrl(message.getThumbUrl());
                }
                newItems.add(phoneImageListData);
            }

            // When rows were built, items becomes a new copy of them and the adapter's old list is
            // cleared. When no rows were built and loadMode is 0, the old rows are cleared;
            // otherwise they stay.
            if (!newItems.isEmpty()) {
                adapter.clearList();
                items = new ArrayList<PhoneImageListData>(newItems);
            } else if (loadMode == 0) {
                items.clear();
            }

            // Message 1 hands the new items to the adapter on the handler's thread.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void taskFin(Object data) throws Exception {
        }
    };
    /**
     * yyyyMMdd days that have events, taken from the last message-calendar answer. It is refilled
     * on each such answer, shrunk by remove-message-calendar answers, and passed to
     * CalendarActivity.
     */
    public final HashMap<String, Boolean> calendarDates = new HashMap<String, Boolean>();//日历日期
    /**
     * Null until the first message-calendar answer arrives, so each reader checks it first.
     * onSuccess sorts its list in ascending string order, and for yyyyMMdd strings that is oldest
     * day first.
     */
    public CameraCloudCalender calendarData;//日历数据

    public CautionActivity() {
        super(R.string.null_tilte, CautionActivity.class, 5);
    }

    /**
     * Creates the lists before wiring any view that reads them. It then sends two requests: the
     * latest page through showPageView and the message calendar.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cautionlist_new);
        // Camera id sent with every request in this activity. It is also the key for the timezone
        // offset and for the device host.
        cameraId = getIntent().getStringExtra("cid");
        isSharedCamera = getIntent().getBooleanExtra("isSharedCamera", false);
        eventMessages = new ArrayList<EventMessage>();
        items = new ArrayList<PhoneImageListData>();
        newItems = new ArrayList<PhoneImageListData>();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        //单击图片返回主页面
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // If the main screen is not running, it is started before this one closes, so
                // leaving this screen does not end the app.
                if (AppApplication.getInstance().mainActivity == null) {
                    Intent intent = new Intent(CautionActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        // Zone ids are looked up from the stored offset times 1000, which TimeZone reads as
        // milliseconds. An offset of 3600 gives 3,600,000 ms, one hour east of UTC. The first
        // matching id then drives both formats. If there is no offset or the lookup fails, the
        // device's default zone stays in use.
        if (Utils.timezoneOffset.containsKey(cameraId)) {
            TimeZone timeZone;
            try {
                String[] ids = TimeZone.getAvailableIDs(Integer.valueOf(Utils.timezoneOffset.get(cameraId)) * 1000);
                if (ids != null && ids.length > 0 && !TextUtils.isEmpty(ids[0])) {
                    timeZone = TimeZone.getTimeZone(ids[0]);
                    timeFormat.setTimeZone(timeZone);
                    dateFormat.setTimeZone(timeZone);
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        // Today's date in the zone chosen above. The first non-empty answer may replace it.
        selectedDate = dateFormat.format(new Date());
        pullRefreshGrid = (PullToRefreshRecyclerViewGrid) findViewById(R.id.cloud_grid);
        final RecyclerView recyclerView = pullRefreshGrid.getRefreshableView();
        // 10dp of left padding converted to pixels for the current screen density.
        recyclerView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, 0, 0);
        // The decoration draws sticky day headers and hour section titles. It asks the callbacks
        // below for titles, with positions mapped through the adapter into items.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(this,
                new RecyclerViewItemDecoration.IStickHeadAndTitle() {

                    @Override
                    public String groupHeadTitle(int pos) {
                        // Converts an adapter position into an index into items. Positions past
                        // the end of items get an empty title.
                        pos = adapter.getRealPosition(pos);
                        if (pos < items.size()) {
                            return items.get(pos).getDetailTime().split(" ")[0];
                        } else {
                            return "";
                        }
                    }

                    @Override
                    public int getSpanCount() {
                        return 3;
                    }

                    @Override
                    public boolean isFirstSection(int pos) {
                        // Sparse arrays that default to -1: a position that has an entry starts a
                        // new hour section, or a new day in isGroupHead below.
                        return adapter.getSection_list().get(pos, -1) != -1;
                    }

                    @Override
                    public boolean isGroupHead(int pos) {
                        return adapter.getHead_list().get(pos, -1) != -1;
                    }

                    @Override
                    public String sectionTitle(int pos) {
                        pos = adapter.getRealPosition(pos);
                        if (pos < items.size()) {
                            return items.get(pos).getHeadTime();
                        } else {
                            return "";
                        }
                    }

                    // Builds the sticky header view for a position. Along the way it saves the
                    // first visible row's date in headDate, which the calendar button later gives
                    // to the picker as the current day.
                    @Override
                    public View groupView(int currentPos) {
                        //取得当前列表中第一个项目position
                        if (recyclerView.getChildCount() > 0) {
                            View firstView = recyclerView.getChildAt(0);
                            if (firstView != null) {
                                int pos = recyclerView.getChildLayoutPosition(firstView);
                                pos = adapter.getRealPosition(pos);
                                if (pos < items.size()) {
                                    headDate = items.get(pos).getDetailTime().split(" ")[0];
                                }
                            }
                        }

                        int pos = adapter.getRealPosition(currentPos);

                        String headTitle;
                        if (pos < items.size()) {
                            headTitle = items.get(pos).getDetailTime().split(" ")[0];
                        } else {
                            headTitle = "";
                        }

                        View view;
                        // A date found in the adapter's editor map is in edit mode and gets the
                        // header with the select control. Its label reads "unselect all" only when
                        // every row of that date is checked.
                        if (adapter.getEditorMap().containsKey(headTitle)) {
                            view = LayoutInflater.from(CautionActivity.this).inflate(R.layout.item_head_editor, null, false);

                            boolean choose = true;
                            int images = adapter.getItemCount();

                            for (PhoneImageListData data : items) {
                                String time = data.getDetailTime().split(" ")[0];
                                if (headTitle.equals(time) && !data.isCheck()) {
                                    choose = false;
                                    break;
                                }
                            }

                            TextView num = (TextView) view.findViewById(R.id.choose);
                            num.setText(choose ? getString(R.string.zhc_camera_unselet_all) : getString(R.string.zhc_camera_select_all));
                        } else {
                            view = LayoutInflater.from(CautionActivity.this).inflate(R.layout.item_head_no_editor, null, false);
                        }

                        ViewGroup viewGroup = (ViewGroup) view;
                        View vg = viewGroup.getChildAt(0);
                        // The header's first child spans the screen width minus the grid's side
                        // padding, because a view inflated with no parent has no width of its own.
                        vg.setLayoutParams(new LinearLayout.LayoutParams(AppApplication.screenWidth - pullRefreshGrid.getPaddingLeft() - pullRefreshGrid.getPaddingRight(), ViewGroup.LayoutParams.WRAP_CONTENT));

                        TextView tv = (TextView) view.findViewById(R.id.head_title);
                        String head = groupHeadTitle(currentPos);
                        // A header equal to DateUtil.getDay of the current time is shown with the
                        // "today" word in front.
                        boolean today = head.equals(DateUtil.getDay(System.currentTimeMillis()));
                        tv.setText(today ? getString(R.string.zhc_today) + " " + head : head);

                        return view;
                    }
                }
        ));
        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            // Handles a tap on a day header at horizontal position x. Only taps inside the hit
            // areas computed below change state.
            @Override
            public void onHeadClick(int currentPos, float x) {
                int pos = adapter.getRealPosition(currentPos);
                if (pos >= items.size()) {
                    return;
                }
                String headTitle = items.get(pos).getDetailTime().split(" ")[0];

                // 只有点中头部的操作区域时才刷新
                boolean changed = false;
                if (adapter.getEditorMap().containsKey(headTitle)) {

                    // Hit areas are measured from the right. With a screen width of 1080 and no
                    // padding, width is 1080, the select band runs from 1080 - 3240/7 = 618 to
                    // 1080 - (int)(1.3*1080/7) = 880, and anything from 880 to the right edge
                    // leaves edit mode.
                    int width = AppApplication.screenWidth - pullRefreshGrid.getPaddingRight() - pullRefreshGrid.getPaddingLeft();
                    int topLocationY = AppApplication.screenWidth - 3 * width / 7 - pullRefreshGrid.getPaddingLeft();
                    int bottomLocationY = AppApplication.screenWidth - (int) (1.3 * width / 7) - pullRefreshGrid.getPaddingLeft();

                    if (x > topLocationY && x < bottomLocationY) {
                        boolean isAllCheck = true;

                        // Checks whether every row of this date is already checked. The next loop
                        // flips them all together: all checked become unchecked, and otherwise all
                        // become checked.
                        for (PhoneImageListData data : items) {
                            String time = data.getDetailTime().split(" ")[0];
                            if (headTitle.equals(time) && !data.isCheck()) {
                                isAllCheck = false;
                                break;
                            }
                        }

                        for (PhoneImageListData data : items) {
                            if (headTitle.equals(data.getDetailTime().split(" ")[0])) {
                                data.setIsCheck(!isAllCheck);
                            }
                        }
                        changed = true;
                    } else if (x >= bottomLocationY) {
                        // Leaving edit mode for the date unchecks its rows first, so no hidden
                        // checks remain to be deleted later.
                        for (PhoneImageListData data : items) {
                            if (headTitle.equals(data.getDetailTime().split(" ")[0])) {
                                data.setIsCheck(false);
                            }
                        }
                        adapter.getEditorMap().remove(headTitle);
                        changed = true;
                    }
                } else {
                    // Outside edit mode, the last 60dp before the right padding turns edit mode on
                    // for this date. At a density of 3 and a width of 1080, that is the range x
                    // from 900 to 1080.
                    final int maxLocationX = AppApplication.screenWidth - pullRefreshGrid.getPaddingRight();
                    final int minLocationX = maxLocationX - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                    if (x > minLocationX && x < maxLocationX) {
                        adapter.getEditorMap().put(headTitle, true);
                        changed = true;
                    }
                }

                // While any date is in edit mode, pulling and the calendar button are off, so no
                // load can replace rows that are being checked.
                if (changed) {
                    if (!adapter.getEditorMap().isEmpty()) {
                        calendarButton.setVisibility(View.GONE);
                        pullRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        if (calendarData != null && !calendarData.getCalendar().isEmpty()) {
                            calendarButton.setVisibility(View.VISIBLE);
                        }
                        pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    setBottomBarVisible(!adapter.getEditorMap().isEmpty());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Uses the first row's date in yyyyMMdd form, or selectedDate when the list is
                // empty, to find its index in the calendar. An unknown day gives -1, which ends
                // the refresh without a request.
                String day = selectedDate.replace("-", "");
                if (!adapter.getList().isEmpty()) {
                    day = adapter.getList().get(0).getDetailTime().split(" ")[0].replace("-", "");
                }
                int day_position = calendarData == null ? -1 : calendarData.getCalendar().indexOf(day);
                // Loads the calendar entry right after the current day as a whole day. When there
                // is no such entry, only the refresh indicator stops.
                if (day_position >= 0 && day_position + 1 < calendarData.getCalendar().size()) {
                    String previousDay = calendarData.getCalendar().get(day_position + 1);
                    loadMode = LOAD_OLDER_DAY;
                    // Converts yyyyMMdd into the yyyy-MM-dd form that selectedDate and the day
                    // bounds expect.
                    previousDay = previousDay.substring(0, 4) + "-" + previousDay.substring(4, 6) + "-" + previousDay.substring(6, 8);
                    loadDayDetail(previousDay, 1440);
                } else {
                    pullRefreshGrid.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Takes the last row's date, but the page request itself is bounded by pageTime
                // and not by this date.
                String day = selectedDate;
                if (!adapter.getList().isEmpty()) {
                    int positon = adapter.getList().size();
                    day = adapter.getList().get(positon - 1).getDetailTime().split(" ")[0];
                }
                loadMode = LOAD_NEXT_PAGE;
                loadPageBefore(day);
            }
        });
        // Wraps the current items list. From here on, groupTask and the handler keep the adapter
        // in step with items.
        adapter = new CautionNewAdapter(this, items);
        adapter.setOid(cameraId);
        recyclerView.setAdapter(adapter);
        scrollRefresh = (PullToRefreshScrollView) findViewById(R.id.ly_info);
        scrollRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        scrollRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // On the empty view, both pulls move away from selectedDate. Pulling down loads
                // the next calendar entry, and pulling up loads the previous one. Each is a
                // whole-day load with loadMode 0.
                String day = selectedDate.replace("-", "");
                int day_position = calendarData == null ? -1 : calendarData.getCalendar().indexOf(day);
                if (day_position >= 0 && day_position + 1 < calendarData.getCalendar().size()) {
                    String previousDay = calendarData.getCalendar().get(day_position + 1);
                    loadMode = 0;
                    previousDay = previousDay.substring(0, 4) + "-" + previousDay.substring(4, 6) + "-" + previousDay.substring(6, 8);
                    loadDayDetail(previousDay, 1440);
                    // After the request is sent, the empty day's entry is taken out of the local
                    // calendar list, using the index found before selectedDate changed.
                    calendarData.getCalendar().remove(day_position);
                } else {
                    scrollRefresh.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String day = selectedDate.replace("-", "");
                int day_position = calendarData == null ? -1 : calendarData.getCalendar().indexOf(day);
                // The previous entry exists only when the current day is not at index 0.
                if (day_position > 0) {
                    String previousDay = calendarData.getCalendar().get(day_position - 1);
                    loadMode = 0;
                    previousDay = previousDay.substring(0, 4) + "-" + previousDay.substring(4, 6) + "-" + previousDay.substring(6, 8);
                    loadDayDetail(previousDay, 1440);
                    calendarData.getCalendar().remove(day_position);
                } else {
                    scrollRefresh.onRefreshComplete();
                }
            }
        });
        loadingGif = (ImageView) findViewById(R.id.gifView);
        // Plays the loading GIF from a resource and caches the decoded source on disk.
        Glide.with(this).
                load(R.drawable.search).
                asGif().
                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(loadingGif);
        noImageView = (ImageView) findViewById(R.id.no_img);
        noImageTip = (TextView) findViewById(R.id.no_img_tip);
        bottomBar = (LinearLayout) findViewById(R.id.ly_bottom);
        selectAllView = (TextView) findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens the confirm dialog in select-all mode. The delete button then calls
                // deleteSingleEmc.
                editMode = MODE_SELECT_ALL;
                deleteDialog.show();
            }
        });
        deleteView = (TextView) findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens the confirm dialog in checked-rows mode. The delete button then refuses
                // when nothing is checked.
                editMode = MODE_DELETE;
                deleteDialog.show();
                CAEventReporter.setCameraEvent("CAMotionDelList");
            }
        });
        calendarButton = (ImageView) findViewById(R.id.calendar);
        calendarButton.setVisibility(View.GONE);
        calendarButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Entries are added from the end of the ascending calendar list down to index 0,
                // so the picker starts with the newest day. An empty headDate falls back to the
                // first entry added.
                ArrayList<CalendarChooseData> cItems = new ArrayList<CalendarChooseData>();
                if (calendarData != null && !calendarData.getCalendar().isEmpty()) {
                    for (int i = calendarData.getCalendar().size() - 1; i >= 0; i--) {
                        if (TextUtils.isEmpty(headDate)) {
                            headDate = calendarData.getCalendar().get(i);
                        }
                        CalendarChooseData calendarChooseData = new CalendarChooseData();
                        String yearTitle = calendarData.getCalendar().get(i).substring(0, 4) + CautionActivity.this.getString(R.string.zhc_camera_year) + calendarData.getCalendar().get(i).substring(4, 6) + CautionActivity.this.getString(R.string.zhc_camera_month_end);
                        String tempDay = calendarData.getCalendar().get(i).substring(4, 6) + CautionActivity.this.getString(R.string.zhc_camera_month) + calendarData.getCalendar().get(i).substring(6, 8) + CautionActivity.this.getString(R.string.zhc_camera_day_end);
                        calendarChooseData.setDateTitle(yearTitle);
                        calendarChooseData.setDateDay(tempDay);
                        calendarChooseData.setHead(!yearTitle.equals(""));
                        calendarChooseData.setDate(calendarData.getCalendar().get(i));
                        cItems.add(calendarChooseData);
                    }
                }
                final CalendarChoosePW pw = new CalendarChoosePW(CautionActivity.this, cItems);
                pw.setCurrentDate(headDate);

                pw.setCalendarClickListener(new CalendarChoosePW.CalendarClickListener() {
                    @Override
                    public void choose(String date) {
                        // Picking a day sets loadMode 0 and selectedDate, then clears the
                        // adapter's list and loads the whole day. The tip dialog stays up until
                        // onSuccess or onError dismisses it.
                        loadMode = 0;
                        headDate = date.replace("-", "");
                        selectedDate = date;
                        recyclerView.scrollToPosition(0);
                        adapter.getList().clear();
                        reloadDayView();
                        pw.dismiss();
                        tipDialog.changeTipWhenShowing(getString(R.string.dialog_tip));
                        tipDialog.show();
                    }
                });
                pw.show();
            }
        });
        titleView = (TextView) findViewById(R.id.myTitle);
        // The title depends on the camera's features. See updateTitle.
        updateTitle();
        // The delete dialog must exist before either bottom-bar click can call show on it.
        buildDeletePopup();
        // The first page answer must see LOAD_NONE, so that an empty result clears every calendar
        // day and a non-empty one replaces the list.
        loadMode = LOAD_NONE;
        showPageView();
        tipDialog = new TipDialog(this);
        // Sent without the tip dialog. Its answer fills calendarData, which the pull handlers and
        // the calendar button depend on.
        loadMessageCalendar(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts this camera's id on the default EventBus as a CautionMessage when the screen is
        // destroyed.
        EventBus.getDefault().post(new CautionMessage(cameraId));
    }

    /**
     * Shows the event title when the camera reports sound detection or person detection as 1, and
     * the motion title otherwise. Any failure, including a failed cast of the host's user data, is
     * caught, and the title is left as it was.
     */
    private void updateTitle() {
        try {
            DevHost devHost = AppApplication.devHostPresenter.getDevHost(cameraId);
            if (devHost != null) {
                Camera camera = (Camera) devHost.getResideUserData();
                if (1 == camera.getCapAbility().getFeatures().getSounddetect() || 1 == camera.getCapAbility().getFeatures().getPersondetect()) {
                    titleView.setText(R.string.event_detect);
                } else {
                    titleView.setText(R.string.motion_detect);
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除选择
     */
    private void deleteSelected() {
        // Collects the ids of all checked rows into one JSON array. The separate emid argument is
        // the id of the last checked row found.
        JSONArray jsonArray = new JSONArray();
        String emid = "";
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isCheck()) {
                emid = items.get(i).getEmid();
                jsonArray.put(emid);
            }
        }
        // The answer arrives in onSuccess under remove-emc, where removeCheckedItems drops the
        // checked rows from the screen.
        HttpAdapterManger.getMessageRequest().removeSelEmcList(cameraId, String.valueOf(1),
                emid,
                jsonArray,
                null, 50,
                new ZResponse("/api/v3/emc/remove-emc", this));
    }

    /**
     * 删除单个紧急消息
     */
    private void deleteSingleEmc() {
        // Does nothing when there are fewer than two rows. Otherwise it sends the id of the row at
        // index 1 with the start and end of selectedDate.
        if (items.size() <= 1) {
            return;
        }
        PhoneImageListData phoneImageListData = items.get(1);
        String emid = phoneImageListData.getEmid();
        HttpAdapterManger.getMessageRequest()
                .removeEmc(cameraId, String.valueOf(1),
                        emid, null, 50,
                        getDayStartTime(), getDayEndTime(),
                        new ZResponse("/api/v3/emc/remove-emc", this));
    }

    /**
     * Build new popup window for delete.
     */
    private void buildDeletePopup() {
        try {
            // The dialog is built once. A failure while building it is logged and leaves
            // deleteDialog unusable for the bottom-bar clicks.
            deleteDialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
            View contentView = deleteDialog.getContentView();
            // Click delete button
            Button btn_delete = (Button) contentView.findViewById(R.id.history_pop_delete);
            btn_delete.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Both delete paths show the deleting tip, which onSuccess or onError
                    // dismisses when the answer comes.
                    if (editMode == MODE_SELECT_ALL) {
                        tipDialog.changeTipWhenShowing(getString(R.string.deleting));
                        tipDialog.show();
                        deleteSingleEmc();
                    } else if (editMode == MODE_DELETE) {
                        if (adapter.isNothingChecked()) {
                            Toast.makeText(CautionActivity.this, R.string.nothing_chosed, Toast.LENGTH_SHORT).show();
                        } else {
                            tipDialog.changeTipWhenShowing(getString(R.string.deleting));
                            tipDialog.show();
                            deleteSelected();
                        }
                    }
                    // The confirm dialog closes in every case, including when nothing was checked.
                    deleteDialog.dismiss();
                }
            });
            // Click cancel button
            Button btnCancel = (Button) contentView.findViewById(R.id.history_pop_cancel);
            btnCancel.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    deleteDialog.dismiss();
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
     * 请求历史事件详情
     */
    private void requestDetailList() {
        // Normally the window is selectedDate from 00:00:00 to 23:59:59 in the camera's zone. In
        // LOAD_NEXT_PAGE it runs from 0 to just before pageTime.
        long startTime = getDayStartTime();
        long endTime;
        if (loadMode == LOAD_NEXT_PAGE) {
            startTime = 0;
            endTime = pageTime - 1;
        } else {
            endTime = getDayEndTime();
        }
        HttpAdapterManger.getMessageRequest().listEmDetail(1, cameraId, 50,
                null, true, endTime,
                startTime, 1440, detailResponse);
    }

    /**
     * 加载天的详情
     *
     * @param date 日期
     * @param span 默认时段
     */
    private void loadDayDetail(String date, int span) {
        // Only a mode-0 day load is a full load. LOAD_OLDER_DAY from the grid keeps the current
        // rows visible even if the new day comes back empty.
        isFullLoad = loadMode == LOAD_PREV_DAY;
        // selectedDate must change before the bounds are computed, because getDayStartTime and
        // getDayEndTime parse it.
        selectedDate = date;
        long startTime = getDayStartTime();
        long endTime;
        if (loadMode == LOAD_NEXT_PAGE) {
            startTime = 0;
            endTime = pageTime - 1;
        } else {
            endTime = getDayEndTime();
        }
        HttpAdapterManger.getMessageRequest().listEmDetail(1, cameraId, 50, null, true, endTime, startTime, span, detailResponse);
    }

    /**
     * 重新加载天的视图
     */
    private void reloadDayView() {
        // Hides the grid and shows the loading view until handler message 0 decides between the
        // grid and the empty tip.
        isFullLoad = true;
        pullRefreshGrid.setVisibility(View.GONE);
        scrollRefresh.setVisibility(View.VISIBLE);
        loadingGif.setVisibility(View.VISIBLE);
        noImageView.setVisibility(View.GONE);
        noImageTip.setVisibility(View.GONE);
        requestDetailList();
    }

    /**
     * 加载最后的页面
     */
    private void loadLatestPage() {
        // The first page asks from five minutes after now, with LOAD_FIRST_PAGE as its sixth
        // argument.
        requestPageMessages(System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 5, LOAD_FIRST_PAGE, PAGE_SPAN);
    }

    /**
     * Each page request gets its own listener object, but onSuccess still tells answers apart only
     * by path.
     */
    private void requestPageMessages(long time, int spaceUUID, int span) {
        HttpAdapterManger.getMessageRequest()
                .getPageMessage(cameraId, 1, 50, null, time, spaceUUID, span,
                        new ZResponse("/api/v3/emc/list-emc-page", this));
    }

    /**
     * 加载消息日历
     *
     * @param showTip 显示信息
     */
    private void loadMessageCalendar(boolean showTip) {
        // With showTip true, the tip dialog is shown now, and openCalendarActivity is allowed to
        // open the calendar once the answer or an error arrives.
        this.showTip = showTip;
        if (showTip) {
            tipDialog.show();
        }
        HttpAdapterManger.getMessageRequest()
                .getMessageCalendar(cameraId, 1, null, null,
                        new ZResponse("/api/v3/emc/message-calendar", this));
    }

    /**
     * 加载分页视图
     */
    private void showPageView() {
        // Full load of the newest page. The grid stays hidden until the first answer is parsed.
        isFullLoad = true;
        pullRefreshGrid.setVisibility(View.GONE);
        scrollRefresh.setVisibility(View.VISIBLE);
        loadingGif.setVisibility(View.VISIBLE);
        noImageView.setVisibility(View.GONE);
        noImageTip.setVisibility(View.GONE);
        loadLatestPage();
    }

    /**
     * 获取一天的结束的时间
     *
     * @return 时间
     */
    private long getDayEndTime() {
        // End of selectedDate in the zone set on timeFormat. When parsing fails, the error is
        // reported and 0 is returned.
        long endTime = 0;
        try {
            String time = selectedDate + " 23:59:59";
            endTime = timeFormat.parse(time).getTime();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            ExceptionHandler.handleError(CautionActivity.this, e);
        }
        return endTime;
    }

    /**
     * 加载指定时间前的页面
     *
     * @param day 时间
     */
    private void loadPageBefore(String day) {
        // A page load is never a full load, so an empty page leaves the grid and its rows in
        // place.
        isFullLoad = false;
        selectedDate = day;
        // The page ends at pageTime, the ctime of the last message loaded so far.
        HttpAdapterManger.getMessageRequest()
                .getPageMessage(cameraId, 1, 50, null, pageTime, CautionActivity.LOAD_NEXT_PAGE, CautionActivity.PAGE_SPAN,
                        new ZResponse("/api/v3/emc/list-emc-page", this));
    }

    /**
     * 获取一天的开始的时间
     *
     * @return 时间
     */
    private long getDayStartTime() {
        // Start of selectedDate in the zone set on timeFormat. When parsing fails, the error is
        // reported and 0 is returned.
        long startTime = 0;
        try {
            String time = selectedDate + " 00:00:00";
            startTime = timeFormat.parse(time).getTime();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            ExceptionHandler.handleError(CautionActivity.this, e);
        }
        return startTime;
    }

    /**
     * 移除日历天
     *
     * @param day 日期
     */
    private void removeCalendarDay(String day) {
        // Callers pass the day in yyyyMMdd form. The answer is handled in onSuccess under
        // remove-message-calendar.
        HttpAdapterManger.getMessageRequest()
                .removeMessageCalendar(cameraId, day, 1, null, null,
                        new ZResponse("/api/v3/emc/remove-message-calendar", this));
    }

    /**
     * 移除选择项
     */
    private void removeCheckedItems(boolean deleteAll) {
        // Removes checked rows after a delete succeeds and decides which days have become empty. A
        // date ends up true in dateSelection only if every row of it on screen was checked.
        List<String> uselessDates = new ArrayList<String>();
        // Walks backwards so that removing index i does not shift rows that have not been visited
        // yet.
        for (int i = items.size() - 1; i >= 0; i--) {
            String dateTime = items.get(i).getDetailTime().split(" ")[0];
            if (items.get(i).isCheck()) {
                // A checked row sets its date to true only if the date is not there yet, so a
                // false set earlier by an unchecked row of the same date survives. For rows
                // [checked, unchecked] the last row writes false first, the first row keeps it,
                // and the day stays in the calendar.
                if (!dateSelection.containsKey(dateTime)) {
                    dateSelection.put(dateTime, true);
                }
                if (!uselessDates.contains(dateTime)) {
                    uselessDates.add(dateTime);
                }
                // Drops the matching message by id, so the next grouping does not rebuild the
                // deleted row.
                for (EventMessage eventMessage : eventMessages) {
                    if (eventMessage.getId().equals(items.get(i).getEmid())) {
                        eventMessages.remove(eventMessage);
                        break;
                    }
                }
                // Removed after the id lookup, because the lookup reads items.get(i).
                items.remove(i);
            } else {
                // An unchecked row always writes false, which marks its day as still having
                // events.
                dateSelection.put(dateTime, false);
            }
        }
        // Leaves edit mode for every date and brings back pulling and the bottom bar state.
        pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
        adapter.getEditorMap().clear();
        adapter.setList(items);
        setBottomBarVisible(false);
        adapter.notifyDataSetChanged();
        // The calendar button comes back only when there are calendar days.
        calendarButton.setVisibility(calendarData == null || calendarData.getCalendar().isEmpty() ? View.GONE : View.VISIBLE);
        // When every row is gone and a calendar is loaded, the next page is requested, starting
        // from the current pageTime.
        if (items.isEmpty() && calendarData != null) {
            loadMode = LOAD_NEXT_PAGE;
            loadPageBefore(selectedDate);
        }
        // One removal request is sent for each affected date whose every row was deleted, with the
        // date in yyyyMMdd form.
        if (uselessDates.size() == 1) {
            if (dateSelection.get(uselessDates.get(0))) {
                removeCalendarDay(uselessDates.get(0).replace("-", ""));
            }
        } else {
            for (int i = 0; i < uselessDates.size(); i++) {
                if (dateSelection.get(uselessDates.get(i))) {
                    removeCalendarDay(uselessDates.get(i).replace("-", ""));
                }
            }
        }
        // Dates marked false are dropped, so only the dates waiting for removal are left for the
        // remove-message-calendar answer to clear.
        Iterator<String> iteratorDate = dateSelection.keySet().iterator();
        String key;
        while (iteratorDate.hasNext()) {
            key = iteratorDate.next();
            if (!dateSelection.get(key)) {
                iteratorDate.remove();
            }
        }
    }

    /**
     * 设置底部栏可见
     *
     * @param isVisible 确定是否可见
     */
    private void setBottomBarVisible(boolean isVisible) {
        // Whatever the argument, select-all stays hidden and delete stays visible inside the bar.
        bottomBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        selectAllView.setVisibility(View.GONE);
        deleteView.setVisibility(View.VISIBLE);
    }

    /**
     * 打开日历视图
     */
    private void openCalendarActivity() {
        // Opens the calendar only when showTip was set by the last loadMessageCalendar call. The
        // result comes back with CALENDAR_REQUEST.
        if (showTip) {
            Intent intent = new Intent(CautionActivity.this, CalendarActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("serializable", calendarDates);
            // isShowNextDay is true when the camera's offset, turned into milliseconds, is greater
            // than the device zone's raw offset, that is, when the camera is ahead of the phone.
            intent.putExtra("isShowNextDay", !TextUtils.isEmpty(Utils.timezoneOffset.get(cameraId)) && (Integer.valueOf(Utils.timezoneOffset.get(cameraId)) * 1000) > TimeZone.getDefault().getRawOffset());
            intent.putExtras(bundle);
            intent.putExtra("oid", cameraId);
            startActivityForResult(intent, CALENDAR_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A calendar result reloads the day when another day was chosen, or when the current day
        // is still in the calendar while the grid is hidden.
        if (requestCode == CALENDAR_REQUEST && resultCode == RESULT_OK) {
            String day = data.getStringExtra("calendar");
            String uselessDay = selectedDate.replaceAll("-", "");
            // A null day with no reload condition leaves everything as it is.
            if (((day != null && !day.equalsIgnoreCase(selectedDate)) || (calendarDates.containsKey(uselessDay) && pullRefreshGrid.getVisibility() == View.GONE))) {
                selectedDate = day;
                supportInvalidateOptionsMenu();
                // The old rows and messages are cleared before the request, so the day's answer
                // starts from an empty list.
                newItems.clear();
                eventMessages.clear();
                reloadDayView();
            }
        } else if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
            // The detail screen returns the rows it removed. Each one is matched by detailTime,
            // which has minute precision, so all rows in the same minute are removed together with
            // their messages.
            if (data != null && data.hasExtra("data")) {
                ArrayList<PhoneImageListData> tempList = (ArrayList<PhoneImageListData>) data.getSerializableExtra("data");
                if (tempList != null && !tempList.isEmpty()) {
                    for (PhoneImageListData phoneImageListData : tempList) {
                        for (int i = items.size() - 1; i >= 0; i--) {
                            if (phoneImageListData.getDetailTime().equals(items.get(i).getDetailTime())) {
                                for (EventMessage eventMessage : eventMessages) {
                                    if (eventMessage.getId().equals(items.get(i).getEmid())) {
                                        eventMessages.remove(eventMessage);
                                        break;
                                    }
                                }
                                items.remove(i);
                            }
                        }
                    }
                    adapter.setList(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Like the toolbar's back arrow: it starts the main screen if that is not running, then
     * finishes.
     */
    public void onBackPressed() {
        if (AppApplication.getInstance().mainActivity == null) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * A calendar error still opens the calendar, which only happens while showTip is true.
     */
    public void onError(final String serverName, final int errorId) {
        tipDialog.dismiss();
        if ("/api/v3/emc/message-calendar".equals(serverName)) {
            openCalendarActivity();
            tipDialog.dismiss();
        } else if ("/api/v3/emc/list-emc-detail".equals(serverName) || "/api/v3/emc/list-emc-page".equals(serverName)) {
            // A list error shows the network tip only when there are no rows. Existing rows stay
            // on screen.
            if (items.isEmpty()) {
                loadingGif.setVisibility(View.GONE);
                noImageView.setVisibility(View.VISIBLE);
                noImageTip.setVisibility(View.VISIBLE);
                noImageTip.setText(R.string.cloud_net_error);
            }
            // Both refresh views are stopped, because the failed request may have come from either
            // one.
            pullRefreshGrid.onRefreshComplete();
            scrollRefresh.onRefreshComplete();
        }
    }

    /**
     * Shared cameras cannot be edited, so the menu only shows a toast for them. Otherwise the
     * item's title switches between Edit and Cancel.
     */
    public boolean onMenuItemClick(MenuItem item) {
        if (isSharedCamera) {
            Toast.makeText(this, R.string.wo_share_discount_tip, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (item.getTitle().equals(getString(R.string.edit))) {
            item.setTitle(getString(R.string.cancel));
            bottomBar.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            CAEventReporter.setCameraEvent("CAMotionEdit");
        } else if (item.getTitle().equals(getString(R.string.cancel))) {
            item.setTitle(getString(R.string.edit));
            // Cancel unchecks all rows before the bar is hidden, so a later delete does not pick
            // up stale checks.
            adapter.cancelChecked();
            bottomBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            CAEventReporter.setCameraEvent("CAMotionCancel");
        }
        return true;
    }

    /**
     * The home button only finishes. It does not start the main screen the way back and the
     * toolbar arrow do.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches each answer by its server path. The tip dialog is dismissed first for every path.
     */
    public void onSuccess(final String serverName, final Object jsonObject) {
        tipDialog.dismiss();
        if ("/api/v3/emc/remove-emc".equals(serverName)) {
            Toast.makeText(this, R.string.suc_delete_cautions, Toast.LENGTH_SHORT).show();
            // The server has removed the checked ids, so the same rows are now removed on screen,
            // and any emptied days are sent for calendar removal.
            removeCheckedItems(false);
        } else if ("/api/v3/emc/list-emc-detail".equals(serverName) || "/api/v3/emc/list-emc-page".equals(serverName)) {
            // Refresh indicators stop before parsing, so a parse error does not leave a spinner
            // running.
            pullRefreshGrid.onRefreshComplete();
            scrollRefresh.onRefreshComplete();
            try {
                // The list is parsed here; a response without result.messages is
                // reported instead.
                JSONObject returnObject = ((JSONObject) jsonObject).getJSONObject("result");
                JSONArray jsonArray = returnObject.getJSONArray("messages");
                // parseTask gets the messages array and runs. Any missing key or bad cast is
                // caught below and reported.
                parseTask.setParam(jsonArray);
                parseTask.run();
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(CautionActivity.this, e);
            }
        } else if ("/api/v3/emc/message-calendar".equals(serverName)) {
            tipDialog.dismiss();
            // calendarDates is cleared before the null check, so a null answer leaves it empty
            // while calendarData keeps its earlier value.
            calendarDates.clear();
            if (jsonObject != null) {
                calendarData = (CameraCloudCalender) jsonObject;
                // yyyyMMdd strings compared as text sort chronologically, so index + 1 in the pull
                // handlers is the next later day.
                Collections.sort(calendarData.getCalendar(), new Comparator<String>() {
                    @Override
                    public int compare(String s, String t1) {
                        return s.compareTo(t1);
                    }
                });
                for (String savedDay : calendarData.getCalendar()) {
                    calendarDates.put(savedDay, true);
                }
            }
            // The button is shown only when the calendar has at least one day.
            calendarButton.setVisibility(calendarData == null || calendarData.getCalendar().isEmpty() ? View.GONE : View.VISIBLE);
        } else if ("/api/v3/emc/remove-message-calendar".equals(serverName)) {
            // Mirrors what parseTask or removeCheckedItems asked to remove: loadMode 0 only
            // selectedDate, and other modes the dates left in dateSelection (for LOAD_NONE,
            // parseTask puts every calendar day there).
            if (loadMode == LOAD_PREV_DAY) {
                String uselessDay = selectedDate.replaceAll("-", "");
                if (calendarDates.containsKey(uselessDay)) {
                    calendarDates.remove(uselessDay);
                    dateSelection.remove(selectedDate);
                }
            } else {
                // Removes each pending date, stripped to yyyyMMdd, from both the lookup map and
                // the calendar list. Then the pending set is emptied.
                for (String key : dateSelection.keySet()) {
                    calendarDates.remove(key.replace("-", ""));
                    calendarData.getCalendar().remove(key.replace("-", ""));
                }
                dateSelection.clear();
            }
            calendarButton.setVisibility(calendarData == null || calendarData.getCalendar().isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only replaces selectedDate. Nothing is reloaded until the next request reads it.
     */
    public void setSelectTime(String selectTime) {
        selectedDate = selectTime;
    }
}
