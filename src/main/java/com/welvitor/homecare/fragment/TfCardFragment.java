/*
 * Shows the photos and videos on a camera's memory card, read over UPnP from the camera's media
 * server on the local network, in a grid grouped under hour headers. On creation it reads the
 * camera details from the host activity's intent and, when an IP is given, starts a UPnP scan of
 * that address. onCreateView then either shows a fixed status (offline, asleep, card missing or
 * faulty, not on the same LAN) or polls with myRunnable until the media server's ContentDirectory
 * can be browsed, and then browses the whole card. When the user picks a date, searchSelectDay
 * picks the matching day folders from that browse and hands them to SearchSelectDayListCallback.
 * buildDayImageList then turns the day's files into grid entries, either directly or through
 * handlerSearcSelectDayListEnd.
 */
package com.welvitor.homecare.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.adapter.PhoneTFCardBaseAdapter;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.upnp.ImageContentItem;
import com.welvitor.homecare.utils.upnp.SearchDayListBrowseCallback;
import com.welvitor.homecare.utils.upnp.SearchFilesContents;
import com.welvitor.homecare.utils.upnp.SearchFolderContents;
import com.welvitor.homecare.utils.upnp.SearchSelectDayListCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.entity.DevData.Camera.Camera;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;

public class TfCardFragment extends Fragment {
    public static final String TAG = TfCardFragment.class.getSimpleName();
    public static boolean hasSearching = false;
    public static boolean stopSearching = false;

    /**
     * Entries built from the current day's files, newest title first; buildDayImageList rebuilds
     * this list from scratch on each call.
     */
    public final ArrayList<PhoneImageListData> dayImageList = new ArrayList<>();
    /**
     * Bound to the looper of the thread that creates the fragment, so posted polls and list builds
     * run on that thread.
     */
    public final Handler handler = new Handler();
    private myRunnable pollRunnable;
    /**
     * Holds the folders that match the selected day and the files found in them; it is reused and
     * cleared for each new date.
     */
    public final SearchFolderContents dayFolders = new SearchFolderContents();
    public Camera camera;
    public Historicalimage historicalActivity;
    public Device device;
    public PhoneTFCardBaseAdapter adapter;
    public String cameraId;
    public String cameraIp;
    public StickyGridHeadersGridView gridView;
    /**
     * One third of the screen width in pixels, e.g. 1080 / 3 = 360, passed to the adapter for its
     * cells.
     */
    public int itemWidth;
    public TextView statusText;
    public LinearLayout infoLayout;
    public ImageView statusImage;
    public AnimationDrawable loadingAnimation;
    public ImageView loadingImage;
    /**
     * Set once polling finds a server whose ContentDirectory offers Browse.
     */
    public boolean mediaServerReady;
    public boolean online;
    /**
     * The list the adapter shows. A successful result replaces it with a new copy of dayImageList,
     * so later clears of dayImageList leave the shown list as it is.
     */
    public ArrayList<PhoneImageListData> displayList = new ArrayList<>();
    /**
     * Last date searched, in the host's format; searchSelectDay ignores a repeat request for this
     * date.
     */
    public String selectedDate;
    /**
     * Browse state for the whole card, created in searchDayList; it stays null until then, and
     * searchSelectDay does nothing while it is null.
     */
    public SearchFilesContents searchFiles;
    /**
     * Card state from the "tfcard" extra, -1 when the extra is absent; onCreateView shows a status
     * for 0, -1, 1 and 3 and goes on to search for any other value.
     */
    public int tfCardState;

    public static TfCardFragment newInstance() {
        return new TfCardFragment();
    }

    /**
     * The host activity is cast and cached, and cast again whenever the host changes, so this
     * fragment must be hosted by Historicalimage.
     */
    private String fetchSelectedTime() {
        if (historicalActivity != getActivity())
            historicalActivity = (Historicalimage) getActivity();
        return historicalActivity.getSelectTime();
    }

