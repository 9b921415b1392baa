/*
 * Runs a 30-second wait while the camera joins the network, showing a looping green-shining
 * animation and a highlighted countdown. A Handler re-posts countdownTask each second, and every
 * fifth second it posts a RefreshCameraMessage on EventBus. The ReflashCameraMessageOK reply is
 * handled in onEvent, which opens RenameCameraActivity once the camera status equals 1. If the
 * count reaches zero first, the check layout is swapped for an error layout whose retry button
 * restarts the countdown. EventBus registration happens in onCreateView and is undone in
 * onDestroy.
 */
package com.welvitor.homecare.fragment.wificonfig;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.RenameCameraActivity;
import com.welvitor.homecare.activity.SmartConfig.CNetConfigManger;
import com.welvitor.homecare.activity.SmartConfig.CamerStatusLedInNetConfigActivity;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.eventbus.ReflashCameraMessageOK;
import com.welvitor.homecare.utils.eventbus.RefreshCameraMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Camera.Camera;

public class CameraLedGreenShiningFragment extends Fragment {

	public ImageView cameraImage;
	public AnimationDrawable shiningAnimation;
	public RelativeLayout checkLayout;
	public RelativeLayout errorLayout;
	public Button retryButton;
	public Button cancelButton;

	// 表示等待的秒数
	public final int waitSeconds = 30;
	public String connectingText;
	public String dotsText;

	public ForegroundColorSpan highLightSpan;
	public TextView leftTimeText;

	/**
	 * Counts down from waitSeconds; only countdownTask and restartCountdown change it.
	 */
	public int remainingSeconds = waitSeconds;
	public final Handler handler = new Handler();

	public final Runnable countdownTask = new Runnable() {

		public void run() {
			// Checked before decrementing, so requests go out at 30, 25, 20, 15, 10 and 5, six per
			// countdown; the != 0 guard keeps the final run from sending one.
			if (remainingSeconds != 0 && remainingSeconds % 5 == 0) {
				EventBus.getDefault()
						.post(new RefreshCameraMessage(
								((CamerStatusLedInNetConfigActivity) getActivity()).oid));
			}
			// Reached on the 31st run: the first run comes 500 ms after restartCountdown and each
			// later one 1000 ms after the previous, so the error layout appears about 30.5 s in.
			// Returning without re-posting ends the chain.
			if (remainingSeconds <= 0) {
				remainingSeconds = 0;

				checkLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				leftTimeText.setText("");
				return;
			}

			remainingSeconds--;
			showWifiWaitTips(remainingSeconds);
			handler.postDelayed(countdownTask, 1000);
		}
	};

	public void restartCountdown() {
		remainingSeconds = waitSeconds;
		// Removing any pending run first keeps a retry from starting a second chain, which would
		// decrement twice per second.
		handler.removeCallbacks(countdownTask);
		handler.postDelayed(countdownTask, 500);
		checkLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_camera_led_green_shining,
				container, false);
		cameraImage = (ImageView) v.findViewById(R.id.camera_img);

		checkLayout = (RelativeLayout) v.findViewById(R.id.check_layout);
		errorLayout = (RelativeLayout) v.findViewById(R.id.error_layout);
		retryButton = (Button) v.findViewById(R.id.btn_retry);
		cancelButton = (Button) v.findViewById(R.id.btn_cancel);
		leftTimeText = (TextView) v.findViewById(R.id.left_time_textview);

		checkLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		retryButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				restartCountdown();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getActivity().finish();
			}
		});

		connectingText = getString(R.string.zhc_camera_net_green_shining_connecting);
		dotsText = "...";

		/*******************************************************************/
		switch (CameraUtils.getCameraPlatform(((CamerStatusLedInNetConfigActivity) getActivity()).capability
				.getType())) {
		case 1:
			cameraImage.setImageResource(R.drawable.camera_320_green_shining);
			break;
		case 2:
			cameraImage.setImageResource(R.drawable.camera_520_green_shining);
			break;
		case 3:
			cameraImage
					.setImageResource(R.drawable.camera_1080_green_shining);
			break;
		case 6:
			cameraImage.setImageResource(R.drawable.camera_562_green_shining);
			break;
		case 5:
			cameraImage
					.setImageResource(R.drawable.camera_pro2k_green_shining);
			break;

		default:
			cameraImage.setImageResource(R.drawable.camera_320_green_shining);
			break;
		}
		/*********************************************************************/
		/*
		 * 注册事件
		 */
		EventBus.getDefault().register(this);
		// Built once so showWifiWaitTips can reuse the same span on every tick.
		highLightSpan = new ForegroundColorSpan(getResources().getColor(
				R.color.url_color_blue));
		// /////////////////////////倒计时开始//////////////////////////////////
		restartCountdown();
		return v;
	}

	/*
	 * 去除定时器并注销事件
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the chain so no tick touches the views after the fragment is destroyed.
		handler.removeCallbacks(countdownTask);
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(ReflashCameraMessageOK event) {
		try {
			DevHost devHost = AppApplication.devHostPresenter
					.getDevHost(CNetConfigManger.getInstance().getOid());
			// Returns quietly while the host or its camera data is missing, so the countdown
			// continues and sends the next refresh.
			if (devHost == null || devHost.getResideUserData() == null) {
				return;
			}
			Camera camera = (Camera) devHost.getResideUserData();
			if (camera.getCameraState().getStatus() == 1) {
				// Stops the countdown before leaving so no further refreshes or error display
				// follow.
				handler.removeCallbacks(countdownTask);
				Intent intent = new Intent(getActivity(),
						RenameCameraActivity.class);
				intent.putExtra("oid",
						((CamerStatusLedInNetConfigActivity) getActivity()).oid);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetched on each resume from the drawable set in onCreateView; setOneShot(false) makes it
		// loop until onStop.
		shiningAnimation = (AnimationDrawable) cameraImage.getDrawable();
		shiningAnimation.setOneShot(false);
		shiningAnimation.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		shiningAnimation.setOneShot(true);
		shiningAnimation.stop();
	}

	/**
	 * 显示正在连接的过程,先定好时间
	 * 
	 * @param second
	 */
	public void showWifiWaitTips(int second) {
		// Reads remainingSeconds, the same value the countdown passes in. For example, with a
		// connectingText of length 10 and 29 seconds left, timeText is "(29)", so the span covers
		// indices 10 to 14 and only "(29)" is coloured, not the trailing dots.
		String timeText = "(" + remainingSeconds + ")";
		SpannableStringBuilder ssb = new SpannableStringBuilder(connectingText
				+ timeText + dotsText);
		ssb.setSpan(highLightSpan, connectingText.length(), connectingText
				.length() + timeText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		leftTimeText.setText(ssb);
	}
}
