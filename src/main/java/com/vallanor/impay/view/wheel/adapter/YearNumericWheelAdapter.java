/*
 * Builds wheel rows for the integers minValue..maxValue, formatting each with String.format when a
 * pattern is given and with Integer.toString otherwise. It can follow another WheelView: the row
 * at the same index as that wheel's current item is drawn in app_black_333333 and every other row
 * in app_gray_9b9b9b. The followed index is refreshed by the listeners registered in the
 * five-argument constructor, and each refresh fires the data-changed event so getItem runs again
 * with the new colours.
 */
package com.vallanor.impay.view.wheel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.view.wheel.OnWheelChangedListener;
import com.vallanor.impay.view.wheel.OnWheelScrollListener;
import com.vallanor.impay.view.wheel.WheelView;

/**
 * Numeric Wheel adapter
 */
public class YearNumericWheelAdapter extends AbstractWheelTextAdapter {

    /**
     * The default max value 默认最大值
     **/
    public static final int DEFAULT_MAX_VALUE = 9;

    /**
     * The default min value
     */
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue, maxValue;

    // format
    private String format;

    /**
     * currentItem only holds the index most recently passed to getItem; mYearWheelViewCurVal stays
     * 0 when no wheel is followed.
     */
    int currentItem, mYearWheelViewCurVal;

    /**
     * Set between onScrollingStarted and onScrollingFinished so intermediate changes do not
     * trigger refreshes.
     */
    private boolean mYearWheelViewScrolling = false;

    private Context mContext;

    public YearNumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     *
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public YearNumericWheelAdapter(Context context, int minValue, int maxValue) {
        // Passes null for both format and wheel, so rows use plain decimal text and row 0 stays
        // highlighted.
        this(context, minValue, maxValue, null, null);
    }

    /**
     * Constructor
     *
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format   the format string
     */
    public YearNumericWheelAdapter(Context context, int minValue, int maxValue, String format, final WheelView year) {
        super(context, R.layout.wheel_item_layout, 0);
        setItemTextResource(R.id.country_name);
        mContext = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        // Without a wheel to follow there is nothing to listen to
        if (year == null) {
            return;
        }
        year.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!mYearWheelViewScrolling) {
                    mYearWheelViewCurVal = year.getCurrentItem();
                    notifyDataChangedEvent();
                }
            }
        });
        year.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                mYearWheelViewScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mYearWheelViewScrolling = false;
                // Reads the position after the scroll settles, covering the changes the flag
                // suppressed.
                mYearWheelViewCurVal = year.getCurrentItem();
                notifyDataChangedEvent();
            }
        });
    }

    @Override
    public CharSequence getItemText(int index) {
        // The bound comes from getItemsCount, so with min 2000 and max 2030 index 30 gives "2030"
        // and index 31 gives null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        currentItem = index;
        View view = super.getItem(index, cachedView, parent);
        // Colour resources are resolved through the context stored in the constructor.
        TextView year = (TextView) view.findViewById(R.id.country_name);
        if (mYearWheelViewCurVal == currentItem) {
            year.setTextColor(mContext.getResources().getColor(R.color.app_black_333333));
        } else {
            year.setTextColor(mContext.getResources().getColor(R.color.app_gray_9b9b9b));
        }
        return view;
    }
}
