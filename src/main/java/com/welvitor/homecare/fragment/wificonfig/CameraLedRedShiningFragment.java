/*
 * Shows a looping red-shining camera animation matched to the camera's platform, with a button
 * that closes the hosting activity. The platform comes from the capability field of
 * CamerStatusLedInNetConfigActivity, so the fragment works only inside that activity. The
 * animation is started in onResume and stopped in onStop.
 */
package com.welvitor.homecare.fragment.wificonfig;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.SmartConfig.CamerStatusLedInNetConfigActivity;
import com.welvitor.homecare.utils.CameraUtils;

public class CameraLedRedShiningFragment extends Fragment {

	public Button iknowButton;
	public ImageView cameraImage;
	public AnimationDrawable shiningAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_camera_led_red_shining, container,
						false);
		iknowButton = (Button) v.findViewById(R.id.button_iknow);
		cameraImage = (ImageView) v.findViewById(R.id.camera_img);

		iknowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		/*******************************************************************/
		switch (CameraUtils.getCameraPlatform(((CamerStatusLedInNetConfigActivity) getActivity()).capability
				.getType())) {
		case 1:
			cameraImage.setImageResource(R.drawable.camera_320_red_shining);
			break;
		case 2:
			cameraImage.setImageResource(R.drawable.camera_520_red_shining);
			break;
		case 3:
			cameraImage
					.setImageResource(R.drawable.camera_1080_red_shining);
			break;
		case 6:
			cameraImage.setImageResource(R.drawable.camera_562_red_shining);
			break;
		case 5:
			cameraImage
					.setImageResource(R.drawable.camera_pro2k_red_shining);
			break;
		// Unlisted platform codes reuse the 320 animation, as code 1 does.
		default:
			cameraImage.setImageResource(R.drawable.camera_320_red_shining);
			break;
		}
		/*********************************************************************/
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast requires every drawable chosen in onCreateView to be an AnimationDrawable;
		// setOneShot(false) makes it repeat.
		shiningAnimation = (AnimationDrawable) cameraImage.getDrawable();
		shiningAnimation.setOneShot(false);
		shiningAnimation.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Halts the frames while the fragment is not visible; onResume fetches and restarts the
		// animation.
		shiningAnimation.setOneShot(true);
		shiningAnimation.stop();
	}
}
