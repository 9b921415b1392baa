/*
 * Shows and edits the settings of one camera, which arrives in the launching Intent under
 * "camera". onCreate reads the camera, then initViews fills each row from it and wires the clicks,
 * and the three show*Dialog methods build (but do not show) the orientation, talk mode and delete
 * dialogs. The base, motion, local store and cloud store rows start SettingActivity with a "scope"
 * extra and a request code, and onActivityResult sets the row text from the returned "result"
 * extra. The orientation choice and the two toggles write to AppApplication.experience_camera,
 * while the talk mode choice is stored in MyPreferenceManager under the camera's oid. Leaving
 * through the back key or the home button posts a RefreshDeviceListMessage on the default EventBus
 * and then pauses 500 ms.
 */
package com.ValbeTec.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welvitor.homecare.utils.Connectivity;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Utils;
import com.ValbeTec.camera.utils.eventbus.RefreshDeviceListMessage;
import com.peltelin.LogSwitch;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.data.MyPreferenceManager;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Camera.Camera;

/**
 * Fields are public and are also reached through the static accessors at the end of the class,
 * which the anonymous listeners call with CameraSettingsActivity.this.
 */
public class CameraSettingsActivity extends HomecareActivity{
	/**
	 * Set from the "camera" Intent extra in onCreate. The initial row states and dialog highlights
	 * are read from it, and it is passed on to SettingActivity and RouterFWUpgradeActivity.
	 */
	public Camera camera;
	public RelativeLayout baseLayout;
	public RelativeLayout networkLayout;
	public LinearLayout upgradeLayout;
	public RelativeLayout motionLayout;
	public RelativeLayout localStoreLayout;
	public RelativeLayout cloudStoreLayout;
	public RelativeLayout screenLayout;
	public RelativeLayout speakLayout;
	public RelativeLayout awakenLayout;
	public RelativeLayout deleteLayout;
	public TextView upgradeVersionText;
	public TextView upgradePicText;
	public TextView motionModeText;
	public TextView localStoreModeText;
	public TextView cloudStoreModeText;
	public TextView screenModeText;
	public TextView speakModeText;
	public ToggleButton awakenToggle;
	public ToggleButton mikeToggle;
	/**
	 * One Intent is shared by four rows. Each click overwrites "camera", "sdstatus" and "scope"
	 * before starting, so the extras always match the latest click.
	 */
	public Intent settingIntent;
	public Intent upgradeIntent;
	
	public static final int REQUEST_BASE_SETTING = 1; //基础
	public static final int REQUEST_MOTION_SETTING = 2; //动检
	public static final int REQUEST_LOCALSTORE_SETTING = 3; //本地
	public static final int REQUEST_CLOUDSTORE_SETTING = 4; //云端
	
	/**
	 * Built once in onCreate and shown later by the screen and speak row clicks.
	 */
	public AlignBottomDialog mirrorDialog;
	public AlignBottomDialog talkModeDialog;
		
	/**
	 * Created in onCreate before the dialogs are built. The dialog choices post their delayed
	 * dismissals on it.
	 */
	public Handler handler2;

	public AlignBottomDialog deleteDialog;

	public Toolbar toolbar;
	public TextView titleText;
	
	public CameraSettingsActivity(){
		super(R.string.null_tilte, CameraSettingsActivity.class, 5);
	}
		
