/*
 * Replaces the system volume keys with the app's own volume dialog, run as an accessibility
 * service. setUpResources builds the AudioManager, a VolumeServiceHolder and a VolumeThemeManager
 * (controller), registers prefsListener and turns on key filtering; releaseResources takes all of
 * that down again. onKeyEvent turns each volume key press into an AudioManager step, applies it
 * once to the stream picked by activeStream, and after 350 ms starts volTask to repeat the step
 * every 30 ms while the key is held. onAccessibilityEvent watches window-state changes to set or
 * clear suppressEvents, which stops onKeyEvent from handling keys, and to restore savedVolume when
 * a system UI window appears during a held volume-down. Other components drive the service through
 * startService intents carrying an integer command, sent by LAUNCHER.sendEvent and read in
 * onStartCommand.
 */
package com.welvelia.volume.services

import app.util.DimenUtils
import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.media.AudioSystem
import android.media.session.MediaSessionManager
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.os.SystemProperties
import android.os.Vibrator
import android.preference.PreferenceManager
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import androidx.core.content.ContextCompat
import app.gdpr.check.AppUtils
import app.core.volume.dialog.SessionRegistry
import app.dialog.ui.VolumeServiceHolder
import app.dialog.ui.VolumeThemeManager
import app.settings.ui.GestureOverlayController
import app.media.notify.MediaSessionTracker
import app.service.hook.NLServiceCallback
import app.service.hook.ServiceResetTask
import app.volume.dialog.IosSkinView
import com.logic.ultravolumepro.R
import java.lang.reflect.Method

class MAccessibilityService : AccessibilityService() {

