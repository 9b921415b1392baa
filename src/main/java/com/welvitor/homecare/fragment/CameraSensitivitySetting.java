/*
 * Lets the user pick a camera's susceptiveness level with a SeekBar whose 0-based progress maps to
 * a 1-based level. The host calls editData to check for a change and submit to send the new level;
 * replies are accepted but ignored.
 */
package com.welvitor.homecare.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class CameraSensitivitySetting extends Fragment implements ResponseListener {

    private SeekBar sensitivitySeekBar;
    private Camera camera;

    public static CameraSensitivitySetting newInstance() {
        return new CameraSensitivitySetting();
    }

    public CameraSensitivitySetting() {

    }

    public boolean editData() {
        // Progress is 0-based and the level 1-based; for example, stored level 3 shows progress 2,
        // so moving the bar to progress 3 makes this true. It needs onCreateView to have run.
        return (sensitivitySeekBar.getProgress() + 1) != camera.getSusceptiveness();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_sensitivity_setting, container, false);
        sensitivitySeekBar = (SeekBar) view.findViewById(R.id.sensity);
        // The -1 offset matches the +1 in editData and submit.
        sensitivitySeekBar.setProgress(camera.getSusceptiveness() - 1);
        return view;
    }

    /**
     * Sends progress plus one and returns true at once without waiting for the reply.
     */
    public boolean submit() {
        HttpAdapterManger.getCameraRequest().setSusceptiveness(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                sensitivitySeekBar.getProgress() + 1, new ZResponse("/api/v3/set-susceptiveness", this));
        return true;
    }

    /**
     * Both callbacks are empty, so the camera object's stored level is not updated here after a
     * request succeeds or fails.
     */
    @Override
    public void onError(String url, int code) {

    }

    @Override
    public void onSuccess(String url, Object object) {

    }
}
