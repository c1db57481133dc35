/*
 * Shows a volume panel as a horizontal strip at the top centre of the screen, opened and closed by
 * animating the height that an OutlineClipView lets show. animateExpand grows that height from 0
 * to panelHeight and createCollapseAnimator shrinks it back. onExpandClicked instead moves between
 * the expand indicator's width and the full clip height through animateHeight, which also fades
 * every row except the status row. The expanded flag, together with showExtra, decides through
 * updateVisibility which header, icon, ringer and extra views are shown. setCompactMode sets
 * fullWidth and statusBarHeight, which animateExpand reads to push the panel below the status bar.
 */
package app.volume.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import app.util.DimenUtils.applyDimension as dimen
import app.dialog.ui.Interpolators
import app.dialog.ui.OutlineClipView
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeState
import app.ui.motion.ContextDimensionProvider
import com.logic.ultravolumepro.R
import com.welvelia.volume.volumedialog.ExpandableIndicator
import kotlin.math.ceil

class OreoVolumeDialog(context: Context, state: VolumeState?) : VolumeDialogBase(context, state) {


    /**
     * Pixel offset that animateExpand applies as translationY when the panel is not full width; 0
     * turns the offset off.
     */
    var statusBarHeight = 0
    // Its setter's JVM name would clash with the base's setFullWidth(Boolean).
    @set:JvmName("setFullWidthFlag")
    var fullWidth = false
    /**
     * Copied from the expanded flag in setExpandedFlag, and shown in updateVisibility only while
     * the panel is also expanded.
     */
    var showExtra = false
    /**
     * Fully open panel height in pixels; the provider is read once, on first access, and the lazy
     * holder uses no locking.
     */
    val panelHeight: Float by lazy(LazyThreadSafetyMode.NONE,
            ContextDimensionProvider(this.context, R.dimen.volume_dialog_panel_height))

    override fun notificationIcons(): IntArray? {
        return intArrayOf(
                R.drawable.ic_volume_notification_fill,
                R.drawable.ic_volume_notification_mute)
    }

    override fun ringerIcons(): IntArray? {
        return intArrayOf(
                R.drawable.ic_volume_ringer_aosp_fill,
                R.drawable.ic_volume_ringer_mute_aosp_fill)
    }

    override fun layoutRes(): Int {
        return R.layout.volume_dialog_oreo
    }

    override fun rowLayoutRes(): Int {
        return R.layout.volume_dialog_row_oreo
    }

    override fun systemIcons(): IntArray? {
        return intArrayOf(
                R.drawable.ic_volume_system_aosp,
                R.drawable.ic_volume_system_mute_aosp)
    }

    override fun panelContainer(): ViewGroup {
        return container
    }

    override fun vibrateIcon(): Int {
        return R.drawable.ic_volume_ringer_vibrate_aosp
    }

    override fun createCollapseAnimator(): ViewPropertyAnimator? {
        // Counts down from panelHeight to 0 so the clip hides the panel from the bottom up; the
        // value is rounded down to whole pixels.
        val animator = ValueAnimator.ofInt(
                panelHeight.toInt(),
                0)
        animator.addUpdateListener { animation ->
            (clipView as OutlineClipView).setLockedHeight(animation.animatedValue as Int)
            clipView.invalidate()
        }
        animator.duration = 300
        // The interpolator depends on whether the panel was expanded when the collapse began.
        animator.interpolator = if (expanded) Interpolators.primary else Interpolators.secondary
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // The 50 ms delay lets the last frame draw before finishAnimation runs and the
                // expanded layout is torn down.
                contentView.postDelayed({
                    finishAnimation()
                    if (expanded) {
                        expanded = false
                        updateVisibility()
                        (clipView as OutlineClipView).setLockedHeight(DEFAULT_LOCKED_HEIGHT)
                    }
                }, 50)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        // Turns the indicator back to its collapsed look at the moment the collapse starts.
        if (expanded) {
            (expandIndicator as ExpandableIndicator).setExpanded(false)
        }
        animator.start()
        // The height animation runs by itself, so no view animator is handed back.
        return null
    }

