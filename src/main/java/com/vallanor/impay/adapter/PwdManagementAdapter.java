/*
 * Renders password management rows through the CommonAdapter base: convert receives each row's
 * holder and item, sets which divider lines show from the row's position, then fills the icon and
 * title.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.activity.PassWordManagerActivity;
import com.vallanor.impay.ui.rennemex.R;

import java.util.List;

/**
 * 密码管理列表的adapter
 *
 */
public class PwdManagementAdapter extends CommonAdapter<PassWordManagerActivity.PassWordManagerInfo> {

    public PwdManagementAdapter(Context context, int layoutId, List<PassWordManagerActivity.PassWordManagerInfo> datas) {
        super(context, layoutId, datas);
    }

    /**
     * 主要负责渲染列表，赋值操作
     *
     * @param holder
     * @param t
     */
    @Override
    public void convert(ViewHolder holder, PassWordManagerActivity.PassWordManagerInfo t) {
        View bootView = holder.getConvertView();
        setLine(bootView, holder);
        /** 设置图标**/
        ImageView imgIcon = (ImageView) bootView.findViewById(R.id.iv_pwdmanager_icon);
        imgIcon.setImageResource(t.getImgIcon());
        /** 设置题目**/
        TextView tvTitle = (TextView) bootView.findViewById(R.id.tv_pwdmanager_title);
        tvTitle.setText(t.getStrTitle());
    }


    /**
     * 三条线有三种表人，第一条表示最上面的数据有顶部横线，第二条表示中间区域的数据每一项都需要显示,
     * 第三条表示最后一条数据需要低部横线
     *
     * @param convertView
     * @param holder
     */
    private void setLine(View convertView, ViewHolder holder) {
        View topLine = convertView.findViewById(R.id.view_top_line);
        View midlleLine = convertView.findViewById(R.id.view_content_line);
        View downLine = convertView.findViewById(R.id.view_top_down);
        // Position and mDatas.size() decide the lines; e.g. with three rows, row 0 shows only the
        // top line, row 1 only the middle line, and row 2 the middle and bottom lines.
        int position = holder.getPosition();
        if (position == 0) {
            topLine.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the middle line's space in the first row, where GONE would remove
            // it.
            midlleLine.setVisibility(View.INVISIBLE);
            // A single row is both first and last, so it gets top and bottom lines.
            downLine.setVisibility(position == mDatas.size() - 1 ? View.VISIBLE : View.GONE);
        } else if (position == mDatas.size() - 1) {
            topLine.setVisibility(View.GONE);
            midlleLine.setVisibility(View.VISIBLE);
            downLine.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.GONE);
            midlleLine.setVisibility(View.VISIBLE);
            downLine.setVisibility(View.GONE);
        }
    }
}
