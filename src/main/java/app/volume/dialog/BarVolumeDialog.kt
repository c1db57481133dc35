/*
 * Draws the volume panel as a thin horizontal bar along the top edge of the screen, or the bottom
 * edge when atBottom is set, sized to the status or navigation bar height. A fling on that bar's
 * slider expands it into a stack of full rows with buttons and a dim backdrop. setupViews sizes
 * the window and, at the bottom, reverses row order. onRowsInitialized and updateRowOrder pick the
 * bar row through setStatusRow. updateExpandedState animates between the two looks through a
 * cached CardMotionAnimator, which setLandscape and updateRowOrder reset to null. Rotation
 * dismisses the dialog and posts StateRunnable to resize the window.
 */
package app.volume.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.media.AudioManager
import android.os.Build
import android.util.MathUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import androidx.core.view.get
import app.dialog.ui.Interpolators
import app.dialog.ui.VolumeDialogBase
import app.dialog.ui.VolumeDialogBase.SliderChangeListener
import app.dialog.ui.VolumeDialogBase.SliderRow
import app.dialog.ui.VolumeState
import app.gdpr.check.AppUtils
import app.gdpr.check.AppUtils.lastElement
import app.ui.motion.CardMotionAnimator
import app.ui.motion.FlingDetector
import app.ui.motion.FlingDetector.FlingListener
import app.util.DimenUtils
import com.logic.ultravolumepro.R
import com.welvelia.volume.volumedialog.ExpandableIndicator
import com.welvelia.volume.volumedialog.UltraSlider