    /**
     * Animates the clip height from one value to another over 300 ms and fades all rows except the
     * status row as the height nears the target.
     */
    fun animateHeight(from: Int, to: Int, listener: AnimatorListenerAdapter?) {
        val row = statusRow()
        // A factor of 8 makes alpha rise as the ratio to the 16th power; for example, value 180
        // with to 200 gives 0.9^16, about 0.19, so rows stay faint until the height is almost
        // reached.
        val interpolator = AccelerateInterpolator(8f)
        val animator = ValueAnimator.ofInt(from, to)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            (clipView as OutlineClipView).setLockedHeight(value)
            clipView.invalidate()
            // Alpha comes from the share of the target height reached so far, not from animation
            // time.
            val progress = interpolator.getInterpolation(value / to.toFloat())
            rows@ for (other in sliderRows) {
                when {
                    // The status row keeps whatever alpha it already has.
                    other == row -> continue@rows
                    else -> {
                        other.rowView.alpha = progress
                    }
                }
            }
        }
        animator.interpolator = Interpolators.primary
        animator.duration = 300
        if (listener != null) {
            animator.addListener(listener)
        }
        animator.start()
    }

    override fun animateExpand() {
        // Without a full-width layout, the panel is pushed down by the status bar height; for
        // example, with statusBarHeight 72 it starts at y = 72.
        dialogView.translationY = if (!fullWidth && statusBarHeight > 0) statusBarHeight.toFloat() else 0f
        val animator = ValueAnimator.ofInt(
                0,
                panelHeight.toInt())
        animator.addUpdateListener { animation ->
            (clipView as OutlineClipView).setLockedHeight(animation.animatedValue as Int)
            clipView.invalidate()
        }
        animator.duration = 300
        animator.interpolator = Interpolators.primary
        animator.start()
    }

    override fun applyInitialStyle() {
        super.applyInitialStyle()
        // Only the last row is styled and hidden here; it is assumed to be present.
        val visibleRow = sliderRows.last()
        visibleRow.slider.setThumbSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6.5f,
                Resources.getSystem().displayMetrics))
        visibleRow.rowView.alpha = 0f
    }

    override fun resetState() {
        (clipView as OutlineClipView).setLockedHeight(panelHeight.toInt())
        // The first row is made fully visible again, while the clip opens to the full panel
        // height.
        sliderRows[0].rowView.alpha = 1f
    }

    override fun setupViews() {
        if (windowParams != null) {
            // Lets the window reach beyond the screen insets so the top-anchored panel can slide
            // under the status bar.
            windowParams!!.flags = windowParams!!.flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        }
        (clipView as OutlineClipView).setLockedHeight(DEFAULT_LOCKED_HEIGHT)
        (clipView as OutlineClipView).setRoundness(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6f,
                Resources.getSystem().displayMetrics))
        val thumbSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6.5f,
                Resources.getSystem().displayMetrics)
        // Every row starts horizontal and invisible; onSetupDone brings the status row back to
        // full opacity.
        for (row in sliderRows) {
            row.slider.isHorizontal = true
            row.slider.setThumbSize(thumbSize)
            row.rowView.alpha = 0f
        }
        // The inset listener is attached only when there are several rows and the device runs
        // Android P or later.
        if (sliderRows.size > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dialogView.viewTreeObserver.addOnGlobalLayoutListener(InsetsLayoutListener(this))
        }
    }

    override fun onSetupDone() {
        super.onSetupDone()
        statusRow().rowView.alpha = 1f
    }

    override fun setGravity(gravity: Int) {
        // This style always sits at the top centre of the screen.
        super.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP)
    }

    /**
     * Ignores the offset, so the panel keeps its fixed position.
     */
    override fun setDialogOffset(offset: Int) {

    }

    override fun updateSliderPadding(visibleRows: IntArray) {
        super.updateSliderPadding(visibleRows)
        // The end padding is 12 dp when a single stream is shown and 48 dp otherwise, leaving room
        // beside the rows.
        val padding = dimen(TypedValue.COMPLEX_UNIT_DIP, if (streamIds.size == 1) 12 else 48).toInt()
        container.setPaddingRelative(0, 0, padding, 0)
    }

    /**
     * Keeps showExtra in step with the base flag so updateVisibility can use it.
     */
    override fun setExpandedFlag(value: Boolean) {
        super.setExpandedFlag(value)
        showExtra = value
    }

    /**
     * The indicator's width serves as the collapsed height for both directions of the animation.
     */
    override fun onExpandClicked() {
        (expandIndicator as ExpandableIndicator).setExpanded(expanded)
        if (expanded) {
            // When expanding, views are shown first and the animation is posted, so the clip
            // height it reads comes from the new layout.
            updateVisibility()
            clipView.post { animateHeight(expandIndicator.width, clipView.height, null) }
        } else {
            // When collapsing, views are hidden only after the shrink ends, so they stay visible
            // while the clip closes over them.
            animateHeight(clipView.height, expandIndicator.width, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    updateVisibility()
                }
            })
        }
    }

    override fun onSetExtra(value: Int) {

    }

    override fun onAnimationPrepare(animator: ViewPropertyAnimator) {

    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        ringerIcon.imageTintList = activeTint
        volumeIcon.imageTintList = activeTint
        expandIndicator.imageTintList = activeTint
    }

    override fun applyTint(tint: Int) {
        super.applyTint(tint)
        updateRowColors(tint, tint, tint, inactiveTint)
    }

    fun updateVisibility() {
        setupStatusRow(statusRow())
        volumeIcon.visibility = if (expanded) View.VISIBLE else View.GONE
        headerView.visibility = if (expanded) View.VISIBLE else View.GONE
        // The ringer button needs both ringer row mode and the expanded state; the volume icon and
        // header need only the expanded state.
        ringerButton.visibility = if (ringerRowMode && expanded) View.VISIBLE else View.GONE
        extraView.visibility = if (showExtra && expanded) View.VISIBLE else View.GONE
    }

    override fun setCompactMode(enabled: Boolean) {
        if (enabled) {
            // Compact mode fixes the panel at 420 dp wide; otherwise it fills the parent.
            dialogContainer.layoutParams.width = dimen(TypedValue.COMPLEX_UNIT_DIP, 420).toInt()
        } else {
            dialogContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        fullWidth = enabled
        // The height is looked up again only when an offset is already in use, so a value of 0
        // stays 0.
        if (statusBarHeight > 0) {
            val resources = context.resources
            val resourceId = resources.getIdentifier("android:dimen/status_bar_height", null, null)
            // Falls back to the default status bar height when the system dimension is missing.
            statusBarHeight = if (resourceId > 0) resources.getDimensionPixelOffset(resourceId)
            else ceil((if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25) * resources.displayMetrics.density).toInt()
        }
    }

    override fun alarmIcons(): IntArray? {
        return intArrayOf(R.drawable.ic_volume_alarm_aosp,
                R.drawable.ic_volume_alarm_mute_aosp)
    }

    override fun bluetoothIcons(): IntArray? {
        return intArrayOf(R.drawable.ic_volume_media_bt_aosp,
                R.drawable.ic_volume_media_bt_mute)
    }

    override fun voiceIcons(): IntArray? {
        return intArrayOf(
                R.drawable.ic_volume_voice_aosp,
                R.drawable.ic_volume_voice_aosp)
    }

    override fun mediaIcons(): IntArray? {
        return intArrayOf(
                R.drawable.ic_volume_media_aosp_fill,
                R.drawable.ic_volume_media_mute_aosp_fill)
    }

    companion object {
        /**
         * Locked height 0 means the clip shows nothing of the panel.
         */
        const val DEFAULT_LOCKED_HEIGHT = 0
    }
}
