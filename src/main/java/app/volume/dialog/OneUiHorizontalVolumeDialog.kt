/*
 * A horizontal volume panel built on VolumeDialogBase, anchored at the top centre, whose clipped
 * outline is locked to a pill of resource-defined height. It drops in by 8dp plus the status bar
 * height. One slider row is active at a time. When collapsed, only that row shows, with its title
 * pulled above the visible area by a negative top margin. Expanding animates the outline height
 * and the active row's top and end margins, and fades in the other rows and the volume text.
 * Colours come from applyBackground, which must run before anything reads mForegroundTint.
 */
package app.volume.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Build
import android.util.MathUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import app.dialog.ui.Interpolators
import app.dialog.ui.OutlineClipView
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeDialogBase.SliderRow
import app.dialog.ui.VolumeState
import app.gdpr.check.AppUtils.adjustLightness
import app.gdpr.check.AppUtils.isDarkColor
import app.gdpr.check.AppUtils.lastElement
import app.gdpr.check.AppUtils.setBottomMargin
import app.gdpr.check.AppUtils.setEndMargin
import app.gdpr.check.AppUtils.setTopMargin
import app.util.DimenUtils
import com.logic.ultravolumepro.R
import com.welvelia.volume.volumedialog.ExpandableIndicator
import kotlin.math.ceil

class OneUiHorizontalVolumeDialog(context: Context, state: VolumeState?) : VolumeDialogBase(context, state) {

    /**
     * Extra downward offset added in animateShow; it stays 0 when initializeLayout saw a single
     * row and setFullWidth has not run yet.
     */
    var statusBarHeight: Int = 0
    lateinit var volumeText: TextView
    /**
     * Background colour shifted 42 lightness steps toward contrast, set only in applyBackground;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mForegroundTint: ColorStateList
    /**
     * Row chosen by the last updateActiveSlider; most callers dereference it with !!, so
     * updateActiveSlider must have run before expansion or slider-margin work.
     */
    var activeSlider: SliderRow? = null
    /**
     * End margin given to the active row: -4dp with one stream, 18dp otherwise, and 0 until
     * updateSliderMargin runs.
     */
    var sliderMargin: Int = 0

    override fun getMediaContainer(): ViewGroup =
        outlineView.findViewById(R.id.media_container)

    override fun addMediaView(view: View) {
        getMediaContainer().addView(view)
        // Copies the default colour of the panel parent's tint; the !! throws if applyBackground
        // has not yet given that parent a tint list.
        getMediaContainer().setBackgroundColor(
            (panelView.parent as View).backgroundTintList!!.defaultColor
        )
    }

    override fun initializeLayout() {
        // Lets the window lay out beyond the screen insets, so animateShow's downward translation
        // into the status bar area is not clamped.
        windowParams?.let { it.flags = it.flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS }
        volumeText = rootView.findViewById(R.id.one_volume_text)

        // Force height defined in resources
        val lockHeight = context.resources
            .getDimension(R.dimen.volume_dialog_panel_height_one_h)
            .toInt()
        (outlineView as OutlineClipView).setLockedHeight(lockHeight)
        (outlineView as OutlineClipView).setRoundness(lockHeight / 2f)
        // 8.5dp converted to pixels with the system display metrics, the same thumb size
        // onSliderAdded gives later rows.
        val thumbSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.5f, Resources.getSystem().displayMetrics)
        sliderRows.forEach {
            it.slider.setHorizontal(true)
            it.slider.setExpandable(true)
            it.slider.setThumbSize(thumbSize)
            // Rows start transparent; resetFirstSlider and updateActiveSlider make the shown row
            // opaque, and toggleExpanded fades the others.
            it.view.alpha = 0f
        }

