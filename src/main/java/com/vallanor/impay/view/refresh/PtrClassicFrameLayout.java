package com.vallanor.impay.view.refresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 带经典头部的下拉刷新容器: 头部显示"下拉刷新/释放立即刷新/正在刷新/刷新完成"和上次更新时间.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private ClassicHeader mPtrClassicHeader;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPtrClassicHeader = new ClassicHeader(context);
        setHeaderView(mPtrClassicHeader);
        addPtrUIHandler(mPtrClassicHeader);
    }

    /**
     * 上次更新时间按此对象的类名分别保存.
     */
    public void setLastUpdateTimeRelateObject(Object object) {
        mPtrClassicHeader.mLastUpdateTimeKey = object.getClass().getName();
        mPtrClassicHeader.showLastUpdateTime();
    }

    private static class ClassicHeader extends LinearLayout implements PtrUIHandler {
        private static final String SHARED_PREFERENCE_NAME = "ptr_classic_last_update";

        private TextView mTitleTextView;
        private TextView mLastUpdateTextView;
        private String mLastUpdateTimeKey;

        ClassicHeader(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int padding = (int) (15 * getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            mTitleTextView = new TextView(context);
            mTitleTextView.setTextColor(getResources().getColor(R.color.ptr_header_text));
            addView(mTitleTextView);
            mLastUpdateTextView = new TextView(context);
            mLastUpdateTextView.setTextColor(getResources().getColor(R.color.ptr_header_text));
            mLastUpdateTextView.setVisibility(GONE);
            addView(mLastUpdateTextView);
            mTitleTextView.setText(R.string.ptr_pull_down_to_refresh);
        }

        private void showLastUpdateTime() {
            if (mLastUpdateTimeKey == null) {
                return;
            }
            long time = getContext().getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(mLastUpdateTimeKey, -1);
            if (time == -1) {
                mLastUpdateTextView.setVisibility(GONE);
            } else {
                mLastUpdateTextView.setVisibility(VISIBLE);
                mLastUpdateTextView.setText(getResources().getString(R.string.ptr_last_update,
                        new SimpleDateFormat("MM-dd HH:mm").format(new Date(time))));
            }
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            mTitleTextView.setText(R.string.ptr_pull_down_to_refresh);
            showLastUpdateTime();
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
            mTitleTextView.setText(R.string.ptr_pull_down_to_refresh);
            showLastUpdateTime();
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            mTitleTextView.setText(R.string.ptr_refreshing);
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
            mTitleTextView.setText(R.string.ptr_refresh_complete);
            if (mLastUpdateTimeKey != null) {
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
                sharedPreferences.edit().putLong(mLastUpdateTimeKey, System.currentTimeMillis()).commit();
            }
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
            if (status == PtrFrameLayout.PTR_STATUS_PREPARE && isUnderTouch) {
                mTitleTextView.setText(ptrIndicator.isOverOffsetToRefresh()
                        ? R.string.ptr_release_to_refresh : R.string.ptr_pull_down_to_refresh);
            }
        }
    }
}
