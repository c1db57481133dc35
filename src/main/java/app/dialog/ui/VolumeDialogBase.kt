package app.dialog.ui

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.media.AudioManager
import android.media.AudioSystem
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import app.gdpr.check.AppUtils
import app.telvolor.TelvoLorController
import com.logic.ultravolumepro.R
import com.welvelia.volume.volumedialog.CaptionsToggleImageButton
import com.welvelia.volume.volumedialog.UltraSlider

/**
 * Base of the volume dialog skins. A skin names its two layouts and its icons and reacts through
 * the open hooks; the base builds the window from the dialog layout and one row layout per
 * stream, binds the rows to the volume model, and shows (handler message 1), dismisses
 * (message 2, also after [timeout]) and rechecks (message 4) the dialog.
 *
 * The constructor only keeps its arguments. The views are built on the first updateTheme,
 * setSkin or reloadLayout, once the skin's own fields are set. [controller] stays uninitialised
 * for a preview built with a null state.
 */
abstract class VolumeDialogBase(@JvmField val context: Context, state: VolumeState?) {

    lateinit var controller: VolumeState
    val themeContext: Context get() = context
    lateinit var serviceHolder: VolumeState
    // A preview (built with no state) reads the display through it too, but adds no window.
    @JvmField var windowManager: WindowManager = context.getSystemService(WindowManager::class.java)
    private val windowed: Boolean get() = ::controller.isInitialized
    @JvmField val handler: Handler = DialogHandler()
    @JvmField var active = false
    @JvmField var hidden = true
    @JvmField var oppoLike = false
    @JvmField var realmeSdk29 = false

