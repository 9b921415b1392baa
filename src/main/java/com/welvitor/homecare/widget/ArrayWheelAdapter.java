/*
 * Exposes an array to a wheel as text items, each shown through its toString, with a fixed step of
 * 1 and a minimum of 0 so wheel positions map straight to array indexes.
 */
package com.welvitor.homecare.widget;

public class ArrayWheelAdapter <T> implements WheelAdapter {

    /** Default maximum item length */
    public static final int DEFAULT_LENGTH = -1;
	
	// items
    public final T[] items;
    // length
    public final int maxLength;

    // Constructors
    public ArrayWheelAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }
    
    public ArrayWheelAdapter(T[] items, int maxLength) {
    	this.items = items;
        this.maxLength = maxLength;
    }
    
    @Override
    public String getItem(int index) {
        // Indexes outside 0..length-1 give null instead of throwing.
        if (index >= 0 && index < items.length) {
        	T item = items[index];
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
    
    @Override
    public int getMaximumLength() {
        // Returns -1 when the one-argument constructor was used.
        return maxLength;
    }

	@Override
	public int getStep() {
		return 1;
	}

	@Override
	public int getMinValue() {
		return 0;
	}
}
