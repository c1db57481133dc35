/*
 * Builds the AOSP-styled volume dialog on top of VolumeDialogBase by supplying layouts, per-stream
 * icon pairs, tints and the expand/collapse animation. Expanding and collapsing widen or narrow
 * the clipped outline by animating the width locked on OutlineClipView between the content width
 * and the full clip width. updateViewsVisibility sets which icons are shown and the collapsed
 * width. On expand it runs before the width animation; on collapse it runs when the animation
 * ends. expandAnimator also collapses an expanded dialog once its end action runs.
 */
package app.volume.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import app.util.DimenUtils
import app.gdpr.check.AppUtils.adjustLightness
import app.gdpr.check.AppUtils.isDarkColor
import app.gdpr.check.AppUtils.setVisibleOrGone
import app.dialog.ui.Interpolators
import app.dialog.ui.OutlineClipView
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeState
import com.logic.ultravolumepro.R
import com.welvelia.volume.volumedialog.ExpandableIndicator

class AospVolumeDialog(context: Context, state: VolumeState?) : VolumeDialogBase(context, state) {

    override val layoutResId: Int
        get() = R.layout.volume_dialog_aosp

    override val rowLayoutResId: Int
        get() = R.layout.volume_dialog_row_aosp

    override val vibrateIcon: Int
        get() = R.drawable.ic_volume_ringer_vibrate_aosp

    /**
     * Each icon getter builds a new two-element array on every read. The voice pair repeats one
     * drawable, so both of its states show the same image.
     */
    override val ringerIcons: IntArray
        get() = intArrayOf(
                R.drawable.ic_volume_ringer_aosp,
                R.drawable.ic_volume_ringer_mute_aosp)

    override val mediaIcons: IntArray
        get() = intArrayOf(
                R.drawable.ic_volume_media_aosp,
                R.drawable.ic_volume_media_mute_aosp)

    override val systemIcons: IntArray
        get() = intArrayOf(
                R.drawable.ic_volume_system_aosp,
                R.drawable.ic_volume_system_mute_aosp)

    override val voiceIcons: IntArray
        get() = intArrayOf(
                R.drawable.ic_volume_voice_aosp,
                R.drawable.ic_volume_voice_aosp)

    override val mediaBtIcons: IntArray
        get() = intArrayOf(
                R.drawable.ic_volume_media_bt_aosp,
                R.drawable.ic_volume_media_bt_mute)

    override val notificationIcons: IntArray
        get() = intArrayOf(
                R.drawable.ic_volume_notification,
                R.drawable.ic_volume_notification_mute)

    override val alarmIcons: IntArray
        get() = intArrayOf(
                R.drawable.ic_volume_alarm_aosp,
                R.drawable.ic_volume_alarm_mute_aosp)

    override fun updateIcon() {
        icon.setImageResource(R.drawable.ic_volume_ringer_aosp)
        icon.imageTintList = iconTint
        // A 90 degree rotation points the indicator for the right-hand case. applyLayoutDirection
        // sets -90 instead when the dialog sits on the left.
        expandIndicator.rotation = 90f
    }

    override val expandAnimator: ViewPropertyAnimator
        get() {
            // Reading this property has side effects. Each read flips an expanded indicator back
            // to its collapsed look before building the animator.
            if (isExpanded) {
                (expandIndicator as ExpandableIndicator).setExpanded(false)
            }
            return dialogView.animate()
                    .setDuration(250)
                    .setInterpolator(if (isExpanded) Interpolators.expand else Interpolators.collapse)
                    .withEndAction {
                        // The 50 ms delay lets the dialog animation settle before finishAnimation
                        // runs.
                        rootView.postDelayed({
                            finishAnimation()
                            // Collapses only if the dialog is still expanded at that point. It
                            // resets the locked width to the content width so the next show starts
                            // narrow.
                            if (isExpanded) {
                                isExpanded = false
                                updateViewsVisibility()
                                (outlineClip as OutlineClipView).setLockedWidth(contentView.width)
                            }
                        }, 50)
                    }
        }

