package com.vallanor.impay.view.wheel.adapter;

import android.content.Context;

import com.vallanor.impay.ui.rennemex.R;

/**
 * Numeric Wheel adapter
 */
public class AppNumericWheelAdapter extends AbstractWheelTextAdapter {

    /**
     * The default max value
     */
    public static final int DEFAULT_MAX_VALUE = 9;

    /**
     * The default min value
     */
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    private int maxValue;

    // format
    private String format;

    private Context mContext;

    public AppNumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     *
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public AppNumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    /**
     * Constructor
     *
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format   the format string
     */
    public AppNumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, R.layout.wheel_item_layout, 0);
        setItemTextResource(R.id.country_name);
        mContext = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Index 0 maps to minValue. For example, with min 1, format "%02d" and index 4, the
            // text is "05".
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive. For example, min 0 and max 9 give 10 items. If max is below min,
        // the count is zero or negative.
        return maxValue - minValue + 1;
    }
}
