/*
 * Animates a CardView between configured start and end states, either by linear interpolation or
 * by placing it on a circular arc. createAnimator builds a ValueAnimator whose frames call
 * applyProgress, which stores the value in progress and derives every property from it. In curved
 * mode a fresh ArcPath is rebuilt on each call from the start and end points, so position depends
 * only on the current value. Radius and elevation are applied the same way in both modes.
 */
package app.ui.motion

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.cardview.widget.CardView
import app.gdpr.check.AppUtils
import app.ui.motion.arc.ArcPath
import app.util.DimenUtils

/**
 * Animator that drives a [CardView] from a start size/position/radius/
 * elevation to an end value, optionally following a 90° circular arc
 * instead of a linear path. End values below zero leave the matching
 * property untouched.
 */
open class CardMotionAnimator(
  val card: CardView,
  val startWidth: Float = card.width.toFloat(), val endWidth: Float = -1F,
  val startHeight: Float = card.height.toFloat(), val endHeight: Float = -1F,
  val startX: Float = card.x, val startY: Float = card.y,
  val endX: Float = -1F, val endY: Float = -1F,
  val startRadius: Float = card.radius, val endRadius: Float = -1F,
  val startElevation: Float = card.elevation, val endElevation: Float = -1F,
  val curved: Boolean = false,
  val duration: Long = 300,
  val interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
) {
  /**
   * Last value passed to applyProgress; the arc branch reads this field rather than its parameter.
   */
  var progress = 0F

  /**
   * The animator is returned unstarted; with forward false it runs from 1 to 0, so the card plays
   * back toward its start values.
   */
  fun createAnimator(forward: Boolean = true, updateCallback: ((Float) -> Unit)? = null): ValueAnimator =
    (if (forward) ValueAnimator.ofFloat(0F, 1F) else ValueAnimator.ofFloat(1F, 0F)).apply {
      addUpdateListener { animator ->
        val value = animator.animatedValue as Float
        // The card is updated before updateCallback runs, so a callback sees the card already
        // moved for this frame.
        applyProgress(value)
        updateCallback?.invoke(value)
      }
      setDuration(this@CardMotionAnimator.duration)
      setInterpolator(this@CardMotionAnimator.interpolator)
    }

  /**
   * Turn the given [state] into widths, heights, positions, radius and
   * elevation between the configured start and end values. If [curved] is
   * set, the card follows a 90° circular arc between the start and end
   * points instead of moving linearly.
   *
   * @param state 0 for start state, 1 for end state
   */
  fun applyProgress(state: Float) {
    // Stored first because the arc angle and all the interpolation calls below read the field.
    progress = state

    // The curved branch sets only x and y, so width and height stay unchanged and negative endX or
    // endY are not skipped here.
    if (curved) {
      val path = ArcPath()
      path.start.set(startX, startY)
      path.end.set(endX, endY)
      path.setAngle(90F)
      // side selects which control point serves as the arc's centre
      path.side = 1
      // INITIALIZE CONTROL POINTS
      repeat(path.controlPoints.size) { path.controlPoints[it] = PointF() }
      val start: PointF = path.start
      val end: PointF = path.end
      // Straight-line distance between start and end; for (0,0) to (100,0) the chord is 100.
      path.chord = Math.sqrt(Math.pow((start.x - end.x).toDouble(), 2.0) + Math.pow((start.y - end.y).toDouble(), 2.0)).toFloat()
      // With the 90 degree angle set above, baseAngle is 45.
      path.baseAngle = (180 - path.angle) / 2
      path.radius = path.chord / AppUtils.sinDegrees(path.angle.toDouble()) * AppUtils.sinDegrees(path.baseAngle.toDouble())
      path.controlOffset = path.radius * AppUtils.sinDegrees(path.baseAngle.toDouble())
      val mid: PointF = path.mid
      // Moves half the chord along the unit direction, giving the midpoint; (0,0) to (100,0)
      // yields (50,0).
      mid.x = start.x + (path.chord / 2) * (end.x - start.x) / path.chord
      mid.y = start.y + (path.chord / 2) * (end.y - start.y) / path.chord
      val cp: Array<PointF> = path.controlPoints
      // Control points on either side of the chord's midpoint
      if (start.y > end.y || start.y == end.y) {
        cp[0].x = mid.x + path.controlOffset * (end.y - start.y) / path.chord
        cp[0].y = mid.y - path.controlOffset * (end.x - start.x) / path.chord
        cp[1].x = mid.x - path.controlOffset * (end.y - start.y) / path.chord
        cp[1].y = mid.y + path.controlOffset * (end.x - start.x) / path.chord
      } else {
        cp[0].x = mid.x - path.controlOffset * (end.y - start.y) / path.chord
        cp[0].y = mid.y + path.controlOffset * (end.x - start.x) / path.chord
        cp[1].x = mid.x + path.controlOffset * (end.y - start.y) / path.chord
        cp[1].y = mid.y - path.controlOffset * (end.x - start.x) / path.chord
      }
      val pathEnd: PointF = path.pathEnd
      // side is fixed at 1 above, so only the second branch runs and pathEnd lies radius to the
      // left of cp[1].
      when (path.side) {
        0 -> {
          pathEnd.x = cp[0].x + path.radius
          pathEnd.y = cp[0].y
        }
        1 -> {
          pathEnd.x = cp[1].x - path.radius
          pathEnd.y = cp[1].y
        }
      }
      path.endDistance = Math.sqrt(Math.pow((pathEnd.x - start.x).toDouble(), 2.0) + Math.pow((pathEnd.y - start.y).toDouble(), 2.0)).toFloat()
      // Law of cosines on the triangle made of the centre, pathEnd and start, taking both sides
      // from the centre as radius, which gives the angle between pathEnd and start.
      path.arcAngle = Math.toDegrees(
        Math.acos(
          (2 * Math.pow(path.radius.toDouble(), 2.0) - Math.pow(path.endDistance.toDouble(), 2.0))
            / (2 * Math.pow(path.radius.toDouble(), 2.0))
        )
      ).toFloat()
      // Chooses the start angle from whether start lies above or below pathEnd, then turns the end
      // angle by path.angle in the direction given by where end lies relative to start.
      when (path.side) {
        0 -> if (start.y <= pathEnd.y) {
          path.startAngle = path.arcAngle
          path.endAngle =
            if (!(start.y > end.y) && (start.y != end.y || !(start.x > end.x))) path.startAngle - path.angle
            else path.startAngle + path.angle
        } else if (start.y >= pathEnd.y) {
          path.startAngle = 0F - path.arcAngle
          path.endAngle =
            if (!(start.y < end.y) && (start.y != end.y || !(start.x > end.x))) path.startAngle + path.angle
            else path.startAngle - path.angle
        }
        1 -> if (start.y <= pathEnd.y) {
          path.startAngle = 180 - path.arcAngle
          path.endAngle =
            if (!(start.y > end.y) && (start.y != end.y || !(start.x < end.x))) path.startAngle + path.angle
            else path.startAngle - path.angle
        } else if (start.y >= pathEnd.y) {
          path.startAngle = path.arcAngle + 180
          path.endAngle =
            if (!(start.y < end.y) && (start.y != end.y || !(start.x < end.x))) path.startAngle - path.angle
            else path.startAngle + path.angle
        }
      }
      val angle = DimenUtils.interpolate(path.endAngle, path.startAngle, progress, path.startAngle).toDouble()
      // Places the card on the circle around the chosen control point; y subtracts the sine term
      // because screen y grows downward.
      card.x = path.radius * Math.cos(Math.toRadians(angle)).toFloat() + path.controlPoints[path.side].x
      card.y = path.controlPoints[path.side].y - AppUtils.sinDegrees(angle) * path.radius
    } else {
      // A negative end value leaves that property alone; requestLayout runs only when a size was
      // changed.
      if (endWidth >= 0F) card.layoutParams.width = lerp(startWidth, endWidth, progress).toInt()
      if (endHeight >= 0F) card.layoutParams.height = lerp(startHeight, endHeight, progress).toInt()
      if (endWidth >= 0F || endHeight >= 0F) card.requestLayout()
      if (endX >= 0F) card.x = lerp(startX, endX, progress)
      if (endY >= 0F) card.y = lerp(startY, endY, progress)
    }

    if (endRadius >= 0F) card.radius = lerp(startRadius, endRadius, progress)
    if (endElevation >= 0F) card.setCardElevation(lerp(startElevation, endElevation, progress))
  }

  /**
   * Delegates to DimenUtils.interpolate, passing end before start and start again as the last
   * argument.
   */
  fun lerp(start: Float, end: Float, progress: Float): Float = DimenUtils.interpolate(end, start, progress, start)
}
