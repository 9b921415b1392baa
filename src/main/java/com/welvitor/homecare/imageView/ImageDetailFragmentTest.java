/*
 * Hosts one entry of the image viewer. It builds the matching ImageBase through the factory,
 * places its view in the content layout, and forwards lifecycle calls and toolbar wiring to it.
 * newInstance stores the camera and entry on fields, and onCreate derives cameraOid. onCreateView
 * must run before onResume, pause, cancel, isPlaying or reflashActivity, because they all use
 * imageBase. Photo clicks come back through onPhotoViewClick.
 */
package com.welvitor.homecare.imageView;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.data.OSSDataObject;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.utils.Log.LogUtils;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.emc.EMCImageEncrypt;
import lib.zte.homecare.entity.emc.EMCVideoEncrypt;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * ImageDetailFragmentTest#newInstance to return instance
 */
public class ImageDetailFragmentTest extends Fragment implements
		PhotoViewAttacher.PhotoViewAttacherInterface {
	public String getDownloadOid() {
		return downloadOid;
	}

	public void setDownloadOid(String downloadOid) {
		this.downloadOid = downloadOid;
	}

	public Camera camera;
	public ImageBase imageBase;
	public LinearLayout contentLayout;
	public View rootView;
	public TipDialog tipDialog;

	public PhoneImageListData phoneImageListData;


	public OSSDataObject ossData;
	public String videoStream;
	public String videoStartTime;
	public double videoDurationTime;
	public String extraText;
	public String description = "";
	public String note = "";
	public String cameraOid;
	public String downloadOid = "";
	/**
	 * Set only by releaseVideo; cancel reads it to avoid stopping a page twice.
	 */
	public boolean videoReleased = false;
    public EMCImageEncrypt emcImageEncrypt;
	public EMCVideoEncrypt emcVideoEncrypt;
    public EMCImageEncrypt getEmcImageEncrypt() {
        return emcImageEncrypt;
    }

    public void setEmcImageEncrypt(EMCImageEncrypt emcImageEncrypt) {
        this.emcImageEncrypt = emcImageEncrypt;
    }

    public EMCVideoEncrypt getEmcVideoEncrypt() {
		return emcVideoEncrypt;
	}

	public void setEmcVideoEncrypt(EMCVideoEncrypt emcVideoEncrypt) {
		this.emcVideoEncrypt = emcVideoEncrypt;
	}






	/**
	 * Long press opens a bottom dialog whose save and cancel buttons both only dismiss it.
	 * Returning true consumes the long press.
	 */
	public final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			final AlignBottomDialog dialog = new AlignBottomDialog(
					getActivity(), R.layout.dialog_imageview_long_click);
			dialog.getContentView().findViewById(R.id.save)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
			dialog.getContentView().findViewById(R.id.cancel)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
			dialog.show();
			return true;
		}
	};

	/**
	 * Callback for tip dialog cancellation; it takes no action.
	 */
	public final TipDialog.CancelListener cancelListener = new TipDialog.CancelListener() {
		@Override
		public void cancel() {
		}
	};

	/**
	 * After releaseVideo has run, this does nothing, since stop was already called there.
	 */
	public void cancel() {
		if (!videoReleased) {
			imageBase.stop();
		}
	}
    

	public void setVideoDurationTime(double videoDurationTime) {
		this.videoDurationTime = videoDurationTime;
	}

	public void setVideoStartTime(String videoStartTime) {
		this.videoStartTime = videoStartTime;
	}

	public void setVideoStream(String videoStream) {
		this.videoStream = videoStream;
	}

	public PhoneImageListData getPhoneImageListData() {
		return phoneImageListData;
	}

	public void setPhoneImageListData(
			PhoneImageListData phoneImageListData) {
		this.phoneImageListData = phoneImageListData;
	}

	/**
	 * Values go straight to fields, not to a Bundle, so they exist only on this instance.
	 */
	public static ImageDetailFragmentTest newInstance(Camera camera,
			PhoneImageListData phoneImageListData) {
		final ImageDetailFragmentTest f = new ImageDetailFragmentTest();
		f.camera = camera;
		f.phoneImageListData = phoneImageListData;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setMenuVisibility(true);
		// An absent camera gives an empty oid rather than null.
		cameraOid = (null != camera ? camera.getOid() : "");
		// Rebuilds the activity's options menu now that this fragment declares one.
		getActivity().supportInvalidateOptionsMenu();
		// Switches the window surface to 32-bit RGBA.
		getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.image_detail_test_fragment,
				container, false);
		contentLayout = (LinearLayout) rootView
				.findViewById(R.id.content_layout);
		// The factory throws NullPointerException if the activity or the entry is null.
		imageBase = ImageBaseFactory.createImage(getActivity(), phoneImageListData);
		// The page view fills the content layout in both directions.
		contentLayout.addView(imageBase.getView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.logd("vlc", "onDestroy");

	}

	/**
	 * Hands the page's share, download, cancel and delete listeners to the activity's bar. For
	 * LocalImageBase pages the cancel and delete listeners are null.
	 */
	public void reflashActivity(ImageViewer activity) {
		if (null != activity) {
			activity.opreateBarClickListener(imageBase.getShareListener(),
					imageBase.getDownListener(),
					imageBase.getCancelListener(),  imageBase.getDeleteListener());
		}
	}

	/*
	 * release VLC Stream
	 */
	public void releaseVideo() {
		try {
			LogUtils.logd("vlc", "releaseVideo");
			// Set before stopping, so a later cancel skips stop even if the stop below throws.
			videoReleased = true;
			imageBase.stop();
			// Any failure during teardown is printed only when logging is on and is otherwise
			// ignored.
			imageBase.onDestroy();
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	public boolean isPlaying() {
		return imageBase.isPlaying();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes this fragment as the click callback; show runs again on every resume.
		imageBase.show(this);
	}

	@Override
	public void onPause() {
		super.onPause();
        pause();
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.logd("vlc", "onStop");
	}

	@Override
	public void onPhotoViewClick() {

		// Only an ImageViewer host reacts to photo clicks; any other host ignores them.
		if (getActivity() instanceof ImageViewer) {
			((ImageViewer) getActivity()).showClickBackground();
		}
	}

    public void pause() {
        imageBase.pause();
    }

}
