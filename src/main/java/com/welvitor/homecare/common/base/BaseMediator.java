package com.welvitor.homecare.common.base;

import android.content.Context;

/**
 * All mediator implementations must implement this interface. 
 * 
 * The mediator will receive information about its UserInterface being added to the screen
 * or being removed from the screen via this interface.
 * 
 * 
 */
public interface BaseMediator 
{
	/**
	 * Receive this callback when the mediator's associated UserInterface is added to the screen.
	 * @param context the CTX.
	 */
	public void onAttach(Context context);
	
	/**
	 * Receive this callback when the mediator's associated UserInterface is removed from the screen.
	 */
	public void onDetach();
}
