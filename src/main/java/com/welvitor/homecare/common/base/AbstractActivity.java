package com.welvitor.homecare.common.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

/**
 * Base activity that wraps each lifecycle hook in try/catch. An exception from a subclass hook is
 * printed only when logging is on and is never rethrown.
 */
public abstract class AbstractActivity extends HomecareActivity implements BaseUI
{
	public AbstractActivity(Class clazz)
	{
		// Theme type 2 is used when no theme is given.
		super(null, clazz, 2);
	}

	public AbstractActivity(Class clazz, @ThemeProperty int themeType)
	{
		super(null, clazz, themeType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Super runs first so the subclass builds on a created activity. An exception is
		// swallowed, which can leave the activity partly set up.
		super.onCreate(savedInstanceState);
		try
		{
			onMyCreate(savedInstanceState);
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
	}

	/**
	 * Called from onCreate after the base activity has been created.
	 *
	 * @param savedInstanceState
	 */
	public abstract void onMyCreate(Bundle savedInstanceState);

	@Override
	public void onDestroy()
	{
		try
		{
			onMyDestroy();
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
		finally
		{
			// This is in finally so super.onDestroy still runs when the subclass hook throws,
			// since Android requires the super call.
			super.onDestroy();
		}
	}

	/**
	 * Called from onDestroy before the base activity is destroyed.
	 */
	public void onMyDestroy()
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back plays the push-out animation, finishes and consumes the event, so default back
			// handling never runs.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			finish();
			return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// action bar home button clicked; close this activity
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			onMyPause();
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
	}

	/**
	 * Called from onPause after the base activity has been paused.
	 */
	public void onMyPause()
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			onMyResume();
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
	}

	/**
	 * Called from onResume after the base activity has been resumed.
	 */
	public void onMyResume()
	{
	};

	/**
	 * Perform actions associated with the starting of an activity.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			onMyStart();
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
	}

	/**
	 * Perform actions associated with the starting of an activity.
	 */
	public void onMyStart()
	{
	}

	/**
	 * Perform actions associated with the stopping of an activity.
	 */
	@Override
	public void onStop()
	{
		try
		{
			onMyStop();
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
		finally
		{
			// Teardown runs the subclass hook first and super last, the reverse of the order used
			// for start.
			super.onStop();
		}
	}

	/**
	 * Perform actions associated with the stopping of an activity.
	 */
	public void onMyStop()
	{
	}
	
}
