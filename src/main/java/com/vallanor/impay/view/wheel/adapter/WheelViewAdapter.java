package com.vallanor.impay.view.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel View的适配器
 */
public interface WheelViewAdapter {

    /**
     * 设置数据集观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消数据集观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * 获取绑定项目
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * 获取项目数量
     */
    public int getItemsCount();

    /**
     * 获取空项目
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
}
