/*
 * Base screen that wraps each subclass layout in a shared title bar. onCreate sets act_title and
 * caches the header and content views before calling the parent onCreate, so they exist before
 * BaseActivity setup runs. Subclasses then fill the frame with setContent and set the header with
 * setTitle_C or setTitle_LC.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvano.android.sdk.facerecognition.R;

/**
 * Title 控制 管理类
 */

public abstract class TitleActivity extends BaseActivity {

    private LayoutInflater mLayoutInflater;

    private LinearLayout ll_header_bg;
    private LinearLayout ll_back;
    private ImageView left_btn;
    private TextView title;
    private ImageView right_btn;
    private FrameLayout content;

    private void mfindViewByIds() {
        ll_header_bg = (LinearLayout) findViewById(R.id.ll_header_bg);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        left_btn = (ImageView) findViewById(R.id.left_btn);
        right_btn = (ImageView) findViewById(R.id.right_btn);
        title = (TextView) findViewById(R.id.title);
        content = (FrameLayout) findViewById(R.id.content);
        mLayoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the lookups, because findViewById on an activity without
        // content finds none of these views.
        setContentView(R.layout.act_title);
        mfindViewByIds();
        super.onCreate(savedInstanceState);
    }

    /**
     * 把布局填充到content里面，并显示
     *
     * @param layoutResId
     */
    public void setContent(int layoutResId) {
        // Clearing first makes repeated calls replace the layout rather than stack it; inflating
        // with content as the root attaches the result to the frame.
        content.removeAllViews();
        mLayoutInflater.inflate(layoutResId, content);
    }


    public void setTitleBackgroundColor(int color) {
        ll_header_bg.setBackgroundColor(color);
    }

    public void setTitle_C(String titleName) {
        setTitle_C(titleName, null);
    }

    public void setTitle_C(String titleName, View.OnClickListener ocl) {
        // The centre-only style always hides the back area. The title listener is set only when
        // non-null, so passing null keeps any earlier one.
        ll_back.setVisibility(View.GONE);
        title.setText(titleName);

        if (ocl != null) {
            title.setOnClickListener(ocl);
        }
    }

    /**
     * Each argument is optional. resId 0 keeps the current icon, a null listener leaves the back
     * area as it was, and an empty title keeps the current text. For example, setTitle_LC(0,
     * listener, "x") shows the back area with its default icon and title "x".
     */
    public void setTitle_LC(int resId, View.OnClickListener ocl, String titleString) {

        if (resId != 0) {
            left_btn.setBackgroundResource(resId);
        }

        if (ocl != null) {
            ll_back.setVisibility(View.VISIBLE);
            ll_back.setOnClickListener(ocl);
        }

        if (!TextUtils.isEmpty(titleString)) {
            title.setText(titleString);
        }

    }
}
