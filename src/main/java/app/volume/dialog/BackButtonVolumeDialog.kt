/*
 * Builds a volume dialog variant with a back button on top of VolumeDialogBase. Expanding morphs a
 * drawer-arrow indicator and fades in and widens a back button while the outline clip widens.
 * setupViews must run first: it assigns backButton and sets the drawables. Until then, applyTint,
 * applyBackground, applyLayoutDirection, toggleExpanded and updateViewsVisibility would fail on
 * backButton or the drawable cast. One ValueAnimator drives clip width, arrow progress, alphas and
 * back-button width together. isExpanded is read on every frame to choose the direction.
 */
package app.volume.dialog

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.util.MathUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import app.util.DimenUtils
import app.gdpr.check.AppUtils.lastElement
import app.gdpr.check.AppUtils.setVisibleOrGone
import app.dialog.ui.Interpolators
import app.dialog.ui.OutlineClipView
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeState
import com.logic.ultravolumepro.R

/**
 * Volume dialog with a back button
 */
class BackButtonVolumeDialog(context: Context, state: VolumeState?) : VolumeDialogBase(context, state) {

    /**
     * Assigned in setupViews from R.id.btBack. Accessing it before then throws.
     */
    private lateinit var backButton: View
    /**
     * Indicator drawable, kept separate from the back button's own DrawerArrowDrawable so the two
     * can show different progress. It starts at progress 1 and is animated toward 0 when
     * expanding.
     */
    private val arrowDrawable = DrawerArrowDrawable(context).apply {
        progress = 1F
    }

    override val layoutResId: Int
        get() = R.layout.volume_dialog_ancient

    override val rowLayoutResId: Int
        get() = R.layout.volume_dialog_row_ancient

    override val vibrateIcon: Int
        get() = R.drawable.ic_volume_ringer_vibrate_aosp

    override val ringerIcons: IntArray
        get() = intArrayOf(
                R.drawable.ic_volume_ringer_aosp,
                R.drawable.ic_volume_ringer_mute_aosp)

