/*
 * Plays a fixed, timed sequence of fade and slide animations across three stacked image views and
 * signals the end through a Handler; it also offers a helper that decodes a raw resource into a
 * reduced bitmap. anim starts every ObjectAnimator at once with staggered start delays, so the
 * whole timeline runs from that single call. The end listener of each animator sets its view's
 * layer type to hardware again. The nested listener class does this for every animator except the
 * last, whose inline listener also sends the completion message. readBitMap does not depend on the
 * animation code.
 */
package com.vallanor.impay.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class TestAnimHodler {
	/**
	 * Holds the view to switch back to a hardware layer when an animation ends; each animator gets
	 * its own instance.
	 */
	static class listener extends AnimatorListenerAdapter{

		View view = null;
		public listener(View view) {
			super();
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}
	/**
	 * BitmapFactory returns null when the stream can't be decoded, so callers must handle a null
	 * bitmap.
	 */
	public static Bitmap readBitMap(Context context, int resId){
        InputStream is = context.getResources().openRawResource(resId);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inJustDecodeBounds = false;
		// Decodes at half width and height in RGB_565 to cut memory; the stream is closed
		// after decoding.
		opt.inSampleSize = 2;
       
        
        try {
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            try { is.close(); } catch (IOException e) { }
        }
	}
	/**
	 * Every animator is started here and they differ only by start delay, so the method returns at
	 * once. Times below are milliseconds after the call: layer 1 runs 0 to 3000, layer 2 runs 2000
	 * to 11000, and layer 3 runs 9000 to 14500.
	 */
	public static void anim(final Handler mHandler, final ImageView mImgBg1, final ImageView mImgBg2, final ImageView mImgBg3) throws OutOfMemoryError {
		//首先设置3个层是硬件加速
		mImgBg1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mImgBg2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mImgBg3.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        

		float mImgBg1anim1Froma=0;//透明度从0开始
		float mImgBg1anim1Toa=0.1f;
		//第一个层变换1，透明度从0.5升到1
		ObjectAnimator mImgBg1anim1=ObjectAnimator.ofFloat(mImgBg1, "alpha",mImgBg1anim1Froma+5.0f*mImgBg1anim1Toa, mImgBg1anim1Froma+6.0f*mImgBg1anim1Toa,mImgBg1anim1Froma+7.0f*mImgBg1anim1Toa, mImgBg1anim1Froma+8.0f*mImgBg1anim1Toa,mImgBg1anim1Froma+9.0f*mImgBg1anim1Toa
				, mImgBg1anim1Froma+10.0f*mImgBg1anim1Toa);
		mImgBg1anim1.addListener(new listener(mImgBg1));
		mImgBg1anim1.setDuration(1000).start();
		//第一个层变换2，透明消失
		float mImgBg1anim2Froma=1;//原始透明度
		float mImgBg1anim2Toa=0.1f;//每次变化的透明度的度量
		// Keyframes run from 1.0 down to 0.5 in 0.1 steps. The 1000 ms delay starts this fade
		// exactly when the fade-in ends, and it finishes at 3000 ms.
		ObjectAnimator mImgBg1anim2=ObjectAnimator.ofFloat(mImgBg1, "alpha",mImgBg1anim2Froma, mImgBg1anim2Froma-1.0f*mImgBg1anim2Toa,
				mImgBg1anim2Froma-2.0f*mImgBg1anim2Toa, mImgBg1anim2Froma-3.0f*mImgBg1anim2Toa,mImgBg1anim2Froma-4.0f*mImgBg1anim2Toa,mImgBg1anim2Froma-5.0f*mImgBg1anim2Toa);
		mImgBg1anim2.setStartDelay(1000);
		mImgBg1anim2.addListener(new listener(mImgBg1));
		mImgBg1anim2.setDuration(2000).start();
		//第一个层变换3，一直平移
		ObjectAnimator mImgBg1anim3=ObjectAnimator.ofFloat(mImgBg1, "translationX",0, -20, -40, -60, -80, -100,-120,-140,-160,-180,-200,-220,-240,-260,-280);
		mImgBg1anim3.addListener(new listener(mImgBg1));
		mImgBg1anim3.setDuration(3000).start();




		//第二个层,透明度逐步增加,变闪入
		float mImgBg2anim1Froma=0;//原始透明度
		float mImgBg2anim1Toa=0.2f;//每次变化的透明度的度量
		// Keyframes are 0, 0.2, 0.4, 0.6, 0.6, 0.8, 0.8, 1.0 and 1.0. Each repeated value holds
		// the alpha steady for one of the eight keyframe intervals. The fade-in runs from 2000 to
		// 3000 ms.
		ObjectAnimator mImgBg2anim1=ObjectAnimator.ofFloat(mImgBg2, "alpha",mImgBg2anim1Froma, mImgBg2anim1Froma+1.0f*mImgBg2anim1Toa,
				mImgBg2anim1Froma+2.0f*mImgBg2anim1Toa, mImgBg2anim1Froma+3.0f*mImgBg2anim1Toa, mImgBg2anim1Froma+3.0f*mImgBg2anim1Toa,mImgBg2anim1Froma+4.0f*mImgBg2anim1Toa,
				mImgBg2anim1Froma+4.0f*mImgBg2anim1Toa,mImgBg2anim1Froma+5.0f*mImgBg2anim1Toa, mImgBg2anim1Froma+5.0f*mImgBg2anim1Toa);
		mImgBg2anim1.addListener(new listener(mImgBg2));
		mImgBg2anim1.setStartDelay(2000);
		mImgBg2anim1.setDuration(1000).start();


		//	第二个层，x轴移动速度变慢
		ObjectAnimator mImgBg2anim2=ObjectAnimator.ofFloat(mImgBg2, "translationX",0, -35, -70,
				-105, -140, -175, -210,-245,-280,-315,-350,-385,-420,-455,-490);
		mImgBg2anim2.addListener(new listener(mImgBg2));
		mImgBg2anim2.setStartDelay(2000);
		mImgBg2anim2.setDuration(7000).start();

		float mImgBg2anim3Froma=1;//原始透明度
		float mImgBg2anim3Toa=0.1f;//每次变化的透明度的度量
		//第二个层变化3，透明消失
		ObjectAnimator mImgBg2anim3=ObjectAnimator.ofFloat(mImgBg2, "alpha",mImgBg2anim3Froma, mImgBg2anim3Froma-1.0f*mImgBg2anim3Toa,mImgBg2anim3Froma-2.0f*mImgBg2anim3Toa,
				mImgBg2anim3Froma-3.0f*mImgBg2anim3Toa,mImgBg2anim3Froma-4.0f*mImgBg2anim3Toa,mImgBg2anim3Froma-5.0f*mImgBg2anim3Toa,
				mImgBg2anim3Froma-5.0f*mImgBg2anim3Toa,mImgBg2anim3Froma-5.0f*mImgBg2anim3Toa,mImgBg2anim3Froma-6.0f*mImgBg2anim3Toa,
				mImgBg2anim3Froma-6.0f*mImgBg2anim3Toa,mImgBg2anim3Froma-7.0f*mImgBg2anim3Toa,mImgBg2anim3Froma-8.0f*mImgBg2anim3Toa,
				mImgBg2anim3Froma-9.0f*mImgBg2anim3Toa,mImgBg2anim3Froma-10.0f*mImgBg2anim3Toa);
		// Keyframes are 1.0, 0.9, 0.8, 0.7, 0.6, 0.5, 0.5, 0.5, 0.4, 0.4, 0.3, 0.2, 0.1 and 0.0,
		// so the fade pauses around half opacity. It runs from 4000 to 11000 ms and overlaps the
		// end of the slide.
		mImgBg2anim3.addListener(new listener(mImgBg2));
		mImgBg2anim3.setStartDelay(4000);
		mImgBg2anim3.setDuration(7000).start();

		//第三个层，渐显
		float mImgBg3anim1Froma=0;
		float mImgBg3anim1Toa=0.1f;
		// Keyframes go from 0 to 0.5 in 0.1 steps, from 9000 to 12000 ms.
		ObjectAnimator mImgBg3anim1=ObjectAnimator.ofFloat(mImgBg3, "alpha",mImgBg3anim1Froma
				,mImgBg3anim1Froma+1.0f*mImgBg3anim1Toa,mImgBg3anim1Froma+2.0f*mImgBg3anim1Toa
				,mImgBg3anim1Froma+3.0f*mImgBg3anim1Toa, mImgBg3anim1Froma+ 4.0f*mImgBg3anim1Toa
				,mImgBg3anim1Froma+ 5.0f*mImgBg3anim1Toa);
		mImgBg3anim1.addListener(new listener(mImgBg3));
		mImgBg3anim1.setStartDelay(9000);
		mImgBg3anim1.setDuration(3000).start();
		//做第三张图片消失动画
		float mImgBg3anim2Froma=0.5f;
		float mImgBg3anim2Toa=0.1f;
		// Keyframes go from 0.5 down to 0.0. The 12000 ms delay makes this fade start where the
		// fade-in stops, so the alpha continues from the value it reached.
		ObjectAnimator mImgBg3anim2=ObjectAnimator.ofFloat(mImgBg3, "alpha",mImgBg3anim2Froma
				,mImgBg3anim2Froma-1.0f*mImgBg3anim2Toa,mImgBg3anim2Froma-2.0f*mImgBg3anim2Toa
				,mImgBg3anim2Froma-3.0f*mImgBg3anim2Toa, mImgBg3anim2Froma- 4.0f*mImgBg3anim2Toa
				,mImgBg3anim2Froma- 5.0f*mImgBg3anim2Toa);
		// When this last animator ends, at about 14500 ms, the handler receives an empty message
		// with what set to -38755. This is the only completion signal anim gives.
		mImgBg3anim2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mImgBg3.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				// 通知动画结束
				mHandler.sendEmptyMessage(-38755);
			}
		});
		mImgBg3anim2.setStartDelay(12000);
		mImgBg3anim2.setDuration(2500).start();
	}
}