	/**
	 * Builds the delete confirmation from history_delete_dlg without showing it. Its body runs
	 * only when the dialog has a content view.
	 */
	private void showDeleteDialog(){
		deleteDialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
		if(deleteDialog.getContentView() != null){
			TextView history_pop_title = (TextView) deleteDialog.getContentView().findViewById(R.id.pop_title);
			TextView history_pop_tips = (TextView) deleteDialog.getContentView().findViewById(R.id.pop_tips);
			Button history_pop_delete = (Button) deleteDialog.getContentView().findViewById(R.id.history_pop_delete);
			Button history_pop_cancel = (Button) deleteDialog.getContentView().findViewById(R.id.history_pop_cancel);
			
			history_pop_title.setText(getString(R.string.router_set_isUnbind));
			history_pop_tips.setText(getString(R.string.camera_del_tip));
			history_pop_tips.setVisibility(View.VISIBLE);
			history_pop_delete.setText(getString(R.string.camera_del_device));
			history_pop_cancel.setText(com.alipay.sdk.app.R.string.cancel);
			
			// The confirm button removes nothing: it dismisses the dialog and shows the
			// not-supported toast.
			history_pop_delete.setOnClickListener(new OnClickListener() {						
				@Override
				public void onClick(View v) {
					getDeleteDialog(CameraSettingsActivity.this).dismiss();	
					Toast.makeText(CameraSettingsActivity.this, R.string.experiencing_center_nosupport, Toast.LENGTH_SHORT).show();
				}
			});
			
			history_pop_cancel.setOnClickListener(new OnClickListener() {						
				@Override
				public void onClick(View v) {
					// A failing dismiss is caught and only printed, and only when
					// LogSwitch.isLogOn.
					try {
						getDeleteDialog(CameraSettingsActivity.this).dismiss();
					} catch (Exception e) {
						if (LogSwitch.isLogOn) {
							e.printStackTrace();
						}
					}	
				}
			});
		}
	}
	

