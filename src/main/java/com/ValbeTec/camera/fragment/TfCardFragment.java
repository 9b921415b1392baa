/*
 * Shows the pictures and videos stored on a camera's TF card, found over UPnP, as a grid grouped
 * by hour. onCreate reads the camera details from the host activity's intent and can start a UPnP
 * scan by IP. onCreateView shows an offline or card-status message, or starts a 500 ms poll
 * (myRunnable) that waits for the camera's ContentDirectory service. Once Browse is available,
 * searchDayList starts the day-list browse from root "0". searchSelectDay then gathers the
 * selected day's folders and browses them, and buildDayList turns the resulting files into the
 * rows the adapter shows.
 */
package com.ValbeTec.camera.fragment;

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

import com.ValbeTec.camera.activity.Historicalimage;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.upnp.ImageContentItem;
import com.ValbeTec.camera.utils.upnp.SearchDayListBrowseCallback;
import com.ValbeTec.camera.utils.upnp.SearchFilesContents;
import com.ValbeTec.camera.utils.upnp.SearchFolderContents;
import com.ValbeTec.camera.utils.upnp.SearchSelectDayListCallback;
import com.peltelin.LogSwitch;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.ValbeTec.camera.adapter.PhoneTFCardBaseAdapter;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.Log.NewLog;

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

public class TfCardFragment extends Fragment 
{

	public static final String TAG = TfCardFragment.class.getSimpleName();

	public String cameraId;
	/**
	 * Card state from the intent's "tfcard" extra; -1 when the extra is absent.
	 */
	public int tfCardStatus;
	public boolean isOnline;
	public Camera camera;
	public boolean serviceReady;
	public String cameraIp;

	// 网格控件
	public StickyGridHeadersGridView gridView;

	/**
	 * Holds the selected day's folders and the files browsed from them; it is reused for each
	 * search and cleared when a new day is chosen.
	 */
	public final SearchFolderContents folderContents = new SearchFolderContents();
	/**
	 * Handed to the adapter, and replaced or cleared in showResults so the adapter keeps pointing
	 * at the shown list.
	 */
	public ArrayList<PhoneImageListData> displayList = new ArrayList<PhoneImageListData>();
	public PhoneTFCardBaseAdapter adapter;

	/**
	 * Rows built by buildDayList; showResults copies them into displayList.
	 */
	public final ArrayList<PhoneImageListData> dayItems = new ArrayList<PhoneImageListData>();
	public TextView messageView;
	public Device device;
	public Historicalimage activity;
	public final Handler handler = new Handler();
	public SearchFilesContents searchFiles;
	public LinearLayout infoLayout;
	public ImageView statusImage;

	public int columnWidth;
	/**
	 * Day of the last started search, so a repeat request for the same day does nothing.
	 */
	public String lastSelectedDay;
	private myRunnable pollRunnable;

	public static boolean stopSearching = false;
	public static boolean hasSearching = false;

	public static TfCardFragment newInstance() {
		return new TfCardFragment();
	}

	/**
	 * "0" is the root object id of a UPnP ContentDirectory, so browsing starts at the top of the
	 * card.
	 */
	public Container createRootContainer(Service contentDirectoryService) {
		Container rootContainer = new Container();
		rootContainer.setId("0");
		rootContainer
				.setTitle("Content Directory on "
						+ contentDirectoryService.getDevice().getDisplayString());
		return rootContainer;
	}

	/**
	 * Gives the day-to-flag map from the day-list search, or null until searchDayList has created
	 * searchFiles.
	 */
	public HashMap<String, Boolean> getHashDaty() {
		if (searchFiles != null)
			return searchFiles.getmFolderDayList();
		return null;
	}
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		setMenuVisibility(false);

		// The instance is kept across configuration changes, so onCreate (intent reads and scan
		// start) runs once while onCreateView runs again on the new view.
		setRetainInstance(true);

		cameraId = this.getActivity().getIntent().getStringExtra("cid");
		tfCardStatus = this.getActivity().getIntent()
				.getIntExtra("tfcard", -1);
		isOnline = this.getActivity().getIntent()
				.getBooleanExtra("online", false);
		cameraIp = this.getActivity().getIntent().getStringExtra("ip");

		camera = (Camera) this.getActivity().getIntent().getSerializableExtra("camera");

		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float widthPixels = (float) dm.widthPixels;
		// The cast binds to widthPixels before the integer division, so 1080 px gives 360 and 1081
		// px also gives 360: three grid columns.
		columnWidth = (int) widthPixels / 3;

		// With a known IP, the shared LAN camera list is cleared and a scan aimed at that address
		// is started, so the poll can find the media server.
		if (!TextUtils.isEmpty(cameraIp))
		{
			AppApplication.UpnpScanByIp = cameraIp;
			AppApplication.cameraInLan.clear();
			AppApplication.getInstance().startUpnpByIp(cameraIp);
		}
		
