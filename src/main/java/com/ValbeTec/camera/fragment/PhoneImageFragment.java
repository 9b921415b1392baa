/*
 * Scans the phone's image and video folders for this camera's captures and shows them in a grid
 * grouped by day. refreshFileList builds filePaths, sorted by name in descending order.
 * refreshRecords then turns each path whose name parses into a PhoneImageListData and hands the
 * list to the adapter, so the two must run in that order, followed by notifyDataSetChanged. In
 * edit mode (menu_edit), checked items are deleted from disk by menu_done and then rescanned,
 * while menu_cancle only clears the checks. reflash rescans only when the host activity's selected
 * time has changed, or when forced.
 */
package com.ValbeTec.camera.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValbeTec.camera.activity.Historicalimage;
import com.ValbeTec.camera.adapter.PhoneImageListBaseAdapter;
import com.welvitor.homecare.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peltelin.LogSwitch;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.PhoneImageListData;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.utils.CommandConstants;
import lib.zte.homecare.znative.CylaRo;

public class PhoneImageFragment extends Fragment implements View.OnTouchListener{
	public static final String TAG = PhoneImageFragment.class.getSimpleName();
	public String selectTime;
	public String [] filePaths;
	public List<String> fileList;
	public final HashMap<String, Boolean> mhasRecord = new HashMap<String,Boolean>();
	public ArrayList<PhoneImageListData> displayList = new ArrayList<PhoneImageListData>();
	public final ArrayList<PhoneImageListData> parsedList = new ArrayList<PhoneImageListData>();
	public PhoneImageListBaseAdapter adapter;
	public StickyGridHeadersGridView gridView;
	public String deviceId;
	public LinearLayout infoLayout;
	public Historicalimage activity;
	public ImageView emptyImage;
	public TextView emptyText;
	public ImageView gifView;
	public Camera camera;
	public boolean isDeleting;
	
	/**
	 * Returns the part after the last '/' with one known capture prefix removed, or "" when the
	 * path has no '/'; for example "/x/homecare-snap-abc.jpg" gives "abc.jpg". Used only as the
	 * sort key, so recordings and snapshots sort together by the rest of their names.
	 */
	private String getFileName(String abPath){
		String fName = "";
		int index = abPath.lastIndexOf("/");
		if(index == -1){
			return fName;
		} else {
			fName = abPath.substring(index + 1, abPath.length());
			if (fName.startsWith("vlc-record-")) {
				fName = fName.substring(11);
			} else if (fName.startsWith("homecare-record-")) {
				fName = fName.substring(16);
			} else if (fName.startsWith("vlcsnap-")) {
				fName = fName.substring(8);
			} else if (fName.startsWith("homecare-snap-")) {
				fName = fName.substring(14);
			}
			return fName;
		}
	}
	
	private void refreshRecords() {
	    // Cleared first so that a null or empty filePaths leaves nothing to display; that early
	    // return skips parsedList and the adapter.
	    displayList.clear();
        if (filePaths == null || filePaths.length == 0) {
            return;
        }
		parsedList.clear();
		mhasRecord.clear();
		// Indexed like filePaths, so entry i belongs to path i; skipped paths leave a null slot.
		final PhoneImageListData [] recordsDate = new PhoneImageListData[filePaths.length];
		// Splits on every '-' and '.', so the date fields, the time block and the extension become
		// separate parts.
		final Pattern p = Pattern.compile("-|\\.");
		String [] names = null;
		int type;
		// Section numbers start at 1 and are handed out in the order days are first met, which
		// follows the sorted filePaths.
		int section = 1;
		final Map<String, Integer> sectionMap = new HashMap<String, Integer>();
		for(int i=0;i<filePaths.length;i++){
			type = -1;
			int index = filePaths[i].lastIndexOf("/");
			if(index == -1){
				continue;
			} else {
				String fName = filePaths[i].substring(index+1, filePaths[i].length());

				// Strip the capture prefix; 1 marks a recording, 0 a snapshot, -1 an unknown file
				if (fName.startsWith("vlc-record-")) {
					fName = fName.substring(11);
					type = 1;
				} else if (fName.startsWith("homecare-record-")) {
					fName = fName.substring(16);
					type = 1;
				} else if (fName.startsWith("vlcsnap-")) {
					fName = fName.substring(8);
					type = 0;
				} else if (fName.startsWith("homecare-snap-")) {
					fName = fName.substring(14);
					type = 0;
				}
				// A name such as "1-2-3-10_20_30.jpg" splits into 1, 2, 3, 10_20_30 and jpg; any
				// other part count is skipped.
				names = p.split(fName);
				if(names.length != 5 || names[3].length() < 8){
					continue;
				}
				// From the example above, showTime is "1-2-3", the display text is "1-2-3
				// 10:20:30" and the short time is "10:20".
				String showTime = names[0] + "-" + names[1] + "-" + names[2];
				// parseInt drops leading zeros, so "01","02","03" gives key "123"; a non-numeric
				// date part throws NumberFormatException, which is not caught here.
				mhasRecord.put(String.valueOf(Integer.parseInt(names[0])) + String.valueOf(Integer.parseInt(names[1])) + String.valueOf(Integer.parseInt(names[2])), true);
				// The time part has at least 8 characters (shorter ones are skipped above), with hours at 0-1, minutes at 3-4
				// and seconds at 6-7. Its separators at 2 and 5 cannot be '-' or '.', since those
				// were split away.
				String space = names[3].substring(0, 2);
				String text = showTime + " " + space +":"+names[3].substring(3, 5) +":"+names[3].substring(6, 8);
				recordsDate[i] = new PhoneImageListData(filePaths[i], showTime, text, space + ":"+names[3].substring(3, 5), type);
				// Items from the same day share a section number: days A, A, B get sections 1, 1,
				// 2.
				if (!sectionMap.containsKey(showTime)) {
				    recordsDate[i].setSection(section);
				    sectionMap.put(showTime, section++);
				} else {
				    recordsDate[i].setSection(sectionMap.get(showTime));
				}
				recordsDate[i].setCamera(camera);
				parsedList.add(recordsDate[i]);
			}
		}
		// parsedList is final and never null; the copy gives displayList its own list, and
		// setMlist passes that new list to the adapter because the one given at construction has
		// been replaced.
		if (parsedList != null && !parsedList.isEmpty()) {
		    displayList = new ArrayList<PhoneImageListData>(parsedList);
		} else {
		    displayList.clear();
		}
		adapter.setMlist(displayList);
	}
	
