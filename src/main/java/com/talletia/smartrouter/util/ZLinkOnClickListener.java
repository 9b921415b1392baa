/*
 * Handles a click by starting the activity targetClass from the stored activity, and can finish
 * that activity afterwards. Both fields are set through the constructors or setters before any
 * click.
 */
package com.talletia.smartrouter.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.peltelin.LogSwitch;

import lib.zte.router.util.ZException;

/**
 * 这个类别跳转到另外一个Activity的Button
 */

public class ZLinkOnClickListener implements View.OnClickListener {
	/**
	 * Finish the current activity after the jump.
	 */
	public Boolean finishAfterStart = false;
	/**
	 * Used as the context for the Intent and finished when finishAfterStart is true.
	 */
	public Activity activity;
	public Class targetClass;
	
	public ZLinkOnClickListener() {

	}

	public Activity getCurrentActivity() {
		return activity;
	}

	/**
	 * Any exception, for example one caused by a null activity or targetClass, is caught and
	 * printed only when logging is on, so a failed click does nothing visible.
	 */
	@Override
	public void onClick(View v) {
		try {
			Intent ii = new Intent();
			ii.setClass(activity, targetClass);

			activity.startActivity(ii);

			// The activity finishes only after startActivity returns without throwing.
			if (finishAfterStart) {
				activity.finish();
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set ActivityContext for Jumping
	 * @param _activity
	 * @throws lib.zte.router.util.ZException
	 */
	public void setCurrentActivity(Activity _activity) throws ZException {
		// Unlike the constructors, this setter rejects null.
		if (_activity == null) {
			throw new ZException("parm Activity  is NULL");
		}
		this.activity = _activity;
	}

	/**
	 * finishAfterStart keeps its default of false.
	 */
	public ZLinkOnClickListener(Activity _activity, Class targetClass) {
		this();
		this.activity = _activity;
		this.targetClass = targetClass;
	}

	public ZLinkOnClickListener(Activity _activity, Class targetClass,
			Boolean finishAfterStart) {
		this(_activity, targetClass);
		this.finishAfterStart = finishAfterStart;
	}

}