		// Forces the first onCreateView to take the polling path.
		device = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_tfcard, container, false);
		messageView = (TextView) view.findViewById(R.id.notInLan);
		infoLayout = (LinearLayout) view.findViewById(R.id.tfcard_ly_info);
		statusImage = (ImageView) view.findViewById(R.id.tfcard_img);
		gridView = (StickyGridHeadersGridView) view.findViewById(R.id.content_grid);
		adapter = new PhoneTFCardBaseAdapter(this.getActivity(), displayList,
				gridView, columnWidth);
		gridView.setAdapter(adapter);
		gridView.setHeadersIgnorePadding(true);
		gridView.setCanHeadDispach(false);

		if (!isOnline) {
			messageView.setText(R.string.dlna_camera_not_online);
			messageView.setVisibility(View.VISIBLE);
			statusImage.setVisibility(View.VISIBLE);
			statusImage.setImageResource(R.drawable.offline);
		
		}
		else {
			
			// 0 and -1 show the unknown-card message, 1 no card and 3 a faulty card; any other
			// value goes on to the search.
			if (tfCardStatus == 0 || tfCardStatus == -1) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.dlna_unknown_tfcard);
				statusImage.setVisibility(View.VISIBLE);
				statusImage.setImageResource(R.drawable.tf_wrong);
			} else if (tfCardStatus == 1) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.dlna_no_tfcard);
				statusImage.setVisibility(View.VISIBLE);
				statusImage.setImageResource(R.drawable.tf_none);
			} else if (tfCardStatus == 3) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.dlna_fault_tfcard);
				statusImage.setVisibility(View.VISIBLE);
				statusImage.setImageResource(R.drawable.tf_wrong);
			} else {
				if (device == null) {
					showSearchingState();
					pollRunnable = new myRunnable();
					// The first lookup runs 500 ms later; onDestroyView cancels it.
					handler.postDelayed(pollRunnable, 500);
				} else {
					Service CDservice = device.findService(new UDAServiceType("ContentDirectory"));	
					searchDayList(CDservice);
				}
			}

		}
		return view;
	}
	/**
	 * Polls for the camera's media server, then its ContentDirectory service, then its Browse
	 * action. Each missing step reposts itself after 500 ms and counts a retry.
	 */
	public class myRunnable implements Runnable{
		/**
		 * Caps the shared retry count across all three checks, about 6 s of 500 ms waits.
		 */
		public final int MAX_RETRIES = 12;
		public int  retryCount = 0;
		public Service CDservice;
		public void run() {
			// Re-read from the shared map each run, keyed by the camera id from the intent.
			device = AppApplication.mediaServerInLan.get(cameraId);
			if(device == null)
			{
				if (retryCount < MAX_RETRIES) {
					handler.postDelayed(this, 500);
					retryCount++;
					return;
				}
			}
			if(device != null)
			{
				CDservice = device.findService(new UDAServiceType("ContentDirectory"));	
				if(CDservice == null)
				{
					if (retryCount < MAX_RETRIES) {
						handler.postDelayed(this, 500);
						retryCount++;
						return;
					}
				}
				if(CDservice != null)
				{
					if(CDservice.getAction("Browse") == null)
					{
						if (retryCount < MAX_RETRIES) {
							handler.postDelayed(this, 500);
							retryCount++;
							return;
						}
					}
					// Reached with Browse still missing only once the retries are used up; the
					// device is dropped so the failure path below runs.
					if(CDservice.getAction("Browse") == null)
					{
						// 获取到设备，但服务无效时，将设备置为null，之后再次获取。
						device = null;
					}
				}
				else
				{
					device = null;
				}
			}
			else
			{
				device = null;
			}
			
			// 获取失败
			if(device == null)
			{
				// From here retryCount stays at its cap, so each later run that fails rescans by
				// IP and polls again every 500 ms with no limit.
				NewLog.debug("tltest", "获取数据失败");
				if(!TextUtils.isEmpty(cameraIp))
				{	
					AppApplication.UpnpScanByIp = cameraIp;
					AppApplication.cameraInLan.clear();
					AppApplication.getInstance().startUpnpByIp(cameraIp);
				}
				handler.postDelayed(this, 500);
				return;
			}
			else
			{
				// The service and its Browse action were found, so the day list can be loaded.
				serviceReady = true;
				searchDayList(CDservice);	
			}
		}	
	}
	private String getSelectedTime() {
		// Refreshes the cached host when the retained fragment is attached to a new activity; the
		// host must be a Historicalimage or the cast fails.
		if (this.activity != this.getActivity()) {
			this.activity = (Historicalimage) this.getActivity();
		}
		String timeString = activity.getSelectTime();

		return timeString;
	}

	public void searchSelectDay() {
		// Stops when the fragment has no host or the host is closing.
		if (this.getActivity() == null || this.getActivity().isFinishing())
			return;
		
		String selectedDay = getSelectedTime();

		// 如果选择日期未变化，则直接退出
		if (lastSelectedDay != null
				&& lastSelectedDay.equalsIgnoreCase(selectedDay))
			return;
		
		// Runs only after searchDayList created searchFiles and while its isFirstSearch() is true.
		if (searchFiles == null || !searchFiles.isFirstSearch())
			return;

		showSearchingState();
		// Recorded before the browse starts, so a second call for the same day returns even if
		// this one fails.
		lastSelectedDay = selectedDay;

		folderContents.clear();

		// Dashes are removed so the date can be compared with the folder titles.
		selectedDay = selectedDay.replace("-", "");
		folderContents.getmCurDayFolderList().clear();
		// Video folders are matched first and image folders after, both into the same current-day
		// list.
		for (ImageContentItem childImage : searchFiles.getmVedioFolderList()) {
			DIDLObject container = childImage.getContainer();
			if (container == null) {
				continue;
			}
			String title = container.getTitle();
			if (title.equals(selectedDay)) {
				folderContents.getmCurDayFolderList().add(childImage);
			}
		}
		
		// Image folders with empty titles are skipped before comparing.
		for (ImageContentItem childImage : searchFiles.getmImageFolderList()) {
			DIDLObject container = childImage.getContainer();
			if (container == null) {
				continue;
			}
			String title = container.getTitle();
			if (!TextUtils.isEmpty(title)) {
				if (title.equals(selectedDay)) {
					folderContents.getmCurDayFolderList().add(childImage);
				}
			}
		}
		
		// When no folder matches, no browse is made and buildDayList runs on whatever files
		// folderContents holds.
		if (!folderContents.getmCurDayFolderList().isEmpty()) {
			NewLog.debug("tltest", "searchSelectDay set SearchSelectDayListCallback");
			AppApplication.getInstance().upnpScanner.getUpnpService()
					.getControlPoint().execute(new SearchSelectDayListCallback(this.getActivity(), this, folderContents));
		} else {
			buildDayList();
		}
	}

	
	/**
	 * Builds the root container and starts an asynchronous browse of the day folders. The fragment
	 * is passed to the callback, which receives the results.
	 */
	private void searchDayList(Service contentDirectoryService) {
		try {
			NewLog.debug("tltest", "searchDayList set SearchDayListBrowseCallback");
	
			showSearchingState();
			Container rootContainer = createRootContainer(contentDirectoryService);

			searchFiles = new SearchFilesContents(contentDirectoryService, rootContainer);

			// No browse is sent when searchFiles has no container.
			if (searchFiles.getContainer() != null) {
				AppApplication.getInstance().upnpScanner.getUpnpService()
						.getControlPoint().execute(
						new SearchDayListBrowseCallback(this.getActivity(),
								this, searchFiles));
			}
		} catch (Exception e) {
			
			if(LogSwitch.isLogOn)
				e.printStackTrace();
			// Any failure, including building the container, goes to the shared error handler; the
			// stack trace is printed only when logging is on.
			ExceptionHandler.handleError(this.getActivity(),e);
		}
	}

	/**
	 * Puts the list build ahead of all other queued messages on the handler's thread, where
	 * buildDayList can update the views.
	 */
	public void handlerSearcSelectDayListEnd() {
		handler.postAtFrontOfQueue(new Runnable() {
			public void run() {
					buildDayList();
			}
		});
	}

	/**
	 * 构造文件列表，并显示
	 */
	private void buildDayList() {
		// Rebuilds from scratch, so rows from an earlier day never carry over.
		dayItems.clear();

		if( !folderContents.getmCurDayFileList().isEmpty() )
		{	
			dayItems.clear();	
			// Sorts the file list in place by title without its first 5 characters, so files are
			// ordered by the timestamp text that follows.
			Collections.sort(folderContents.getmCurDayFileList(), new Comparator<ImageContentItem>() {

				public int compare(ImageContentItem o1, ImageContentItem o2) {
					String title1 = getItemTitle(o1);
					String title2 = getItemTitle(o2);				

					try {
						// Skips the 5-character prefix so the timestamp is compared. A shorter
						// title is compared whole.
						title1 = title1.substring(5);
					} catch (Exception e) {
						if(LogSwitch.isLogOn)
							e.printStackTrace();
					}
					try {
						title2 = title2.substring(5);
					} catch (Exception e) {
						if(LogSwitch.isLogOn)
							e.printStackTrace();
					}
	
					return title1.compareToIgnoreCase(title2);

				}
			});
	
			// Each new hour gets the next section number in sorted order, starting at 1; hours 08,
			// 08, 10 give sections 1, 1, 2.
			int section = 1;
			Map<String, Integer> map = new HashMap<String, Integer>();
			for (ImageContentItem childImage : folderContents.getmCurDayFileList()) 
			{
				DIDLObject item = childImage.getItem();
	
				if (item == null)
					continue;	
				
				List<Res> res = item.getResources();
				if (res == null)
					continue;
				String title = getItemTitle(childImage);
		
				// Titles need 19 characters: after the 5-character prefix come year (5–8), month
				// (9–10), day (11–12), hour (13–14), minute (15–16) and second (17–18).
				if (title.length() < 19)
					continue;
				
				// The header is the hour with ":00"; an hour of "09" and a minute of "30" give
				// header "09:00" and minute "09:30".
				String headtime = title.substring(13, 15) + ":00";
				String detailTime = 
						title.substring(5, 9) + "-" + 
						title.substring(9, 11) + "-" +
						title.substring(11, 13) + " " +
						title.substring(13, 15) + ":" +
						title.substring(15, 17) + ":" +
						title.substring(17, 19);
			
				int size = res.size();
				
				PhoneImageListData imageListData = new PhoneImageListData();
				
				imageListData.setDetailTime(detailTime);
				
				imageListData.setHeadTime(headtime);
				
				imageListData.setMinute(title.substring(13, 15) + ":" + title.substring(15, 17));
				
				// The map ties each hour header to its section, so later files of the same hour
				// share that number.
				if (!map.containsKey(headtime)) {

					imageListData.setSection(section);
					map.put(headtime, section);
					section++;
				} 
				else {
					imageListData.setSection(map.get(headtime));
				}
				// An item with several resources is a video row. The image resource becomes its
				// thumbnail and the video resource its playback path, and the last match of each
				// type wins.
				if (1 < size) {
					imageListData.setRestype(3);
					for (int i = 0; i < size; i++) {
									
						String str = res.get(i).getProtocolInfo().getContentFormatMimeType().getType();
				
						if(str.contains("image")){
							imageListData.setImagePath(res.get(i).getValue());
						}
						else if(str.contains("video")){
							imageListData.setVideoPath(res.get(i).getValue());
						}
					}
					// Multi-resource items without a video resource are dropped.
					if(imageListData.getVideoPath() == null){
						continue;
					}
					else{
						dayItems.add(imageListData);
					}	
				}
				else if (1 == size) {
					// A single resource gives type 2 for an image or 3 for a video; any other MIME
					// type, or an item with no resources, adds no row.
					String str = item.getFirstResource().getProtocolInfo().getContentFormatMimeType().getType();
					if(str.contains("image"))
					{
						imageListData.setRestype(2);
						imageListData.setImagePath(item.getFirstResource().getValue());
						dayItems.add(imageListData);
					}
					else if(str.contains("video"))
					{
						imageListData.setRestype(3);
						imageListData.setVideoPath(item.getFirstResource().getValue());
						dayItems.add(imageListData);
					}
				}
			}
			
				showResults(true);
		} 
		else 
		{	
			showResults(false);
		}
	}
	// 取条目标题，为空时返回空字符串
	private String getItemTitle(ImageContentItem childImage ) {
		if( childImage==null)
			return "";
		DIDLObject temp = childImage.getItem();
		if (temp == null)
			return "";

		String str = temp.getTitle();

		if (str == null)
			return "";

		return str;
    }
	
	private void showResults(boolean haveFilesFlag) {

			
		// With files found, the grid is shown even if every item was filtered out, and then it is
		// empty. Otherwise the "nothing today" message and icon replace the grid.
		if (haveFilesFlag) {
			
			if (!dayItems.isEmpty())
			{
				// A new list is passed to the adapter through setMlist; the empty case clears the
				// list the adapter already holds in place.
				displayList = new ArrayList<PhoneImageListData>(dayItems);
				adapter.setMlist(displayList);
			}
			else
				displayList.clear();

			gridView.setVisibility(View.VISIBLE);
			
			infoLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			
		} else {
			gridView.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			statusImage.setVisibility(View.VISIBLE);
			statusImage.setImageResource(R.drawable.no_folder);
			messageView.setText(this.getString(R.string.history_today_nothon));			
		}

	}

	/**
	 * 开启查找
	 */
	private void showSearchingState() {
		
		// Hides the grid and status icon and shows only the searching message while a browse or
		// poll is under way.
		infoLayout.setVisibility(View.VISIBLE);
		messageView.setText(R.string.search_upnp);		
		statusImage.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
	}
	@Override
	public void onDestroyView() {
		// Stops the poll so it cannot touch this view's widgets after they are destroyed.
		if (pollRunnable != null) {
			handler.removeCallbacks(pollRunnable);
			pollRunnable = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {

		super.onResume();

	}	
}
