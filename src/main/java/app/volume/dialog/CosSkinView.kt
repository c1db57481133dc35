/*
 * Volume dialog skin built on VolumeDialogBase. It supplies the layouts and icon pairs, and it
 * tints icons white or black depending on how dark the colour behind them is. Its main work is
 * expand(), which switches between one slider card and a wide card holding every row. expand()
 * measures the layout once and keeps the result in expandHelper, buttonCardAnimator, paddingStep
 * and the two translation offsets; several callbacks clear expandHelper so the next expand
 * measures again. Closing, pausing, dismissing or hiding while expanded collapses the card first.
 */
package app.volume.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.view.get
import app.gdpr.check.AppUtils
import app.util.DimenUtils
import app.ui.motion.CardMotionAnimator
import app.dialog.ui.Interpolators
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeState
import com.logic.ultravolumepro.R

class CosSkinView(context: Context, state: VolumeState?) : VolumeDialogBase(context, state) {

    companion object {
        const val baseIndex = 0
    }

    /**
     * Icon tint taken from how dark the colour is: white over a dark colour, black over a light
     * one. applyTheme and applyTint set it, and updateRow reuses it for rows above the mute
     * threshold.
     */
    var tintList: ColorStateList? = null

    /**
     * Cached slider-card animator. Null means the expanded layout must be measured again on the
     * next expand(), so reset, cleanup, direction, selection, ids and level changes all clear it.
     */
    var expandHelper: CardMotionAnimator? = null
    var buttonCardAnimator: CardMotionAnimator? = null
    /**
     * Full dialog shift at the end of expanding. Each animation frame multiplies it by the
     * animated fraction, so 0 leaves the dialog in place and 1 moves it to centre the wide card.
     */
    var translationXOffset = 0f
    var translationYOffset = 0f
    /**
     * Horizontal padding that each visible row reaches when fully expanded, picked from 8, 4 or 2
     * dp by the fitting steps in expand().
     */
    var paddingStep = 0

    override val layoutRes: Int get() {
        return R.layout.volume_dialog_cos
    }

    override val rowLayoutRes: Int get() {
        return R.layout.volume_dialog_row_cos
    }

    override val ringerIcons: IntArray get() {
        return intArrayOf(
            R.drawable.ic_volume_ringer_aosp_fill,
            R.drawable.ic_volume_ringer_mute_aosp_fill
        )
    }

    override val vibrateIcon: Int get() {
        return R.drawable.ic_volume_ringer_vibrate_aosp
    }

    override val systemIcons: IntArray get() {
        return intArrayOf(
            R.drawable.ic_volume_system_aosp,
            R.drawable.ic_volume_system_mute_aosp
        )
    }

    override fun getHideAnimator(): ViewPropertyAnimator {
        return dialogView.animate().setDuration(250).setInterpolator(if (expanded) Interpolators.primary else Interpolators.secondary)
            .withEndAction {
                // 50 ms after the hide ends, an expanded dialog is collapsed the way the expand
                // button collapses it: card, buttons, rows and offsets go back, so the next show
                // starts collapsed.
                handler.postDelayed({
                    onHidden()
                    if (expanded) {
                        expanded = false
                        applyExpandedState()
                    }
                }, 50)
            }
    }

    /**
     * Returns the dialog to translationX 0 over 300 ms on the primary curve, after prepareAnimator
     * has set the animator up.
     */
    override fun slideBack() {
        val animator = dialogView.animate().translationX(0f).setDuration(300).setInterpolator(Interpolators.primary)
        prepareAnimator(animator, false)
        animator.start()
    }

    /**
     * Collapses an expanded card through the same click path the user takes, then drops the cached
     * layout.
     */
    override fun onReset() {
        super.onReset()
        if (expanded) {
            expandButton.callOnClick()
        }
        expandHelper = null
    }

