/*
 * Guides the user through the step before a camera's Wi-Fi setup, using two panels: a hint panel
 * with an animated LED picture, and a reset panel with reset instructions. The screen reads the
 * device oid and CameraModel from the launching intent, picks both pictures by camera platform,
 * and forwards the same two extras to SmartConfig_wifi. Back and home either swap the reset panel
 * back to the hint panel or finish the screen, depending on the visible panel and the DevHost
 * state. A "look at all LEDs" link opens a bottom dialog placed just above it; the expanded flag,
 * the arrow icon and the dialog's visibility are kept in step by toggleTipDialog. The LED
 * animation is started from the picture's drawable in onResume and stopped in onDestroy.
 */
package com.welvitor.homecare.activity.SmartConfig;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

public class SmartConfig_hint extends HomecareActivity {
	public RelativeLayout hintContent;
	public Button gotoWifiButton;
	public Button howToResetButton;
	/**
	 * Device id from the "oid" extra, used for the DevHost lookups and passed on to every screen
	 * this one starts.
	 */
	public String oid;
	public ImageView picImage;
	public ImageView resetPicture;
	public TextView  titleText;
	public LinearLayout resetContent;
	public Button finishResetButton;
	/**
	 * Read from the "capability" extra; initViews calls getType() on it, so the extra must be
	 * present.
	 */
	public CameraModel cameraModel;
	
	public TextView lookAllLedText;
	/**
	 * Created once by showTipDialog and reused for every later open and close.
	 */
	public CameraNetLedTipDlg tipDialog;
	
	public AnimationDrawable animation;
	/**
	 * True while the tip dialog is meant to be open; toggleTipDialog flips it on each call and
	 * also picks the arrow from it.
	 */
	public boolean expanded;
	
	public static final String TAG = SmartConfig_hint.class.getSimpleName();
	
