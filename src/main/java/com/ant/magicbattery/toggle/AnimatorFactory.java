package com.ant.magicbattery.toggle;

import android.animation.Animator;
import android.animation.ObjectAnimator;

public class AnimatorFactory {

    /**
     * Thin wrapper over ObjectAnimator.ofFloat; propertyName names a float property setter of the
     * target.
     */
    public static Animator createAnimator(Object target, String propertyName, int duration, float... values) {
        Animator animator = ObjectAnimator.ofFloat(target, propertyName, values);
        animator.setDuration(duration);
        return animator;
    }
}
