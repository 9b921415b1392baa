/*
 * Shows and edits the local-recording storage settings of the camera held in
 * AppApplication.experience_camera. onCreate takes that camera and sorts its triggers,
 * onCreateView builds and wires the views, and onActivityCreated copies quality, mode and the
 * three triggers into fields. updateVisibility and submit work from those fields. The enable
 * toggle writes them back into the camera object through submit. Most other rows only show a
 * not-supported toast. responseHandler reads an XML reply for IF_ERRORID and, on success, applies
 * selectedStoreIndex as the store type and may open NasListActivity, whose result comes back in
 * onActivityResult.
 */
package com.ValbeTec.camera.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ValbeTec.camera.activity.NasListActivity;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;
import com.peltelin.LogSwitch;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.StorageTrigger;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocalStorageSetting extends Fragment implements
		AdapterView.OnItemSelectedListener {

	/**
	 * Position maps to quality as 4 - position, both in onActivityCreated and in onItemSelected.
	 */
	public Spinner qualitySpinner;
	public View rootView;

	/**
	 * Set by responseHandler's onSuccess and onFailure and read in its onFinish to choose between
	 * opening the NAS list and showing a failure toast.
	 */
	public Boolean requestSucceeded = false;
	public ProgressDialog progressDialog;

	public static final String TAG = LocalStorageSetting.class
			.getSimpleName();

	/**
	 * Written back as the storage type when the NAS path screen returns result code 0.
	 */
	public int defaultStoreType;
	/**
	 * Zero hides the NAS path row in updateVisibility; taken from getStoreType in onCreateView and
	 * again in responseHandler.onSuccess.
	 */
	public int currentStoreType;
	public String[] storeTypeNames;
	public TextView storeTypeView;
	public TextView hasTfDeviceText;
	public TextView nasPathView;
	public ImageView setTypeIcon;
	public ImageView setPathIcon;
	/**
	 * Index into storeTypeNames; on a successful reply it becomes the storage type string, and 1
	 * opens the NAS list.
	 */
	public int selectedStoreIndex;

	public AlignBottomDialog alignDialog;

	public Camera camera;

	// quality chosen in the spinner, -1 until known
	public int pendingQuality = -1;
	/**
	 * Copied from the storage setting in onActivityCreated; mode is written back unchanged by
	 * submit.
	 */
	public int quality, mode;
	/**
	 * firstEnabled mirrors trigger 0, the whole-day trigger; secondEnabled mirrors trigger 1,
	 * which uses daypartOne and weekdaysOne.
	 */
	public boolean firstEnabled, secondEnabled, thirdEnabled;
	/**
	 * Enable state of trigger 2, which uses daypartTwo and weekdaysTwo.
	 */
	public boolean thirdEnabledFlag;
	public ToggleButton enableToggle, writeOnTriggerToggle;
	public String daypartOne, daypartTwo;
	public String weekdaysOne, weekdaysTwo;

	public TextView daypartText, weekdaysText;
	public TextView timeStateText;

	/**
	 * Indices 0, 1 and 2 of the trigger list after the sort in onCreate.
	 */
	public StorageTrigger firstTrigger, secondTrigger, thirdTrigger;

	public RelativeLayout tfUniverseLayout;

    public RelativeLayout tfUniverseLayout2;

	public ToggleButton dlnaToggle;

	public LinearLayout firstLayout;

	public LinearLayout secondLayout;

	/**
	 * Three consecutive request codes, 0x29 to 0x2B, told apart in onActivityResult.
	 */
	public final static int REQUEST_TIME_SETTING = 0x29;
	public final static int REQUEST_NAS_PATH_SETTING = REQUEST_TIME_SETTING + 1;
	public final static int REQUEST_TF_UNIVERSE_SETTING = REQUEST_NAS_PATH_SETTING + 1;

	public LocalStorageSetting() {
		super();
	}

	/**
	 * Scans the capability's storagetype list for the exact string "nas". A null camera or a null
	 * list gives false.
	 */
	private Boolean isNasSupported(Camera cam) {
		if (cam == null)
			return false;

		String[] types = cam.getCapAbility().getFeatures().getStoragetype();
		if (types == null)
			return false;

		for (int i = 0; i < types.length; i++) {
			if ("nas".equals(types[i])) {
				return true;
			}
		}
		return false;
	}

	public static LocalStorageSetting newInstance() {
		return new LocalStorageSetting();
	}

	/**
	 * Reads rootView and timeStateText, so it can only run after onCreateView. With any trigger on
	 * it shows the storage rows. The type row needs NAS support and the path row needs a nonzero
	 * store type. With all triggers off it hides every row and shows "off".
	 */
	private void updateVisibility() {

		if (firstEnabled || secondEnabled || thirdEnabledFlag) {

			rootView.findViewById(R.id.relativeLayout1).setVisibility(
					View.VISIBLE);

			if (isNasSupported(camera)) {
				rootView.findViewById(R.id.chose_store_type).setVisibility(
						View.VISIBLE);
			} else {
				rootView.findViewById(R.id.chose_store_type).setVisibility(
						View.GONE);
			}
			// Type 0 is labelled as TF card in onCreateView, and a TF card has no NAS path.
			if (currentStoreType == 0)
				rootView.findViewById(R.id.chose_nas_path).setVisibility(
						View.GONE);
			else
				rootView.findViewById(R.id.chose_nas_path).setVisibility(
						View.VISIBLE);

			rootView.findViewById(R.id.trigger).setVisibility(View.VISIBLE);

			rootView.findViewById(R.id.local_storage_write_on_trigger)
					.setVisibility(View.VISIBLE);

			// Whole day wins: if trigger 0 is on, the text reads whole day even when the custom
			// triggers are also set.
			if (firstEnabled) {
				timeStateText.setText(R.string.local_storage_wholeday);
			} else {
				timeStateText.setText(R.string.local_storage_customday);
			}

		} else {
			timeStateText.setText(R.string.off);

			rootView.findViewById(R.id.relativeLayout1).setVisibility(
					View.GONE);

			rootView.findViewById(R.id.chose_store_type).setVisibility(
					View.GONE);

			rootView.findViewById(R.id.chose_nas_path)
					.setVisibility(View.GONE);
			rootView.findViewById(R.id.trigger).setVisibility(View.GONE);

			rootView.findViewById(R.id.local_storage_write_on_trigger)
					.setVisibility(View.GONE);
		}

	}

	/**
	 * Parses the stored type string, and a null string counts as 0. For example "1" gives 1. Text
	 * that is not a number throws NumberFormatException.
	 */
	public int getStoreType() {
		String storeType = camera.getStorageSetting().getType();
		int sType = 0;
		if (storeType != null)
			sType = Integer.parseInt(storeType);
		return sType;
	}

	/**
	 * Gives "off" only when all three trigger flags are false.
	 */
	public String mode() {
		if (!secondEnabled && !thirdEnabledFlag && !firstEnabled)
			return "off";
		else
			return "on";
	}

	/**
	 * Runs after onCreateView, so the spinner and toggles already exist. Quality is capped at 4. A
	 * stored 6 becomes 4 and selects position 0. A stored 1 keeps pendingQuality at 1 but shows
	 * quality 2, which is position 4 - 2 = 2.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mode = camera.getStorageSetting().getMode();

		quality = camera.getStorageSetting().getQuality();
		if (quality > 4)
			quality = 4;
		pendingQuality = quality;
		if (pendingQuality <= 1)
			quality = 2;
		// spinner items are listed from quality 4 downwards
		qualitySpinner.setSelection(4 - quality);
		// Needs at least three triggers, or get throws IndexOutOfBoundsException.
		firstTrigger = camera.getStorageSetting().getTriggers().get(0);
		secondTrigger = camera.getStorageSetting().getTriggers().get(1);
		thirdTrigger = camera.getStorageSetting().getTriggers().get(2);
		firstEnabled = firstTrigger.getEnabled();
		secondEnabled = secondTrigger.getEnabled();
		thirdEnabledFlag = thirdTrigger.getEnabled();
		// Only triggers 1 and 2 carry a daypart and weekdays; the whole-day trigger needs neither.
		daypartOne = secondTrigger.getDaypart();
		daypartTwo = thirdTrigger.getDaypart();
		weekdaysOne = secondTrigger.getWeekdays();
		weekdaysTwo = thirdTrigger.getWeekdays();
		updateVisibility();
		// The master toggle is checked when any of the three triggers is on.
		if (firstEnabled || secondEnabled || thirdEnabledFlag) {
			enableToggle.setChecked(true);
		} else {
			enableToggle.setChecked(false);
		}

		// A trigger value of 2 means "write on trigger"; submit writes back 2 or 1. Any exception
		// goes to ExceptionHandler instead of ending the lifecycle call.
		try {
			writeOnTriggerToggle.setChecked(camera.getStorageSetting()
					.getTrigger() == 2);
		} catch (Exception e) {
			ExceptionHandler.handleError(getActivity(), e);
		}
	}

	/**
	 * A RESULT_OK from the time screen replaces the trigger flags, dayparts and weekdays from its
	 * extras. Missing boolean extras default to false. It refreshes visibility but does not call
	 * submit. From the NAS path screen, result 1 shows a non-empty path and result 0 reverts the
	 * type to defaultStoreType with the TF label. Other result codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TIME_SETTING) {
			if (resultCode == Activity.RESULT_OK) {
				firstEnabled = data.getBooleanExtra("enable0", false);
				secondEnabled = data.getBooleanExtra("enable1", false);
				thirdEnabledFlag = data.getBooleanExtra("enable2", false);
				daypartOne = data.getStringExtra("daypart1");
				daypartTwo = data.getStringExtra("daypart2");
				weekdaysOne = data.getStringExtra("weekdays1");
				weekdaysTwo = data.getStringExtra("weekdays2");
				updateVisibility();
			}
		} else if (requestCode == REQUEST_NAS_PATH_SETTING) {
			if (resultCode == 1) {
				String nasPath = data
						.getStringExtra("naspath");
				if (!nasPath.isEmpty())
					nasPathView.setText(nasPath);
			} else if (resultCode == 0) {
				camera.getStorageSetting().setType(
						String.valueOf(defaultStoreType));

				rootView.findViewById(R.id.chose_nas_path).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.chose_store_type).setBackgroundResource(
						R.drawable.ic_pref);
				storeTypeView.setText(R.string.nas_type_tf);

			}
		}
	}

	/**
	 * setRetainInstance keeps this instance, and so its fields, across configuration changes.
	 * Sorting the triggers here puts them in their natural order before onActivityCreated and
	 * submit index them 0 to 2.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setMenuVisibility(true);
		setRetainInstance(true);
		camera = AppApplication.experience_camera;
		storeTypeNames = getResources().getStringArray(
				R.array.nas_store_type);
		mHandler = new Handler();
		Collections.sort(camera.getStorageSetting().getTriggers());
	}

	/**
	 * Chooses the quality list by 1080P support: tv_list_520 if supported, tv_list_320 if not. The
	 * DLNA row shows only when dlnaconfig is 1. The TF text depends on sdstatus. Store type 0 or 1
	 * sets the type label, and any other value leaves the layout defaults.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.local_exper_storage_setting,
				container, false);

		ArrayAdapter<CharSequence> adapter = null;

		if (Utils.isSupport1080P(camera.getCapAbility())) {
			adapter = ArrayAdapter.createFromResource(getActivity(),
					R.array.tv_list_520, R.layout.spinner_item);
		} else {
			adapter = ArrayAdapter.createFromResource(getActivity(),
					R.array.tv_list_320, R.layout.spinner_item);
		}

		qualitySpinner = (Spinner) rootView.findViewById(R.id.spinner_toolbar);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		qualitySpinner.setAdapter(adapter);
		qualitySpinner.setOnItemSelectedListener(this);

		RelativeLayout triggerView = (RelativeLayout) rootView
				.findViewById(R.id.trigger);

		daypartText = (TextView) rootView.findViewById(R.id.daypart);
		weekdaysText = (TextView) rootView.findViewById(R.id.weekdays);
		timeStateText = (TextView) rootView.findViewById(R.id.time_state);

		writeOnTriggerToggle = (ToggleButton) rootView
				.findViewById(R.id.local_storage_write_when_trigger);

		gallery = (Gallery) rootView.findViewById(R.id.Gallery);
		gallery.setVisibility(View.GONE);
		processingTip = (LinearLayout) rootView.findViewById(R.id.processing_tip);
		processingTip.setVisibility(View.GONE);

        tfUniverseLayout2 = (RelativeLayout) rootView
                .findViewById(R.id.local_storage_dlna_layout);
        dlnaToggle = (ToggleButton) rootView
                .findViewById(R.id.local_storage_dlna_trigger);
        if (camera.getCapAbility().getFeatures().getDlnaconfig() == 1) {
            tfUniverseLayout2.setVisibility(View.VISIBLE);
        } else {
            tfUniverseLayout2.setVisibility(View.GONE);
        }
        if (1 == camera.getCameraState().getDlnastatus()) {
            dlnaToggle.setChecked(true);
        } else {
            dlnaToggle.setChecked(false);
        }

		hasTfDeviceText = (TextView) rootView
				.findViewById(R.id.has_tf_device);

		// An sdstatus of 1 shows the no-TF-card text; any other value shows the has-TF-card text.
		if (1 == camera.getCameraState().getSdstatus()) {
			hasTfDeviceText
					.setText(R.string.local_storage_setting_no_tfcard);
		} else {
			hasTfDeviceText
					.setText(R.string.local_storage_setting_has_tfcard);
		}

		tfUniverseLayout = (RelativeLayout) rootView
				.findViewById(R.id.tfcard_universe_setting);
		tfUniverseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.makeText(getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
			}
		});

		storeTypeView = (TextView) rootView.findViewById(R.id.store_type);
		int storeType = getStoreType();
		currentStoreType = storeType;

		if (currentStoreType == 0) {
			storeTypeView.setText(R.string.nas_type_tf);
			rootView.findViewById(R.id.chose_store_type).setBackgroundResource(
					R.drawable.ic_pref);
			rootView.findViewById(R.id.chose_nas_path).setVisibility(View.GONE);
		} else if (1 == storeType) {
			storeTypeView.setText(R.string.nas_type_nas);
			rootView.findViewById(R.id.chose_store_type).setBackgroundResource(
					R.drawable.ic_pref_first);
			rootView.findViewById(R.id.chose_nas_path).setVisibility(
					View.VISIBLE);
		}

		nasPathView = (TextView) rootView.findViewById(R.id.nas_path);
		nasPathView.setText(camera.getStorageSetting().getPath());

		setTypeIcon = (ImageView) rootView.findViewById(R.id.set_type);
		setPathIcon = (ImageView) rootView.findViewById(R.id.set_path);

		rootView.findViewById(R.id.chose_store_type).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtil.makeText(getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
					}
				});

		// Clicking the NAS path row does nothing.
		rootView.findViewById(R.id.chose_nas_path).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

		triggerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.makeText(getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
			}
		});

		enableToggle = (ToggleButton) rootView
				.findViewById(R.id.enable_LocalStorage);
		// Checking the toggle turns on the whole-day trigger alone, and unchecking turns all three
		// off. secondEnabled and thirdEnabledFlag are both false here, so submit's weekday check
		// always passes. Its return value is ignored.
		enableToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (enableToggle.isChecked()) {
					firstEnabled = true;
					secondEnabled = false;
					thirdEnabledFlag = false;
				} else {
					firstEnabled = false;
					secondEnabled = false;
					thirdEnabledFlag = false;
				}
				submit();
				updateVisibility();
			}
		});

		rootView.findViewById(R.id.local_storage_layout_format_tf_card)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtil.makeText(getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
					}
				});

		return rootView;
	}

	/**
	 * Converts position to quality with 4 - position, so position 0 gives 4 and position 2 gives
	 * 2. The view can be null, hence the check before colouring it.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		TextView selectText = (TextView) view;
		pendingQuality = 4 - position;
		if (selectText != null) {
			selectText.setTextColor(getResources().getColor(
					R.color.button_normal_blue));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Stops with a toast and returns false, writing nothing, if an enabled custom trigger has
	 * empty weekdays. Otherwise it copies the fields into the storage setting and camera state of
	 * AppApplication.experience_camera, replacing a null type with "0" and a null path with "".
	 * The progress indicator is switched on and then off around these in-memory writes.
	 */
	public boolean submit() {
		// && binds tighter than ||, so this reads (second && weekdaysOne empty) || (third &&
		// weekdaysTwo empty).
		if (secondEnabled && weekdaysOne.isEmpty()
				|| thirdEnabledFlag && weekdaysTwo.isEmpty()) {
			ToastUtil.makeText(getString(R.string.days_not_set),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		String nasType = camera.getStorageSetting().getType();
		if (nasType == null)
			nasType = "0";

		String nasPath = camera.getStorageSetting().getPath();
		if (nasPath == null)
			nasPath = "";

		((AppCompatActivity) getActivity())
				.setSupportProgressBarIndeterminateVisibility(true);
		AppApplication.experience_camera.getStorageSetting()
				.setQuality(pendingQuality);

		AppApplication.experience_camera.getStorageSetting().getTriggers()
				.get(0).setEnabled(firstEnabled);
		// A custom trigger is stored as enabled only while the whole-day trigger is off. For
		// example first=true and second=true stores trigger 1 as false.
		AppApplication.experience_camera.getStorageSetting().getTriggers()
				.get(1).setEnabled(!firstEnabled && secondEnabled);
		AppApplication.experience_camera.getStorageSetting().getTriggers()
				.get(2).setEnabled(!firstEnabled && thirdEnabledFlag);

		// Mirrors the read in onActivityCreated, where 2 means the write-on-trigger toggle is
		// checked; otherwise 1 is stored.
		if (writeOnTriggerToggle.isChecked())
			AppApplication.experience_camera.getStorageSetting().setTrigger(2);
		else
			AppApplication.experience_camera.getStorageSetting().setTrigger(1);

		AppApplication.experience_camera.getStorageSetting().setMode(mode);

		AppApplication.experience_camera.getStorageSetting().getTriggers()
				.get(1).setDaypart(daypartOne);
		AppApplication.experience_camera.getStorageSetting().getTriggers()
				.get(2).setDaypart(daypartTwo);

		AppApplication.experience_camera.getStorageSetting().getTriggers()
				.get(1).setWeekdays(weekdaysOne);
		AppApplication.experience_camera.getStorageSetting().getTriggers()
				.get(2).setWeekdays(weekdaysTwo);

		AppApplication.experience_camera.getStorageSetting().setType(nasType);

		AppApplication.experience_camera.getStorageSetting().setPath(nasPath);

		AppApplication.experience_camera.getCameraState()
				.setDlnastatus(dlnaToggle.isChecked() ? 1 : 0);

		((AppCompatActivity) getActivity())
				.setSupportProgressBarIndeterminateVisibility(false);
		return true;
	}

	/**
	 * Hides the format progress and shows a success or error icon and text according to
	 * formatDone. Any exception is caught and printed only when LogSwitch.isLogOn.
	 */
	public final Runnable tfcardRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				formatProgress.setVisibility(View.GONE);
				formatResultIcon.setVisibility(View.VISIBLE);
				if (formatDone){
					formatTipText.setText(R.string.tf_confirm_formatted_tips);
					formatResultIcon.setImageResource(R.drawable.hook);
				}
				else{
					formatTipText.setText(R.string.tf_confirm_formatted_error_tips);
					formatResultIcon.setImageResource(R.drawable.error);
				}
			} catch (Exception e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
		}
	};
	public TextView formatTipText;
	public ProgressBar formatProgress;
	public LinearLayout processingTip;
	/**
	 * Set true by FormatRunnable and read by tfcardRunnable to choose success or error.
	 */
	public boolean formatDone;
	public Handler mHandler;
	public Gallery gallery;
	public ImageView formatResultIcon;
	/**
	 * Sleeps 2000 ms on the thread that runs it, then sets formatDone to true even if the sleep
	 * was interrupted.
	 */
	public final Runnable FormatRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
			formatDone = true;
		}
	};

	/**
	 * onSuccess decides requestSucceeded, and onFinish, which runs after either success or
	 * failure, acts on it. If the reply has no IF_ERRORID element, requestSucceeded keeps its
	 * previous value.
	 */
	public final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		// Name of the most recent start tag seen by the parser.
		String elementName;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			// Refreshed before parsing, so it holds the type as it was before this reply changes
			// it.
			currentStoreType = getStoreType();
			// Decodes with the platform default charset, and getBytes re-encodes with it before
			// the parser reads the bytes as utf-8.
			String xmlString = new String(binaryData);
			LogUtils.logd(TAG, "get list result:" + xmlString);

			XmlPullParser parser = Xml.newPullParser();
			try {

				parser.setInput(new ByteArrayInputStream(xmlString.getBytes()),
						"utf-8");

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							elementName = parser.getName();
							// Text "0" means success: the label and stored type switch to
							// selectedStoreIndex. Any other text, for example "3", is a failure.
							// nextText leaves the parser on this element's end tag, so next()
							// continues after it.
							if ("IF_ERRORID".equals(elementName)) {
								String ret = parser.nextText();
								if (!"0".equals(ret)) {
									requestSucceeded = false;
								} else {
									storeTypeView
											.setText(storeTypeNames[selectedStoreIndex]);
									camera.getStorageSetting().setType(
											String.valueOf(selectedStoreIndex));
									requestSucceeded = true;
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						default:
							break;
					}
					eventType = parser.next();
				}

			} catch (XmlPullParserException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(getActivity(), e);
			} catch (IOException e) {
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
				ExceptionHandler.handleError(getActivity(), e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
			// Marks a failure; onFinish then shows the nas_settype_fail toast.
			requestSucceeded = false;
			if (LogSwitch.isLogOn) {
				error.printStackTrace();
			}
		}

		// Cancels progressDialog, which has to be set before the request starts.
		@Override
		public void onFinish() {
			super.onFinish();
			progressDialog.cancel();
			if (requestSucceeded) {
				// Choosing NAS opens NasListActivity with the camera's local IP, oid and current
				// path. Its result comes back to onActivityResult under REQUEST_NAS_PATH_SETTING.
				if (selectedStoreIndex == 1) {
					Intent intent = new Intent(getActivity(),
							NasListActivity.class);
					intent.putExtra("localip", camera.getCameraState()
							.getLocalip());
					intent.putExtra("FromSetType", "true");
					intent.putExtra("cid", camera.getOid());
					intent.putExtra("path", camera.getStorageSetting()
							.getPath());
					startActivityForResult(intent, REQUEST_NAS_PATH_SETTING);
					rootView.findViewById(R.id.chose_nas_path).setVisibility(
							View.VISIBLE);
					rootView.findViewById(R.id.chose_store_type).setBackgroundResource(
							R.drawable.ic_pref_first);
				} else {
					rootView.findViewById(R.id.chose_nas_path).setVisibility(
							View.GONE);
					rootView.findViewById(R.id.chose_store_type).setBackgroundResource(
							R.drawable.ic_pref);
				}
			} else {
				ToastUtil.makeText(R.string.nas_settype_fail, Toast.LENGTH_SHORT).show();
			}
		}

	};

}