    private void initData() {
        // The "camera" extra must be present whenever "online" is true, because onCreateView
        // dereferences camera in that case.
        cameraId = getActivity().getIntent().getStringExtra("cid");
        tfCardState = getActivity().getIntent().getIntExtra("tfcard", -1);
        online = getActivity().getIntent().getBooleanExtra("online", false);
        cameraIp = getActivity().getIntent().getStringExtra("ip");
        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int i = metrics.widthPixels;
        itemWidth = i / 3;
        // With a known IP, the global scan target is set and the LAN camera list is cleared before
        // a scan of that address starts, so a fresh lookup is under way before onCreateView begins
        // polling.
        if (!TextUtils.isEmpty(cameraIp)) {
            AppApplication.UpnpScanByIp = cameraIp;
            AppApplication.cameraInLan.clear();
            AppApplication.getInstance().startUpnpByIp(cameraIp);
        }
        // Starting with no device sends onCreateView down the polling path instead of browsing
        // directly.
        device = null;
    }

    public void handlerSearcSelectDayListEnd() {
        // Posting at the front of the queue runs buildDayImageList on the handler's thread ahead
        // of any pending polls, so this method can be called from another thread while views are
        // still touched only on the handler's thread.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                buildDayImageList();
            }
        });
    }

    /**
     * True only when the camera has a stored gateway MAC, the phone is on Wi-Fi, and the phone's
     * gateway MAC equals the camera's, so both sit behind the same gateway.
     */
    public boolean isInSameLan() {
        return camera != null && camera.getCameraState().getGwmac() != null && Connectivity.isConnectedWifi(getActivity()) && camera.getCameraState().getGwmac().equals(Connectivity.getGateWayMac
                (getActivity()));
    }

    /**
     * Sorts the day's files by title, parses each title's fixed timestamp positions, groups the
     * entries into hour sections and inserts each at index 0, so the ascending sort ends up as a
     * list from latest to earliest. An empty file list shows the no-content state.
     */
    private void buildDayImageList() {

        dayImageList.clear();
        if (!dayFolders.getmCurDayFileList().isEmpty()) {
            dayImageList.clear();

            // Titles are compared from index 5 on, ignoring case. A title shorter than 5
            // characters, including the "" that titleOf returns for a missing item, throws in
            // substring; the exception is caught and the whole title is compared instead.
            Collections.sort(dayFolders.getmCurDayFileList(), new Comparator<ImageContentItem>() {

                @Override
                public int compare(ImageContentItem imageContentItem1, ImageContentItem imageContentItem2) {

                    String titile1 = titleOf(imageContentItem1);
                    String titile2 = titleOf(imageContentItem2);
                    try {
                        titile1 = titile1.substring(5);
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) e.printStackTrace();
                    }
                    try {
                        titile2 = titile2.substring(5);
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) e.printStackTrace();
                    }

                    return titile1.compareToIgnoreCase(titile2);
                }
            });

            // Maps each hour header to a section number. Numbers are handed out 1, 2, 3 in the
            // order hours first appear in the ascending sort, so entries of the same hour share a
            // section.
            Map<String, Integer> mapTime = new HashMap<String, Integer>();
            int section = 1;
            for (ImageContentItem item : dayFolders.getmCurDayFileList()) {
                DIDLObject obj = item.getItem();
                if (obj == null || obj.getResources() == null)
                    continue;
                String title = obj.getTitle();
                // Titles under 19 characters lack the full timestamp and are skipped, which keeps
                // the substring calls below in range.
                if (title.length() < 19)
                    continue;
                // Characters 5 to 18 hold year (4), month, day, hour, minute and second; a title
                // with "YYYYMMDDhhmmss" from index 5 gives headTime "hh:00", detail time
                // "YYYY-MM-DD hh:mm:ss" and minute "hh:mm".
                String serializableTime = title.substring(13, 15) + ":00";//小时
                String time = title.substring(5, 9) + "-" + title.substring(9, 11) + "-" + title.substring(11, 13) + " " + title.substring(13, 15) + ":" + title.substring(15, 17) + ":" + title.substring(17, 19);

                List<Res> resources = obj.getResources();
                if (resources != null) {

                    int num = resources.size();
                    PhoneImageListData data = new PhoneImageListData();
                    data.setDetailTime(time);
                    data.setHeadTime(serializableTime);
                    data.setMinute(title.substring(13, 15) + ":" + title.substring(15, 17));

                    // The section number is taken before it is known whether the entry is kept, so
                    // a dropped item can leave a gap in the numbering.
                    if (!mapTime.containsKey(serializableTime)) {
                        data.setSection(section);
                        mapTime.put(serializableTime, section);

                        section++;
                    } else {
                        data.setSection(mapTime.get(serializableTime));
                    }
                    // With several resources, the last image and the last video resource each win.
                    // The entry is marked type 3 and is kept only if a video path was found.
                    if (1 < num) {
                        data.setRestype(3);
                        for (int itmeIndex = 0; itmeIndex < num; itmeIndex++) {
                            Res res = resources.get(itmeIndex);
                            String type = res.getProtocolInfo().getContentFormatMimeType().getType();
                            if (type.contains("image"))
                                data.setImagePath(resources.get(itmeIndex).getValue());
                            else if (type.contains("video"))
                                data.setVideoPath(resources.get(itmeIndex).getValue());
                        }
                        if (data.getVideoPath() != null)
                            dayImageList.add(0, data);
                    } else if (1 == num) {
                        String contentForm = obj.getFirstResource().getProtocolInfo().getContentFormatMimeType().getType();
                        if (contentForm.contains("image")) {
                            data.setRestype(2);
                            data.setImagePath(obj.getFirstResource().getValue());
                            dayImageList.add(0, data);
                        } else if (contentForm.contains("video")) {
                            data.setRestype(3);
                            data.setVideoPath(obj.getFirstResource().getValue());
                            dayImageList.add(0, data);
                        }
                    }
                }
            }
            // foundData is true whenever files existed, even if every one was skipped; showResult
            // then shows an empty grid instead of the no-content message.
            showResult(true);
        } else {
            showResult(false);
        }
    }

    /**
     * Never returns null: a missing item, DIDL object or title becomes "", so the comparator's
     * substring calls fail into its catch rather than throwing a NullPointerException.
     */
    private String titleOf(ImageContentItem imageContentItem) {

        if (imageContentItem == null)
            return "";
        DIDLObject didlObject = imageContentItem.getItem();

        if (didlObject == null)
            return "";
        String title = didlObject.getTitle();
        return title != null ? title : "";
    }

    /**
     * Hides the spinner and either shows the grid with a fresh copy of dayImageList, or hides the
     * grid and shows the empty-day icon and message.
     */
    private void showResult(boolean foundData) {
        loadingImage.setVisibility(View.GONE);
        if (foundData) {
            if (!dayImageList.isEmpty()) {
                displayList = new ArrayList<>(dayImageList);
                adapter.setMlist(displayList);
            } else {
                displayList.clear();
            }
            gridView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            gridView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.VISIBLE);
            statusImage.setImageResource(R.drawable.no_folder);
            statusText.setText(getString(R.string.history_today_nothon));
        }
    }

    /**
     * Shows the searching state and submits a browse of the whole card, starting from the
     * ContentDirectory root, to the Cling control point, which runs it asynchronously. Any failure
     * while building or submitting it goes to ExceptionHandler instead of propagating.
     */
    private void searchDayList(Service contentService) {
        try {
            NewLog.debug("tltest", "searchDayList set SearchDayListBrowseCallback");
            showSearchingState();
            // Assigning searchFiles here is what lets getHashDaty and searchSelectDay work
            // afterwards.
            searchFiles = new SearchFilesContents(contentService, createRootContainer(contentService));
            AppApplication.getInstance().upnpScanner.getUpnpService()
                    .getControlPoint().execute(new SearchDayListBrowseCallback(getActivity
                    (), this, searchFiles));
        } catch (Exception e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
            ExceptionHandler.handleError(getActivity(), e);
        }
    }

    /**
     * Shows the info area with the spinner and the searching text and hides the status icon and
     * grid; it runs before each browse.
     */
    private void showSearchingState() {

        infoLayout.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        statusText.setText(R.string.search_upnp);
        statusImage.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    /**
     * Id "0" is the root object of a UPnP ContentDirectory, so browsing starts at the top of the
     * server's tree; the title only labels it with the device's display name.
     */
    public Container createRootContainer(final Service contentService) {

        Container rootContainer = new Container();
        rootContainer.setId("0");
        rootContainer.setTitle("Content Directory on " + contentService.getDevice().getDisplayString());
        return rootContainer;
    }

    /*
     * return null,表示搜索，别的界面连接服务失败，没有执行搜索逻辑，或搜索还没完成
     */
    public HashMap<String, Boolean> getHashDaty() {

        if (null != searchFiles)
            return searchFiles.getmFolderDayList();
        else
            return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps searchFiles, selectedDate, device and the lists across
        // configuration changes, and onCreate, and so initData, runs only for a new instance.
        setHasOptionsMenu(false);
        setMenuVisibility(false);
        setRetainInstance(true);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up again on each call because a retained fragment outlives its views;
        // displayList carries over, so a rebuilt adapter starts with the previous results.
        View v = inflater.inflate(R.layout.fragment_tfcard, container, false);

        statusText = (TextView) v.findViewById(R.id.notInLan);
        infoLayout = (LinearLayout) v.findViewById(R.id.tfcard_ly_info);
        statusImage = (ImageView) v.findViewById(R.id.tfcard_img);
        gridView = (StickyGridHeadersGridView) v.findViewById(R.id.content_grid);
        adapter = new PhoneTFCardBaseAdapter(getActivity(), displayList, gridView, itemWidth);
        gridView.setAdapter(adapter);
        gridView.setHeadersIgnorePadding(true);
        gridView.setCanHeadDispach(false);
        loadingImage = (ImageView) v.findViewById(R.id.processing);
        // Only the last branch goes on to search: the camera is online, awake, has a card state
        // outside 0, -1, 1 and 3, and is on the same LAN.
        if (!online) {
            statusText.setText(R.string.dlna_camera_not_online);
            statusText.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            statusImage.setImageResource(R.drawable.offline);
        } else {
            // camera must be non-null here; when online is true the intent is expected to carry
            // it.
            if (camera.getCameraState().isAnylock()) {
                statusText.setText(R.string.dlna_camera_sleep);
                statusText.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.GONE);
                loadingImage.setVisibility(View.GONE);
                statusImage.setImageResource(R.drawable.offline);
            } else if (tfCardState == 0 || tfCardState == -1) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.dlna_unknown_tfcard);
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.tf_wrong);
                loadingImage.setVisibility(View.GONE);
            } else if (tfCardState == 1) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.dlna_no_tfcard);
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.tf_none);
                loadingImage.setVisibility(View.GONE);
            } else if (tfCardState == 3) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.dlna_fault_tfcard);
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.tf_wrong);
                loadingImage.setVisibility(View.GONE);
            } else {
                if (!isInSameLan()) {
                    loadingImage.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.drawable.tf_no_network);
                    statusText.setText(R.string.not_in_lan);
                } else {
                    // device is null after initData, so this is the usual path: the first poll
                    // runs after 500 ms.
                    if (device == null) {
                        showSearchingState();
                        pollRunnable = new myRunnable();
                        handler.postDelayed(pollRunnable, 500);
                    } else {
                        // Reached when device was set before this view was created, such as a
                        // retained instance whose view is rebuilt after polling succeeded.
                        Service contentService = device.findService(new UDAServiceType("ContentDirectory"));
                        searchDayList(contentService);
                    }
                }
            }
        }
        // Runs on every branch; the processing image must hold an AnimationDrawable, or the cast
        // fails.
        startLoadingAnimation();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Stops the poll so myRunnable does not touch views that no longer exist. removeCallbacks
        // matches the same object that the runnable keeps reposting.
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
            pollRunnable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoadingAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startLoadingAnimation() {
        // The drawable is cast again only when the view, and so its drawable, is new;
        // setOneShot(false) makes the animation loop.
        if (loadingAnimation != loadingImage.getDrawable()) {
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            loadingAnimation.setOneShot(false);
        }
        loadingAnimation.start();
    }

    private void stopLoadingAnimation() {

        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    /**
     * 在upnp前台界面时点击日期搜索影像
     */
    public void searchSelectDay() {
        // Ignored when detached or finishing, because fetchSelectedTime casts and uses
        // getActivity().
        if (getActivity() == null || getActivity().isFinishing())
            return;

        String currentDate = fetchSelectedTime();
        // Asking again for the date already shown does nothing.
        if (null != selectedDate && selectedDate.equalsIgnoreCase(currentDate))
            return;
        if (null != searchFiles) {
            // The day search runs only while searchFiles reports isFirstSearch() as true;
            // otherwise the call returns without changing selectedDate.
            if (!searchFiles.isFirstSearch())
                return;
            showSearchingState();

            selectedDate = currentDate;

            dayFolders.clear();
            // Dashes are removed so the date can equal a folder title exactly, e.g. "YYYY-MM-DD"
            // becomes "YYYYMMDD".
            currentDate = currentDate.replace("-", "");
            dayFolders.getmCurDayFolderList().clear();

            // Video folders are added before image folders for the same day; both lists come from
            // the earlier whole-card browse.
            for (ImageContentItem item : searchFiles.getmVedioFolderList()) {
                DIDLObject obj = item.getContainer();
                if (obj != null && obj.getTitle().equals(currentDate))
                    dayFolders.getmCurDayFolderList().add(item);
            }
            for (ImageContentItem item : searchFiles.getmImageFolderList()) {
                DIDLObject obj = item.getContainer();
                if (obj != null && obj.getTitle().equals(currentDate))
                    dayFolders.getmCurDayFolderList().add(item);
            }

            // With matching folders their files are requested over UPnP; with none, the list is
            // built at once with no network request.
            if (!dayFolders.getmCurDayFolderList().isEmpty()) {
                NewLog.debug("tltest", "searchSelectDay set SearchSelectDayListCallback");
                AppApplication.getInstance().upnpScanner.getUpnpService()
                        .getControlPoint().execute(new SearchSelectDayListCallback(getActivity
                        (), this, dayFolders));
            } else {
                buildDayImageList();
            }
        }
    }

    /**
     * Polls every 500 ms for this camera's media server in AppApplication.mediaServerInLan, then
     * for its ContentDirectory service, then for that service's Browse action. Each missing step
     * reposts the runnable while retryCount is under 12, about 6 seconds in all. Success starts
     * searchDayList.
     */
    public class myRunnable implements Runnable {
        public final int maxRetries = 12;
        public int retryCount;
        public Service contentService;

        @Override
        public void run() {
            device = AppApplication.mediaServerInLan.get(cameraId);
            if (device == null && retryCount < maxRetries) {
                handler.postDelayed(this, 500);
                retryCount++;
                return;
            } else if (device != null) {

                contentService = device.findService(new UDAServiceType
                        ("ContentDirectory"));
                if (contentService == null && retryCount < maxRetries) {
                    handler.postDelayed(this, 500);
                    retryCount++;
                    return;
                } else if (contentService != null) {
                    if (contentService.getAction("Browse") == null && retryCount < maxRetries) {
                        handler.postDelayed(this, 500);
                        retryCount++;
                        return;
                    } else if (contentService.getAction("Browse") == null) {
                        device = null;
                    }
                } else
                    device = null;
            } else
                device = null;
            // After the 12 retries, each failing run restarts the IP scan when an IP is known and
            // reposts itself, so polling continues every 500 ms until onDestroyView. retryCount
            // stays at 12, so later runs skip the retry branches.
            if (device == null) {
                NewLog.debug("tltest", "获取数据失败");
                if (!TextUtils.isEmpty(cameraIp)) {
                    AppApplication.UpnpScanByIp = cameraIp;
                    AppApplication.cameraInLan.clear();
                    AppApplication.getInstance().startUpnpByIp
                            (cameraIp);
                }
                handler.postDelayed(this, 500);
            } else {
                mediaServerReady = true;
                searchDayList(contentService);
            }
        }
    }

}
