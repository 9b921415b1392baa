/*
 * Shows a reset-guide image for the camera's platform and closes the hosting activity when the
 * button is tapped. The host must be CamerStatusLedInNetConfigActivity, because the platform is
 * read from that activity's capability field through a cast.
 */
package com.welvitor.homecare.fragment.wificonfig;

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

public class CameraLedBlueGreenShiningFragment extends Fragment {

	public Button iknowButton;
	public ImageView cameraImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_camera_led_blue_green_shining, container,
				false);
		iknowButton = (Button) v.findViewById(R.id.button_iknow);
		cameraImage = (ImageView) v.findViewById(R.id.camera_img);
		iknowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes the whole activity, not just this fragment.
				getActivity().finish();
			}
		});
		/*******************************************************************/
		switch (CameraUtils.getCameraPlatform(((CamerStatusLedInNetConfigActivity) getActivity()).capability
				.getType())) {
		case 1:
			cameraImage.setImageResource(R.drawable.reset_c320);
			break;
		case 2:
			cameraImage.setImageResource(R.drawable.reset_c520);
			break;
		case 3:
			cameraImage.setImageResource(R.drawable.zhc_camera_reset_q1080);
			break;
		case 6:
			cameraImage.setImageResource(R.drawable.mode_hs562);
			break;
		case 5:
			cameraImage
					.setImageResource(R.drawable.camera_reset_pro2k);
			break;

		// Unlisted platform codes reuse the c320 image, the same as code 1.
		default:
			cameraImage.setImageResource(R.drawable.reset_c320);
			break;
		}
		/*********************************************************************/
		return v;
	}
}
