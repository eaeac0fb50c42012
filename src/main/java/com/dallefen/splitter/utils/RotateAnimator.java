/*
 * Reuses one RotateAnimation that turns a view from 0 to 180 degrees about its centre in 200 ms,
 * easing in fast-out-linear-in. prepareAnimation stores a caller's target rotation and hands back
 * that same animation. When it ends, the listener receives the stored target. The target never
 * changes the animation's angles.
 */
package com.dallefen.splitter.utils;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

public class RotateAnimator {

    private int rotationTarget;
    private RotateAnimation arrowAnimation;
    private Animation.AnimationListener animationListener;

    public RotateAnimator(OnRotationEndListener listener){
        arrowAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        arrowAnimation.setDuration(200);
        arrowAnimation.setInterpolator(new FastOutLinearInInterpolator());
        this.animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Null means no callback.
                if(listener != null) listener.onRotationEnd(rotationTarget);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * Every call returns the same instance. Calling again before the end overwrites the target, so
     * the end callback reports the latest value.
     */
    public RotateAnimation prepareAnimation(int rotationTarget){
        this.rotationTarget = rotationTarget;
        arrowAnimation.setAnimationListener(animationListener);
        return arrowAnimation;
    }

    public interface OnRotationEndListener{
        void onRotationEnd(int newRotation);
    }
}
