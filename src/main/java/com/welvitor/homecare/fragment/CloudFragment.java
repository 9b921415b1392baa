/*
 * Shows a camera's cloud-stored recordings as a three-column grid grouped by day and hour, or
 * shows a status panel when cloud storage is not bought, has expired, is not enabled, holds
 * nothing for the day, or cannot be reached. initCloudBuyTip picks the state from the camera's
 * expiry, the reserve days fetched from the package API and the enabled flag. In the OK state it
 * requests recording groups, which onSuccess merges into tsGroups according to pageMode, and
 * buildImageList turns them into the adapter's imageList. Pulls move between days of the fetched
 * storage calendar or page further back, and header taps put whole days into edit mode. Deletes
 * sent by delSelOrWhole end in removeCheckedItems, which prunes both lists and asks the server to
 * drop days left empty.
 */
package com.welvitor.homecare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerViewGrid;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.adapter.PhoneCloudNewBaseAdapter;
import com.welvitor.homecare.entity.CalendarChooseData;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.ui.cloudpayment.CloudPaymentActivity;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.DateUtil;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.EventReporter.CameraAlbumEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.URLSpanNoUnderline;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;
import com.welvitor.homecare.utils.eventbus.ShowDeleteView;
import com.welvitor.homecare.utils.eventbus.ShowTitleView;
import com.welvitor.homecare.view.CalendarChoosePW;
import com.welvitor.homecare.widget.OnRecyclerItemClickListener;
import com.welvitor.homecare.widget.RecyclerViewItemDecoration;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraCloudCalender;
import lib.zte.homecare.entity.DevData.Camera.CameraCloudStorageReservedays;
import lib.zte.homecare.entity.DevData.Camera.CameraCloudStorageValiditys;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.entity.TsGroup;
import lib.zte.homecare.entity.TsListGroups;
import lib.zte.homecare.entity.emc.EMCThumbEncrypt;
import lib.zte.homecare.entity.emc.EMCVideoEncrypt;
import lib.zte.homecare.utils.Utils;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONArray;

/**
 * Every network reply for this screen comes back through onSuccess or onError, and the branch is
 * chosen by the API path string given to each ZResponse.
 */
public class CloudFragment extends Fragment implements ResponseListener {

    /**
     * Status chosen by initCloudBuyTip and drawn by updateCloudStatusView; OK is the only state
     * that loads recordings.
     */
    public enum CloudState {
        NOBUY, NOOPEN, OVERDUE, OK
    }

    public static final String TAG = CloudFragment.class.getSimpleName();
    /**
     * Values for showStateView. Any other value, such as the 3 used after a successful load, shows
     * the grid and hides the empty-state scroll view.
     */
    public static final int STATE_SEARCH = 0x00;
    public static final int STATE_LIST = 0x01;
    public static final int STATE_NET_ERROR = 0x02;
    public static final int REQ_BUY = 1011;
    /**
     * Number of groups asked for per page by requestTsGroupsByPage.
     */
    public static final int PAGE_SIZE = 30;
    // 剩余有效期超过20年时使用另一套未开通提示
    public final long expireThresholdMillis = 630720000000L;
    /**
     * Parses the yyyy-MM-dd strings handed to selectDate in the device's default time zone, so the
     * result lines up with todayStart.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public PhoneCloudNewBaseAdapter adapter;
    public PullToRefreshRecyclerViewGrid gridRefresh;
    public TextView searchText;
    public ImageView searchImage;
    public AnimationDrawable loadingAnimation;
    public ImageView processingImage;
    public LinearLayout noBuyLayout;
    public TextView noBuyText;
    public TextView noBuyLinkText;
    public Button noBuyButton;
    public LinearLayout noOpenLayout;
    public ImageView noOpenImage;
    public TextView noOpenText;
    public Button noOpenButton;
    /**
     * Display rows built from tsGroups, newest first. The adapter is given this same list, so
     * every removal here must be followed by notifyDataSetChanged.
     */
    public final ArrayList<PhoneImageListData> imageList = new ArrayList();
    public ImageView calendarImage;
    /**
     * Days that the storage calendar reports as having recordings, keyed as yyyyMMdd; it is
     * rebuilt on each calendar reply and handed to calendarCallback.
     */
    public final HashMap<String, Boolean> mhasRecord = new HashMap<>();
    /**
     * One-shot listener for the next calendar reply; it is cleared after a successful delivery but
     * kept after an error.
     */
    public Historicalimage.CalendarInterface calendarCallback;

