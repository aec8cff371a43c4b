/*
 * Loading dialog built by createLoading from a fixed layout and style, centred on screen and not
 * dismissed by touches outside it.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.syvano.android.sdk.facerecognition.R;

public class LoadingDialog extends Dialog {

    private static LoadingDialog instance = null;

    private Context context;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static LoadingDialog createLoading(Context context) {

        // Each call replaces the static instance, so it refers to the latest dialog created.
        instance = new LoadingDialog(context, R.style.CustomProgressDialog);
        instance.setContentView(R.layout.fragm_dialog_loading);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        instance.setCanceledOnTouchOutside(false);
        return instance;
    }

    public LoadingDialog setMessage(String message) {
        // Looks up the message view in the static instance rather than this object, so it updates
        // and returns the most recently created dialog.
        TextView mTv = (TextView) instance.findViewById(R.id.fragment_dialog_loading_msg);
        if (mTv != null) {
            mTv.setText(message);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (instance == null) {
        }
    }

}