    override fun animateExpand() {
        // Slides the dialog back to its resting x position over 300 ms. applyAnimation gets the
        // animator first so the base class can add its own properties before start.
        val animator = dialogView.animate().translationX(0F)
                .setDuration(300)
                .setInterpolator(Interpolators.expand)
        applyAnimation(animator, false)
        animator.start()
    }

    override fun setupViews() {
        (outlineClip as OutlineClipView).setRoundness(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8F, Resources.getSystem().displayMetrics))
        (outlineClip as OutlineClipView).setLockedWidth(DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64).toInt())
        // The thumb size is converted from dp using the system display metrics. It is applied only
        // to rows that exist when setupViews runs.
        val sliderThumbSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.5f,
                Resources.getSystem().displayMetrics)
        sliderRows.forEach { it.slider.thumbSize = sliderThumbSize }
    }

    override fun applyTint(color: Int) {
        super.applyTint(color)
        icon.imageTintList = iconTint
        // The same tint goes to all three slider color slots, so track, progress and thumb share
        // one color.
        applyTintToSliders(color, color, color, iconTint)
    }

    override fun applyBackground(color: Int) {
        super.applyBackground(color)
        // The expand area is nudged away from the background: a dark color is passed to
        // adjustLightness with 7, a light one with -4. This keeps it visible against either.
        val expandBg = if (color.isDarkColor) adjustLightness(color, 7) else adjustLightness(color, -4)
        (mainIcon.parent as View).backgroundTintList = ColorStateList.valueOf(expandBg)
        (mainIcon as ImageView).imageTintList = accentTint
        expandIndicator.imageTintList = accentTint
    }

    override fun applyLayoutDirection(direction: Int) {
        super.applyLayoutDirection(direction)
        val pgroup = expandIndicator.parent as ViewGroup
        // Reads the masked horizontal gravity from layoutDirection, not from the direction
        // argument. Any gravity other than LEFT or RIGHT leaves rotation, direction and the clip's
        // RTL flag unchanged.
        if (layoutDirection and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.LEFT) {
            expandIndicator.rotation = -90f
            pgroup.layoutDirection = View.LAYOUT_DIRECTION_LTR
            (outlineClip as OutlineClipView).setDummyRtl(false)
        } else if (layoutDirection and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.RIGHT) {
            expandIndicator.rotation = 90f
            pgroup.layoutDirection = View.LAYOUT_DIRECTION_RTL
            (outlineClip as OutlineClipView).setDummyRtl(true)
        }
    }

    override fun toggleExpanded() {
        (expandIndicator as ExpandableIndicator).setExpanded(isExpanded)
        // On expand, the icons are made visible first. The width animation is then posted so
        // contentView.width is read after that layout pass.
        if (isExpanded) {
            updateViewsVisibility()
            outlineClip.post { animateWidth(contentView.width, outlineClip.width, null) }
        } else {
            // On collapse, the icons stay visible while the clip narrows and are hidden only in
            // onAnimationEnd. Hiding them earlier would cut them off mid-animation.
            animateWidth(outlineClip.width, contentView.width,
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            updateViewsVisibility()
                        }
                    })
        }
    }

    /**
     * Animates the locked clip width frame by frame over 300 ms. For example, 64 to 200 px passes
     * through about 132 px at the midpoint of linear progress. The optional listener is the only
     * hook for work after the animation ends.
     */
    fun animateWidth(startWidth: Int, endWidth: Int, listener: AnimatorListenerAdapter?) {
        ValueAnimator.ofInt(startWidth, endWidth).apply {
            addUpdateListener {
                val value = it.animatedValue as Int
                (outlineClip as OutlineClipView).setLockedWidth(value)
                // invalidate is needed because changing the locked width alone does not redraw the
                // clipped outline.
                outlineClip.invalidate()
            }
            interpolator = Interpolators.expand
            duration = 300
            listener?.let { addListener(it) }
            start()
        }
    }

    fun updateViewsVisibility() {
        // Recomputes the collapsed width before toggling icons. The secondary icon is touched only
        // when hasSecondaryIcon is true.
        applyCollapsedWidth(computeCollapsedWidth())
        mainIcon.setVisibleOrGone(isExpanded)
        if (hasSecondaryIcon) {
            secondaryIcon.setVisibleOrGone(isExpanded)
        }
    }
}