    // The window fills the screen: a tap outside the panel lands on its root and dismisses.
    @JvmField val layoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
        AppUtils.overlayWindowType(),
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
        PixelFormat.TRANSLUCENT
    )
    // The window's params (none in a preview).
    val dialogWindow: WindowManager.LayoutParams? get() = if (windowed) layoutParams else null
    val windowParams: WindowManager.LayoutParams? get() = layoutParams

    @JvmField val callback: VolumeServiceHolder.Callback = object : VolumeServiceHolder.Callback {
        override fun onStateChanged(state: VolumeState) {
            volumeState = state
            refreshState()
        }

        override fun onShowRequested() {
            showH()
        }

        // Every setting is read again: night mode may switch the colours.
        override fun onConfigurationChanged() {
            if (built) updateTheme(null)
        }
    }

    // Views. Those a layout leaves out stay uninitialised.
    lateinit var dialogView: ViewGroup
    lateinit var contentView: View
    lateinit var panel: View
    lateinit var parentContainer: ViewGroup
    lateinit var rowContainer: ViewGroup
    lateinit var backgroundView: View
    lateinit var expandIndicator: ImageView
    // The arrow that expands the skins that show the expand button only while expanded (Emui).
    lateinit var arrowIcon: ImageView
    lateinit var volumeIcon: ImageView
    lateinit var primaryRow: View
    lateinit var secondaryRow: View
    lateinit var extraButton: ImageView
    lateinit var ringerRowIcon: View
    lateinit var bottomCard: View
    lateinit var settingsPanel: View
    // The ringer button's container. Ios draws it outside the panel while expanded, where only
    // ClickOrDismissTouchListener can forward a tap to it.
    lateinit var anchorView: View
    // The clip skins' (aosp, ancient) outline clip: the panel, locked to the collapsed width.
    lateinit var outlineClip: View
    lateinit var clipView: View
    lateinit var vibrateButton: ImageView
    val rootView: View get() = dialogView
    val windowView: View get() = dialogView
    val touchTarget: View get() = dialogView
    val dialogContainer: View get() = contentView
    val cardView: View get() = backgroundView
    val rowsContainer: ViewGroup get() = rowContainer
    val expandedContainer: View get() = clipView
    val outlineView: View get() = clipView
    val panelView: View get() = clipView
    val expandButton: ImageView get() = expandIndicator
    val icon: ImageView get() = volumeIcon
    val mainIcon: View get() = primaryRow
    val secondaryIcon: ImageView get() = secondaryRow as ImageView
    lateinit var footerView: View
    lateinit var headerView: View
    val ringerButton: ImageView get() = volumeIcon
    val extraView: View get() = extraButton
    lateinit var expandIcon: View
    // The realme skin's layout for its SDK 29 devices.
    val useAltLayout: Boolean get() = realmeSdk29
    // The ring stream has a row of its own.
    val ringerRowMode: Boolean get() = AudioManager.STREAM_RING in streamIds
    val showExpandButton: Boolean get() = ::expandIndicator.isInitialized
    val ringerIcon: ImageView get() = volumeIcon
    // The cOS skin's cards: the sliders' and the buttons' (two children: collapsed, expanded).
    lateinit var sliderCard: View
    lateinit var buttonCard: ViewGroup
    val settingsButton: View get() = primaryRow
    val secondaryButton: ImageView get() = secondaryRow as ImageView
    val settingsIcon: View get() = primaryRow
    val rowBackgroundView: View get() = backgroundView
    val content: View get() = contentView
    val containerView: View get() = rowContainer
    val indicator: ImageView get() = expandIndicator
    val ringerContainer: View get() = anchorView
    val hasSecondary: Boolean get() = hasSecondaryRow
    val ringerCard: View get() = backgroundView
    val settingsContainer: ImageView get() = primaryRow as ImageView
    val hasSettings: Boolean get() = ::settingsPanel.isInitialized
    // Its getter would clash with getContainer().
    @get:JvmName("getRowsViewGroup") val container: ViewGroup get() = rowContainer
    val outsideView: View get() = dialogView
    val hostView: View get() = dialogView
    var hasSecondaryRow = false
    val hasSecondaryIcon: Boolean get() = hasSecondaryRow
    val expandToggle: ImageView get() = expandIndicator
    val toggleButton: View get() = expandIndicator
    val sliderIcon: ImageView get() = expandIndicator
    val iconView: View get() = volumeIcon
    val actionButton: ImageView get() = primaryRow as ImageView
    val closeButton: ImageView get() = primaryRow as ImageView
    val toggleIcon: ImageView get() = secondaryRow as ImageView
    val foregroundIcon: ImageView get() = secondaryRow as ImageView
    val muteIcon: ImageView get() = secondaryRow as ImageView
    val showToggle: Boolean get() = hasSecondaryRow
    val hasForeground: Boolean get() = hasSecondaryRow
    // A view under the panel that counts as part of it for a touch outside; none by default.
    @JvmField var footer: View? = null
    // The gesture strip's attach listener (GestureOverlayController): each new dialog view gets it.
    @JvmField var rootAttachListener: View.OnAttachStateChangeListener? = null
    // Taps outside the panel reach the window root's click listener, so by default the root has
    // no touch listener.
    val defaultTouchListener: View.OnTouchListener? get() = null

    // State.
    var volumeState: VolumeState? = null
    val ringerState: VolumeState? get() = volumeState
    val streamState: VolumeState? get() = volumeState
    @JvmField val sliderRows = ArrayList<SliderRow>()
    val pages: List<SliderRow> get() = sliderRows
    val rows: List<SliderRow> get() = sliderRows
    val hiddenSliders: List<SliderRow> get() = extraRows
    val defaultStream: Int get() = findSelectedRow()?.stream ?: AudioManager.STREAM_MUSIC
    var streamIds: IntArray = intArrayOf(AudioManager.STREAM_MUSIC)
    val activeStreams: IntArray get() = streamIds
    val streamTypes: IntArray get() = streamIds
    val activeStream: Int get() = volumeState?.activeStream ?: -1
    val focusStream: Int get() = activeStream
    val sliderStreams: IntArray get() = streamIds
    // The stream of the selected row.
    val activeStreamType: Int get() = findSelectedRow()?.stream ?: AudioManager.STREAM_MUSIC
    // Rows of remote media sessions (streams from 100 up), after those of [streamIds].
    val extraRows: List<SliderRow> get() = sliderRows.filter { it.stream >= 100 }
    private val sessionStreams: List<Int>
        get() = volumeState?.streams?.let { s -> (0 until s.size()).map { s.keyAt(it) }.filter { it >= 100 } }.orEmpty()
    @JvmField var expanded = false
    var isExpanded: Boolean
        get() = expanded
        set(value) {
            expanded = value
        }
    var expandedMode: Boolean
        get() = expanded
        set(value) {
            expanded = value
        }
    @JvmField var animating = false
    val isAnimating: Boolean get() = animating
    val shouldVibrate: Boolean get() = volumeState?.mode == AudioManager.RINGER_MODE_VIBRATE
    @JvmField var captionsPending = false
    var isShowing = false
    val isVisible: Boolean get() = isShowing
    val attached: Boolean get() = windowAdded
    // The hide animation runs: the window is still up.
    val isDismissing: Boolean get() = !isShowing && windowAdded

    // Colours and settings.
    @JvmField var accentColor: ColorStateList = ColorStateList.valueOf(0)
    val colors: ColorStateList get() = accentColor
    val accentTint: ColorStateList get() = accentColor
    var backgroundTint: ColorStateList = ColorStateList.valueOf(0)
    var defaultIconTint: ColorStateList = ColorStateList.valueOf(Color.WHITE)
    val iconTint: ColorStateList get() = defaultIconTint
    // Icons of muted streams: the icon tint, half transparent.
    val mutedTint: ColorStateList get() = defaultIconTint.withAlpha(0x80)
    val textTint: ColorStateList get() = defaultIconTint
    val textColor: ColorStateList get() = defaultIconTint
    val normalTint: ColorStateList get() = defaultIconTint
    val titleTint: ColorStateList get() = defaultIconTint
    val defaultTint: ColorStateList get() = defaultIconTint
    @JvmField var gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
    val layoutDirection: Int get() = gravity
    val panelGravity: Int get() = gravity
    val dialogGravity: Int get() = gravity
    val gravityFlags: Int get() = gravity
    var timeout = 3000
    var sliderHeight = 0
    var startExpanded = false
    var showMediaOutput = true
        set(value) {
            field = value
            if (built) setExpandedFlag(extraButtonEnabled)
        }
    // The media-output entry of the skins that have one (extraButton) opens the output chooser.
    val extraButtonEnabled: Boolean get() = showMediaOutput && ::extraButton.isInitialized
    var outputChooser: TelvoLorController? = null
    var vibrateAtLimit = false
    @JvmField var landscape = false
    var wave: UltraSlider.Wave? = null
    private var backgroundColor = 0
    private var transparency = 255
    private var controllerOffset = 0
    private var onlySlide = false
    private var dimBehind = false
    private var useGradient = false
    private var animateGradient = false
    private var gradientAnimator: GradientAnimator? = null
    private var windowAdded = false
    private var layoutTopMargin = 0

    // Media card.
    @JvmField var mediaView: View? = null
    @JvmField var mediaGravity = Gravity.CENTER_VERTICAL

    // The skin's layouts and its [normal, muted] icon pairs. A skin overrides one spelling of
    // each; every spelling defaults to the next, so the base reads the first.
    open val dialogLayout: Int get() = layoutRes
    open val layoutRes: Int get() = layoutResId
    open val layoutResId: Int get() = getLayoutId()
    open fun getLayoutId(): Int = layoutRes()
    open fun layoutRes(): Int = 0
    // Read for each row it inflates.
    open val rowLayout: Int get() = rowLayoutRes
    open val rowLayoutRes: Int get() = rowLayoutResId
    open val rowLayoutResId: Int get() = rowLayoutId
    open val rowLayoutId: Int get() = rowLayoutRes()
    open fun rowLayoutRes(): Int = 0
    open val ringerIcons: IntArray get() = ringerIcons() ?: intArrayOf()
    open fun ringerIcons(): IntArray? = null
    open val mediaIcons: IntArray get() = mediaIcons() ?: intArrayOf()
    open fun mediaIcons(): IntArray? = null
    open val systemIcons: IntArray get() = systemIcons() ?: intArrayOf()
    open fun systemIcons(): IntArray? = null
    open val voiceIcons: IntArray get() = voiceIcons() ?: intArrayOf()
    open fun voiceIcons(): IntArray? = null
    open val notificationIcons: IntArray get() = notificationIcons() ?: intArrayOf()
    open fun notificationIcons(): IntArray? = null
    open val alarmIcons: IntArray get() = sliderIcons
    open val sliderIcons: IntArray get() = alarmIcons() ?: intArrayOf()
    open fun alarmIcons(): IntArray? = null
    open val bluetoothIcons: IntArray get() = mediaBtIcons
    open val mediaBtIcons: IntArray get() = getBtScoIcons()
    open fun getBtScoIcons(): IntArray = getHeadsetIcons()
    open fun getHeadsetIcons(): IntArray = bluetoothIcons() ?: intArrayOf()
    open fun bluetoothIcons(): IntArray? = null
    open val vibrateIcon: Int get() = getRingerVibrateIcon()
    open fun getRingerVibrateIcon(): Int = vibrateIcon()
    open fun vibrateIcon(): Int = 0
    // Space between rows, px.
    open val rowSpacing: Int get() = sliderSpacing
    open val sliderSpacing: Int get() = getDefaultVolume()
    open fun getDefaultVolume(): Int = 0

    private val built: Boolean get() = ::dialogView.isInitialized
    private val holder: VolumeServiceHolder? get() = if (::controller.isInitialized) controller as? VolumeServiceHolder else null

    init {
        if (state != null) {
            controller = state
            serviceHolder = state
        }
    }

    /**
     * A shown stream's row: its place among the rows, its root view, slider and icon (set by
     * [setupRow]), and the stream's state once read.
     */
    class SliderRow(@JvmField val stream: Int, @JvmField val index: Int, @JvmField val count: Int) {
        lateinit var view: View
        lateinit var slider: UltraSlider
        lateinit var icon: ImageView
        val container: View get() = view
        val layout: View get() = view
        val rowView: View get() = view
        val seekBar: UltraSlider get() = slider
        val root: View get() = view
        val type: Int get() = stream
        val visible: Boolean get() = view.visibility == View.VISIBLE
        val button: View get() = icon
        @JvmField var locked = false
        val label: View get() = view.findViewById(R.id.volume_row_label)
        @JvmField var info: VolumeState.StreamState? = null
        val state: VolumeState.StreamState? get() = info
        val gradientView: UltraSlider get() = slider
        val isBound: Boolean get() = ::view.isInitialized
    }

    /**
     * Sets the row's stream to the level the user drags to, and keeps the dialog up meanwhile.
     */
    inner class SliderChangeListener(private val row: SliderRow) : UltraSlider.OnChangeListener {
        override fun onProgressChanged(slider: UltraSlider, progress: Int, fromUser: Boolean) {
            if (fromUser && ::controller.isInitialized) {
                controller.setStreamVolume(row.stream, progress)
            }
        }

        override fun onStartTrackingTouch(slider: UltraSlider) {
            holder?.draggedRow?.index = sliderRows.indexOf(row)
            handler.removeMessages(2)
        }

        override fun onStopTrackingTouch(slider: UltraSlider) {
            holder?.draggedRow?.index = -1
            rescheduleTimeout()
        }

        fun onStartTracking(slider: UltraSlider) = onStartTrackingTouch(slider)
    }

    inner class DialogHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> showH()
                2 -> dismissH()
                4 -> if (built) {
                    refreshState()
                    onActiveChanged(active, !hidden)
                }
            }
        }
    }

    /**
     * Reads the settings, builds the views and applies the settings to them.
     */
    open fun updateTheme(theme: Any?) {
        val dark = AppUtils.isAutoDarkMode(context)
        backgroundColor = AppUtils.getPrefInt(context, if (dark) "color_background_dark" else "color_background", 0)
        accentColor = ColorStateList.valueOf(AppUtils.getPrefInt(context, if (dark) "color_accent_dark" else "color_accent", 0))
        streamIds = AppUtils.expandedStreamIds(context)
        onlySlide = AppUtils.getPrefBoolean(context, "only_slide", false)
        timeout = AppUtils.getPrefInt(context, "timeout", 3000)
        sliderHeight = AppUtils.dpToPx(AppUtils.getPrefInt(context, "slider_height", 0))
        controllerOffset = AppUtils.dpToPx(AppUtils.getPrefInt(context, "controller_offset", 0))
        transparency = Color.alpha(AppUtils.getPrefInt(context, "color_transparency", Color.BLACK))
        dimBehind = AppUtils.getPrefBoolean(context, "dim_behind", false)
        gravity = (if (AppUtils.getPrefInt(context, "controller_side", 0) != R.id.button_left_side) Gravity.RIGHT
        else Gravity.LEFT) or Gravity.CENTER_VERTICAL
        showMediaOutput = AppUtils.getPrefBoolean(context, "show_media_output", true)
        vibrateAtLimit = AppUtils.getPrefBoolean(context, "vibrate_at_limit", false)
        startExpanded = AppUtils.getPrefBoolean(context, "start_expanded", false)
        wave = if (AppUtils.getPrefBoolean(context, "use_wave", false)) readWave() else null
        useGradient = AppUtils.getPrefBoolean(context, "use_gradient", false)
        animateGradient = AppUtils.getPrefBoolean(context, "animate_gradient", false)
        landscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        reloadLayout()
        applySettings()
    }

    private fun readWave() = UltraSlider.Wave().apply {
        height = PreferenceManager.getDefaultSharedPreferences(context).getFloat("wave_height", 3.5f)
        speed = AppUtils.getPrefInt(context, "wave_speed", 4) * -0.01f
        frequency = AppUtils.getPrefInt(context, "wave_frequency", 8) / 10f
        count = AppUtils.getPrefInt(context, "wave_number", 3)
        animate = AppUtils.getPrefBoolean(context, "animate_wave", true)
    }

    /**
     * A static preview for the skins screen: the views are built inside [parentContainer].
     */
    fun setSkin(name: String) {
        updateTheme(null)
        // A preview stays shown: no timeout hides it.
        timeout = Int.MAX_VALUE
        parentContainer = FrameLayout(context)
        parentContainer.addView(dialogView)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> find(id: Int): T = dialogView.findViewById<View?>(id) as T

    /**
     * Inflates the dialog layout and one row per stream in [streamIds] (music first), and wires
     * the buttons. A shown dialog is put back in its window.
     */
    fun reloadLayout() {
        val wasShowing = windowAdded
        removeWindow()
        val inflater = LayoutInflater.from(context)
        dialogView = inflater.inflate(dialogLayout, null) as ViewGroup
        rootAttachListener?.let { dialogView.addOnAttachStateChangeListener(it) }
        contentView = find(R.id.volume_dialog)
        panel = contentView
        find<View?>(R.id.volume_dialog_clip)?.let {
            outlineClip = it
            panel = it
        }
        layoutTopMargin = (panel.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        rowContainer = find(R.id.volume_dialog_rows)
        // Without a background view of its own, a skin has its rows' container tinted.
        backgroundView = find<View?>(R.id.volume_dialog_background) ?: rowContainer
        find<ImageView?>(R.id.volume_expand_button)?.let { expandIndicator = it }
        find<ImageView?>(R.id.volume_expand_arrow)?.let { arrowIcon = it }
        find<View?>(R.id.volume_dialog_footer)?.let { footerView = it }
        find<View?>(R.id.volume_ringer_container)?.let { anchorView = it }
        find<View?>(R.id.volume_ringer_row_icon)?.let { ringerRowIcon = it }
        find<View?>(R.id.volume_bottom_card)?.let { bottomCard = it }
        find<View?>(R.id.volume_settings_panel)?.let { settingsPanel = it }
        find<View?>(R.id.volume_dialog_header)?.let { headerView = it }
        find<View?>(R.id.volume_expand_icon)?.let { expandIcon = it }
        find<ImageView?>(R.id.volume_ringer_icon)?.let { volumeIcon = it }
        find<View?>(R.id.settings)?.let { primaryRow = it }
        find<View?>(R.id.odi_captions_icon)?.let { secondaryRow = it }
        find<ImageView?>(R.id.media_output)?.let { extraButton = it }
        find<View?>(R.id.volume_dialog_clip)?.let { clipView = it }
        find<ImageView?>(R.id.volume_vibrate_button)?.let { vibrateButton = it }
        find<View?>(R.id.volume_dialog_slider_card)?.let { sliderCard = it }
        find<ViewGroup?>(R.id.volume_dialog_button_card)?.let { buttonCard = it }
        hasSecondaryRow = ::secondaryRow.isInitialized
        sliderRows.clear()
        val ids = streamIds + sessionStreams
        for (stream in ids) {
            val row = SliderRow(stream, sliderRows.size, ids.size)
            sliderRows.add(row)
            setupRow(row, stream, row.index, row.count)
            rowContainer.addView(row.view)
            hideFirstRow()
        }
        hideAllRows()
        configureClipView()
        setupViews()
        initDefaultViews()
        hideExtraSliders(0)

        dialogView.setOnClickListener(HideAndUpdateClickListener(this))
        if (::expandIndicator.isInitialized) {
            expandIndicator.setOnClickListener(ExpandClickListener(this))
        }
        if (::arrowIcon.isInitialized) {
            arrowIcon.setOnClickListener(ExpandClickListener(this))
        }
        if (::primaryRow.isInitialized) {
            primaryRow.setOnClickListener(SoundSettingsClickListener(this))
            setSettingsEnabled(true)
        }
        if (::secondaryRow.isInitialized) {
            secondaryRow.setOnLongClickListener(CaptionsLongClickListener(this))
        }
        val captions = dialogView.findViewById<View?>(R.id.odi_captions_icon) as? CaptionsToggleImageButton
        if (captions != null) {
            captions.listener = CaptionsToggleHost(this)
            captions.gestureDetector = GestureDetector(context, captions.tapListener)
            ViewCompat.replaceAccessibilityAction(captions, AccessibilityActionCompat.ACTION_CLICK, null, CaptionsClickCommand(captions))
        }
        if (::extraButton.isInitialized) {
            extraButton.setOnClickListener { if (extraButtonEnabled) showOutputChooser() }
        }

        updateVisibility(streamIds)
        updateSelectedRow()
        refreshState()
        if (wasShowing) {
            addWindow()
        } else {
            // A hidden dialog's new root is never detached: a gesture strip goes up now.
            rootAttachListener?.onViewDetachedFromWindow(dialogView)
        }
    }

    /**
     * Applies the stored colours and settings to the built views.
     */
    fun applySettings() {
        if (!built) return
        applyBackground()
        onTintChanged(accentColor.defaultColor)
        onGravityChanged(gravity)
        setExpandedFlag(extraButtonEnabled)
        (panel.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = layoutTopMargin + controllerOffset
        applySliderHeight(sliderHeight)
        for (row in sliderRows) {
            row.slider.onlySlide = onlySlide
            row.slider.wave = wave
        }
        applyGradient()
        setDimBehind(dimBehind)
    }

    private fun applyBackground() {
        val color = ColorUtils.setAlphaComponent(backgroundColor, transparency)
        backgroundTint = ColorStateList.valueOf(color)
        defaultIconTint = ColorStateList.valueOf(if (AppUtils.isDarkColor(backgroundColor)) Color.WHITE else Color.BLACK)
        onBackgroundTintChanged(color)
    }

    private fun applyGradient() {
        val colors = if (useGradient) intArrayOf(accentColor.defaultColor, AppUtils.getAccentColor(context)) else null
        sliderRows.forEach { it.slider.gradientColors = colors }
        gradientAnimator?.setRunning(false)
        gradientAnimator = if (colors != null && animateGradient) GradientAnimator(sliderRows).apply {
            startColor = colors[0]
            endColor = colors[1]
        } else null
        if (isShowing) gradientAnimator?.setRunning(true)
    }

    fun setBackgroundColor(color: Int) {
        backgroundColor = color
        if (built) applyBackground()
    }

    fun setAccentColor(color: Int) {
        accentColor = ColorStateList.valueOf(color)
        if (built) {
            onTintChanged(color)
            applyGradient()
        }
    }

    fun setExpandedStreams(ids: IntArray) {
        streamIds = ids
        if (built) {
            reloadLayout()
            applySettings()
        }
    }

    fun setOnlySlide(onlySlide: Boolean) {
        this.onlySlide = onlySlide
        sliderRows.forEach { it.slider.onlySlide = onlySlide }
    }

    fun setWave(useWave: Boolean) {
        wave = if (useWave) wave ?: readWave() else null
        sliderRows.forEach { it.slider.wave = wave }
    }

    fun setAnimateWave(animate: Boolean) {
        wave?.animate = animate
        sliderRows.forEach { it.slider.invalidate() }
    }

    fun setGradient(useGradient: Boolean, animateGradient: Boolean) {
        this.useGradient = useGradient
        this.animateGradient = animateGradient
        applyGradient()
    }

    fun setControllerOffset(offset: Int) {
        controllerOffset = offset
        setDialogOffset(offset)
    }

    open fun setDialogOffset(offset: Int) {
        onBarHeightChanged(offset)
    }

    open fun onBarHeightChanged(heightBarOffset: Int) {
        onScrollChanged(heightBarOffset)
    }

    open fun onScrollChanged(scrollY: Int) {}

    fun applySliderHeight(height: Int) {
        if (height <= 0) return
        for (row in sliderRows) {
            row.slider.layoutParams.height = height
            row.slider.requestLayout()
            row.slider.post(SliderRefreshRunnable(row))
        }
        setActiveRowHeight(height)
    }

    open fun setActiveRowHeight(height: Int) {
        setRowHeight(height)
    }

    open fun setRowHeight(height: Int) {}

    fun setTransparency(alpha: Int) {
        transparency = alpha
        if (built) applyBackground()
        setVolumeAlpha(alpha)
    }

    open fun setVolumeAlpha(alpha: Int) {}

    fun setDimBehind(dimBehind: Boolean) {
        this.dimBehind = dimBehind
        if (dimBehind) {
            layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            layoutParams.dimAmount = 0.4f
        } else {
            layoutParams.flags = layoutParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        }
        refreshLayout()
    }

    fun setControllerSide(gravity: Int) {
        this.gravity = gravity
        if (built) onGravityChanged(gravity)
    }

    /**
     * The layout is inflated again, so landscape resources apply.
     */
    open fun setLandscape(landscape: Boolean) {
        this.landscape = landscape
        if (built) {
            reloadLayout()
            applySettings()
        }
        updateWindowSize(landscape)
    }

    open fun updateWindowSize(expand: Boolean) {
        setFullWidth(expand)
    }

    open fun setFullWidth(full: Boolean) {
        setCompactMode(full)
    }

    open fun setCompactMode(enabled: Boolean) {}

    // Whether the media-output entry shows while expanded.
    open fun setExpandedFlag(value: Boolean) {}

    // A skin's cached extra state is dropped.
    open fun onSetExtra(value: Int) {}

    fun show() {
        handler.sendEmptyMessage(1)
    }

    open fun dismiss() {
        dismiss(true)
    }

    // The base's hide is always animated.
    open fun dismiss(animated: Boolean) {
        handler.sendEmptyMessage(2)
    }

    // A dismiss that a skin turned into a collapse: the dialog closes later.
    open fun onClose() {}

    fun hide() = dismiss()

    // Collapsed, a tap outside the panel reaches the window's click listener, which dismisses;
    // expanded, the skin's window touch listener handles it.
    fun setCollapsed(collapsed: Boolean) {
        dialogView.isClickable = collapsed
    }

    fun applyExpanded(collapsed: Boolean) = setCollapsed(collapsed)
    fun setExpandedLayout(collapsed: Boolean) = setCollapsed(collapsed)

    // The window's touch listener while collapsed: none, the click listener dismisses.
    val outsideTouchListener: View.OnTouchListener? = null

    fun setTouchEnabled(enabled: Boolean) {
        dialogView.isClickable = enabled
    }

    // Expands or collapses through the expand button.
    open fun setExpandedState(expand: Boolean) {
        if (expand != expanded) expandButton.callOnClick()
    }

    fun rescheduleTimeout() {
        handler.removeMessages(2)
        handler.sendEmptyMessageDelayed(2, timeout.toLong())
    }

    fun settleRows() = rescheduleTimeout()

    /**
     * Keeps the dialog up and starts its timeout again: a hide the skin cut short (Ios' thin
     * slider) shows it again.
     */
    fun dismissNow() {
        if (windowAdded) isShowing = true
        rescheduleTimeout()
    }

    private fun addWindow() {
        if (!windowAdded && windowed) {
            windowManager.addView(dialogView, layoutParams)
            windowAdded = true
        }
    }

    private fun removeWindow() {
        if (windowAdded) {
            windowManager.removeViewImmediate(dialogView)
            windowAdded = false
        }
    }

    private fun showH() {
        handler.removeMessages(1)
        if (!built) return
        rescheduleTimeout()
        if (!expanded) {
            showSelectedRow(findSelectedRow())
            updateSelectedRow()
        }
        if (isShowing) return
        isShowing = true
        addWindow()
        if (startExpanded && !expanded) {
            expanded = true
            applyExpandedState()
        }
        animateExpand()
        gradientAnimator?.setRunning(true)
    }

    private fun dismissH() {
        handler.removeMessages(1)
        handler.removeMessages(2)
        if (!isShowing) return
        isShowing = false
        gradientAnimator?.setRunning(false)
        // The panel fades and slides toward its screen edge; the skin's end action then calls
        // resetSliders, which closes the window.
        val side = if (gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.LEFT) -1 else 1
        animateCollapse()?.alpha(0f)?.translationX(side * dialogView.width / 8f)?.start()
    }

    /**
     * Closes the window once the hide animation has ended, unless the dialog was shown again.
     */
    fun resetSliders() {
        if (isShowing) return
        removeWindow()
        hideExtraSliders(0)
    }

    fun finishAnimation() = resetSliders()
    fun onHideAnimationEnd() = resetSliders()
    fun onHidden() = resetSliders()
    fun refreshRows() = resetSliders()
    fun resetLayout() = resetSliders()
    fun finishHide() = resetSliders()
    fun finishCollapse() = resetSliders()
    fun updateRows() = resetSliders()
    fun resetRows() = resetSliders()

    fun release() {
        handler.removeCallbacksAndMessages(null)
        gradientAnimator?.setRunning(false)
        isShowing = false
        removeWindow()
        holder?.callbackRegistry?.callbackHandlers?.remove(callback)
        outputChooser?.onDetach()
        outputChooser = null
    }

    fun destroy() = release()

    /**
     * The dialog gives way to the output chooser, which opens on the dialog's side in its colours.
     */
    fun showOutputChooser() {
        dismiss()
        // A chooser per opening: a controller lists through its own receiver and Bluetooth manager,
        // which the previous one's onDetach releases.
        outputChooser?.onDetach()
        val chooser = TelvoLorController(context).also { outputChooser = it }
        chooser.layoutParams.gravity = gravity
        chooser.show()
        chooser.applyColors(accentColor.defaultColor, defaultIconTint.defaultColor, backgroundTint, 0, 0)
    }

    /**
     * Binds each row to its stream's state: range, level, and the icon for the mute state.
     */
    fun refreshState() {
        val state = volumeState ?: return
        if (!built) return
        // A remote session came or went: the rows are built again.
        if (sessionStreams != extraRows.map { it.stream }) {
            reloadLayout()
            applySettings()
            return
        }
        val dragged = holder?.draggedRow?.index ?: -1
        val selected = findSelectedRow()
        sliderRows.forEachIndexed { i, row ->
            val info = state.streams.get(row.stream) ?: return@forEachIndexed
            row.info = info
            if (i != dragged) {
                row.slider.min = info.min
                row.slider.max = info.max
                row.slider.progress = info.current
            }
            val icons = if (row.stream == AudioManager.STREAM_RING && state.mode == AudioManager.RINGER_MODE_VIBRATE
                && vibrateIcon != 0) intArrayOf(vibrateIcon, vibrateIcon) else iconsFor(row.stream)
            if (icons.size > 1) {
                row.icon.setImageResource(icons[if (info.muted || info.current == info.min) 1 else 0])
            }
            updateRowState(row)
            updateSliderPercent(row, row == selected, info.current)
        }
        updateRingerState()
    }

    private fun iconsFor(stream: Int): IntArray = when (stream) {
        AudioManager.STREAM_VOICE_CALL -> voiceIcons
        AudioManager.STREAM_SYSTEM -> systemIcons
        AudioManager.STREAM_RING -> ringerIcons
        AudioManager.STREAM_ALARM -> alarmIcons
        AudioManager.STREAM_NOTIFICATION -> notificationIcons
        AudioSystem.STREAM_BLUETOOTH_SCO -> bluetoothIcons
        else -> mediaIcons
    }

    /**
     * Relays out the window and, while shown, restarts the timeout.
     */
    fun refreshLayout() {
        if (windowAdded) windowManager.updateViewLayout(dialogView, layoutParams)
        if (isShowing) rescheduleTimeout()
    }

    /**
     * Runs the skin's expand toggle; [expanded] is already flipped.
     */
    fun applyExpandedState() {
        toggleExpanded()
    }

    open fun toggleExpanded() {
        updateExpandedState()
    }

    open fun updateExpandedState() {
        expand()
    }

    open fun expand() {
        animateToggle()
    }

    open fun animateToggle() {
        onExpandClicked()
    }

    open fun onExpandClicked() {
        showSelectedRow(findSelectedRow())
    }

    /**
     * The clip skins' collapsed width: that of [contentView], the panel's fixed first column.
     * Expanded, the rows take the width they need.
     */
    fun computeCollapsedWidth(): Int = if (expanded) ViewGroup.LayoutParams.WRAP_CONTENT else contentView.width

    /**
     * Shows the rows for [expanded] (collapsed, only the selected one) in a row area [width] wide.
     */
    fun applyCollapsedWidth(width: Int) {
        showSelectedRow(findSelectedRow())
        rowContainer.layoutParams.width = width
        rowContainer.requestLayout()
    }

    /**
     * The ancient skin's back button has collapsed the panel: relaid out and rebound as after the
     * expand button.
     */
    fun onBackPressed() {
        refreshLayout()
        refreshState()
    }

    /**
     * The row of the stream last shown, else the first (music) row.
     */
    fun findSelectedRow(): SliderRow? =
        sliderRows.firstOrNull { it.stream == volumeState?.activeStream } ?: sliderRows.firstOrNull()

    /**
     * Expanded, every row shows; collapsed, only [row].
     */
    fun showSelectedRow(row: SliderRow?) {
        for (r in sliderRows) {
            r.view.visibility = if (expanded || r == row) View.VISIBLE else View.GONE
        }
    }

    fun getActiveRow(): SliderRow = findSelectedRow()!!
    fun activeRow(): SliderRow = findSelectedRow()!!
    fun findActiveRow(): SliderRow = findSelectedRow()!!
    fun ringerRow(): SliderRow = findSelectedRow()!!
    fun pickStatusRow(): SliderRow = findSelectedRow()!!
    fun resolveSliderRow(): SliderRow? = findSelectedRow()
    fun statusRow(): SliderRow = findSelectedRow()!!
    fun templateRow(): SliderRow = findSelectedRow()!!

    fun refreshRow(row: SliderRow) = showSelectedRow(row)
    fun selectRow(row: SliderRow?) = showSelectedRow(row)
    fun finishAnimation(row: SliderRow) = showSelectedRow(row)
    fun refreshSlider(row: SliderRow?) = showSelectedRow(row)
    fun prepareRow(row: SliderRow?) = showSelectedRow(row)
    fun setupStatusRow(row: SliderRow) = showSelectedRow(row)
    fun setActiveRow(row: SliderRow) = showSelectedRow(row)
    fun expandRow(row: SliderRow?) = showSelectedRow(row)

    /**
     * The last visible row.
     */
    fun getMasterRow(): SliderRow = sliderRows.last { it.view.visibility == View.VISIBLE }
    fun getAnimatedRow(): SliderRow = getMasterRow()
    fun getLastVisibleRow(): SliderRow = getMasterRow()

    /**
     * Called on each show and build: the selected row is the one to show while collapsed.
     */
    open fun updateSelectedRow() {
        updateRowOrder()
    }

    open fun updateRowOrder() {
        updateSelection()
    }

    open fun updateSelection() {
        updateStatusRow()
    }

    open fun updateStatusRow() {
        updateActiveSlider()
    }

    open fun updateActiveSlider() {
        addActiveRow()
    }

    open fun addActiveRow() {
        restoreActiveRow()
    }

    open fun restoreActiveRow() {
        onSetupDone()
    }

    open fun onSetupDone() {
        onRowsRefreshed()
    }

    open fun onRowsRefreshed() {
        onShown()
    }

    open fun onShown() {
        onCleanup()
    }

    open fun onCleanup() {
        showSelectedRow(findSelectedRow())
    }

    // The active row was styled.
    open fun onActiveRowChanged(row: SliderRow?) {}

    // Whether the rows may be put in another order, and a rebuild of their views.
    open fun canReorder(): Boolean = true

    open fun rebuildViews() {}

    /**
     * Finishes a skin's show or toggle animator: it brings the view to full opacity (a show
     * follows a faded hide), so it always animates, and a show back from the hide's slide.
     * [animating] holds until it ends.
     */
    fun configureAnimator(animator: ViewPropertyAnimator, toggle: Boolean) {
        animating = true
        animator.alpha(1f)
        if (!toggle) animator.translationX(0f)
        animator.withEndAction { animating = false }
        onAnimationPrepare(animator)
    }

    fun applyAnimation(animator: ViewPropertyAnimator, toggle: Boolean) = configureAnimator(animator, toggle)
    fun animateExpansion(animator: ViewPropertyAnimator, toggle: Boolean) = configureAnimator(animator, toggle)
    fun prepareAnimator(animator: ViewPropertyAnimator, toggle: Boolean) = configureAnimator(animator, toggle)
    fun applyExpandAnimator(animator: ViewPropertyAnimator, toggle: Boolean) = configureAnimator(animator, toggle)
    fun setupAnimator(animator: ViewPropertyAnimator, toggle: Boolean) = configureAnimator(animator, toggle)
    fun applyAnimator(animator: ViewPropertyAnimator, toggle: Boolean) = configureAnimator(animator, toggle)
    fun attachAnimator(animator: ViewPropertyAnimator, toggle: Boolean) = configureAnimator(animator, toggle)

    open fun onAnimationPrepare(animator: ViewPropertyAnimator) {}

    // Whether a toggle's animator gets more than configureAnimator gives it; it gets nothing more.
    fun shouldAnimateRow(): Boolean = false
    fun applyAnimatorExtras(animator: ViewPropertyAnimator) {}

    /**
     * The show animation.
     */
    open fun animateExpand() {
        slideBack()
    }

    open fun slideBack() {
        animateSlideIn()
    }

    open fun animateSlideIn() {
        animateShow()
    }

    open fun animateShow() {
        slideIn()
    }

    open fun slideIn() {
        animateReset()
    }

    open fun animateReset() {
        animateIn()
    }

    open fun animateIn() {
        val animator = contentView.animate().translationX(0f).setDuration(300)
        configureAnimator(animator, false)
        animator.start()
    }

    /**
     * The hide animator; its end action must call [resetSliders] (or one of its spellings). A skin
     * that animates by itself returns null and calls it when done.
     */
    open fun animateCollapse(): ViewPropertyAnimator? = createHideAnimator()
    open fun createHideAnimator(): ViewPropertyAnimator? = getHideAnimator()
    open fun getHideAnimator(): ViewPropertyAnimator? = animateDismiss()
    open fun animateDismiss(): ViewPropertyAnimator? = animateExpansion()
    open fun animateExpansion(): ViewPropertyAnimator? = animateHide()
    open fun animateHide(): ViewPropertyAnimator? = createCollapseAnimator()
    open fun createCollapseAnimator(): ViewPropertyAnimator? = animateOut()
    open fun animateOut(): ViewPropertyAnimator? = showAnimator
    open val showAnimator: ViewPropertyAnimator? get() = expandAnimator
    open val expandAnimator: ViewPropertyAnimator?
        get() = contentView.animate().setDuration(250).withEndAction { rootView.postDelayed({ resetSliders() }, 50) }

    /**
     * Colour helper for every row: slider fill, track (kept as faint as the slider draws it),
     * thumb and icon tint; 0 or null keeps one.
     */
    fun updateColors(progress: Int, track: Int, thumb: Int, iconTint: ColorStateList?) {
        for (row in sliderRows) {
            if (progress != 0) row.slider.progressPaint.color = progress
            if (track != 0) row.slider.backgroundPaint.color =
                ColorUtils.setAlphaComponent(track, row.slider.backgroundPaint.alpha)
            if (thumb != 0) row.slider.thumbPaint.color = thumb
            if (iconTint != null) row.icon.imageTintList = iconTint
            row.slider.invalidate()
        }
    }

    fun applyTintToSliders(progress: Int, track: Int, thumb: Int, iconTint: ColorStateList?) =
        updateColors(progress, track, thumb, iconTint)
    fun setTrackColors(progress: Int, track: Int, thumb: Int, iconTint: ColorStateList?) =
        updateColors(progress, track, thumb, iconTint)
    fun applyColors(progress: Int, track: Int, thumb: Int, iconTint: ColorStateList?) =
        updateColors(progress, track, thumb, iconTint)
    fun applyRowColors(progress: Int, track: Int, thumb: Int, iconTint: ColorStateList?) =
        updateColors(progress, track, thumb, iconTint)
    fun updateRowTint(progress: Int, track: Int, thumb: Int, iconTint: ColorStateList?) =
        updateColors(progress, track, thumb, iconTint)
    fun setTints(progress: Int, track: Int, thumb: Int, iconTint: ColorStateList?) =
        updateColors(progress, track, thumb, iconTint)
    fun updateRowColors(progress: Int, track: Int, thumb: Int, iconTint: ColorStateList?) =
        updateColors(progress, track, thumb, iconTint)
    fun applyTintToRows(progress: Int, track: Int, thumb: Int, iconTint: ColorStateList?) =
        updateColors(progress, track, thumb, iconTint)

    // Hooks. Each spelling of a hook defaults to the next; a skin overrides one of them.

    // A row is (re)built from [rowLayout]: (row, stream, index, count). A rebuilt row keeps its
    // range, level and icon; the skin puts its new view in a parent.
    open fun setupRow(row: SliderRow?, type: Int, index: Int, count: Int) {
        if (row != null) inflateRow(row)
        onRowBound(row, type, index, count)
    }

    private fun inflateRow(row: SliderRow) {
        val view = LayoutInflater.from(context).inflate(rowLayout, rowContainer, false)
        if (row.index > 0 && rowSpacing > 0) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            if ((rowContainer as? LinearLayout)?.orientation == LinearLayout.VERTICAL) params.topMargin = rowSpacing
            else params.marginStart = rowSpacing
        }
        val slider = view.findViewById<UltraSlider>(R.id.volume_row_slider)
        val icon = view.findViewById<ImageView>(R.id.volume_row_icon)
        if (row.isBound) {
            slider.min = row.slider.min
            slider.max = row.slider.max
            slider.progress = row.slider.progress
            slider.onlySlide = row.slider.onlySlide
            slider.wave = row.slider.wave
            icon.setImageDrawable(row.icon.drawable)
        }
        row.view = view
        row.slider = slider
        row.icon = icon
        slider.onChangeListener = SliderChangeListener(row)
    }

    open fun onRowBound(row: SliderRow?, streamId: Int, flags: Int, foregroundDrawableId: Int) {}

    open fun onRowVisible(row: SliderRow, visible: Boolean) {}

    // Cached sizes go stale: the stream, the layout or the lock changed.
    open fun onStreamChanged(stream: Int) {}

    open fun onLockChanged(locked: Boolean) {}

    // Whether the layout's secondary (captions) button is there.
    open fun setHasSecondary(hasSecondary: Boolean) {}

    // A row was added; it is the last of [sliderRows].
    open fun hideFirstRow() {
        addRow()
    }

    open fun addRow() {
        setupSliders()
    }

    open fun setupSliders() {
        onSliderAdded()
    }

    open fun onSliderAdded() {
        updateSelectedRowStyle()
    }

    open fun updateSelectedRowStyle() {
        applyInitialStyle()
    }

    open fun applyInitialStyle() {
        applyActiveStyle()
    }

    open fun applyActiveStyle() {}

    // Every row is built.
    open fun hideAllRows() {
        resetRowStyles()
    }

    open fun resetRowStyles() {}

    open fun configureClipView() {}

    // The views are built.
    open fun setupViews() {
        findViews()
    }

    open fun findViews() {
        initializeLayout()
    }

    open fun initializeLayout() {
        initSliders()
    }

    open fun initSliders() {}

    // The first look of the built views.
    open fun initDefaultViews() {
        updateIcon()
    }

    open fun updateIcon() {
        onRowsInitialized()
    }

    open fun onRowsInitialized() {
        applyTheme()
    }

    open fun applyTheme() {
        resetState()
    }

    open fun resetState() {
        applyDefaultState()
    }

    open fun applyDefaultState() {
        configureLayout()
    }

    open fun configureLayout() {
        resetFirstSlider()
    }

    open fun resetFirstSlider() {
        captureHeight()
    }

    open fun captureHeight() {
        onLayoutChanged()
    }

    open fun onLayoutChanged() {}

    // Hooks of skins for events the base does not report.
    open fun onLayoutChanged(layout: Int) {}

    open fun onModeChanged(mode: Int) {}

    // The expanded extras go back to hidden.
    open fun hideExtraSliders(offset: Int) {
        resetExpandedAlpha(offset)
    }

    open fun resetExpandedAlpha(index: Int) {
        hideExpandedMenu(index)
    }

    open fun hideExpandedMenu(timeout: Int) {}

    // The shown streams: [streamIds].
    open fun updateVisibility(ids: IntArray) {
        onSetIcons(ids)
    }

    open fun onSetIcons(icons: IntArray) {
        onSetIds(icons)
    }

    open fun onSetIds(ids: IntArray?) {
        updateIcons(ids ?: streamIds)
    }

    open fun updateIcons(iconsList: IntArray) {
        onStreamsUpdated(iconsList)
    }

    open fun onStreamsUpdated(streams: IntArray) {
        updateLabelVisibility(streams)
    }

    open fun updateLabelVisibility(visibleRows: IntArray) {
        updateSliderMargin(visibleRows)
    }

    open fun updateSliderMargin(order: IntArray) {
        updateSliderPadding(order)
    }

    open fun updateSliderPadding(visibleRows: IntArray) {
        onSlidersChanged(visibleRows)
    }

    open fun onSlidersChanged(streams: IntArray) {}

    // The rows are bound: [ringerState] holds the ringer mode.
    open fun updateRingerState() {
        updateRingerText()
    }

    open fun updateRingerText() {
        updateText()
    }

    open fun updateText() {}

    // A row's stream state was bound.
    open fun updateRowState(row: SliderRow?) {
        bindRow(row)
    }

    open fun bindRow(row: SliderRow?) {
        updateSliderTitle(row)
    }

    open fun updateSliderTitle(row: SliderRow?) {
        updateTitle(row)
    }

    open fun updateTitle(row: SliderRow?) {}

    // A row's level: (row, whether it is the selected row, level).
    open fun updateSliderPercent(row: SliderRow, isDefaultStream: Boolean, diff: Int) {
        updateRowTint(row, isDefaultStream, diff)
    }

    open fun updateRowTint(row: SliderRow?, enabled: Boolean, level: Int) {
        updateRow(row, enabled, level)
    }

    open fun updateRow(row: SliderRow?, animate: Boolean, level: Int) {
        onProgressChanged(row, animate, level)
    }

    open fun onProgressChanged(row: SliderRow?, recursive: Boolean, progress: Int) {
        onSliderEmptyStateChanged(row, recursive, progress)
    }

    open fun onSliderEmptyStateChanged(row: SliderRow?, empty: Boolean, level: Int) {
        updateSliderText(row, empty, level)
    }

    open fun updateSliderText(row: SliderRow?, fromUser: Boolean, progress: Int) {
        updateRowLabel(row, fromUser, progress)
    }

    open fun updateRowLabel(row: SliderRow?, isActive: Boolean, streamId: Int) {}

    // Message 4: (active, not hidden).
    open fun onActiveChanged(active: Boolean, canInteract: Boolean) {
        onStateChanged(active, canInteract)
    }

    open fun onStateChanged(highlighted: Boolean, animate: Boolean) {}

    // Hooks of skins for events the base does not report.
    open fun onStateChanged(state: Int) {}

    open fun onFocusChanged(pos: Int) {}

    open fun onFocusChanged(hasFocus: Boolean) {}

    open fun onSetSelection(selection: Int) {}

    open fun onSetLevel(level: Int) {}

    open fun onPrepare() {}

    open fun setNavigationBarVisible(visible: Boolean) {}

    // The layout has a settings button.
    open fun setSettingsEnabled(enabled: Boolean) {}

    // The accent colour changed; [accentColor] holds it.
    open fun onTintChanged(tint: Int) {
        applyTint(tint)
    }

    open fun applyTint(color: Int) {
        onBackgroundChanged(color)
    }

    open fun onBackgroundChanged(color: Int) {
        applyAccentColor(color)
    }

    open fun applyAccentColor(color: Int) {
        applyStreamColor(color)
    }

    open fun applyStreamColor(color: Int) {
        applyAccentTint(color)
    }

    open fun applyAccentTint(color: Int) {
        onColorChanged(color)
    }

    open fun onColorChanged(color: Int) {
        setTintColor(color)
    }

    open fun setTintColor(color: Int) {}

    // The background colour changed; [backgroundTint] holds it with the transparency applied.
    open fun onBackgroundTintChanged(tint: Int) {
        applyBackground(tint)
    }

    open fun applyBackground(color: Int) {
        onAccentChanged(color)
    }

    open fun onAccentChanged(accent: Int) {
        applyActiveColor(accent)
    }

    open fun applyActiveColor(color: Int) {
        applyColorScheme(color)
    }

    open fun applyColorScheme(color: Int) {
        applyBackgroundTint(color)
    }

    open fun applyBackgroundTint(backgroundTint: Int) {
        applyColor(backgroundTint)
    }

    open fun applyColor(color: Int) {
        applyBackgroundColor(color)
    }

    open fun applyBackgroundColor(color: Int) {
        applyColors(color)
    }

    open fun applyColors(color: Int) {
        if (::backgroundView.isInitialized) backgroundView.backgroundTintList = backgroundTint
        if (::bottomCard.isInitialized) bottomCard.backgroundTintList = backgroundTint
    }

    // The panel's gravity changed; [gravity] holds it.
    open fun onGravityChanged(gravity: Int) {
        applyLayoutDirection(gravity)
    }

    open fun applyLayoutDirection(direction: Int) {
        setGravityFlags(direction)
    }

    open fun setGravityFlags(value: Int) {
        onSetDirection(value)
    }

    open fun onSetDirection(direction: Int) {
        applyGravity(direction)
    }

    open fun applyGravity(gravity: Int) {
        onOrientationChanged(gravity)
    }

    open fun onOrientationChanged(newOrientation: Int) {
        onDirectionChanged(newOrientation)
    }

    open fun onDirectionChanged(direction: Int) {
        onLayoutDirectionChanged(direction)
    }

    open fun onLayoutDirectionChanged(layoutDirection: Int) {
        setDialogGravity(layoutDirection)
    }

    open fun setDialogGravity(gravity: Int) {
        setGravity(gravity)
    }

    open fun setGravity(gravity: Int) {
        (contentView.layoutParams as? FrameLayout.LayoutParams)?.gravity = gravity
        (panel.layoutParams as? FrameLayout.LayoutParams)?.gravity = gravity
        contentView.requestLayout()
    }

    // A hide request, after dismiss().
    open fun onHide() {
        onHideRequested()
    }

    open fun onHide(animate: Boolean) {}

    open fun onHideRequested() {
        onDestroy()
    }

    open fun onDestroy() {
        onPause()
    }

    open fun onPause() {
        refresh()
    }

    open fun refresh() {
        onReset()
    }

    // A skin collapses here.
    open fun onReset() {}

    // Closes the dialog; a skin may collapse it first.
    open fun collapse() {
        dismiss()
    }

    /**
     * The captions button shows the toggled state until the system panel has taken it over.
     */
    fun onCaptionsToggled() {
        if (::secondaryRow.isInitialized) secondaryRow.isSelected = !secondaryRow.isSelected
    }

    // Media card.
    open fun getMediaContainer(): ViewGroup = getContainer() ?: sliderContainer
    open fun getContainer(): ViewGroup? = null
    open val sliderContainer: ViewGroup get() = panelContainer()
    open fun panelContainer(): ViewGroup = contentView as ViewGroup

    open fun addMediaView(view: View) {
        addToContainer(view)
    }

    open fun addToContainer(view: View) {
        addRow(view)
    }

    open fun addRow(view: View) {
        getMediaContainer().addView(view, 0)
    }

    fun setMediaLayoutParams(params: ViewGroup.MarginLayoutParams) {
        applyOffsetMargin(params)
    }

    open fun applyOffsetMargin(layoutParams: ViewGroup.MarginLayoutParams) {
        applyTopMargin(layoutParams)
    }

    open fun applyTopMargin(to: ViewGroup.MarginLayoutParams) {
        applyMargins(to)
    }

    open fun applyMargins(marginLayoutParams: ViewGroup.MarginLayoutParams) {
        applyLayoutParams(marginLayoutParams)
    }

    open fun applyLayoutParams(params: ViewGroup.MarginLayoutParams) {
        mediaView?.layoutParams = params
    }

    open fun getCornerRadius(): Int = context.resources.getDimensionPixelSize(R.dimen.volume_dialog_corner_radius)

    fun onMediaRemoved() = detach()

    fun onMediaUpdated() {
        handler.post(RefreshRunnable(this))
    }

    fun detach() {
        mediaView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        mediaView = null
        updateSettingsContainer()
    }

    // The media view is gone: the settings button goes back to its place.
    open fun updateSettingsContainer() {}
}
