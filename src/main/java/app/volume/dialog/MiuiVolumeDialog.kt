/*
 * Runs a volume dialog on top of VolumeDialogBase that can expand its ringer card and bottom card
 * in place, and recolours the ringer, settings and slider views. Colour calls (applyColor,
 * applyStreamColor, applyTheme) fill the active and inactive tints that updateRingerState and
 * updateRowTint read later, so they must run before those. animateToggle builds its two
 * CardMotionAnimator objects lazily from current view sizes and caches them. Stream, layout,
 * direction, reset and row-refresh callbacks clear that cache so the next toggle measures again.
 * Dismissing while expanded only collapses the cards through the expand button.
 */
package app.volume.dialog

import android.animation.Animator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.gdpr.check.AppUtils
import app.util.DimenUtils
import app.ui.motion.CardMotionAnimator
import app.dialog.ui.Interpolators
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeState
import com.logic.ultravolumepro.R

class MiuiVolumeDialog(context: Context, state: VolumeState?) : VolumeDialogBase(context, state) {
    private lateinit var mRingerText: TextView
    private lateinit var mSettingsText: TextView
    private lateinit var mRingerBackground: View

    // Tints
    private var activeTint: ColorStateList? = null
    private var inactiveTint: ColorStateList? = null

    // Animation
    private var ringerAnimator: CardMotionAnimator? = null
    private var bottomCardAnimator: CardMotionAnimator? = null
    private var translationXOffset = 0f
    private var translationYOffset = 0f
    /**
     * Horizontal padding, in px, that each visible row reaches at full expansion: 8dp, or 0 when
     * animateToggle had to narrow the expanded width.
     */
    private var paddingStep = 0

    override fun findViews() {
        mRingerText = rootView.findViewById(R.id.ringer_text)
        mSettingsText = rootView.findViewById(R.id.settings_text)
        // The ringer background is the text's parent view, so it is tinted and faded in
        // updateRingerState and animateToggle.
        mRingerBackground = mRingerText.parent as View
    }

    override fun dismiss() {
        // An expanded dialog is never hidden directly: clicking the expand button starts the
        // collapse, so a later dismiss finds expanded false and reaches super.dismiss().
        if (expanded) {
            // Collapse before hiding
            expandButton.callOnClick()
        } else {
            super.dismiss()
        }
    }

    public override fun onHide() {
        super.onHide()
        dismiss()
    }

    override fun onRowsRefreshed() {
        super.onRowsRefreshed()
        // The ringer row is shown fully opaque again, and the cached animators are dropped because
        // the rows may have changed size.
        ringerRow().view.alpha = 1f
        ringerAnimator = null
    }

