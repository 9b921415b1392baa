/*
 * Shows the camera's synced storage content in a sticky-header grid, or a message explaining why
 * none can be shown. onCreate reads the camera from the intent, sizes thumbnails to a third of the
 * screen width and works out the local-store flag and storage type. onCreateView builds the grid
 * around imageList. reflash first stops any running get-file processes, then shows the info panel
 * with a hint or a status message chosen by getLocalStoreStatus. The three Process fields are
 * destroyed by stopRsync when the fragment is destroyed.
 */
package com.ValbeTec.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValbeTec.camera.activity.Historicalimage;
import com.ValbeTec.camera.adapter.RsyncVideoListAdapter;
import com.ValbeTec.camera.utils.eventbus.RefreshDeviceListMessage;
import com.ValbeTec.camera.utils.volley.ResponseHandler;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.Log.NewLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.zte.base.utils.CamUtils;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONObject;

public class RsyncImageVideoFragment extends Fragment implements View.OnTouchListener, ResponseHandler.ResponseListener {

	public TextView emptyText;
	public ImageView emptyImage;
	public static final String TAG = RsyncImageVideoFragment.class.getSimpleName();
	public static final int REQUEST_LOCALSTORE_SETTING = 3;
	/**
	 * Static, so every instance shares one pool of ten threads that outlives any single fragment.
	 */
	public static final ExecutorService exec = Executors.newFixedThreadPool(10);
	public int pendingCount;

	/**
	 * A non-static inner class, so each instance holds a reference to the enclosing fragment.
	 */
	public class RsyncFileInfo {
		public String ImagePath;
		public String FileType;
		public String VideoLength;
		public String FileLength;
		
	}

	public String[] fileNames;
	public List<String> fileList;

	public String rsyncConfig;
	public String cid;
	public String deviceFolder;
	public String downloadPath;
	public int retryCount;

	public boolean isforcedReflash;
	public boolean isDeleting;

	public LinearLayout infoLayout;
	public boolean isLocalStoreOn;
	public String selectTime;
	public Camera camera;
	public String storageType;
	public Historicalimage activity;
	public boolean spareFlag;
	public int spareCount;
	public int spareIndex;
	public String spareTextX;
	public String spareTextY;
	public String spareTextZ;

	public enum LocalStoreStatus {
		CameraOffLine, TFOffLine, TFUnknow, NoTF, TFFault, TFNormal, Nas, Normal,
	}

	public RsyncVideoListAdapter mAdapter;
	public ArrayList<PhoneImageListData> imageList = new ArrayList<PhoneImageListData>();
	public final ArrayList<PhoneImageListData> recordList = new ArrayList<PhoneImageListData>();
	public final HashMap<String, Boolean> mhasRecord = new HashMap<String, Boolean>();
	public final List<RsyncFileInfo> fileInfos = new ArrayList<RsyncFileInfo>();
	public int columnWidth;
	public int thumbnailWidth;
	public StickyGridHeadersGridView gridView;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	public final Handler uiHandler = new Handler();
	
	public static RsyncImageVideoFragment newInstance() {
		return new RsyncImageVideoFragment();
	}

	private String getSelectTime() {
		if (activity == null) {
			activity = ((Historicalimage) getActivity());
		}
		return activity.getSelectTime();
	}
	
	/**
	 * A storage type of "0" gives "usb"; any other value, null included, gives "nas". camera must
	 * be set beforehand.
	 */
	private String getStorageType() {
		if ("0".equals(camera.getStorageSetting().getType())) {
			return "usb";
		} else {
			return "nas";
		}
	}
	
