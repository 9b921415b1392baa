/*
 * Shows a reset-guide image chosen by camera platform and, when the button is tapped, opens
 * SmartConfig_wifi. The oid and capability extras are copied from the hosting activity's intent
 * into the new one. Capability is also read here as a CameraModel to pick the image.
 */
package com.welvitor.homecare.fragment.wificonfig;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_wifi;
import com.welvitor.homecare.utils.CameraUtils;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

public class CameraLedBlueGreenShiningForHS562Fragment extends Fragment {

	public Button iknowButton;
	public ImageView cameraImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.fragment_camera_led_blue_green_shining_hs562,
				container, false);
		iknowButton = (Button) v.findViewById(R.id.button_iknow);
		cameraImage = (ImageView) v.findViewById(R.id.camera_img);
		iknowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SmartConfig_wifi.class);
				// Forwards the extras unchanged; a missing extra is passed on as null.
				intent.putExtra("oid", getActivity().getIntent()
						.getStringExtra("oid"));
				intent.putExtra("capability", getActivity().getIntent()
						.getSerializableExtra("capability"));
				startActivity(intent);
			}
		});
		/*******************************************************************/
		CameraModel cameramodel = (CameraModel) getActivity().getIntent()
				.getSerializableExtra("capability");
		// Acts only as a null check: the break at the end of the body ends the loop after one
		// pass, so a missing capability leaves whatever image the layout sets.
		while (cameramodel != null) {
			switch (CameraUtils.getCameraPlatform(cameramodel.getType())) {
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

			// Platform codes not listed above, such as 4, fall back to the same c320 image as code
			// 1.
			default:
				cameraImage.setImageResource(R.drawable.reset_c320);
				break;
			}
			break;
		}
		/*********************************************************************/
		return v;
	}
}
