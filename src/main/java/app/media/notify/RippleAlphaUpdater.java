/*
 * Sets the ripple alpha of the drawable from each animator frame and invalidates it.
 */
package app.media.notify;

import android.animation.ValueAnimator;

import com.welvelia.volume.media.LightSourceDrawable;

public final class RippleAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final LightSourceDrawable drawable;

    public RippleAlphaUpdater(LightSourceDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        LightSourceDrawable drawable = this.drawable;
        RippleData rippleData = drawable.rippleData;
        Object animatedValue = valueAnimator.getAnimatedValue();
        // A null value is ignored, so the alpha keeps its last value.
        if (animatedValue != null) {
            rippleData.alpha = (Float) animatedValue;
            drawable.invalidateSelf();
        }
    }
}
