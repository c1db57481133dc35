/*
 * Animates the height of the group's toggle view from an integer ValueAnimator, writing each
 * frame's value into its layout params and requesting a new layout.
 */
package app.settings.ui;

import android.animation.ValueAnimator;

import com.welvelia.volume.app.ColorsTogglePreferenceGroup;

public class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ColorsTogglePreferenceGroup group;

    public HeightAnimatorListener(ColorsTogglePreferenceGroup group) {
        this.group = group;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast needs an animator built with int values; a float animator would throw
        // ClassCastException here.
        int value = (Integer) valueAnimator.getAnimatedValue();
        group.toggleGroup.getLayoutParams().height = value;
        group.toggleGroup.requestLayout();
    }
}
