/*
 * Shows a platform-specific not_shine camera image and closes the hosting activity when the button
 * is tapped. The platform is read through a cast to CamerStatusLedInNetConfigActivity, which must
 * therefore be the host.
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

public class CameraStatusLedOffFragment extends Fragment {

	public Button iknowButton;
	public ImageView cameraImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_camera_status_led_off, container,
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
			cameraImage.setImageResource(R.drawable.not_shine_c320);
			break;
		case 2:
			cameraImage.setImageResource(R.drawable.not_shine_c520);
			break;
		case 3:
			cameraImage.setImageResource(R.drawable.not_shine_q1080);
			break;
		case 6:
			cameraImage.setImageResource(R.drawable.not_shine_hs562);
			break;
		// Unlike the other LED fragments here, this switch has no case 5, so code 5 and any
		// unlisted code get the c320 image.
		default:
			cameraImage.setImageResource(R.drawable.not_shine_c320);
			break;
		}
		/*********************************************************************/
		return v;
	}

}
