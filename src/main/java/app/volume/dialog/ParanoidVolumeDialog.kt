/*
 * Supplies the layouts and icon sets for one VolumeDialogBase variant, and slides its slider rows
 * in and out horizontally. Expanding fades in the visible rows other than selectedRow, then the
 * primary and secondary extra rows, from slideOffset back to translationX 0 with staggered 40 ms
 * delays. Collapsing runs the same motion in reverse order. slideOffset is set only by
 * onGravityChanged, so before that call the hidden views fade in place. The tint callbacks derive
 * a readable colour for the percent labels from the tint's luminance.
 */
package app.volume.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.TextView
import app.dialog.ui.Interpolators
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeState
import app.gdpr.check.AppUtils
import com.logic.ultravolumepro.R
import com.welvelia.volume.volumedialog.ExpandableIndicator
import java.text.NumberFormat

class ParanoidVolumeDialog(context: Context, state: VolumeState?) : VolumeDialogBase(
    context,
    state
) {
    /**
     * The row that stays shown while collapsed; null until updateSelectedRow first runs, which
     * also hides the previous value before replacing it.
     */
    var selectedRow: SliderRow? = null
    /**
     * Horizontal distance at which hidden row content rests: -14 dp for left gravity, +14 dp for
     * right, converted with the system display metrics (for example, -28 px at density 2). It
     * stays 0 for other gravities.
     */
    var slideOffset: Float = 0f

    override val dialogLayout: Int
        get() = R.layout.volume_dialog_paranoid
    override val rowLayout: Int
        get() = R.layout.volume_dialog_row_paranoid
    override val ringerIcons: IntArray
        get() = intArrayOf(
            R.drawable.ic_volume_ringer_aosp_fill,
            R.drawable.ic_volume_ringer_mute_aosp_fill
        )
    override val notificationIcons: IntArray
        get() = intArrayOf(
            R.drawable.ic_volume_notification_fill,
            R.drawable.ic_volume_notification_mute
        )
    override val systemIcons: IntArray
        get() = intArrayOf(
            R.drawable.ic_volume_system_aosp,
            R.drawable.ic_volume_system_mute_aosp
        )
    override val voiceIcons: IntArray
        get() = intArrayOf(
            R.drawable.ic_volume_voice_aosp,
            R.drawable.ic_volume_voice_aosp
        )
    override val mediaIcons: IntArray
        get() = intArrayOf(
            R.drawable.ic_volume_media_aosp_fill,
            R.drawable.ic_volume_media_mute_aosp_fill
        )
    override val alarmIcons: IntArray
        get() = intArrayOf(
            R.drawable.ic_volume_alarm_aosp_fill,
            R.drawable.ic_volume_alarm_mute_aosp
        )
    override val vibrateIcon: Int
        get() = R.drawable.ic_volume_ringer_vibrate_aosp
    override val bluetoothIcons: IntArray
        get() = intArrayOf(
            R.drawable.ic_volume_media_bt_aosp,
            R.drawable.ic_volume_media_bt_mute
        )

    override fun updateExpandedState() {
        (expandIndicator as ExpandableIndicator).setExpanded(expanded)
        if (expanded) {
            showSelectedRow(selectedRow)
            // Reveal the other visible rows one after another
            var i = 0
            // Only the first child of each container is animated, and only visible rows raise the
            // counter, so three such rows start at 0, 40 and 80 ms.
            for (row in sliderRows) {
                if (row == selectedRow || row.container.visibility != View.VISIBLE) continue
                (row.container as ViewGroup).getChildAt(0).animate().alpha(1f).translationX(0f)
                    .setDuration(200).setStartDelay((i * 40).toLong())
                i++
            }
            primaryRow.visibility = View.VISIBLE
            primaryRow.animate().alpha(1f).translationX(0f)
                .setStartDelay(0).setDuration(200)
            if (hasSecondaryRow) {
                secondaryRow.visibility = View.VISIBLE
                // The second setStartDelay replaces the 0 set just before, so the secondary row
                // starts 40 ms after the primary.
                secondaryRow.animate().alpha(1f).translationX(0f)
                    .setStartDelay(0).setDuration(200)
                    .setStartDelay(40)
            }
        } else {
            // Hide the rows in reverse order, then the extra buttons
            var i = 0
            // Walks the rows from last to first, so the last visible row starts hiding first and
            // earlier rows follow at 40 ms steps.
            for (id in AppUtils.reversedRange(sliderRows.indices)) {
                val row = sliderRows[id]
                if (row == selectedRow || row.container.visibility != View.VISIBLE) continue
                (row.container as ViewGroup).getChildAt(0).animate().alpha(0f)
                    .translationX(slideOffset).setDuration(200).setStartDelay((i * 40).toLong())
                i++
            }
            // Clamps the count so the (i - 1) and (i - 2) delays below cannot go negative. With
            // one hidden row, i becomes 2, giving the primary 40 ms and the secondary 0 ms; with
            // four hidden rows they get 120 ms and 80 ms.
            if (i < 2) {
                i = 2
            }
            primaryRow.animate().alpha(0f).translationX(slideOffset).setStartDelay(((i - 1) * 40).toLong())
            if (hasSecondaryRow) {
                secondaryRow.animate().alpha(0f).translationX(slideOffset).setStartDelay(((i - 2) * 40).toLong())
            }
            (getMasterRow().container as ViewGroup).getChildAt(0).animate().withEndAction {
                showSelectedRow(selectedRow)
                primaryRow.visibility = View.GONE
                if (hasSecondaryRow) secondaryRow.visibility = View.GONE
            }
        }
    }

    /**
     * Only alpha is reset, not visibility, so the next expand fades the extra rows in from fully
     * transparent.
     */
    override fun hideExtraSliders(offset: Int) {
        super.hideExtraSliders(offset)
        primaryRow.alpha = 0f
        secondaryRow.alpha = 0f
    }

    override fun hideAllRows() {
        // With a single row there is nothing to reveal later, so that slider is left visible.
        if (sliderRows.size == 1) return
        for (row in sliderRows) {
            (row.container as ViewGroup).getChildAt(0).alpha = 0f
        }
    }

    override fun hideFirstRow() {
        super.hideFirstRow()
        (sliderRows.last().container as ViewGroup).getChildAt(FIRST_CHILD).alpha =  0f
        (sliderRows.last().container as ViewGroup).getChildAt(FIRST_CHILD).translationX = slideOffset
    }

    override fun updateSelectedRow() {
        super.updateSelectedRow()
        // The old selection is hidden before findSelectedRow picks the new one; the !! below
        // assumes findSelectedRow returns a row.
        selectedRow?.let {
            (it.container as ViewGroup).getChildAt(FIRST_CHILD).alpha = 0f
            (it.container as ViewGroup).getChildAt(FIRST_CHILD).translationX = slideOffset
        }
        selectedRow = findSelectedRow()
        (selectedRow!!.container as ViewGroup).getChildAt(FIRST_CHILD).alpha = 1f
        (selectedRow!!.container as ViewGroup).getChildAt(FIRST_CHILD).translationX = 0f
    }

    @SuppressLint("SetTextI18n")
    override fun initDefaultViews() {
        // Preview values set before any stream data arrives.
        volumeIcon.setImageResource(R.drawable.ic_volume_ringer_aosp_fill)
        expandIndicator.rotation = 90f
        sliderRows[0].container.findViewById<TextView>(R.id.slider_percent).text = "50%"
    }

    override fun animateExpand() {
        // Slides the whole content back to translationX 0 over 300 ms, decelerating;
        // configureAnimator is applied before start.
        val animator = contentView.animate()
            .translationX(0f).setDuration(300).setInterpolator(Interpolators.decelerate)
        configureAnimator(animator, false)
        animator.start()
    }

    override fun animateCollapse(): ViewPropertyAnimator {
        // The interpolator is picked from expanded at call time: decelerate when collapsing from
        // the expanded state, accelerate otherwise.
        val collapse = contentView.animate().setDuration(250)
            .setInterpolator(
                if (expanded) Interpolators.decelerate else Interpolators.accelerate
            )
            .withEndAction {
                // Runs 50 ms after the slide ends. It resets the sliders and, only if the dialog
                // was expanded, marks it collapsed and parks every other row, and both extra rows,
                // transparent at slideOffset.
                rootView.postDelayed({
                    resetSliders()
                    if (expanded) {
                        expanded = false
                        val selectedRow = findSelectedRow()
                        for (row in sliderRows) {
                            if (row != selectedRow) {
                                row.slider.alpha = 0f
                                (row.container as ViewGroup).getChildAt(FIRST_CHILD).alpha = 0f
                                (row.container as ViewGroup).getChildAt(FIRST_CHILD).translationX = slideOffset
                            }
                        }
                        primaryRow.visibility = View.GONE
                        primaryRow.alpha = 0f
                        primaryRow.translationX = slideOffset
                        if (hasSecondaryRow) {
                            secondaryRow.visibility = View.GONE
                            secondaryRow.alpha = 0f
                            secondaryRow.translationX = slideOffset
                        }
                        showSelectedRow(findSelectedRow())
                    }
                }, 50)
            }
        collapse.withStartAction {
            // The indicator flips at the start of the animation, not the end, and only when
            // leaving the expanded state.
            if (expanded) {
                (expandIndicator as ExpandableIndicator).setExpanded(false)
            }
        }
        return collapse
    }

    override fun updateSliderPercent(row: SliderRow, isDefaultStream: Boolean, diff: Int) {
        super.updateSliderPercent(row, isDefaultStream, diff)
        row.info ?: return
        val info = row.info!!
        val percent = row.container.findViewById<TextView>(R.id.slider_percent)
        // The fraction is formatted as a locale percent; for example, current 7 of max 15 gives
        // 0.4667, shown as "47%" in an English locale.
        val fraction = info.current.toDouble() / info.max.toDouble()
        percent.text = NumberFormat.getPercentInstance().format(fraction)
    }

    override fun updateVisibility(ids: IntArray) {
        super.updateVisibility(ids)
        (expandIndicator.parent as View).visibility = if (streamIds.size > 1) View.VISIBLE else View.GONE
    }

    override fun onActiveChanged(active: Boolean, canInteract: Boolean) {
        super.onActiveChanged(active, canInteract)
        // An active dialog takes the accent colour. When it goes inactive, the default tint is
        // reapplied only if the icon currently shows a different colour.
        if (active) {
            applyTintColor(AppUtils.getAccentColor(context))
        } else if (volumeIcon.imageTintList!!.defaultColor != defaultIconTint.defaultColor) {
            applyTintColor(defaultIconTint.defaultColor)
        }
    }

    override fun onTintChanged(tint: Int) {
        super.onTintChanged(tint)
        // Resets the icon tint first, so the luminance-based text colour below is computed from
        // the new tint.
        volumeIcon.imageTintList = defaultIconTint
        applyTintColor(tint)
    }

    fun applyTintColor(tint: Int) {
        // Lighten the text on dark tints, darken it on light ones
        val textColor: ColorStateList
        // Tints with luminance below 0.22 get an adjustment of +36, others -36, matching the
        // direction stated below.
        if (androidx.core.graphics.ColorUtils.calculateLuminance(tint) < 0.22f) {
            textColor = ColorStateList.valueOf(AppUtils.adjustLightness(tint, 36))
        } else {
            textColor = ColorStateList.valueOf(AppUtils.adjustLightness(tint, -36))
        }
        // Zeros are passed for the slots not changed here; the text colour is also pushed to every
        // row's percent label.
        updateColors(tint, 0, 0, textColor)
        for (row in sliderRows) {
            (row.container.findViewById(R.id.slider_percent) as TextView).setTextColor(textColor.defaultColor)
        }
    }

    override fun onBackgroundTintChanged(tint: Int) {
        super.onBackgroundTintChanged(tint)
        // The extra row and the indicator's container share the background's tint, while their
        // icons take the accent tint.
        primaryRow.backgroundTintList = backgroundView.backgroundTintList
        (expandIndicator.parent as View).backgroundTintList = backgroundView.backgroundTintList
        (primaryRow as ImageView).imageTintList = accentTint
        expandIndicator.imageTintList = accentTint
        updateColors(0, tint, 0, null)
    }

    override fun onGravityChanged(gravity: Int) {
        super.onGravityChanged(gravity)
        val parent = primaryRow.parent as ViewGroup
        // Reads the dialog's gravity property rather than the parameter. Left gravity points the
        // indicator at -90° and lays the extra rows out LTR; right gravity uses 90° and RTL.
        if (this@ParanoidVolumeDialog.gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.LEFT) {
            expandIndicator.rotation = -90f
            parent.layoutDirection = View.LAYOUT_DIRECTION_LTR
            slideOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, -14f, Resources.getSystem().displayMetrics
            )
        } else if (this@ParanoidVolumeDialog.gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.RIGHT) {
            expandIndicator.rotation = 90f
            parent.layoutDirection = View.LAYOUT_DIRECTION_RTL
            slideOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14f, Resources.getSystem().displayMetrics
            )
        }
        // Every row, the selected one included, is moved to the new offset, as are both extra
        // rows.
        for (row in sliderRows) {
            (row.container as ViewGroup).getChildAt(FIRST_CHILD).translationX = slideOffset
        }
        primaryRow.translationX = slideOffset
        secondaryRow.translationX = slideOffset
    }

    companion object {
        /**
         * Index of the child inside each row container that all alpha and slide changes target.
         */
        const val FIRST_CHILD = 0
    }
}