class BarVolumeDialog(context: Context, volumeState: VolumeState?)
    : VolumeDialogBase(context, volumeState) {

    /**
     * setupViews reads this once to reverse the rows and swap the container's first two children,
     * so changing it after setupViews leaves that layout as it was.
     */
    @JvmField var atBottom = false
    /**
     * Status bar height for top placement, or navigation bar height at the bottom, in px, set by
     * updateStatusHeight. It is the collapsed card height, the touch band that collapses the
     * panel, and part of the margin the expanded card animates to.
     */
    private var insetHeight = 0
    /**
     * Longest real display side; StateRunnable uses it as the window height in portrait and as the
     * width in landscape.
     */
    private var screenHeight = 0
    /**
     * Set by updateStatusMargins: true only when leftInset or rightInset is nonzero.
     */
    private var hasCutoutInsets = false
    /**
     * Side margins that keep the collapsed top bar clear of a display cutout: 8 dp plus the cutout
     * extent, filled in by installCutoutListener.
     */
    private var leftInset = 0
    private var rightInset = 0
    /**
     * Horizontal gravity the caller asked for; only used to choose which side absorbs a cutout
     * that touches neither screen edge.
     */
    private var sideGravity = 0
    private var isLandscape = false
    /**
     * Set in setupViews when the real longest side minus the status bar fits within the app
     * display size. When it stays false, the bottom window is given a negative y offset.
     */
    private var fullyVisible = false
    /**
     * Remembers setSettingsEnabled, because settingsButton is kept GONE and only showRowViews
     * reveals it, and only while expanded.
     */
    private var settingsVisible = false
    /**
     * Built lazily in updateExpandedState for the current statusCardView. It is nulled whenever
     * the status row or orientation changes, so the next animation binds to the right card and
     * heights.
     */
    private var cardAnimator: CardMotionAnimator? = null
    /**
     * Icon tint for near-silent rows, derived from the accent in applyAccentColor; updateRowTint
     * switches between this and activeIconTint.
     */
    private lateinit var foregroundTint: ColorStateList
    private lateinit var activeIconTint: ColorStateList
    /**
     * Only created when there is more than one page, which is why later code checks isInitialized
     * before touching it.
     */
    private lateinit var dimView: View
    private lateinit var statusRow: SliderRow
    private lateinit var statusCardView: CardView
    /**
     * One listener instance that setStatusRow moves onto whichever slider is currently the bar.
     */
    private val statusTouchListener = RowTouchListener()

    override val notificationIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_notification, R.drawable.ic_volume_notification_mute)

    override val ringerIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_ringer_aosp, R.drawable.ic_volume_ringer_mute_aosp)

    override val layoutRes: Int
        get() = R.layout.volume_dialog_bars

    override val rowLayoutRes: Int
        get() = R.layout.volume_dialog_row_bars

    override val systemIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_system_aosp, R.drawable.ic_volume_system_mute_aosp)

    override val vibrateIcon: Int
        get() = R.drawable.ic_volume_ringer_vibrate_aosp

    override val alarmIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_alarm_aosp, R.drawable.ic_volume_alarm_mute_aosp)

    override val bluetoothIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_media_bt_aosp, R.drawable.ic_volume_media_bt_mute)

    /**
     * Both entries are the same drawable, so muting the voice stream leaves its icon unchanged.
     */
    override val voiceIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_voice_aosp, R.drawable.ic_volume_voice_aosp)

    override val mediaIcons: IntArray
        get() = intArrayOf(R.drawable.ic_volume_media_aosp, R.drawable.ic_volume_media_mute_aosp)

    /**
     * Returns the animator without starting it. At its start the expand indicator is flipped back
     * if the panel is expanded, and the expanded hide uses the STANDARD curve instead of HIDE.
     */
    override fun createHideAnimator(): ViewPropertyAnimator {
        val animator = dialogView.animate().setDuration(250L)
                .setInterpolator(if (isExpanded) Interpolators.STANDARD else Interpolators.HIDE)
                .withEndAction {
                    handler.postDelayed({
                        onHideAnimationEnd()
                        // Cleared only after onHideAnimationEnd has run, 50 ms past the end of the
                        // animation, and the panel collapsed as setLandscape collapses it.
                        if (isExpanded) {
                            isExpanded = false
                            updateExpandedState()
                        }
                    }, 50L)
                }
        animator.withStartAction {
            if (isExpanded) {
                (expandButton as ExpandableIndicator).setExpanded(false)
            }
        }
        return animator
    }

    /**
     * Slides the dialog back to translationY 0 over 300 ms; animateExpansion adds its part to the
     * same animator before it is started.
     */
    override fun animateExpand() {
        val animator = dialogView.animate().translationY(0f).setDuration(300L)
                .setInterpolator(Interpolators.STANDARD)
        animateExpansion(animator, false)
        animator.start()
    }

    override fun setupSliders() {
        super.setupSliders()
        // Gives the last page the expanded-row pose: growable, 16 dp side margins, 24 dp on the
        // side away from the screen edge. It starts hidden at alpha 0 and scaleX 0.3, the start
        // state updateExpandedState fades in from.
        val row = pages.lastElement()
        val padding = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f).toInt()

        row.slider.setGrowable(true)
        row.slider.setGrowFactor(1.04f)
        if (atBottom) {
            (row.view.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f).toInt()
        } else {
            (row.view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                    DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f).toInt()
        }

        (row.view.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = padding
        (row.view.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = padding

        row.view.alpha = 0f
        row.view.scaleX = 0.3f
    }

    override fun onRowsInitialized() {
        // The first page starts as the bar. Its icon takes the contrast tint: white on a dark
        // background, black on a light one.
        setStatusRow(pages[0])
        activeIconTint = if (AppUtils.isDarkColor(backgroundTint.defaultColor))
            ColorStateList.valueOf(Color.WHITE) else ColorStateList.valueOf(Color.BLACK)
        pages[0].icon.imageTintList = activeIconTint
    }

    override fun setupViews() {
        if (dialogWindow != null) {
            // Window height is the longest real side, so the same window covers the screen in
            // either orientation; FLAG_LAYOUT_NO_LIMITS lets it extend past the system bars.
            val sHeight = utils.getLongestSide(windowManager.defaultDisplay)
            screenHeight = sHeight
            val params = dialogWindow!!
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            params.height = sHeight
            if (atBottom) {
                val heightBelowStatusBar = sHeight - utils.getStatusBarHeight(context.resources)
                val point = Point()
                windowManager.defaultDisplay.getSize(point)
                // Compares the real height below the status bar with the longest app-usable side.
                // For example, 2400 real minus an 80 px status bar gives 2320; against an app area
                // of 2280 that is larger, so the window is offset by the navigation bar height.
                if (heightBelowStatusBar > if (point.y < point.x) point.x else point.y) {
                    dialogWindow!!.y = -utils.getNavigationBarHeight(context.resources)
                } else {
                    fullyVisible = true
                }
                // Children are re-added last page first, so pages[0] ends up nearest the bottom
                // edge; getStatusIndex returns pages.size - 1 for this layout.
                rowContainer.removeAllViews()
                var i = pages.size - 1
                while (i >= 0) {
                    rowContainer.addView(pages[i].view)
                    --i
                }

                // Move the second child of the content to the front
                val oldContainer = (dialogView as ViewGroup)[0] as ViewGroup
                val first = oldContainer[1]
                oldContainer.removeViewAt(1)
                oldContainer.addView(first, 0)
            }
        }

        // With a single page, only the slider orientation is set: there is no cutout handling, row
        // setup, dim layer or collapse-on-tap listener.
        if (pages.size == 1) {
            pages[0].slider.setHorizontal(true)
            return
        }

        // Cutout margins are only measured for the top bar.
        if (!atBottom) {
            installCutoutListener()
        }

        val startSpace = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f).toInt()
        val padding = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f).toInt()
        // Every row gets the hidden expanded pose here; setStatusRow later restores the bar row's
        // full visibility and zero margins.
        for (row in pages) {
            row.slider.setHorizontal(true)
            row.slider.setGrowFactor(1.04f)
            if (atBottom) {
                (row.view.layoutParams as ViewGroup.MarginLayoutParams).topMargin = padding
            } else {
                (row.view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = padding
            }
            setupRow(row, startSpace)
        }

        // A translucent black layer inserted at index 0 of the window view, so it draws under the
        // dialog. updateExpandedState ties its alpha to the card animation.
        dimView = View(context)
        dimView.visibility = View.GONE
        dimView.alpha = 0f
        dimView.setBackgroundColor(0x61000000)
        (windowView as ViewGroup).addView(dimView, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // Tapping outside the expanded rows collapses the panel and dismisses it
        rowContainer.setOnTouchListener { _, event ->
            if (isExpanded && event.action == MotionEvent.ACTION_DOWN) {
                // At the bottom, a touch below the bar row counts, and only while rowContainer has
                // no left padding. At the top, a touch inside the status-bar-high band at the top
                // counts.
                val belowStatus = atBottom && rowContainer.paddingLeft == 0 &&
                        event.y > statusRow.view.bottom
                if (belowStatus || (!atBottom && event.y < insetHeight)) {
                    expandButton.callOnClick()
                    // The click starts the collapse. The base dismiss follows 400 ms later so the
                    // collapse can play, and it bypasses this class's dismiss, which only clicks
                    // expandButton while isExpanded is true.
                    handler.postDelayed({ callSuperDismiss() }, 400L)
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    override fun updateRowOrder() {
        // The stack is not reshuffled while it is shown expanded.
        if (isExpanded) return
        val row = getActiveRow()
        // For music, children at the status index are popped and re-inserted at their natural
        // index until the music row sits there. For example, pages [M, B, C] shown as [B, M, C]: B
        // is re-added at index 1, giving [M, B, C], and the loop stops.
        if (row.stream == AudioManager.STREAM_MUSIC) {
            var childAt = rowContainer.getChildAt(getStatusIndex())
            while (childAt !== row.view) {
                rowContainer.removeView(childAt)
                val size = pages.size
                for (i in 0 until size) {
                    if (pages[i].view === childAt) {
                        rowContainer.addView(childAt, if (atBottom) pages.size - 1 - i else i)
                    }
                }
                childAt = rowContainer.getChildAt(getStatusIndex())
            }
        } else {
            // Any other stream is moved straight to the status index.
            rowContainer.removeView(row.view)
            rowContainer.addView(row.view, getStatusIndex())
        }
        // statusRow still refers to the outgoing row here. Its card gets the expanded-row look
        // back (hidden pose, 12 dp radius, elevation equal to the radius, panel height) before the
        // new row takes over.
        if (::statusCardView.isInitialized) {
            setupRow(statusRow, DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f).toInt())
            statusCardView.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics)
            statusCardView.elevation = statusCardView.radius
            statusCardView.layoutParams.height = context.resources
                    .getDimension(R.dimen.volume_dialog_panel_height_bars).toInt()
        }
        setStatusRow(row)
        // The old animator was bound to the previous card.
        cardAnimator = null
    }

    override fun onHideRequested() {
        super.onHideRequested()
        // Goes through this class's dismiss, so an expanded panel collapses instead of closing.
        dismiss()
    }

    override fun applyBackgroundColor(background: Int) {
        super.applyBackgroundColor(background)
        // White icons on a dark background, black on a light one.
        activeIconTint = if (AppUtils.isDarkColor(background))
            ColorStateList.valueOf(Color.WHITE) else ColorStateList.valueOf(Color.BLACK)
        updateColors(backgroundTint.defaultColor, 0, 0, null)
    }

    override fun applyAccentColor(accent: Int) {
        super.applyAccentColor(accent)
        // Below 0.025 luminance the accent is passed to adjustLightness with 70, below 0.1 with
        // 46, otherwise with -50. A pure black accent (luminance 0) therefore takes 70.
        val luminance = ColorUtils.calculateLuminance(accent)
        foregroundTint = ColorStateList.valueOf(
                if (luminance >= 0.025f) {
                    if (luminance < 0.1f) AppUtils.adjustLightness(accent, 46)
                    else AppUtils.adjustLightness(accent, -50)
                } else {
                    AppUtils.adjustLightness(accent, 70)
                })
        secondaryButton.imageTintList = iconTint
        ringerIcon.imageTintList = iconTint
        // The side buttons take the panel's background tint so they match it.
        secondaryButton.backgroundTintList = panel.backgroundTintList
        ringerButton.backgroundTintList = panel.backgroundTintList
        updateColors(0, accent, 0, null)
    }

    override fun setGravityFlags(value: Int) {
        // The requested value is only stored. Super always receives top or bottom plus
        // centre-horizontal, and the cutout is re-measured when insets were found, since the side
        // choice may differ.
        sideGravity = value
        if (hasCutoutInsets) {
            installCutoutListener()
        }
        super.setGravityFlags((if (!atBottom) Gravity.TOP else Gravity.BOTTOM) or Gravity.CENTER_HORIZONTAL)
    }

    override fun addToContainer(view: View) {
        if (atBottom) {
            // At the bottom, views go in front so they sit above the reversed rows.
            getContainer()?.addView(view, 0)
        } else {
            getContainer()!!.addView(view)
        }
    }

    override fun onStateChanged(state: Int) {}

    override fun onSetIcons(icons: IntArray) {
        super.onSetIcons(icons)
        // Expansion is triggered by a fling on the bar; expandButton stays hidden but is still
        // clicked from code to collapse.
        expandButton.visibility = View.GONE
    }

    override fun setSettingsEnabled(enabled: Boolean) {
        super.setSettingsEnabled(enabled)
        settingsVisible = enabled
        // Kept GONE here; showRowViews shows it only when settingsVisible is set and the panel is
        // expanded.
        settingsButton.visibility = View.GONE
    }

    override fun applyOffsetMargin(layoutParams: ViewGroup.MarginLayoutParams) {
        if (atBottom) {
            // 16 dp on whichever edge the dialog is anchored to.
            layoutParams.bottomMargin = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f).toInt()
        } else {
            layoutParams.topMargin = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f).toInt()
        }
    }

    /**
     * Runs both directions from the current isExpanded, so callers set the flag first.
     */
    override fun updateExpandedState() {
        if (pages.isEmpty()) return
        // The end values are the panel height and a 12 dp radius and elevation, the same look
        // updateRowOrder gives a non-status card.
        if (cardAnimator == null) {
            val dimension = context.resources.getDimension(R.dimen.volume_dialog_panel_height_bars)
            val radius = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f)
            val elevation = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f)
            cardAnimator = CardMotionAnimator(statusCardView, endHeight = dimension,
                    endRadius = radius, endElevation = elevation, interpolator = Interpolators.STANDARD)
        }
        statusRow.slider.setGrowable(isExpanded)
        setCollapsed(!isExpanded)
        if (isExpanded) {
            // While expanded, window touches go to OutsideCollapseTouchListener; otherwise the
            // base outsideTouchListener handles them.
            windowView.setOnTouchListener(OutsideCollapseTouchListener(this))
        } else {
            windowView.setOnTouchListener(outsideTouchListener)
        }
        val params = statusRow.view.layoutParams as ViewGroup.MarginLayoutParams
        // Full width means the bar spans the screen with no inset margins: either no cutout insets
        // were found, or the device is in landscape.
        val fullWidth = !hasCutoutInsets || isLandscape
        val margin = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f)
        // value runs from 0 (bar) to 1 (expanded). With insetHeight 63 px and margin 42 px, the
        // edge margin is 105 px at 1 and 52 px at 0.5. Side margins move from 0 or the cutout
        // insets to 16 dp, and the dim alpha follows value.
        val animator = cardAnimator!!.createAnimator(isExpanded) { value: Float ->
            if (atBottom) {
                params.bottomMargin = ((insetHeight + margin) * value).toInt()
            } else {
                params.topMargin = ((insetHeight + margin) * value).toInt()
            }
            if (fullWidth) {
                val sideMargin = MathUtils.lerp(0f, margin, value).toInt()
                params.leftMargin = sideMargin
                params.rightMargin = sideMargin
            } else {
                params.leftMargin = MathUtils.lerp(leftInset.toFloat(), margin, value).toInt()
                params.rightMargin = MathUtils.lerp(rightInset.toFloat(), margin, value).toInt()
            }
            if (::dimView.isInitialized) dimView.alpha = value
        }
        if (isExpanded) {
            // Views are made visible first so the fades below are seen.
            showRowViews()
            // Each other visible row fades in 30 ms after the previous one, then the buttons
            // follow. With 3 rows the rows start at 0, 30 and 60 ms, ringer at 120, secondary at
            // 150, and extra and settings both at 180.
            var i = 0
            for (row in pages) {
                if (row != statusRow && row.view.visibility == View.VISIBLE) {
                    val delay = i * 30L
                    row.icon.animate().alpha(1f).setStartDelay(delay)
                    row.view.animate().alpha(1f).scaleX(1f).setDuration(150L).setStartDelay(delay)
                    i++
                }
            }
            ringerButton.animate().alpha(1f).setStartDelay((i + 1) * 30L)
            secondaryButton.animate().alpha(1f).setStartDelay((i + 2) * 30L)
            if (extraButtonEnabled) {
                extraButton.animate().alpha(1f).setStartDelay((i + 3) * 30L)
            }
            val settingsAnimator = settingsButton.animate().alpha(1f)
            i += 3
            settingsAnimator.setStartDelay(i * 30L)
        } else {
            // Buttons fade first. The rows then fade in reverse page order from 60 ms, 30 ms
            // apart, back to the hidden pose.
            ringerButton.animate().alpha(0f).setDuration(200L).setStartDelay(30L)
            secondaryButton.animate().alpha(0f).setDuration(200L).setStartDelay(0L)
            if (extraButtonEnabled) {
                extraButton.animate().alpha(0f).setDuration(200L).setStartDelay(0L)
            }
            settingsButton.animate().alpha(0f).setDuration(200L).setStartDelay(0L)
            var i = 2
            for (index in AppUtils.reversedRange(pages.indices)) {
                val row = pages[index]
                if (row != statusRow && row.view.visibility == View.VISIBLE) {
                    val delay = i * 30L
                    row.icon.animate().alpha(0f).setStartDelay(delay)
                    row.view.animate().alpha(0f).scaleX(0.3f).setDuration(200L).setStartDelay(delay)
                    i++
                }
            }
            // Buttons, titles and dim stay visible until the last visible row's fade ends (started
            // here, as the one status row has no fade to start it); showRowViews then hides them
            // because isExpanded is already false.
            getAnimatedRow().view.animate().withEndAction { showRowViews() }.start()
            // The card shrinks only after the row fades have had time to run.
            animator.startDelay = 280L
        }
        animator.start()
    }

    override fun onFocusChanged(pos: Int) {}

    /**
     * Orientation changes always take the dialog down. An expanded panel is collapsed first, and
     * setLandscape runs again 300 ms later through StateRunnable state 0.
     */
    override fun setLandscape(landscape: Boolean) {
        isLandscape = landscape
        if (isExpanded) {
            isExpanded = false
            updateExpandedState()
            handler.postDelayed(StateRunnable(0, this, landscape), 300L)
            super.dismiss()
        } else if (isShowing) {
            super.dismiss()
        }
        // Bar heights differ by orientation; the navigation bar value is halved in landscape.
        updateStatusHeight()
        if (!atBottom) {
            updateStatusMargins(landscape)
        }
        cardAnimator = null
        // Posted so the window resize in StateRunnable state 1 runs after the panel's pending
        // layout.
        panel.post(StateRunnable(1, this, landscape))
    }

    override fun dismiss() {
        // While expanded, dismiss only collapses; another call is needed to close.
        if (isExpanded) {
            expandButton.callOnClick()
            return
        }
        super.dismiss()
    }

    override fun setNavigationBarVisible(visible: Boolean) {
        super.setNavigationBarVisible(visible)
        if (visible) {
            controller.needsRefresh = true
        }
    }

    override fun updateRowState(row: SliderRow?) {
        super.updateRowState(row)
        val state = row!!.state
        if (state != null) {
            try {
                // A nameRes of -1 means the row uses the plain name string instead of a resource.
                if (state.nameRes == -1) {
                    row.view.findViewById<TextView>(R.id.slider_title).text = state.name
                } else {
                    row.view.findViewById<TextView>(R.id.slider_title).setText(state.nameRes)
                }
            } catch (e: Throwable) {
            }
        }
    }

    override fun updateRowTint(row: SliderRow?, enabled: Boolean, level: Int) {
        super.updateRowTint(row, enabled, level)
        // The slider is re-enabled whatever the enabled argument says.
        row!!.slider.isEnabled = true
        // The level as a percentage of max is compared with 0.12. With max 100, level 0 gives 0
        // and takes foregroundTint, while level 1 gives 1.0 and takes activeIconTint.
        val tint = if ((level * 100).toFloat() / row.slider.max <= 0.12f) foregroundTint else activeIconTint
        // Skips the set when the same tint instance is already applied.
        if (tint !== row.icon.imageTintList) {
            row.icon.imageTintList = tint
        }
    }

    /**
     * Puts the row in the collapsed bar look: not growable, no side margins, fully shown, square
     * card with 6 dp elevation, status height, cutout margins. It also moves the shared touch
     * listener onto its slider.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setStatusRow(row: SliderRow) {
        statusRow = row
        statusRow.slider.setGrowable(false)
        (statusRow.view.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 0
        (statusRow.view.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = 0
        statusRow.view.alpha = 1f
        statusRow.view.scaleX = 1f
        statusCardView = statusRow.view.findViewById(R.id.volume_row_slider_frame) as CardView
        statusCardView.radius = 0f
        statusCardView.elevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics)
        updateStatusHeight()
        updateStatusMargins(isLandscape)
        statusRow.slider.setOnTouchListener(statusTouchListener)
    }

    fun getStatusIndex(): Int {
        // Matches the order setupViews builds: the last child at the bottom, the first at the top.
        return if (atBottom) pages.size - 1 else 0
    }

    /**
     * Requires API 28+. The one-shot listener removes itself and then reads the root window insets
     * once the dialog is laid out. Only the first cutout rectangle is used.
     */
    fun installCutoutListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        dialogView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @SuppressLint("NewApi")
            override fun onGlobalLayout() {
                dialogView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val displayCutout = dialogView.rootWindowInsets.displayCutout
                if (displayCutout != null) {
                    val inset = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f).toInt()
                    leftInset = inset
                    rightInset = inset
                    val rect = displayCutout.boundingRects[0]
                    val display = windowManager.defaultDisplay
                    // Cutout touching the left or right screen edge: (left extra, right extra)
                    val sides: Pair<Int, Int>? = if (rect.left <= 0) {
                        Pair(rect.right, 0)
                    } else {
                        val point = Point()
                        display.getRealSize(point)
                        if (rect.right >= point.x) Pair(0, point.x - rect.left) else null
                    }
                    if (sides != null) {
                        if (sides.first == 0) {
                            rightInset += sides.second
                        } else {
                            leftInset += sides.first
                        }
                    } else {
                        // A centred cutout, such as 480..600, adds its right coordinate (600) to
                        // the side opposite the requested gravity.
                        if ((sideGravity and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                            rightInset += rect.right
                        } else {
                            leftInset += rect.right
                        }
                    }
                    // The measured insets are always applied here, regardless of orientation.
                    updateStatusMargins(false)
                }
            }
        })
    }

    /**
     * The hidden expanded-row pose with offset side margins. The touch listener is cleared so only
     * the bar's slider reacts to flings.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupRow(page: SliderRow, offset: Int) {
        page.slider.setGrowable(true)
        (page.view.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = offset
        (page.view.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = offset
        page.view.alpha = 0f
        page.view.scaleX = 0.3f
        page.slider.setOnTouchListener(null)
    }

    /**
     * The card only exists after setStatusRow, so the first call may set insetHeight alone.
     */
    fun updateStatusHeight() {
        insetHeight = if (!atBottom) {
            utils.getStatusBarHeight(context.resources)
        } else {
            utils.getNavigationBarHeight(context.resources)
        }
        if (::statusCardView.isInitialized) {
            statusCardView.layoutParams.height = insetHeight
        }
    }

    /**
     * Applies visibility from isExpanded once animations settle. Titles, buttons and the dim layer
     * are shown only while expanded.
     */
    fun showRowViews() {
        refreshRow(getActiveRow())
        if (::dimView.isInitialized) dimView.visibility = if (isExpanded) View.VISIBLE else View.GONE
        secondaryButton.visibility = if (isExpanded) View.VISIBLE else View.GONE
        ringerButton.visibility = if (isExpanded) View.VISIBLE else View.GONE
        extraButton.visibility = if (extraButtonEnabled && isExpanded) View.VISIBLE else View.GONE
        settingsButton.visibility = if (settingsVisible && isExpanded) View.VISIBLE else View.GONE
        for (row in pages) {
            row.view.findViewById<TextView>(R.id.slider_title).visibility =
                    if (isExpanded) View.VISIBLE else View.GONE
        }
    }

    fun updateStatusMargins(fullWidth: Boolean) {
        // With no insets only the flag is cleared; the existing margins are left as they are.
        if (leftInset == 0 && rightInset == 0) {
            hasCutoutInsets = false
            return
        }
        hasCutoutInsets = true
        if (fullWidth) {
            (statusRow.view.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 0
            (statusRow.view.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = 0
            statusCardView.radius = 0f
        } else {
            (statusRow.view.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = leftInset
            (statusRow.view.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = rightInset
            statusCardView.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics)
        }
        // The layout params were changed in place, so a new layout pass is requested.
        statusRow.view.requestLayout()
    }

    override fun getContainer(): ViewGroup? {
        return panel as ViewGroup?
    }

    /**
     * Reaches the base dismiss, skipping this class's collapse-on-dismiss.
     */
    private fun callSuperDismiss() {
        super.dismiss()
    }

    /**
     * On the bar's slider, tells a fling that expands the panel apart from a horizontal drag that
     * changes the volume.
     */
    private inner class RowTouchListener : View.OnTouchListener {
        private var downX = 0f
        private val gestureDetector = FlingDetector(context, object : FlingListener {
            override fun onFling(direction: Boolean) {
                // Only a fling with direction true expands, and not while the dialog is being
                // dismissed. Handler message 2 is dropped and the timeout is rescheduled.
                if (direction && !isDismissing) {
                    isExpanded = true
                    handler.removeMessages(2)
                    updateExpandedState()
                    rescheduleTimeout()
                }
            }
        })
        /**
         * Twice the system slop, so small horizontal jitter still counts as a fling attempt.
         */
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop * 2
        /**
         * Cleared once a drag is handed to the slider, and set again on ACTION_UP.
         */
        private var isStatusDragEnabled = true

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // When expanded, the slider handles touches itself.
            if (isExpanded) return false

            if (event.action != MotionEvent.ACTION_UP) {
                if (!isStatusDragEnabled) return false

                if (event.action == MotionEvent.ACTION_DOWN) {
                    downX = event.x
                    val slider = v as UltraSlider
                    // The down event goes to the touch helper when it is enabled.
                    if (slider.touchHelperEnabled) {
                        slider.touchHelper!!.onTouchEvent(event)
                    }
                } else if (event.action == MotionEvent.ACTION_MOVE &&
                        Math.abs(downX - event.x) >= touchSlop &&
                        event.y <= v.bottom && event.y >= v.top) {
                    // Horizontal drag: hand the gesture over to the slider
                    isStatusDragEnabled = false
                    gestureDetector.tracker?.clear()
                    val slider = v as UltraSlider
                    (slider.onChangeListener as SliderChangeListener).onStartTracking(slider)
                    return false
                }
                // Events are consumed here, so the slider does not move while a possible fling is
                // tracked.
                gestureDetector.onTouchEvent(event)
                return true
            }

            // On ACTION_UP the slider gets the event only when the detector does not consume it.
            isStatusDragEnabled = true
            return gestureDetector.onTouchEvent(event)
        }
    }

    private class StateRunnable(
            private val state: Int,
            private val dialog: Any?,
            private val landscape: Boolean
    ) : Runnable {
        /**
         * State 0 repeats setLandscape; state 1 resizes the window for the current orientation.
         */
        override fun run() {
            if (state != 0) {
                if (state != 1) {
                    throw NullPointerException()
                }
                val target = dialog as BarVolumeDialog
                val params = target.dialogWindow
                if (params != null) {
                    if (landscape) {
                        // In landscape the panel gets 64 dp side margins and the window is as wide
                        // as the longest side. For example, 2400 against a window view 2280 wide
                        // gives extra 120: with ROTATION_90, x becomes 60 and the right margin
                        // grows by 120, otherwise x is -60 and the left margin grows.
                        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64f,
                                Resources.getSystem().displayMetrics).toInt()
                        (target.panel.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = margin
                        (target.panel.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = margin
                        params.width = target.screenHeight
                        params.height = WindowManager.LayoutParams.MATCH_PARENT
                        val extra = params.width - target.windowView.width
                        if (extra > 0) {
                            if (target.windowManager.defaultDisplay.rotation == Surface.ROTATION_90) {
                                params.x = extra / 2
                                (target.panel.layoutParams as ViewGroup.MarginLayoutParams).rightMargin += extra
                            } else {
                                params.x = -extra / 2
                                (target.panel.layoutParams as ViewGroup.MarginLayoutParams).leftMargin += extra
                            }
                        }
                        if (target.atBottom) {
                            params.y = 0
                        }
                    } else {
                        // In portrait the width and margins are reset. A bottom window that is not
                        // fully visible is offset by minus the navigation bar height.
                        params.width = WindowManager.LayoutParams.MATCH_PARENT
                        params.height = target.screenHeight
                        params.x = 0
                        (target.panel.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 0
                        (target.panel.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = 0
                        if (target.atBottom && !target.fullyVisible) {
                            params.y = -target.insetHeight
                        }
                    }
                    // When the dialog is not showing, only the stored params change.
                    if (target.isShowing) {
                        target.windowManager.updateViewLayout(target.windowView, target.dialogWindow)
                    }
                }
                return
            }
            (dialog as BarVolumeDialog).setLandscape(landscape)
        }
    }

    companion object {
        /**
         * One instance shared by all dialogs.
         */
        private val utils = ScreenUtils()
    }
}
