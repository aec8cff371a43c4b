/*
 * Builds an Android dialog in one of two layouts. One is a popup alert with a title, icon,
 * message, custom content and up to two buttons; the other is a loading panel with a spinning ring
 * and a close image. The constructor inflates the popup layout, and setAlertStyle inflates again
 * for the chosen style, replacing the content view and show listener. Setters return the dialog so
 * calls can be chained, and each show runs an Effectstype animation on the root panel, Slidetop
 * unless another is set. getInstance keeps one shared dialog and replaces it whenever a different
 * Context asks for it.
 */
package com.vallanor.impay.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;

public class Custom9AlertBuilder extends Dialog implements DialogInterface {

	/**
	 * 通用Style 标题、ICON、分割线、信息、背景部分
	 */
	private final String defTextColor = "#FFFFFFFF";
	private final String defDividerColor = "#11000000";
	private final String defMsgColor = "#FFFFFFFF";
	private final String defDialogColor = "#FFE74C3C";

	private RelativeLayout mRelativeLayoutView;
	private RelativeLayout mRelativeLayoutLoadDialog;

	private LinearLayout mLinearLayoutView;
	private LinearLayout mLinearLayoutTopView;
	private TextView mTitle, mMessage;
	private ImageView mIcon;
	private View mDivider;
	private LinearLayout mLinearLayoutMsgView;

	private FrameLayout mFrameLayoutCustomView;

	/**
	 * 底部按钮通用功能
	 */
	private Button mButton1, mButton2;
	/**
	 * -1 means no duration was set, so the animator keeps its own; start applies any other value
	 * as its absolute value.
	 */
	private int mDuration = -1;
	private static Custom9AlertBuilder instance = null;
	/**
	 * Paired with instance: the Context the shared dialog was last requested with, compared on
	 * each getInstance call.
	 */
	private static Context tmpContext;

	/**
	 * Read by the background tap listener; isCancelable(boolean) keeps it in step with
	 * Dialog.setCancelable.
	 */
	private boolean isCancelable = true;
	private Effectstype type = null;
	private View mDialogView;

	private View mLoadDialogView;
	private ImageView mLoadDialogImgOutRing;
	private ImageView mLoadDialogImgDelate;
	private TextView mLoadDialogTvLoadString;

	public static enum AlertStyle {
		POPDIALOG, LOADDIALOG;
	}

	/**
	 * Instance field initializers run before the constructor body, so initCreateView always sees
	 * POPDIALOG during construction.
	 */
	private AlertStyle alertStyle = AlertStyle.POPDIALOG;

	public Custom9AlertBuilder(Context context) {
		super(context);
		initCreateView(context);
	}

	public Custom9AlertBuilder(Context context, int theme) {
		super(context, theme);
		initCreateView(context);
	}

	public static Custom9AlertBuilder getInstance(Context context) {
		// The null check comes first, so tmpContext, unset until a dialog exists, is not
		// dereferenced. The same Context gets the existing dialog with its earlier settings;
		// another Context gets a fresh one with the dialog_untran theme.
		if (instance == null || !tmpContext.equals(context)) {
			synchronized (Custom9AlertBuilder.class) {
				if (instance == null || !tmpContext.equals(context)) {
					instance = new Custom9AlertBuilder(
							context,
							R.style.dialog_untran);
				}
			}
		}
		tmpContext = context;
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the window fill the screen in both directions instead of wrapping its content.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
	}