    override val mediaIcons: IntArray
        get() = intArrayOf(
                R.drawable.ic_volume_media_aosp_fill,
                R.drawable.ic_volume_media_mute_aosp_fill)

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
    }

    override val expandAnimator: ViewPropertyAnimator
        get() = dialogView.animate()
                .setDuration(250)
                .setInterpolator(if (isExpanded) Interpolators.expand else Interpolators.collapse)
                .withEndAction {
                    // The 50 ms delay lets the dialog animation settle before finishAnimation
                    // runs.
                    rootView.postDelayed({
                        finishAnimation()
                        // When the hide completes while expanded, every expand-only value is
                        // reset. This covers secondary icon alpha, arrow progress, locked width
                        // and back-button width, so the next show starts collapsed.
                        if (isExpanded) {
                            isExpanded = false
                            updateViewsVisibility()
                            secondaryIcon.alpha = 0F
                            arrowDrawable.progress = 1f
                            (outlineClip as OutlineClipView).setLockedWidth(contentView.width)
                            backButton.layoutParams.width = 0
                        }
                    }, 50)
                }

    override fun animateExpand() {
        // Slides the dialog back to x 0 over 300 ms. applyAnimation receives the animator before
        // start so the base class can add to it.
        val animator = dialogView.animate().translationX(0F)
                .setDuration(300)
                .setInterpolator(Interpolators.expand)
        applyAnimation(animator, false)
        animator.start()
    }

    override fun addRow() {
        super.addRow()
        // setupViews styles only rows that already exist, so rows added later get the same thumb
        // shape here.
        sliderRows.lastElement().slider.thumbShape = 1
    }

    override fun setupViews() {
        (outlineClip as OutlineClipView).setRoundness(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8F, Resources.getSystem().displayMetrics))
        (outlineClip as OutlineClipView).setLockedWidth(DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64).toInt())
        val sliderThumbSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f,
                Resources.getSystem().displayMetrics)

        sliderRows.forEach {
            it.slider.apply {
                thumbSize = sliderThumbSize
                thumbShape = 1
            }
        }

        // Assigns the lateinit backButton. Later methods depend on this having run.
        backButton = dialogView.findViewById(R.id.btBack)
        backButton.setOnClickListener {
            // The back button forces the collapsed state and runs the collapse animation before
            // handing off to onBackPressed.
            isExpanded = false
            toggleExpanded()
            onBackPressed()
        }

        // A second DrawerArrowDrawable is used so the back arrow stays fixed while the indicator's
        // progress animates.
        val backArrowDrawable = DrawerArrowDrawable(context).apply {
            progress = 1F // Display as ←
        }
        (backButton as ImageView).setImageDrawable(backArrowDrawable)
        expandIndicator.setImageDrawable(arrowDrawable)
    }

    override fun applyTint(color: Int) {
        super.applyTint(color)
        icon.imageTintList = iconTint
        secondaryIcon.imageTintList = iconTint
        arrowDrawable.color = color
        (backButton as ImageView).drawable.let {
            (it as DrawerArrowDrawable).color = color
        }
        applyTintToSliders(color, color, color, iconTint)
    }

    override fun applyBackground(color: Int) {
        super.applyBackground(color)
        (backButton.parent as View).backgroundTintList = backgroundView.backgroundTintList
        secondaryIcon.imageTintList = iconTint
        (mainIcon as ImageView).imageTintList = accentTint
    }

    override fun applyLayoutDirection(direction: Int) {
        super.applyLayoutDirection(direction)
        // The indicator is always rotated 180 degrees here. Only container directions depend on
        // the gravity.
        expandIndicator.rotation = 180f
        val pgroup = expandIndicator.parent as ViewGroup
        val backParent = backButton.parent as ViewGroup
        // Mirrors the indicator container, the back button container and the content's parent
        // together so they stay in the same order. Gravities other than LEFT or RIGHT leave all of
        // them as they were.
        if (layoutDirection and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.LEFT) {
            pgroup.layoutDirection = View.LAYOUT_DIRECTION_LTR
            backParent.layoutDirection = View.LAYOUT_DIRECTION_LTR
            (contentView.parent as View).layoutDirection = View.LAYOUT_DIRECTION_LTR
            (outlineClip as OutlineClipView).setDummyRtl(false)
        } else if (layoutDirection and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.RIGHT) {
            pgroup.layoutDirection = View.LAYOUT_DIRECTION_RTL
            backParent.layoutDirection = View.LAYOUT_DIRECTION_RTL
            (contentView.parent as View).layoutDirection = View.LAYOUT_DIRECTION_RTL
            (outlineClip as OutlineClipView).setDummyRtl(true)
        }
    }

    override fun updateVisibility(streams: IntArray) {
        super.updateVisibility(streams)
        // With one active stream there is nothing to expand into, so the indicator's container is
        // GONE. Two or more streams make it VISIBLE.
        val multiple = activeStreams.size > 1
        (expandIndicator.parent as View).visibility = if (multiple) View.VISIBLE else View.GONE
    }

    override fun toggleExpanded() {
        // The indicator is disabled until onAnimationEnd. A second tap mid-animation would
        // otherwise start a competing animator.
        expandIndicator.isEnabled = false
        if (isExpanded) {
            updateViewsVisibility()
        }
        // Posted so contentView.width and outlineClip.width are read after the preceding
        // visibility change has been laid out.
        outlineClip.post {
            val startWidth = if (isExpanded) contentView.width.toFloat() else outlineClip.width.toFloat()
            val endWidth = if (isExpanded) outlineClip.width.toFloat() else contentView.width.toFloat()
            val startInset = if (isExpanded) 0F else contentView.width.toFloat()
            val endInset = if (isExpanded) contentView.width.toFloat() else 0F
            // A 0 to 1 fraction is mapped onto each property. For example, expanding from width 64
            // to 300 at fraction 0.5 gives a locked width of 182. The back button grows from 0
            // toward contentView.width, and the arrow progress reaches 0.5.
            ValueAnimator.ofFloat(0F, 1F).apply {
                addUpdateListener {
                    val value = it.animatedValue as Float
                    (outlineClip as OutlineClipView).setLockedWidth(MathUtils.lerp(startWidth, endWidth, value).toInt())
                    outlineClip.invalidate()
                    // Arrow progress and back-button alpha run in opposite directions. Expanding
                    // takes progress 1 to 0 while alpha goes 0 to 1; collapsing reverses both.
                    arrowDrawable.progress = if (isExpanded) 1 - value else value
                    backButton.alpha = if (!isExpanded) 1 - value else value
                    if (hasSecondaryIcon) {
                        secondaryIcon.alpha = if (!isExpanded) 1 - value else value
                    }
                    backButton.layoutParams.width = MathUtils.lerp(startInset, endInset, value).toInt()
                    // The new layoutParams width has no effect until the next layout, so
                    // requestLayout is needed on every frame.
                    backButton.requestLayout()
                }
                interpolator = Interpolators.expand
                duration = 300
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationStart(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {
                        expandIndicator.isEnabled = true
                        // On collapse the views are hidden only after the animation, so they stay
                        // visible while the clip narrows.
                        if (!isExpanded) {
                            updateViewsVisibility()
                        }
                    }
                })
                start()
            }
        }
    }

    fun updateViewsVisibility() {
        // Recomputes the collapsed width, then shows the back button, main icon and, if present,
        // secondary icon only while expanded.
        applyCollapsedWidth(computeCollapsedWidth())
        backButton.setVisibleOrGone(isExpanded)
        mainIcon.setVisibleOrGone(isExpanded)
        if (hasSecondaryIcon) {
            secondaryIcon.setVisibleOrGone(isExpanded)
        }
    }
}
