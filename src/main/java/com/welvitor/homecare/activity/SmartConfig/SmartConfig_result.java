/*
 * Runs the waiting screen of a camera's smart-config Wi-Fi setup. onCreate reads the SSID,
 * password, oid and camera model from the intent, starts sending the credentials through
 * ElianNative and an mDNS receive task, and starts a 90-second countdown on delayHandler. Each
 * tick updates the highlighted tip and reveals the going-Wi-Fi panel at 70. At zero the countdown
 * stops the sender, the mDNS task and the animation, then posts message 0 to mResultHandler to
 * show the error panel. Message 1 cancels the countdown and opens either the rename step or the
 * success panel.
 */
package com.welvitor.homecare.activity.SmartConfig;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mediatek.elian.ElianNative;
import com.mediatek.elian.JmdnsRecvTask;
import com.mediatek.elian.JmdnsTaskContent;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraNetworkConfigActivity;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.EventReporter.AddDevEventReporter;
import com.welvitor.homecare.utils.Utils;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

public class SmartConfig_result extends HomecareActivity {
	/**
	 * Taken from processingImage on first use and kept, so later starts and stops act on the same
	 * drawable.
	 */
	public AnimationDrawable processingAnimation;
	
	public LinearLayout errorLayout;
	public RelativeLayout processingLayout;
	public RelativeLayout successLayout;
	
	public Button retryButton;
	public Button finishButton;
	public Button successButton;
	public Button goingWifiOkButton;
	public Button goingWifiRetryButton;
	
	public ImageView cameraImage;
	public ImageView processingImage;

	/**
	 * At most one receive task is live at a time, because startJmdns stops the previous one first;
	 * null once stopped.
	 */
	public JmdnsRecvTask jmdnsTask;
	
	/**
	 * Set to null by stopSmartConnection, so a later stop call does nothing.
	 */
	public ElianNative elianNative;
	
	public String ssidName;
	public String ssidPassword;
	
	public CameraModel cameraModel;
	public String oid;
	public static final String TAG = SmartConfig_result.class.getSimpleName();
	public TextView minutesLeftText;
	public TextView internetHitText;
	
	public LinearLayout goingWifiLayout;
	
	/**
	 * Seconds left before the error panel is shown; decremented once per countdown tick and
	 * clamped at 0.
	 */
	public int countdownSeconds = 90;
	
	public String waitTips;
	public ForegroundColorSpan tipColorSpan;
	public String waitTipsSuffix;
	
