/*
 * An animator listener for IosSkinView that acts only when an animation ends, clearing the owner's
 * animating flag and turning off delayed hiding.
 */
package app.volume.dialog;

import android.animation.Animator;

public final class AnimationEndResetListener implements Animator.AnimatorListener {
    public final IosSkinView owner;

    public AnimationEndResetListener(IosSkinView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Android calls onAnimationEnd after onAnimationCancel too, so a cancelled animation still
        // clears the flag.
        owner.animating = false;
        // The slide-back is over, so a later hide resets the rows again.
        owner.setHideDelayed(false);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
