package com.welvitor.homecare.widget;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;
	/** The default min value */
	public static final int DEFAULT_MIN_VALUE = 0;
    public final int step;
	// Values
	public final int minValue;
	public final int maxValue;
	public final String format;

	/**
	 * Default constructor
	 */
	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}
	
	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}
	
	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param format the format string 
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
        step = 1;
	}

	public NumericWheelAdapter(int minValue, int maxValue, int step, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
        this.step = step;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
            // Item values run from minValue in steps of step. They do not stop exactly at maxValue
            // unless the range divides evenly.
            int value = minValue + index * step;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	/**
	 * 计算项目个数包含步长
	 * @return count of items
     */
	@Override
	public int getItemsCount() {
        // Both ends are counted, and integer division drops a partial last step. Example: 0..10
        // with step 3 gives 10/3+1 = 4 items: 0, 3, 6, 9. A step of 0 throws ArithmeticException.
        return (maxValue - minValue) / step + 1;
	}

	@Override
	public int getMaximumLength() {
        // Digits of the widest magnitude, plus one for the minus sign when minValue is negative.
        // Example: -5..12 gives "12", so 2 + 1 = 3.
        int length = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        if (minValue < 0) {
            return length + 1;
        }
        return length;
	}

	@Override
	public int getStep() {
		return step;
	}

	@Override
	public int getMinValue() {
		return minValue;
	}
}
