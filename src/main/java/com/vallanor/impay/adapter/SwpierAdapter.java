/*
 * Backs a grid of swiper choices. Each cell shows the config's drawable, looked up by the name
 * from getRes_id, its short name, and a check mark when its position equals checkedPosition. The
 * setters swap the list, the checked index or both, and then call notifyDataSetChanged, so the
 * grid redraws once per change.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.data.SwiperSettingsBean;
import com.vallanor.impay.ui.rennemex.R;

import java.util.ArrayList;

public class SwpierAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SwiperSettingsBean.SwipeConfigBean> list;
    /**
     * Index that shows the check mark; it starts at 0, and a value outside the list shows no mark.
     */
    private int checkedPosition;

    public SwpierAdapter(Context context, ArrayList<SwiperSettingsBean.SwipeConfigBean> list) {
        this.mContext = context;
        // Keeps a reference to the caller's list rather than a copy, so changes made to that list
        // show after the next notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SwiperSettingsBean.SwipeConfigBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setCheckedPosition(int position) {
        this.checkedPosition = position;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<SwiperSettingsBean.SwipeConfigBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Both values are set before a single notify, so the grid never draws the new list with the
     * old index.
     */
    public void setDataAndPosition(ArrayList<SwiperSettingsBean.SwipeConfigBean> list, int position) {
        this.checkedPosition = position;
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are found only when a cell is inflated and are kept in the tag for recycled
        // cells.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gird_item_swpier_setting, null);
            holder.imgChecked = (ImageView) convertView.findViewById(R.id.iv_checked);
            holder.imgSwpier = (ImageView) convertView.findViewById(R.id.iv_swpier);
            holder.titleSwpier = (TextView) convertView.findViewById(R.id.tv_swpier_type);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because a recycled cell may still show an earlier
        // mark.
        if (checkedPosition == position) {
            holder.imgChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imgChecked.setVisibility(View.GONE);
        }
        SwiperSettingsBean.SwipeConfigBean swipeConfigBean = list.get(position);
        // A res_id that names no drawable makes getIdentifier return 0.
        holder.imgSwpier.setImageResource(mContext.getResources().getIdentifier(swipeConfigBean.getRes_id(), "drawable", mContext.getPackageName()));
        holder.titleSwpier.setText(swipeConfigBean.getShort_name());
        return convertView;
    }

    class ViewHolder {
        public ImageView imgChecked;
        public ImageView imgSwpier;
        public TextView titleSwpier;
    }
}
