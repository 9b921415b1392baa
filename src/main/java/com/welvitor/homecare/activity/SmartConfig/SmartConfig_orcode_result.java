/*
 * Shows a QR code that encodes the Wi-Fi SSID and password joined by a newline, for a camera to
 * scan, and then waits for the camera to join. An mDNS receive task starts in onCreate and shares
 * handler51 with a 120-tick countdown that begins when the user presses next. handler51 turns
 * message 0 (sent by the countdown when it reaches zero) into the error panel, and message 1 into
 * the success panel or the rename flow; both stop the mDNS task. When 60 ticks remain, models that
 * support smart config also get a link that hands the same credentials to SmartConfig_result.
 */
package com.welvitor.homecare.activity.SmartConfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.mediatek.elian.JmdnsRecvTask;
import com.mediatek.elian.JmdnsTaskContent;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraNetworkConfigActivity;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.Utils;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartConfig_orcode_result extends HomecareActivity {
	public RelativeLayout scanLayout;
	public LinearLayout processingLayout;
	public ImageView backgroundImage;
	public ImageView deviceImage;
	public RelativeLayout successLayout;
	public Button nextButton;
	public Button succButton;
	public ScrollView errorLayout;
	public Button finishOkButton;
	public Button finishRetryButton;
	public TextView noReceiveVoiceText;
	public TextView wifiErrorText;
	public TextView autoConnectText;
	public TextView titleText;
	public ImageView orImage;
	/**
	 * Ticks left on the countdown; countdownRunnable takes off one tick per run, with runs 1000 ms
	 * apart.
	 */
	public int countdown = 120;
	public String oid;
	public CameraModel cameraModel;

	public static final String TAG = SmartConfig_result.class.getSimpleName();
	
	public SmartConfig_orcode_result() {
		super(R.string.null_tilte,SmartConfig_result.class, 5);
	}
	/**
	 * The extras are read first because the QR image, the platform switch and the click handlers
	 * all use them; cameraModel must be non-null for getType().
	 */
	private void initViews() {
	
	    oid = getIntent().getStringExtra("oid");
	    cameraModel = (CameraModel) getIntent().getSerializableExtra("capability");
	    ssidName = getIntent().getStringExtra("ssid_name");
	    ssidPassword = getIntent().getStringExtra("ssid_password");
		scanLayout = (RelativeLayout) findViewById(R.id.scan_layout);
		processingLayout = (LinearLayout) findViewById(R.id.processing_layout);

		nextButton = (Button) findViewById(R.id.next);
		
		noReceiveVoiceText = (TextView) findViewById(R.id.no_receive_voice);
		wifiErrorText = (TextView) findViewById(R.id.wifi_error);
		autoConnectText = (TextView) findViewById(R.id.auto_connect);
		orImage = (ImageView)findViewById(R.id.OrImage);
		
		backgroundImage = (ImageView) findViewById(R.id.background_img);
		deviceImage = (ImageView) findViewById(R.id.device_img);
		successLayout = (RelativeLayout) findViewById(R.id.Layout_succ);
		succButton =  (Button) findViewById(R.id.button_succ);

		errorLayout = (ScrollView) findViewById(R.id.Layout_error);
		
		finishOkButton = (Button) findViewById(R.id.button_finish_OK);
		finishRetryButton = (Button) findViewById(R.id.button_finish_retry);
		

		scanLayout.setVisibility(View.VISIBLE);
		processingLayout.setVisibility(View.GONE);
		successLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		autoConnectText.setVisibility(View.GONE);

		noReceiveVoiceText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SmartConfig_orcode_result.this, CameraNetSettingNoVoiceActivity.class);
				intent.putExtra("oid", oid);
				intent.putExtra("capability", cameraModel);
				startActivity(intent);
			}
		});
		// post runs countdownRunnable at once on the main thread, and from then on it schedules
		// itself.
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//配网
				scanLayout.setVisibility(View.GONE);
				processingLayout.setVisibility(View.VISIBLE);
				startAnimation();
				
				handler51.post(countdownRunnable);
			}
		});

		
		wifiErrorText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The mDNS task and the pending countdown end in onDestroy once finish takes effect.
		autoConnectText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SmartConfig_orcode_result.this, SmartConfig_result.class);
				intent.putExtra("ssid_name", ssidName);
				intent.putExtra("ssid_password", ssidPassword);
				intent.putExtra("oid", oid);
				intent.putExtra("capability", cameraModel);
				startActivity(intent);
				finish();
			}
		});
		// The refresh flag is set before navigating, so the screen reached next can see it.
		succButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//刷新调用接口
				AppApplication.RefreshByNetworkConfig = true;

				if (AppApplication.getInstance().mainActivity == null) {
					Intent intent = new Intent(SmartConfig_orcode_result.this, MainActivity.class);
					startActivity (intent);
				} else {
					/**
					 * 返回到的相机详情界面
					 */
					CameraUtils.finishToCameraSetting(SmartConfig_orcode_result.this, oid);
				}
				finish();
			}
		});
		
		finishOkButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CNetConfigManger.getInstance().isAddDeviceToConfigNet()) {
					CNetConfigManger.getInstance().gotoChangeNameActivity(SmartConfig_orcode_result.this);
				} else {
					/**
					 * 返回到的相机详情界面
					 */
					CameraUtils.finishToCameraSetting(SmartConfig_orcode_result.this, oid);
				}
				finish();
			}
		});
		// HS562 models restart at CameraNetworkConfigActivity and all others at SmartConfig_hint;
		// both receive the same oid and capability extras.
		finishRetryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				if (cameraModel.getType().startsWith("HS562")) {
					intent = new Intent(SmartConfig_orcode_result.this, CameraNetworkConfigActivity.class);
				} else {
					intent = new Intent(SmartConfig_orcode_result.this, SmartConfig_hint.class);
				}
				intent.putExtra("oid", oid);
				intent.putExtra("capability", cameraModel);
				startActivity(intent);
				finish();
			}
		});
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The QR side is capped at 260 dp, or else made 20 px narrower than the screen. If 260 dp
		// is 780 px, a 1080 px screen gets 780 and a 600 px screen gets 580.
		if( width > Utils.dip2px(this, 260)) {
			width = Utils.dip2px(this, 260);
		} else {
			width -= 20;
		}

		orImage
				.setImageBitmap(Utils.createQRImage(ssidName + "\n" + ssidPassword, width, width));
		orImage.setVisibility(View.VISIBLE);
		
		int cameraPlatform = CameraUtils.getCameraPlatform(cameraModel.getType());
		switch (cameraPlatform) {
		case 1:
			deviceImage.setImageResource(R.drawable.c320_s);
			break;
		case 2:
			deviceImage.setImageResource(R.drawable.c520_sp);
			break;
		case 6:
			deviceImage.setImageResource(R.drawable.hs562_gray);
			break;
		case 3:
			deviceImage.setImageResource(R.drawable.q1080_s);
			break;
		case 5:
			deviceImage.setImageResource(R.drawable.pro2k_s);
			break;
		default:
			deviceImage.setImageResource(R.drawable.c320_s);
			break;
		}
	}
	/**
	 * Taken lazily from backgroundImage on the first start and reused; stopAnimation does nothing
	 * if it was never started.
	 */
	public AnimationDrawable animation;
	private void startAnimation() 
	{
		if( animation == null ) {
			animation = (AnimationDrawable)backgroundImage.getDrawable();
			animation.setOneShot(false);
		}
		animation.start();
	}
	private void stopAnimation()
	{
		if( animation != null ) {
			animation.stop();
		}
	}

	/**
	 * 返回到该Activity的调用者
	 */
	public void backToActivity() {
		// Safe to repeat in onDestroy, because stopJmdns clears the field after stopping the task.
		stopJmdns();
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_config_orcode_result);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		titleText=(TextView) getView(R.id.myTitle);
		titleText.setText(R.string.smartconfig_hint_title_connect);
		setSupportActionBar(toolbar);
		initViews();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Listening starts while the QR code is still shown, before next is pressed and before any
		// countdown runs.
		startJmdns();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAnimation();
		stopJmdns();

		// Clears both the queued countdown runs and any pending 0 or 1 messages, so none of them
		// reach the views after destruction.
		handler51.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the mDNS task and finishes; the key event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			this.backToActivity();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			this.backToActivity();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	public final Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			// The check comes before the decrement, so the link appears on the 61st run, about 60
			// s after next. Zero is reached after 120 runs, and the 121st run (about 120 s) sends
			// the timeout message 0.
			if (countdown == 60 && Utils.isSupportSmartConfig(cameraModel)) {
				autoConnectText.setVisibility(View.VISIBLE);
			}
			
			if (countdown <= 0) {
				countdown = 0;

				handler51.removeCallbacks(countdownRunnable);
				handler51.sendEmptyMessage(0);
			} else {
				countdown--;
				handler51.postDelayed(countdownRunnable, 1000);
			}
		}

	};

	/**
	 * Built while the activity is constructed on the main thread, so both messages and posted
	 * runnables run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handler51 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				handler51.removeCallbacks(countdownRunnable);
				scanLayout.setVisibility(View.GONE);
				processingLayout.setVisibility(View.GONE);
				successLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				stopJmdns();
				break;
			// Nothing in this class sends 1; the handler is handed to JmdnsTaskContent, which can
			// post back through it.
			case 1:
				handler51.removeCallbacks(countdownRunnable);
				if (CNetConfigManger.getInstance().isAddDeviceToConfigNet()) {
					CNetConfigManger.getInstance().gotoChangeNameActivity(SmartConfig_orcode_result.this);
				} else {
					scanLayout.setVisibility(View.GONE);
					processingLayout.setVisibility(View.GONE);
					successLayout.setVisibility(View.VISIBLE);
				}
				stopJmdns();
				break;
			default:
				break;
			}
		}
	};
	
	public JmdnsRecvTask jmdnsTask;
	public String ssidName;
	public String ssidPassword;
	/**
	 * Any previous task is stopped first, so at most one runs. The mdns string comes from key
	 * "smartconfig_orcode_result" of a raw JSON file; if parsing fails it stays empty and the task
	 * still starts. 5353 is the standard mDNS port.
	 */
	public void startJmdns() {
		stopJmdns();
		
		jmdnsTask = new JmdnsRecvTask(SmartConfig_orcode_result.this);
		String mdns = "";
		try {
			JSONObject data = new JSONObject(Utils.readRawFile(R.raw.coverity_message));
			mdns = data.getString("smartconfig_orcode_result");
		} catch (JSONException e) {
			if (LogSwitch.isLogOn)
				e.printStackTrace();
		}
		JmdnsTaskContent jmdnsTaskContent = new JmdnsTaskContent(handler51, 5353, mdns, oid, 65535);
		jmdnsTaskContent.setSSID(ssidName);
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// waiting in the default serial queue.
		jmdnsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jmdnsTaskContent);
	}
	
	/**
	 * Clearing the field makes repeated calls, from backToActivity, the handler and onDestroy, do
	 * nothing.
	 */
	public void stopJmdns() {
		if (jmdnsTask != null) {
			jmdnsTask.stop();
			jmdnsTask = null;
		}
	}
}
