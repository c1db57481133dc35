/*
 * Supplies the EMUI-style skin for the volume dialog base class: its layouts, icon pairs (normal
 * first, muted second), panel animations and colour handling. Each row's first layout child is a
 * background that is shown (alpha 1, scaleY 1) for the selected row and hidden (alpha 0, scaleY
 * 0.8) for the others. animateToggle expands or collapses the panel by growing the settings icon's
 * height and staggering row fades, while animateHide resets an expanded panel to collapsed after
 * it hides. selectedRow links updateSelection with animateToggle, which skips that row when fading
 * the rest.
 */
package app.volume.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import androidx.core.view.get
import app.util.DimenUtils
import app.dialog.ui.Interpolators
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeDialogBase.SliderRow
import app.dialog.ui.VolumeState
import app.gdpr.check.AppUtils
import com.logic.ultravolumepro.R

class EmuiVolumePanel(
    context: Context,
    state: VolumeState?
) : VolumeDialogBase(context, state) {
    /**
     * Row whose background updateSelection last showed; it is hidden again on the next selection
     * change and is left alone by the staggered fades in animateToggle.
     */
    var selectedRow: SliderRow? = null

    override val layoutRes: Int
        get() = R.layout.volume_dialog_emui

    override val rowLayoutRes: Int
        get() = R.layout.volume_dialog_row_emui

    override val ringerIcons: IntArray get() {
        return intArrayOf(
            R.drawable.ic_volume_ringer_emui,
            R.drawable.ic_volume_ringer_mute_emui
        )
    }

    override val systemIcons: IntArray get() {
        return intArrayOf(
            R.drawable.ic_volume_system_aosp,
            R.drawable.ic_volume_system_mute_aosp
        )
    }
    override val vibrateIcon: Int get() {
        return R.drawable.ic_volume_ringer_vibrate_emui
    }

    override val voiceIcons get() = intArrayOf(R.drawable.ic_volume_voice_aosp, R.drawable.ic_volume_voice_aosp)

    override val alarmIcons: IntArray get() {
        return intArrayOf(
            R.drawable.ic_volume_alarm_emui,
            R.drawable.ic_volume_alarm_mute_emui
        )
    }

    override val notificationIcons: IntArray get() {
        return intArrayOf(
            R.drawable.ic_volume_notification,
            R.drawable.ic_volume_notification_mute
        )
    }

    override val mediaIcons: IntArray get() {
        return intArrayOf(
            R.drawable.ic_volume_media_emui,
            R.drawable.ic_volume_media_mute_emui
        )
    }

    override val mediaBtIcons get() = intArrayOf(R.drawable.ic_volume_media_bt_aosp, R.drawable.ic_volume_media_bt_mute)

    /**
     * Only duration and interpolator are set here; the animated properties are left to the caller.
     * The primary interpolator is used when the panel is expanded and the secondary one otherwise.
     */
    override fun animateHide(): ViewPropertyAnimator {
        return dialogView.animate()
            .setDuration(250L)
            .setInterpolator(if (expanded) Interpolators.primary else Interpolators.secondary)
            .withEndAction {
                // Waits 50 ms after the hide animation ends, then refreshes the rows before any
                // collapse work.
                rootView.postDelayed(
                    {
                        refreshRows()
                        // An expanded panel is put back into its collapsed state without
                        // animation, so the next show starts collapsed: every row except the
                        // active one loses its icon and background, the settings icon shrinks to
                        // height 0 and the expand button is removed.
                        if (expanded) {
                            expanded = false
                            val activeRow = findActiveRow()
                            rows.forEach {
                                if (it != activeRow) {
                                    with(it) {
                                        icon.alpha = 0.0f
                                        (layout as ViewGroup)[0].alpha = 0.0f
                                        (layout as ViewGroup)[0].scaleY = 0.8f
                                    }
                                }
                            }
                            selectRow(findActiveRow())
                            // On API 23 and lower the parent's height is set by hand; 56 dp is the
                            // same base that animateToggle adds the icon height to, and the icon
                            // height is 0 here.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                (settingsIcon.parent as View).layoutParams.height = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f).toInt()
                            }
                            settingsIcon.layoutParams.height = 0
                            settingsIcon.alpha = 0.0f
                            settingsIcon.requestLayout()
                            expandButton.alpha = 0.0f
                            expandButton.visibility = View.GONE
                        }
                    },
                    50L
                )
            }
    }

    override fun animateSlideIn() {
        val animator = dialogView.animate()
            .translationX(0.0f)
            .setDuration(300L)
            .setInterpolator(Interpolators.primary)
        configureAnimator(animator, false)
        animator.start()
    }

    override fun updateSelectedRowStyle() {
        super.updateSelectedRowStyle()
        // The last row gets the hidden-background state, the shared row background tint and an
        // accent-coloured thumb shadow; the !! throws if its thumb paint is null.
        with(rows.last()) {
            (layout as ViewGroup)[0].alpha = 0.0f
            (layout as ViewGroup)[0].scaleY = 0.8f
            (layout as ViewGroup).getChildAt(0).backgroundTintList = rowBackgroundView.backgroundTintList
            seekBar.thumbPaint!!.setShadowLayer(8.0f, 0.0f, 0.0f, accentTint.defaultColor)
        }
    }

    override fun applyTheme() {
        ringerIcon.setImageResource(ringerIcons[DEFAULT_INDEX])
        with(ringerIcon) {
            imageTintList = accentTint
        }
        // A rotation of 90 matches the right-gravity state that applyGravity sets; applyGravity
        // can change it later.
        arrowIcon.rotation = 90.0f
        // Only the first row gets the 8.5 dp thumb here, converted with the system display
        // metrics; resetRowStyles applies the same size to every row.
        rows[0].seekBar.setThumbSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8.5f,
                Resources.getSystem().displayMetrics
            )
        )
    }

    override fun resetRowStyles() {
        // With a single row nothing is reset, so that row keeps its current background alpha,
        // scale and thumb size.
        if (rows.size > 1) {
            val thumbSize = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.5f)
            rows.forEach {
                with(it) {
                    (layout as ViewGroup)[0].alpha = 0.0f
                    (layout as ViewGroup)[0].scaleY = 0.8f
                    seekBar.setThumbSize(thumbSize)
                }
            }
        }
    }

    override fun updateSelection() {
        super.updateSelection()
        // The previous row is hidden before the new one is shown, so when the active row has not
        // changed it ends up visible.
        selectedRow?.let {
            with(it) {
                (layout as ViewGroup)[0].alpha = 0.0f
                (layout as ViewGroup)[0].scaleY = 0.8f
            }
        }
        // findActiveRow's result is stored in selectedRow before the !! check, so a null result is
        // stored and then throws.
        with(findActiveRow().also { selectedRow = it }!!) {
            (layout as ViewGroup)[0].alpha = 1.0f
            (layout as ViewGroup)[0].scaleY = 1.0f
        }
    }

    override fun applyAccentColor(color: Int) {
        super.applyAccentColor(color)
        with(ringerIcon) {
            imageTintList = accentTint
        }
        with(expandButton) {
            imageTintList = accentTint
        }
        setTrackColors(color, 0, 0, accentTint)
        // The return exits applyAccentColor itself, so the first row with a null thumb paint stops
        // shadow updates for that row and every later row.
        rows.forEach {
            if (it.seekBar.thumbPaint == null) {
                return
            } else {
                it.seekBar.thumbPaint!!.setShadowLayer(8.0f, 0.0f, 0.0f, color)
            }
        }
    }

    override fun applyColorScheme(color: Int) {
        super.applyColorScheme(color)

        // Gives a shade 10 steps away from the base, lighter for a dark base and darker for a
        // light one, used to tint children 0 and 2 of the settings icon's parent.
        val shade = if (AppUtils.isDarkColor(color)) AppUtils.adjustLightness(
            color,
            10
        ) else AppUtils.adjustLightness(color, -10)

        with(settingsIcon.parent as ViewGroup) {
            getChildAt(0).backgroundTintList = ColorStateList.valueOf(shade)
        }
        with(settingsIcon.parent as ViewGroup) {
            getChildAt(2).backgroundTintList = ColorStateList.valueOf(shade)
        }
        with(settingsIcon.parent as View) {
            backgroundTintList = rowBackgroundView.backgroundTintList
        }
        with(expandButton) {
            imageTintList = accentTint
        }
        with(settingsIcon as ImageView) {
            imageTintList = iconTint
        }
        with(arrowIcon) {
            imageTintList = iconTint
        }
        val isDark = AppUtils.isDarkColor(color)
        // Track colours depend on the base. A dark base gets +50 and +25. A light base gets -50,
        // plus the accent on API 26 and lower, or opaque white above that.
        setTrackColors(
            0,
            if (isDark) {
                AppUtils.adjustLightness(color, 50)
            } else {
                AppUtils.adjustLightness(color, -50)
            },
            if (isDark) {
                AppUtils.adjustLightness(color, 25)
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    accentTint.defaultColor
                } else {
                    Color.WHITE
                }
            },
            null
        )
        // Unlike applyAccentColor, a null thumb paint here throws at the !! instead of stopping
        // the loop.
        rows.forEach {
            with(it) {
                (layout as ViewGroup).getChildAt(0).backgroundTintList =
                    rowBackgroundView.backgroundTintList
                seekBar.thumbPaint!!.setShadowLayer(8.0f, 0.0f, 0.0f, accentTint.defaultColor)
            }
        }
    }

    override fun applyGravity(gravity: Int) {
        super.applyGravity(gravity)
        // The gravity is read back from panelGravity rather than from the argument.
        val panel = arrowIcon.parent as ViewGroup
        // Other horizontal gravities keep the current arrow and direction.
        when ((panelGravity and Gravity.HORIZONTAL_GRAVITY_MASK)) {
            // Left gravity points the arrow at -90 degrees and lays out the arrow's parent and the
            // footer's parent left to right; right gravity mirrors this with 90 degrees and right
            // to left.
            Gravity.LEFT -> {
                arrowIcon.rotation = -90.0f
                panel.layoutDirection = View.LAYOUT_DIRECTION_LTR
                (footerView.parent as View).layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
            Gravity.RIGHT -> {
                arrowIcon.rotation = 90.0f
                panel.layoutDirection = View.LAYOUT_DIRECTION_RTL
                (footerView.parent as View).layoutDirection = View.LAYOUT_DIRECTION_RTL
            }
        }
    }

    override fun applyTopMargin(to: ViewGroup.MarginLayoutParams) {
        // The top margin is always set to -4 dp, replacing any earlier value, and the base method
        // is not called.
        to.topMargin = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -4f).toInt()
    }

    /**
     * The settings icon's height animates between 0 and 42 units over 300 ms. Visible unselected
     * rows are staggered by 40 ms each. For example, three rows start at 0, 40 and 80 ms.
     */
    override fun animateToggle() {
        // expanded already holds the target state here: true runs the expand branch (height 0 to
        // 42 dp, fade in), false runs the collapse branch.
        val animator = if (expanded) {
            ValueAnimator.ofInt(0, DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f).toInt()).also {
                selectRow(selectedRow)
                if (showExpandButton) {
                    expandButton.visibility = View.VISIBLE
                    expandButton.animate()
                        .alpha(1.0f)
                        .setDuration(150L)
                        .setStartDelay(10L)
                }
                // i counts only the rows that actually animate, so hidden rows and the selected
                // row add no delay.
                var i = 0
                rows.forEach {
                    if (it != selectedRow && it.layout.visibility == View.VISIBLE) {
                        val delay: Long = (i * 40).toLong()
                        it.icon.animate()
                            .alpha(1f)
                            .setStartDelay(delay)
                        (it.layout as ViewGroup)[0]
                            .animate()
                            .alpha(1f)
                            .scaleY(1f)
                            .setDuration(150L)
                            .setStartDelay(delay)
                        i++
                    }
                }
                settingsIcon.animate()
                    .alpha(1.0f)
                    .setDuration(300L)
            }
        } else {
            ValueAnimator.ofInt(DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f).toInt(), 0).also {
                var i = 0
                // The collapse walks from the last row to the first. For example, with four
                // visible rows and row 1 selected, rows 3, 2 and 0 start at 0, 40 and 80 ms.
                IntRange(0, rows.size - 1).reversed().forEach {
                    val row: SliderRow = rows[it]
                    if (row != selectedRow && row.layout.visibility == View.VISIBLE) {
                        val delay: Long = (i * 40).toLong()
                        row.icon.animate()
                            .alpha(0.0f)
                            .setStartDelay(delay)
                        (row.layout as ViewGroup)[0]
                            .animate()
                            .alpha(0.0f)
                            .scaleY(0.8f)
                            .setDuration(200L)
                            .setStartDelay(delay)
                        i++
                    }
                }
                if (showExpandButton) {
                    // The expand button fades with the last row that fades: with three fading rows
                    // k is 3 and the delay is 80 ms. With none, k becomes 1 and the delay is 0.
                    val k = if (i < 1) 1 else i
                    expandButton.animate()
                        .alpha(0.0f)
                        .setDuration(200L)
                        .setStartDelay(((k - 1) * 40).toLong())
                }
                (getLastVisibleRow().layout as ViewGroup)[0].animate().withEndAction {
                    // Runs when the last visible row's background animation ends, so the row is
                    // reselected and the button removed only after the collapse has played.
                    selectRow(selectedRow)
                    if (showExpandButton) {
                        expandButton.visibility = View.GONE
                    }
                }
                settingsIcon.animate()
                    .alpha(0.0f)
                    .setDuration(200L)
            }
        }
        animator.also {
            it.addUpdateListener {
                // Each frame writes the animated pixel height into the settings icon. On API 23
                // and lower the parent's height is also set to 56 dp plus that height, which is 98
                // dp when fully expanded.
                settingsIcon.layoutParams.height = it.animatedValue as Int
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    (settingsIcon.parent as View).layoutParams.height = DimenUtils.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        56f
                    ).toInt() + settingsIcon.layoutParams.height
                }
                settingsIcon.requestLayout()
            }
            // Both directions use 300 ms with the primary interpolator, although the settings
            // icon's collapse fade lasts only 200 ms.
            it.interpolator = Interpolators.primary
            it.setDuration(300L)
        }.start()
    }

    companion object {

        /**
         * Index of the first, non-muted icon in a pair; applyTheme uses it to pick the ringer
         * icon.
         */
        const val DEFAULT_INDEX = 0
    }
}
