/*
 * Draws a volume dialog skin on top of VolumeDialogBase: while collapsed the status row is shown
 * at full size and the other rows start transparent at 70% scale, and a fling reported with up
 * false on a slider expands it to show every row plus the ringer, settings and secondary buttons.
 * The status slider switches between a wide clip (50 dp, 18 dp corners) and a thin one (8 dp, 4
 * dp) through setSliderThin, which touches, progress changes, showing and hiding all drive.
 * animateIn and animateOut slide and scale content sideways toward the dialog's gravity side. They
 * share the animator, hideRequested, hideDelayed, resetAfterHide and lastShownTime fields with
 * setSliderThin, so a hide cut short by the slider dismisses at once and a quick re-show starts
 * thin. toggleExpanded fades and scales the extra controls, while a dim view added behind the
 * content fades in and out. setupViews assigns the lateinit views that tinting, expanding and text
 * updates use, so it has to run before them.
 */
package app.volume.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.MathUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.gdpr.check.AppUtils
import app.util.DimenUtils.applyDimension
import app.ui.motion.FlingDetector
import app.dialog.ui.Interpolators
import app.dialog.ui.OutlineClipView
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeDialogBase.SliderChangeListener
import app.dialog.ui.VolumeDialogBase.SliderRow
import app.dialog.ui.VolumeState
import com.logic.ultravolumepro.R
import com.welvelia.volume.volumedialog.ExpandableIndicator
import com.welvelia.volume.volumedialog.UltraSlider
import java.lang.reflect.Method
import kotlin.math.abs
import kotlin.math.min