	/**
	 * Both directory paths go through CommandConstants' map; if either lookup yields null, the
	 * method returns with filePaths unchanged. Every entry of the image folder is taken, but only
	 * .mp4 and .avi files from the video folder.
	 */
	private void refreshFileList() {
	    String imagePath = AppApplication.fileIO.getImageFileDirectory(deviceId);
	    CommandConstants.putkey(imagePath, imagePath);
	    CylaRo.getInstence().setStringMap(imagePath, imagePath);
	    imagePath = CommandConstants.getMap().get(imagePath);
	    String videoPath = AppApplication.fileIO.getVideoFileDirectory(deviceId);
	    CommandConstants.putkey(videoPath, videoPath);
	    videoPath = CommandConstants.getMap().get(videoPath);
	    if (imagePath == null || videoPath == null) {
	        return;
	    }
	    File imageDirectory = new File(imagePath);
	    File[] imageFiles;
	    fileList = new ArrayList<String>();
	    if(imageDirectory.isDirectory()){
	        if(!imageDirectory.exists()){
	            imageDirectory.mkdirs();
	        }
	        if(imageDirectory.listFiles().length > 0){
	            imageFiles = imageDirectory.listFiles();
	            for(File f : imageFiles){
	                fileList.add(f.getAbsolutePath());
	            }
	        }
	    }
	    File videoDirectory = new File(videoPath);
	    if(videoDirectory.isDirectory()){
	        if(!videoDirectory.exists()){
	            videoDirectory.mkdirs();
	        }
	        if(videoDirectory.listFiles().length > 0){
	            File[] videoFiles = videoDirectory.listFiles(new FilenameFilter() {
	                @Override
	                public boolean accept(File file, String filePath) {
	                    return filePath.endsWith(".mp4") || filePath.endsWith(".avi");
	                }
	            });
	            if (videoFiles != null) {
	                for(File f : videoFiles){
	                    fileList.add(f.getAbsolutePath());
	                }
	            }
	        }
	    }
	    
	    if(fileList != null && !fileList.isEmpty()){
	        filePaths = fileList.toArray(new String[0]);
	        // Sorts in descending case-insensitive order of the prefix-stripped name, so names are
	        // compared after "vlcsnap-" and similar prefixes are removed.
	        Arrays.sort(filePaths, new Comparator<String>() {
	            public int compare(String file1, String file2) {
	                String fileName1 = PhoneImageFragment.this.getFileName(file1);
	                String fileName2 = PhoneImageFragment.this.getFileName(file2);
	                return fileName2.compareToIgnoreCase(fileName1);
	            }
	        });
	        return;
	    } else {
	        // A null filePaths makes refreshRecords leave the list empty.
	        filePaths = null;
	    }
	}
	
	/**
	 * Caches the host activity on first use; the cast fails with ClassCastException if the
	 * fragment is hosted by anything other than Historicalimage.
	 */
	private String getSelectTime() {
		if(activity == null){
			activity = ((Historicalimage)getActivity());
		}
		return activity.getSelectTime();
	}
	
