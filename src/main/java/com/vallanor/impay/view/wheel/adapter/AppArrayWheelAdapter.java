/*
 * Adapts an array of any element type to wheel rows, using the element itself when it is a
 * CharSequence and its toString() otherwise.
 */
package com.vallanor.impay.view.wheel.adapter;

import android.content.Context;

import com.vallanor.impay.ui.rennemex.R;

/**
 * The simple Array wheel adapter
 */
public class AppArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    /**
     * Constructor
     *
     * @param items the items
     */
    public AppArrayWheelAdapter(Context context, T[] items) {
        super(context, R.layout.wheel_item_layout, 0);
        setItemTextResource(R.id.country_name);
        // The array is kept by reference, so edits to it change the rows shown.
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0..length-1 give null rather than throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