	/**
	 * Reads the first three triggers, so the list must have at least three entries or get throws
	 * IndexOutOfBoundsException; returns false when camera is null.
	 */
	private boolean hasTriggerEnabled() {
		if (camera != null) {
			return camera.getStorageSetting().getTriggers().get(0).getEnabled() 
					|| camera.getStorageSetting().getTriggers().get(1).getEnabled()
					|| camera.getStorageSetting().getTriggers().get(2).getEnabled();
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		setMenuVisibility(false);
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For a display 1080 pixels wide, the thumbnail and column width is 360.
		thumbnailWidth = (int) ((float) dm.widthPixels / 3);
		columnWidth = thumbnailWidth;

		cid = CamUtils.getValue("cid", this.getActivity());
		// The "camera" extra must be present, since getStorageType on the next lines dereferences
		// camera without a null check.
		camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
		isLocalStoreOn = hasTriggerEnabled();
		storageType = getStorageType();
		downloadPath = AppApplication.fileIO.getRsyncDownloadpath(cid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		selectTime = this.getSelectTime();
		View rootView = inflater.inflate(R.layout.fragment_tfcard, container,
				false);

		gridView = (StickyGridHeadersGridView) rootView
				.findViewById(R.id.content_grid);
		// The adapter shares the imageList reference, so changes to that list appear after
		// notifyDataSetChanged.
		mAdapter = new RsyncVideoListAdapter(getActivity(), imageList, gridView, columnWidth, this);

		gridView.setHeadersIgnorePadding(true);
		gridView.setmHeadTitle(true);
		gridView.setAdapter(mAdapter);
		gridView.setCanHeadDispach(false);

		infoLayout = (LinearLayout) rootView.findViewById(R.id.tfcard_ly_info);
		emptyImage = (ImageView) rootView.findViewById(R.id.tfcard_img);
		emptyText = (TextView) rootView.findViewById(R.id.notInLan);
		
		return rootView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.setOnTouchListener(null);
		return false;
	}

	/**
	 * Destroys each process that has been started; stopRsyncGetFile below does the same but leaves
	 * rsyncProcess running.
	 */
	public void stopRsync() {
		NewLog.debug("tltest", "stopRsync");
		if (rsyncProcess != null)
			rsyncProcess.destroy();
		if (getFileProcess != null)
			getFileProcess.destroy();
		if (getFileSubProcess != null)
			getFileSubProcess.destroy();
	}

	public void stopRsyncGetFile() {
		NewLog.debug("tltest", "stopRsyncGetFile");
		if (getFileProcess != null)
			getFileProcess.destroy();
		if (getFileSubProcess != null)
			getFileSubProcess.destroy();
	}

	public boolean isBackFromVideoView;
	@Override
	public void onResume() {
		NewLog.debug("tltest", "onResume");
		super.onResume();
		// The flag is cleared once it has been seen, so it affects only the next resume.
		if (isBackFromVideoView) {
			NewLog.debug("tltest", "isBackFromVideoView == true");
			isBackFromVideoView = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to REQUEST_LOCALSTORE_SETTING changes isLocalStoreOn: "on" makes
		// it true, and any other or missing result makes it false. data must be non-null in that
		// case.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == REQUEST_LOCALSTORE_SETTING){
				String result = data.getStringExtra("result");
				isLocalStoreOn = "on".equals(result);
			}
		}
		// The adapter refresh and the device-list event happen for every result, including
		// cancelled ones.
		mAdapter.notifyDataSetChanged();
		EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));
	}

	@Override
	public void onStop() {
		super.onStop();
		NewLog.debug("tltest", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Kills any child processes still running, so they don't outlive the fragment.
		stopRsync();
	}

	@Override
	public void onError(String volleyError) {

	}

	@Override
	public void onSuccess(String response, JSONObject jsonObject) {

	}

	/**
	 * The order of checks matters: a camera status of 0 wins first, and storage type "1" returns
	 * Normal whatever the card state. After that, each listed sdstatus has its own status and any
	 * unlisted value gives Normal; for example status 1, type "0" and sdstatus 3 gives TFFault.
	 */
	public LocalStoreStatus getLocalStoreStatus() {
		if (camera.getCameraState().getStatus() == 0) {
			return LocalStoreStatus.CameraOffLine;
		} else if ("1".equals(camera.getStorageSetting().getType())) {
			return LocalStoreStatus.Normal;
		} else if (camera.getCameraState().getSdstatus() == -1) {
			return LocalStoreStatus.TFOffLine;
		} else if (camera.getCameraState().getSdstatus() == 0) {
			return LocalStoreStatus.TFUnknow;
		} else if (camera.getCameraState().getSdstatus() == 1) {
			return LocalStoreStatus.NoTF;
		} else if (camera.getCameraState().getSdstatus() == 3) {
			return LocalStoreStatus.TFFault;
		} else if (camera.getCameraState().getSdstatus() == 2) {
			return LocalStoreStatus.TFNormal;
		} else {
			return LocalStoreStatus.Normal;
		}
	}

	public boolean bEnableRsync(){
		LocalStoreStatus status = this.getLocalStoreStatus();
		// Only TFNormal and Normal allow syncing.
		if (status != LocalStoreStatus.TFNormal && status != LocalStoreStatus.Normal) {
			return false;
		}
		return true;
		
	}
	
	public void reflash(boolean reflashForced) {
		// Always sets the forced flag, whatever argument is passed, and hides the grid behind the
		// info panel.
		isforcedReflash = true;
		infoLayout.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		emptyImage.setVisibility(View.GONE);
		// Any running get-file processes are stopped before the message is chosen.
		this.stopRsyncGetFile();
		if(this.bEnableRsync()){
			// When syncing is allowed, only the hint text is shown and the image stays hidden.
			emptyText.setText(this.getString(R.string.dialog_tip));
		}else{
			emptyImage.setVisibility(View.VISIBLE);
			switch (this.getLocalStoreStatus()) {
			case Normal:
				break;
			case CameraOffLine:
				emptyText.setText(R.string.dlna_camera_not_online);
				break;
			case TFFault:
				emptyText.setText(R.string.dlna_fault_tfcard);
				break;
			case TFOffLine:
			case TFUnknow:
				emptyText.setText(R.string.dlna_unknown_tfcard);
				break;
			case NoTF:
				emptyText.setText(R.string.dlna_no_tfcard);
				break;
			default:
				break;
			}
		}
	}

	public Process rsyncProcess;
	public Process getFileProcess;
	public Process getFileSubProcess;
	/**
	 * Read once when the instance is constructed, before onCreate runs.
	 */
	public final String rsyncConfigValue = CylaRo.getInstence().getRsync();

}