    public String oid;
    public Camera camera;
    /**
     * Day currently requested, as yyyy-MM-dd in the camera's time zone; it is also shown in the
     * empty-day message.
     */
    public String selectedDate = "";
    public PullToRefreshScrollView scrollRefresh;
    /**
     * Date of the top visible row, refreshed while headers are drawn and marked as current in the
     * calendar popup. The popup itself writes it as yyyyMMdd.
     */
    public String currentDate = "";
    /**
     * Raw recording groups behind imageList. pageMode 0 replaces them, 1 appends and 2 prepends,
     * and buildImageList sorts them again each time.
     */
    public final List<TsGroup> tsGroups = new ArrayList<>();
    /**
     * Days of recordings kept after expiry, taken from the newest current package. -1 means not
     * fetched yet and makes initCloudBuyTip request the packages first.
     */
    public int reserveDays = -1;
    /**
     * One third of the screen width in pixels, used as the grid cell size; it matches the
     * three-span layout reported to the item decoration.
     */
    public int gridItemWidth;
    public LinearLayout switchLayout;
    public Button localStoreButton;
    /**
     * 0 loads a single chosen day, 1 appends an older page and 2 prepends a newer day. The
     * tsgroups reply reads it to decide how to merge.
     */
    public int pageMode;
    /**
     * Dates as yyyyMMdd strings, sorted ascending when the calendar reply arrives, so index + 1 is
     * the next newer day and index - 1 the next older one.
     */
    public CameraCloudCalender cloudCalendar;
    /**
     * Set when the payment screen is opened so that onResume re-runs initCloudBuyTip once after
     * returning.
     */
    public boolean isGoCloud = false;
    /**
     * Local midnight of the day the fragment was created, in milliseconds; it is the base for the
     * reserve-day and dayOffset arithmetic.
     */
    public long todayStart;
    /**
     * Which delete was last sent (0 whole day, 1 selected items); read by reportDelete once the
     * delete succeeds.
     */
    public int deleteMode;
    /**
     * True when storage has expired but recordings are still kept; it shows the switch row in the
     * empty-day state and is passed to the adapter.
     */
    public boolean hasHeader;
    public Handler refreshHandler;
    /**
     * Posted 3000 ms after showSearchThenRefresh; errors from posting the refresh event are
     * swallowed and only printed when logging is on.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                postRefreshEvent();
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Rebuilds imageList from tsGroups. Groups are sorted by start second ascending and then
     * walked backwards, so rows come out newest first. Each row carries display strings formatted
     * in the camera's time zone, the play URL and the decryption info. Rows sharing a
     * yyyy-MM-dd-HH bucket share one section number. The first new bucket gets 2 and each later
     * new bucket the next integer, so the hours of one day ending at 14, 13 and 13 get sections 2,
     * 3, 3.
     */
    private void buildImageList() {
        imageList.clear();
        if (tsGroups != null && !tsGroups.isEmpty()) {
            PhoneImageListData data;
            HashMap<String, Integer> headMaps = new HashMap<>();
            Collections.sort(tsGroups, new Comparator<TsGroup>() {
                @Override
                public int compare(TsGroup tsGroup, TsGroup t1) {
                    return tsGroup.getStreamts().compareTo(t1.getStreamts());
                }
            });
            int head_index = 2;
            for (int index = tsGroups.size() - 1; index >= 0; index--) {
                data = new PhoneImageListData();
                TsGroup group = tsGroups.get(index);
                data.setStreamte(group.getStreamts());
                // Group start and end are seconds, so they are scaled to milliseconds for the
                // formatters. The duration string is whole minutes and remaining seconds, so a
                // start of 1000 and an end of 1125 give 125 s and "02:05".
                Long streamte = group.getStreamte() * 1000;
                Long streamts = group.getStreamts() * 1000;
                String videoTime = String.format("%02d:%02d",
                        ((streamte / 1000) - (streamts / 1000)) / 60, ((streamte / 1000) - (streamts / 1000)) % 60);
                String time = CameraUtils.getAssignTimezoneDate(oid, streamts, "HH");
                String dataTime = CameraUtils.getAssignTimezoneDate(oid, streamts, "yyyy-MM-dd-HH");
                String detailTime = CameraUtils.getAssignTimezoneDate(oid, streamts, "yyyy-MM-dd HH:mm:ss");
                // Hour label such as "14:00", used as the section title drawn by the item
                // decoration.
                time = time + ":00";
                data.setStream(group.getStream());
                data.setHeadTime(time);
                data.setDetailTime(detailTime);
                data.setVedioPlayTime(videoTime);
                data.setVideoPath(buildPlayUrl(group.getStream()));
                data.setVideoStream(group.getStream());
                data.setImagePath(group.getVframeurl());
                data.setMinute(CameraUtils.getAssignTimezoneDate(oid, streamts, "HH:mm"));
                data.setVideoDurationTime((streamte - streamts) / 1000);
                data.setVideoStartTime(CameraUtils.getAssignTimezoneDate(oid, streamts, "yyyy-MM-dd HH:mm:ss"));
                data.setCamera(camera);
                data.setFps(group.getFps());

                // 加密
                EMCVideoEncrypt emcVideoEncrypt = new EMCVideoEncrypt();
                emcVideoEncrypt.setVideo(buildPlayUrl(group.getStream()));
                emcVideoEncrypt.setVideo_encryptmethod(group.getCloudEncryptmethod());
                emcVideoEncrypt.setVideo_mediakey(group.getCloudMEdiakey());
                data.setEmcVideoEncrypt(emcVideoEncrypt);

                EMCThumbEncrypt emcThumbEncrypt = new EMCThumbEncrypt();
                emcThumbEncrypt.setImage_encryptmethod(group.getFrameEncryptmethod());
                emcThumbEncrypt.setImage_mediakey(group.getCloudMEdiakey());
                emcThumbEncrypt.setThumbs(group.getVframeurl());
                data.setEmcThumbEncrypt(emcThumbEncrypt);

                data.setRestype(9);
                // headMaps ties each hour bucket to its section number so that later groups of the
                // same hour reuse it instead of starting a new section.
                if (!headMaps.containsKey(dataTime)) {
                    data.setSection(head_index);
                    headMaps.put(dataTime, head_index);
                    head_index++;
                } else {
                    data.setSection(headMaps.get(dataTime));
                }
                imageList.add(data);
            }
        }
        // A non-empty result switches to the grid. An empty result in single-day mode shows the
        // "nothing on this day" message, while an empty paging or next-day result keeps the grid
        // showing.
        if (!imageList.isEmpty()) {
            showStateView(3);
            adapter.setMlist(imageList);
            adapter.notifyDataSetChanged();
        } else {
            if(pageMode == 0){
                showStateView(STATE_LIST);
                imageList.clear();
                adapter.setMlist(imageList);
                adapter.notifyDataSetChanged();
            }else{
                showStateView(3);
            }
        }
    }

    /**
     * Reports the delete kind to the album event log; modes other than 0 and 1 report nothing.
     */
    private void reportDelete(int deleteMode) {
        if (deleteMode == 0) {
            CameraAlbumEventReporter.setEVENT_CACloudDayDel(oid);
        } else if (deleteMode == 1) {
            CameraAlbumEventReporter.setEVENT_CACloudSelectDel(oid);
        }
    }