	/**
	 * Builds the picture orientation dialog from single_select_dlg, with normal on the left and
	 * inverse on the right. It dereferences camera, which onCreate guarantees is non-null before
	 * calling this.
	 */
	private void showMirrorDialog(){
		mirrorDialog = new AlignBottomDialog(this, R.layout.single_select_dlg);
		if(mirrorDialog.getContentView() != null){
			ImageView para_single_iv = (ImageView) mirrorDialog.getContentView().findViewById(R.id.single_select_close);
			TextView para_single_tip = (TextView) mirrorDialog.getContentView().findViewById(R.id.single_select_title);
			TextView para_single_desc = (TextView) mirrorDialog.getContentView().findViewById(R.id.single_select_tips);
			final ImageView para_leftIv = (ImageView) mirrorDialog.getContentView().findViewById(R.id.single_left_icon);
			final ImageView para_rightIv = (ImageView) mirrorDialog.getContentView().findViewById(R.id.single_right_icon);
			TextView para_leftTv = (TextView) mirrorDialog.getContentView().findViewById(R.id.single_left_tips);
			TextView para_rightTv = (TextView) mirrorDialog.getContentView().findViewById(R.id.single_right_tips);
			
			para_single_tip.setText(getString(R.string.camera_pic_setting));
			para_single_desc.setText(getString(R.string.camera_model_desc));
			// Only the lowest bit of the low byte decides. For example, mirror 3 gives 3 & 0xFF =
			// 3 and 3 & 1 = 1, so inverse is highlighted, while 0 or 2 highlights normal.
			// initViews applies the same test to the row text.
			int mirrorMode = camera.getVideoSetting().getMirror() & 0x000000FF;
			if ((mirrorMode & 0x01) == 1) {
				para_leftIv.setImageResource(R.drawable.image_positive_gray);
				para_rightIv.setImageResource(R.drawable.image_negative);
			}else {
				para_leftIv.setImageResource(R.drawable.image_positive);
				para_rightIv.setImageResource(R.drawable.image_negative_gray);
			}
			para_leftTv.setText(getString(R.string.camera_normal));
			para_rightTv.setText(getString(R.string.camera_inverse));
			
			if(para_single_iv != null){
				para_single_iv.setOnClickListener(new OnClickListener() {						
					@Override
					public void onClick(View v) {
						getMirrorDialog(CameraSettingsActivity.this).dismiss();	
					}
				});
			}
			
			
			para_leftIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When offline, nothing changes: the toast is shown and the dialog stays open.
					boolean connect = Connectivity.isConnected(CameraSettingsActivity.this);
					if (!connect) {
						Toast.makeText(CameraSettingsActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
						return;
					}
					para_leftIv.setImageResource(R.drawable.image_positive);
					para_rightIv.setImageResource(R.drawable.image_negative_gray);
					
					// Writes 0, which the bit test reads as normal. The write goes to
					// AppApplication.experience_camera, not through the camera field.
					int mirrorValue = 0;
					AppApplication.experience_camera.getVideoSetting().setMirror(mirrorValue);
					getScreenModeText(CameraSettingsActivity.this).setText(getString(R.string.camera_normal));
					
					
					// The dialog closes 500 ms later on handler2, after the icons and the row text
					// have already been updated.
					getHandler(CameraSettingsActivity.this).postDelayed( new Runnable(){
						public void run() {
							getMirrorDialog(CameraSettingsActivity.this).dismiss();
						}
					}, 500);
				}
			});
			
			
			para_rightIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean connect = Connectivity.isConnected(CameraSettingsActivity.this);
					if (!connect) {
						Toast.makeText(CameraSettingsActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
						return;
					}
					
					para_leftIv.setImageResource(R.drawable.image_positive_gray);
					para_rightIv.setImageResource(R.drawable.image_negative);
					
					// Writes 3, whose lowest bit is 1, so the bit test reads it back as inverse.
					int mirrorValue = 3;
					AppApplication.experience_camera.getVideoSetting().setMirror(mirrorValue);
					getScreenModeText(CameraSettingsActivity.this).setText(getString(R.string.camera_inverse));
					
					getHandler(CameraSettingsActivity.this).postDelayed( new Runnable(){
						public void run() {
							getMirrorDialog(CameraSettingsActivity.this).dismiss();
						}
					}, 500);
				}
			});
		}
		
	}
			
	/**
	 * Talk type comes from MyPreferenceManager keyed by the camera's oid, not from the camera
	 * object. A value of 1 means speak model (left icon); any other value means phone model (right
	 * icon).
	 */
	private void showTalkModeDialog(){
		int talkType = MyPreferenceManager.getInstance().getRealTimeTalkType(camera.getOid());
		talkModeDialog = new AlignBottomDialog(this, R.layout.single_select_dlg);
		if(talkModeDialog.getContentView() != null){
			ImageView para_single_iv = (ImageView) talkModeDialog.getContentView().findViewById(R.id.single_select_close);
			TextView para_single_tip = (TextView) talkModeDialog.getContentView().findViewById(R.id.single_select_title);
			TextView para_single_desc = (TextView) talkModeDialog.getContentView().findViewById(R.id.single_select_tips);
			final ImageView para_leftIv = (ImageView) talkModeDialog.getContentView().findViewById(R.id.single_left_icon);
			final ImageView para_rightIv = (ImageView) talkModeDialog.getContentView().findViewById(R.id.single_right_icon);			
			TextView para_leftTv = (TextView) talkModeDialog.getContentView().findViewById(R.id.single_left_tips);
			TextView para_rightTv = (TextView) talkModeDialog.getContentView().findViewById(R.id.single_right_tips);
			
			para_single_tip.setText(getString(R.string.camera_tel_mode));
			para_single_desc.setText(getString(R.string.camera_smart_choose));
			// For example, a stored 0, or any value other than 1, highlights the right icon.
			if (1 == talkType) {
				para_leftIv.setImageResource(R.drawable.settings_talk);
				para_rightIv.setImageResource(R.drawable.settings_tele_gray);
			}else {
				para_leftIv.setImageResource(R.drawable.settings_talk_gray);
				para_rightIv.setImageResource(R.drawable.settings_tele);
			}
			para_leftTv.setText(getString(R.string.camera_speak_model));
			para_rightTv.setText(getString(R.string.camera_phone_model));
			
			if(para_single_iv != null){
				para_single_iv.setOnClickListener(new OnClickListener() {						
					@Override
					public void onClick(View v) {
						getTalkModeDialog(CameraSettingsActivity.this).dismiss();	
					}
				});
			}
			
			
			para_leftIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					para_leftIv.setImageResource(R.drawable.settings_talk);
					para_rightIv.setImageResource(R.drawable.settings_tele_gray);
					
					// Stores 1 for this oid. initViews reads the value back on the next start.
					// Unlike the orientation choice, there is no connectivity check here.
					MyPreferenceManager.getInstance().setRealTimeTalkType(getCamera(CameraSettingsActivity.this).getOid(), 1);
					getSpeakModeText(CameraSettingsActivity.this).setText(getString(R.string.camera_speak_model));
					
					getHandler(CameraSettingsActivity.this).postDelayed( new Runnable(){
						public void run() {
							getTalkModeDialog(CameraSettingsActivity.this).dismiss();
						}
					}, 500);
				}
			});
			
			para_rightIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					para_leftIv.setImageResource(R.drawable.settings_talk_gray);
					para_rightIv.setImageResource(R.drawable.settings_tele);
					
					// Stores 0, which every reader treats as phone model.
					MyPreferenceManager.getInstance().setRealTimeTalkType(getCamera(CameraSettingsActivity.this).getOid(), 0);
					getSpeakModeText(CameraSettingsActivity.this).setText(getString(R.string.camera_phone_model));
					
					getHandler(CameraSettingsActivity.this).postDelayed( new Runnable(){
						public void run() {
							getTalkModeDialog(CameraSettingsActivity.this).dismiss();
						}
					}, 500);
				}
			});
		}
		
	}
	
	/**
	 * Looks up the rows, attaches their click listeners, then fills each row from camera. It must
	 * run only after camera is known to be non-null, because the fill steps and most listeners
	 * dereference it.
	 */
	private void initViews() {
		baseLayout = (RelativeLayout) findViewById(R.id.settings_base_layout);
		networkLayout = (RelativeLayout) findViewById(R.id.settings_network_layout);
		upgradeLayout = (LinearLayout) findViewById(R.id.settings_upgrade_layout);
		motionLayout = (RelativeLayout) findViewById(R.id.settings_motion_layout);
		localStoreLayout = (RelativeLayout) findViewById(R.id.settings_localstore_layout);
		cloudStoreLayout = (RelativeLayout) findViewById(R.id.settings_cloudstore_layout);
		screenLayout = (RelativeLayout) findViewById(R.id.settings_screen_layout);
		speakLayout = (RelativeLayout) findViewById(R.id.settings_speak_layout);
		awakenLayout = (RelativeLayout) findViewById(R.id.settings_awaken_layout);
		deleteLayout = (RelativeLayout) findViewById(R.id.settings_delete_layout);
		
		upgradeVersionText = (TextView) findViewById(R.id.settings_upgrade_ver);
		upgradePicText = (TextView) findViewById(R.id.settings_upgrade_pic);
		motionModeText = (TextView) findViewById(R.id.settings_motion_mode);
		localStoreModeText = (TextView) findViewById(R.id.settings_localstore_mode);
		cloudStoreModeText = (TextView) findViewById(R.id.settings_cloudstore_mode);
		screenModeText = (TextView) findViewById(R.id.settings_screen_mode);
		speakModeText = (TextView) findViewById(R.id.settings_speak_mode);
		
		awakenToggle = (ToggleButton) findViewById(R.id.settings_awaken_toggle);
		mikeToggle = (ToggleButton) findViewById(R.id.settings_mike_toggle);
		
		settingIntent = new Intent(this, SettingActivity.class);
		
		// Any exception, for example from camera.getCameraState(), is printed when logging is on
		// and passed to ExceptionHandler.handleError instead of escaping the click.
		baseLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					settingIntent.putExtra("camera", camera);
					settingIntent.putExtra("sdstatus", camera.getCameraState().getSdstatus());
					settingIntent.putExtra("scope", "base");
					// onActivityResult ignores the result for this request code.
					startActivityForResult(settingIntent, REQUEST_BASE_SETTING);
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
					ExceptionHandler.handleError(CameraSettingsActivity.this, e);
				}
			}
		});
		
		networkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When isExperience is false, this click does nothing.
				if (AppApplication.isExperience) {
					Toast.makeText(CameraSettingsActivity.this,getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT).show();				
				}
			}
		});
		
		upgradeLayout.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				try {
				// Opens the upgrade screen only when fwrefresh is true and status is 1, the same
				// condition that shows the version text below. Otherwise the click does nothing.
				if (camera.getCameraState().getFwrefresh() && (camera.getCameraState().getStatus()==1)) {
					upgradeIntent = new Intent(CameraSettingsActivity.this, RouterFWUpgradeActivity.class);
					upgradeIntent.putExtra("camera", camera);
					upgradeIntent.putExtra("parent", "CameraSettingsActivity");
					startActivity(upgradeIntent);
				}
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
					ExceptionHandler.handleError(CameraSettingsActivity.this, e);
				}
			}
		});
		
		motionLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					settingIntent.putExtra("camera", camera);
					settingIntent.putExtra("sdstatus", camera.getCameraState().getSdstatus());
					settingIntent.putExtra("scope", "motion");
					startActivityForResult(settingIntent, REQUEST_MOTION_SETTING);
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
					ExceptionHandler.handleError(CameraSettingsActivity.this, e);
				}
			}
		});
		
		localStoreLayout.setOnClickListener(new OnClickListener() {           
			

			@Override
			public void onClick(View v) {
				try {
				settingIntent.putExtra("camera", camera);
				settingIntent.putExtra("sdstatus", camera.getCameraState().getSdstatus());
				settingIntent.putExtra("scope", "localstore");
				startActivityForResult(settingIntent, REQUEST_LOCALSTORE_SETTING);
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
					ExceptionHandler.handleError(CameraSettingsActivity.this, e);
				}
			}
		});
		
		cloudStoreLayout.setOnClickListener(new OnClickListener() {              
			

			@Override
			public void onClick(View v) {
				try {
				settingIntent.putExtra("camera", camera);
				settingIntent.putExtra("sdstatus", camera.getCameraState().getSdstatus());
				settingIntent.putExtra("scope", "cloudstore");
				startActivityForResult(settingIntent, REQUEST_CLOUDSTORE_SETTING);
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
					ExceptionHandler.handleError(CameraSettingsActivity.this, e);
				}
			}
		});
		
		screenLayout.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// Shows the dialog built in onCreate. A failure there is caught and only printed
				// when logging is on.
				if (AppApplication.isExperience) {
					Toast.makeText(CameraSettingsActivity.this,getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT).show();				
					return;
				}
				try {
					getMirrorDialog(CameraSettingsActivity.this).show();
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
			}
		});
		
		speakLayout.setOnClickListener(new OnClickListener() {			

			@Override
			public void onClick(View v) {
				if (AppApplication.isExperience) {
					Toast.makeText(CameraSettingsActivity.this,getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT).show();				
					return;
				}
				try {
					getTalkModeDialog(CameraSettingsActivity.this).show();
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
			}
		});
		
		awakenToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same offline check as in the orientation dialog: the method returns before
				// writing anything.
				boolean connect = Connectivity.isConnected(CameraSettingsActivity.this);
				if (!connect) {
					Toast.makeText(CameraSettingsActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
					return ;
				}
				// The toggle's checked state maps to 1 and unchecked to 0. The value is written to
				// experience_camera's state, which initViews reads back through getiVideoStatus.
				int status = getAwakenToggle(CameraSettingsActivity.this).isChecked() ? 1 : 0;
				AppApplication.experience_camera.getCameraState().setiVideoStatus(status);
				
			}
		});
		
		mikeToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean connect = Connectivity.isConnected(CameraSettingsActivity.this);
				if (!connect) {
					Toast.makeText(CameraSettingsActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
					return ;
				}
				// Writes 100 or 0. initViews treats only exactly 100 as on, so these two values
				// round-trip.
				int volume = getMikeToggle(CameraSettingsActivity.this).isChecked() ? 100 : 0;
				AppApplication.experience_camera.getAudioSetting().setVolume(volume);
			}
		});
		
		deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete dialog is only shown when isExperience is false.
				if (AppApplication.isExperience) {
					Toast.makeText(CameraSettingsActivity.this,getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT).show();				
					return;
				}
				try {
					getDeleteDialog(CameraSettingsActivity.this).show();
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
			}
			
		});
		
		//海外隐藏云云端存储功能
		if(!Utils.isChineseSystem(this)){
			cloudStoreLayout.setVisibility(View.GONE);
		}
		
		//判断摄像头能力集,决定显示双向语音和唤醒抓拍
		if(!Utils.isSupportDuplexVoice(camera.getCapAbility())){
			speakLayout.setVisibility(View.GONE);
		}
		if(!Utils.isSupportHiVideo(camera.getCapAbility())){
			awakenLayout.setVisibility(View.GONE);
		}
		

		// 初始状态填充		
		if (camera.getCameraState().getFwrefresh() && (camera.getCameraState().getStatus()==1)) {
			// Shows the release version and the upgrade picture under the same fwrefresh and
			// status-1 test as the upgrade click. Otherwise it shows update_no_rom and hides the
			// picture.
			upgradeVersionText.setText(camera.getCameraState().getFwrlsver());		
			upgradeVersionText.setVisibility(View.VISIBLE);
			upgradePicText.setVisibility(View.VISIBLE);
		} else {
			upgradeVersionText.setText(R.string.update_no_rom);
			upgradeVersionText.setVisibility(View.VISIBLE);
			upgradePicText.setVisibility(View.GONE);
		}
		
		
		// The row reads "on" if any of the first three triggers is enabled. The list must hold at
		// least three entries, or get() throws IndexOutOfBoundsException.
		if (camera.getMotiondetectSetting().getTriggers().get(0).getEnabled()
				|| camera.getMotiondetectSetting().getTriggers().get(1).getEnabled()
				|| camera.getMotiondetectSetting().getTriggers().get(2).getEnabled()) {
			motionModeText.setText(R.string.on);
		} else {
			motionModeText.setText(R.string.off);
		}
		
		// Same any-of-three rule, applied to the storage triggers.
		if (camera.getStorageSetting().getTriggers().get(0).getEnabled()
				|| camera.getStorageSetting().getTriggers().get(1).getEnabled()
				|| camera.getStorageSetting().getTriggers().get(2).getEnabled()) {
			localStoreModeText.setText(R.string.on);
		} else {
			localStoreModeText.setText(R.string.off);
		}

		cloudStoreModeText.setText(camera.getCloudStorageSetting().isEnabled() ? R.string.on :R.string.off );
	
		if (LogSwitch.isLogOn) {
			System.out.println("CameraSettingsActivity::::::mirrorMode::::::::" + camera.getVideoSetting().getMirror());
		}
		// Same lowest-bit test as the dialog: mirror 1 or 3 shows inverse, and 0 or 2 shows
		// normal.
		int mirrorMode = camera.getVideoSetting().getMirror() & 0x000000FF;
		screenModeText.setText(getString((mirrorMode & 0x01) == 1 ? R.string.camera_inverse : R.string.camera_normal));
		
		int talkType = MyPreferenceManager.getInstance().getRealTimeTalkType(camera.getOid());
		speakModeText.setText(getString(1 == talkType ? R.string.camera_speak_model : R.string.camera_phone_model));
		
		int awakenTemp = camera.getCameraState().getiVideoStatus();
		if (LogSwitch.isLogOn) {
			System.out.println("CameraSettingsActivity::::::awakenTemp::::::::" + awakenTemp);
		}
		
		// Three values are handled: 0 unchecks, 1 checks, and -1 disables the toggle without
		// changing its checked state. Any other value leaves the toggle as the layout set it.
		if (awakenTemp == 0) {
			awakenToggle.setChecked(false);
		} else if (awakenTemp == 1) {
			awakenToggle.setChecked(true);
		} else if(awakenTemp == -1) {
			awakenToggle.setEnabled(false);
		}

		
		int mikeTemp = camera.getAudioSetting().getVolume();
		if (LogSwitch.isLogOn) {
			System.out.println("CameraSettingsActivity::::::mikeTemp::::::::" + mikeTemp);
		}
		
		// Only exactly 100 counts as on. For example, a volume of 50 shows the toggle unchecked.
		if (mikeTemp == 100) {
			mikeToggle.setChecked(true);
		} else {	
			mikeToggle.setChecked(false);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK leaves every row unchanged.
		if (resultCode == RESULT_OK) {
			String result = null;
			
			switch (requestCode) {
			case REQUEST_BASE_SETTING:
				break;
			case REQUEST_MOTION_SETTING:
				// Writing ("on").equals(result) means a missing extra (null) or any other string
				// shows "off" without throwing.
				result = data.getStringExtra("result");				   
				motionModeText.setText(("on").equals(result) ? R.string.on : R.string.off);
				break;
			case REQUEST_LOCALSTORE_SETTING:
				result = data.getStringExtra("result");
				localStoreModeText.setText(("on").equals(result) ? R.string.on : R.string.off);
				break;
			case REQUEST_CLOUDSTORE_SETTING:
				result = data.getStringExtra("result");
				cloudStoreModeText.setText(("on").equals(result) ? R.string.on : R.string.off);
				break;
			default:
				break;
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.experience_camera_settings);

		//actionbar
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
		// The title comes from this TextView, and the toolbar becomes the support action bar with
		// an up arrow, which onOptionsItemSelected handles as android.R.id.home.
		titleText = (TextView) findViewById(R.id.myTitle);
		titleText.setText(R.string.setting);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// If the extra is missing, the method returns before handler2, the row listeners and the
		// dialogs are set up. The screen then stays inert, and the static accessors return null.
		camera = (Camera) getIntent().getSerializableExtra("camera");
        if (camera == null) {
            return;
        }
		// Must be created before any dialog choice posts a dismissal on it.
		handler2 = new Handler();
		initViews();
		// The dialogs are built after initViews because their choices update screenModeText and
		// speakModeText, which initViews looks up.
		showMirrorDialog();
		showTalkModeDialog();
        showDeleteDialog();
       
	}
		
	/**
	 * Each accessor below returns or sets the field with no checks. The anonymous listeners reach
	 * the activity's state through them.
	 */
	public static Camera getCamera(CameraSettingsActivity instance) {
		return instance.camera;
	}

	public static Intent getSettingIntent(CameraSettingsActivity instance) {
		return instance.settingIntent;
	}
	
	public static TextView getSpeakModeText(CameraSettingsActivity instance) {
		return instance.speakModeText;
	}
	
	public static Intent getUpgradeIntent(CameraSettingsActivity instance) {
		return instance.upgradeIntent;
	}
	
	/**
	 * Returns the Intent it has just stored.
	 */
	public static Intent setUpgradeIntent(CameraSettingsActivity instance, Intent upgradeIntent) {
		instance.upgradeIntent = upgradeIntent;
		return instance.upgradeIntent;
	}
	
	public static AlignBottomDialog getMirrorDialog(CameraSettingsActivity instance) {
		return instance.mirrorDialog;
	}
	
	public static AlignBottomDialog getTalkModeDialog(CameraSettingsActivity instance) {
		return instance.talkModeDialog;
	}
	
	public static ToggleButton getAwakenToggle(CameraSettingsActivity instance) {
		return instance.awakenToggle;
	}
	
	public static ToggleButton getMikeToggle(CameraSettingsActivity instance) {
		return instance.mikeToggle;
	}
	
	public static AlignBottomDialog getDeleteDialog(CameraSettingsActivity instance) {
		return instance.deleteDialog;
	}
	
	public static TextView getScreenModeText(CameraSettingsActivity instance) {
		return instance.screenModeText;
	}
	
	public static Handler getHandler(CameraSettingsActivity instance) {
		return instance.handler2;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, posts a RefreshDeviceListMessage with all three flags false, then
		// blocks the calling thread for 500 ms before the superclass handles the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));
			SystemClock.sleep(500);
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Same post and 500 ms pause as the back key, then finish() closes the screen and
				// the event is consumed.
				EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));
				SystemClock.sleep(500);
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
