/*
 * Binds one transaction map to each row of a VIP payment detail list through CommonAdapter's
 * convert. It shows transName, the date with the time cut to hours and minutes, and the amount
 * colored with ColorPhrase.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;
import com.y.yicollect.colorphrase.ColorPhrase;

import java.util.List;
import java.util.Map;

public class VIPPayDetailAdapter extends CommonAdapter<Map<String, Object>> {

    public VIPPayDetailAdapter(Context context, int layoutId, List<Map<String, Object>> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, Map<String, Object> t) {
        View bootView = holder.getConvertView();
        TextView vipdetail_tv_money = (TextView) bootView.findViewById(R.id.vipdetail_tv_money);
        TextView vipdetail_tv_type = (TextView) bootView.findViewById(R.id.vipdetail_tv_type);
        TextView vipdetail_tv_time = (TextView) bootView.findViewById(R.id.vipdetail_tv_time);
        vipdetail_tv_type.setText(t.get("transName") + "");
        // localTime must contain at least one colon; e.g. 14:05:33 shows as 14:05 after the date,
        // and a missing localTime key throws.
        vipdetail_tv_time.setText(t.get("localDate") + " " + t.get("localTime").toString().split(":")[0] + ":" + t.get("localTime").toString().split(":")[1]);
        String money = t.get("amount") + "";
        // Amounts that contain + get a yellow innerColor; other amounts get an innerColor equal to
        // the blue outerColor, so the whole amount shows in one color.
        vipdetail_tv_money.setText(ColorPhrase.from(money).withSeparator("{}").innerColor(money.contains("+")?Color.rgb(250, 195, 50):Color.rgb(102, 184, 218)).outerColor(Color.rgb(102, 184, 218)).format());
    }
}
