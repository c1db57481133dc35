/*
 * Builds a volume dialog skin on VolumeDialogBase: it supplies icon sets, layouts and spacing, and
 * moves the active slider row between the row list and an expanded container. attachActiveRow
 * takes the row that findActiveRow returns out of rowContainer, puts it first in expandedContainer
 * and adds scaleTouchListener to its slider. restoreActiveRow puts that row back and then
 * reattaches whichever row is active now. toggleExpanded animates the expanded menu and the active
 * label in or out, swaps the touch listener on touchTarget, and switches the container width
 * between MATCH_PARENT and WRAP_CONTENT. The lateinit views expandedMenu and activeSliderTextView
 * are assigned in setupViews, so every method that reads them needs setupViews to have run first.
 */
package app.volume.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.dialog.ui.Interpolators
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeState
import app.gdpr.check.AppUtils
import app.util.DimenUtils
import com.logic.ultravolumepro.R
import androidx.core.graphics.ColorUtils
import app.dialog.ui.OutlineClipView
import kotlin.math.max

class OneUi3VolumeDialog(context: Context, state: VolumeState?) : VolumeDialogBase(context, state) {
    /**
     * Each icon getter builds a new two-element array on every read; voiceIcons repeats one
     * drawable, so both of its entries look the same.
     */
    override val mediaIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_media_one, R.drawable.ic_volume_media_mute_one)
    }
    override val ringerIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_ringer_one, R.drawable.ic_volume_ringer_mute_one)
    }
    override val notificationIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_notification_one, R.drawable.ic_volume_notification_mute_one)
    }
    override val systemIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_system_one, R.drawable.ic_volume_system_mute_one)
    }
    override val alarmIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_alarm_aosp, R.drawable.ic_volume_alarm_mute_aosp)
    }
    override val mediaBtIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_media_bt_aosp, R.drawable.ic_volume_media_bt_mute)
    }
    override val voiceIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_voice_aosp, R.drawable.ic_volume_voice_aosp)
    }
    override val layoutResId: Int get() {
        return R.layout.volume_dialog_one_3
    }
    override val rowLayoutResId: Int get() {
        return R.layout.volume_dialog_row_one_3
    }
    /**
     * Converts 14 dp to pixels on every read and truncates the result to an Int.
     */
    override val rowSpacing: Int get() {
        return DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14).toInt()
    }
    /**
     * The cast requires FrameLayout.LayoutParams; any other params type makes it throw
     * ClassCastException.
     */
    override fun applyLayoutParams(params: ViewGroup.MarginLayoutParams) {
        // The dialog sits bottom-centre, and the doubled margin pushes it down from the top.
        params.topMargin = (DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146).toInt() * 2)
        (params as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }
    override val vibrateIcon: Int get() {
        return R.drawable.ic_volume_ringer_vibrate_one
    }
    /**
     * While expanded, clicking expandToggle starts the collapse, and the method returns null
     * instead of a dismiss animator.
     */
    override fun animateDismiss(): ViewPropertyAnimator? {
        if (this.isExpanded) {
            this.expandToggle.callOnClick()
            return null
        }
        return dialogContainer.animate()
            .setDuration(250)
            .setInterpolator(if (isExpanded) Interpolators.ENTER else Interpolators.EXIT)
            .withEndAction {
                // Rows are refreshed 50 ms after the fade ends.
                rootView.postDelayed({ refreshRows() }, 50)
            }
    }
    override fun animateSlideIn() {
        // The container slides back to translationX 0 with the overshooting curve, and
        // applyExpandAnimator gets false for the collapsed case.
        val animator = dialogContainer.animate()
            .translationX(0f)
            .setDuration(300)
            .setInterpolator(overshootInterpolator)
        applyExpandAnimator(animator, false)
        animator.start()
    }
    /**
     * A second control point with y 1.4, above 1, makes the curve pass its target and then settle
     * back.
     */
    private val overshootInterpolator = android.view.animation.PathInterpolator(0.4f, 0f, 0.2f, 1.4f)
    /**
     * 5 dp offset that the hidden menu and label sit at before they slide up into place.
     */
    private val slideDistance = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f)
    // Enlarges and lifts the expand toggle while the active slider is pressed
    private val scaleTouchListener = object : View.OnTouchListener {
        private val pressedScale = 1.2f
        private val restingScale = 1f
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // A lift of 0 returns the toggle to rest; any other value lifts it by a sixth
            // of its height, e.g. 48 px tall gives -8 px.
            fun animateExpandToggle(scale: Float, lift: Int) = expandToggle
                .animate()
                .scaleX(scale)
                .scaleY(scale)
                .translationY(if (lift == 0) 0f else -expandToggle.height / 6f)
                .setInterpolator(Interpolators.ENTER)

            // Returning false leaves the event unconsumed, so the slider still handles the drag
            // after this listener has run.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> animateExpandToggle(pressedScale, 1)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animateExpandToggle(restingScale, 0)
            }
            return false
        }
    }
    /**
     * Null until attachActiveRow runs; it holds the row that currently sits in expandedContainer.
     */
    private var activeRow: VolumeDialogBase.SliderRow? = null
    private lateinit var expandedMenu: View
    private lateinit var foregroundTint: ColorStateList
    private lateinit var activeSliderTextView: TextView
    override fun applyActiveStyle() {
        super.applyActiveStyle()
        // The local activeRow hides the field and always points to the last row, so an empty rows
        // list makes last() throw NoSuchElementException.
        val activeRow = rows.last()
        // Track alpha 0x3e is 62 of 255, about a quarter opacity of the accent.
        activeRow.slider.backgroundPaint.color = ColorUtils.setAlphaComponent(accentColor.defaultColor, 0x3e)
        activeRow.slider.progressPaint.color = accentColor.defaultColor
        activeRow.slider.setGradientColors(templateRow().slider.gradientColors)
        (activeRow.slider.parent as OutlineClipView).apply {
            setLockedWidth((DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38)).toInt())
            // Roundness here is 22 dp, against the 21.5 dp that setupViews gives every row.
            setRoundness(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, Resources.getSystem().displayMetrics))
        }
        onActiveRowChanged(activeRow)
    }
    override fun onLayoutChanged() {
        ((rows[0].slider.parent as View).layoutParams).height
        // Moves the active row into the expanded container again after a layout change.
        attachActiveRow()
    }
    override fun onRowBound(row: SliderRow?, streamId: Int, flags: Int, foregroundDrawableId: Int) {
        super.onRowBound(row, streamId, flags, foregroundDrawableId)
        // Only for stream id 2 does a tap on the row icon click toggleButton; row must be non-null
        // there, or !! throws.
        if (streamId == 2) {
            row!!.icon.setOnClickListener {
                toggleButton.callOnClick()
            }
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun setupViews() {
        expandedMenu = dialogContainer.findViewById(R.id.expanded_menu)
        (expandedMenu as OutlineClipView).setRoundness(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, Resources.getSystem().displayMetrics))
        // The menu starts shrunk to 0.9 and shifted down by slideDistance, which is the same state
        // the collapse animation returns it to.
        expandedMenu.scaleX = 0.9f
        expandedMenu.scaleY = 0.9f
        expandedMenu.translationY = slideDistance
        activeSliderTextView = (expandedMenu.findViewById<TextView>(R.id.one_volume_text)).apply {
            translationY = slideDistance
        }
        // Every row clip gets a fixed width of 38 dp, and every slider may grow by a factor of
        // 1.08.
        rows.forEach {
            (it.slider.parent as OutlineClipView).apply {
                setLockedWidth((DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38)).toInt())
                setRoundness(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21.5f, Resources.getSystem().displayMetrics))
            }
            it.slider.setGrowable(true)
            it.slider.setGrowFactor(1.08f)
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun restoreActiveRow() {
        // Does nothing while expanded, which keeps the active row in place during the expanded
        // layout.
        if (!isExpanded) {
            activeRow?.apply {
                (view.parent as ViewGroup)
                    .removeView(view)
                // The insert index is one below the row's place in rows, floored at 0: index 3
                // goes to slot 2, and index 0 or a missing row (-1) goes to slot 0.
                rowContainer
                    .addView(view, max(rows.indexOf(this) - 1, 0))
                slider.setOnTouchListener(null)
            }
            // Picks the active row again and moves it back out of rowContainer.
            attachActiveRow()
        } else {
            return
        }
    }
    override fun applyAccentTint(color: Int) {
        super.applyAccentTint(color)
        // The row background uses accent alpha 0x44, and icons turn white on a dark accent and
        // black otherwise.
        val bgColor = ColorUtils.setAlphaComponent(accentColor.defaultColor, 0x44)
        val iconColor = ColorStateList.valueOf(if (AppUtils.isDarkColor(accentColor.defaultColor)) Color.WHITE else Color.BLACK)
        updateRowTint(accentColor.defaultColor, bgColor, 0, iconColor)
        expandToggle.imageTintList = iconColor
    }
    override fun applyBackgroundColor(color: Int) {
        super.applyBackgroundColor(color)
        (expandToggle.parent as View).backgroundTintList = rowContainer.backgroundTintList
        (expandedMenu as ViewGroup).apply {
            // Alpha 0xca is 202 of 255; the menu needs at least two children, or getChildAt
            // returns null and the call fails.
            val menuColor = ColorUtils.setAlphaComponent(color, 0xca)
            getChildAt(0).setBackgroundColor(menuColor)
            getChildAt(1).setBackgroundColor(menuColor)
        }
        // The tint is chosen from how dark the background is, then stored and applied to the main,
        // foreground and close icons.
        foregroundTint = (if (AppUtils.isDarkColor(color)) ColorStateList.valueOf(Color.WHITE) else ColorStateList.valueOf(Color.BLACK)).also {
            (iconView as ImageView).imageTintList = it
            foregroundIcon.imageTintList = it
            closeButton.imageTintList = it
        }
        dialogContainer.findViewById<TextView>(R.id.one_volume_text).apply {
            setTextColor(textColor.defaultColor)
        }
    }
    override fun onLayoutDirectionChanged(layoutDirection: Int) {
        super.onLayoutDirectionChanged(layoutDirection)
        // When anchored to the left edge, the expanded container's parent lays out right to left,
        // so its children mirror, while the icon's parent stays left to right.
        if (gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.LEFT) {
            (expandedContainer.parent as FrameLayout).layoutDirection = View.LAYOUT_DIRECTION_RTL
            (iconView.parent as FrameLayout).layoutDirection = View.LAYOUT_DIRECTION_LTR
        } else {
            (expandedContainer.parent as FrameLayout).layoutDirection = View.LAYOUT_DIRECTION_LTR
            rowContainer.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    }
    override fun updateLabelVisibility(visibleRows: IntArray) {
        super.updateLabelVisibility(visibleRows)
        // The label shows only when more than two rows are visible: three rows show it, two hide
        // it.
        activeSliderTextView.visibility = (if (visibleRows.size > 2) View.VISIBLE else View.GONE)
    }
    override fun toggleExpanded() {
        (dialogContainer ?: return)
        if (!isExpanded) {
            touchTarget.setOnTouchListener(defaultTouchListener)
        } else {
            // When expanded, taps are handled by OutsideTouchListenerWithHeight, which reads the
            // menu bounds through getExpandedMenu.
            touchTarget.setOnTouchListener(OutsideTouchListenerWithHeight(this))
        }
        if (isExpanded) {
            expandRow(findActiveRow())
            dialogContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            expandedMenu.visibility = View.VISIBLE
            // The animations are staggered: the menu starts at 150 ms and the label at 270 ms,
            // each lasting 200 ms, so the label settles at 470 ms.
            expandedMenu
                .animate()
                .alpha(expandedContainer.alpha)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(150)
                .setDuration(200)
            activeSliderTextView
                .animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(270)
                .setDuration(200)
            val animator = expandedContainer.animate()
                .setDuration(250)
                .setInterpolator(Interpolators.ENTER)
            applyExpandAnimator(animator, true)
            if (shouldAnimateRow()) {
                applyAnimatorExtras(animator)
            }
        } else {
            expandedMenu
                .animate()
                .alpha(0f)
                .translationY(slideDistance)
                .scaleX(0.9f)
                .scaleY(0.9f)
                .withEndAction {
                    // The dialog may be torn down during the 200 ms animation, so the end action
                    // stops if the container is gone.
                    if (dialogContainer == null) {
                        return@withEndAction
                    }
                    expandedMenu.visibility = View.GONE
                    // Resets the label text, alpha and offset so the next expand animates from the
                    // same starting point.
                    activeSliderTextView.setText(R.string.volume)
                    activeSliderTextView.alpha = 0f
                    activeSliderTextView.translationY = slideDistance
                    dialogContainer.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    // After 50 ms, rows are refreshed and the container's alpha and slide offset
                    // are put back to rest.
                    rootView.postDelayed({
                        refreshRows()
                        expandedContainer.alpha = 1f
                        expandedContainer.translationX = 0f
                    }, 50)
                }
                .setDuration(200)
        }
        // Both branches end here, so the foreground icon always follows hasForeground.
        foregroundIcon.visibility = (if (!hasForeground) View.GONE else View.VISIBLE)
    }
    override fun setActiveRowHeight(height: Int) {
        // The super call always runs; the height is applied only when an active row exists, and
        // requestLayout makes the new height take effect.
        super.setActiveRowHeight(height)
        ((activeRow
            ?: return)
            .slider.parent as View).layoutParams.height = height
        activeRow!!.slider.requestLayout()
    }
    override fun resetExpandedAlpha(index: Int) {
        super.resetExpandedAlpha(index)
        // Only the alpha is cleared; visibility is left as it was.
        expandedMenu
            .alpha = 0f
    }
    /**
     * A null row skips the super call entirely.
     */
    override fun onActiveRowChanged(row: SliderRow?) {
        (row
            ?: return)
        super.onActiveRowChanged(row)
    }
    override fun updateRowLabel(row: SliderRow?, isActive: Boolean, streamId: Int) {
        super.updateRowLabel(row, isActive, streamId)
        // A null row throws here, outside runCatching; the label is copied only from a visible row
        // with state that is not the active row.
        if (row!!.visible && row.state != null && row != activeRow) {
            // runCatching swallows any failure, including a null state or a bad resource id.
            runCatching {
                val customLabel = row.state
                // A nameRes of -1 selects the plain label string; any other value is used as a
                // string resource id.
                if (customLabel!!.nameRes == -1) {
                    activeSliderTextView.text = customLabel.label
                } else {
                    activeSliderTextView.setText(customLabel.nameRes)
                }
            }
        }
    }
    // Moves the active row from the row list into the expanded container
    @SuppressLint("ClickableViewAccessibility")
    private fun attachActiveRow() {
        // findActiveRow must return a row, or the !! below throws.
        activeRow = findActiveRow()
        // The view is removed first because a view cannot have two parents; adding it while still
        // attached throws IllegalStateException.
        rowContainer
            .removeView(activeRow!!.view)
        (expandedContainer as ViewGroup)
            .addView(activeRow!!.view, 0)
        activeRow!!.slider.setOnTouchListener(scaleTouchListener)
    }

    companion object {
        // OutsideTouchListenerWithHeight reads the bounds of the opened menu.
        @JvmStatic
        fun getExpandedMenu(host: OneUi3VolumeDialog): View = host.expandedMenu
    }
}
