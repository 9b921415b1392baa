/*
 * Stores the attached context and casts it to the UI type; detach clears both fields.
 */
package com.welvitor.homecare.common.base;

import android.content.Context;

public abstract class  AbstractMediator <UI extends BaseUI> implements BaseMediator
{
	public UI mUI;
	
	public Context mCTX;
	
	@Override
	@SuppressWarnings("unchecked")
	public void onAttach(Context context)
	{
		mCTX = context;
		// Erasure makes this a cast to BaseUI, so a context that does not implement it throws
		// ClassCastException.
		mUI = (UI) context;
	}

	@Override
	public void onDetach()
	{
		mUI = null;
		mCTX = null;
	}
}
