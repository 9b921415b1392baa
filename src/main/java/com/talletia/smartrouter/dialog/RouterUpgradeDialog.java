/*
 * Shows a router firmware upgrade prompt as its own activity, started through showDialog. The
 * update button opens RouterFWUpgradeActivity and closes the prompt. The cancel button closes it
 * with a rotating exit animation. The first back press and any touch outside the window are
 * consumed here, so they never reach the base handling.
 */
package com.talletia.smartrouter.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.talletia.smartrouter.RouterFWUpgradeActivity;
import com.welvitor.homecare.R;

public class RouterUpgradeDialog extends Activity {

	public TextView updateButton;
	public TextView cancelButton;

	/**
	 * if touch the area outside of dialog
	 *
	 * @param context Context
	 * @param event   MotionEvent
	 * @return boolean
	 */
	private boolean isTouchOutsideWindow(Context context, MotionEvent event) {
		// Event coordinates are relative to this window, so a negative value, or one past the
		// decor view's size, lies outside it. The slop widens each edge: with slop 16 and width
		// 600, x = -20 counts as outside while x = 610 does not.
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = getWindow().getDecorView();
		boolean isOutside = (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
		return isOutside;
	}

	public static void showDialog(Context packageContext) {
		Intent intent = new Intent(packageContext, RouterUpgradeDialog.class);

		packageContext.startActivity(intent);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.router_dialog_upgrade);
		updateButton = (TextView) findViewById(R.id.update);
		cancelButton = (TextView) findViewById(com.lzy.okserver.R.id.cancel);

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent upgrade = new Intent(RouterUpgradeDialog.this, RouterFWUpgradeActivity.class);
				startActivity(upgrade);
				// Finishing after starting the upgrade screen removes the prompt from the back
				// stack, so leaving the upgrade screen does not return here.
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing uses this exit animation, with no enter
				// animation for the screen underneath.
				overridePendingTransition(0, R.anim.anim_exit_rotate);
			}
		});
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is consumed; key repeats fall through to the
		// base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
	public boolean onTouchEvent(MotionEvent event) {
		// Outside touches return before the base class sees them, so the base handling, which can
		// close a dialog-style activity on an outside touch, never runs for them.
		if (isTouchOutsideWindow(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
