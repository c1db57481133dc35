/*
 * Per-frame animator callback that moves an IlluminationDrawable's colors toward their targets.
 * The animated value is cast to float and used as the blend fraction: 0 gives fromColor and
 * highlightFrom, 1 gives the drawable's current backgroundColor and highlightTo, 0.5 an even mix.
 * The new highlight goes to every light source, then the drawable is invalidated; null frame
 * values change nothing.
 */
package app.media.notify;

import android.animation.ValueAnimator;

import androidx.core.graphics.ColorUtils;

import com.welvelia.volume.media.IlluminationDrawable;
import com.welvelia.volume.media.LightSourceDrawable;

public final class IlluminationUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	public final IlluminationDrawable drawable;
	public final int fromColor;
	public final int highlightFrom;
	public final int highlightTo;

	public IlluminationUpdateListener(IlluminationDrawable drawable, int fromColor, int highlightFrom, int highlightTo)
	{
		this.drawable = drawable;
		this.fromColor = fromColor;
		this.highlightFrom = highlightFrom;
		this.highlightTo = highlightTo;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator)
	{
		Object obj = animator.getAnimatedValue();

		if (obj != null) {
			drawable.paint.setColor(ColorUtils.blendARGB(fromColor, drawable.backgroundColor, (float)obj));
			drawable.highlightColor = ColorUtils.blendARGB(highlightFrom, highlightTo, (float)obj);

			for (LightSourceDrawable lightSourceDrawable: drawable.lightSources) {
				lightSourceDrawable.setHighlightColor(drawable.highlightColor);
			}
			drawable.invalidateSelf();
		}
	}


}
