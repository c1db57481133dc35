/*
 * Shows a volume dialog in which one active slider row sits at index 0 of clipView with the
 * vertical row layout, while the other rows stay horizontal and expandable inside container.
 * rebuildActiveRow picks that row and moves it into clipView. addActiveRow first returns the
 * previous active row to container. toggleExpanded and animateHide grow or collapse a side menu
 * between 0 and expandedWidth. State shared across methods is currentRow, parentHeight, isBuilding
 * and the lateinit fields: expandedMenu is set only in setupViews and mForegroundTint only in
 * applyColors, so both must run before any method that reads these fields.
 */
package app.volume.dialog

import app.gdpr.check.AppUtils.adjustLightness
import app.gdpr.check.AppUtils.isDarkColor
import app.util.DimenUtils
import app.dialog.ui.Interpolators
import app.dialog.ui.OutlineClipView
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeDialogBase.SliderRow
import app.dialog.ui.VolumeState
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.logic.ultravolumepro.R

class OneUiVolumeDialog(context: Context, state: VolumeState?) : VolumeDialogBase(context, state) {

    override val notificationIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_notification_one,
            R.drawable.ic_volume_notification_mute_one)

    override val ringerIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_ringer_one,
            R.drawable.ic_volume_ringer_mute_one)

    /**
     * Side panel looked up in setupViews; its width is animated between 0 and expandedWidth and
     * its alpha faded separately.
     */
    lateinit var expandedMenu: View
    /**
     * 220dp converted to pixels once at construction; the target width of the side panel when
     * expanded.
     */
    val expandedWidth = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220).toInt()

    override fun getLayoutId(): Int = R.layout.volume_dialog_one

    // The active row gets the vertical layout, except while the views are being rebuilt
    override val rowLayoutId: Int
        get() {
            // rebuildActiveRow assigns currentRow before it calls setupRow, so the check matches
            // during that call; rebuildViews raises isBuilding so row 0 keeps the horizontal
            // layout even when it is the active row.
            if (isBuilding || currentRow == null || currentRow != findActiveRow()) return R.layout.volume_dialog_row_one
            return R.layout.volume_dialog_row_one_v
        }

    override val systemIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_system_one,
            R.drawable.ic_volume_system_mute_one)

    override val mediaIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_media_one,
            R.drawable.ic_volume_media_mute_one)

    override val sliderIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_alarm_aosp,
            R.drawable.ic_volume_alarm_mute_aosp)

    override val bluetoothIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_media_bt_aosp,
            R.drawable.ic_volume_media_bt_mute)

    override val voiceIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_voice_aosp,
            R.drawable.ic_volume_voice_aosp)

    override val sliderContainer: ViewGroup
        get() = container

    override val vibrateIcon: Int
        get() = R.drawable.ic_volume_ringer_vibrate_one

    /**
     * Icon tint used for zero-progress rows and the dialog's fixed icons, derived from the
     * background color in applyColors.
     */
    lateinit var mForegroundTint: ColorStateList
    /**
     * Height given to the active row's slider parent; captured from row 0 in captureHeight or
     * stored by setRowHeight, then applied in rebuildActiveRow.
     */
    var parentHeight: Int = 0
    /**
     * Row currently moved into clipView; stays null until rebuildActiveRow runs.
     */
    var currentRow: SliderRow? = null
    var isBuilding = false
    override val sliderSpacing: Int
        get() = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14).toInt()

    /**
     * Fades over 250ms with the interpolator chosen by expanded; 50ms after the end, finishHide
     * runs and an open side panel is reset to collapsed (GONE, width 0, alpha 0) without
     * animation, then prepareRow gets currentRow.
     */
    override fun animateHide(): ViewPropertyAnimator {
        return dialogView.animate()
            .setDuration(250)
            .setInterpolator(if (expanded) Interpolators.expandInterpolator else Interpolators.collapseInterpolator)
            .withEndAction {
                rootView.postDelayed({
                    finishHide()
                    if (expanded) {
                        expanded = false
                        expandedMenu.visibility = View.GONE
                        expandedMenu.layoutParams.width = 0
                        expandedMenu.alpha = 0f
                        prepareRow(currentRow)
                    }
                }, 50)
            }
    }

    /**
     * Slides dialogView back to translationX 0 over 300ms; applyAnimator adds to the animator
     * before it starts.
     */
    override fun animateShow() {
        val animator = dialogView.animate()
            .translationX(0f)
            .setDuration(300)
            .setInterpolator(Interpolators.expandInterpolator)
        applyAnimator(animator, false)
        animator.start()
    }

    override fun canReorder(): Boolean = false

    /**
     * After the base rebuild, row 0 is set up again with isBuilding raised, moved from clipView
     * into container and restyled as a horizontal, expandable row.
     */
    override fun rebuildViews() {
        super.rebuildViews()

        val row = sliderRows[0]
        isBuilding = true
        (clipView as ViewGroup).removeView(row.root)
        setupRow(row, row.type, row.index, row.count)
        isBuilding = false
        container.addView(row.root)

        row.slider.isHorizontal = true
        row.slider.isExpandable = true
        // 0x44 is 68 of 255, so the track is the accent at about 27% opacity behind the
        // full-accent progress.
        row.slider.backgroundPaint.color = ColorUtils.setAlphaComponent(accentTint.defaultColor, 0x44)
        row.slider.progressPaint.color = accentTint.defaultColor
        row.slider.setGradientColors(templateRow().slider.getGradientColors())

        // Progress 0 gives the foreground tint, any other progress the accent; the tint is only
        // assigned when it differs.
        val tint = if (row.slider.progress == 0) mForegroundTint else accentTint
        if (tint != row.icon.imageTintList) row.icon.imageTintList = tint

        updateTitle(row)
        try {
            if (row.info == null) return
            // A titleRes of -1 means the literal titleText is shown; any other value is used as a
            // string resource, with the text tint applied. Any exception is swallowed, leaving the
            // title unchanged.
            if (row.info!!.titleRes == -1) {
                row.root.findViewById<TextView>(R.id.slider_title).text = row.info!!.titleText
            } else {
                row.root.findViewById<TextView>(R.id.slider_title).setTextColor(textTint.defaultColor)
                row.root.findViewById<TextView>(R.id.slider_title).setText(row.info!!.titleRes)
            }
        } catch (t: Throwable) { }
    }

    /**
     * Reads row 0's slider parent height first, because rebuildActiveRow applies parentHeight to
     * the new active row.
     */
    override fun captureHeight() {
        parentHeight = (sliderRows[0].slider.parent as View).layoutParams.height
        rebuildActiveRow()
    }

    override fun setupRow(row: SliderRow?, type: Int, index: Int, count: Int) {
        super.setupRow(row, type, index, count)
        // The icon of a type 2 row acts like the expand button
        if (type == 2) {
            // The !! throws if a type 2 row arrives as null.
            row!!.icon.setOnClickListener { expandButton.callOnClick() }
        }
    }

    override fun setupViews() {
        // 18dp in pixels, from the system display metrics, rounds both clipView and the side panel
        // alike.
        val roundness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, Resources.getSystem().displayMetrics)
        (clipView as OutlineClipView).roundness = roundness

        expandedMenu = dialogView.findViewById(R.id.expanded_menu)
        (expandedMenu as OutlineClipView).roundness = roundness

        // With a single row, no row is switched to horizontal here.
        if (sliderRows.size > 1) {
            sliderRows.forEach {
                it.slider.isHorizontal = true
                it.slider.isExpandable = true
            }
        }
    }

    /**
     * Does nothing while expanded. Otherwise it restores the previous active row to container,
     * then makes findActiveRow's result the new active row.
     */
    override fun addActiveRow() {
        if (expanded) return
        if (currentRow != null) {
            (clipView as ViewGroup).removeView(currentRow?.root)
            setupRow(currentRow!!, currentRow!!.type, currentRow!!.index, currentRow!!.count)
            currentRow!!.slider.isHorizontal = true
            currentRow!!.slider.isExpandable = true
            currentRow!!.slider.backgroundPaint.color = ColorUtils.setAlphaComponent(accentTint.defaultColor, 0x44)
            currentRow!!.slider.progressPaint.color = accentTint.defaultColor

            val tint = if (currentRow!!.slider.progress == 0) mForegroundTint else accentTint
            if (tint != currentRow!!.icon.imageTintList) currentRow!!.icon.imageTintList = tint

            updateTitle(currentRow!!)
            try {
                // The !! on info throws when info is null; the catch turns that into skipping the
                // title.
                if (currentRow!!.info!!.titleRes == -1) {
                    currentRow!!.root.findViewById<TextView>(R.id.slider_title).text =
                        currentRow!!.info!!.titleText
                } else {
                    currentRow!!.root.findViewById<TextView>(R.id.slider_title)
                        .setTextColor(textTint.defaultColor)
                    currentRow!!.root.findViewById<TextView>(R.id.slider_title).setText(currentRow!!.info!!.titleRes)
                }
            } catch (t: Throwable) { }

            // Reinserted one slot before its sliderRows index: index 3 goes to container position
            // 2, indexes 0 and 1 go to 0, and a row not in sliderRows (indexOf -1) also goes to 0.
            container.addView(currentRow!!.root, Math.max(sliderRows.indexOf(currentRow!!) - 1, 0))
        }
        rebuildActiveRow()
    }

    override fun onBackgroundChanged(color: Int) {
        super.onBackgroundChanged(color)
        val progressColor = ColorUtils.setAlphaComponent(accentTint.defaultColor, 0x44)
        // Passes the full accent together with a copy at alpha 0x44, matching the track color the
        // rows use.
        setTints(accentTint.defaultColor, progressColor, 0, null)
    }

    override fun applyColors(color: Int) {
        super.applyColors(color)
        (sliderIcon.parent as View).backgroundTintList = container.backgroundTintList

        // The active row and the first two children of the side panel get the raw background
        // color; the panel needs at least two children, since getChildAt returns null past its
        // end.
        currentRow?.root?.setBackgroundColor(color)
        (expandedMenu as ViewGroup).getChildAt(0).setBackgroundColor(color)
        (expandedMenu as ViewGroup).getChildAt(1).setBackgroundColor(color)
        // Dark backgrounds get a tint adjusted by +42 and light ones by -52, so icons stand apart
        // from the background either way.
        mForegroundTint = if (color.isDarkColor) {
            ColorStateList.valueOf(color.adjustLightness(42))
        } else {
            ColorStateList.valueOf(color.adjustLightness(-52))
        }

        (iconView as ImageView).imageTintList = mForegroundTint
        toggleIcon.imageTintList = mForegroundTint
        sliderIcon.imageTintList = mForegroundTint
        actionButton.imageTintList = mForegroundTint

        dialogView.findViewById<TextView>(R.id.one_volume_text).setTextColor(textTint.defaultColor)
        sliderRows.forEach {
            // The active row's title color is not set here; the other rows get the text tint.
            if (it != currentRow) it.root.findViewById<TextView>(R.id.slider_title).setTextColor(textTint.defaultColor)
        }
    }

    override fun applyLayoutDirection(gravity: Int) {
        super.applyLayoutDirection(gravity)
        // The side is taken from dialogGravity. On the left, clipView's parent is mirrored to RTL
        // while iconView's parent stays LTR; otherwise both clipView's parent and container are
        // LTR.
        if ((dialogGravity and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            (clipView.parent as LinearLayout).layoutDirection = View.LAYOUT_DIRECTION_RTL
            (iconView.parent as FrameLayout).layoutDirection = View.LAYOUT_DIRECTION_LTR
        } else {
            (clipView.parent as LinearLayout).layoutDirection = View.LAYOUT_DIRECTION_LTR
            container.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    }

    override fun toggleExpanded() {
        prepareRow(currentRow)
        // expanded already holds the target state: true grows the width 0→expandedWidth, false
        // shrinks expandedWidth→0.
        val animator = if (expanded) ValueAnimator.ofInt(0, expandedWidth) else ValueAnimator.ofInt(expandedWidth, 0)
        animator.addUpdateListener {
            // Each frame writes the width into layoutParams, and requestLayout is needed for the
            // new width to take effect.
            expandedMenu.layoutParams.width = it.animatedValue as Int
            expandedMenu.requestLayout()
        }
        animator.interpolator = Interpolators.expandInterpolator
        animator.duration = 300

        if (expanded) {
            expandedMenu.visibility = View.VISIBLE
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    // Once the panel is fully open, its alpha fades to match clipView over 200ms.
                    expandedMenu.animate().alpha(clipView.alpha).duration = 200
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}

            })
            animator.start()
        } else {
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    expandedMenu.visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}
            })
            // When closing, the panel fades to 0 first; AnimatorStarter then starts the width
            // shrink, and the panel is GONE at its end.
            expandedMenu.animate().alpha(0f).withEndAction(AnimatorStarter(animator)).setDuration(200)
        }

        // toggleIcon visibility follows showToggle on every toggle.
        toggleIcon.visibility = if (showToggle) View.VISIBLE else View.GONE
    }

    override fun setRowHeight(height: Int) {
        // Stored even with no active row, so the next rebuildActiveRow applies it.
        parentHeight = height
        if (currentRow == null) return
        (currentRow!!.slider.parent as View).layoutParams.height = height
        currentRow!!.slider.requestLayout()
    }

    override fun hideExpandedMenu(timeout: Int) {
        super.hideExpandedMenu(timeout)
        // The panel is made transparent at once, so it starts from 0 alpha when toggleExpanded
        // opens it again.
        expandedMenu.alpha = 0f
    }

    override fun updateTitle(row: SliderRow?) {
        if (row == null) return
        super.updateTitle(row)
        // The active row and rows without info keep only the base title; for other rows, titleRes
        // -1 shows titleText and errors are swallowed.
        if (row.info == null || row == currentRow) return
        try {
            if (row.info!!.titleRes == -1) {
                row.root.findViewById<TextView>(R.id.slider_title).text = row.info!!.titleText
            } else {
                row.root.findViewById<TextView>(R.id.slider_title).setText(row.info!!.titleRes)
            }
        } catch (t: Throwable) { }
    }

    override fun updateRowTint(row: SliderRow?, animate: Boolean, progress: Int) {
        super.updateRowTint(row, animate, progress)
        // Zero only for progress 0: progress 0 gives the foreground tint, progress 1 gives 100 and
        // the accent. A null row throws at the !! below.
        val tint = if (progress * 100 == 0) mForegroundTint else accentTint

        if (tint != row!!.icon.imageTintList) {
            row.icon.imageTintList = tint
        }
    }

    /**
     * Takes findActiveRow's result out of container, rebuilds it with the vertical layout and
     * inserts it at index 0 of clipView.
     */
    fun rebuildActiveRow() {
        val row = findActiveRow()
        currentRow = row
        container.removeView(row.root)
        // setupRow runs between these lines, and the gradient colors read here are set back on the
        // slider after it.
        val oldColors = row.slider.getGradientColors()
        setupRow(row, row.type, row.index, row.count)

        // Without a volume state, the slider starts at half of its max, for example 50 of
        // 100.
        if (volumeState == null) {
            row.slider.progress = row.slider.max / 2
        }

        row.slider.isExpandable = true
        (row.slider.parent as View).layoutParams.height = parentHeight
        row.slider.requestLayout()
        // The row's background copies container's background tint color, the same color
        // applyColors gives it.
        row.root.setBackgroundColor(container.backgroundTintList.defaultColor)
        row.slider.backgroundPaint.color = ColorUtils.setAlphaComponent(accentTint.defaultColor, 0x44)
        row.slider.progressPaint.color = accentTint.defaultColor
        row.slider.setGradientColors(oldColors)

        val tint = if (row.slider.progress == 0) mForegroundTint else accentTint
        if (tint != row.icon.imageTintList) row.icon.imageTintList = tint
        (clipView as ViewGroup).addView(row.root, 0)
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }

    /**
     * Runnable used as a ViewPropertyAnimator end action, so the width animator starts only after
     * the fade-out ends.
     */
    class AnimatorStarter(private val animator: ValueAnimator) : Runnable {
        override fun run() {
            animator.start()
        }

    }
}
