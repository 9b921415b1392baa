/*
 * Shows a dialog that lists the camera LED states a user may see during network configuration and
 * sends each choice to the matching next screen. initData must be called before the dialog is
 * shown, because onCreate reads capability and every click handler uses oid, capability and
 * context. The blue-flash choice starts SmartConfig_wifi and green-on goes straight to renaming.
 * The four remaining choices open CamerStatusLedInNetConfigActivity with the matching STATUS_LED_*
 * value.
 */
package com.welvitor.homecare.activity.SmartConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.RenameCameraActivity;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

public class CameraNetLedTipDlg extends AlertDialog {
	/**
	 * These four codes are the led_status intent values that CamerStatusLedInNetConfigActivity
	 * switches on.
	 */
	public final static int STATUS_LED_OFF = 0;
	public final static int STATUS_LED_RED_SHINING = 1;
	public final static int STATUS_LED_BLUE_GREEN_SHINING = 2;
	public final static int STATUS_LED_GREEN_SHINING = 3;

	public Context context;
	public TextView blueFlashin;
	public TextView redFlashing;
	public TextView blueGreenFlashing;
	public TextView greenFlashing;
	public TextView greenOn;
	public TextView ledOff;
	public View redLine;
	public String oid;
	public CameraModel capability;

	/**
	 * Supplies the camera id, its model and the context that launches activities, none of which
	 * the constructors take.
	 */
	public void initData(String oid, CameraModel capability, Context ctx) {
		this.oid = oid;
		this.capability = capability;
		this.context = ctx;
	}

	public CameraNetLedTipDlg(Context context) {
		super(context);
	}

	public CameraNetLedTipDlg(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_net_led_tip);

		blueFlashin = (TextView) findViewById(R.id.blue_flashin);
		greenFlashing = (TextView) findViewById(R.id.green_flashing);
		greenOn = (TextView) findViewById(R.id.green_on);

		redFlashing = (TextView) findViewById(R.id.red_flashing);
		blueGreenFlashing = (TextView) findViewById(R.id.blue_green_flashing);
		ledOff = (TextView) findViewById(R.id.led_off);
		redLine = findViewById(R.id.redLine);

		blueFlashin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An analytics event is recorded for this choice only, before the Wi-Fi
				// configuration flow starts.
				CAEventReporter.setCameraEvent("CABlueFlash");
				Intent intent = new Intent(context, SmartConfig_wifi.class);
				intent.putExtra("oid", oid);
				intent.putExtra("capability", capability);
				context.startActivity(intent);
				// Each handler dismisses the dialog after launching, so the dialog does not stay
				// over the next screen.
				dismiss();
			}
		});
		greenFlashing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CamerStatusLedInNetConfigActivity.class);
				intent.putExtra("capability", capability);
				intent.putExtra("oid", oid);
				// Green-flashing shares the status activity with red, blue-green and off, and
				// differs only in the led_status value.
				intent.putExtra("led_status", CameraNetLedTipDlg.STATUS_LED_GREEN_SHINING);
				context.startActivity(intent);
				dismiss();
			}
		});
		greenOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RenameCameraActivity.class);
				intent.putExtra("oid", oid);
				context.startActivity(intent);
				((Activity)context).finish();
				dismiss();
			}
		});
		redFlashing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CamerStatusLedInNetConfigActivity.class);
				intent.putExtra("capability", capability);
				intent.putExtra("oid", oid);
				intent.putExtra("led_status", CameraNetLedTipDlg.STATUS_LED_RED_SHINING);
				context.startActivity(intent);
				dismiss();
			}
		});
		blueGreenFlashing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CamerStatusLedInNetConfigActivity.class);
				intent.putExtra("capability", capability);
				intent.putExtra("oid", oid);
				intent.putExtra("led_status", CameraNetLedTipDlg.STATUS_LED_BLUE_GREEN_SHINING);
				context.startActivity(intent);
				dismiss();
			}
		});
		ledOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CamerStatusLedInNetConfigActivity.class);
				intent.putExtra("capability", capability);
				intent.putExtra("oid", oid);
				intent.putExtra("led_status", CameraNetLedTipDlg.STATUS_LED_OFF);
				context.startActivity(intent);
				dismiss();
			}
		});

		// capability must be non-null here. Both branches show the red-flashing option and its
		// divider, and for types starting with HS562 the label is also changed to the red-on text.
		if( capability.getType().startsWith("HS562")) {
			redFlashing.setVisibility(View.VISIBLE);
			redLine.setVisibility(View.VISIBLE);
			redFlashing.setText(R.string.zhc_camera_wifi_red_on);
		}else {
			redFlashing.setVisibility(View.VISIBLE);
			redLine.setVisibility(View.VISIBLE);
		}
	}
}
