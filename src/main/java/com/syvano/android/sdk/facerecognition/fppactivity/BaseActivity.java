/*
 * Abstract base for the SDK's activities. onCreate adds the activity to
 * FacePPApplication.unDestroyActivityList, which onDestroy undoes, and then calls initBefore,
 * initViews, the status bar setup and initData in that fixed order. Subclasses can therefore
 * register listeners before their views are built and load data once the views exist. The class
 * also keeps one shared LoadingDialog, which it shows and dismisses through
 * UIUtils.runInMainThread, and a flag that is set once fragments have resumed.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.fpputil.LoadingDialog;
import com.syvano.android.sdk.facerecognition.fpputil.UIUtils;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Set to true in onResumeFragments and never reset in this class, so it stays true after the
	 * first resume.
	 */
	protected boolean isAfterOnResume; //在onResume后
	public LoadingDialog customProgressDialog = null;

	private BaseActivity mActivity;
	/**
	 * Never changed here, so onCreate always applies the translucent status bar.
	 */
	private boolean translucentStatus = true;

	/* 沉浸式状态栏 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Only KITKAT up to LOLLIPOP (exclusive) needs the translucent flag and the tint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			if (on) {
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
			}
			win.setAttributes(winParams);
			// The translucent flag alone leaves the status bar see-through, so the tint manager
			// colours it with the title background colour.
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_bg_core);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		FacePPApplication.unDestroyActivityList.add(this);

		initBefore();
		initViews();
		// Runs after initViews has built the content and before initData.
		if (translucentStatus) {
			setTranslucentStatus(translucentStatus);
		}
		initData();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		FacePPApplication.unDestroyActivityList.remove(this);
	}

	/** * Activity onResume后设置isAfterOnResume = true */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		isAfterOnResume = true;
	}

	public void initBefore() {

	}

	public abstract void initData();

	public abstract void initViews();

	/**
	 * show progress dialog.
	 */
	public void startProgressDialog(Context context, String msg) {
		// The field is recreated only when it is null. stopProgressDialog clears it only if it was
		// showing, so a hidden dialog that still exists is reused and keeps its earlier message
		// instead of msg.
		stopProgressDialog();
		try {
			if (customProgressDialog == null) {
				customProgressDialog = LoadingDialog.createLoading(context);
				customProgressDialog.setMessage(msg);
			}

			// The instance is captured in a final local so that the posted Runnable shows this
			// exact dialog. It also writes the dialog back to the field in case a dismiss has
			// cleared the field in the meantime.
			final LoadingDialog dialog = customProgressDialog;
			UIUtils.runInMainThread(new Runnable() {
				@Override
				public void run() {
					customProgressDialog = dialog;
					dialog.show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * stop progress dialog.
	 */
	public void stopProgressDialog() {
		try {
			UIUtils.runInMainThread(new Runnable() {
				@Override
				public void run() {
					// A dialog that exists but is not showing stays in the field.
					if (customProgressDialog != null
							&& customProgressDialog.isShowing()) {
						customProgressDialog.dismiss();
						customProgressDialog = null;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
