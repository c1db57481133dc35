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
        owner.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