	/**
	 * File.delete reports failure by returning false, which is ignored here; exceptions are
	 * printed only when LogSwitch.isLogOn. The rescan afterwards rebuilds the list from what is
	 * left on disk.
	 */
	private void deleteChecked() {
	    for (int i = 0; i < displayList.size(); ++i) {
	        PhoneImageListData data = displayList.get(i);
	        try{
	            if (data.isCheck()) {
	                new File(data.getImagePath()).delete();
	            }	            
	        }catch(Exception e){
	            if(LogSwitch.isLogOn){
	                e.printStackTrace();
	            }
	        }
        }
	    refreshFileList();
	    refreshRecords();
	    adapter.notifyDataSetChanged();
	}
	
	public static PhoneImageFragment newInstance(){
		return new PhoneImageFragment();
	}
	
	/**
	 * Shows the empty message and image when nothing is listed, and the grid otherwise.
	 */
	private void showSearchResult(){
		if(displayList.isEmpty()){
			gifView.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			emptyImage.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.history_phone_pic_nothon);
		}else{
			infoLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean hasResourse() {
		return !displayList.isEmpty();
	}
	
	/**
	 * Always leaves edit mode. selectTime must already be set, which onCreateView does, or
	 * equalsIgnoreCase fails on null.
	 */
	public void reflash(boolean reflashForced) {
		isDeleting = false;
		adapter.setHasEdit(false);
		// A changed selection or a forced call triggers a full rescan; otherwise the current items
		// only have their checks cleared.
		if(!selectTime.equalsIgnoreCase(getSelectTime()) || reflashForced){
			refreshFileList();
			refreshRecords();
			selectTime = getSelectTime();
		}else{
			for (int i = 0; i < displayList.size(); i++) {
				displayList.get(i).setIsCheck(false);
			}
		}
		showSearchResult();
		adapter.notifyDataSetChanged();
	}
	public void menu_select_all() {
	    for (int i = 0; i < displayList.size(); i++) {
	        displayList.get(i).setIsCheck(true);
	    }
        adapter.notifyDataSetChanged();        
    }
	public void menu_edit() {
		isDeleting = true;
	    // Asks the activity to rebuild its options menu now that isDeleting has changed.
	    getActivity().supportInvalidateOptionsMenu();
	    adapter.setHasEdit(true);
        adapter.notifyDataSetChanged();
    }
	public void menu_done() {
	    isDeleting = false;
	    getActivity().supportInvalidateOptionsMenu();
        // Deletion and rescan come before showSearchResult, so the empty state reflects the files
        // that remain.
        deleteChecked();
        showSearchResult();
        adapter.setHasEdit(false);
        adapter.notifyDataSetChanged();        
    }
	public void menu_cancle() {
		isDeleting = false;
	    getActivity().supportInvalidateOptionsMenu();
	    for (int i = 0; i < displayList.size(); ++i) {
            displayList.get(i).setIsCheck(false);
        }
        adapter.setHasEdit(false);
        adapter.notifyDataSetChanged();        
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		setMenuVisibility(false);
		// The "cid" extra becomes the device id that refreshFileList uses to locate its folders.
		deviceId = getActivity().getIntent().getStringExtra("cid");
        camera = ((Historicalimage)getActivity()).camera;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Records the selection the first scan is based on, giving reflash a baseline to compare
		// against.
		selectTime = getSelectTime();
		View rootView = inflater.inflate(R.layout.fragment_phone_image, container, false);
		gridView = (StickyGridHeadersGridView)rootView.findViewById(R.id.asset_grid);
		adapter = new PhoneImageListBaseAdapter(getActivity(), displayList);
		gridView.setHeadersIgnorePadding(true);
		gridView.setAdapter(adapter);
		gridView.setCanHeadDispach(false);
		gridView.setLinePaddingLeft(Utils.dip2px(getActivity(), 15));
		infoLayout = (LinearLayout)rootView.findViewById(R.id.phoneimgae_ly_info);
		emptyImage = (ImageView)rootView.findViewById(R.id.phoneimgae_img);
		emptyText = (TextView)rootView.findViewById(R.id.phoneimgae_text);
		gifView = (ImageView)rootView.findViewById(R.id.phone_gifView);
		// Loads the search drawable into gifView as an animated GIF, caching the source data on
		// disk.
		Glide.with(this).load(R.drawable.search).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifView);
		refreshFileList();
		refreshRecords();
		showSearchResult();
		adapter.notifyDataSetChanged();
		return rootView;
	}
	
	/**
	 * Removes itself on the first touch and returns false, so the event still reaches the view's
	 * normal handling.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		view.setOnTouchListener(null);
		return false;
	}
}