	public SmartConfig_result() {
		// The super arguments are passed through unchanged; their meaning is handled by
		// HomecareActivity.
		super(R.string.null_tilte, SmartConfig_result.class, 2);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tipColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.url_color_blue));
		waitTips = getString(R.string.C320_wifi_connecting_wait_tips);
		waitTipsSuffix = getString(R.string.C320_wifi_connecting_wait_tips1);
		
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_smartconfig_result);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
		setSupportProgressBarIndeterminateVisibility(false);
		
		// initViews must run before startJmdns and beginToConnectWifi, because it fills oid,
		// ssidName and ssidPassword from the intent.
		initViews();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The native library is loaded before the first ElianNative instance is created.
		ElianNative.loadLib();
		elianNative = new ElianNative();
		startJmdns();
		beginToConnectWifi();
		
		// The first tick comes after 500 ms and later ticks every 1000 ms. The error case is
		// therefore reached on the 91st tick, about 90.5 s after start.
		delayHandler.postDelayed(countdownRunnable, 500);
	}

	private void initViews() {
		errorLayout = (LinearLayout) findViewById(R.id.Layout_error);
		retryButton = (Button) findViewById(R.id.button_finish_retry);
		finishButton = (Button) findViewById(R.id.button_finish_OK);

		processingLayout = (RelativeLayout) findViewById(R.id.Layout_processing);
		processingImage = (ImageView) getView(R.id.processing);
		
		cameraImage = (ImageView) findViewById(R.id.pic1);
		internetHitText = (TextView) findViewById(R.id.internet_hit);
		minutesLeftText = (TextView) findViewById(R.id.text_minutes_left);
		
		goingWifiLayout = (LinearLayout) findViewById(R.id.ly_going_wifi);
		goingWifiOkButton = (Button) findViewById(R.id.going_wifi_ok);
		goingWifiRetryButton = (Button) findViewById(R.id.going_wifi_retry);
		
		successLayout = (RelativeLayout) findViewById(R.id.Layout_succ);
		successButton = (Button) findViewById(R.id.button_succ);
		
		ssidName = getIntent().getStringExtra("ssid_name");
		ssidPassword = getIntent().getStringExtra("ssid_password");
		
		// Plain start-up text with the full 90 and no suffix or colour; the first tick replaces it
		// with the styled version from showWifiWaitTips.
		String tips = getString(R.string.C320_wifi_connecting_wait_tips) + countdownSeconds;
		minutesLeftText.setText(tips);
		
		errorLayout.setVisibility(View.GONE);
		processingLayout.setVisibility(View.VISIBLE);
		goingWifiLayout.setVisibility(View.GONE);
		
		successLayout.setVisibility(View.GONE);

		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each exit handler sets the refresh flag first. It then opens MainActivity when
				// none is recorded, or returns to the camera settings for this oid.
				refreshMainView();
				if(AppApplication.getInstance().mainActivity == null) {
					Intent i = new Intent(SmartConfig_result.this, MainActivity.class);
					startActivity(i);
				} else {
					CameraUtils.finishToCameraSetting(SmartConfig_result.this, oid);
				}
				finish();
			}
			
		});
		
		successButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshMainView();
				if(AppApplication.getInstance().mainActivity == null) {
					Intent i = new Intent(SmartConfig_result.this, MainActivity.class);
					startActivity(i);
				} else {
					CameraUtils.finishToCameraSetting(SmartConfig_result.this, oid);
				}
				finish();
			}
			
		});
		
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent;
				// HS562-type cameras retry through CameraNetworkConfigActivity and all others
				// through SmartConfig_hint. The oid and model are passed on so the next screen can
				// start over.
				if (cameraModel.getType().startsWith("HS562"))
					intent = new Intent(SmartConfig_result.this, CameraNetworkConfigActivity.class);
				else
					intent = new Intent(SmartConfig_result.this, SmartConfig_hint.class);
				intent.putExtra("oid", oid);
				intent.putExtra("capability", cameraModel);
				startActivity(intent);
				finish();
			}

		});
		
		goingWifiOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				refreshMainView();
				// In the add-device flow, confirming goes straight to the rename screen instead of
				// the main or settings screen.
				if(CNetConfigManger.getInstance().isAddDeviceToConfigNet()){
					CNetConfigManger.getInstance().gotoChangeNameActivity(SmartConfig_result.this);
				} else if(AppApplication.getInstance().mainActivity == null) {
					Intent i = new Intent(SmartConfig_result.this, MainActivity.class);
					i.putExtra("oid", oid);
					startActivity(i);
				} else {
					CameraUtils.finishToCameraSetting(SmartConfig_result.this, oid);
				}
				finish();
			}
	
		});
		
		goingWifiRetryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent;
				if (cameraModel.getType().startsWith("HS562"))
					intent = new Intent(SmartConfig_result.this, CameraNetworkConfigActivity.class);
				else
					intent = new Intent(SmartConfig_result.this, SmartConfig_hint.class);
				intent.putExtra("oid", oid);
				intent.putExtra("capability", cameraModel);
				startActivity(intent);
				finish();
			}
	
		});
		
		oid = getIntent().getStringExtra("oid");
		cameraModel = (CameraModel)getIntent().getSerializableExtra("capability");
		// Platform codes 1, 2, 3, 5 and 6 each pick a picture; any other code falls back to the
		// picture used for code 1.
		switch (CameraUtils.getCameraPlatform(cameraModel.getType())) {
		case 1:
			cameraImage.setImageResource(R.drawable.c320_s);
			break;

		case 5:
			cameraImage.setImageResource(R.drawable.pro2k_s);
			break;
		case 6:
			cameraImage.setImageResource(R.drawable.hs562_gray);
			break;

		case 2:
			cameraImage.setImageResource(R.drawable.c520_sp);
			break;

		case 3:
			cameraImage.setImageResource(R.drawable.q1080_s);
			break;

		default:
			cameraImage.setImageResource(R.drawable.c320_s);
			break;
		}

		// 当前的摄像机是否支持eth_assist
		if (Utils.isSupportEthAssist(cameraModel)) {
			internetHitText.setVisibility(View.VISIBLE);
			internetHitText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(SmartConfig_result.this, WifiConfigWithUPNP.class);
					
					intent.putExtra("oid", oid);
					intent.putExtra("capability", cameraModel);
					startActivity(intent);
					finish();
				}

			});
		}

		this.startProcessingAnimation();
	}

	public void startJmdns() {
		// Stopping first keeps repeated calls from leaving an earlier receive task running.
		stopJmdns();
		
		jmdnsTask = new JmdnsRecvTask(SmartConfig_result.this);
		JmdnsTaskContent param = new JmdnsTaskContent(mResultHandler, 5353,
				"224.0.0.251", oid, 65535);
		// The thread-pool executor keeps this long-running task from queuing behind other
		// AsyncTasks on the default serial executor.
		jmdnsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
	}
	
	public void stopJmdns() {
		if (jmdnsTask != null) {
			jmdnsTask.stop();
			jmdnsTask = null;
		}
	}
	
	private void startProcessingAnimation() {
		if (processingAnimation == null) {
			// The layout must give processingImage an AnimationDrawable; the cast fails otherwise.
			processingAnimation = (AnimationDrawable) processingImage.getDrawable();
			processingAnimation.setOneShot(false);
		}
		processingAnimation.start();
	}

	private void stopProcessingAnimation() {
		if (processingAnimation != null) {
			processingAnimation.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cleanup runs first, and the key is then still passed to the default handling.
			backToActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void stopSmartConnection() {
		if (elianNative != null) {
			elianNative.StopSmartConnection();
			elianNative = null;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			backToActivity();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void backToActivity() {
		// Only the mDNS task and countdown are stopped here; the smart connection is stopped in
		// onDestroy after finish.
		stopJmdns();
		delayHandler.removeCallbacks(countdownRunnable);
		if(AppApplication.getInstance().mainActivity == null) {
			Intent i = new Intent(SmartConfig_result.this, MainActivity.class);
			startActivity(i);
		}
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing all pending messages and ticks keeps a late result or countdown step from
		// touching the views of a destroyed activity.
		mResultHandler.removeCallbacksAndMessages(null);
		delayHandler.removeCallbacks(countdownRunnable);
		stopJmdns();
		stopSmartConnection();
	}
	
	public void beginToConnectWifi(){
		// Requires elianNative to be non-null, so it only works before stopSmartConnection has
		// run.
		elianNative.InitSmartConnection(null, 0, 1);
		elianNative.StartSmartConnection(ssidName, ssidPassword, "");
	}
	
	/**
	 * Both handlers are created while the activity is constructed, so they post to the main thread
	 * and may change views directly.
	 */
	public final Handler mResultHandler = new ResultHandler();
	public final Handler delayHandler = new Handler();
	public final Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting ends the countdown; message 0 then switches to the error
			// panel.
			if (countdownSeconds <= 0) {
				countdownSeconds = 0;
				stopJmdns();
				stopSmartConnection();
				stopProcessingAnimation();	// 停止加载动画
				mResultHandler.removeCallbacks(countdownRunnable);
				mResultHandler.sendEmptyMessage(0);
				goingWifiRetryButton.setVisibility(View.VISIBLE);
				
				return;
			}
			
			// Pre-decrement, so a count of 90 shows 89 on the first tick and 0 on the 90th.
			showWifiWaitTips(--countdownSeconds);
			
			// 倒计时到70秒时仍未发现摄像机接入wifi，给个提醒
			if (countdownSeconds == 70) {
				goingWifiLayout.setVisibility(View.VISIBLE);
				goingWifiRetryButton.setVisibility(View.GONE);
			}
			
			delayHandler.postDelayed(countdownRunnable, 1000);
		}
	};
	
	public class ResultHandler extends Handler {
		public ResultHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Timeout: only the error panel stays visible.
			case 0:
				errorLayout.setVisibility(View.VISIBLE);
				processingLayout.setVisibility(View.GONE);
				successLayout.setVisibility(View.GONE);
				
				break;

			case 1:
				// The countdown is cancelled so a timeout cannot later replace the success state.
				// In both branches the add-device event is recorded for this oid.
				delayHandler.removeCallbacks(countdownRunnable);
				if(CNetConfigManger.getInstance().isAddDeviceToConfigNet()){
					 CNetConfigManger.getInstance().gotoChangeNameActivity(SmartConfig_result.this);
				}else{
					errorLayout.setVisibility(View.GONE);
					processingLayout.setVisibility(View.GONE);
					successLayout.setVisibility(View.VISIBLE);
				}
				AddDevEventReporter.setEVENT_ADCNetConfig(oid, "smartconfig");
				break;

			default:
				break;
			}
		}
	}
	
	public void refreshMainView() {
		AppApplication.RefreshByNetworkConfig = true;
	}
	
	public void showWifiWaitTips(int minute) {
		// The highlight length comes from countdownSeconds, which equals minute for every caller
		// here. For example, 89 colours the two characters right after waitTips.
		String countdown = "" + (countdownSeconds);
		SpannableStringBuilder highlightSpan = new SpannableStringBuilder(waitTips + minute + waitTipsSuffix);
		highlightSpan.setSpan(tipColorSpan, waitTips.length(), waitTips.length() + countdown.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		minutesLeftText.setText(highlightSpan);
	}
}
