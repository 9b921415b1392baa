/*
 * Base fragment that wraps each lifecycle callback around an overridable onMy hook and catches any
 * exception the hook throws, printing it only when LogSwitch.isLogOn is set. The setup callbacks
 * (attach, create, view creation, activity created, view state restored, start and resume) call
 * super first, so the hook runs on a fragment the framework has already set up. The teardown
 * callbacks (pause, stop, destroy view, destroy and detach) run the hook first and call super in
 * finally, so the framework call happens even when the hook fails. Subclasses must supply
 * onMyCreateView; every other hook does nothing by default.
 */
package com.welvitor.homecare.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltelin.LogSwitch;

public abstract class AbstractFragment extends Fragment implements BaseUI
{
	public View view;

	/**
	 * Its return value becomes the fragment's view, so returning null leaves the fragment with no
	 * view.
	 */
	public abstract View onMyCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

	public void onMyActivityCreated(Bundle savedInstanceState)
	{
	}

	public void onMyAttach(Context context)
	{
	}

	public void onMyDestroy()
	{
	}

	public void onMyDestroyView()
	{
	}

	public void onMyDetach()
	{
	}

	public void onMyPause()
	{
	}

	public void onMyResume()
	{
	}

	public void onMyCreate(@Nullable Bundle savedInstanceState)
	{
	}

	public void onMyStart()
	{
	}

	public void onMyStop()
	{
	}

	public void onMyViewStateRestored(@Nullable Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		try
		{
			onMyActivityCreated(savedInstanceState);
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			onMyAttach(context);
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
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

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The super result is kept so that, if the hook throws, the framework still gets that
		// value instead of an exception.
		View ret = super.onCreateView(inflater, container, savedInstanceState);
		try
		{
			ret = onMyCreateView(inflater, container, savedInstanceState);
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
		return ret;
	}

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
			// Super is called in finally because Fragment checks that its lifecycle super calls
			// were made; skipping it would end in SuperNotCalledException.
			super.onDestroy();
		}
	}

	@Override
	public void onDestroyView()
	{
		try
		{
			onMyDestroyView();
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
		finally
		{
			super.onDestroyView();
		}
	}

	@Override
	public void onDetach()
	{
		try
		{
			onMyDetach();
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
		finally
		{
			super.onDetach();
		}
	}

	@Override
	public void onPause()
	{
		try
		{
			onMyPause();
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
		finally
		{
			super.onPause();
		}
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
			super.onStop();
		}
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		try
		{
			onMyViewStateRestored(savedInstanceState);
		}
		catch (Exception e)
		{
			if(LogSwitch.isLogOn) e.printStackTrace();
		}
	}
	
	
}
