/*
 * Edits a camera's video stream quality and image mirroring, for a Camera passed in as the
 * "camera" intent extra. The layout and quality list depend on the camera model checks in Utils.
 * onCreateView binds the spinner, four quality icons and two mirror toggles. onActivityCreated
 * then loads the current values, so it relies on those views already existing. Both the spinner
 * and the icons write to selectedQuality. submit() sends a media-setting request only when the
 * quality or mirror bits differ from what was loaded, and a successful response records the new
 * quality in AppApplication.camera2quality under the camera's cid.
 */
package com.welvitor.homecare.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;

import org.json.JSONObject;

import unnamed.SeekBarChangeListener;

/**
 * 视频参数设置
 *
 */
public class VideoParamsSetting extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        ResponseHandler.ResponseListener {

    private static final String TAG = VideoParamsSetting.class.getSimpleName();
    private SeekBar propertySeekBar;
    public Camera camera;

    public static VideoParamsSetting newInstance() {
        return new VideoParamsSetting();
    }

    public VideoParamsSetting() {
    }

    private Spinner toolbarSpinner;
    private AQuery aQuery;

    private ToggleButton upDownToggle;

    private ToggleButton leftRightToggle;

    private ImageView[] qualityViews = new ImageView[4];
    private int quality;
    /**
     * Holds the quality to send; it is -1 until a stream setting or a user choice sets it.
     */
    int selectedQuality = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setMenuVisibility(true);
        setRetainInstance(true);
        aQuery = new AQuery(getActivity());
        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (Utils.isCameraC320(camera.getCid())) {
            view = inflater.inflate(R.layout.video_params_setting_c320, container, false);
        } else {
            view = inflater.inflate(R.layout.video_params_setting, container, false);
        }
        ArrayAdapter<CharSequence> adapter = null;
        if (Utils.isCamera520P(camera.getCid())) {
            adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.tv_list_520, R.layout.spinner_item);
        } else {
            adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.tv_list_320, R.layout.spinner_item);
        }
        toolbarSpinner = (Spinner) view.findViewById(R.id.spinner_toolbar);

        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        toolbarSpinner.setAdapter(adapter);
        toolbarSpinner.setOnItemSelectedListener(this);

        propertySeekBar = (SeekBar) view.findViewById(R.id.property);
        propertySeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

        upDownToggle = (ToggleButton) view.findViewById(R.id.upDown_setting);
        leftRightToggle = (ToggleButton) view.findViewById(R.id.leftRight_setting);
        qualityViews[0] = (ImageView) view.findViewById(R.id.quality1);
        qualityViews[1] = (ImageView) view.findViewById(R.id.quality2);
        qualityViews[2] = (ImageView) view.findViewById(R.id.quality3);
        qualityViews[3] = (ImageView) view.findViewById(R.id.quality4);

        for (int i = 0; i < 4; i++) {
            qualityViews[i].setOnClickListener(this);
        }
        return view;
    }

    /**
     * Takes a 1-based level from 1 to 4. Every icon is set to drawable level 1 and the chosen one
     * to level 0, so for 3, qualityViews[2] is highlighted.
     */
    private void setQualityLevel(int quaLevel) {
        for (int i = 0; i < 4; i++) {
            qualityViews[i].getDrawable().setLevel(1);
        }
        qualityViews[quaLevel - 1].getDrawable().setLevel(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the first stream setting whose app type equals AppApplication.AppType, then stops.
        for (int i = 0; i < camera.getStreamSettings().size(); i++) {
            if (camera.getStreamSettings().get(i).getApptype() == AppApplication.AppType) {
                quality = camera.getStreamSettings().get(i).getQuality();
                // selectedQuality keeps the raw value, while quality is clamped into 2..4 for
                // display: a raw 5 shows as 4, and a raw 1 shows as 2.
                selectedQuality = quality;
                if (quality > 4) {
                    quality = 4;
                }
                if (quality <= 1) {
                    quality = 2;
                }
                if (Utils.isCameraC320(camera.getCid())) {
                    // On C320 the icons cover qualities 2 to 4 on indexes one lower, so quality 4
                    // lights the third icon. The fourth icon is hidden because there is no
                    // matching value.
                    setQualityLevel(quality - 1);
                    qualityViews[3].setVisibility(View.INVISIBLE);
                } else {
                    setQualityLevel(quality);
                }
                // Spinner position 0 is the highest quality: quality 4 maps to 0 and quality 2 to
                // 2. onItemSelected reverses this with 4 - i.
                toolbarSpinner.setSelection(4 - quality);
                break;
            }
        }
        int mirror = camera.getVideoSetting().getMirror();
        // Bit 0x1 is the up-down flip and bit 0x2 the left-right flip, so mirror 3 checks both
        // toggles.
        upDownToggle.setChecked(!((mirror & 0x1) != 1));
        leftRightToggle.setChecked(!((mirror & 0x2) != 2));
        camera.getAudioSetting().getEnable();
    }

    public boolean submit() {
        boolean updownChecked = upDownToggle.isChecked();
        boolean leftRightChecked = leftRightToggle.isChecked();
        // Rebuilds the bitmask from the toggles: both checked gives 0x1 | 0x2 = 3.
        int mirror = 0;
        if (updownChecked)
            mirror = mirror | 0x1;
        if (leftRightChecked) {
            mirror = mirror | 0x2;
        }
        // Skips the network call when nothing differs from the values loaded at start. Only the
        // quality and mirror arguments are filled in. The method returns true in either case.
        if (selectedQuality != quality || mirror != camera.getVideoSetting().getMirror()) {
            ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
            HomecareRequest.setMedia(camera.getCid(), null, null, selectedQuality, mirror, null, new ResponseHandler("/api/set-media-setting", getActivity(), this));
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // On C320 the three visible icons pick qualities 2, 3 and 4. There is no quality4 case
        // because that icon is hidden.
        if (Utils.isCameraC320(camera.getCid())) {
            switch (view.getId()) {
                case R.id.quality1:
                    selectedQuality = 2;
                    setQualityLevel(1);
                    break;
                case R.id.quality2:
                    selectedQuality = 3;
                    setQualityLevel(2);
                    break;
                case R.id.quality3:
                    selectedQuality = 4;
                    setQualityLevel(3);
                    break;
                default:
                    break;
            }
        } else {
            // On other models, icon n selects quality n and lights icon n.
            switch (view.getId()) {
                case R.id.quality1:
                    selectedQuality = 1;
                    setQualityLevel(1);
                    break;
                case R.id.quality2:
                    selectedQuality = 2;
                    setQualityLevel(2);
                    break;
                case R.id.quality3:
                    selectedQuality = 3;
                    setQualityLevel(3);
                    break;
                case R.id.quality4:
                    selectedQuality = 4;
                    setQualityLevel(4);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSuccess(String servlet, JSONObject result) {
        // Runs only after the server accepts the change, so the cached quality follows the device.
        AppApplication.camera2quality.put(camera.getCid(), selectedQuality);
    }

    @Override
    public void onError(String data) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        TextView tv = (TextView) view;
        // Position 0 selects quality 4 and position 3 selects quality 1, mirroring the
        // setSelection mapping.
        selectedQuality = 4 - i;
        // The selected view can be null, so the highlight colour is applied only when one is
        // present.
        if (tv != null) {
            tv.setTextColor(getResources().getColor(R.color.button_normal_blue));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //do nothing
    }


}
