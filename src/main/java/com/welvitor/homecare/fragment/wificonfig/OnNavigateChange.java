/*
 * Lets wifi-config step fragments drive a shared next/previous bar. Through it they can show or
 * hide each button, set its text and enabled state, bind its action, and swap the displayed step
 * with changeContent.
 */
package com.welvitor.homecare.fragment.wificonfig;

public interface OnNavigateChange {
	void changeContent(WifiConfigBaseFragment fragemnt);

	void setNextAction();

	void setNextVisibility(int visibility);
	
	public void setNextText(int resid);

	void setNextAction(WifiConfigBaseFragment fragemnt);

	void setPrevAction();

	void setPrevVisibility(int visibility);

	void setPrevAction(WifiConfigBaseFragment fragemnt);

	void setNextActionRefresh();

	void setNextEnabled(boolean enabled);
	
	void setPrevText(int resid);
}
