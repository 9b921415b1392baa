/*
 * Edits two alarm sensitivity levels of a camera, one for motion and one for sound, with a seek
 * bar each. The camera comes from the hosting activity's "camera" intent extra. Each bar shows its
 * stored level minus one, so progress 0 stands for level 1. editData compares the bars with the
 * stored levels, and submit sends both levels in one request whose callbacks do nothing.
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

public class MulCameraSensitivitySetting extends Fragment implements ResponseListener
{
    private Camera camera;

    private SeekBar actionSeekBar;

    private SeekBar voiceSeekBar;

    public static MulCameraSensitivitySetting newInstance()
    {
        return  new MulCameraSensitivitySetting();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.mulcamera_sensitivity_setting, container, false);

        actionSeekBar = (SeekBar) view.findViewById(R.id.sensity_action);
        // Stored levels start at 1 while progress starts at 0, so a stored level of 3 shows as
        // progress 2.
        actionSeekBar.setProgress(camera.getSusceptiveness() - 1);
        voiceSeekBar = (SeekBar) view.findViewById(R.id.sensity_voice);
        voiceSeekBar.setProgress(camera.getSounddetectSetting().getSusceptiveness() - 1);

        return view;
    }

    /**
     * True when either bar, shifted back up by one, differs from its stored level.
     */
    public boolean editData()
    {
        return !((actionSeekBar.getProgress() + 1 == camera.getSusceptiveness() &&
                voiceSeekBar.getProgress() + 1 == camera.getSounddetectSetting().getSusceptiveness()));
    }

    public boolean submit()
    {
        // Both levels go out shifted back up by one; true is returned once the request is issued,
        // whatever the reply.
        HttpAdapterManger.getCameraRequest().setNewSensitivitySetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                actionSeekBar.getProgress() + 1, voiceSeekBar.getProgress() + 1, new ZResponse("/api/v3/set-alarm-susceptiveness", this));
        return true;
    }

    @Override
    public void onSuccess(String requestUrl, Object data)
    {

    }

    @Override
    public void onError(String requestUrl, int errorCode)
    {

    }



}
