/*
 * On every end, including after a cancel, it zeroes the ripple's progress and clears the
 * drawable's animation reference. Alpha is left as it is.
 */
package app.media.notify;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.welvelia.volume.media.LightSourceDrawable;

public final class RippleResetListener extends AnimatorListenerAdapter {
    public final LightSourceDrawable drawable;

    public RippleResetListener(LightSourceDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        LightSourceDrawable drawable = this.drawable;
        drawable.rippleData.progress = 0f;
        drawable.rippleAnimation = null;
        drawable.invalidateSelf();
    }
}