	private void initCreateView(Context context) {
		// Only the chosen layout's view fields are looked up; the other style's fields keep what
		// they held, so after switching to LOADDIALOG the popup setters still act on the earlier
		// popup views.
		if (AlertStyle.POPDIALOG.equals(alertStyle)) {
			mDialogView = View.inflate(context, R.layout.dialog_layout, null);
			mRelativeLayoutView = (RelativeLayout) mDialogView
					.findViewById(R.id.main);
			mLinearLayoutView = (LinearLayout) mDialogView
					.findViewById(R.id.parentPanel);
			mLinearLayoutTopView = (LinearLayout) mDialogView
					.findViewById(R.id.topPanel);
			mLinearLayoutMsgView = (LinearLayout) mDialogView
					.findViewById(R.id.contentPanel);
			mFrameLayoutCustomView = (FrameLayout) mDialogView
					.findViewById(R.id.customPanel);
			mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
			mMessage = (TextView) mDialogView.findViewById(R.id.message);
			mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
			mDivider = mDialogView.findViewById(R.id.titleDivider);
			mButton1 = (Button) mDialogView.findViewById(R.id.button1);
			mButton2 = (Button) mDialogView.findViewById(R.id.button2);

			initPOPLisenner();

			setContentView(mDialogView);
		} else if (AlertStyle.LOADDIALOG.equals(alertStyle)) {
			mLoadDialogView = View.inflate(context, R.layout.load_dialog_layout,
					null);
			mRelativeLayoutLoadDialog = (RelativeLayout) mLoadDialogView
					.findViewById(R.id.layout_load_dialog);
			mLoadDialogImgOutRing = (ImageView) mLoadDialogView
					.findViewById(R.id.load_dialog_img_out_ring);
			mLoadDialogImgDelate = (ImageView) mLoadDialogView
					.findViewById(R.id.load_dialog_img_delate);
			mLoadDialogTvLoadString = (TextView) mLoadDialogView
					.findViewById(R.id.load_dialog_tv_load_string);

			// The ring starts spinning at inflation time, before the dialog is shown.
			startLoadDialogAnim(mLoadDialogImgOutRing);

			initLoadDialogLisenner();

			setContentView(mLoadDialogView);
		}
	}