        // With a single row, statusBarHeight is left at 0, so the show animation offsets by 8dp
        // only.
        if (sliderRows.size > 1) {
            statusBarHeight = getStatusBarHeight(context.resources)
        }
    }

    public override fun updateSliderMargin(order: IntArray) {
        super.updateSliderMargin(order)

        // To reduce space between slider and volumeText for streams less than 2
        sliderMargin = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, if (streamIds.size == 1) -4 else 18).toInt()
        // Re-applies the new margin to the current active row at once instead of waiting for the
        // next updateActiveSlider.
        activeSlider?.let {
            it.view.setEndMargin(sliderMargin)
        }
    }

    override fun animateShow() {
        // Target offset example: at density 3, 8dp is 24px; with a 72px status bar the panel
        // settles 96px below its laid-out position.
        val animator = rootView.animate()
            .translationY(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8.0f,
                    Resources.getSystem().displayMetrics
                ) + statusBarHeight
            )
            .setDuration(300L)
            .setInterpolator(Interpolators.DECELERATE)
        setupAnimator(animator, false)
        animator.start()
    }

    override fun onSliderAdded() {
        super.onSliderAdded()
        // The newly added row is the last one; it gets the same thumb size, transparency and title
        // colour as rows set up earlier.
        val row = sliderRows.lastElement()
        row.slider.setExpandable(true)
        row.slider.setThumbSize(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.5f, Resources.getSystem().displayMetrics)
        )
        row.view.alpha = 0f
        row.view.findViewById<TextView>(R.id.slider_title).setTextColor(titleTint.defaultColor)
    }

    /**
     * Puts the first row back to its base look: opaque, title hidden, 18dp end margin, volume text
     * hidden and no bottom margin under the background's parent.
     */
    override fun resetFirstSlider() {
        sliderRows[0].apply {
            view.alpha = 1f
            view.findViewById<TextView>(R.id.slider_title).visibility = View.GONE
        }
        sliderRows[0].view.setEndMargin(DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18).toInt())
        volumeText.visibility = View.GONE
        (backgroundView.parent as View).run {
            (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
        }
    }

    /**
     * Collapse path: the indicator is flipped immediately; after the 250ms root animation,
     * animating is cleared and, 50ms later, resetLayout runs and, if still expanded, the state
     * collapses without animation, ending at the same locked height and margin that
     * toggleExpanded's collapse targets.
     */
    override fun animateExpansion(): ViewPropertyAnimator {
        val animate = rootView.animate().setDuration(250).setInterpolator(
                if (expanded) Interpolators.DECELERATE else Interpolators.ACCELERATE)
            .withEndAction(object : Runnable {
                override fun run() {
                    animating = false
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            resetLayout()
                            if (expanded) {
                                expanded = false
                                updateVisibility()
                                // Hidden by alpha as well as by visibility, so the next expand
                                // starts its fade from 0.
                                volumeText.alpha = 0f
                                (outlineView as OutlineClipView).setLockedHeight(expandIndicator.width)
                                activeSlider!!.view
                                    .setEndMargin(DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18).toInt())
                            }
                        }
                    }, 50L)
                }
            })
        if (expanded) {
            (expandIndicator as ExpandableIndicator).setExpanded(false)
        }
        return animate
    }

    /**
     * expanded already holds the new state here. When expanding, visibility updates first so the
     * rows are shown while fading in; when collapsing, it updates in onAnimationEnd so the content
     * stays visible until it has faded out.
     */
    override fun toggleExpanded() {
        (expandIndicator as ExpandableIndicator).setExpanded(expanded)
        // Factor 8 gives t^16: at t = 0.9 the alpha is only about 0.185, so faded content stays
        // nearly invisible for most of the run.
        val fadeInterpolator = AccelerateInterpolator(8.0f)
        val expandAnim = ValueAnimator.ofFloat(0.0f, 1.0f)
        if (expanded) {
            updateVisibility()
        } else {
            expandAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    updateVisibility()
                }
            })
        }

        // Posted so that the title height, outline height and indicator width are measured before
        // they are read as animation endpoints.
        outlineView.post(object : Runnable {
            override fun run() {
                if (rootView == null) return

                // Collapsed, the row is pulled up by its title height; expanded, it sits 40dp
                // down. For example, a 48px title animates from -48px to the pixel value of 40dp
                // when expanding.
                val fromTopMargin: Float =
                    if (expanded) (-activeSlider!!.view.findViewById<TextView>(R.id.slider_title).height).toFloat()
                    else DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40).toInt().toFloat()
                val toTopMargin: Float =
                    if (expanded) DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40).toInt().toFloat() else (-activeSlider!!.view.findViewById<TextView>(R.id.slider_title).height).toFloat()
                val rtl = rootView.isLayoutRtl

                // The end margin opens from 0 to 18dp when collapsing and closes back to 0 when
                // expanding, leaving room beside the collapsed row.
                val fromEndMargin = if (expanded) DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18).toInt().toFloat() else 0f
                val toEndMargin = if (expanded) 0f else DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18).toInt().toFloat()

                // The collapsed height equals the indicator's width, keeping the pill just tall
                // enough for that control.
                var fromLockedHeight =
                    if (expanded) expandIndicator.width.toFloat() else outlineView.height.toFloat()
                var toLockedHeight =
                    if (expanded) outlineView.height.toFloat() else expandIndicator.width.toFloat()

                // toTopMargin is positive only when expanding (40dp), so the expanded locked height
                // gets an extra 58dp on top of outlineView's current height.
                if(toTopMargin > 0) toLockedHeight += DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58).toInt()

                expandAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animator: ValueAnimator) {
                        val rateUp = animator.animatedValue as Float
                        val rateDown = 1.0f - rateUp
                        (outlineView as OutlineClipView).setLockedHeight(
                            MathUtils.lerp(
                                fromLockedHeight,
                                toLockedHeight,
                                rateUp
                            ).toInt()
                        )
                        activeSlider!!.view
                            .setTopMargin(MathUtils.lerp(fromTopMargin, toTopMargin, rateUp).toInt())
                        val pos = MathUtils.lerp(fromEndMargin, toEndMargin, rateUp).toInt()

                        val params = activeSlider!!.view.layoutParams as ViewGroup.MarginLayoutParams
                        // MarginLayoutParams left and right are absolute, so the end side is the
                        // right margin in left-to-right layouts and the left margin in
                        // right-to-left ones.
                        if (!rtl) {
                            params.rightMargin = pos
                        } else {
                            params.leftMargin = pos
                        }

                        // Apply the updated margins
                        activeSlider!!.view.requestLayout()

                        // Collapsing feeds 1 - t, so the alpha is (1 - t)^16 and drops near 0
                        // within the first tenth of the run; expanding feeds t, so it rises only
                        // near the end.
                        val alpha = fadeInterpolator.getInterpolation(if (!expanded) (rateDown) else rateUp)
                        volumeText.alpha = alpha
                        // The active row keeps the alpha set in updateActiveSlider; only the other
                        // rows fade.
                        sliderRows.forEach {
                            if (it != activeSlider) it.view.alpha = alpha
                        }
                    }
                })
                // The DECELERATE timing drives the raw rate, and the fade curve above is then
                // applied to that rate.
                expandAnim.interpolator = Interpolators.DECELERATE
                expandAnim.duration = 300L
                expandAnim.start()
            }

        })
    }

    /**
     * Also called from the animation callbacks; the volume text and the icon's container show only
     * when expanded, and the vibrate button also needs shouldVibrate.
     */
    fun updateVisibility() {
        refreshSlider(resolveSliderRow())
        volumeText.visibility = if (expanded) View.VISIBLE else View.GONE
        (iconView.parent as View).visibility = if (expanded) View.VISIBLE else View.GONE
        vibrateButton.visibility =
            if (shouldVibrate && expanded) View.VISIBLE else View.GONE
    }

    /**
     * Full width means a fixed 400dp panel lifted 32dp from the bottom; otherwise it matches its
     * parent with no margin. The status bar height is re-read in both cases.
     */
    override fun setFullWidth(full: Boolean) {
        if (full) {
            dialogContainer.layoutParams.width = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400).toInt()
            dialogContainer.setBottomMargin(DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32).toInt())
        } else {
            dialogContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            dialogContainer.setBottomMargin(0)
        }
        statusBarHeight = getStatusBarHeight(context.resources)
    }

    // Falls back to the default status bar height in dp when the system dimension is missing
    private fun getStatusBarHeight(resources: Resources): Int {
        // Looks up the platform dimension by its fully qualified name; an identifier of 0 means
        // not found, so the fallback is used. Example: at density 2.75 on M or later, ceil(24 ×
        // 2.75) = 66px.
        val identifier = resources.getIdentifier("android:dimen/status_bar_height", null, null)
        return if (identifier > 0) resources.getDimensionPixelOffset(identifier)
        else ceil((if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25) * resources.displayMetrics.density).toInt()
    }

    /**
     * The previous active row's margins are cleared first so it returns to its resting place
     * before the new row gets sliderMargin; the !! throws if resolveSliderRow yields null.
     */
    override fun updateActiveSlider() {
        super.updateActiveSlider()
        activeSlider?.let {
            it.view.setEndMargin(0)
            it.view.setTopMargin(0)
        }
        activeSlider = resolveSliderRow()
        activeSlider!!.view.run {
            alpha = 1f
            setEndMargin(sliderMargin)
        }
    }

    /**
     * While collapsed, the active row's title is measured with unspecified specs and the row is
     * shifted up by that height so only the slider shows. The title comes from titleResId unless
     * it is -1, in which case titleText is used, and runCatching discards any exception the
     * assignment throws.
     */
    override fun updateSliderTitle(row: SliderRow?) {
        row?.let {
            super.updateSliderTitle(row)
            row.info?.let {
                if (!expanded && row == activeSlider)
                    (row.view.findViewById<TextView>(R.id.slider_title)).run {
                        measure(0, 0)
                        row.view.setTopMargin(-measuredHeight)
                    }

                runCatching {
                    if (row.info!!.titleResId == -1) {
                        row.view.findViewById<TextView>(R.id.slider_title).text = row.info!!.titleText
                    } else {
                        row.view.findViewById<TextView>(R.id.slider_title).setText(row.info!!.titleResId)
                    }
                }

            }
        }

    }

    override fun onSliderEmptyStateChanged(row: SliderRow?, empty: Boolean, level: Int) {
        super.onSliderEmptyStateChanged(row, empty, level)
        // At level 0 the icon takes the foreground tint; any other level uses defaultTint. The
        // tint is assigned only when it differs from the current one, and the !! throws on a null
        // row.
        val iconColor = if (level * 100 == 0) mForegroundTint else defaultTint
        if (iconColor != row!!.icon.imageTintList) row.icon.imageTintList = iconColor
    }

    /**
     * Left empty, so bar height offsets do not move this layout.
     */
    override fun onBarHeightChanged(heightBarOffset: Int) {
    }

    /**
     * The panel's parent takes the background view's tint. A dark background gets a foreground 42
     * steps lighter and a light one 42 steps darker, and that colour is applied to every icon
     * button and the volume text.
     */
    override fun applyBackground(color: Int) {
        super.applyBackground(color)
        (panelView.parent as View).backgroundTintList = backgroundView.backgroundTintList

        mForegroundTint = if (isDarkColor(color)) {
            ColorStateList.valueOf(color.adjustLightness(42))
        } else {
            ColorStateList.valueOf(color.adjustLightness(-42))
        }
        expandIndicator.imageTintList = mForegroundTint
        (iconView as ImageView).imageTintList = mForegroundTint
        muteIcon.imageTintList = mForegroundTint
        vibrateButton.imageTintList = mForegroundTint
        actionButton.imageTintList = mForegroundTint
        volumeText.setTextColor(mForegroundTint.defaultColor)
        sliderRows.forEach {
            it.view.findViewById<TextView>(R.id.slider_title).setTextColor(titleTint.defaultColor)
        }
    }

    /**
     * The same colour is passed for the first three colour arguments, with defaultTint as the
     * tint.
     */
    override fun onColorChanged(color: Int) {
        super.onColorChanged(color)
        applyColors(color, color, color, defaultTint)
    }

    // Always top and horizontally centered (Gravity.TOP | Gravity.CENTER_HORIZONTAL)
    override fun setDialogGravity(gravity: Int) {
        super.setDialogGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
    }

    /**
     * Left empty, so scrolling does not change this layout.
     */
    override fun onScrollChanged(scrollY: Int) {
    }

    /**
     * Both layouts are the horizontal variants that initializeLayout and updateSliderTitle look up
     * by id.
     */
    override val dialogLayout get() = R.layout.volume_dialog_one_h
    override val rowLayout get() = R.layout.volume_dialog_row_one_h
    override val alarmIcons get() =
        intArrayOf(R.drawable.ic_volume_alarm_aosp, R.drawable.ic_volume_alarm_mute_aosp)
    override val mediaIcons get() =
        intArrayOf(R.drawable.ic_volume_media_one, R.drawable.ic_volume_media_mute_one)
    override val voiceIcons get() =
        intArrayOf(R.drawable.ic_volume_voice_aosp, R.drawable.ic_volume_voice_aosp)
    override val ringerIcons get() =
        intArrayOf(R.drawable.ic_volume_ringer_one, R.drawable.ic_volume_ringer_mute_one)
    override fun getRingerVibrateIcon() =
        R.drawable.ic_volume_ringer_vibrate_one
    override val notificationIcons get() =
        intArrayOf(R.drawable.ic_volume_notification_one, R.drawable.ic_volume_notification_mute_one)
    override val systemIcons get() =
        intArrayOf(R.drawable.ic_volume_system_one, R.drawable.ic_volume_system_mute_one)
    override val mediaBtIcons get() =
        intArrayOf(R.drawable.ic_volume_media_bt_aosp, R.drawable.ic_volume_media_bt_mute)
    /**
     * 14dp between sliders, converted to pixels for the base class.
     */
    override val sliderSpacing get() = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14).toInt()
}
