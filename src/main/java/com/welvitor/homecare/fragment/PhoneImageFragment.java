/*
 * Lists the photos and videos saved on the phone for one camera in a grid with sticky date
 * headers, and lets the user check items and delete them. scanFiles collects paths from the
 * camera's image and video directories into filePaths, sorted by name. refreshImageList then
 * parses a timestamp out of each name, formats it through CameraUtils for the camera id and groups
 * the items into per-day sections in list. Last, showSearchResult switches between the grid and
 * the empty view. This scan, parse and display sequence runs on creation, after deletion, and from
 * reflash when the selected time changes or a refresh is forced; isDeleting marks edit mode and
 * decides whether onResume rescans.
 */
package com.welvitor.homecare.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peltelin.LogSwitch;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.adapter.PhoneImageListBaseAdapter;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.CoverityUtil;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.Utils;

import java.io.File;
import java.io.FilePermission;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.utils.CommandConstants;

public class PhoneImageFragment extends Fragment implements View.OnTouchListener {

	public static final String TAG = PhoneImageFragment.class.getSimpleName();
	/**
	 * Taken from the hosting Historicalimage activity in onCreate and attached to every list item.
	 */
	public Camera camera;

	/**
	 * the grid view show picture of device
	 */
	public StickyGridHeadersGridView gridView;

	/**
	 * adapter of grid view
	 */
	public PhoneImageListBaseAdapter adapter;

	/**
	 * list store information of item in grid view
	 */
	public ArrayList<PhoneImageListData> list = new ArrayList<PhoneImageListData>();

	/**
	 * Gets one true entry per yyyyMdd day key for each day that has at least one parsed file.
	 */
	public final HashMap<String, Boolean> mhasRecord = new HashMap<String, Boolean>();
	/**
	 * items collected while scanning the files
	 */
	public final ArrayList<PhoneImageListData> displayList = new ArrayList<PhoneImageListData>();

	/**
	 * True in edit mode, from menu_edit until menu_done or menu_cancle; reflash also clears it.
	 */
	public boolean isDeleting;

	/**
	 * Selected time recorded when the view or list was last rebuilt; reflash compares it with the
	 * activity's current value to decide whether to rescan.
	 */
	public String selectTime;

	public Historicalimage activity;

	public LinearLayout infoLayout;
	public ImageView emptyImage;
	public TextView emptyText;
	public ImageView gifView;
	
	/**
	 * Camera id from the intent; it picks the storage directories and the zone used to format
	 * every timestamp.
	 */
	public String cid;

	/**
	 * Sorted full paths from the last scan, or null when nothing was found; refreshImageList reads
	 * only this.
	 */
	public String[] filePaths;
	public List<String> fileList;
	

	public static PhoneImageFragment newInstance() {
		return new PhoneImageFragment();
	}

	public PhoneImageFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		setMenuVisibility(false);
		cid = getActivity().getIntent().getStringExtra("cid");
		// The cast requires the host to be Historicalimage; getSelectTime makes the same
		// assumption.
		camera = ((Historicalimage) getActivity()).camera;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		selectTime = getSelectTime();
		
