/*
 * Supplies wheel rows from a list of KVBean entries, each showing the entry's name, and colours
 * the row whose index matches a tracked wheel's current item differently from the rest. The
 * three-argument constructor subscribes to that wheel: the tracked index is refreshed on a change
 * while not scrolling, or once when scrolling finishes. Each refresh fires the data-changed event,
 * so getItem builds the rows again with the new colours.
 */
package com.vallanor.impay.view.wheel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallanor.impay.data.KVBean;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.view.wheel.OnWheelChangedListener;
import com.vallanor.impay.view.wheel.OnWheelScrollListener;
import com.vallanor.impay.view.wheel.WheelView;

import java.util.ArrayList;

public class AppAdapter extends AbstractWheelTextAdapter {

    /**
     * Starts empty, so an adapter built with the one-argument constructor reports zero items.
     */
    private ArrayList<KVBean> mArrayList= new ArrayList<KVBean>();//列表数据

    /**
     * mWheelViewCurVal stays 0 until a listener updates it, so without a tracked wheel row 0 is
     * the highlighted one.
     */
    int currentItem, mWheelViewCurVal;

    private boolean mWheelViewScrolling = false;//是否滑动

    private Context mContext;

    public AppAdapter(Context context) {
        super(context, R.layout.wheel_item_layout, 0);
        mContext = context;
        setItemTextResource(R.id.country_name);
    }

    /**
     * The list is stored as given, not copied, so later edits to it show up in getItemsCount and
     * getItemText.
     */
    public AppAdapter(Context context, ArrayList<KVBean> list, final WheelView mWheelView) {
        super(context, R.layout.wheel_item_layout, 0);
        mContext = context;
        setItemTextResource(R.id.country_name);
        mArrayList = list;
        mWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Skipped during a scroll; onScrollingFinished picks up the final position, so a
                // fling causes one refresh rather than one per step.
                if (!mWheelViewScrolling) {//滚轮不滚动时
                    mWheelViewCurVal = mWheelView.getCurrentItem();
                    notifyDataChangedEvent();
                }
            }
        });
        mWheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                mWheelViewScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mWheelViewScrolling = false;
                mWheelViewCurVal = mWheelView.getCurrentItem();
                notifyDataChangedEvent();
            }
        });

    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        currentItem = index;
        View view = super.getItem(index, cachedView, parent);
        TextView telPhone = (TextView) view.findViewById(R.id.country_name);
        // If the wheel rests on item 2, only the row built for index 2 gets app_black_333333.
        if (mWheelViewCurVal == currentItem) {
            telPhone.setTextColor(mContext.getResources().getColor(R.color.app_black_333333));
        } else {
            telPhone.setTextColor(mContext.getResources().getColor(R.color.app_gray_9b9b9b));
        }
        return view;
    }

    @Override
    protected void notifyDataInvalidatedEvent() {
        super.notifyDataInvalidatedEvent();
    }

    @Override
    protected void notifyDataChangedEvent() {
        super.notifyDataChangedEvent();
    }

    @Override
    public int getItemsCount() {
        return mArrayList.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return mArrayList.get(index).getName();
    }
}
