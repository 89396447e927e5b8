/*
 * Draws an on/off switch as a background drawable with a mask image that sits at the left when off
 * and the right when on. setSwitchStatus applies a state at once. Touches go through onTouchEvent
 * and changeStatus, which flip the state and slide the mask with a 300 ms translate animation;
 * gravity and background are only updated when that animation ends. Two flags gate touch toggles:
 * one allows a single toggle per gesture, the other blocks toggles while an animation runs. The
 * listener hears of the new state from setSwitchStatus and at the end of each animation.
 */
package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallalix.kdmoa.R;

public class KSwitchViewYesNo extends LinearLayout {

    private ImageView maskImage;
    private boolean open;
    /**
     * X coordinate of the last ACTION_DOWN; moves and the final ACTION_UP are measured against it.
     */
    private float x;
    /**
     * False from the moment a touch toggle starts its animation until onAnimationEnd; changeStatus
     * ignores requests meanwhile.
     */
    private boolean isAninFinish = true;
    private boolean isChangedByTouch = false; // 是否是在手指滑动，或者说点击时改变背景

    public KSwitchViewYesNo(Context context) {
        super(context);
        init();
    }

    public KSwitchViewYesNo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maskImage = new ImageView(getContext());
        maskImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        maskImage.setImageResource(R.drawable.switch_mask_new);
        addView(maskImage);
        setSwitchStatus(open);
    }

    public boolean getSwitchStatus() {
        return open;
    }

    /**
     * Applies the state without animation and notifies the listener right away; init calls it
     * while the listener is still null, so no callback fires for the initial state.
     */
    public void setSwitchStatus(boolean open) {
        this.open = open;
        if (open) {
            this.setBackgroundResource(R.drawable.switch_on_3);
            setGravity(Gravity.RIGHT);
        } else {
            this.setBackgroundResource(R.drawable.switch_off_3);
            setGravity(Gravity.LEFT);
        }
        if (switchChangeListener != null) {
            switchChangeListener.onSwitchChanged(open);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag of more than 5 px toward the other side toggles once; e.g. down at x=10
                // and move to x=17 on a closed switch gives 7 > 5 and opens it.
                if (event.getX() - x > 5 && open == false) { // 向右滑动
                    changeStatus();
                } else if (event.getX() - x < -5 && open == true) { // 向左滑动
                    changeStatus();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 5 px of the down point counts as a tap and toggles; if a drag
                // already toggled in this gesture, changeStatus does nothing.
                if (Math.abs(event.getX() - x) <= 5) {
                    changeStatus();
                }
                isChangedByTouch = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isChangedByTouch = false;
                break;
            default:
                break;
        }

        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    private void changeStatus() {
        if (isAninFinish && isChangedByTouch == false) {
            isChangedByTouch = true;
            // open is flipped before the animation, so getSwitchStatus already reports the new
            // state while the mask is still moving.
            open = !open;
            isAninFinish = false;
            changeOpenStatusWithAnim(open);
        }
    }


    private void changeOpenStatusWithAnim(boolean toOpen) {
        if (toOpen) {
            // Slides the mask right by the free width; e.g. a 100 px switch with a 40 px mask
            // moves it 60 px. Clearing the animation and switching gravity to RIGHT at the end
            // leave the mask resting at that spot.
            Animation anim4Mask = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.ABSOLUTE, getWidth() - maskImage.getWidth(),
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            anim4Mask.setDuration(300);
            anim4Mask.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    maskImage.clearAnimation();
                    setGravity(Gravity.RIGHT);
                    setBackgroundResource(R.drawable.switch_on_3);
                    isAninFinish = true;
                    if (switchChangeListener != null) {
                        switchChangeListener.onSwitchChanged(open);
                    }

                }
            });
            maskImage.startAnimation(anim4Mask);
        } else {
            Animation anim4Mask = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.ABSOLUTE, maskImage.getWidth() - getWidth(),
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            anim4Mask.setDuration(300);
            anim4Mask.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    maskImage.clearAnimation();
                    setGravity(Gravity.LEFT);
                    setBackgroundResource(R.drawable.switch_off_3);
                    isAninFinish = true;
                    if (switchChangeListener != null) {
                        switchChangeListener.onSwitchChanged(open);
                    }
                }
            });
            maskImage.startAnimation(anim4Mask);
        }
    }


    private OnSwitchChangeListener switchChangeListener;

    public OnSwitchChangeListener getSwitchChangeListener() {
        return switchChangeListener;
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener switchChangeListener) {
        this.switchChangeListener = switchChangeListener;
    }


    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean open);
    }
}