		View view = inflater.inflate(R.layout.fragment_phone_image, container, false);
		gridView = (StickyGridHeadersGridView) view.findViewById(R.id.asset_grid);
		adapter = new PhoneImageListBaseAdapter(getActivity(), list);
		gridView.setHeadersIgnorePadding(true);
		gridView.setAdapter(adapter);
		gridView.setCanHeadDispach(false);
		gridView.setLinePaddingLeft(Utils.dip2px(getActivity(), 15));
		infoLayout = (LinearLayout) view.findViewById(R.id.phoneimgae_ly_info);
		emptyImage = (ImageView) view.findViewById(R.id.phoneimgae_img);
		emptyText = (TextView) view.findViewById(R.id.phoneimgae_text);
		gifView = (ImageView) view.findViewById(R.id.phone_gifView);
		Glide
				.with( this )
				.load(R.drawable.search)
				.asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into( gifView );
		// The scan must come first because refreshImageList reads filePaths, and showSearchResult
		// depends on the list it builds.
		scanFiles();
		refreshImageList();
		showSearchResult();
		adapter.notifyDataSetChanged();
		return view;
	}

	private void scanFiles() {
		// Each directory path is stored in CommandConstants's map and read back. Scanning happens
		// only when both lookups return non-null; otherwise filePaths keeps its previous value.
		String imageFileDirectory = AppApplication.fileIO.getImageFileDirectory(cid);
		CommandConstants.putkey(imageFileDirectory, imageFileDirectory);
		String imageDir = CommandConstants.getMap().get(imageFileDirectory);
		String videoFileDirectory = AppApplication.fileIO.getVideoFileDirectory(cid);
		CommandConstants.putkey(videoFileDirectory, videoFileDirectory);
		String videoDir = CommandConstants.getMap().get(videoFileDirectory);
		if(imageDir != null && videoDir != null)
		{
			File dir = new File(imageDir);
			// Rebuilt on every scan. Image files are taken unfiltered, while video files are
			// limited to names ending in .mp4, .avi or .ts.
			fileList = new ArrayList<>();
			if (dir.isDirectory()) {
				if (!dir.exists()) {
					dir.mkdirs();
				}
				if (dir.listFiles().length > 0) {
					File[] files = dir.listFiles();
					for (File f : files) {
						fileList.add(f.getAbsolutePath());
					}
				}
			}
			dir = new File(videoDir);
			if (dir.isDirectory()) {
				if (!dir.exists()) {
					dir.mkdirs();
				}
				if (dir.listFiles().length > 0) {
					File[] files = dir.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							return filename.endsWith(".mp4") || filename.endsWith(".avi") || filename.endsWith(".ts");
						}
					});
					if(files != null)
					{
						for (File f : files) {
							fileList.add(f.getAbsolutePath());
						}
					}
				}
			}
			if (fileList==null || fileList.isEmpty()) {
				filePaths = null;
			} else {
				filePaths = fileList.toArray(new String[0]);
				// Sorts in descending, case-insensitive order by name with any known prefix
				// removed, so names that begin with yyyy-MM-dd come newest first, whatever their
				// prefix or folder.
				Arrays.sort(filePaths, new Comparator<String>() {
					@Override
					public int compare(String o1, String o2) {
						String name1 = stripPrefix(o1);
						String name2 = stripPrefix(o2);
						return name2.compareToIgnoreCase(name1);
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Outside edit mode, each resume runs menu_done, which rescans the disk. In edit mode the
		// checked items are kept until the user confirms.
		if (!isDeleting) {
			menu_done();
		}
	}

	/**
	 * Caches the host activity on first use and returns its current selected time.
	 */
	private String getSelectTime() {
		if (activity == null) {
			activity = (Historicalimage) getActivity();
		}
		return activity.getSelectTime();
	}
	
	/**
	 * Turns each sorted path into a list item. A name is split on '-' and '.'. An unprefixed
	 * "yyyy-MM-dd-HHmmss.jpg" gives five pieces (yyyy, MM, dd, HHmmss, jpg), so hour, minute and
	 * second come from indices 0-2, 2-4 and 4-6 of the fourth piece; prefixed names take 0-2, 3-5
	 * and 6-8 instead.
	 */
	private void refreshImageList() {
		list.clear();
		// With nothing scanned, only list is cleared; displayList and mhasRecord keep their
		// earlier contents.
		if (filePaths == null || filePaths.length == 0) {
			return;
		}

		displayList.clear();
		mhasRecord.clear();

		String key = null;
		Map<String, Integer> sectionMap = new HashMap<>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Section numbers start at 1 and follow the order in which dates first appear, so files
		// dated A, A, B get sections 1, 1, 2.
		int index = 1;
		// update section and filienames
		String regex = "-|\\.";
		Pattern pattern = Pattern.compile(regex);
		for (int j = 0; j < filePaths.length; j++) {
			int slash = filePaths[j].lastIndexOf("/");
			if (slash == -1) {
				continue;
			}
			String[] split;
			String filename = filePaths[j].substring(slash + 1, filePaths[j].length());
			String name = null;
			// 1 = video, 0 = image, -1 = other
			int type = -1;
			// Each substring offset equals the length of the prefix just tested, so name starts at
			// the date.
			if (filename.startsWith("vlc-record-")) {
				name = filename.substring(11);
				type = 1;
			} else if (filename.startsWith("homecare-record-")) {
				name = filename.substring(16);
				type = 1;
			} else if (filename.startsWith("vlcsnap-")) {
				name = filename.substring(8);
				type = 0;
			} else if (filename.startsWith("homecare-snap-")) {
				name = filename.substring(14);
				type = 0;
			} else if (filename.endsWith(".ts") || filename.endsWith(".avi") || filename.endsWith(".mp4")) {
				name = filename;
				type = 1;
			} else if (filename.endsWith(".jpg")) {
				name = filename;
				type = 0;
			} else {
				// Unrecognised names keep type -1 but are still listed if they match the date
				// pattern.
				name = filename;
			}
			split = pattern.split(name);
			// Names with extra dashes or dots give more than 5 pieces and are skipped. So are names
			// whose split[3] holds fewer than 8 characters for prefixed names or 6 for the rest.
			if (split.length != 5) {
				continue;
			}
			// name equals filename only for unprefixed names, which is how the 6-character or
			// 8-character minimum is chosen.
			if (split[3].length() < (name.equals(filename) ? 6 : 8)) {
				continue;
			}
			long dateStamp = 0;
			String filedate = split[0] + "-" + split[1] + "-" + split[2]; // yyyy-MM-dd
			String hour = split[3].substring(0, 2);
			String minute = null, second = null ;
			if (filename.startsWith("vlc-record-") || filename.startsWith("homecare-record-")) {
				minute = split[3].substring(3, 5);
				second = split[3].substring(6, 8);
			} else if (filename.startsWith("vlcsnap-") || filename.startsWith("homecare-snap-")) {
				minute = split[3].substring(3, 5);
				second = split[3].substring(6, 8);
			} else {
				minute = split[3].substring(2, 4);
				second = split[3].substring(4, 6);
			}
			String filetime = hour + ":" + minute + ":" + second;

			String formatValue = filedate + " " + filetime;
			// If parsing fails, dateStamp stays 0 and the item is still added, formatted from that
			// value.
			try {
				dateStamp = format.parse(formatValue).getTime();
			} catch (ParseException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
			// The day key, section date, full time and short time are all formatted through
			// CameraUtils with cid.
			key = CameraUtils.getAssignTimezoneDate(cid, dateStamp, "yyyyMdd");
			mhasRecord.put(key, true);
			String date = CameraUtils.getAssignTimezoneDate(cid, dateStamp, "yyyy-MM-dd");
			PhoneImageListData nd = new PhoneImageListData(filePaths[j], date,
					CameraUtils.getAssignTimezoneDate(cid, dateStamp, "yyyy-MM-dd HH:mm:ss"),
					CameraUtils.getAssignTimezoneDate(cid, dateStamp, "HH:mm"), type);
			if (!sectionMap.containsKey(date)) {
				nd.setSection(index);
				sectionMap.put(date, index);
				index++;
			} else {
				int currentSection = sectionMap.get(date);
				nd.setSection(currentSection);
			}
			nd.setCamera(camera);
			displayList.add(nd);
		}
		if (!displayList.isEmpty()) {
			// list is replaced by a copy of displayList, so the adapter must receive the new
			// reference through setList.
			list = new ArrayList<>(displayList);
		} else {
			list.clear();
		}
		adapter.setList(list);
	}


	/**
	 * Deletes the file of every checked item, logging and skipping any failure, then rescans and
	 * rebuilds so the list matches the disk.
	 */
	private void deleteCheckedFiles() {
		int len = list.size();
		for (int i = 0; i < len; i++) {
			PhoneImageListData data = list.get(i);
			try {
				if (data.isCheck()) {
					File file = new File(data.getImagePath());
					// If this check throws, that file is left in place and the loop moves on to
					// the next item.
					CoverityUtil.checkPermission(new FilePermission(file.getName(),"delete"));
					file.delete();
				}
			} catch (Exception e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
		}

		scanFiles();
		refreshImageList();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Detaches itself on the first touch and returns false so the event is not consumed.
		v.setOnTouchListener(null);
		return false;
	}

	public boolean hasResourse() {
		return list.isEmpty() ? false : true;
	}

	private void showSearchResult() {
		// An empty list hides the grid and the loading gif and shows the empty message; otherwise
		// the grid is shown and gifView is left as it is.
		if (list.isEmpty()) {
			gifView.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			emptyImage.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.history_phone_pic_nothon);
		} else {
			infoLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This method strips the path to get only the filename.
	 * 
	 * @param fullname
	 *            A file's full path
	 * @return the filename/display name
	 */
	private String stripPrefix(String fullname) {
		// A path without a slash yields an empty name, which sorts after all others in the
		// descending order of scanFiles.
		int slash = fullname.lastIndexOf("/");
		String name = "";
		if (slash != -1) {
			name = fullname.substring(slash + 1, fullname.length());
			if (name.startsWith("vlc-record-")) { // trim vlc video file name
				name = name.substring(11);
			} else if (name.startsWith("homecare-record-")) { // trim home care video file name
				name = name.substring(16);
			} else if (name.startsWith("vlcsnap-")) { // trim vlc picture file name
				name = name.substring(8);
			} else if (name.startsWith("homecare-snap-")) { // trim home care picture file name
				name = name.substring(14);
			}
		}
		return name;
	}

	/**
	 * cancel to delete image/video
	 */
	public void menu_cancle() {
		// Leaves edit mode, refreshes the options menu and unchecks every item without touching
		// any file.
		isDeleting = false;
		getActivity().supportInvalidateOptionsMenu();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			(list.get(i)).setIsCheck(false);
		}
		adapter.setHasEdit(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * finish to delete image/video
	 */
	public void menu_done() {
		// With no item checked, nothing is deleted, yet the album delete event is still reported
		// on every call.
		isDeleting = false;
		getActivity().supportInvalidateOptionsMenu();
		deleteCheckedFiles();
		showSearchResult();
		adapter.setHasEdit(false);
		adapter.notifyDataSetChanged();
		CAEventReporter.setCameraEvent("CAAlbumPhoneDel");
	}

	/**
	 * edit to delete image/video
	 */
	public void menu_edit() {
		// In edit mode the adapter shows check state and onResume stops rescanning until menu_done
		// or menu_cancle.
		isDeleting = true;
		getActivity().supportInvalidateOptionsMenu();
		adapter.setHasEdit(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * select all to delete image/video
	 */
	public void menu_select_all() {
		// Only sets the check flags; nothing is deleted until menu_done.
		int len = list.size();
		for (int i = 0; i < len; i++) {
			list.get(i).setIsCheck(true);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Always leaves edit mode. If the activity's selected time is unchanged and refresh is false,
	 * it only unchecks items; otherwise it rescans, rebuilds the list and records the new selected
	 * time.
	 */
	public void reflash(boolean refresh) {
		isDeleting = false;
		adapter.setHasEdit(false);
		if (selectTime.equalsIgnoreCase(getSelectTime()) && !refresh) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				(list.get(i)).setIsCheck(false);
			}
		} else {
			scanFiles();
			refreshImageList();
			selectTime = getSelectTime();
		}
		showSearchResult();
		adapter.notifyDataSetChanged();
	}
}
