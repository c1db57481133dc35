package app.util

import android.content.res.Resources
import android.util.TypedValue

object DimenUtils {

    /**
     * Converts a value in the given TypedValue unit to pixels with the system display metrics.
     */
    @JvmStatic
    fun applyDimension(unit: Int, value: Float): Float {
        return TypedValue.applyDimension(unit, value, Resources.getSystem().displayMetrics)
    }

    fun applyDimension(unit: Int, value: Int): Float = applyDimension(unit, value.toFloat())

    fun applyUnit(unit: Int, value: Int): Float = applyDimension(unit, value)

    /**
     * Moves from base by the span from..to scaled by fraction, so (to, from, t, from) is a lerp.
     */
    fun interpolate(to: Float, from: Float, fraction: Float, base: Float): Float = base + (to - from) * fraction
}
