/*
 * Sets the ripple's progress on the drawable from each animator frame and redraws it.
 */
package app.media.notify;

import android.animation.ValueAnimator;

import com.welvelia.volume.media.LightSourceDrawable;

public final class RippleRadiusListener implements ValueAnimator.AnimatorUpdateListener {
    public final LightSourceDrawable drawable;

    public RippleRadiusListener(LightSourceDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        LightSourceDrawable drawable = this.drawable;
        RippleData rippleData = drawable.rippleData;
        Object animatedValue = valueAnimator.getAnimatedValue();
        // A null animated value leaves the progress unchanged.
        if (animatedValue != null) {
            rippleData.progress = (Float) animatedValue;
            drawable.invalidateSelf();
        }
    }
}