    /**
     * Draws the non-recording panels. The calendar icon is hidden first and comes back only in the
     * OK branch, when storage is enabled and the calendar has days. The OK branch leaves the grid
     * and scroll view to showStateView, which runs once the list loads.
     */
    private void updateCloudStatusView(CloudState state) {
        calendarImage.setVisibility(View.GONE);
        if (state == CloudState.NOBUY) {
            gridRefresh.setVisibility(View.GONE);
            noBuyLayout.setVisibility(View.VISIBLE);
            noOpenLayout.setVisibility(View.GONE);
            switchLayout.setVisibility(View.GONE);
            scrollRefresh.setVisibility(View.GONE);
            noBuyText.setText(R.string.cloud_server_hasnot_buy);
        } else if (state == CloudState.OVERDUE) {
            gridRefresh.setVisibility(View.GONE);
            noBuyLayout.setVisibility(View.VISIBLE);
            noOpenLayout.setVisibility(View.GONE);
            switchLayout.setVisibility(View.GONE);
            scrollRefresh.setVisibility(View.GONE);
            noBuyText.setText(R.string.cloud_server_has_overdue);
        } else if (state == CloudState.NOOPEN) {
            gridRefresh.setVisibility(View.GONE);
            noBuyLayout.setVisibility(View.GONE);
            switchLayout.setVisibility(View.GONE);
            scrollRefresh.setVisibility(View.GONE);
            noOpenLayout.setVisibility(View.VISIBLE);

            // Expiry is compared with System.currentTimeMillis, so it is treated as milliseconds.
            // Twenty or more years left selects the other image and wording for the not-enabled
            // panel.
            long buyTime = camera.getCloudStorageSetting().getExpire();
            if (buyTime - System.currentTimeMillis() >= expireThresholdMillis) {
                noOpenImage.setImageResource(R.drawable.image_cloud_made);
                noOpenText.setText(getString(R.string.cloud_blue_no_open));
                noOpenButton.setText(getString(R.string.cloud_storage_blue_open));
            } else {
                noOpenImage.setImageResource(R.drawable.image_cloud);
                noOpenText.setText(getString(R.string.cloud_why_buy));
                noOpenButton.setText(getString(R.string.cloud_storage_open));
            }
        } else {
            noBuyLayout.setVisibility(View.GONE);
            noOpenLayout.setVisibility(View.GONE);
            calendarImage.setVisibility(
                    camera.getCloudStorageSetting().isEnabled() && cloudCalendar != null && !cloudCalendar.getCalendar().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the purchase panels and the grid first, then shows only the views the requested state
     * needs; the search, empty-list and net-error states all show the message inside the scroll
     * view.
     */
    private void showStateView(int stateSearch) {
        noBuyLayout.setVisibility(View.GONE);
        noOpenLayout.setVisibility(View.GONE);
        gridRefresh.setVisibility(View.GONE);
        if (STATE_SEARCH == stateSearch) {
            switchLayout.setVisibility(View.GONE);
            gridRefresh.setVisibility(View.GONE);
            processingImage.setVisibility(View.VISIBLE);
            searchImage.setVisibility(View.GONE);
            searchText.setText(R.string.search_upnp);
            scrollRefresh.setVisibility(View.VISIBLE);
        } else if (STATE_LIST == stateSearch) {
            // Reaching the empty list ends any selection mode, so the options menu is rebuilt to
            // drop delete actions.
            isDeleting = false;
            getActivity().supportInvalidateOptionsMenu();
            // The switch row only makes sense when storage has lapsed while recordings are kept,
            // which hasHeader tracks.
            if(hasHeader){
                switchLayout.setVisibility(View.VISIBLE);
            }else{
                switchLayout.setVisibility(View.GONE);
            }
            gridRefresh.setVisibility(View.GONE);
            processingImage.setVisibility(View.GONE);
            searchImage.setVisibility(View.VISIBLE);
            // The message names the requested day, so selectedDate must be set before the reply
            // arrives.
            searchText.setText(selectedDate + " " + getString(R.string.history_phone_pic_nothon));
            scrollRefresh.setVisibility(View.VISIBLE);
        } else if (STATE_NET_ERROR == stateSearch) {
            switchLayout.setVisibility(View.GONE);
            gridRefresh.setVisibility(View.GONE);
            processingImage.setVisibility(View.GONE);
            searchImage.setVisibility(View.VISIBLE);
            searchText.setText(R.string.cloud_net_error);
            scrollRefresh.setVisibility(View.VISIBLE);
        } else {
            switchLayout.setVisibility(View.GONE);
            gridRefresh.setVisibility(View.VISIBLE);
            scrollRefresh.setVisibility(View.GONE);
        }
    }

    private void stopLoadingAnimation() {
        if (loadingAnimation != null)
            loadingAnimation.stop();
    }

    /**
     * Shows the spinner and, 3000 ms later, posts a device refresh event. Any earlier pending post
     * is removed first, so repeated calls leave one post in the queue.
     */
    private void showSearchThenRefresh() {
        showStateView(STATE_SEARCH);
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, 3000);
    }

    /**
     * While true, initCloudBuyTip first waits for the host's camera data to show a new expiry,
     * retrying through showSearchThenRefresh.
     */
    public boolean reflashCamera;
    /**
     * Retry count for that wait; setReflashCamer resets it to 0.
     */
    public int reflashRetries;
    /**
     * Selection mode flag read when the options menu is rebuilt.
     */
    public boolean isDeleting;
    public TipDialog tipDialog;

    public static CloudFragment newInstance() {
        return new CloudFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        setMenuVisibility(false);
        // The instance is retained across configuration changes, so the lists, calendar and
        // todayStart survive while the views are recreated.
        setRetainInstance(true);
        // Requires the host activity to be Historicalimage with its camera already set, and the
        // launching intent to carry the camera id under "cid".
        camera = ((Historicalimage) getActivity()).camera;
        oid = getActivity().getIntent().getStringExtra("cid");

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cast binds before the division, so this is integer division: 1080 px gives 360 and
        // 1081 px also gives 360.
        gridItemWidth = (int) (float) dm.widthPixels / 3;
        tipDialog = new TipDialog(getContext(), "");

        // todayStart is fixed here and is not recomputed later, so after midnight passes the day
        // arithmetic still counts from the creation day.
        resetToday();
        refreshHandler = new Handler();
        // Today's date in the camera's time zone, the day shown before any navigation.
        selectedDate = CameraUtils.getAssignTimezoneDate(oid, System.currentTimeMillis(), "yyyy-MM-dd");
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cloud_fragment_new, container, false);
        gridRefresh = (PullToRefreshRecyclerViewGrid) rootView.findViewById(R.id.cloud_grid);
        calendarImage = (ImageView) rootView.findViewById(R.id.calendar);
        adapter = new PhoneCloudNewBaseAdapter(getActivity(), imageList, null, gridItemWidth, this);
        adapter.setOid(oid);
        RecyclerView lsv = gridRefresh.getRefreshableView();
        // 10 dp left padding on the inner RecyclerView, converted to pixels with the current
        // density.
        lsv.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, 0, 0);
        // The decoration asks these callbacks for sticky group headers (one per day) and hour
        // section titles, always going through adapter.getRealPosition to map adapter positions
        // onto imageList indexes.
        lsv.addItemDecoration(new RecyclerViewItemDecoration(getContext(), new RecyclerViewItemDecoration.IStickHeadAndTitle() {
            @Override
            public View groupView(int position) {
                // Side effect: records the date of the first visible row in the currentDate field
                // for the calendar popup. The local variable below shadows that field.
                if (lsv.getChildCount() > 0) {
                    View childAt = lsv.getChildAt(0);
                    if (childAt != null) {
                        int pos = lsv.getChildLayoutPosition(childAt);
                        int mPosition = adapter.getRealPosition(pos);
                        if (mPosition < imageList.size()) {
                            currentDate = imageList.get(mPosition).getDetailTime().split(" ")[0];
                        }
                    }
                }
                View convertView = null;
                int index = adapter.getRealPosition(position);
                String currentDate = "";
                if (index < imageList.size()) {
                    currentDate = imageList.get(index).getDetailTime().split(" ")[0];
                }
                // A day in the adapter's editor map gets the editing header, whose toggle reads
                // "unselect all" only if every row of that day is checked.
                if (adapter.getEditorMap().containsKey(currentDate)) {
                    // 编辑状态
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_head_editor, null, false);
                    boolean isAllSelected = true;
                    for (PhoneImageListData item : imageList) {
                        String tempDate = item.getDetailTime().split(" ")[0];
                        if (currentDate.equals(tempDate) && !item.isCheck()) {
                            isAllSelected = false;
                            break;
                        }
                    }
                    TextView choose = (TextView) convertView.findViewById(R.id.choose);
                    choose.setText(isAllSelected ? CloudFragment.this.getString(R.string.zhc_camera_unselet_all) : CloudFragment.this.getString(R.string.zhc_camera_select_all));
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_head_no_editor, null, false);
                }
                View linearLayout = ((ViewGroup) convertView).getChildAt(0);
                // The header row spans the screen width minus the grid's side padding.
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(AppApplication.screenWidth - gridRefresh.getPaddingLeft() - gridRefresh.getPaddingRight(), LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView headTitle = (TextView) convertView.findViewById(R.id.head_title);
                String title = groupHeadTitle(position);
                // Prefixes "today" when the title matches DateUtil.getDay for the current time.
                if (title.equals(DateUtil.getDay(System.currentTimeMillis()))) {
                    title = getString(R.string.zhc_today) + " " + title;
                }
                headTitle.setText(title);
                return convertView;
            }

            @Override
            public String groupHeadTitle(int position) {
                int index = adapter.getRealPosition(position);
                return index < imageList.size() ? imageList.get(index).getDetailTime().split(" ")[0] : "";
            }

            @Override
            public String sectionTitle(int position) {
                int index = adapter.getRealPosition(position);
                return index < imageList.size() ? imageList.get(index).getHeadTime() : "";
            }

            @Override
            public boolean isFirstSection(int position) {
                // The adapter's section and head maps return -1 for positions they do not hold, so
                // any other value marks a section start or a day start.
                return adapter.getSection_list().get(position, -1) != -1;
            }

            @Override
            public boolean isGroupHead(int position) {
                return adapter.getHead_list().get(position, -1) != -1;
            }

            @Override
            public int getSpanCount() {
                return 3;
            }
        }));
        // Header taps are split by the tap's screen x into zones. These zones must match the
        // header layouts inflated in groupView.
        lsv.addOnItemTouchListener(new OnRecyclerItemClickListener(lsv) {
            @Override
            public void onHeadClick(int position, float rawX) {
                int index = adapter.getRealPosition(position);
                if (index >= imageList.size()) {
                    return;
                }
                String headerTime = imageList.get(index).getDetailTime().split(" ")[0];
                boolean isRefresh = false;
                if (adapter.getEditorMap().containsKey(headerTime)) {
                    // 编辑模式
                    int mItemCollectWidth = (int) ((AppApplication.screenWidth - gridRefresh.getPaddingRight() - gridRefresh.getPaddingLeft()) * 1.3 / 7);
                    int mItemSelectWidth = (AppApplication.screenWidth - gridRefresh.getPaddingRight() - gridRefresh.getPaddingLeft()) * 3 / 7;
                    if (rawX > (AppApplication.screenWidth - mItemSelectWidth - gridRefresh.getPaddingLeft()) && rawX < (AppApplication.screenWidth - mItemCollectWidth - gridRefresh.getPaddingLeft())) {
                        // 点击全选
                        // 全选/取消全选
                        boolean isAllSelected = true;
                        for (PhoneImageListData item : imageList) {
                            String data = item.getDetailTime().split(" ")[0];
                            if (headerTime.equals(data)) {
                                if (!item.isCheck()) {
                                    isAllSelected = false;
                                    break;
                                }
                            }
                        }
                        for (PhoneImageListData item : imageList) {
                            String data = item.getDetailTime().split(" ")[0];
                            if (headerTime.equals(data)) {
                                item.setIsCheck(!isAllSelected);
                            }
                        }
                        isRefresh = true;
                    } else if (rawX >= (AppApplication.screenWidth - mItemCollectWidth - gridRefresh.getPaddingLeft())) {
                        // 点击取消
                        for (PhoneImageListData item : imageList) {
                            String data = item.getDetailTime().split(" ")[0];
                            if (headerTime.equals(data)) {
                                item.setIsCheck(false);
                            }
                        }
                        // Cancelling unchecks the day's rows and takes the day out of edit mode.
                        adapter.getEditorMap().remove(headerTime);
                        isRefresh = true;
                    }
                } else {
                    // 非编辑模式
                    if (rawX > AppApplication.screenWidth - gridRefresh.getPaddingRight() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics())
                            && rawX < AppApplication.screenWidth - gridRefresh.getPaddingRight()) {
                        // 点击编辑
                        adapter.getEditorMap().put(headerTime, true);
                        isRefresh = true;
                    }
                }
                // Pulling is disabled and the calendar icon hidden while any day is in edit mode.
                // ShowDeleteView tells listeners whether the delete controls should show.
                if (isRefresh) {
                    if (!adapter.getEditorMap().isEmpty()) {
                        calendarImage.setVisibility(View.GONE);
                        gridRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        if (camera.getCloudStorageSetting().isEnabled() && cloudCalendar != null && !cloudCalendar.getCalendar().isEmpty()) {
                            calendarImage.setVisibility(View.VISIBLE);
                        }
                        gridRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    EventBus.getDefault().post(new ShowDeleteView(!adapter.getEditorMap().isEmpty()));
                    adapter.setMlist(imageList);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        gridRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull down loads the next newer day from the calendar (pageMode 2); pull up pages older
        // groups (pageMode 1).
        gridRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // 加载上一天的视频，日历提供
                String currentDate = selectedDate.replace("-", "");
                if (!adapter.getMlist().isEmpty()) {
                    currentDate = adapter.getMlist().get(0).getDetailTime().split(" ")[0].replace("-", "");
                }
                int index = cloudCalendar != null && cloudCalendar.getCalendar() != null ? cloudCalendar.getCalendar().indexOf(currentDate) : -1;
                // The indexOf lookup must find the day and there must be a later entry, otherwise
                // the pull just finishes; the yyyyMMdd entry is cut at 4 and 6 back into
                // yyyy-MM-dd for selectDate.
                if (index >= 0 && index + 1 < cloudCalendar.getCalendar().size()) {
                    String nextDate = cloudCalendar.getCalendar().get(index + 1);
                    pageMode = 2;
                    String d = nextDate.substring(0, 4) + "-" + nextDate.substring(4, 6) + "-" + nextDate.substring(6, 8);
                    selectDate(d);
                } else {
                    gridRefresh.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                //加载更久远录像
                pageMode = 1;
                // The page is anchored at the last row's stored start value, or at the current
                // time when nothing is listed.
                long ts = System.currentTimeMillis();
                if (!adapter.getMlist().isEmpty()) {
                    int size = adapter.getMlist().size();
                    ts = adapter.getMlist().get(size - 1).getStreamte();
                }
                requestTsGroupsByPage(ts);
            }
        });
        lsv.setAdapter(adapter);

        scrollRefresh = (PullToRefreshScrollView) rootView.findViewById(R.id.cloud_ly_search_info);
        scrollRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        // The empty-state scroll view steps one calendar day newer on pull down and one older on
        // pull up, each time loading a single day (pageMode 0).
        scrollRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String curDate = selectedDate.replace("-", "");
                if(cloudCalendar != null && cloudCalendar.getCalendar() != null){
                    int index = cloudCalendar.getCalendar().indexOf(curDate);
                    if (index >= 0 && index + 1 < cloudCalendar.getCalendar().size()) {
                        String nextDate = cloudCalendar.getCalendar().get(index + 1);
                        pageMode = 0;
                        String d = nextDate.substring(0, 4) + "-" + nextDate.substring(4, 6) + "-" + nextDate.substring(6, 8);
                        selectDate(d);
                        // The entry at the current day's index is dropped from the in-memory
                        // calendar after the request is sent, so later lookups no longer find that
                        // day.
                        cloudCalendar.getCalendar().remove(index);
                    } else {
                        scrollRefresh.onRefreshComplete();
                    }
                }else{
                    scrollRefresh.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String curDate = selectedDate.replace("-", "");
                int index = cloudCalendar != null && cloudCalendar.getCalendar() != null ? cloudCalendar.getCalendar().indexOf(curDate) : -1;
                // index > 0 also rejects -1, so a day missing from the calendar or the oldest day
                // just finishes the pull.
                if (index > 0) {
                    String nextDate = cloudCalendar.getCalendar().get(index - 1);
                    pageMode = 0;
                    String d = nextDate.substring(0, 4) + "-" + nextDate.substring(4, 6) + "-" + nextDate.substring(6, 8);
                    selectDate(d);
                    cloudCalendar.getCalendar().remove(index);
                } else {
                    scrollRefresh.onRefreshComplete();
                }
            }
        });