    /**
     * Delayed cleanup posted on handler: kind 0 clears suppressEvents 1200 ms after a headset
     * fallback in volTask, and kind 1 runs 2000 ms after volTask stops at a limit with a saved
     * volume, dropping savedVolume and narrowing event types back to window-state changes.
     */
    private inner class DelayedTask(private val kind: Int) : Runnable {
        override fun run() {
            when (kind) {
                0 -> this@MAccessibilityService.suppressEvents = false
                1 -> {
                    this@MAccessibilityService.savedVolume = -1
                    this@MAccessibilityService.setListenAllEvents(false)
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Set in setUpResources and nulled in releaseResources; while it is null, onKeyEvent returns
     * false so the system handles the keys itself.
     */
    @JvmField var controller: VolumeThemeManager? = null
    private var serviceHolder: VolumeServiceHolder? = null
    private var audioManager: AudioManager? = null
    @JvmField var mediaSessionHelper: MediaSessionTracker? = null
    /**
     * AudioManager ADJUST_* value chosen on each key down; adjustVolumeByStep and volTask read it
     * for every step of one press.
     */
    private var keyStep: Int = 0
    /**
     * Limits of streamType read at key down; volTask stops repeating once the level equals either
     * one.
     */
    private var minVolume: Int = 0
    private var maxVolume: Int = 0

    /**
     * downTime of the last volume-down press that saved a volume, recorded only when isMiui is
     * true; volTask compares it against 860 ms.
     */
    private var keyDownTime: Long = 0
    /**
     * True when AppUtils.isSamsungDevice() returns true or the ro.miui.ui.version.name system
     * property contains the character "1"; it also disables useHiddenApiExemption.
     */
    private val isMiui = AppUtils.isSamsungDevice() || SystemProperties.get("ro.miui.ui.version.name")
        .contains("1")
    /**
     * Stream picked from activeStream on each key down; values of 100 and up are routed by
     * adjustVolumeByStep to a media session rather than to AudioManager.
     */
    private var streamType: Int = 0
    /**
     * Written only by sessionListener; any value above 0 wins over every audio-state rule in
     * activeStream.
     */
    private var sessionStreamOverride: Int = 0
    @JvmField var preferRinger: Boolean = false
    @JvmField var noFirstPress: Boolean = false
    @JvmField var reverseLandscape: Boolean = false
    /**
     * Window-state events from these packages set suppressEvents, so volume keys pressed while
     * they are in front reach the system unhandled.
     */
    @JvmField var ignoredPackages: Set<String> = mutableSetOf<String>()
    /**
     * Events from this package clear suppressEvents only when at least 400 ms have passed since
     * lastEventTime.
     */
    @JvmField var targetPackage = ""
    /**
     * While true, onKeyEvent returns false at once. Set by ignored windows and by both
     * wired-headset fallbacks, cleared by DelayedTask(0) and by window events from other apps.
     */
    @JvmField var suppressEvents: Boolean = false

    /**
     * When true, every key down takes the keyNotHandled path, so savedVolume stays -1 and the
     * dialog is shown as soon as the key goes down.
     */
    private val useHiddenApiExemption =
        !isMiui && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    /**
     * eventTime of the last window-state event that came from neither targetPackage nor a
     * framework class; used for the 400 ms check on targetPackage.
     */
    private var lastEventTime: Long = 0
    /**
     * Sampled on each key down that adjusts the volume; volTask reads it to decide whether to run
     * its stall check.
     */
    private var wiredHeadsetOn: Boolean = false
    private var orientation: Int = 0
    /**
     * Counts key-down raises on music over a wired headset that left the level where the previous
     * press saw it; it is reset only when the fallback fires.
     */
    private var repeatCount: Int = 0
    /**
     * Once set, the next system UI window whose class name contains "volume" starts the
     * captions-button search in onAccessibilityEvent and clears this flag.
     */
    @JvmField var volumePanelPending = false

    /**
     * Built with no looper argument, so it runs on the looper of the thread that creates the
     * service; releaseResources drops everything posted to it.
     */
    private val handler = Handler()
    /**
     * Level of streamType captured on a volume-down press while the dialog is hidden and
     * useHiddenApiExemption is false; -1 means nothing is saved. A positive value is written back
     * when a system UI window shows up.
     */
    private var savedVolume: Int = -1
    /**
     * Last level seen on a wired-headset raise, compared against the next one to spot a raise that
     * did not move the level; -1 starts over.
     */
    private var lastVolume: Int = -1

    /**
     * Picks the stream in this order: a session override, an in-call stream (Bluetooth SCO when
     * communication is forced to it), an active voice call, the ringer when preferRinger is set
     * and no music plays locally or remotely, otherwise music. Example: preferRinger true with
     * nothing playing gives STREAM_RING; with music playing it gives STREAM_MUSIC.
     */
    private val activeStream: Int
        get() {
            if (sessionStreamOverride > 0) return sessionStreamOverride
            val am = audioManager
            var output = AudioManager.STREAM_MUSIC
            if (am != null) {
                if (AppUtils.isInCall(am)) {
                    return if (AudioSystem.getForceUse(AudioSystem.FOR_COMMUNICATION) == AudioSystem.FORCE_BT_SCO) AudioSystem.STREAM_BLUETOOTH_SCO else AudioManager.STREAM_VOICE_CALL
                }
                if (AudioSystem.isStreamActive(AudioSystem.STREAM_VOICE_CALL, 0)) {
                    return AudioManager.STREAM_VOICE_CALL
                }
                if (preferRinger) {
                    if (!am.isMusicActive && !am.isMusicActiveRemotely) {
                        output = AudioManager.STREAM_RING
                    }
                }
            }

            return output
        }

    /**
     * Repeat stepper for a held key: onKeyEvent posts it 350 ms after the key goes down, and it
     * re-posts itself every 30 ms until the level reaches minVolume or maxVolume; ACTION_UP or a
     * restored savedVolume removes it.
     */
    private val volTask = object : Runnable {
        override fun run() {
            // Each run moves one step before checking limits, so the last run lands exactly on the
            // limit it then detects.
            adjustVolumeByStep()

            // The dialog is shown on every step unless a volume was saved; on isMiui devices it is
            // also shown once the hold passes 860 ms. Example: keyDownTime 1000 and uptime 1900
            // give 900, which is over 860, so the dialog shows.
            if (savedVolume == -1 || isMiui && SystemClock.uptimeMillis() - keyDownTime > 860) {
                serviceHolder!!.showVolume(streamType, AudioManager.FLAG_SHOW_UI)
            }
            val curVolume = currentVolume
            // An unreadable level stops the repeat without scheduling another run.
            if (curVolume == -1) return

            // Stall check for raises over a wired headset: a level equal to the last run's and
            // below maxVolume stops the repeat, turns key handling off for 1200 ms and sends one
            // raise with FLAG_SHOW_UI.
            if (wiredHeadsetOn && keyStep == AudioManager.ADJUST_RAISE) {
                if (curVolume == lastVolume && curVolume != maxVolume) {
                    handler.removeCallbacks(this)
                    savedVolume = -1
                    suppressEvents = true
                    handler.postDelayed(DelayedTask(0), 1_200)
                    try {
                        audioManager!!.adjustStreamVolume(
                            streamType,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI
                        )
                    } catch (ignored: Throwable) {
                    }

                    // Resetting lastVolume keeps the next run or press from seeing this level as
                    // another stall.
                    lastVolume = -1
                } else {
                    lastVolume = curVolume
                }
            }
            // At a limit the repeat ends. With a saved volume, event types widen to all for 2 s
            // before DelayedTask(1) clears savedVolume and narrows them again.
            if (curVolume == maxVolume || curVolume == minVolume) {
                if (savedVolume != -1) {
                    setListenAllEvents(true)
                    handler.postDelayed(DelayedTask(1), 2_000)
                }
            } else {
                handler.postDelayed(this, 30)
            }
        }
    }

    /**
     * Handed to holder.SessionCallback in refreshSessionListeners, so session changes reported
     * there reach activeStream.
     */
    private val sessionListener = object : VolumeServiceHolder.SessionStreamListener {

        // present pins key presses to the reported stream; false hands the choice back to
        // activeStream.
        override fun onSessionStreamChanged(stream: Int, present: Boolean) {
            sessionStreamOverride = if (present) stream else 0
        }
    }

    /**
     * Registered in setUpResources and unregistered in releaseResources. Each key re-reads its own
     * preference and pushes it into controller.volumeDialog, mostly followed by refreshDialog;
     * keys not listed are ignored.
     */
    private val prefsListener = object : SharedPreferences.OnSharedPreferenceChangeListener {

        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String) {
            // Changes that arrive before setup or after release are dropped, not queued.
            val controller = controller ?: return
            when (key) {
                "skin_spec" -> controller.applySkin(
                    AppUtils.getPrefString(
                        controller.context,
                        "skin_spec",
                        "paranoid"
                    )
                )
                "color_background_dark", "color_background" -> {
                    // Either background key re-reads the pair and applies the one that matches the
                    // current auto dark mode, so editing the inactive colour changes nothing on
                    // screen.
                    if (!AppUtils.isAutoDarkMode(controller.context)) {
                        controller.volumeDialog.setBackgroundColor(
                            AppUtils.getPrefInt(
                                controller.context,
                                "color_background",
                                0
                            )
                        )
                    } else {
                        controller.volumeDialog.setBackgroundColor(
                            AppUtils.getPrefInt(
                                controller.context,
                                "color_background_dark",
                                0
                            )
                        )
                    }

                    controller.refreshDialog()
                }

                "auto_dark_mode" -> {
                    // Switching the mode swaps both background and accent to the matching pair;
                    // unlike the colour keys, this branch does not call refreshDialog.
                    if (!AppUtils.isAutoDarkMode(controller.context)) {
                        controller.volumeDialog.setBackgroundColor(
                            AppUtils.getPrefInt(
                                controller.context,
                                "color_background",
                                0
                            )
                        )
                        controller.volumeDialog.setAccentColor(
                            AppUtils.getPrefInt(
                                controller.context,
                                "color_accent",
                                0
                            )
                        )
                    } else {
                        controller.volumeDialog.setBackgroundColor(
                            AppUtils.getPrefInt(
                                controller.context,
                                "color_background_dark",
                                0
                            )
                        )
                        controller.volumeDialog.setAccentColor(
                            AppUtils.getPrefInt(
                                controller.context,
                                "color_accent_dark",
                                0
                            )
                        )
                    }
                }

                "expanded_streams" -> controller.volumeDialog.setExpandedStreams(
                    AppUtils.expandedStreamIds(controller.context)
                )

                "reverse_landscape" -> {
                    (controller.context as MAccessibilityService).reverseLandscape =
                        AppUtils.getPrefBoolean(
                            controller.context, "reverse_landscape", false
                        )
                }
                "prefer_ringer" -> {
                    (controller.context as MAccessibilityService).preferRinger =
                        AppUtils.getPrefBoolean(
                            controller.context, "prefer_ringer", false
                        )
                }
                "no_first_press" -> {
                    (controller.context as MAccessibilityService).noFirstPress =
                        AppUtils.getPrefBoolean(
                            controller.context, "no_first_press", false
                        )
                    // no_first_press also reapplies only_slide to the dialog.
                    controller.volumeDialog.setOnlySlide(
                        AppUtils.getPrefBoolean(
                            controller.context,
                            "only_slide",
                            false
                        )
                    )
                }


                "color_accent_dark", "color_accent" -> {
                    if (!AppUtils.isAutoDarkMode(controller.context)) {
                        controller.volumeDialog.setAccentColor(
                            AppUtils.getPrefInt(
                                controller.context,
                                "color_accent",
                                0
                            )
                        )
                    } else {
                        controller.volumeDialog.setAccentColor(
                            AppUtils.getPrefInt(
                                controller.context,
                                "color_accent_dark",
                                0
                            )
                        )
                    }
                    controller.refreshDialog()
                }


                "use_wave" -> {

                    controller.volumeDialog.setWave(
                        AppUtils.getPrefBoolean(
                            controller.context,
                            "use_wave",
                            false
                        )
                    )
                    controller.refreshDialog()
                }
                "wave_height" -> {

                    // Read straight from the default preferences as a float with default 3.5,
                    // while the other wave values are read as ints through AppUtils.
                    val df = PreferenceManager.getDefaultSharedPreferences(controller.context)
                    val height = df.getFloat(
                        "wave_height",
                        3.5f
                    )
                    val wave = controller.volumeDialog.wave
                    if (wave != null) {
                        wave.height = height
                    }
                    controller.refreshDialog()
                }
                "wave_speed" -> {

                    val speed = AppUtils.getPrefInt(
                        controller.context,
                        "wave_speed",
                        4
                    )
                    val wave = controller.volumeDialog.wave
                    if (wave != null) {
                        // Stored as an int and negated into a fraction. Example: the default 4
                        // gives a speed of -0.04f.
                        wave.speed = speed * -0.01f
                    }
                    controller.refreshDialog()
                }
                "wave_frequency" -> {

                    val frequency = AppUtils.getPrefInt(
                        controller.context,
                        "wave_frequency",
                        8
                    )
                    val wave = controller.volumeDialog.wave
                    if (wave != null) {
                        // Stored in tenths. Example: the default 8 gives a frequency of 0.8f.
                        wave.frequency = frequency / 10.0f
                    }
                    controller.refreshDialog()
                }
                "wave_number" -> {
                    // Default of 3 waves; like the other wave keys, nothing is set when the dialog
                    // has no wave, but refreshDialog still runs.
                    val count = AppUtils.getPrefInt(
                        controller.context,
                        "wave_number",
                        3
                    )
                    val wave = controller.volumeDialog.wave
                    if (wave != null) {
                        wave.count = count
                    }
                    controller.refreshDialog()
                }
                "animate_wave" -> {

                    controller.volumeDialog.setAnimateWave(
                        AppUtils.getPrefBoolean(
                            controller.context,
                            "animate_wave",
                            true
                        )
                    )
                    controller.refreshDialog()
                }
                "color_accent2", "use_gradient", "color_accent_dark2", "animate_gradient" -> {
                    controller.volumeDialog.apply {
                        // Any of the four keys ends in the same call, which passes only the
                        // use_gradient and animate_gradient flags.
                        setGradient(
                            AppUtils.getPrefBoolean(
                                controller.context,
                                "use_gradient",
                                false
                            ), AppUtils.getPrefBoolean(
                                controller.context,
                                "animate_gradient",
                                false
                            )
                        )
                    }
                    controller.refreshDialog()
                }
                "only_slide" -> {

                    controller.volumeDialog.setOnlySlide(
                        AppUtils.getPrefBoolean(
                            controller.context,
                            "only_slide",
                            false
                        )
                    )
                }
                "use_gesture" -> {
                    // The old gesture overlay always goes first, so turning the gesture off, or choosing a
                    // light skin, leaves none. A new one is built only when the gesture is on and
                    // the skin is not light.
                    controller.removeGestureOverlay()
                    // Default skin id is "paranoid"; VolumeThemeManager.isLightSkin decides
                    // whether a gesture overlay is allowed.
                    val skinId = AppUtils.getPrefString(
                        controller.context, "skin_spec", "paranoid"
                    )
                    val lightSkin = VolumeThemeManager.isLightSkin(skinId)
                    if (AppUtils.getPrefBoolean(controller.context, "use_gesture", false)
                        && (!lightSkin)
                    ) {
                        // The new overlay takes its width from gesture_width in dp (default 24)
                        // and is tinted with the dialog's default colour.
                        controller.gestureOverlay = GestureOverlayController(
                            controller.context,
                            controller.volumeDialog,
                            AppUtils.getPrefInt(
                                controller.context,
                                "gesture_width",
                                24
                            )
                        )
                        controller.gestureOverlay.applyBackgroundTint(controller.volumeDialog.colors.defaultColor)
                        controller.refreshDialog()
                    }
                }
                "gesture_width" -> {
                    // Nothing is done when no gesture overlay exists; the width is applied when one is
                    // next built.
                    val overlay = controller.gestureOverlay

                    if (overlay != null) {
                        // Converts the dp value to pixels. An exception from updateViewLayout is
                        // swallowed, leaving the new width in layoutParams to be used on the next
                        // layout.
                        val realWidth = DimenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getPrefInt(controller.context, "gesture_width", 24)).toInt()
                        overlay.layoutParams.width = realWidth
                        try {
                            overlay.windowManager.updateViewLayout(overlay.gesturePane, overlay.layoutParams)
                        } catch (ignored: Throwable) {
                        }
                        controller.gestureOverlay.applyBackgroundTint(controller.volumeDialog.colors.defaultColor)
                    }
                }
                "controller_offset" -> {
                    // Offset is stored in dp and converted to pixels before it reaches the dialog.
                    controller.volumeDialog.setControllerOffset(
                        AppUtils.dpToPx(
                            AppUtils.getPrefInt(
                                controller.context, "controller_offset", 0
                            )
                        )
                    )
                    controller.refreshDialog()
                }
                "slider_height" -> {
                    // Stored in dp; the converted pixel value is kept on the dialog and then
                    // applied to its sliders.
                    controller.volumeDialog.sliderHeight =
                        AppUtils.dpToPx(
                            AppUtils.getPrefInt(
                                controller.context, "slider_height", 0
                            )
                        )
                    controller.volumeDialog.applySliderHeight(controller.volumeDialog.sliderHeight)
                    controller.refreshDialog()
                }
                "color_transparency" -> {

                    // Only the alpha channel of the stored colour is used. Example: the default
                    // Color.BLACK has alpha 255.
                    controller.volumeDialog.setTransparency(
                        Color.alpha(
                            AppUtils.getPrefInt(
                                controller.context,
                                "color_transparency",
                                Color.BLACK
                            )
                        )
                    )
                    controller.refreshDialog()
                }

                "timeout" -> controller.volumeDialog.timeout =
                    AppUtils.getPrefInt(controller.context, "timeout", 0)

                "dim_behind" -> controller.volumeDialog.setDimBehind(
                    AppUtils.getPrefBoolean(controller.context, "dim_behind", false)
                )

                "controller_side" -> {
                    // Any stored value other than R.id.button_left_side, including the default 0,
                    // puts the controller on the right, centred vertically.
                    controller.volumeDialog.setControllerSide(
                        if (AppUtils.getPrefInt(
                                controller.context,
                                "controller_side", 0
                            ) != R.id.button_left_side
                        ) Gravity.RIGHT or Gravity.CENTER_VERTICAL
                        else Gravity.LEFT or Gravity.CENTER_VERTICAL
                    )
                    controller.refreshDialog()
                }

                "show_media_output" -> controller.volumeDialog.showMediaOutput =
                    AppUtils.getPrefBoolean(
                        controller.context,
                        "show_media_output",
                        true
                    )

                "vibrate_at_limit" -> controller.volumeDialog.vibrateAtLimit =
                    AppUtils.getPrefBoolean(
                        controller.context,
                        "vibrate_at_limit",
                        false
                    )

                "gesture_show_bg" -> {
                    // With no gesture overlay the flag is not stored anywhere.
                    val overlay = controller.gestureOverlay
                    if (overlay != null) {
                        overlay.showBackground =
                            AppUtils.getPrefBoolean(
                                controller.context,
                                "gesture_show_bg",
                                false
                            )

                        val currentOverlay = controller.gestureOverlay
                        // Showing the background re-applies the dialog's tint; hiding it clears
                        // the pane's background drawable.
                        if (currentOverlay.showBackground) {
                            currentOverlay.applyBackgroundTint(controller.volumeDialog.colors.defaultColor)
                        } else {
                            currentOverlay.gesturePane.background = null
                        }
                    }
                }

                "start_expanded" -> controller.volumeDialog.startExpanded =
                    AppUtils.getPrefBoolean(controller.context, "start_expanded", false)

                "ios_expand" -> {
                    // Only the ios skin has this option.
                    val iosView = controller.volumeDialog as? IosSkinView ?: return
                    iosView.iosExpand = AppUtils.getPrefBoolean(controller.context, "ios_expand", false)
                    // The expand button's visibility follows the flag at once, with no
                    // refreshDialog.
                    iosView.expandButton.visibility = if (iosView.iosExpand) View.VISIBLE else View.GONE
                }

                "show_media" -> controller.loadMediaSession()

                "blacklist" -> controller.loadBlacklist()
            }
        }
    }

    /**
     * Level of streamType, or -1 when audioManager is null or the call throws; callers treat -1 as
     * unknown.
     */
    private val currentVolume: Int
        get() {
            var output = -1
            try {
                output = audioManager!!.getStreamVolume(streamType)
            } catch (ignored: Throwable) {
            }

            return output
        }

    /**
     * Only window-state changes are processed; every other event type returns at once.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event == null || event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
        ) return
        // A positive saved volume means volume-down is held and system UI has just shown a window:
        // the repeat stops and the saved level is written back with no flags, so no UI appears. A
        // saved level of 0 is not restored here.
        if (savedVolume > 0 && "com.android.systemui" == event.packageName) {
            handler.removeCallbacks(volTask)
            try {
                audioManager!!.setStreamVolume(streamType, savedVolume, 0)
            } catch (ignored: Throwable) {
            }

            savedVolume = -1
            setListenAllEvents(false)
            try {
                event.recycle()
            } catch (ignored: Throwable) {
            }

            return
        }
        // Events missing a class or package name cannot be matched below and are dropped.
        if (event.className == null || event.packageName == null) {
            try {
                event.recycle()
            } catch (ignored: Throwable) {
            }

            return
        }
        // Runs alongside the suppress logic below rather than instead of it; this event is still
        // classified after the delayed search is posted.
        if (volumePanelPending && "com.android.systemui" ==
            event.packageName && event.className.contains(
                "volume", ignoreCase = true
            )
        ) {
            volumePanelPending = false
            // Turns on interactive-window retrieval and view ids so the window list and the id
            // lookup below can work.
            setInterceptFlags(true)
            // After 300 ms, takes the first system window taller than 400 px as the panel, looks
            // up the captions icon by id and clicks it; any failure falls back to
            // revertVolumeChange.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    var panelRoot: AccessibilityNodeInfo? = null
                    val winList = windows
                    val r = Rect()
                    for (winRef in winList) {
                        if (winRef.type != AccessibilityWindowInfo.TYPE_SYSTEM) {
                            winRef.recycle()
                            continue
                        }
                        winRef.getBoundsInScreen(r)
                        if (r.height() > 400) {
                            panelRoot = winRef.root
                            break
                        } else winRef.recycle()
                    }
                    if (panelRoot == null) {
                        revertVolumeChange(this@MAccessibilityService)
                        return
                    }
                    val foundNodes = panelRoot.findAccessibilityNodeInfosByViewId(
                        "com.android.systemui:id/odi_captions_icon"

                    )
                    panelRoot.recycle()
                    if (foundNodes == null || foundNodes.isEmpty()) {
                        revertVolumeChange(this@MAccessibilityService)
                        return
                    }

                    var success = false
                    val button = foundNodes[0]
                    if (button != null) {
                        button.isSealed = true
                        success = button.performAction(AccessibilityNodeInfo.ACTION_CLICK)
                        button.recycle()
                    }
                    // On a successful click the close-system-dialogs broadcast goes out with a
                    // noRespond extra, the app's own dialog hides, and the extra window flags are
                    // removed again.
                    if (success) {
                        sendBroadcast(
                            Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra(
                                "noRespond", true
                            )
                        )
                        controller!!.volumeDialog.hide()
                        setInterceptFlags(false)
                    } else {
                        revertVolumeChange(this@MAccessibilityService)
                    }
                }
            }, 300)
        }
        val className = event.className
        // Set when the event comes from a framework class of another package.
        var frameworkClass = false
        // Suppressed windows: anything in ignoredPackages, three named player and modal
        // activities, and any class whose name contains "camera" in any case.
        if (ignoredPackages.contains(event.packageName) || className == "com.instagram.modal.TransparentModalActivity" || className == "com.whatsapp.status.playback.StatusPlaybackActivity" || className == "org.videolan.vlc.gui.video.VideoPlayerActivity" || className.contains(
                "camera", ignoreCase = true
            )
        ) {
            suppressEvents = true
        } else {
            // Example: lastEventTime 1000 and an event at 1300 gives 300 ms, under 400, so
            // suppressEvents keeps its value.
            if (event.packageName == targetPackage) {
                if (event.eventTime - lastEventTime >= 400) {
                    suppressEvents = false
                }
            } else if (className.startsWith("com.android") || className.startsWith("android.view") || className.startsWith(
                    "android.widget"
                ) || className.startsWith("android.app") || className.startsWith("androidx")

            ) {
                // Framework classes from other packages leave suppressEvents as it is and, below,
                // do not update lastEventTime.
                frameworkClass = true
            } else {
                suppressEvents = false
            }
        }
        if (!frameworkClass && event.packageName != targetPackage) {
            lastEventTime = event.eventTime
        }
        try {
            event.recycle()
        } catch (ignored: Throwable) {
        }

    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        val controller = controller
        if (controller != null) {
            // Only density, font scale, locale and ui mode count as a change. Any of them resets
            // the last-read stream (stateCache.lastStream) to -1 and notifies listeners.
            val tracker = controller.configTracker
            val changed: Boolean
            // Compared field by field against the tracker; the tracker stores the new values only
            // when at least one differs.
            if (configuration.densityDpi == tracker.densityDpi && configuration.fontScale == tracker.fontScale
                && tracker.localeOf(configuration) == tracker.locale && configuration.uiMode == tracker.uiMode
            ) {
                changed = false
            } else {
                tracker.densityDpi = configuration.densityDpi
                tracker.fontScale = configuration.fontScale
                tracker.locale = configuration.locale
                tracker.uiMode = configuration.uiMode
                changed = true
            }
            if (changed) {
                val holder = controller.serviceHolder
                holder.stateCache.lastStream = -1
                holder.stateNotifier.notifyChanged()
            }
            // Orientation is tracked apart from the other fields, so a rotation alone relays out
            // the dialog and gesture overlay without the notify above.
            if (controller.orientation != configuration.orientation) {
                controller.orientation = configuration.orientation
                controller.volumeDialog.setLandscape(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                val overlay = controller.gestureOverlay
                if (overlay != null) {
                    overlay.updatePosition()
                    try {
                        overlay.windowManager.updateViewLayout(overlay.gesturePane, overlay.layoutParams)
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }
        // Kept even without a controller, because onKeyEvent reads it to apply reverseLandscape.
        orientation = configuration.orientation
    }

    /**
     * Tear-down goes through releaseResources, the same path as command 1.
     */
    override fun onDestroy() {
        releaseResources()
    }

    /**
     * Reached from onDestroy and command 1. Clearing event types and flags first stops new events
     * and key filtering, the holder's released flag keeps receivers and observers from being
     * unregistered twice, and the final refreshSessionListeners, run with both fields null, only
     * detaches the tracker from the notification listener.
     */
    private fun releaseResources() {
        val info = serviceInfo

        if (info != null) {
            // Leaving event types at 0 is also what lets a later setUpResources write its own
            // event types and flags.
            info.eventTypes = 0
            info.flags = 0
            this.serviceInfo = info
        }

        val controller = controller
        if (controller != null) {
            controller.removeGestureOverlay()
            controller.volumeDialog.destroy()
            controller.volumeDialog = null
            val holder = controller.serviceHolder
            if (!holder.released) {
                holder.released = true
                val registry = holder.sessionRegistry
                if (registry != null) {
                    registry.listening = false
                    registry.sessionManager.removeOnActiveSessionsChangedListener(registry.sessionsListener)
                }
                holder.context.contentResolver.unregisterContentObserver(holder.settingsObserver)
                holder.context.unregisterReceiver(holder.receiver)
                holder.workerThread.quitSafely()
                holder.workerHandler.removeCallbacksAndMessages(null)
            }
        }
        val tracker = mediaSessionHelper
        if (tracker != null) {
            val manager = tracker.sessionManager
            if (manager != null) {
                manager.removeOnActiveSessionsChangedListener(tracker.sessionsListener)
            }
            tracker.registry.setControllers(emptyList())
            tracker.looper.quitSafely()
        }
        // Drops volTask and every delayed task, so none can touch the nulled fields below.
        handler.removeCallbacksAndMessages(null)

        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(prefsListener)
        serviceHolder = null
        this.controller = null
        audioManager = null
        mediaSessionHelper = null
        refreshSessionListeners()
        System.gc()
    }

    override fun onInterrupt() {}

    /**
     * Returns true to consume a volume key and false to pass it to the system; keys other than
     * volume up, down and mute are always passed on.
     */
    override fun onKeyEvent(event: KeyEvent): Boolean {
        if (suppressEvents || controller == null) return false
        val code = event.keyCode
        if (code != KeyEvent.KEYCODE_VOLUME_DOWN && code != KeyEvent.KEYCODE_VOLUME_UP && code != KeyEvent.KEYCODE_VOLUME_MUTE) return false
        val action = event.action

        if (action == KeyEvent.ACTION_DOWN) {
            var keyNotHandled = false
            // The saved-volume path applies only to volume-down on a hidden dialog when
            // useHiddenApiExemption is false; everything else clears savedVolume and shows the
            // dialog at the end of this branch.
            if (useHiddenApiExemption || code != KeyEvent.KEYCODE_VOLUME_DOWN || controller!!.volumeDialog.isVisible) {
                savedVolume = -1
                keyNotHandled = true
            } else {
                savedVolume = currentVolume
                if (isMiui) keyDownTime = event.downTime
            }
            // In landscape with reverseLandscape set, up and down swap; mute is the same either
            // way.
            if (reverseLandscape && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                when (code) {
                    KeyEvent.KEYCODE_VOLUME_DOWN -> {
                        keyStep = AudioManager.ADJUST_RAISE
                    }
                    KeyEvent.KEYCODE_VOLUME_UP -> {
                        keyStep = AudioManager.ADJUST_LOWER
                    }
                    KeyEvent.KEYCODE_VOLUME_MUTE -> {
                        keyStep = AudioManager.ADJUST_TOGGLE_MUTE
                    }
                }
            } else {
                when (code) {
                    KeyEvent.KEYCODE_VOLUME_DOWN -> {
                        keyStep = AudioManager.ADJUST_LOWER
                    }
                    KeyEvent.KEYCODE_VOLUME_UP -> {
                        keyStep = AudioManager.ADJUST_RAISE
                    }
                    KeyEvent.KEYCODE_VOLUME_MUTE -> {
                        keyStep = AudioManager.ADJUST_TOGGLE_MUTE
                    }
                }
            }


            // The stream is picked again on every key down, so a call or session change takes
            // effect on the next press.
            streamType = activeStream

            // With noFirstPress on and the dialog hidden, a short press changes nothing; holding
            // past 350 ms still starts volTask, whose first run steps the volume.
            if (!(noFirstPress && !controller!!.volumeDialog.isVisible)) {

                adjustVolumeByStep()

                val stream = streamType
                wiredHeadsetOn = audioManager!!.isWiredHeadsetOn
                // Headset stall fallback on key presses. Example: starting from a count of 0, a
                // press that sees level 10 stores it, and each following press that still sees 10
                // with a max of 15 adds one; the third such press stops the repeat, suppresses
                // keys and sends one raise with FLAG_SHOW_UI.
                if (wiredHeadsetOn && stream == AudioManager.STREAM_MUSIC && keyStep == AudioManager.ADJUST_RAISE) {
                    val vol = currentVolume
                    if (vol == lastVolume) {
                        repeatCount++
                        var maxVolume = -1
                        try {
                            maxVolume = audioManager!!.getStreamMaxVolume(stream)
                        } catch (ignored: Throwable) {
                        }

                        if (vol != maxVolume && repeatCount > 2) {
                            handler.removeCallbacks(volTask)
                            savedVolume = -1
                            suppressEvents = true
                            // ServiceResetTask is posted 1200 ms later, where volTask's own
                            // fallback posts DelayedTask(0) instead.
                            handler.postDelayed(ServiceResetTask(this), 1200)
                            try {
                                audioManager!!.adjustStreamVolume(
                                    stream,
                                    AudioManager.ADJUST_RAISE,
                                    AudioManager.FLAG_SHOW_UI
                                )
                            } catch (ignored: Throwable) {
                            }

                            lastVolume = -1
                            repeatCount = 0
                        } else lastVolume = vol
                    } else lastVolume = vol
                }
            }

            // Mute never repeats, and a suppressed press schedules nothing; if reading the limits
            // throws, volTask is not posted either.
            if (keyStep != AudioManager.ADJUST_TOGGLE_MUTE && !suppressEvents) {
                try {
                    maxVolume = audioManager!!.getStreamMaxVolume(streamType)
                    minVolume = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        audioManager!!.getStreamMinVolume(streamType) else 0
                    handler.postDelayed(volTask, 350)
                } catch (ignored: Throwable) {
                }

            }
            if (keyNotHandled) serviceHolder!!.showVolume(streamType, AudioManager.FLAG_SHOW_UI)
        } else if (action == KeyEvent.ACTION_UP) {
            // Key up always ends the repeat. On the saved-volume path the dialog is shown now, or
            // 250 ms later when the level reached 0.
            handler.removeCallbacks(volTask)
            if (savedVolume != -1) {
                if (currentVolume == 0) {
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            serviceHolder!!.showVolume(streamType, AudioManager.FLAG_SHOW_UI)
                        }
                    }, 250)
                } else serviceHolder!!.showVolume(streamType, AudioManager.FLAG_SHOW_UI)
                savedVolume = -1
            }
        }
        return true
    }

    override fun onServiceConnected() {
        // Relaunch this app's tasks whose top activity belongs to another package.
        try {
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (appTaskRef in am.appTasks) {
                if (appTaskRef != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || appTaskRef.taskInfo.topActivity!!.packageName != packageName)
                ) {
                    startActivity(
                        appTaskRef.taskInfo.baseIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                    )
                }
            }
        } catch (ignored: Throwable) {
        }

        // Seeds the orientation that onConfigurationChanged keeps current afterwards.
        orientation = resources.configuration.orientation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Exempt all hidden APIs through VMRuntime, looked up reflectively.
            var vmRuntime: Any? = null
            var setHiddenApi: Method? = null
            try {
                val forName = Class::class.java.getDeclaredMethod(
                    "forName", String::class.java
                )
                val getDeclaredMethod = Class::class.java.getDeclaredMethod(
                    "getDeclaredMethod", String::class.java, arrayOfNulls<Class<*>>(0).javaClass
                )
                val vmRuntimeClass =
                    forName.invoke(null, "dalvik.system.VMRuntime") as Class<*>
                val getRuntime = getDeclaredMethod.invoke(
                    vmRuntimeClass, "getRuntime", null
                ) as Method
                setHiddenApi = getDeclaredMethod.invoke(
                    vmRuntimeClass, "setHiddenApiExemptions", arrayOf<Class<*>>(Array<String>::class.java)
                ) as Method
                vmRuntime = getRuntime.invoke(null)
            } catch (ignored: Exception) {
            }

            if (vmRuntime != null && setHiddenApi != null) {
                try {
                    setHiddenApi.invoke(vmRuntime, arrayOf("L"))
                } catch (ignored: Throwable) {
                }

            }
        }
        // Setup runs on every connection, after the task relaunch and the runtime call above.
        setUpResources()
    }

    /**
     * Commands from sendEvent: 0 sets up, 1 releases, 2 shows the dialog for activeStream, 3 shows
     * it and clicks the expand button 500 ms later, 4 refreshes session listeners. A missing extra
     * reads as -1 and matches none; the superclass result is always returned.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val original = super.onStartCommand(intent, flags, startId)
        if (intent == null) return original

        when (intent.getIntExtra(PARAM_INTENT_EXTRA, -1)) {
            0 -> setUpResources()
            1 -> releaseResources()
            2 -> serviceHolder?.showVolume(activeStream, AudioManager.FLAG_SHOW_UI)
            3 -> {
                // 3 needs a live service holder; it is ignored after release.
                val holder = serviceHolder ?: return original
                holder.showVolume(activeStream, AudioManager.FLAG_SHOW_UI)
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        controller!!.volumeDialog.expandButton.callOnClick()
                    }
                }, 500)
            }
            4 -> refreshSessionListeners()
        }
        return original
    }

    /**
     * Builds the holder and controller fresh each time it runs; onKeyEvent and prefsListener
     * depend on the fields set here.
     */
    private fun setUpResources() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        serviceHolder = VolumeServiceHolder(this)
        controller = VolumeThemeManager(this, serviceHolder!!)
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(
            prefsListener
        )
        var actualServiceInfo = serviceInfo
        // Writes event types and key filtering only when event types are 0, as releaseResources
        // leaves them, so a configured serviceInfo keeps its values.
        if (actualServiceInfo != null && actualServiceInfo.eventTypes == 0) {
            actualServiceInfo.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
            actualServiceInfo.flags = AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS
            this.serviceInfo = actualServiceInfo
        }
    }

    /**
     * Adds or removes just the two window flags, keeping the rest; assigning serviceInfo back is
     * what applies the change.
     */
    private fun setInterceptFlags(enabled: Boolean) {
        val info = serviceInfo
        if (enabled) {
            info.flags = info.flags or AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS or
                    AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS
        } else {
            info.flags = info.flags and
                    AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS.inv() and
                    AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS.inv()
        }
        this.serviceInfo = info
    }

    /**
     * serviceInfo is written only when the event mask actually changes, so repeated calls with the
     * same value do nothing.
     */
    private fun setListenAllEvents(enabled: Boolean) {
        val info = serviceInfo
        val oldEventTypes = info.eventTypes
        if (enabled) info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK
        else info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
        if (oldEventTypes != info.eventTypes) serviceInfo = info
    }

    /**
     * Moves streamType one keyStep with no flags, so no system UI appears. Session streams go
     * through token and record to the session's controller; a missing token or record only logs a
     * warning.
     */
    private fun adjustVolumeByStep() {
        // Stream numbers from 100 up stand for media sessions.
        if (streamType >= 100) {
            val holder = serviceHolder!!
            val stream = streamType
            val step = keyStep
            val callback = holder.sessionCallback
            val token = callback.getToken(stream)
            if (token == null) {
                Log.w(VolumeServiceHolder.TAG, "setStreamVolume: No token found for stream: $stream")
            } else {
                val record = holder.sessionRegistry.records[token]
                if (record == null) {
                    Log.w(SessionRegistry.TAG, "setVolume: No record found for token $token")
                } else {
                    record.controller.adjustVolume(step, 0)
                }
            }
        } else try {
            audioManager!!.adjustStreamVolume(
                streamType,
                keyStep,
                0
            )
            // A step that leaves the level at either limit vibrates when vibrate_at_limit is on.
            val level = currentVolume
            // Example: music with max 15; a raise from 14 to 15 vibrates, and so does every
            // further raise that stays at 15.
            if (controller!!.volumeDialog.vibrateAtLimit && (level == audioManager!!.getStreamMaxVolume(streamType)
                        || level == (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) audioManager!!.getStreamMinVolume(streamType) else 0))
            ) @Suppress("DEPRECATION") (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(30)
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Three parts, each skipped when its object is absent: the holder's session registry, the
     * tracker's session manager, and the notification listener's link to the tracker.
     */
    fun refreshSessionListeners() {

        val holder = serviceHolder
        if (holder != null) {
            val listener = sessionListener
            // One registry per holder. On a SecurityException it stays assigned but not listening,
            // and later calls do not retry.
            if (holder.sessionRegistry == null) {
                // The callback wraps sessionListener, and the registry runs on the holder's worker
                // looper; once listening, message 1 is sent to the registry's handler.
                holder.sessionCallback = holder.SessionCallback(listener)
                val registry = SessionRegistry(holder.context, holder.workerThread.looper, holder.sessionCallback)
                holder.sessionRegistry = registry
                try {
                    registry.sessionManager.addOnActiveSessionsChangedListener(
                        registry.sessionsListener,
                        registry.componentName,
                        registry.handler
                    )
                    registry.listening = true
                    registry.handler.sendEmptyMessage(1)
                } catch (e: SecurityException) {
                    Log.w(VolumeServiceHolder.TAG, "No access to media sessions", e)
                }
            }
        }

        val tracker = mediaSessionHelper
        if (tracker != null) {
            // Reports the current sessions for the NLService component first, then listens for
            // changes under the same component.
            val manager = ContextCompat.getSystemService(this, MediaSessionManager::class.java)
            tracker.sessionManager = manager
            if (manager != null) {
                val name = ComponentName(packageName, NLService::class.java.name)
                tracker.sessionsListener.onActiveSessionsChanged(manager.getActiveSessions(name))
                manager.addOnActiveSessionsChangedListener(tracker.sessionsListener, name)
            }
        }

        // Points the notification listener at the current tracker and replays its active
        // notifications when a tracker exists; after release the tracker is null and the link is
        // cleared.
        val helper = NLService.helper
        if (helper != null) {
            val currentTracker = mediaSessionHelper
            val listenerService = (helper as NLServiceCallback).service
            if (listenerService.listener != currentTracker) {
                listenerService.listener = currentTracker
                if (currentTracker != null) {
                    try {
                        currentTracker.postExisting(listenerService.activeNotifications)
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    companion object LAUNCHER {
        private const val PARAM_INTENT_EXTRA = "com.example.volume.intent.MESSAGE"

        /**
         * Delivers messageType through startService to onStartCommand, which reads it under
         * PARAM_INTENT_EXTRA.
         */
        fun sendEvent(context: Context, messageType: Int) {
            context.startService(
                Intent(context, MAccessibilityService::class.java)
                    .putExtra(PARAM_INTENT_EXTRA, messageType)
            )
        }

        /**
         * The main screen's start and stop: the service component takes the state, then state 0
         * (COMPONENT_ENABLED_STATE_DEFAULT) sets the service up (command 0) and any other state
         * releases it (command 1).
         */
        fun setComponentState(context: Context, state: Int) {
            context.packageManager.setComponentEnabledSetting(
                ComponentName(context, MAccessibilityService::class.java), state, PackageManager.DONT_KILL_APP
            )
            sendEvent(context, if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) 0 else 1)
        }

        /**
         * Fallback when the captions button is not found or cannot be clicked: an ADJUST_SAME with
         * FLAG_SHOW_UI on streamType, message 2 to the dialog's handler, and the extra window
         * flags removed.
         */
        private fun revertVolumeChange(service: MAccessibilityService) {
            val audioManager = service.audioManager!!
            audioManager.adjustStreamVolume(
                service.streamType, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI
            )
            service.controller!!.volumeDialog.handler.sendEmptyMessage(2)
            service.setInterceptFlags(false)
        }
    }
}
