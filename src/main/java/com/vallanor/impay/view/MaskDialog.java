/*
 * Shows a centred overlay with a frame animation and wave-jumping text, and a tap anywhere on its
 * layout closes it. show starts the frame animation and dismiss stops it. Builder returns one
 * sized to the full display with 0.4 dim, an alpha window animation and caller-chosen cancel
 * behaviour.
 */
package com.vallanor.impay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.AppUtil;

public class MaskDialog extends Dialog {

	private ImageView maskPullImage;
	private TextView maskPullText;
	private RelativeLayout maskPullLay;
	AnimationDrawable animationDrawable;
	private Context mContext;
	
	public MaskDialog(Context context, int theme) {
		super(context, theme);
		// initDialog must run before initView, because findViewById only finds views after
		// setContentView.
		initDialog(context);
		initView(context);
	}
	
	public MaskDialog(Context context){
		super(context);
		initDialog(context);
		initView(context);
	}
	
	private void initDialog(Context context){
		mContext = context;
		setContentView(R.layout.dialog_pull_mask_layout);
		Window mWindow = getWindow();
		mWindow.getAttributes().gravity = Gravity.CENTER;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	
	private void initView(Context context) {
		maskPullImage = (ImageView) findViewById(R.id.mask_pull_image);
		maskPullText = (TextView) findViewById(R.id.mask_pull_text);
		Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/mask.TTF");
		maskPullText.setTypeface(mTypeface);
		maskPullLay = (RelativeLayout) findViewById(R.id.mask_pull_lay);
		maskPullLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		// Every character of the text is animated as a wave that loops every 2000 ms.
		JumpingBeans.with(maskPullText)
		.makeTextJump(0, maskPullText.getText().length())
		.setIsWave(true)
		.setLoopDuration(2000)
		.build();
	}

	@Override
	public void show() {
		super.show();
		// 开启动画
		startAnimation();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// 停止加载动画
		stopAnimation();
	}

	@Override
	public void onBackPressed() {
		if(this.isShowing()){
			dismiss();
		}
		super.onBackPressed();
	}
	
	private void startAnimation(){
		//启动动画
		maskPullImage.setImageResource(R.drawable.mask_pull_anim);
		animationDrawable = (AnimationDrawable) maskPullImage.getDrawable(); 
		animationDrawable.start();
	}
	
	private void stopAnimation(){
		// The drawable is null until the first show, so dismissing before then must skip stopping
		// it.
		if(animationDrawable != null){
			animationDrawable.stop();
		}
	}
	
	public static class Builder {
		public MaskDialog get(Context mContext,boolean isCanceable) {

			MaskDialog maskDialog = new MaskDialog(mContext, R.style.mask_dialog);
			Window mWindow = maskDialog.getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			mWindow.setGravity(Gravity.CENTER);
			lp.width = AppUtil.getDisplayMetrics(mContext).widthPixels;
			lp.height = AppUtil.getDisplayMetrics(mContext).heightPixels;
			lp.dimAmount = 0.4f; // 调节Meng层透明度
			mWindow.setAttributes(lp);
			mWindow.setWindowAnimations(R.style.anim_alpha);
			// These calls override the cancel settings that initDialog applied in the constructor.
			maskDialog.setCancelable(isCanceable);
			maskDialog.setCanceledOnTouchOutside(isCanceable);
			return maskDialog;
		}
	}

}
