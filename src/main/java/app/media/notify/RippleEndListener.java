/*
 * End listener for a ripple animation. When the animation finishes normally, it resets the
 * ripple's progress and alpha to zero and clears the drawable's reference to the animation.
 */
package app.media.notify;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.welvelia.volume.media.LightSourceDrawable;

public final class RippleEndListener extends AnimatorListenerAdapter {

    /**
     * Animator.cancel calls onAnimationCancel and then onAnimationEnd. The flag makes that end
     * call do nothing after a cancel.
     */
    public boolean cancelled;
    public final LightSourceDrawable drawable;

    public RippleEndListener(LightSourceDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (!cancelled) {
            LightSourceDrawable drawable = this.drawable;
            RippleData rippleData = drawable.rippleData;
            rippleData.progress = 0f;
            rippleData.alpha = 0f;

            // Clearing the reference marks that no ripple is running.
            drawable.rippleAnimation = null;
            drawable.invalidateSelf();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        cancelled = true;
    }
}