    /**
     * Only the first row's icon takes the tint here; updateRow sets each row icon's tint as its
     * level changes.
     */
    override fun applyTheme() {
        ringerIcon.setImageResource(R.drawable.ic_volume_ringer_aosp_fill)
        tintList = if (AppUtils.isDarkColor(backgroundTint.defaultColor)) ColorStateList.valueOf(
                Color.WHITE
            ) else ColorStateList.valueOf(Color.BLACK)
        rows[0].icon.imageTintList = tintList

    }

    override fun onPrepare() {
    }

    override val mediaIcons: IntArray get() {
        return intArrayOf(
            R.drawable.ic_volume_media_emui,
            R.drawable.ic_volume_media_mute_emui
        )
    }

    override val alarmIcons: IntArray get() {
        return intArrayOf(
            R.drawable.ic_volume_alarm_ios,
            R.drawable.ic_miui_volume_alarm_mute
        )
    }

    override fun getHeadsetIcons(): IntArray {
        return intArrayOf(
            R.drawable.ic_miui_volume_headset,
            R.drawable.ic_miui_volume_headset_mute
        )
    }

    override val voiceIcons: IntArray get() {
        return intArrayOf(
            R.drawable.ic_miui_volume_voice,
            R.drawable.ic_miui_volume_voice_mute
        )
    }

    override val notificationIcons: IntArray get() {
        return intArrayOf(
            R.drawable.ic_volume_notification_fill,
            R.drawable.ic_volume_notification_mute
        )
    }

    /**
     * Makes the active row fully opaque again and drops the cached layout, so a later expand
     * measures again.
     */
    override fun onCleanup() {
        super.onCleanup()
        activeRow().view.alpha = 1f
        expandHelper = null
    }

    /**
     * Pausing goes through onClose, so an expanded card collapses and a collapsed dialog closes.
     */
    override fun onPause() {
        super.onPause()
        onClose()
    }

    /**
     * Recomputes the white-or-black tint from the new colour and puts it on every control icon.
     * The button card follows the background tint, and updateColors gets the colour in its first
     * slot.
     */
    override fun applyTint(color: Int) {
        super.applyTint(color)
        tintList = if (AppUtils.isDarkColor(color)) ColorStateList.valueOf(
                Color.WHITE
            ) else ColorStateList.valueOf(Color.BLACK)
        ringerIcon.imageTintList = tintList
        expandButton.imageTintList = tintList
        secondaryIcon.imageTintList = tintList
        (expandIcon as ImageView).imageTintList = tintList
        extraButton.imageTintList = tintList
        (buttonCard as CardView).setCardBackgroundColor(backgroundTint)
        updateColors(color, 0, 0, null)
    }

    /**
     * The slider card is shifted off the active colour by adjustLightness: +7 for dark colours and
     * -5 for light ones.
     */
    override fun applyActiveColor(color: Int) {
        super.applyActiveColor(color)
        buttonCard.backgroundTintList = null
        (buttonCard as CardView).setCardBackgroundColor(backgroundTint)
        extraButton.imageTintList = tintList
        sliderCard.backgroundTintList = if (AppUtils.isDarkColor(color))
            ColorStateList.valueOf(AppUtils.adjustLightness(color, 7))
            else ColorStateList.valueOf(AppUtils.adjustLightness(color, -5))
        updateColors(0, color, 0, null)
    }

    /**
     * Rows always lay out left to right, whatever direction is requested. The cached layout is
     * dropped because the offsets depend on it.
     */
    override fun onSetDirection(direction: Int) {
        super.onSetDirection(direction)
        rowContainer.layoutDirection = View.LAYOUT_DIRECTION_LTR
        expandHelper = null
    }

    override fun onSetSelection(selection: Int) {
        super.onSetSelection(selection)
        expandHelper = null
    }

    override fun onSetIds(ids: IntArray?) {
        super.onSetIds(ids)
        expandHelper = null
    }

