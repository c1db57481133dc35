package app.settings.ui;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import com.welvelia.volume.app.TipsLayout;

/**
 * Moves the tips layout's height from one value to the other and fades the tips with the
 * interpolator: in while expanding, out while collapsing.
 */
public final class TipsAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final TipsLayout layout;
    public final Interpolator interpolator;
    public final int fromHeight;
    public final int toHeight;

    public TipsAnimationListener(TipsLayout layout, Interpolator interpolator, int fromHeight, int toHeight) {
        this.layout = layout;
        this.interpolator = interpolator;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (Float) animation.getAnimatedValue();
        layout.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * fraction);
        float alpha = interpolator.getInterpolation(layout.expanded ? fraction : 1 - fraction);
        for (int i = 1; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setAlpha(alpha);
        }
        layout.requestLayout();
    }
}
