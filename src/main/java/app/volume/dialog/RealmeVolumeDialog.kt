/*
 * Defines a volume dialog variant that supplies its own layouts, icon pairs and tints, and morphs
 * its card between a single-slider view and a wider multi-slider view. animateToggle builds a
 * CardMotionAnimator from the current slider width and visible slider count, then caches it in
 * cardAnimator. Shown, collapse, state, layout, mode and slider changes clear that cache, so the
 * next toggle measures again. While expanded, dismiss and setExpandedState click the expand button
 * to collapse the card instead of closing the dialog. The title above the active slider only
 * follows slider updates while expanded.
 */
package app.volume.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.animation.Animator
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.dialog.ui.Interpolators
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeState
import app.gdpr.check.AppUtils
import app.ui.motion.CardMotionAnimator
import app.util.DimenUtils
import com.logic.ultravolumepro.R

class RealmeVolumeDialog(context: Context, state: VolumeState?) : VolumeDialogBase(context, state) {

    override val layoutResId: Int get() {
        return R.layout.volume_dialog_realme
    }

    override val rowLayoutResId: Int get() {
        return R.layout.volume_dialog_row_realme
    }

    /**
     * Each icon getter returns a pair whose first entry is the default drawable; alarm, system,
     * voice and bt sco repeat the same drawable, so those rows show no separate second icon.
     */
    override val mediaIcons: IntArray get() {
        return intArrayOf(R.drawable.systemui_icon_volume_media, R.drawable.systemui_icon_volume_media_mute)
    }

    override val ringerIcons: IntArray get() {
        return intArrayOf(R.drawable.systemui_icon_volume_ringer, R.drawable.systemui_icon_volume_ringer_mute)
    }

    override fun getBtScoIcons(): IntArray {
        return intArrayOf(R.drawable.systemui_icon_volume_bt_sco, R.drawable.systemui_icon_volume_bt_sco)
    }

