package app.volume.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// Runs the action when the animation ends; a null action does nothing.
public final class RunnableAnimatorListener extends AnimatorListenerAdapter {
    public final Runnable action;

    public RunnableAnimatorListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (action != null) {
            action.run();
        }
    }
}
