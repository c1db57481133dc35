/*
 * Calls the tips layout's updateTipVisibility once its animation finishes.
 */
package app.settings.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.welvelia.volume.app.TipsLayout;

/** Hides the tips once the collapse animation ends. */
public final class TipsHideListener extends AnimatorListenerAdapter {
    public final TipsLayout layout;

    public TipsHideListener(TipsLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // onAnimationEnd also runs when the animation is cancelled, so the update happens then
        // too.
        layout.updateTipVisibility();
    }
}