    override val notificationIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_notification, R.drawable.ic_volume_notification_mute)
    }

    override val alarmIcons: IntArray get() {
        return intArrayOf(R.drawable.systemui_icon_volume_alarm, R.drawable.systemui_icon_volume_alarm)
    }

    override val systemIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_system_oxygen, R.drawable.ic_volume_system_oxygen)
    }

    override val voiceIcons: IntArray get() {
        return intArrayOf(R.drawable.systemui_icon_volume_voice, R.drawable.systemui_icon_volume_voice)
    }

    override fun getRingerVibrateIcon(): Int {
        return R.drawable.systemui_icon_volume_ringer_vibrate
    }

    override val showAnimator: ViewPropertyAnimator
        get() = contentView.animate()
                .setDuration(250)
                .setInterpolator(if (expandedMode) Interpolators.expandInterpolator else Interpolators.collapseInterpolator)
                .withEndAction {
                    // The 50 ms delay lets finishCollapse run before an expanded card is reset to
                    // its collapsed look without animation.
                    rootView.postDelayed({
                        finishCollapse()
                        if (!expandedMode)
                            return@postDelayed
                        expandedMode = false
                        val active = activeRow()
                        for (row in sliderRows) {
                            if (row != active) {
                                // Every row except the active one is hidden and its first child
                                // squashed to 0.8 height.
                                row.label.alpha = 0f
                                (row.container as ViewGroup).getChildAt(0).alpha = 0f
                                (row.container as ViewGroup).getChildAt(0).scaleY = 0.8f
                            }
                        }
                        setActiveRow(activeRow())
                        expandIcon.alpha = 0f
                        val lp = rowsContainer.layoutParams as ViewGroup.MarginLayoutParams
                        // The bottom margin again reserves room for the expand button.
                        lp.bottomMargin = expandButton.layoutParams.height
                    }, 50)
                }

    override fun slideIn() {
        val animator = contentView.animate()
                .translationX(0f)
                .setDuration(300)
                .setInterpolator(Interpolators.expandInterpolator)
        // Slides the content back to translationX 0 over 300 ms.
        configureAnimator(animator, false)
        animator.start()
    }

    override fun collapse() {
        super.collapse()
        if (expandedMode)
            // While still expanded, the click toggles the card back to its collapsed form.
            expandButton.callOnClick()
        cardAnimator = null
    }

    override fun applyDefaultState() {
        // Resets to the first ringer icon and gives the first row's thumb size 1.
        ringerIcon.setImageResource(ringerIcons[0])
        ringerIcon.imageTintList = normalTint

        val lp = rowsContainer.layoutParams as ViewGroup.MarginLayoutParams
        lp.bottomMargin = expandButton.layoutParams.height
        sliderRows[0].slider.setThumbSize(1f)
    }

    private lateinit var activeSliderTextView: TextView

    @SuppressLint("ClickableViewAccessibility")
    override fun initSliders() {
        activeSliderTextView = cardView.findViewById(R.id.slider_title)
        // With a single slider no listener is attached, so thumbs never grow on touch.
        if (sliderRows.size == 1)
            return
        val thumbSize = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f)
        // One listener is shared by every row and grows the pressed thumb to a 9 dp size.
        val listener = ThumbSizeTouchListener(thumbSize, 1f)
        for (row in sliderRows) {
            row.slider.setThumbSize(1f)
            row.slider.setOnTouchListener(listener)
        }
    }

    /**
     * Null means the card size must be measured again on the next animateToggle.
     */
    private var cardAnimator: CardMotionAnimator? = null

    override fun onShown() {
        super.onShown()
        activeRow().container.alpha = 1f
        cardAnimator = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // While expanded, this dismiss only collapses the card.
        dismiss()
    }

    override fun setTintColor(color: Int) {
        super.setTintColor(color)
        ringerIcon.imageTintList = normalTint
        secondaryIcon.imageTintList = normalTint
        activeSliderTextView.setTextColor(color)
        // The same color goes to the title and to all three row color slots.
        applyTintToRows(color, color, color, normalTint)
    }

    override fun applyBackgroundColor(color: Int) {
        super.applyBackgroundColor(color)
        // Dark backgrounds get a shade 9 steps lighter and light ones a shade 8 steps darker, so
        // the expand control's second child always stands apart from the card.
        val darker = if (AppUtils.isDarkColor(color))
            AppUtils.adjustLightness(color, 9)
        else
            AppUtils.adjustLightness(color, -8)
        (expandIcon.parent as ViewGroup).getChildAt(1).backgroundTintList = ColorStateList.valueOf(darker)
        (expandIcon.parent as View).backgroundTintList = cardView.backgroundTintList

        (expandIcon as ImageView).imageTintList = accentTint
        expandButton.imageTintList = accentTint
        secondaryIcon.imageTintList = normalTint
        for (row in sliderRows) {
            (row.container as ViewGroup).getChildAt(0).backgroundTintList = cardView.backgroundTintList
        }
    }

    override fun onStateChanged(state: Int) {
        super.onStateChanged(state)
        cardAnimator = null
    }

    override fun onLayoutChanged(layout: Int) {
        super.onLayoutChanged(layout)
        cardAnimator = null
    }

    override fun onModeChanged(mode: Int) {
        super.onModeChanged(mode)
        cardAnimator = null
    }

    override fun onSlidersChanged(streams: IntArray) {
        super.onSlidersChanged(streams)
        cardAnimator = null
        // Height goes back to wrap content, so the new row set decides the card size.
        cardView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val lp = rowsContainer.layoutParams as ViewGroup.MarginLayoutParams
        // With one stream there is no expand button to leave room for, so the margin is 0.
        lp.bottomMargin = if (sliderStreams.size == 1) 0 else expandButton.layoutParams.height
        rowsContainer.requestLayout()
    }

    override fun animateToggle() {
        val view = touchTarget ?: return
        val row = activeRow()
        // The header moves down by its own height plus the spacer at full progress.
        val headerSlideDistance = headerView.height +
                context.resources.getDimension(R.dimen.volume_dialog_spacer)
        val expandButtonHeight = expandButton.height.toFloat()
        // Touch is disabled while expanding and enabled again on collapse, and the matching
        // outside-touch listener is set.
        setTouchEnabled(!expandedMode)
        if (expandedMode) {
            view.setOnTouchListener(RealmeOutsideTouchListener(this))
        } else
            view.setOnTouchListener(defaultTouchListener)
        if (cardAnimator == null) {
            // Width covers every visible slider plus 32 dp. For example, 120 px sliders, 3 visible
            // and 2.75 density give 360 + 88 = 448. If the touch target is only 440 wide, 16 dp is
            // used instead, giving 404.
            var endWidth = row.slider.width * getVisibleSliderCount() + TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, Resources.getSystem().displayMetrics)
            if (endWidth >= view.width)
                endWidth = row.slider.width * getVisibleSliderCount() + TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics)
            // Only the target size and interpolator are set; everything else keeps its default
            cardAnimator = CardMotionAnimator(
                    cardView as CardView,
                    endWidth = endWidth.toFloat(),
                    endHeight = cardView.height - expandButtonHeight / 2,
                    interpolator = DecelerateInterpolator())
        }
        // The callback maps one progress value onto header, icons, button, rows and margin.
        val animator = cardAnimator!!.createAnimator(expandedMode) { progress ->
            val reverseProgress = 1 - progress
            if (!expandedMode)
                activeSliderTextView.alpha = progress
            // The alternate layout swaps the ringer and secondary icons instead of moving the
            // header.
            if (!useAltLayout) {
                headerView.translationY = headerSlideDistance * progress
                headerView.alpha = reverseProgress
            } else {
                secondaryIcon.alpha = progress
                ringerIcon.alpha = reverseProgress
            }
            expandButton.alpha = reverseProgress
            // The range runs one past the last child, where getChildAt yields null and continue
            // skips it. Index 0 keeps its alpha, so only the other visible rows fade.
            for (i in 0..rowsContainer.childCount) {
                val child = rowsContainer.getChildAt(i) ?: continue
                if (child.visibility == View.VISIBLE && i > 0)
                    child.alpha = progress
            }
            // The margin follows reverse progress. With a 48 px button at progress 0.5, it becomes
            // 24 px.
            AppUtils.setBottomMargin(rowsContainer, (expandButtonHeight * reverseProgress).toInt())
        }
        // When expanding, the title is shown and the button is disabled at once, and the button is
        // hidden at the end. When collapsing, the button is shown first, and the title is cleared
        // and the button re-enabled only after the animation.
        if (expandedMode) {
            setActiveRow(row)
            activeSliderTextView.visibility = View.VISIBLE
            activeSliderTextView.alpha = 1f
            expandButton.isEnabled = false
            if (useAltLayout)
                secondaryIcon.visibility = View.VISIBLE
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    expandButton.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        } else {
            expandButton.visibility = View.VISIBLE
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    setActiveRow(row)
                    activeSliderTextView.visibility = View.GONE
                    activeSliderTextView.text = ""
                    expandButton.isEnabled = true
                    if (useAltLayout)
                        secondaryIcon.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        animator.start()
    }

    override fun setExpandedState(expand: Boolean) {
        // Collapse first, then retry after 500 ms. The call repeats every 500 ms until
        // expandedMode is false, and only then reaches super.
        if (expandedMode) {
            // Collapse first and retry once the collapse has had time to finish
            dismiss()
            super.dismiss()
            rootView.postDelayed({ setExpandedState(expand) }, 500)
            return
        }
        super.setExpandedState(expand)
    }

    override fun dismiss() {
        // When expanded, the click collapses the card, so a second dismiss is needed to close it.
        if (expandedMode) {
            expandButton.callOnClick()
            return
        }
        super.dismiss()
    }

    override fun updateSliderText(row: VolumeDialogBase.SliderRow?, fromUser: Boolean, progress: Int) {
        super.updateSliderText(row, fromUser, progress)
        if (!expandedMode)
            return
        // While expanded, row must be non-null because of the !! dereference.
        val info = row!!.info
        if (!row.visible || info == null)
            return
        try {
            // A textResId of -1 means the row carries literal text instead of a resource. Any
            // exception from setting the text is swallowed, so the title keeps its old value.
            if (info.textResId == -1)
                activeSliderTextView.text = info.text
            else
                activeSliderTextView.setText(info.textResId)
        } catch (ignored: Throwable) {
        }
    }

    fun getVisibleSliderCount(): Int {
        // Counts shown and hidden sliders, plus one when defaultStream is not among sliderStreams.
        // For example, streams {3, 2}, one hidden slider and default 4 give 1 + 2 + 1 = 4, while
        // default 3 gives 3.
        return (if (!AppUtils.containsInt(sliderStreams, defaultStream)) 1 else 0) + sliderStreams.size + hiddenSliders.size
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
