/*
 * Feeds a Gallery with images named by file path. getView loads each path into a bitmap through
 * ToolsUtil, rounds its corners, and shows a default picture when no bitmap comes back.
 * setSelectItem records the focused index and redraws only when that index changes. getView then
 * sizes the focused item larger than the others, in pixel steps chosen by screen density.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ToolsUtil;

public class GalleryAdapter extends BaseAdapter {
    private String[] numberList;
    private Context context;
    /**
     * Index drawn at the larger size; it starts at 0, so the first item is enlarged until
     * setSelectItem is called.
     */
    private int selectItem;

    public GalleryAdapter(Context context, String[] nums) {
        this.context = context;
        this.numberList = nums;
    }

    @Override
    public int getCount() {
        return numberList.length;
    }

    @Override
    public Object getItem(int position) {
        return numberList[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the path's hashCode, so equal paths share an id.
        return numberList[position].hashCode();
    }

    public void setSelectItem(int selectItem) {
        // Skipping equal values avoids a redraw when the same item is selected again.
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int i, View converView, ViewGroup viewGroup) {
        // A new ImageView is built on every call; converView is not reused.
        ImageView iv = new ImageView(this.context);
        if (numberList.length == 0) {
            iv.setImageResource(R.drawable.user_default_pic);
        } else {
            Bitmap bp = ToolsUtil.getBitmapByPath(numberList[i]);
            // When no bitmap comes back, the default picture is shown without rounded corners.
            if (null == bp) {
                iv.setImageResource(R.drawable.user_default_pic);
            } else {
                iv.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(bp));
            }
            DisplayMetrics metrics = new DisplayMetrics();
            metrics = this.context.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams params;

            // the selected item is drawn larger than the others, scaled by screen density
            if (selectItem == i) {
                // Density steps: at least 3.0 gives 220 px, above 1.5 and below 3.0 gives 160,
                // above 1.0 up to 1.5 gives 110, and 1.0 or less gives 80; e.g. density 2.0 passes
                // the third test and gets 160 by 160.
                if (metrics.density >= 3.0) {
                    params = new Gallery.LayoutParams(220, 220);
                } else if (1.0 < metrics.density && metrics.density <= 1.5) {
                    params = new Gallery.LayoutParams(110, 110);
                } else if (metrics.density < 3.0 && metrics.density > 1.5) {
                    params = new Gallery.LayoutParams(160, 160);
                } else if (metrics.density <= 1.0) {
                    params = new Gallery.LayoutParams(80, 80);
                } else {
                    params = new Gallery.LayoutParams(160, 160);
                }

            } else {
                // Unselected items use the same density steps with smaller squares: 190, 130, 80
                // and 50 px.
                if (metrics.density >= 3.0) {
                    params = new Gallery.LayoutParams(190, 190);
                } else if (1.0 < metrics.density && metrics.density <= 1.5) {
                    params = new Gallery.LayoutParams(80, 80);
                } else if (metrics.density < 3.0 && metrics.density > 1.5) {
                    params = new Gallery.LayoutParams(130, 130);
                } else if (metrics.density <= 1.0) {
                    params = new Gallery.LayoutParams(50, 50);
                } else {
                    params = new Gallery.LayoutParams(130, 130);
                }
            }
            // The sizes are raw pixels, and FIT_XY stretches the bitmap to fill that square,
            // ignoring its aspect ratio.
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return iv;

    }
}
