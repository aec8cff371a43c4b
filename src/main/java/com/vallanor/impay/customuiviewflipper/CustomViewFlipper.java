/*
 * A ViewFlipper that rotates its children every 5 seconds and reacts to gestures fed to its public
 * GestureDetector. Any touch-down stops auto-flipping. A horizontal fling of more than 120 pixels
 * moves to the next or previous child, sets the matching slide animations and restarts
 * auto-flipping. A single tap on the child tagged with the first banner drawable asks the host
 * activity to show tab 2.
 */
package com.vallanor.impay.customuiviewflipper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.vallanor.impay.activity.MainMenuActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.rennemex.network.JFLog;

/**
 * @ClassName:CustomViewFlipper
 * @Description:可手势切换的自动轮播控件
 */
public class CustomViewFlipper extends ViewFlipper {

    /**
     * Loaded once in init and swapped in before each manual move, so the slide direction matches
     * the fling direction.
     */
    private Animation leftInAnimation;
    private Animation leftOutAnimation;
    private Animation rightInAnimation;
    private Animation rightOutAnimation;
    /**
     * Acts only on the MotionEvents passed to its onTouchEvent.
     */
    public GestureDetector mGestureDetector;

    Context context;

    public CustomViewFlipper(Context context) {
        super(context);

        mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (isFlipping()) {//判断是否处于自动切换流程中
                    stopFlipping();//停止自动切换
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if ("rennemex".equals("rennemex")) {
                    // Requires the current child's tag to be an Integer: a null tag fails on
                    // unboxing, and any other type fails the cast. Showing the tab also requires
                    // the context to be a MainMenuActivity.
                    if ((Integer) getCurrentView().getTag() == R.drawable.homepage_banner1) {
                        ((MainMenuActivity) CustomViewFlipper.this.context).showTab(2);
                    }
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                boolean isFleing = true;
                // X轴坐标变化滑动,幅度太小的话不视为滑动切换
                if (e1.getX() - e2.getX() > 120) {
                    showNext1(); //向左滑动
                } else if (e1.getX() - e2.getX() < -120) {
                    showPre(); //向右滑动
                } else {
                    isFleing = false;
                }

                return isFleing;
            }
        });
        // Assigned after the listener is built, which is fine because the listener reads this
        // field only when a tap arrives.
        this.context = context;

        init(context);
    }

    /**************************************************************
     * 函数名称:init
     * 功能描述:初始化方法
     * 参数说明:@param context
     * 返回类型:void
     ***************************************************************/
    private void init(Context context) {
        JFLog.e("初始化动画布局了~~~~~", "");

        //获取动画
        this.leftInAnimation = AnimationUtils.loadAnimation(context,
                R.anim.left_in);
        this.leftOutAnimation = AnimationUtils.loadAnimation(context,
                R.anim.left_out);
        this.rightInAnimation = AnimationUtils.loadAnimation(context,
                R.anim.right_in);
        this.rightOutAnimation = AnimationUtils.loadAnimation(context,
                R.anim.right_out);


        // 设置默认动画
        this.setInAnimation(leftInAnimation);
        this.setOutAnimation(leftOutAnimation);

        // Only sets the 5000 ms interval; auto-flipping starts only through showNext1 or showPre.
        this.setFlipInterval(5000);
    }

    /**************************************************************
     * 函数名称:showNext1
     * 功能描述:下一个
     ***************************************************************/
    public void showNext1() {
        setInAnimation(leftInAnimation);
        setOutAnimation(leftOutAnimation);

        showNext();//显示下一个

        // Restarts the auto-flipping that onDown stopped when the gesture began.
        startFlipping();

    }

    /**************************************************************
     * 函数名称:showPre
     * 功能描述:上一个
     ***************************************************************/
    public void showPre() {
        // Moves backward with right-in and right-out. It then switches to the right-in/left-out
        // pair and finally to the forward pair, so later auto-flips animate forward.
        setInAnimation(rightInAnimation);
        setOutAnimation(rightOutAnimation);
        // From the first child this wraps to the last.
        showPrevious();//显示上一个

        setInAnimation(rightInAnimation);
        setOutAnimation(leftOutAnimation);
        startFlipping();

        setInAnimation(leftInAnimation);
        setOutAnimation(leftOutAnimation);
    }

}
