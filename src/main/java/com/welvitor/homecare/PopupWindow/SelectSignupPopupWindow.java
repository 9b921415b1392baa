/*
 * An activity laid out to fill the screen that offers a choice between two buttons. It finishes
 * with result code 0 for the login button and 1 for the other. The back key and any touch no view
 * handles are swallowed. A no-op click listener on pop_layout keeps taps on the panel from
 * reaching lower views.
 */
package com.welvitor.homecare.PopupWindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welvitor.homecare.R;

public class SelectSignupPopupWindow extends Activity implements
		OnClickListener {
	public Button loginButton;
	public Button resignButton;
	public LinearLayout popLayout;
	public final int type;
	public boolean canGoBack;

	/**
	 * The platform creates activities through the no-argument constructor, so a launched instance
	 * has type 0 and canGoBack false.
	 */
	public SelectSignupPopupWindow(int type, boolean canGoBack) {
		super();
		this.type = type;
		this.canGoBack = canGoBack;
	}

	public SelectSignupPopupWindow() {
		this(0, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signup_pop_login:
			// 0 equals Activity.RESULT_CANCELED, so the caller gets the same code for login as for
			// a cancelled activity.
			setResult(0);
			break;
		case R.id.signup_pop_resig:
			setResult(1);
			break;
		}
		// The activity finishes after any click routed here, even one from an unlisted id.
		finish();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.signup_alert_dialog);
		Window win = getWindow();
		win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		loginButton = (Button) findViewById(R.id.signup_pop_login);
		resignButton = (Button) findViewById(R.id.signup_pop_resig);
		popLayout = (LinearLayout) findViewById(R.id.pop_layout);
		// 阻止向下传递
		popLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		resignButton.setOnClickListener(SelectSignupPopupWindow.this);
		loginButton.setOnClickListener(SelectSignupPopupWindow.this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view handled reach this method, and all of them are consumed.
		return true;
	}
}
