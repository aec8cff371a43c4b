/*
 * Shows consecutive integers from minValue to maxValue as wheel rows, optionally through a
 * String.format pattern, and highlights the row whose index equals another wheel's current item.
 * When a wheel is passed to the five-argument constructor, its change and scroll listeners update
 * that index and fire the data-changed event so getItem recolours the rows. The shorter
 * constructors pass null and leave the highlight on row 0.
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

public class DayNumericWheelAdapter extends AbstractWheelTextAdapter {

    public static final int DEFAULT_MAX_VALUE = 9;

    private static final int DEFAULT_MIN_VALUE = 0;

    private int minValue;
    private int maxValue;
    /**
     * mYearWheelViewCurVal is an index into the followed wheel, not a value of this adapter, and
     * defaults to 0.
     */
    int currentItem, mYearWheelViewCurVal;
    private String format;//格式化

    private boolean mYearWheelViewScrolling = false;
    private Context mContext;

    public DayNumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public DayNumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null, null);
    }

    public DayNumericWheelAdapter(Context context, int minValue, int maxValue, String format, final WheelView year) {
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
                // Changes during a scroll are ignored; onScrollingFinished records the resting
                // position once.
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
                mYearWheelViewCurVal = year.getCurrentItem();
                notifyDataChangedEvent();
            }
        });
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Index 0 maps to minValue: with min 1 and format "%02d", index 4 gives value 5 and
            // text "05".
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // With min 1 and max 31 there are 31 rows; equal bounds give one row.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        currentItem = index;
        View view = super.getItem(index, cachedView, parent);
        TextView telPhone = (TextView) view.findViewById(R.id.country_name);
        // Compares this row's index with the followed wheel's index, so a followed wheel at index
        // 3 darkens the fourth row here, whatever values either wheel shows.
        if (mYearWheelViewCurVal == currentItem) {
            telPhone.setTextColor(mContext.getResources().getColor(R.color.app_black_333333));
        } else {
            telPhone.setTextColor(mContext.getResources().getColor(R.color.app_gray_9b9b9b));
        }
        return view;
    }
}