    override fun updateSettingsContainer() {
        super.updateSettingsContainer()
        (settingsContainer.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER
    }

    public override fun applyStreamColor(color: Int) {
        super.applyStreamColor(color)
        // Picks white text for a dark stream colour and black otherwise; updateRingerState reads
        // this with !!, so it must be set before a ringer update.
        inactiveTint = if (AppUtils.isDarkColor(color)) ColorStateList.valueOf(Color.WHITE) else ColorStateList.valueOf(Color.BLACK)
        applyRowColors(color, 0, 0, null)
    }

    public override fun onDirectionChanged(direction: Int) {
        super.onDirectionChanged(direction)
        rowContainer.layoutDirection = View.LAYOUT_DIRECTION_LTR
        // We need to recalculate offsets
        ringerAnimator = null
    }

    public override fun addRow(row: View) {
        // Rows go straight into container without the base implementation, and the settings button
        // follows the dialog's own gravity.
        container.addView(row)
        (settingsContainer.layoutParams as LinearLayout.LayoutParams).gravity = gravityFlags
    }

    override fun onStreamChanged(stream: Int) {
        super.onStreamChanged(stream)
        ringerAnimator = null
    }

    override fun onStreamsUpdated(streams: IntArray) {
        super.onStreamsUpdated(streams)

        // Offsets depend on the shown streams
        ringerAnimator = null
        if (streamIds.size == 1) {
            // With one stream the bottom card wraps its content instead of keeping a fixed height.
            bottomCard.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    public override fun applyLayoutParams(layoutParams: ViewGroup.MarginLayoutParams) {
        // Does not call the base version: it only copies the settings container's top margin and
        // centres the layout when no settings are shown.
        layoutParams.topMargin = (settingsContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        val hasSettings = settingsContainer.visibility == View.VISIBLE
        if (!hasSettings) {
            (layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER
        }
    }

    override fun onReset() {
        super.onReset()
        if (expanded) {
            expandButton.callOnClick()
        }
        ringerAnimator = null
    }

    override fun updateRingerState() {
        super.updateRingerState()
        ringerState?.let {
            // Mode 0 takes the dialog background tint at full alpha with inactive-tinted text and
            // icon; any other mode takes the first slider's background paint colour, hides the
            // background while expanded and uses the active tint.
            if (it.mode == 0) {
                mRingerBackground.backgroundTintList = backgroundTint
                if (expanded) {
                    mRingerBackground.background.alpha = 0xff
                }
                mRingerText.setTextColor(inactiveTint!!.defaultColor)
                ringerIcon.imageTintList = inactiveTint
            } else {
                mRingerBackground.backgroundTintList = ColorStateList.valueOf(rows[0].slider.backgroundPaint.color)
                if (expanded) {
                    mRingerBackground.background.alpha = 0
                }
                mRingerText.setTextColor(activeTint!!.defaultColor)
                ringerIcon.imageTintList = activeTint
            }
            // The label is whatever content description the base class gave the ringer icon.
            mRingerText.text = ringerIcon.contentDescription
        }
    }

    override fun applyTheme() {
        ringerIcon.setImageResource(R.drawable.ic_volume_ringer_aosp)
        mRingerBackground.backgroundTintList = ColorStateList.valueOf(rows[0].slider.backgroundPaint.color)
        // Same white-or-black rule as applyStreamColor, but judged on the dialog background
        // colour; the first row's icon gets it directly.
        inactiveTint = if (AppUtils.isDarkColor(backgroundTint.defaultColor)) ColorStateList.valueOf(Color.WHITE) else ColorStateList.valueOf(Color.BLACK)
        rows[0].icon.imageTintList = inactiveTint
    }

    public override fun applyColor(color: Int) {
        super.applyColor(color)

        // Text and icons with default tint
        val solidColor: Int
        val highlightColor: Int
        val luminance = androidx.core.graphics.ColorUtils.calculateLuminance(color)
        // Three luminance bands pick the lightness offsets. With luminance 0.05 the colour falls
        // in the middle band, so the highlight uses +46 and the solid slider colour -10; with 0.01
        // it uses +70 and +18; with 0.5 it uses -50 and -6.
        if (luminance >= .025f) {
            if (luminance < .1f) {
                highlightColor = AppUtils.adjustLightness(color, 46)
                solidColor = AppUtils.adjustLightness(color, -10)
            } else {
                highlightColor = AppUtils.adjustLightness(color, -50)
                solidColor = AppUtils.adjustLightness(color, -6)
            }
        } else {
            highlightColor = AppUtils.adjustLightness(color, 70)
            solidColor = AppUtils.adjustLightness(color, 18)
        }
        // activeTint is stored here and read with !! by updateRingerState, so applyColor must run
        // before a non-zero ringer mode is shown.
        activeTint = ColorStateList.valueOf(highlightColor)
        ringerIcon.imageTintList = activeTint
        expandButton.imageTintList = activeTint
        (ringerRowIcon as ImageView).imageTintList = activeTint
        settingsContainer.imageTintList = activeTint
        mRingerText.setTextColor(highlightColor)
        mSettingsText.setTextColor(highlightColor)

        // Main slider
        applyRowColors(0, solidColor, 0, null)
    }

    public override fun animateToggle() {
        if (outsideView == null) return
        val ringerState = this.ringerState ?: return
        val animatingRow = ringerRow()

        // Update animators.
        if (ringerAnimator == null) {
            // A null ringerAnimator means sizes or offsets are stale. Stream, layout, direction,
            // reset and row refreshes all clear it, so the next toggle rebuilds both card
            // animators from the current view sizes. bottomCardAnimator is only ever built here,
            // together with ringerAnimator.
            val padding = 8f
            paddingStep = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding).toInt()
            // Each row slot is the slider width plus 12dp plus the padding step; at 2.75 px per dp
            // and a 100 px slider that is 100 + 33 + 22 = 155 px.
            val itemWidth = animatingRow.slider.width +
                    DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f).toInt() +
                    paddingStep

            // Expanded width is 20dp plus one slot per visible row; with 4 rows that gives 55 + 4
            // × 155 = 675 px.
            var expandWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics) +
                    (visibleRowCount * itemWidth).toFloat()

            // Shrink width if the expanded width will be larger than the outside view
            if (expandWidth >= outsideView.width) {
                paddingStep = 0
                // First fallback drops the row padding and uses 10dp per row plus 8dp once; for an
                // outside width of 600 px, (27.5 + 100) × 4 + 22 = 532 px, which fits, so the next
                // check is skipped.
                expandWidth = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics) +
                        animatingRow.slider.width) * visibleRowCount +
                        DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding).toInt()
            }
            if (expandWidth >= outsideView.width) {
                paddingStep = 0
                // Last fallback uses only 6dp per row with no padding, and is not checked again.
                expandWidth = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics) +
                        animatingRow.slider.width) * visibleRowCount
            }

            // Both card animators share this one interpolator.
            val interpolator = DecelerateInterpolator()
            val ringerCardView = ringerCard as CardView
            // The ringer card ends as wide as the expanded width and 48dp taller than its measured
            // height.
            ringerAnimator = CardMotionAnimator(
                ringerCardView,
                endWidth = expandWidth,
                endHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, Resources.getSystem().displayMetrics) +
                        ringerCardView.measuredHeight,
                endRadius = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f),
                interpolator = interpolator,
            )
            val bottomCardView = bottomCard as CardView
            // The bottom card's end height is its own current width.
            bottomCardAnimator = CardMotionAnimator(
                bottomCardView,
                endWidth = expandWidth,
                endHeight = bottomCardView.width.toFloat(),
                endRadius = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f),
                interpolator = interpolator,
            )

            // Final dialog translation
            // Moves the dialog so the expanded card is centred horizontally, less 4dp. With an
            // outside width of 1080 px, an expandWidth of 880 px and 4dp equal to 11 px, the
            // offset is (1080 - 880) / 2 - 11 = 89 px. Only an exact Gravity.RIGHT flips the sign
            // so the dialog moves left instead of right.
            translationXOffset = (outsideView.width - expandWidth) / 2f -
                    DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f).toInt()
            if ((gravityFlags and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                translationXOffset = -translationXOffset
            }
            // Vertical offset centres the dialog, less 16dp, relative to its current y; with an
            // outside height of 2000 px, a root of 800 px, 16dp as 44 px and y of 100, it is (2000
            // - 800 - 44) / 2 - 100 = 478 px.
            translationYOffset = (outsideView.height - rootView.height -
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics)) / 2f -
                    rootView.y
        }

        // Change touch listener for the outside view.
        setTouchEnabled(!expanded)
        if (expanded) {
            // While expanded, touches on the outside view go to OutsideTouchListener; otherwise
            // the default listener is restored.
            outsideView.setOnTouchListener(OutsideTouchListener(this))
        } else {
            outsideView.setOnTouchListener(defaultTouchListener)
        }

        // Toggle 'mute' background with size
        val removeBackground = ringerState.mode != 0
        // Every property below scales with progress, so at 0 the dialog is back at its resting
        // translation and padding, and at 1 it sits at the full offsets.
        val rowAnimator = ringerAnimator!!.createAnimator(expanded) { progress: Float ->
            if (rootView != null) {
                rootView.translationX = translationXOffset * progress
                rootView.translationY = translationYOffset * progress
                if (removeBackground) {
                    mRingerBackground.background.alpha = ((1 - progress) * 255).toInt()
                }
                ringerRowIcon.alpha = progress
                mRingerText.alpha = progress
                mSettingsText.alpha = progress
                if (hasSettings) {
                    settingsPanel.alpha = progress
                    settingsPanel.layoutParams.height = (settingsPanel.width * progress).toInt()
                }
                val childCount = rowContainer.childCount
                for (index in 0..childCount) {
                    val view = rowContainer.getChildAt(index)
                    if (view != null && view.visibility == View.VISIBLE) {
                        // Padding grows from 0 to paddingStep on both sides of each visible row.
                        val progressPadding = (paddingStep * progress).toInt()
                        view.setPadding(progressPadding, 0, progressPadding, 0)

                        // The first child keeps its alpha
                        if (index > 0) {
                            view.alpha = progress
                        }
                    }
                }
            }
        }

        if (expanded) {
            // Expanding finishes the row at once and shows the settings panel before the cards
            // grow, while the ringer icon and text appear 100 ms later.
            finishAnimation(animatingRow)
            if (hasSettings) {
                settingsPanel.visibility = View.VISIBLE
            }
            hostView.postDelayed(
                DelayedVisibilityRunnable(0, this),
                100L,
            )
        } else {
            // Collapsing hides the ringer icon and text after 100 ms, but the row finish and the
            // hiding of the settings panel wait for the animation end below.
            hostView.postDelayed(
                DelayedVisibilityRunnable(1, this),
                100L,
            )

            // Finish once the collapse animation has ended
            rowAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    finishAnimation(animatingRow)
                    if (hasSettings) {
                        settingsPanel.visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        rowAnimator.start()
        // The bottom card animates alongside the ringer card, with no listener of its own.
        val bottomAnimator = bottomCardAnimator!!.createAnimator(expanded)
        bottomAnimator.start()
    }

    public override fun updateRowTint(row: VolumeDialogBase.SliderRow?, active: Boolean, progress: Int) {
        super.updateRowTint(row, active, progress)
        // Progress is scaled by 100 before dividing, so with max 15 any progress of 1 or more
        // gives at least 6.7 and only progress 0 reaches the active tint; row must be non-null or
        // this throws.
        val progressRatio = (progress * 100).toFloat() / row!!.slider.max
        val color = if (progressRatio <= 0.1f) activeTint else inactiveTint
        // The tint is only set when it differs from the current one.
        if (color != row.icon.imageTintList) {
            row.icon.imageTintList = color
        }
    }

    override fun onLayoutChanged(layout: Int) {
        super.onLayoutChanged(layout)
        ringerAnimator = null
    }

    /**
     * Lock changes are ignored by this dialog.
     */
    public override fun onLockChanged(locked: Boolean) {}
    override fun setExpandedState(expand: Boolean) {
        // While expanded, the collapse starts through dismiss(), the base dismiss then runs, and
        // the same request is retried after 500 ms; if still expanded then, the cycle repeats.
        if (expanded) {
            // Collapse first, then retry
            dismiss()
            super.dismiss()
            hostView.postDelayed(
                { setExpandedState(expand) },
                500
            )
        } else {
            super.setExpandedState(expand)
        }
    }

    val visibleRowCount: Int
        get() = streamIds.size + extraRows.size + if (AppUtils.containsInt(streamIds, focusStream)) 0 else 1
    override val dialogLayout: Int
        get() = R.layout.volume_dialog_miui
    override val rowLayout: Int
        get() = R.layout.volume_dialog_row_miui
    override val ringerIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_miui_volume_ringer, R.drawable.ic_miui_volume_ringer_mute)
    }

    override val vibrateIcon: Int
        get() = R.drawable.ic_miui_volume_ringer_vibrate
    override val systemIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_system_aosp, R.drawable.ic_volume_system_mute_aosp)
    }

    override val notificationIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_notification, R.drawable.ic_volume_notification_mute)
    override val mediaIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_miui_volume_media, R.drawable.ic_miui_volume_media_mute)
    }

    override val alarmIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_miui_volume_alarm, R.drawable.ic_miui_volume_alarm_mute)
    }

    override val voiceIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_miui_volume_voice, R.drawable.ic_miui_volume_voice_mute)
    }

    override fun getHeadsetIcons(): IntArray {
        return intArrayOf(R.drawable.ic_miui_volume_headset, R.drawable.ic_miui_volume_headset_mute)
    }

    override val rowSpacing: Int
        get() = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f).toInt()

    override fun animateOut(): ViewPropertyAnimator {
        // The fade-out runs for 250 ms, using the expand interpolator if still expanded and the
        // collapse interpolator otherwise.
        return rootView.animate().setDuration(250)
            .setInterpolator(if (expanded) Interpolators.expandInterpolator else Interpolators.collapseInterpolator)
            .withEndAction {
                // Runs 50 ms after the fade-out ends. An expanded dialog is collapsed the way the
                // expand button collapses it: both cards, the offsets, rows and ringer and
                // settings views go back.
                hostView.postDelayed({
                    // Reset properties
                    updateRows()
                    if (expanded) {
                        expanded = false
                        applyExpandedState()
                    }
                }, 50L)
            }
    }

    override fun animateReset() {
        // Only the horizontal translation is reset, over 300 ms; the vertical offset from
        // animateToggle is left as it is.
        val animator = rootView.animate().translationX(0f).setDuration(300L)
            .setInterpolator(Interpolators.expandInterpolator)
        attachAnimator(animator, false)
        animator.start()
    }

    /**
     * Posted from animateToggle: mode 0 shows the ringer row icon's parent and the ringer text,
     * mode 1 hides them, and any other mode throws.
     */
    class DelayedVisibilityRunnable(private val mode: Int, private val dialog: MiuiVolumeDialog) : Runnable {
        override fun run() {
            when (mode) {
                0 -> {
                    AppUtils.setVisibleOrGone(dialog.ringerRowIcon.parent as View, true)
                    AppUtils.setVisibleOrGone(dialog.mRingerText, true)
                }

                1 -> {
                    AppUtils.setVisibleOrGone(dialog.ringerRowIcon.parent as View, false)
                    AppUtils.setVisibleOrGone(dialog.mRingerText, false)
                }

                else -> throw NullPointerException()
            }
        }
    }
}
