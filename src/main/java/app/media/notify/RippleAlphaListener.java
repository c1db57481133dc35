/*
 * Animation listener that copies each animated Float into the drawable's ripple alpha and asks the
 * drawable to redraw.
 */
package app.media.notify;

import android.animation.ValueAnimator;

import com.welvelia.volume.media.LightSourceDrawable;

public final class RippleAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    public final LightSourceDrawable drawable;

    public RippleAlphaListener(LightSourceDrawable drawable) {
        this.drawable = drawable;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        LightSourceDrawable drawable = this.drawable;
        RippleData rippleData = drawable.rippleData;
        Object animatedValue = valueAnimator.getAnimatedValue();
        // Frames with no animated value are skipped, which also avoids unboxing null.
        if (animatedValue != null) {
            rippleData.alpha = (Float) animatedValue;
            drawable.invalidateSelf();
        }
    }
}
