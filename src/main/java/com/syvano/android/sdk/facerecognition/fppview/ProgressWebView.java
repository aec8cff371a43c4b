/*
 * WebView that overlays a thin horizontal progress bar across its full width and installs a
 * ProgressChromeClient to update it. The bar is placed at absolute coordinates, so scroll changes
 * reposition it to stay at the visible top.
 */
package com.syvano.android.sdk.facerecognition.fppview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.syvano.android.sdk.facerecognition.R;

public class ProgressWebView extends WebView {
    ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.webview_progress_color));
        // If the y6 dimension resource is missing, the height falls back to 6 pixels.
        int height = 6;
        try {
            height = (int) context.getResources().getDimension(R.dimen.y6);
        } catch (Resources.NotFoundException e) {
            // keep the default height
        }
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);
        // A WebView holds one chrome client, so replacing this one later stops the bar from
        // updating.
        setWebChromeClient(new ProgressChromeClient(this));
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // Moving the bar to the current scroll offset pins it to the visible top. For example,
        // scrolling to top 300 places the bar at y 300; without this, it would scroll away with
        // the content.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = left;
        lp.y = top;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(left, top, oldLeft, oldTop);
    }
}
