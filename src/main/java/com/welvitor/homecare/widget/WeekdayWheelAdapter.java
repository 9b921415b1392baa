/*
 * Serves weekday names from Monday to Sunday (indexes 0 to 6) to a wheel, covering the slice from
 * a start index to an end index in fixed steps.
 */
package com.welvitor.homecare.widget;

/**
 * 星期显示负责
 */

public class WeekdayWheelAdapter implements WheelAdapter {

    public static final int DEFAULT_MAX_VALUE = 6;
    public static final int DEFAULT_MIN_VALUE = 0;
    public final int step;
    public final String [] weekdays = {"星期一", "星期二", "星期三", "星期四","星期五","星期六", "星期日"};
    // Values
    public final String minItem;
    public final String maxItem;
    private final int minIndex;
    private final int maxIndex;

    public WeekdayWheelAdapter() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public WeekdayWheelAdapter(int minItem, int maxItem) {
        // Indices outside 0..6 throw ArrayIndexOutOfBoundsException. getItem and getItemsCount
        // span the days from minItem to maxItem.
        this.minItem = weekdays[minItem];
        this.maxItem = weekdays[maxItem];
        this.minIndex = minItem;
        this.maxIndex = maxItem;
        step = 1;
    }

    /**
     * step must be non-zero, because getItemsCount divides by it.
     */
    public WeekdayWheelAdapter(int minItem, int maxItem, int step) {
        this.minItem = weekdays[minItem];
        this.maxItem = weekdays[maxItem];
        this.minIndex = minItem;
        this.maxIndex = maxItem;
        this.step = step;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // For min 1, max 5 and step 2 the count is 4 / 2 + 1 = 3, and items 0..2 map to
            // indexes 1, 3 and 5.
            int weekday = minIndex + index * step;
            return weekdays[weekday];
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return (maxIndex - minIndex) / step + 1;
    }

    @Override
    public int getMaximumLength() {
        // The length comes from the digit count of the default bounds, both one digit, so it is 1
        // whatever labels are shown.
        return Math.max(Integer.toString(DEFAULT_MAX_VALUE).length()
                , Integer.toString(DEFAULT_MIN_VALUE).length());
    }

    @Override
    public int getStep() {
        return step;
    }

    @Override
    public int getMinValue() {
        return minIndex;
    }
}