	private void initPOPLisenner() {
		/**
		 * view框架准备完毕之后在执行动画
		 */
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mLinearLayoutView.setVisibility(View.VISIBLE);
				// A null effect falls back to Slidetop and is stored, so later shows reuse it;
				// starting from onShow runs the effect once the window is showing.
				if (type == null) {
					type = Effectstype.Slidetop;
				}
				start(type, mRelativeLayoutView, false);
			}
		});
		/**
		 * 设置view的点击监听，让系统根据isCancelable的状态去true false处理
		 */
		mRelativeLayoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses only while isCancelable is true.
				if (isCancelable) {
					dismiss();
				}
			}
		});
	}

	private void initLoadDialogLisenner() {
		/**
		 * view框架准备完毕之后在执行动画
		 */
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// This listener replaces the popup's, since a dialog holds one show listener.
				// mLinearLayoutView here is still the popup panel found during construction.
				mLinearLayoutView.setVisibility(View.VISIBLE);
				if (type == null) {
					type = Effectstype.Slidetop;
				}
				start(type, mRelativeLayoutLoadDialog, false);
			}
		});

		mLoadDialogImgDelate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays Slidetop1 and passes this dialog to the animator instead of calling
				// dismiss directly.
				start(Effectstype.Slidetop1, mRelativeLayoutLoadDialog, true);
			}
		});

	}

	/**
	 * Re-inflates using this dialog's own Context.
	 */
	public Custom9AlertBuilder setAlertStyle(AlertStyle alertStyle) {
		this.alertStyle = alertStyle;
		// Each call inflates a fresh layout for the chosen style.
		initCreateView(getContext());
		return this;
	}

	/**
	 * 默认效果 标题-信息-背景颜色
	 * 
	 * @return
	 */
	public Custom9AlertBuilder setDefault() {
		// Sets plain background colors, whereas setDialogColor tints the panel's existing
		// background drawable.
		mTitle.setTextColor(Color.parseColor(defTextColor));
		mDivider.setBackgroundColor(Color.parseColor(defDividerColor));
		mMessage.setTextColor(Color.parseColor(defMsgColor));
		mLinearLayoutView.setBackgroundColor(Color.parseColor(defDialogColor));
		return this;
	}

	/**
	 * b 设置title分割线颜色
	 * 
	 * @param colorString
	 *            请传入#****** 字符
	 * @return
	 */
	public Custom9AlertBuilder setDividerColor(String colorString) {
		mDivider.setBackgroundColor(Color.parseColor(colorString));
		return this;
	}

	/**
	 * c 设置title分割线颜色
	 * 
	 * @param color
	 * @return
	 */
	public Custom9AlertBuilder setDividerColor(int color) {
		mDivider.setBackgroundColor(color);
		return this;
	}

	/**
	 * d 设置头部标题内容
	 * 
	 * @param title
	 * @return
	 */
	public Custom9AlertBuilder setTopTitle(CharSequence title) {
		// A null title hides the whole top panel; any other value, even an empty string, shows it.
		toggleView(mLinearLayoutTopView, title);
		mTitle.setText(title);
		return this;
	}

	/**
	 * e 设置头部标题颜色值
	 * 
	 * @param colorString
	 *            请传入'#******'字符 颜色代码
	 * @return
	 */
	public Custom9AlertBuilder setTopTitleColor(String colorString) {
		mTitle.setTextColor(Color.parseColor(colorString));
		return this;
	}

	/**
	 * f 设置头部标题 颜色值
	 * 
	 * @param color
	 * @return
	 */
	public Custom9AlertBuilder setTopTitleColor(int color) {
		mTitle.setTextColor(color);
		return this;
	}

	/**
	 * g、 设置信息资源id
	 * 
	 * @param textResId
	 * @return
	 */
	public Custom9AlertBuilder setMessage(int textResId) {
		// The int is boxed before toggleView, so it is never null and the message panel is always
		// shown.
		toggleView(mLinearLayoutMsgView, textResId);
		mMessage.setText(textResId);
		return this;
	}

	public Custom9AlertBuilder setLoadMessage(CharSequence msg) {
		// Requires the loading layout, so setAlertStyle(LOADDIALOG) must run first; before that
		// this text view field is null.
		mLoadDialogTvLoadString.setText(msg);
		return this;
	}

	/**
	 * h、 设置信息
	 * 
	 * @param msg
	 * @return
	 */
	public Custom9AlertBuilder setMessage(CharSequence msg) {
		toggleView(mLinearLayoutMsgView, msg);
		mMessage.setText(msg);
		return this;
	}

	/**
	 * i、 设置信息字体颜色
	 * 
	 * @param colorString
	 *            请传入'#******'字符颜色代码
	 * @return
	 */
	public Custom9AlertBuilder setMessageColor(String colorString) {
		mMessage.setTextColor(Color.parseColor(colorString));
		return this;
	}

	/**
	 * i、 设置信息字体颜色
	 * 
	 * @param color
	 * @return
	 */
	public Custom9AlertBuilder setMessageColor(int color) {
		mMessage.setTextColor(color);
		return this;
	}

	/**
	 * j、 设置对话框背景颜色
	 * 
	 * @param colorString
	 *            请传入'#******'字符形式的颜色
	 * @return
	 */
	public Custom9AlertBuilder setDialogColor(String colorString) {
		// Tints the current background drawable through getColorFilter, so the panel must have a
		// background; the drawable's shape is kept.
		mLinearLayoutView
				.getBackground()
				.setColorFilter(
						getColorFilter(Color.parseColor(colorString)));
		return this;
	}

	/**
	 * j、 设置对话框背景颜色
	 * 
	 * @param color
	 * @return
	 */
	public Custom9AlertBuilder setDialogColor(int color) {
		mLinearLayoutView.getBackground().setColorFilter(getColorFilter(color));
		return this;
	}

	/**
	 * k、 设置头部图片
	 * 
	 * @param drawableResId
	 * @return
	 */
	public Custom9AlertBuilder setIcon(int drawableResId) {
		mIcon.setImageResource(drawableResId);
		return this;
	}

	/**
	 * l 设置头部图片
	 * 
	 * @param icon
	 * @return
	 */
	public Custom9AlertBuilder setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}

	/**
	 * m、 设置显示、关闭 动画时长
	 * 
	 * @param duration
	 *            动画时长
	 * @return
	 */
	public Custom9AlertBuilder setAnimWithDuration(int duration) {
		mDuration = duration;
		return this;
	}

	/**
	 * 见{@link Effectstype }
	 * 
	 * @param type
	 * @return
	 */
	public Custom9AlertBuilder setEffect(Effectstype type) {
		this.type = type;
		return this;
	}

	/**
	 * n、 设置按钮背景代码
	 * 
	 * @param resid
	 * @return
	 */
	public Custom9AlertBuilder setButtonDrawable(int resid) {
		mButton1.setBackgroundResource(resid);
		mButton2.setBackgroundResource(resid);
		return this;
	}

	/**
	 * o、 设置按钮1 显示文本和点击事件
	 * 
	 * @param click
	 */
	public Custom9AlertBuilder setButton1Click(CharSequence text,
			View.OnClickListener click) {
		mButton1.setVisibility(View.VISIBLE);
		mButton1.setText(text);
		mButton1.setOnClickListener(click);
		return this;
	}

	/**
	 * p、 设置按钮2 显示文本和点击事件
	 * 
	 * @param click
	 */
	public Custom9AlertBuilder setButton2Click(CharSequence text,
			View.OnClickListener click) {
		mButton2.setVisibility(View.VISIBLE);
		mButton2.setText(text);
		mButton2.setOnClickListener(click);
		return this;
	}

	/**
	 * q 设置自定义显示view布局文件资源id
	 * 
	 * @param resId
	 * @param context
	 * @return
	 */
	public Custom9AlertBuilder setCustomView(int resId, Context context) {
		View customView = View.inflate(context, resId, null);
		// Any earlier custom view is removed first, so the frame holds only the latest one.
		if (mFrameLayoutCustomView.getChildCount() > 0) {
			mFrameLayoutCustomView.removeAllViews();
		}
		mFrameLayoutCustomView.addView(customView);
		return this;
	}

	/**
	 * r、 设置自定义显示view
	 * 
	 * @param view
	 * @param context
	 * @return
	 */
	public Custom9AlertBuilder setCustomView(View view, Context context) {
		if (mFrameLayoutCustomView.getChildCount() > 0) {
			mFrameLayoutCustomView.removeAllViews();
		}
		mFrameLayoutCustomView.addView(view);
		return this;
	}

	/**
	 * s、 设置是否能通过点击空白处关闭对话框
	 * 
	 * @param cancelable
	 * @return
	 */
	public Custom9AlertBuilder isCancelable(boolean cancelable) {
		// The flag governs the background tap; setCancelable governs the back key.
		isCancelable = cancelable;
		setCancelable(cancelable);
		return this;
	}

	private void toggleView(View view, Object obj) {
		if (obj == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * isDismiss selects the two-argument animator call that also receives this dialog; only the
	 * loading close image passes true.
	 */
	private void start(Effectstype type, View view, boolean isDismiss) {
		BaseEffects animator = type.getAnimator();
		if (mDuration != -1) {
			// Math.abs turns, for example, -300 into 300; only -1 itself is skipped as unset.
			animator.setDuration(Math.abs(mDuration));
		}
		if (isDismiss) {
			animator.start(view, this);
		} else {
			animator.start(view);
		}

	}

	@Override
	public void dismiss() {
		// Both buttons are hidden after each dismissal, so a dialog reused through getInstance
		// shows no buttons until setButton1Click or setButton2Click runs again.
		super.dismiss();
		mButton1.setVisibility(View.GONE);
		mButton2.setVisibility(View.GONE);
	}

	/**
	 * 改变背景颜色
	 * 
	 * @param color
	 * @return
	 */
	private static ColorFilter getColorFilter(int color) {
		// The matrix replaces every pixel's RGB with the given color and keeps the pixel's alpha;
		// the color's own alpha byte is ignored. For 0xFFE74C3C: red = 0xE70000 / 0xFFFF = 231,
		// green = 0x4C00 / 0xFF = 76, blue = 0x3C = 60, so every visible pixel becomes (231, 76,
		// 60).
		int red = (color & 0xff0000) / 0xffff;
		int green = (color & 0xff00) / 0xff;
		int blue = color & 0xff;
		float[] matrix = { 0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0,
				blue, 0, 0, 0, 1, 0 };
		return new ColorMatrixColorFilter(matrix);
	}

	private void startLoadDialogAnim(View view) {
		/**
		 * 构造动画
		 */
		RotateAnimation an = new RotateAnimation( 0f, 360f,   
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
        //设置动画一些基本属性  
        an.setInterpolator(new LinearInterpolator());
        // Linear interpolation with endless repeats gives a steady spin of one turn per 4000 ms
        // about the view's centre.
        an.setRepeatCount(Animation.INFINITE);  
        an.setFillAfter(true);  
        an.setDuration(4000);  
		view.startAnimation(an);
	}
}
