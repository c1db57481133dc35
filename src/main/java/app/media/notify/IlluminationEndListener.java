/*
 * Animator listener that clears the drawable's backgroundAnimation field when the animation ends,
 * so the field no longer holds the finished animator.
 */
package app.media.notify;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.welvelia.volume.media.IlluminationDrawable;

public final class IlluminationEndListener extends AnimatorListenerAdapter {
	public final IlluminationDrawable drawable;

	public IlluminationEndListener(IlluminationDrawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		drawable.backgroundAnimation = null;
	}
}
