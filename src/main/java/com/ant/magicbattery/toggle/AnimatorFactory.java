package com.ant.magicbattery.toggle;

import android.animation.Animator;
import android.animation.ObjectAnimator;

public class AnimatorFactory {

    /**
     * Thin wrapper over ObjectAnimator.ofFloat; type names a float property setter of the target.
     */
    public static Animator createAnimator(Object values, String type, int duration, float... value) {
        Animator animator = ObjectAnimator.ofFloat(values, type, value);
        animator.setDuration(duration);
        return animator;
    }
}
