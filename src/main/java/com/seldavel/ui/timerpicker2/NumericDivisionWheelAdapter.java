package com.seldavel.ui.timerpicker2;

/**
 * Quarter-hour wheel: item values min..max are quarter indexes and show as minutes,
 * so 0..3 shows 00, 15, 30, 45.
 */
public class NumericDivisionWheelAdapter extends NumericWheelAdapter {

	private static final int MINUTES_PER_QUARTER = 15;

	public NumericDivisionWheelAdapter(int minValue, int maxValue, String format) {
		super(minValue, maxValue, format);
	}

	@Override
	protected String format(int value) {
		return super.format(value * MINUTES_PER_QUARTER);
	}
}
