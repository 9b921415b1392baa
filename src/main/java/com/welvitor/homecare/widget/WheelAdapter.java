package com.welvitor.homecare.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);

	/**
	 * Gets maximum item length.
	 * 
	 * @return the maximum item length or -1
	 */
	int getMaximumLength();

	/**
	 * the step of adapter
 	 */
	int getStep();

	/**
	 * the min value of adapter
	 */
	int getMinValue();
}