	public SmartConfig_hint() {
		super(R.string.null_tilte,SmartConfig_hint.class, 5);
	}
	/**
	 * Must run after setContentView, because every field here comes from findViewById on that
	 * layout.
	 */
	private void initViews(){
		hintContent = (RelativeLayout) findViewById(R.id.hint_content);
		gotoWifiButton = (Button) findViewById(R.id.goto_wifi);
		howToResetButton = (Button) findViewById(R.id.how_to_reset);
		resetContent = (LinearLayout) findViewById(R.id.reset_content);
		 finishResetButton=(Button) findViewById(R.id.finish_reset);
		titleText=(TextView) findViewById(R.id.myTitle);
		// The reset panel starts INVISIBLE rather than GONE, so it keeps its place in the layout
		// until the reset button reveals it.
		hintContent.setVisibility(View.VISIBLE);
		resetContent.setVisibility(View.INVISIBLE);
		//默认led图
		picImage = (ImageView) findViewById(R.id.pic0);
		resetPicture = (ImageView) findViewById(R.id.reset_picture);
		lookAllLedText = (TextView) findViewById(R.id.look_all_led);
		
		titleText.setText(R.string.wifi_config_wifi);
		// Both this button and the finish-reset button open SmartConfig_wifi with the same extras;
		// only this one reports an event.
		gotoWifiButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CAEventReporter.setCameraEvent("CABlueFlash");
				Intent intent = new Intent(SmartConfig_hint.this, SmartConfig_wifi.class);
			    intent.putExtra("oid", oid);
			    intent.putExtra("capability", cameraModel);
			    startActivity(intent);
			}
		});
		
		finishResetButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SmartConfig_hint.this, SmartConfig_wifi.class);
			    intent.putExtra("oid", oid);
			    intent.putExtra("capability", cameraModel);
			    startActivity(intent);
			}
		});
		// Stays on this screen and only swaps panels and title; backToActivity reverses the swap.
		howToResetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CAEventReporter.setCameraEvent("CANotBlueFlash");
				titleText.setText(R.string.smartconfig_hint_title_reset);
				hintContent.setVisibility(View.GONE);
				resetContent.setVisibility(View.VISIBLE);
				return;
			}
		});
		// The first tap creates the dialog, and then toggle opens it, because expanded starts
		// false.
		lookAllLedText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTipDialog();
				toggleTipDialog();
			}

		});
		oid = getIntent().getStringExtra("oid");
		cameraModel = (CameraModel) getIntent().getSerializableExtra("capability");
		// Platforms 1, 2, 6, 3 and 5 each get their own state and reset pictures; any other value
		// falls back to the pictures used for platform 1.
		int cameraPlatform = CameraUtils.getCameraPlatform(cameraModel.getType());
		switch (cameraPlatform) {
		case 1:
			picImage.setImageResource(R.drawable.camera_320_state);
			resetPicture.setImageResource(R.drawable.reset_c320);
			break;
		case 2:
			picImage.setImageResource(R.drawable.camera_520_state);
			resetPicture.setImageResource(R.drawable.reset_c520);
			break;
		case 6:
			picImage.setImageResource(R.drawable.camera_562_blue_shining);
			resetPicture.setImageResource(R.drawable.reset_hs562);
			break;
		case 3:
			picImage.setImageResource(R.drawable.camera_1080_state);
			resetPicture.setImageResource(R.drawable.zhc_camera_reset_q1080);
			break;
		case 5:
			picImage.setImageResource(R.drawable.camera_pro2k_state);
			resetPicture.setImageResource(R.drawable.camera_reset_pro2k);
			break;
		default:
			picImage.setImageResource(R.drawable.camera_320_state);
			resetPicture.setImageResource(R.drawable.reset_c320);
			break;
		}
		
		// In the add-device flow the LED help link replaces the reset button; otherwise a host in
		// state 3 or 1 opens directly on the reset panel.
		if (CNetConfigManger.getInstance().isAddDeviceToConfigNet()) {
			lookAllLedText.setVisibility(View.VISIBLE);
			howToResetButton.setVisibility(View.GONE);
		} else {
			lookAllLedText.setVisibility(View.GONE);
			howToResetButton.setVisibility(View.VISIBLE);
			
			DevHost host = AppApplication.devHostPresenter.getDevHost(oid);
			if (host != null && (host.getDevState() == 3 || host.getDevState() == 1)) {
				titleText.setText(R.string.smartconfig_hint_title_reset);
				hintContent.setVisibility(View.GONE);
				resetContent.setVisibility(View.VISIBLE);
			}
		}
		
		// Starts with the down arrow, matching expanded == false.
		setArrowDrawable(false);
	}
	/**
	 * 返回到该Activity的调用者
	 */
	public void backToActivity() {
		// On the hint panel the screen closes, but MainActivity is started first if the
		// application holds none, so one exists after this finishes.
		if(hintContent.getVisibility() == View.VISIBLE) {
			if(AppApplication.getInstance().mainActivity == null) {
				Intent intent =new Intent(this,MainActivity.class);
				startActivity (intent);
			}
			finish();
		} else {
			//检查是否已在添加过
			DevHost host = AppApplication.devHostPresenter.getDevHost(oid);
			// Same state test as initViews, so a screen that opened on the reset panel closes
			// instead of showing the hint panel.
			if (host != null && (host.getDevState() == 3 || host.getDevState() == 1)) {
				finish();
			} else {
				hintContent.setVisibility(View.VISIBLE);
				resetContent.setVisibility(View.INVISIBLE);
				titleText.setText(R.string.wifi_config_wifi);
			}
		}
	}
	public void setArrowDrawable(boolean isUp) {
		Resources res = getResources();
		Drawable drawable = null;
		if (isUp) {
			drawable = res.getDrawable(R.drawable.up_arrow);
		} else {
			drawable = res.getDrawable(R.drawable.down_arrow);
		}
		
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
		// first or the arrow gets no size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		lookAllLedText.setCompoundDrawables(null, null, drawable, null);
	}
	/**
	 * The dismiss listener calls this too: when a touch outside closes the dialog, expanded is
	 * true, nothing is left to dismiss, the arrow turns down and expanded returns to false.
	 */
	public void toggleTipDialog() {
		if (expanded) {
			setArrowDrawable(false);
			
			if (tipDialog != null && tipDialog.isShowing()) {
				tipDialog.dismiss();
			}
		} else {
			setArrowDrawable(true);
			
			if (tipDialog != null && !tipDialog.isShowing()) {
				tipDialog.show();
			}
		}
		expanded = !expanded;
	}

	/**
	 * With BOTTOM gravity, params.y is the gap above the screen's bottom edge, so the dialog ends
	 * 20 px above the link's top. Example: 1920 px screen, link top at 1500, y = 440, dialog
	 * bottom at 1480. The position is measured only when the dialog is created.
	 */
	public void showTipDialog() {
		if (tipDialog == null) {
			tipDialog = new CameraNetLedTipDlg(this,
					R.style.MyDialogStyleBottom);
			tipDialog.initData(oid, this.cameraModel, this);
			tipDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					toggleTipDialog();
				}

			});
			Window win = tipDialog.getWindow();
			LayoutParams params = win.getAttributes();
			win.setGravity(Gravity.BOTTOM);

			int[] location = new int[2];
			lookAllLedText.getLocationOnScreen(location);
			
			WindowManager systemService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			systemService.getDefaultDisplay().getMetrics(displayMetrics);
			params.y = displayMetrics.heightPixels - location[1] + 20;
			
			win.setAttributes(params);
			tipDialog.setCanceledOnTouchOutside(true);
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartconfig_hint);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		setSupportActionBar(toolbar);
		initViews();
		// getSupportActionBar only works after setSupportActionBar has installed the toolbar a few
		// lines above.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		expanded = false;
	}
	/**
	 * Relies on onResume having already filled animation from the LED picture.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//释放动画资源 
		animation.setOneShot(true);
		animation.stop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back so the system does not finish the screen; backToActivity decides between
		// swapping panels and finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.backToActivity();
			return true;
		}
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
		//动画重载
		animation = (AnimationDrawable) picImage.getDrawable();
		animation.setOneShot(false);
		animation.start();
	}
}
