/*
 * Animates a looping two-colour gradient on slider rows: one ValueAnimator sweeps 0 to 1 and back,
 * and each frame the listener blends startColor and endColor into the shared colors array and
 * pushes it to every visible row.
 */
package app.dialog.ui

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import app.dialog.ui.VolumeDialogBase.SliderRow

class GradientAnimator(val items: List<SliderRow>) {
    val animator: ValueAnimator

    init {
        val va = ValueAnimator.ofFloat(0f, 1f)
        val evaluator = ArgbEvaluator.getInstance()
        va.duration = 1400
        // REVERSE with INFINITE repeats makes the fraction run up over 1400 ms, then back down,
        // until cancel is called.
        va.repeatCount = ValueAnimator.INFINITE
        va.repeatMode = ValueAnimator.REVERSE
        va.interpolator = AccelerateDecelerateInterpolator()
        va.addUpdateListener(UpdateListener(evaluator, this))
        animator = va
    }
    var colors: IntArray = IntArray(2)
    var startColor: Int = 0
    var endColor: Int = 0
    var paused: Boolean = false

    fun setRunning(running: Boolean) {
        if (running) {
            animator.start()
        } else {
            animator.cancel()
        }
    }

    class UpdateListener(val evaluator: ArgbEvaluator, val owner: GradientAnimator) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val fraction = animation.animatedFraction
            owner.colors[0] = evaluator.evaluate(fraction, owner.startColor, owner.endColor) as Int
            // The second stop is the mirror blend, so at fraction 0.25 colors[0] is a quarter of
            // the way to endColor and colors[1] a quarter of the way to startColor.
            owner.colors[1] = evaluator.evaluate(fraction, owner.endColor, owner.startColor) as Int
            owner.items.forEach {
                if (it.view.visibility == View.VISIBLE) {
                    it.gradientView.setGradientColors(owner.colors)
                    // While paused the colours still update but the view is not redrawn.
                    if (!owner.paused) {
                        it.gradientView.invalidate()
                    }
                }
            }
        }

    }
}