    /**
     * Toggles between collapsed and expanded. The first call after a reset picks a row padding and
     * card width that fit windowView, then builds the card animators and the offsets; later calls
     * reuse them.
     */
    override fun expand() {
        val row = activeRow()
        if (expandHelper == null) {
            // Shrink the row padding step by step until the expanded card fits the window
            paddingStep =
                DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f).toInt()
            // Example, taking each dp as 2 px: with slider width 40 and slotCount 5, the first try
            // is 5 × (40 + 24 + 16) + 8 = 408 px. In a 400 px window the second try gives 5 × (40
            // + 12 + 8) + 16 = 316 px, which fits, so paddingStep stays 8 px.
            var expandedWidth =
                slotCount * (row.slider.width + DimenUtils.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    12f
                ).toInt() + paddingStep) + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4f,
                    Resources.getSystem().displayMetrics
                )
            if (expandedWidth >= windowView.width) {
                paddingStep =
                    DimenUtils.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        4f
                    ).toInt()
                expandedWidth =
                    slotCount * (row.slider.width + DimenUtils.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        6f
                    ).toInt() + paddingStep) + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        Resources.getSystem().displayMetrics
                    )
            }
            // The last try keeps only a 2 dp padding per slot plus 20 dp overall. No further check
            // follows, so this width is used whether or not it fits.
            if (expandedWidth >= windowView.width) {
                paddingStep =
                    DimenUtils.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f
                    ).toInt()
                expandedWidth =
                    slotCount * (row.slider.width + paddingStep) + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        20f,
                        Resources.getSystem().displayMetrics
                    )
            }
            val  decelerateInterpolator = DecelerateInterpolator()
            // The slider card grows to the chosen width and to 56 dp above its measured height,
            // with 12 dp corners. Both animators share one decelerate curve.
            expandHelper = CardMotionAnimator(
                sliderCard as CardView,
                endWidth = expandedWidth,
                endHeight = sliderCard.measuredHeight.toFloat() + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    56f,
                    Resources.getSystem().displayMetrics
                ),
                endRadius = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f),
                interpolator = decelerateInterpolator
            )
            // The button card's target height equals its current width.
            buttonCardAnimator = CardMotionAnimator(
                buttonCard as CardView,
                endHeight = buttonCard.width.toFloat(),
                interpolator = decelerateInterpolator
            )
            // Horizontal shift that centres the wide card: half the space left in the window, less
            // 4 dp. Example: a 400 px window, a 316 px card and 8 px for 4 dp give (400 - 316) / 2
            // - 8 = 34 px.
            translationXOffset =
                (windowView.width - expandedWidth) / 2 - DimenUtils.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4f
                ).toInt()
            // Move the other way when the dialog sits on the right edge
            if ((gravity and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                translationXOffset = -translationXOffset
            }
            // Vertical target: half the window height left after the dialog and 16 dp, minus the
            // dialog's current y, plus half the button card height.
            translationYOffset =
                (windowView.height - dialogView.height - TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    Resources.getSystem().displayMetrics
                )) / 2 - dialogView.y + buttonCard.height / 2
        }
        // The branches below read expanded after this call, so they act on the state applyExpanded
        // leaves.
        applyExpanded(!expanded)
        // While expanded, touches outside go to PopupOutsideTouchListener; after collapsing, the
        // base outside listener is restored.
        if (expanded) {
            windowView.setOnTouchListener(PopupOutsideTouchListener(this))
        } else {
            windowView.setOnTouchListener(outsideTouchListener)
        }
        // Each frame scales the translations, fades and row padding by the animated fraction. The
        // first button-card child fades out as the second fades in, and every visible row except
        // index 0 fades with it.
        val animator: ValueAnimator = expandHelper!!.createAnimator(expanded) { value ->
            if (dialogView != null) {
                dialogView.translationX = translationXOffset * value
                dialogView.translationY = translationYOffset * value
                expandIcon.alpha = value
                if (extraButtonEnabled) {
                    extraButton.alpha = value
                }
                buttonCard[0].alpha = 1 - value
                buttonCard[1].alpha = value
                val childCount = rowContainer.childCount
                // The inclusive range reaches one index past the last child; getChildAt returns
                // null there and the null check skips it.
                for (index in 0..childCount) {
                    val childAt = rowContainer.getChildAt(index)
                    if (childAt != null && childAt.visibility == View.VISIBLE) {
                        val padding = (paddingStep * value).toInt()
                        childAt.setPadding(padding, 0, padding, 0)
                        if (index > 0) {
                            childAt.alpha = value
                        }
                    }
                }
            }
        }
        // Expanding shows the second button and the extra button before the fade-in starts.
        // Collapsing hides them only when the animation ends, so they fade out first.
        if (expanded) {
            refreshRow(row)
            buttonCard[1].visibility = View.VISIBLE
            if (extraButtonEnabled) {
                extraButton.visibility = View.VISIBLE
            }
        } else {
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    refreshRow(row)
                    buttonCard[1].visibility = View.GONE
                    if (extraButtonEnabled) {
                        extraButton.visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
        }
        animator.start()
        // The button card changes size only when the extra button is off.
        if (!extraButtonEnabled) {
            buttonCardAnimator!!.createAnimator(expanded).start()
        }
    }

    override fun onSetLevel(level: Int) {
        super.onSetLevel(level)
        expandHelper = null
    }

    override fun onFocusChanged(hasFocus: Boolean) {
    }

    /**
     * An expanded dialog is first collapsed and closed, then dismiss is run again after 500 ms.
     */
    override fun dismiss(animated: Boolean) {
        if (expanded) {
            onClose()
            super.onClose()
            handler.postDelayed({ this@CosSkinView.dismiss(animated) }, 500)
        } else {
            super.dismiss(animated)
        }
    }

    /**
     * Closing while expanded only collapses, through the expand button's click handler; a second
     * close then reaches the base class.
     */
    override fun onClose() {
        if (expanded) {
            expandButton.callOnClick()
        } else {
            super.onClose()
        }
    }

    /**
     * When highlighted, the button card takes the theme accent colour; otherwise it goes back to
     * the background tint.
     */
    override fun onStateChanged(highlighted: Boolean, animate: Boolean) {
        super.onStateChanged(highlighted, animate)
        if (highlighted) {
            (buttonCard as CardView).setCardBackgroundColor(AppUtils.getAccentColor(themeContext))
        } else {
            (buttonCard as CardView).setCardBackgroundColor(backgroundTint)
        }
    }

    /**
     * Icons switch to mutedTint at or below 0.1 percent of the slider max. For example, with max
     * 1500, level 1 gives 100 / 1500 ≈ 0.067 and is muted, while level 2 gives 0.133 and takes
     * tintList. row must not be null, since the !! throws, and the tint is set only when it
     * changes.
     */
    override fun updateRow(row: VolumeDialogBase.SliderRow?, animate: Boolean, level: Int) {
        super.updateRow(row, animate, level)
        val list = if ((level * 100).toFloat() / row!!.slider.max <= 0.1f) {
            mutedTint
        } else {
            tintList
        }
        if (list != row.icon.imageTintList) {
            row.icon.imageTintList = list
        }
    }

    /**
     * Number of row slots the expanded card is sized for: every stream type and extra row, plus
     * one when AppUtils.containsInt reports the active stream missing from streamTypes.
     */
    val slotCount: Int
        get() = streamTypes.size + extraRows.size + if (!AppUtils.containsInt(streamTypes, activeStreamType)) 1 else 0

    /**
     * Returns the value DimenUtils gives for 14 dp, truncated to Int.
     */
    override fun getDefaultVolume(): Int {
        return DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f).toInt()
    }
}