        searchImage = (ImageView) rootView.findViewById(R.id.cloud_ly_search_img);
        searchText = (TextView) rootView.findViewById(R.id.cloud_ly_search_text);

        noBuyLayout = (LinearLayout) rootView.findViewById(R.id.cloud_ly_no_buy_info);
        noBuyButton = (Button) rootView.findViewById(R.id.cloud_ly_no_buy_btn);
        noBuyText = (TextView) rootView.findViewById(R.id.cloud_ly_no_buy_text);
        noBuyLinkText = (TextView) rootView.findViewById(R.id.cloud_ly_no_buy_text_link);

        noOpenLayout = (LinearLayout) rootView.findViewById(R.id.cloud_ly_no_open_info);
        noOpenImage = (ImageView) rootView.findViewById(R.id.cloud_ly_no_open_img);
        noOpenText = (TextView) rootView.findViewById(R.id.cloud_ly_no_open_text);
        noOpenButton = (Button) rootView.findViewById(R.id.cloud_ly_no_open_btn);
        processingImage = (ImageView) rootView.findViewById(R.id.processing);
        switchLayout = (LinearLayout) rootView.findViewById(R.id.switch_LinearLayout);
        localStoreButton = (Button) rootView.findViewById(R.id.LocalStoreStetting);
        // Opens the payment screen for this camera; isGoCloud makes onResume re-check the purchase
        // state on return.
        noBuyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CloudPaymentActivity.class);
                intent.putExtra("OID", oid);
                getActivity().startActivity(intent);
                isGoCloud = true;
                CAEventReporter.setCameraEvent("CACloudBuy");
            }
        });
        noOpenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turns cloud storage on for the camera with this fragment as the response
                // listener; the set-cloud-storage-setting branch of onSuccess marks it enabled and
                // re-runs initCloudBuyTip.
                CameraUtils.setCloudEnable(camera, CloudFragment.this);
                CAEventReporter.setCameraEvent("CACloudInstantOpen");
            }
        });
        localStoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CloudPaymentActivity.class);
                intent.putExtra("OID", oid);
                getActivity().startActivity(intent);
                isGoCloud = true;
            }
        });
        calendarImage.setVisibility(View.GONE);
        calendarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar entries are walked from the end, so the popup lists the newest day
                // first. Each item gets a year-month title and a month-day label cut from the
                // yyyyMMdd string.
                List<CalendarChooseData> dateList = new ArrayList<>();
                if(cloudCalendar != null && !cloudCalendar.getCalendar().isEmpty()){
                    for(int index = cloudCalendar.getCalendar().size() - 1; index >= 0; index--){
                        CalendarChooseData data = new CalendarChooseData();
                        String year = cloudCalendar.getCalendar().get(index).substring(0, 4) + getString(R.string.zhc_camera_year) + cloudCalendar.getCalendar().get(index).substring(4, 6) + getString(R.string.zhc_camera_month_end);
                        String month = cloudCalendar.getCalendar().get(index).substring(4, 6) + getString(R.string.zhc_camera_month) + cloudCalendar.getCalendar().get(index).substring(6, 8) + getString(R.string.zhc_camera_day_end);
                        data.setDateTitle(year);
                        data.setDateDay(month);
                        data.setHead(!year.equals(""));
                        data.setDate(cloudCalendar.getCalendar().get(index));
                        dateList.add(data);
                    }
                }
                CalendarChoosePW pw = new CalendarChoosePW(getActivity(), dateList);
                pw.setCurrentDate(currentDate);
                pw.setCalendarClickListener(new CalendarChoosePW.CalendarClickListener() {
                    @Override
                    public void choose(String date) {
                        // 选择某一天的录像
                        pageMode = 0;
                        currentDate = date.replace("-", "");
                        imageList.clear();
                        lsv.scrollToPosition(0);
                        showStateView(STATE_SEARCH);
                        selectDate(date);
                        pw.dismiss();
                    }
                });
                pw.show();
            }
        });
        //FAQ
        String url = getString(R.string.cloud_buy_what_is);
        SpannableString spannable = new SpannableString(url);
        String httpUrl = AppApplication.getServerInfo().getCloudstoragehelpurl();
        if (TextUtils.isEmpty(httpUrl)) {
            httpUrl = getString(R.string.cloud_faq);
        }
        spannable.setSpan(new URLSpanNoUnderline(httpUrl), 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.url_color_blue)), 0, url.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noBuyLinkText.setText(spannable);
        // LinkMovementMethod is needed for the URL span to react to taps.
        noBuyLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        // Fetches the storage calendar with no callback, so the reply only fills cloudCalendar and
        // mhasRecord and updates the calendar icon.
        getCalendar(null);
        EventBus.getDefault().post(new ShowTitleView(getResources().getString(R.string.cloud_storage)));
        return rootView;
    }

    /**
     * Per yyyy-MM-dd day, whether every listed row of that day was checked in the last delete.
     * True entries stay until a remove-storage-calendar reply clears them.
     */
    public final HashMap<String, Boolean> checkedDates = new HashMap<>();

    /**
     * Runs after a successful delete. It walks imageList from the end so index removals do not
     * skip rows, drops each checked row and its matching group, then leaves edit mode. It also
     * asks the server to remove calendar days whose listed rows were all deleted.
     */
    private void removeCheckedItems() {
        List<String> dates = new ArrayList<>();
        int size = imageList.size();
        // The oldest day listed may go on below the last page loaded, so with several days it is
        // not taken as fully deleted.
        String oldestDay = size > 0 ? imageList.get(size - 1).getDetailTime().split(" ")[0] : null;
        for (int index = size - 1; index >= 0; index--) {
            String date = imageList.get(index).getDetailTime().split(" ")[0];
            if (imageList.get(index).isCheck()) {
                // A day starts as true at its first checked row, but any unchecked row of that day
                // sets it false and a later checked row cannot set it back.
                if(!checkedDates.containsKey(date)){
                    checkedDates.put(date, true);
                }
                if (!dates.contains(date)) {
                    dates.add(date);
                }
                // The group is matched by formatting its start second the same way as the row's
                // detail time, and only the first match is removed.
                for (TsGroup item : tsGroups) {
                    String time = CameraUtils.getAssignTimezoneDate(oid, item.getStreamts() * 1000, "yyyy-MM-dd HH:mm:ss");
                    if (time.equals(imageList.get(index).getDetailTime())) {
                        tsGroups.remove(item);
                        break;
                    }
                }
                imageList.remove(index);
            }else{
                checkedDates.put(date, false);
            }
        }
        EventBus.getDefault().post(new ShowDeleteView(false));
        adapter.getEditorMap().clear();
        gridRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        adapter.setMlist(imageList);
        adapter.notifyDataSetChanged();
        calendarImage.setVisibility(camera.getCloudStorageSetting().isEnabled() && cloudCalendar != null && !cloudCalendar.getCalendar().isEmpty()? View.VISIBLE : View.GONE);
        // If nothing is left, the newest page is requested so the grid can refill.
        if(imageList.isEmpty()){
            pageMode = 1;
            requestTsGroupsByPage(System.currentTimeMillis());
        }
        // With one affected day, it is removed from the calendar when fully deleted. With several
        // days, the oldest listed day is kept, as explained above.
        if(dates.size() == 1){
            if(checkedDates.get(dates.get(0))){
                removeCalendar(dates.get(0).replace("-", ""));
            }
        }else{
            for(int i = 0; i < dates.size(); i++){
                if(checkedDates.get(dates.get(i)) && !dates.get(i).equals(oldestDay)){
                    removeCalendar(dates.get(i).replace("-", ""));
                }
            }
        }
        // False entries are dropped here; true entries stay for the remove-storage-calendar reply
        // to consume.
        Iterator<String> it = checkedDates.keySet().iterator();
        while (it.hasNext()){
            String time = it.next();
            if(!checkedDates.get(time)){
                it.remove();
            }
        }
    }

    private void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshDevMessage());
    }

    /**
     * Starts a fresh single-list load anchored at ts; initCloudBuyTip passes the current time in
     * seconds.
     */
    private void loadLatest(long ts) {
        pageMode = 0;
        requestTsGroupsByPage(ts);
    }

    /**
     * Shows the spinner while the current cloud packages are fetched; the reply sets reserveDays
     * and calls initCloudBuyTip again.
     */
    private void requestCloudPackages() {
        showStateView(STATE_SEARCH);
        HttpAdapterManger.getCameraRequest().getCloudPkgType(AppApplication.devHostPresenter.getDevHost(camera.getOid()), true, new ZResponse("/api/v3/cloud/get-cloud-storage-curpkgs", CloudFragment.this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Request code 1 returns rows removed on another screen; every imageList row with a
        // matching stream is dropped, walking backwards so removal by index stays correct.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("data")) {
                ArrayList<PhoneImageListData> phonedata = (ArrayList<PhoneImageListData>) data.getSerializableExtra("data");
                if(phonedata != null && !phonedata.isEmpty()){
                    for (PhoneImageListData item : phonedata){
                        for (int index = imageList.size() - 1; index >= 0; index--){
                            if(item.getStream().equals(imageList.get(index).getStream())){
                                imageList.remove(index);
                            }
                        }
                    }
                    adapter.setMlist(imageList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Resets the retry count each time the flag is set, so each wait gets a full set of retries.
     */
    public void setReflashCamer(boolean reflashCamera) {
        reflashRetries = 0;
        this.reflashCamera = reflashCamera;
    }

    public boolean isReflashCamer() {
        return reflashCamera;
    }

    /**
     * Decides which panel or list to show. It may return early to wait for fresh camera data or
     * for the package reply; both paths call it again later.
     */
    public void initCloudBuyTip() {
        if (camera == null) {
            showStateView(STATE_NET_ERROR);
            return;
        }
        if (isReflashCamer()) {
            // The post-increment lets counts 0 to 3 through, so four attempts are made before the
            // flag is dropped and the stored camera is used as is.
            if (reflashRetries++ <= 3) {
                // Forces the reserve days to be fetched again for the new camera data.
                reserveDays = -1;
                final DevHost devHost = AppApplication.devHostPresenter.getDevHost(oid);
                if (devHost == null) {
                    return;
                }
                Camera cameraResult = (Camera) devHost.getResideUserData();
                // An unchanged expiry means the host has not refreshed yet, so a device refresh is
                // scheduled and the check stops for now.
                if (cameraResult == null || cameraResult.getCloudStorageSetting().getExpire().equals(camera.getCloudStorageSetting().getExpire())) {
                    showSearchThenRefresh();
                    return;
                }
                camera = cameraResult;
                setReflashCamer(false);
            } else {
                setReflashCamer(false);
            }
        }
        long expire = camera.getCloudStorageSetting().getExpire();
        // An expiry of -1 means no package was ever bought.
        if (expire == -1) {
            updateCloudStatusView(CloudState.NOBUY);
        } else {
            if (reserveDays < 0) {
                requestCloudPackages();
                return;
            }
            // Recordings are kept for reserveDays after expiry. With 7 days the cut-off is
            // 604,800,000 ms before today's midnight; an expiry older than that is OVERDUE.
            long pkg_expire = todayStart - (long) reserveDays * 86400000;
            if (pkg_expire > expire) {
                updateCloudStatusView(CloudState.OVERDUE);
            } else {
                if (!camera.getCloudStorageSetting().isEnabled()) {
                    updateCloudStatusView(CloudState.NOOPEN);
                } else {
                    // Expired but still inside the reserve window: the list is shown with the
                    // header row.
                    hasHeader = todayStart >= expire;
                    adapter.setHasHeader(hasHeader);
                    updateCloudStatusView(CloudState.OK);
                    loadLatest(System.currentTimeMillis() / 1000);
                }
            }
        }
    }

    @Override
    public void onSuccess(String api, Object content) {
        tipDialog.dismiss();
        switch (api) {
            // reserveDays comes from the last package in the current list. An empty list, or any
            // failure reading it, gives 0, which still lets the re-run of initCloudBuyTip proceed.
            case "/api/v3/cloud/get-cloud-storage-curpkgs":
                try {
                    CameraCloudStorageValiditys cloudStorageValiditys = (CameraCloudStorageValiditys) content;
                    int count = cloudStorageValiditys.getCurCloudStorageValiditys().size();
                    reserveDays = count > 0 ? ((CameraCloudStorageReservedays) cloudStorageValiditys.getCurCloudStorageValiditys().get(count - 1)).getReservedays() : 0;
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    reserveDays = 0;
                }
                initCloudBuyTip();
                break;
            case "/api/v3/set-cloud-storage-setting":
                Toast.makeText(AppApplication.getInstance(), R.string.suc_enable, Toast.LENGTH_SHORT).show();
                // Enabled is set on the local camera object as well, so the re-run below takes the
                // list path without waiting for a device refresh.
                camera.getCloudStorageSetting().setEnabled(true);
                EventBus.getDefault().post(new RefreshDevMessage());
                initCloudBuyTip();
                break;
            case "/api/v3/cloud/get-camera-tsgroups":
                tipDialog.dismiss();
                // Both pull widgets are finished whichever one started the request.
                scrollRefresh.onRefreshComplete();
                gridRefresh.onRefreshComplete();
                calendarImage.setVisibility(camera.getCloudStorageSetting().isEnabled() && cloudCalendar != null && !cloudCalendar.getCalendar().isEmpty() ? View.VISIBLE : View.GONE);
                try {
                    List<TsGroup> cloudGroups = ((TsListGroups) content).getTsgroups();
                    // Groups under 2 seconds are dropped before merging. The adapter's list is
                    // cleared only when data arrived, since buildImageList rebuilds imageList from
                    // tsGroups anyway.
                    removeShortGroups(cloudGroups);
                    if (cloudGroups != null && !cloudGroups.isEmpty()) {
                        adapter.clearList();
                    }
                    if (pageMode == 0) {
                        tsGroups.clear();
                        if (cloudGroups != null && !cloudGroups.isEmpty()) {
                            tsGroups.addAll(cloudGroups);
                        } else {
                            String date = selectedDate.replaceAll("-", "");
                            if(mhasRecord.containsKey(date)){
                                checkedDates.put(selectedDate, true);
                                removeCalendar(date);
                            }
                        }
                    } else if (pageMode == 1) {
                        if (cloudGroups != null && !cloudGroups.isEmpty()) {
                            tsGroups.addAll(cloudGroups);
                        }
                    } else if (pageMode == 2) {
                        if (cloudGroups != null && !cloudGroups.isEmpty()) {
                            // Newer-day groups are put in front, though buildImageList sorts them
                            // again.
                            tsGroups.addAll(0, cloudGroups);
                        } else {
                            String date = selectedDate.replaceAll("-", "");
                            if(mhasRecord.containsKey(date)){
                                checkedDates.put(selectedDate, true);
                                removeCalendar(date);
                            }
                        }
                    }
                    buildImageList();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    // Any failure while merging goes to the shared error handler with the host
                    // activity.
                    ExceptionHandler.handleError(getActivity(), e);
                }
                break;
            // The delete succeeded, so it is reported by its kind and the checked rows are removed
            // locally.
            case "/api/v3/cloud/remove-camera-tsgroups":
                reportDelete(deleteMode);
                removeCheckedItems();
                Toast.makeText(AppApplication.getInstance(), getString(R.string.delete_suc), Toast.LENGTH_SHORT).show();
                tipDialog.dismiss();
                break;
            case "/api/v3/cloud/get-storage-calendar":
                tipDialog.dismiss();
                if (content != null) {
                    cloudCalendar = (CameraCloudCalender) content;
                    mhasRecord.clear();
                    // yyyyMMdd strings sort lexically in date order, which the neighbour lookups
                    // in the pull handlers depend on.
                    Collections.sort(cloudCalendar.getCalendar(), new Comparator<String>() {
                        @Override
                        public int compare(String s, String t1) {
                            return s.compareTo(t1);
                        }
                    });
                    for (String time : cloudCalendar.getCalendar()) {
                        mhasRecord.put(time, true);
                    }
                    if (calendarCallback != null) {
                        calendarCallback.onResult(mhasRecord);
                        calendarCallback = null;
                    }
                    calendarImage.setVisibility(camera.getCloudStorageSetting().isEnabled() && cloudCalendar != null && !cloudCalendar.getCalendar().isEmpty() ? View.VISIBLE : View.GONE);
                }
                break;
            // In single-day mode only the selected day is dropped from mhasRecord. Otherwise every
            // day recorded by removeCheckedItems leaves both mhasRecord and the calendar, and
            // checkedDates is emptied.
            case "/api/v3/cloud/remove-storage-calendar":
                if(pageMode == 0){
                    String date = selectedDate.replaceAll("-", "");
                    if(mhasRecord.containsKey(date)){
                        mhasRecord.remove(date);
                        checkedDates.remove(selectedDate);
                    }
                }else {
                    for(String time : checkedDates.keySet()){
                        mhasRecord.remove(time.replace("-", ""));
                        cloudCalendar.getCalendar().remove(time.replace("-", ""));
                    }
                    checkedDates.clear();
                }
                calendarImage.setVisibility(camera.getCloudStorageSetting().isEnabled() && cloudCalendar != null && !cloudCalendar.getCalendar().isEmpty() ? View.VISIBLE : View.GONE);
                break;
        }
    }
    @Override
    public void onError(String api, int errorCode) {
        tipDialog.dismiss();
        switch (api) {
            case "/api/v3/cloud/get-cloud-storage-curpkgs":
            case "/api/v3/set-cloud-storage-setting":
            // On failure of a package, enable or list request, the refresh spinners stop; the
            // error panel is shown only when nothing is listed, so loaded rows stay visible.
            case "/api/v3/cloud/get-camera-tsgroups":
                scrollRefresh.onRefreshComplete();
                gridRefresh.onRefreshComplete();
                if (adapter.getMlist().isEmpty()) {
                    showStateView(STATE_NET_ERROR);
                }
                break;
            case "/api/v3/cloud/remove-camera-tsgroups":
                if (adapter.getMlist().isEmpty()) {
                    showStateView(STATE_NET_ERROR);
                }
                break;
            case "/api/v3/cloud/get-storage-calendar":
                tipDialog.dismiss();
                // The callback still gets the current map on error but is not cleared, so a later
                // calendar reply calls it again.
                if (calendarCallback != null) {
                    calendarCallback.onResult(mhasRecord);
                }
                break;
        }
    }

    /**
     * clear() zeroes every field and set(year, month, day) leaves the time at 00:00:00.000 in the
     * device time zone.
     */
    public void resetToday() {
        Calendar todayCalendar = Calendar.getInstance();
        int year = todayCalendar.get(Calendar.YEAR);
        int month = todayCalendar.get(Calendar.MONTH);
        int day = todayCalendar.get(Calendar.DAY_OF_MONTH);
        todayCalendar.clear();
        todayCalendar.set(year, month, day);
        todayStart = todayCalendar.getTimeInMillis();
    }

    /**
     * Builds the playback URL as the m3u8 base plus the tsinfos path plus the query CylaRo builds
     * from the host's ak and the oid and stream params. A missing host gives an empty ak.
     */
    private String buildPlayUrl(String stream) {
        Map<String, String> params = new HashMap<>();
        params.put("oid", oid);
        params.put("stream", stream);
        String m3u8url = AppApplication.getServerInfo().getM3u8url();
        ZDevHost devHost = AppApplication.devHostPresenter.getDevHost(oid);
        String url = m3u8url
                + "/api/v3/cloud/get-camera-tsinfos" + "?"
                + CylaRo.getInstence().getBusinessQuery(
                "/api/v3/cloud/get-camera-tsinfos",
                devHost != null ? devHost.getAk() : "",
                params);
        return url;
    }

    /**
     * dayOffset is the count of whole days from the parsed date to today's midnight, both in
     * device time. Two days back gives 172,800,000 / 86,400,000 = 2. A span crossing a clock shift
     * that is one hour short or long still rounds to 2.
     */
    private void selectDate(String date) {
        try {
            // On a parse failure selectedDate and dayOffset keep their previous values, and the
            // request below still runs.
            Date parsed = dateFormat.parse(date);
            long ts = todayStart - parsed.getTime();
            selectedDate = date;
            dayOffset = Math.round(ts / 86400000.0);
        } catch (ParseException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        requestTsGroups(dayOffset);
    }

    public long dayOffset;

    /**
     * Asks for one page of PAGE_SIZE groups anchored at ts; the reply goes to the tsgroups branch,
     * where pageMode decides the merge.
     */
    private void requestTsGroupsByPage(long ts) {
        HttpAdapterManger.getCloudRequest().getTsGroupsByPage(AppApplication.devHostPresenter.getDevHost(oid), ts, 1, PAGE_SIZE, new ZResponse("/api/v3/cloud/get-camera-tsgroups", CloudFragment.this));
    }

    private void requestTsGroups(long offset) {
        // Asks for the groups of the day dayOffset days back, passing the camera's stored time
        // zone offset times 1000. The offset string must exist for oid and parse as an integer.
        HttpAdapterManger.getCloudRequest().getTsGroups(AppApplication.devHostPresenter.getDevHost(oid), offset, Integer.valueOf(Utils.timezoneOffset.get(oid)) * 1000, new ZResponse("/api/v3/cloud/get-camera-tsgroups", CloudFragment.this));
    }

    /**
     * Advances the index only when nothing was removed, so consecutive short groups are all
     * checked; group times are seconds, so a span of 0 or 1 is dropped.
     */
    private void removeShortGroups(List<TsGroup> cloudGroups) {
        for (int index = 0; index < cloudGroups.size(); ) {
            TsGroup group = cloudGroups.get(index);
            if (group.getStreamte() - group.getStreamts() < 2) {
                cloudGroups.remove(index);
            } else {
                index++;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only runs after the payment screen was opened from here, and re-checks once.
        if (isGoCloud) {
            initCloudBuyTip();
            isGoCloud = false;
        }
    }

    @Override
    public void onDestroy() {
        stopLoadingAnimation();
        super.onDestroy();

    }

    /**
     * Mode 0 deletes a whole time span from startTime for duration; mode 1 deletes the checked
     * rows' streams and first warns if none are checked. The menu is rebuilt and the dialog text
     * set for every mode, but other modes send nothing.
     */
    public void delSelOrWhole(int mode, long startTime, long duration) {
        getActivity().supportInvalidateOptionsMenu();
        tipDialog.changeTipWhenShowing(getString(R.string.deleting));
        if (mode == 0) {
            deleteMode = 0;
            tipDialog.show();
            HttpAdapterManger.getCloudRequest().setDelTsgroups(AppApplication.devHostPresenter.getDevHost(oid), startTime, duration, new ZResponse("/api/v3/cloud/remove-camera-tsgroups", this));
            // 删除  全天数据
        } else if (mode == 1) {
            if (isNothingChecked()) {
                Toast.makeText(getActivity(), R.string.nothing_chosed, Toast.LENGTH_SHORT).show();
            } else {
                JSONArray streams = getCheckedStreams();
                deleteMode = 1;
                tipDialog.show();
                HttpAdapterManger.getCloudRequest().setDelTsgroups(AppApplication.devHostPresenter.getDevHost(oid), streams, new ZResponse("/api/v3/cloud/remove-camera-tsgroups", this));
                // 删除  多选
            }
        }
    }

    /**
     * Streams of the checked rows in list order, newest first.
     */
    private JSONArray getCheckedStreams() {
        JSONArray streams = new JSONArray();
        for (int index = 0; index < imageList.size(); index++) {
            if (imageList.get(index).isCheck()) {
                streams.put(imageList.get(index).getStream());
            }
        }
        return streams;
    }

    public boolean hasResourse() {

        return !imageList.isEmpty();

    }

    public boolean isNothingChecked() {
        for (int index = 0; index < imageList.size(); index++) {
            if (imageList.get(index).isCheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches the storage calendar; the callback, which may be null, gets the reply once through
     * onSuccess or onError.
     */
    public void getCalendar(Historicalimage.CalendarInterface calendarInterface) {
        calendarCallback = calendarInterface;
        HttpAdapterManger.getCameraRequest().getCloudCalendar(AppApplication.devHostPresenter.getDevHost(camera.getOid()), new ZResponse("/api/v3/cloud/get-storage-calendar", this));
    }

    /**
     * Leaves selection mode and unchecks every row; days marked in the adapter's editor map are
     * left as they are.
     */
    public void menu_cancle() {
        isDeleting = false;
        getActivity().supportInvalidateOptionsMenu();
        for (int index = 0; index < imageList.size(); index++) {
            imageList.get(index).setIsCheck(false);
        }
        adapter.notifyDataSetChanged();
    }

    public void menu_select_all() {
        for (int index = 0; index < imageList.size(); index++) {
            imageList.get(index).setIsCheck(true);
        }
        adapter.notifyDataSetChanged();
    }

    public void menu_edit() {
        isDeleting = true;
        getActivity().supportInvalidateOptionsMenu();
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode and clears checks without notifying the adapter, so the caller must refresh
     * the view.
     */
    public void clearDataMap() {
        if (adapter.getEditorMap().size() != 0) {
            adapter.getEditorMap().clear();
        }
        if (imageList.size() != 0) {
            for (PhoneImageListData item : imageList) {
                item.setIsCheck(false);
            }
        }
    }

    /**
     * Takes the day as yyyyMMdd; the remove-storage-calendar reply updates the local calendar and
     * maps.
     */
    public void removeCalendar(String date) {
        HttpAdapterManger.getCameraRequest().removeCloudCalendar(AppApplication.devHostPresenter.getDevHost(oid), date, new ZResponse("/api/v3/cloud/remove-storage-calendar", this));
    }
}