class IosSkinView(context: Context, state: VolumeState?)
    : VolumeDialogBase(context, state) {


    /**
     * Copy of the last setHasSecondary value; setHasSecondary hides vibrateButton at once, and
     * onExpandedChanged shows it again only when expanded and this is true.
     */
    var secondaryVisible: Boolean = false
    /**
     * The row kept visible while collapsed, chosen by pickStatusRow in updateStatusRow;
     * setSliderThin, animateIn's end, toggleExpanded and getRow read it, and reading it before the
     * first updateStatusRow throws.
     */
    lateinit var statusRow: SliderRow
    // Whether statusRow is set (this::statusRow would also name the base's statusRow()).
    var statusRowSet = false
    lateinit var settingsParent: View
    /**
     * Time the last hide ended with a wide slider; animateIn starts thin if it shows again within
     * 600 ms, e.g. a hide at 10000 ms and a show at 10400 ms gives 400 ≤ 600. Zero makes the gap
     * the whole clock value, so the next show starts wide.
     */
    var lastShownTime: Long = 0
    /**
     * True while the status row's clip has the thin form (8 dp wide, 4 dp corners) instead of the
     * wide one (50 dp, 18 dp); setSliderThin returns early when asked for the form already held.
     */
    var sliderThin: Boolean = false
    /**
     * True when a touch arrived while the slider was thin and widened it, so the matching
     * ACTION_UP thins it again; a down on an already wide slider clears it.
     */
    var touchActive: Boolean = false
    var hideRequested: Boolean = false
    /**
     * True while a slider is pressed, changed only through setRowActive; collapse dismisses the
     * dialog outright while it is true.
     */
    var rowSelected : Boolean = false
    var hideDelayed: Boolean = false
    /**
     * Marks a hide that ended through dismissNow; the next animateOut end clears it, zeroes
     * lastShownTime so the next show starts wide, and snaps the slider wide.
     */
    var resetAfterHide: Boolean = false
    /**
     * Read from the "ios_expand" preference in setupViews; it decides whether the indicator is
     * shown, driven in toggleExpanded and faded by setSliderThin.
     */
    var expandable: Boolean = false
    // The service's name for it.
    var iosExpand: Boolean by this::expandable
    lateinit var ringerText: TextView
    lateinit var settingsText: TextView
    /**
     * Full-window view inserted at index 0 of rootView so it draws beneath the dialog; animateDim
     * fades it, and onExpandedChanged picks its color.
     */
    lateinit var iosDimView: View
    /**
     * Alpha for shown rows and buttons, capped at 0.9 by setVolumeAlpha; the expand fade runs from
     * 0 up to it.
     */
    var rowAlpha = 0.9f
    // Icons and text on the accent: the accent made lighter or darker.
    var tintList: ColorStateList? = null
    /**
     * A single Rect reused each time animateIn ends, so that step builds no new list.
     */
    val gestureExclusionRects: List<Rect> = listOf(Rect())
    /**
     * The running show or hide animation, nulled in its end handler; while non-null,
     * onProgressChanged does not thin the slider and setSliderThin can cancel it.
     */
    var animator: ValueAnimator? = null
    /**
     * Set by animateIn so the first handled progress change after a show is consumed without
     * thinning the slider; the delayed step in animateOut also clears it.
     */
    var animatingIn = false
    /**
     * Last progress handled, times 100; -1 is never a multiple of 100, so the first change passes
     * the duplicate check.
     */
    var lastProgress = -1


    override fun getContainer(): ViewGroup {
        return containerView as ViewGroup
    }

    override val dialogLayout: Int get() {
        return R.layout.volume_dialog_ios
    }

    /**
     * 18 dp in pixels, the same radius the wide slider clips get.
     */
    override fun getCornerRadius(): Int {
        return applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18).toInt()
    }

    override val rowLayout: Int get() {
        return R.layout.volume_dialog_row_ios
    }

    /**
     * Puts the first row's clip in the wide form that setSliderThin uses when not thin, and
     * removes its button's click listener.
     */
    override fun configureClipView() {
        super.configureClipView()
        val outlineClipView = rows.first().slider.parent as OutlineClipView
        outlineClipView.lockedWidth = applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 50).toInt()
        outlineClipView.roundness = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 18f, Resources.getSystem().displayMetrics)
        rows.first().button.setOnClickListener(null)
    }

    /**
     * Works on rows[0], so at least one row must exist; onOrientationChanged later replaces the
     * 90° indicator rotation with ±90° by side.
     */
    override fun configureLayout() {
        val firstRow = rows[0]
        val marginLayoutParams = (firstRow.slider.parent as View).layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.marginEnd = 0
        // 76 dp of top padding pushes the content down; sides and bottom are zero.
        content.setPadding(0, applyDimension(TypedValue.COMPLEX_UNIT_DIP, 76).toInt(), 0, 0)
        indicator.rotation = 90f
    }

    /**
     * Every row gets the wide clip form first; with a single row the method stops after the shared
     * views are found, so the bottom bar padding, window sizing, hidden rows, slider touch
     * handling and dim view apply only with two or more rows.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun setupViews() {
        for (row in rows) {
            val clipView = row.slider.parent as OutlineClipView
            clipView.lockedWidth = applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50).toInt()
            clipView.roundness = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 18f, Resources.getSystem().displayMetrics)
            row.button.setOnClickListener(null)
        }
        settingsParent = settingsIcon.parent as View
        settingsText = settingsParent.findViewById(R.id.settings_text)
        ringerText = ringerContainer.findViewById(R.id.ringer_text)
        expandable = AppUtils.getPrefBoolean(context, "ios_expand", false)
        indicator.visibility = if (expandable) VISIBLE else GONE

        if (rows.size == 1) return
        val bottomBar = secondaryButton.parent as View
        val resources = context.resources
        val orientation = resources.configuration.orientation
        val resourceName: String =
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
            "navigation_bar_height"
        else
            "navigation_bar_height_landscape"

        // getIdentifier returns 0 when the platform has no such dimen, and navHeight then falls
        // back to 0.
        val navIdentifier = resources.getIdentifier(resourceName, "dimen", "android")
        // Example: a 126 px landscape navigation bar gives 63 px here, while portrait uses the
        // full value; the bottom bar then gets that plus 16 dp of bottom padding.
        val navHeight = if (navIdentifier > 0) (
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                resources.getDimensionPixelSize(navIdentifier) / 2 else
                resources.getDimensionPixelSize(navIdentifier))
            else 0

        bottomBar.setPadding(0, 0, 0, navHeight +
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16).toInt())

        // Lets the window extend past the screen edges, which a window as tall as the longest
        // display side needs in landscape.
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS

        // the window is as tall as the longest side of the real display
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        val h = size.y
        val w = size.x
        // Taking the larger side keeps the height unchanged by rotation: 1080×2400 and 2400×1080
        // both give 2400.
        val height = if (h < w) w else h
        layoutParams.height = height
        // Every row starts transparent at 70% scale; updateStatusRow later restores the status row
        // and toggleExpanded fades in the rest.
        for (row in rows) {
            row.slider.isGrowable = true
            (row.slider.parent as View).alpha = 0f
            val rowParent = row.slider.parent as View
            rowParent.scaleX = 0.7f
            rowParent.scaleY = 0.7f
            // touchListener decides between fling-to-expand and a slider drag.
            row.slider.setOnTouchListener(touchListener)
        }
        rows[0].slider.parent.requestDisallowInterceptTouchEvent(true)
        iosDimView = View(context)
        iosDimView.visibility = GONE
        iosDimView.alpha = 0f
        // The dim view stays GONE and transparent until animateDim fades it in.
        iosDimView.setBackgroundColor(0x29000000)
        (rootView as ViewGroup).addView(iosDimView, 0,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * While expanded every row is already shown, so the status row is not swapped. Otherwise the
     * previous status row returns to the hidden form (alpha 0, scale 0.7) and the newly picked one
     * is shown at rowAlpha and full scale; statusRowSet skips the first call, when there is no
     * previous row.
     */
    override fun updateStatusRow() {
        super.updateStatusRow()
        if (isExpanded) return
        if (statusRowSet) {
            val previous = statusRow.slider.parent as View
            previous.alpha = 0f
            previous.scaleX = 0.7f
            previous.scaleY = 0.7f
        }
        statusRow = pickStatusRow()
        statusRowSet = true
        val current = statusRow.slider.parent as View
        current.alpha = rowAlpha
        current.scaleX = 1f
        current.scaleY = 1f
    }


    override fun refresh() {
        super.refresh()
        // After the base refresh, collapse closes an expanded dialog or dismisses one with a
        // pressed row.
        collapse()
    }

    override fun applyTint(tint: Int) {

        super.applyTint(tint)
        // Lightness shifts by +32 for a dark accent and -28 for a light one; applyColors and the
        // icons and labels below take the result, while ringerContainer keeps the accent itself as
        // its fill.
        tintList = if (AppUtils.isDarkColor(accentTint.defaultColor)) {
            ColorStateList.valueOf(
                AppUtils.adjustLightness(accentTint.defaultColor, 32))
        } else {
            ColorStateList.valueOf(AppUtils.adjustLightness(accentTint.defaultColor, -28))
        }
        applyColors(accentTint.defaultColor, Color.TRANSPARENT, Color.TRANSPARENT, tintList)
        ringerContainer.backgroundTintList = accentTint
        ringerIcon.imageTintList = tintList
        (settingsIcon as ImageView).imageTintList = tintList
        secondaryButton.imageTintList = tintList
        vibrateButton.imageTintList = tintList
        ringerText.setTextColor(tintList)
        settingsText.setTextColor(tintList)
        indicator.imageTintList = tintList
    }

    /**
     * The background tint goes to the button backgrounds and indicator; applyColors gets it in its
     * second slot only, with the other two transparent and no tint list.
     */
    override fun applyBackgroundTint(backgroundTint: Int) {
        val bgTint = ColorStateList.valueOf(backgroundTint)
        settingsParent.backgroundTintList = bgTint
        secondaryButton.backgroundTintList = bgTint
        vibrateButton.backgroundTintList = bgTint
        indicator.backgroundTintList = bgTint
        applyColors(Color.TRANSPARENT, bgTint.defaultColor, Color.TRANSPARENT, null)
    }

    /**
     * The window is pinned to the top. Left gravity lays the container, buttons and rows out LTR
     * with the indicator at -90°; any other gravity uses RTL and 90°, and each clip view's dummy
     * RTL flag follows that right-side case.
     */
    override fun onOrientationChanged(newOrientation: Int) {
        super.onOrientationChanged(newOrientation)
        layoutParams.gravity = Gravity.TOP
        val isLeft = gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.LEFT
        val iconContainerDirection : Int
        if (isLeft) {
            iconContainerDirection = View.LAYOUT_DIRECTION_LTR
            indicator.rotation = -90f
        }
        else {
            iconContainerDirection = View.LAYOUT_DIRECTION_RTL
            indicator.rotation = 90f
        }
        containerView.layoutDirection = iconContainerDirection
        (secondaryButton.parent as View).layoutDirection = iconContainerDirection
        for (row in rows) {
            row.container.layoutDirection = iconContainerDirection
            (row.slider.parent as OutlineClipView).setDummyRtl(!isLeft)
        }
    }

    override fun updateIcons(iconsList: IntArray) {
        super.updateIcons(iconsList)
        // Reapplies the expandable rule after the base icon update.
        indicator.visibility = if (expandable) VISIBLE else GONE
    }

    override fun setHasSecondary(hasSecondary: Boolean) {
        super.setHasSecondary(hasSecondary)
        secondaryVisible = hasSecondary
        // vibrateButton is hidden here; onExpandedChanged shows it when expanded if hasSecondary
        // was true.
        vibrateButton.visibility = GONE
    }

    /**
     * Replaces the base margins with an 8 dp top margin; the other margins are left as they are.
     */
    override fun applyMargins(marginLayoutParams: ViewGroup.MarginLayoutParams) {
        marginLayoutParams.topMargin =
            applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8).toInt()
    }

    override fun updateText() {
        super.updateText()
        // Without state the ringer text keeps its old value.
        if (volumeState == null) return
        // The ringer label copies the ringer icon's content description.
        ringerText.text = ringerIcon.contentDescription
    }

    /**
     * Empty, so this class does nothing when the base reports a row's visibility.
     */
    override fun onRowVisible(
        row: SliderRow,
        visible: Boolean
    ) {
    }

    override fun onProgressChanged(
        row: SliderRow?,
        recursive: Boolean,
        progress: Int
    ) {
        // After the base update the slider is enabled, then the change is ignored unless the
        // dialog is attached, the row is the active stream, unlocked and unfocused, and the value
        // differs from the last one handled.
        super.onProgressChanged(row, recursive, progress)
        row!!.slider.isEnabled = true
        if (!attached) return
        if (row.stream != activeStream) return
        if (row.locked) return
        if (row.slider.isFocused) return
        // Progress is kept scaled by 100 and compared in that scale with the slider's min and max
        // below; e.g. progress 15 is stored as 1500.
        if (lastProgress == progress * 100) return
        lastProgress = progress * 100
        if (sliderThin) {
            // At either end of the slider the status container stretches 5% vertically over 150
            // ms, and ScaleYResetRunnable runs when that ends.
            if (lastProgress == row.slider.max || lastProgress == row.slider.min) {
                val container = statusRow.container
                container.animate().scaleY(1.05f).setInterpolator(Interpolators.standard).setDuration(150).withEndAction(ScaleYResetRunnable(this))
            }
        }
        // The first change after animateIn is consumed, so showing the dialog does not thin the
        // slider.
        if (animatingIn) {
            animatingIn = false
            return
        }
        // Later changes thin the slider, but not while a show or hide animation is running.
        if (!sliderThin && animator == null)
            setSliderThin(thin = true, animate = true)
    }

    override fun toggleExpanded() {
        // The indicator gets the current isExpanded before setExpandedLayout runs; every branch
        // after that reads isExpanded again, so they follow the state setExpandedLayout leaves.
        if (expandable)
            (indicator as ExpandableIndicator).setExpanded(isExpanded)
        setExpandedLayout(!isExpanded)

        if (isExpanded) {
            // When expanded, touches on rootView go to ClickOrDismissTouchListener; otherwise the
            // default listener is put back.
            rootView.setOnTouchListener(ClickOrDismissTouchListener(this, intArrayOf(0, 0)))
        }
        else
            rootView.setOnTouchListener(defaultTouchListener)

        // The slider is widened here in both directions; setSliderThin refuses to thin it while
        // expanded anyway.
        setSliderThin(thin = false, animate = true)

        val animator =
            if (isExpanded) {
                ValueAnimator.ofFloat(0f, 1f)
            }
            else
                ValueAnimator.ofFloat(1f, 0f)
        // Example at progress 0.5 with rowAlpha 0.9: alpha 0.45 and scale 0.85. The status row is
        // skipped so it stays visible throughout, and the secondary and vibrate buttons are
        // animated only when they can be shown.
        animator.addUpdateListener { animation ->
            val progress =  animation.animatedValue as Float
            val alpha = MathUtils.lerp(0f, rowAlpha, progress)
            val scale = MathUtils.lerp(0.7f, 1f, progress)
            ringerContainer.alpha = alpha
            ringerContainer.scaleX = scale
            ringerContainer.scaleY = scale
            settingsParent.alpha = alpha
            settingsParent.scaleX = scale
            settingsParent.scaleY = scale
            if (hasSecondary) {
                secondaryButton.alpha = alpha
                secondaryButton.scaleX = scale
                secondaryButton.scaleY = scale
            }
            if (vibrateButton.visibility == VISIBLE) {
                vibrateButton.alpha = alpha
                vibrateButton.scaleX = scale
                vibrateButton.scaleY = scale
            }
            for (row in rows) {
                if (row != statusRow) {
                    val rowParent = row.slider.parent as View
                    rowParent.alpha = alpha
                    rowParent.scaleX = scale
                    rowParent.scaleY = scale
                }
            }
        }
        animator.interpolator = Interpolators.standard
        // Expanding takes 500 ms and collapsing 350 ms.
        animator.duration = if (isExpanded) 500 else 350

        // onExpandedChanged runs before the fade when expanding, so the controls are VISIBLE while
        // they fade in, and after it when collapsing, so they turn GONE once faded out.
        if (isExpanded)
            onExpandedChanged()
        else
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    onExpandedChanged()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        animator.start()
    }

    override fun updateWindowSize(expand: Boolean) {
        super.updateWindowSize(expand)
        // Posted so rootView.width has been measured; a null windowManager skips the resize.
        containerView.post {
            val windowManager = windowManager ?: return@post
            if (expand) {
                val width = ScreenUtils().getLongestSide(windowManager.defaultDisplay)
                layoutParams.width = width
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
                // centers the dialog horizontally
                val extraWidth = width - rootView.width
                // Example: a longest side of 2400 px and a root width of 2200 px give 200 px
                // extra, so x becomes 100 at ROTATION_90 and -100 in every other rotation.
                if (extraWidth > 0) {
                    if (windowManager.defaultDisplay.rotation == Surface.ROTATION_90) {
                        this.layoutParams.x = (extraWidth) / 2
                    }
                    else {
                        this.layoutParams.x = (-extraWidth) / 2
                    }
                }
            }
            else {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                // The collapsed height reuses the longest side.
                layoutParams.height = ScreenUtils().getLongestSide(windowManager.defaultDisplay)
                this.layoutParams.x = 0
            }
            // The new layout is pushed to the window only while attached.
            if (attached)
                windowManager.updateViewLayout(rootView, this.layoutParams)
        }


    }

    override fun setVolumeAlpha(alpha: Int) {
        // Maps 0–255 to 0–1 and caps at 0.9: 255 gives 0.9 and 102 gives 0.4; every row's clip
        // parent and the four buttons take the value.
        rowAlpha = min(alpha / 255f, 0.9f)
        for (row in rows)
            (row.slider.parent as View).alpha = rowAlpha
        ringerContainer.alpha = rowAlpha
        settingsParent.alpha = rowAlpha
        secondaryButton.alpha = rowAlpha
        vibrateButton.alpha = rowAlpha
    }

    override fun animateOut(): ViewPropertyAnimator? {
        val isLeft = gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.LEFT
        // Content slides toward its gravity side: left gravity uses minus the content width, any
        // other plus it. The method returns null, as the ValueAnimator kept in animator drives the
        // slide.
        val slideDistance = if (isLeft) -content.width else content.width

        // translationX is reset so the slide starts from the resting place.
        content.translationX = 0f
        // Kept in a field so onProgressChanged and setSliderThin can see that a hide is
        // running.
        animator = ValueAnimator.ofFloat(1f, 0f)
        animator!!.addUpdateListener { animation: ValueAnimator ->
            if (content == null) return@addUpdateListener
            val animationProgress = animation.animatedValue as Float
            val progress = Interpolators.standard.getInterpolation(animationProgress)

            // Scale follows the interpolated progress down to 0.76 and then holds: 0.9 gives 0.9,
            // 0.5 gives 0.76. Translation grows with the same progress to a full content width at
            // the end.
            val scale = MathUtils.constrain(progress, 1f - 0.24f, 1f)
            content.scaleX = scale
            content.scaleY = scale
            content.translationX = (1f - progress) * slideDistance
        }
        animator!!.duration = 350
        animator!!.addListener(object: Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Cleared first, so later checks see no hide running.
                animator = null
                // hideRequested is set only by setSliderThin just before it cancels this
                // animator. On Android, cancel() still reaches onAnimationEnd, so a hide cut short
                // by the slider dismisses the window at once.
                if (hideRequested) {
                    hideRequested = false
                    resetAfterHide = true
                    dismissNow()
                }
                else {
                    // hideDelayed means setSliderThin has started its own slide-back
                    // animation. After the 50 ms delay that path dismisses instead of resetting
                    // the rows.
                    handler.postDelayed({
                        if (hideDelayed) {
                            dismissNow()
                            resetAfterHide = true
                            return@postDelayed
                        }
                        resetRows()

                        // An expanded dialog is collapsed as the indicator collapses it, so the
                        // next show starts collapsed.
                        if (isExpanded) {
                            isExpanded = false
                            toggleExpanded()
                        }
                        // Cleared so a hide before any progress change does not leave it set for
                        // the next show.
                        animatingIn = false
                    }, 50)

                    // A hide with a wide slider and no pending reset records its time for
                    // animateIn's 600 ms check; otherwise the slider snaps wide and, after a
                    // reset, lastShownTime is zeroed.
                    if (!sliderThin && !resetAfterHide) {
                        lastShownTime = System.currentTimeMillis()
                    }
                    else
                    {
                        if (resetAfterHide) {
                            resetAfterHide = false
                            lastShownTime = 0
                        }
                        setSliderThin(false, animate = false)
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator!!.start()
        return null
    }

    override fun animateIn() {
        // A show within 600 ms of lastShownTime starts with the slider thin, set without
        // animation.
        if (System.currentTimeMillis() - lastShownTime <= 600) {
            setSliderThin(thin = true, animate = false)
        }
        animatingIn = true
        // Except on API 28 the starting offset is doubled, e.g. 300 px becomes 600 px, and the
        // content then slides from there to 0.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            content.translationX = content.translationX * 2
        }
        val startX = content.translationX
        content.scaleX = 0.72f
        content.scaleY = 0.72f
        animator = ValueAnimator.ofFloat(0f, 1f)
        animator!!.addUpdateListener { animation: ValueAnimator ->
            if (content == null) return@addUpdateListener
            // With showScale giving 0.5 the scale is 0.5 × 0.28 + 0.72 = 0.86.
            val progress = animation.animatedValue as Float
            // grows from 0.72 to full scale while sliding back into place
            val scale = Interpolators.showScale.getInterpolation(progress) * (1f - 0.72f) + 0.72f
            content.scaleX = scale
            content.scaleY = scale
            content.translationX = (1f - progress) * startX
        }
        animator!!.duration = 400
        animator!!.interpolator = Interpolators.standard
        animator!!.addListener(object: Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                animator = null
                // On API 29 and up the status slider's bounds become its system gesture exclusion
                // area through the reflected method, so statusRow must be set by then.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    gestureExclusionRects[0].set(statusRow.slider.left, statusRow.slider.top,
                        statusRow.slider.right, statusRow.slider.bottom)
                    exclusionRectsMethod.invoke(statusRow.slider, gestureExclusionRects)
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator!!.start()
    }

    /**
     * Three cases in order: an expanded dialog collapses by clicking the indicator, a pressed row
     * dismisses the dialog at once, and otherwise the base collapse runs.
     */
    override fun collapse() {
        if (isExpanded)
            indicator.callOnClick()
        else if (rowSelected)
            dismissNow()
        else
            super.collapse()
    }

    /**
     * Each icon getter returns two drawables whose second is named for the muted state where there
     * is one; voice and alarm repeat one drawable in both slots.
     */
    override val voiceIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_voice_ios,
            R.drawable.ic_volume_voice_ios)
    }

    override val vibrateIcon: Int get() {
        return R.drawable.ic_volume_ringer_vibrate_ios
    }

    override val mediaIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_media_ios,
            R.drawable.ic_volume_media_mute_ios)
    }

    override val alarmIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_alarm_ios,
            R.drawable.ic_volume_alarm_ios)
    }

    override val mediaBtIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_media_bt_aosp,
            R.drawable.ic_volume_media_bt_mute)
    }

    override val ringerIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_ringer_ios,
            R.drawable.ic_volume_ringer_mute_ios)
    }

    override val notificationIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_notification_ios,
            R.drawable.ic_volume_notification_mute_ios)
    }

    override val systemIcons: IntArray get() {
        return intArrayOf(R.drawable.ic_volume_system_aosp,
            R.drawable.ic_volume_system_mute_aosp)
    }

    override fun bindRow(row: SliderRow?) {
        super.bindRow(row)
        row!!
        // A labelResId of -1 means labelText is shown instead of a string resource. Any Throwable
        // here, such as a missing title view or resource, is dropped so binding still completes.
        if (row.info != null) {
            try {
                val title = row.container.findViewById<TextView>(R.id.slider_title)
                if (row.info!!.labelResId == -1) {
                    title.text = row.info!!.labelText
                }
                else
                    title.setText(row.info!!.labelResId)
            }
            catch (e: Throwable) {
            }

        }
    }

    /**
     * Acts only when the pressed state changes. The dim fades here only while collapsed, as
     * onExpandedChanged drives it when expanded; the row's title fades in while pressed and out on
     * release, so view must hold a slider_title view.
     */
    private fun setRowActive(view: View, active: Boolean) {
        if (rowSelected != active) {
            rowSelected = active
            if (!isExpanded) {
                animateDim(active)
            }
            view.findViewById<TextView>(R.id.slider_title).animate()
                .alpha(if (rowSelected) 1f else 0f)
        }
    }

    fun setSliderThin(thin: Boolean, animate: Boolean) {
        // Thin is refused while expanded, and a repeat of the current form does nothing. Without
        // animation the clip snaps to the target form; with it, the outline animator below moves
        // between the two forms.
        if (thin && isExpanded) return
        if (sliderThin == thin) return
        sliderThin = thin
        val clipView = statusRow.slider.parent as OutlineClipView
        if (!animate) {
            clipView.lockedWidth = applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, if (thin) 8 else 50).toInt()
            clipView.roundness =
                if (thin) applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f) else
                    applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f)
            if (expandable) {
                indicator.alpha = if (thin) 0f else 1f
            }
        }
        else {
            // Thinning with animation dismisses the dialog at once.
            if (sliderThin)
                dismissNow()

            if (attached) {
                // Content off its resting x means a show or hide is mid-slide: that animator is
                // cancelled with hideRequested raised, so its end dismisses at once, and a new
                // animator slides the content back from its current scale and offset.
                if (content.translationX != 0f) {
                    if (animator != null) {
                        hideRequested = true
                        animator!!.cancel()
                        animator = null
                    }
                    hideDelayed = true
                    val x = content.translationX
                    val startScale = content.scaleX
                    val anim  = ValueAnimator.ofFloat(0f, 1f)
                    anim.addUpdateListener(ScaleUpdateListener(this, startScale, x))
                    anim.addListener(AnimationEndResetListener(this))
                    anim.start()
                }
            }
            // The from and to values are the same two forms swapped. Example: thinning lerps
            // width 50→8 dp and radius 18→4 dp.
            val toWidth = if (thin) applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f)
                else applyDimension(TypedValue.COMPLEX_UNIT_DIP,50f)
            val fromWidth = if (thin) applyDimension(TypedValue.COMPLEX_UNIT_DIP,50f)
                else applyDimension(TypedValue.COMPLEX_UNIT_DIP,8f)
            val toRoundness = if (thin) applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f)
                else applyDimension(TypedValue.COMPLEX_UNIT_DIP,18f)
            val fromRoundness = if (thin) applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f)
                else applyDimension(TypedValue.COMPLEX_UNIT_DIP,4f)

            val outlineAnimator = ValueAnimator.ofFloat(0f, 1f)
            outlineAnimator.addUpdateListener { animation: ValueAnimator ->
                val progress = animation.animatedValue as Float
                // Example halfway through thinning: width lerp(50, 8, 0.5) = 29 dp and radius
                // lerp(18, 4, 0.5) = 11 dp, both in pixels.
                clipView.lockedWidth = MathUtils.lerp(fromWidth, toWidth, progress).toInt()
                clipView.roundness = MathUtils.lerp(fromRoundness, toRoundness, progress)
                clipView.invalidate()
                if (expandable)
                    // The indicator fades out as the slider thins and back in as it widens.
                    indicator.alpha = if (thin) 1 - progress else progress
            }
            outlineAnimator.interpolator = Interpolators.standard
            outlineAnimator.start()
        }
    }

    fun animateDim(expand: Boolean) {
        // Cancelling a running fade lets the new one start from the current alpha. The view turns
        // VISIBLE as a fade-in starts and GONE once a fade-out ends.
        iosDimView.animate().cancel()
        val animator = iosDimView.animate().alpha(if (expand) 1f else 0f)
        if (expand) {
            animator.withStartAction { iosDimView.visibility = VISIBLE }
        }
        else {
            animator.withEndAction { iosDimView.visibility = GONE }
        }
    }

    fun onExpandedChanged() {
        // The dim color follows the expanded state before the fade starts.
        iosDimView.setBackgroundColor(if (isExpanded) 0x61000000 else 0x29000000)
        animateDim(isExpanded)
        setActiveRow(pickStatusRow())
        ringerContainer.visibility = if (isExpanded) VISIBLE else GONE
        settingsParent.visibility = if (isExpanded) VISIBLE else GONE
        secondaryButton.visibility = if (isExpanded && hasSecondary)
                VISIBLE else GONE
        vibrateButton.visibility = if (isExpanded && secondaryVisible)
                VISIBLE else GONE
        if (isExpanded) {
            // Posted so widths are measured. y puts the ringer 16 dp below the status bar, with
            // content.y subtracted to cancel content's own offset. x centers it across the root:
            // with root 1080, content 300 and ringer 200 px it is 440 on the left side and 440 −
            // 780 = −340 on the right.
            ringerContainer.post {
                if (content == null) return@post
                val layoutRtl = gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.RIGHT
                val margin = applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16).toInt()
                ringerContainer.y = -content.y + ScreenUtils().getStatusBarHeight(context.resources) + margin
                val offsetX = -if (layoutRtl)  rootView.width - content.width else 0
                ringerContainer.x = (rootView.width - ringerContainer.width) / 2f + offsetX
            }
        }
    }
    /**
     * A fling reported with up false, while nothing animates, expands the dialog: handler message
     * 2 is removed first and settleRows runs after toggleExpanded.
     */
    val touchListener: View.OnTouchListener = object : View.OnTouchListener {

        private val flingDetector: FlingDetector = FlingDetector(
            context,
            object : FlingDetector.FlingListener {
                override fun onFling(up: Boolean) {
                    if (!up && !isAnimating) {
                        isExpanded = true
                        handler.removeMessages(2)
                        toggleExpanded()
                        settleRows()
                    }
                }
            })

        // Twice the platform's scaled slop; a scaled slop of 16 px gives a 32 px threshold.
        private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop * 2
        private var downY = 0f
        // Cleared once a vertical drag has been handed to the slider, so the rest of that gesture
        // skips the fling detector until ACTION_UP.
        private var allowFling = true

        override fun onTouch(v: View, event: MotionEvent): Boolean {

            // Runs for every event: a touch on a thin slider widens it and marks the row pressed,
            // a down on a wide slider marks it pressed, and an up releases it and thins the slider
            // again if this gesture widened it.
            if (sliderThin) {
                touchActive = true
                setSliderThin(thin = false, animate = true)
                setRowActive(v.parent.parent as View, true)
            }
            else if (event.action == MotionEvent.ACTION_DOWN) {
                touchActive = false
                setRowActive(v.parent.parent as View, true)
            }
            else if (event.action == MotionEvent.ACTION_UP) {
                setRowActive(v.parent.parent as View, false)
                if (touchActive)
                    setSliderThin(thin = true, animate = true)
            }

            // When expanded, events go to the slider's own handling only.
            if (isExpanded) {
                return false
            }
            if (event.action != MotionEvent.ACTION_UP) {
                if (!allowFling)
                    return false
                if (event.action == MotionEvent.ACTION_DOWN) {
                    downY = event.y
                    val slider = v as UltraSlider
                    slider.setTouchActive(true)
                    if (slider.touchHelperEnabled) {
                        slider.touchHelper!!.handleEvent(event)
                    }
                }
                else if (event.action == MotionEvent.ACTION_MOVE) {
                    // A vertical move of at least touchSlop, with x between v.x and v.right, hands
                    // the gesture to the slider: flinging is disabled, the velocity tracker is
                    // cleared, tracking starts, and false lets the slider take the events.
                    if (abs(downY - event.y) >= touchSlop)
                        if (event.x >= v.x &&
                            event.x <= v.right) {
                            allowFling = false
                            flingDetector.tracker?.clear()
                            val slider = v as UltraSlider
                            // vertical drag on the slider: hand the gesture over to the slider
                            (slider.onChangeListener as SliderChangeListener).onStartTrackingTouch(slider)
                            return false
                        }
                }
                // Other non-up events feed the fling detector and are consumed.
                flingDetector.onTouchEvent(event)
                return true
            }
            // ACTION_UP re-enables flinging for the next gesture, clears the slider's touch state
            // and lets the fling detector judge the release.
            allowFling = true
            val slider = v as UltraSlider
            slider.setTouchActive(false)
            return flingDetector.onTouchEvent(event)
        }
    }

    /**
     * Looked up once on first use, on API 29 and up in animateIn's end; NONE means the lazy has no
     * locking, so it must be read from one thread. getDeclaredMethod throws NoSuchMethodException
     * if View lacks the method.
     */
    val exclusionRectsMethod: Method by lazy(LazyThreadSafetyMode.NONE) {
        View::class.java.getDeclaredMethod("setSystemGestureExclusionRects", List::class.java)
    }

    /**
     * getRow reads owner.statusRow, so updateStatusRow must have run first.
     */
    companion object {
        // ScaleYResetRunnable's view: the status row, bumped at the end stops.
        @JvmStatic
        fun getRow(owner: IosSkinView) = IosVolumeRowView(owner.statusRow.container)
    }

}
