/*
 * Maps an animator's float from 0 to 1 onto the panel content, going from startScale with a full
 * translationDistance offset to full scale with no offset.
 */
package app.volume.dialog

import android.animation.ValueAnimator
import app.dialog.ui.Interpolators

class ScaleUpdateListener(
    val panel: IosSkinView,
    val startScale: Float,
    val translationDistance: Float
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (panel.content == null) {
            return
        }
        val animatedValue = animation.animatedValue as Float
        val view = panel.content
        // The scale is eased by the secondary interpolator, while the translation follows the raw
        // value.
        val scale = startScale + ((1.0f - startScale) * Interpolators.secondary.getInterpolation(animatedValue))
        view.scaleX = scale
        view.scaleY = scale
        panel.content.translationX = translationDistance * (1.0f - animatedValue)
    }
}
