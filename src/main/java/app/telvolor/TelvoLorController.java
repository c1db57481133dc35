/*
 * Shows an overlay panel for picking the audio output, lists the built-in output plus up to ten
 * bonded audio Bluetooth devices, and makes the tapped one active. show inflates the panel, gets
 * the shared Bluetooth manager, registers listeners and slides the panel in; dismiss fades it out
 * and removes the window; onDetach undoes show and the constructor. Bluetooth, profile and
 * broadcast events all go through refresh, which rebuilds the list at most once per 300 ms and
 * checks the active row. Taps reach onItemSelected, which activates a connected device at once, or
 * connects a disconnected one and leaves activation to refresh.
 */
package app.telvolor;

import app.dialog.ui.Interpolators;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHearingAid;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Toast;

import app.gdpr.check.AppUtils;

import com.logic.ultravolumepro.R;
import com.welvelia.volume.mediaoutput.TelvoLorLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TelvoLorController implements TelvoLorLayout.ItemCallback {
    public final Context context;

    /**
     * Root of the overlay window: added by show, removed at the end of dismiss's fade, and nulled
     * by onDetach.
     */
    public View contentView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * The panel inside contentView. refresh skips rebuilding while it is null, which is what keeps
     * a late refresh after onDetach harmless.
     */
    public TelvoLorLayout chooserLayout;
    /**
     * Gates whether refresh builds any Bluetooth rows. show sets it from the adapter state, and
     * onBluetoothStateChanged keeps it current.
     */
    public boolean bluetoothOn;
    /**
     * HEADSET proxy delivered through profileListener and stays null until that service connects.
     * activateDevice uses it to open the audio link, and onDetach closes it.
     */
    public BluetoothHeadset headsetProfile;
    /**
     * Profile registry of the shared manager. activateDevice does nothing while it is null, which
     * is the case when show found no Bluetooth adapter.
     */
    public ProfileRegistry profiles;
    /**
     * Only the HEADSET proxy is ever requested (by show), so any disconnect is that
     * proxy's, and the field is cleared without checking the profile.
     */
    public final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // The lock is the anonymous listener object itself, not the controller.
            synchronized (this) {
                if (profile  == BluetoothProfile.HEADSET) {
                    headsetProfile = (BluetoothHeadset) proxy;
                }
            }

        }

        @Override
        public void onServiceDisconnected(int profile) {
            synchronized (this) {
                headsetProfile = null;
            }

        }
    };
    /**
     * Created in show before the window is added and registered after it; onDetach removes this
     * same instance from the event manager.
     */
    public DeviceListener deviceListener;
    /**
     * Added to the registry's callbacks in show. A profile change rebuilds the list, since which
     * proxies are connected decides which row gets checked.
     */
    public final ProfileRegistry.ProfileCallback profileCallback = new ProfileRegistry.ProfileCallback() {
        @Override
        public void onProfilesReady() {
        }

        @Override
        public void onProfilesChanged() {
            refresh(TelvoLorController.this, false);
        }
    };
    public BluetoothManager bluetoothManager;
    /**
     * Set in show and read by refresh and isStreamRoutedTo, so both expect show to have run.
     */
    public AudioManager audioManager;
    public boolean inCall;
    /**
     * Posted by onActiveDeviceChanged three seconds after the user's pick becomes active. Once the
     * pick is cleared, refresh falls back to row 0 whenever the reported active device is not
     * among the listed rows.
     */
    public Runnable clearSelectedDevice = new Runnable() {
        @Override
        public void run() {
            selectedDevice = null;
            refresh(TelvoLorController.this, false);
        }
    };
    /**
     * Devices that refresh saw as connected on its latest pass with Bluetooth on; the hearing-aid
     * branch only marks devices found here.
     */
    public final List<BluetoothDevice> connectedDevices = new ArrayList<>();
    /**
     * Uptime of the last real rebuild, which refresh measures its 300 ms throttle against.
     */
    public long lastUpdateTime;
    /**
     * Ease curve for show's fade and slide in.
     */
    public static final Interpolator INTERPOLATOR = new PathInterpolator(0.4F, 0.0F, 0.2F, 1.0F);
    /**
     * Bound to the looper of the thread that builds the controller. Message 1 is a deferred
     * refresh carrying the force flag; message 2 activates the device a tap was waiting on, once
     * refresh finds it connected.
     */
    public final Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The deferred call goes through refresh's throttle again; it was scheduled at
                    // lastUpdateTime + 300, so it now finds 300 ms elapsed and rebuilds.
                    refresh(TelvoLorController.this, (Boolean) msg.obj);
                    break;
                case 2:
                    BluetoothDeviceEntry device = (BluetoothDeviceEntry) msg.obj;
                    activateDevice(device);
                    // Cleared after activation, so later refreshes that still see this device
                    // connected do not post it again.
                    pendingDevice = null;
                    break;
            }

        }
    };
    public String headphonesLabel = null;
    /**
     * Device tapped while disconnected. refresh matches it against cache entries by reference, so
     * it must be the same entry object the cache holds.
     */
    public BluetoothDeviceEntry pendingDevice = null;
    /**
     * Device the user picked while it was not disconnected. refresh checks its row when the
     * profile's reported active device matches no row.
     */
    public BluetoothDeviceEntry selectedDevice = null;
    public final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A request to close system dialogs dismisses the panel and forgets any pending or
            // selected pick.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                dismiss();
                clearState();
            } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) || intent.getAction().equals(AudioManager.STREAM_DEVICES_CHANGED_ACTION)) {
                refresh(TelvoLorController.this, false);
            }

        }
    };
    public String speakerLabel = null;

    /**
     * Registers the system receiver straight away, so onDetach is needed to unregister it. Window
     * parameters are prepared once here and reused by each show.
     */
    public TelvoLorController(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.STREAM_DEVICES_CHANGED_ACTION);
        context.registerReceiver(systemReceiver, filter);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Not focusable and not touch-modal, so touches outside the panel go on to other windows,
        // while FLAG_WATCH_OUTSIDE_TOUCH still delivers ACTION_OUTSIDE to OutsideTouchListener.
        // Wrap-content sizes the window to the panel.
        layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.overlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, PixelFormat.TRANSLUCENT);
        layoutParams.setTitle("");
    }

    /**
     * Ignores null items and items without data. A disconnected Bluetooth device is connected and
     * remembered as pending, and refresh later activates it through handler message 2. A device in
     * any other state is activated at once and becomes the selected one. Either built-in output
     * clears the active device on every profile.
     */
    @Override
    public void onItemSelected(TelvoLorLayout.ChooserItem item) {
        int type;
        if (item != null && item.data != null) {
            // Every tap with data cancels the earlier pending device, including taps on the
            // built-in row.
            pendingDevice = null;
            type = item.type;
            // 1 = phone speaker, 2 = wired headphones, 3 = Bluetooth device
            if (type == 3) {
                BluetoothDeviceEntry deviceEntry = (BluetoothDeviceEntry) item.data;
                if (deviceEntry.connectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                    pendingDevice = deviceEntry;
                    deviceEntry.connect(true);
                } else {
                    selectedDevice = deviceEntry;
                    activateDevice(deviceEntry);
                }
            } else if (type != 4) {
                switch (type) {
                    case 1:
                    case 2:
                        // Null clears the active device on each registered Bluetooth profile, so
                        // that no Bluetooth device is chosen.
                        activateDevice(null);
                        selectedDevice = null;
                        break;
                }
            }

        }
    }

    /**
     * Computes the offset the panel slides from or to. Left or right window gravity gives half the
     * panel width toward that side; otherwise top or bottom gravity gives half the panel height,
     * so horizontal gravity wins. A null animator sets the offset on the view at once, as show's
     * starting point; otherwise the offset becomes the animator's target for dismiss. On Android 9
     * the offset is doubled: a panel 300 px wide with LEFT gravity starts at -150 px, or at -300
     * px there.
     */
    public void translateForGravity(ViewPropertyAnimator animator) {
        int gravity = layoutParams.gravity;
        int hgravity;
        int vgravity;
        float xTranslation = 0f;
        float yTranslation = 0f;
        if (animator == null) {
            // Centred or absent horizontal gravity falls through to the vertical check, and a
            // panel with neither kind of edge gravity gets no offset.
            hgravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (hgravity == Gravity.LEFT) {
                chooserLayout.setTranslationX(-context.getResources().getDimension(R.dimen.output_chooser_dialog_panel_width) / 2.0F);
            } else if (hgravity == Gravity.RIGHT) {
                chooserLayout.setTranslationX(context.getResources().getDimension(R.dimen.output_chooser_dialog_panel_width) / 2.0F);
            } else {
                vgravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (vgravity == Gravity.TOP) {
                    chooserLayout.setTranslationY(-context.getResources().getDimension(R.dimen.output_chooser_dialog_panel_height) / 2.0F);
                } else if (vgravity == Gravity.BOTTOM) {
                    chooserLayout.setTranslationY(context.getResources().getDimension(R.dimen.output_chooser_dialog_panel_height) / 2.0F);
                }
            }

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                chooserLayout.setTranslationX(chooserLayout.getTranslationX() * 2.0F);
                chooserLayout.setTranslationY(chooserLayout.getTranslationY() * 2.0F);
            }

        } else {
            hgravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (hgravity == Gravity.LEFT) {
                xTranslation = -context.getResources().getDimension(R.dimen.output_chooser_dialog_panel_width) / 2;
            } else if (hgravity == Gravity.RIGHT) {
                xTranslation = context.getResources().getDimension(R.dimen.output_chooser_dialog_panel_width) / 2;
            } else {
                vgravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (vgravity == Gravity.TOP) {
                    yTranslation = -context.getResources().getDimension(R.dimen.output_chooser_dialog_panel_height) / 2;
                } else if (vgravity == Gravity.BOTTOM) {
                    yTranslation = context.getResources().getDimension(R.dimen.output_chooser_dialog_panel_height) / 2;
                }
            }

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                xTranslation *= 2;
                yTranslation *= 2;
            }

            // An axis with no offset is left off the animator, so it stays at the 0 that dismiss
            // set beforehand.
            if (xTranslation != 0f) {
                animator.translationX(xTranslation);
            }

            if (yTranslation != 0f) {
                animator.translationY(yTranslation);
            }
        }

    }

    /**
     * The margins are added twice onto the current padding, so the padding builds up over repeated
     * calls. For example, a top padding of 10 with marginTop 4 becomes 18, and 26 after a second
     * call.
     */
    public void applyColors(int primaryColor, int secondaryColor, ColorStateList activeColor, int marginTop, int extraPadding) {
        chooserLayout.setPrimaryColor(primaryColor);
        chooserLayout.setSecondaryColor(secondaryColor);
        chooserLayout.setBackgroundTintList(activeColor);
        contentView.setPadding(contentView.getPaddingLeft(), marginTop * 2 + contentView.getPaddingTop(), contentView.getPaddingRight(), extraPadding * 2 + contentView.getPaddingBottom());
    }

    public void clearState() {
        // A closed picker forgets the tap it was waiting on, so a device that connects later is
        // not made active behind the user's back.
        pendingDevice = null;
        selectedDevice = null;
    }

    /**
     * Resets translation and alpha, then fades out over 300 ms, sliding toward the gravity edge in
     * portrait, and removes the window when the fade ends. It uses chooserLayout and the window
     * directly, so it must run only while the panel is shown. Pending and selected state are left
     * alone; the close-dialogs path calls clearState itself.
     */
    public void dismiss() {
        chooserLayout.setTranslationX(0f);
        chooserLayout.setTranslationY(0f);
        chooserLayout.setAlpha(1f);
        ViewPropertyAnimator animator = chooserLayout.animate();
        if (this.isPortrait()) {
            translateForGravity(animator);
        }
        animator
                .alpha(0f)
                .setDuration(300).withEndAction(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                windowManager.removeView(contentView);
            }

        }).setInterpolator(Interpolators.DISMISS).start();
    }

    /**
     * getDevicesForStream gives a bitmask of output device types for the stream. The result is
     * true when that mask shares any bit with expectedDeviceTypes.
     */
    public final boolean isStreamRoutedTo(int stream, int expectedDeviceTypes) {
        return (audioManager.getDevicesForStream(stream) & expectedDeviceTypes) != 0;
    }

    /**
     * Undoes show and the constructor. It closes the HEADSET proxy, removes both Bluetooth
     * listeners, releases the shared manager, unregisters the receiver and drops the views and
     * queued handler work. The receiver is registered only in the constructor, so this teardown
     * belongs once per controller.
     */
    public void onDetach() {
        if (bluetoothManager != null) {
            // The HEADSET proxy opened in show.
            bluetoothManager.localAdapter.adapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
            BluetoothEventManager eventManager = bluetoothManager.eventManager;
            // The event manager's list is guarded by its own monitor, as in show. The registry's
            // list on the next line is changed without a lock, here and in show alike.
            synchronized (eventManager.callbacks) {
                eventManager.callbacks.remove(deviceListener);
            }
            bluetoothManager.profileRegistry.callbacks.remove(profileCallback);
            // Releases and drops the shared manager, so the next show builds a fresh one.
            synchronized (BluetoothManager.class) {
                BluetoothManager instance = BluetoothManager.instance;
                if (instance != null) {
                    instance.release();
                    BluetoothManager.instance = null;
                }
            }
        }

        context.unregisterReceiver(systemReceiver);
        clearState();
        windowManager = null;
        layoutParams = null;
        contentView = null;
        chooserLayout = null;
        connectedDevices.clear();
        // Drops queued throttled refreshes, pending activations and clearSelectedDevice, so none
        // of them runs against the nulled views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Given a device, sets it active on each of A2DP, headset and hearing aid that it supports and
     * whose proxy is connected. Given null, clears the active device on every registered profile.
     * Each proxy call's errors are swallowed, so a failure on one profile does not stop the
     * others. Only the headset result is checked, and a failure there shows a toast. Does nothing
     * while profiles is null.
     */
    public final void activateDevice(BluetoothDeviceEntry deviceEntry) {
        boolean result;
        if (profiles != null) {
            if (deviceEntry != null) {
                A2dpProfile a2dp = deviceEntry.profiles.a2dp;
                if (a2dp != null && deviceEntry.supports(a2dp)) {
                    BluetoothA2dp a2dpProxy = a2dp.proxy;
                    if (a2dpProxy != null) {
                        try {
                            a2dpProxy.setActiveDevice(deviceEntry.device);
                        } catch (Throwable ignored) {
                        }
                    }
                }

                HeadsetProfile headset = deviceEntry.profiles.headset;
                if (headset != null && deviceEntry.supports(headset)) {
                    BluetoothHeadset headsetProxy = headset.proxy;
                    if (headsetProxy != null) {
                        try {
                            result = headsetProxy.setActiveDevice(deviceEntry.device);
                        } catch (Throwable ignored) {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                    // Reached with false when the headset proxy is not connected, when the call
                    // throws, and when it returns false.
                    if (!result) {
                        Toast.makeText(deviceEntry.context, "Failed to set device. Please grant Bluetooth access.", Toast.LENGTH_LONG).show();
                    }
                }

                HearingAidProfile hearingAid = deviceEntry.profiles.hearingAid;
                if (hearingAid != null && deviceEntry.supports(hearingAid)) {
                    BluetoothHearingAid hearingAidProxy = hearingAid.proxy;
                    if (hearingAidProxy != null) {
                        try {
                            hearingAidProxy.setActiveDevice(deviceEntry.device);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } else {
                A2dpProfile a2dp = profiles.a2dp;
                HeadsetProfile headset = profiles.headset;
                HearingAidProfile hearingAid = profiles.hearingAid;
                if (a2dp != null) {
                    BluetoothA2dp a2dpProxy = a2dp.proxy;
                    if (a2dpProxy != null) {
                        try {
                            a2dpProxy.setActiveDevice(null);
                        } catch (Throwable ignored) {
                        }
                    }
                }

                if (headset != null) {
                    BluetoothHeadset headsetProxy = headset.proxy;
                    if (headsetProxy != null) {
                        try {
                            headsetProxy.setActiveDevice(null);
                        } catch (Throwable ignored) {
                        }
                    }
                }

                if (hearingAid != null) {
                    BluetoothHearingAid hearingAidProxy = hearingAid.proxy;
                    if (hearingAidProxy != null) {
                        try {
                            hearingAidProxy.setActiveDevice(null);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }

            // Runs after a device was made active (not after the built-in output was chosen): it
            // opens the headset audio link whenever it is not already up.
            if (deviceEntry != null && headsetProfile != null && !isAudioOn(headsetProfile)) {
                headsetProfile.connectAudio();
            }

        }
    }

    /**
     * Whether any connected headset has its audio link up (BluetoothHeadset.isAudioOn left the
     * API in Android 13).
     */
    private static boolean isAudioOn(BluetoothHeadset headset) {
        for (BluetoothDevice device : headset.getConnectedDevices()) {
            if (headset.isAudioConnected(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Android 9 counts as portrait whatever the orientation, so the slide offsets always apply
     * there.
     */
    public final boolean isPortrait() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            return true;
        } else {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }

    }

    /**
     * Builds and attaches the panel. The manager and listener objects are set up before addView
     * and registered after it. The panel then starts transparent at its gravity offset and
     * animates to full alpha and zero translation over 300 ms. Without a Bluetooth adapter no
     * manager exists, the list is set empty, and no Bluetooth listeners or proxies are used. Rows
     * are filled in later by refresh.
     */
    public void show() {
        contentView = LayoutInflater.from(context).inflate(R.layout.output_chooser, null, false);
        contentView.setOnTouchListener(new OutsideTouchListener(this));
        chooserLayout = contentView.findViewById(R.id.output_chooser);
        chooserLayout.setCallback(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // inCall picks the calls title. If the audio service is unavailable, inCall keeps
            // whatever value it had before.
            inCall = AppUtils.isInCall(this.audioManager);
        }

        if (inCall) {
            chooserLayout.setTitle(R.string.output_calls_title);
        } else {
            chooserLayout.setTitle(R.string.output_title);
        }

        headphonesLabel = context.getResources().getString(R.string.output_headphones);
        speakerLabel = context.getResources().getString(R.string.output_speaker);
        // Each show starts without a user pick, so refresh checks the reported active device or
        // row 0.
        selectedDevice = null;

        // Shared Bluetooth manager, created on first use
        BluetoothManager manager;
        // Both singletons are created under their class locks. The adapter wrapper exists only if
        // the device has a Bluetooth adapter, and the manager only if that wrapper exists, so
        // manager can end up null.
        synchronized (BluetoothManager.class) {
            if (BluetoothManager.instance == null) {
                LocalBluetoothAdapter localAdapter;
                synchronized (LocalBluetoothAdapter.class) {
                    if (LocalBluetoothAdapter.instance == null) {
                        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (defaultAdapter != null) {
                            LocalBluetoothAdapter.instance = new LocalBluetoothAdapter(defaultAdapter);
                        }
                    }
                    localAdapter = LocalBluetoothAdapter.instance;
                }
                if (localAdapter != null) {
                    BluetoothManager.instance = new BluetoothManager(localAdapter, context);
                }
            }
            manager = BluetoothManager.instance;
        }
        bluetoothManager = manager;
        if (bluetoothManager != null) {
            profiles = bluetoothManager.profileRegistry;
            // Forced refresh five seconds after opening. It is queued through the panel, not
            // through handler, so onDetach's handler cleanup does not cancel it; refresh's null
            // check on chooserLayout covers a late run.
            chooserLayout.postDelayed(new DelayedRefreshRunnable(this), 5000L);
            deviceListener = new DeviceListener();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                int btState = adapter.getState();
                // The HEADSET proxy is requested only when the adapter is already on. TURNING_ON
                // still counts as on for listing devices, but no proxy is opened in that state.
                if (btState == BluetoothAdapter.STATE_ON) {
                    adapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
                }

                if (btState == BluetoothAdapter.STATE_ON || btState == BluetoothAdapter.STATE_TURNING_ON) {
                    bluetoothOn = true;
                }
            }
        } else {
            chooserLayout.setItems(null);
        }

        // The forward-navigation flag is set only around addView and cleared right after, so the
        // reused params do not keep it for later windows.
        layoutParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        windowManager.addView(contentView, layoutParams);
        layoutParams.softInputMode &= ~WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        if (bluetoothManager != null) {
            BluetoothEventManager eventManager = bluetoothManager.eventManager;
            synchronized (eventManager.callbacks) {
                eventManager.callbacks.add(this.deviceListener);
            }
            bluetoothManager.profileRegistry.callbacks.add(profileCallback);
        }

        if (isPortrait()) {
            translateForGravity(null);
        }

        // Starts invisible at the offset that translateForGravity set; the animation below brings
        // it to full alpha and zero translation.
        chooserLayout.setAlpha(0f);
        chooserLayout.animate()
                .alpha(1.0F)
                .translationX(0f)
                .translationY(0f)
                .setDuration(300L)
                .setInterpolator(INTERPOLATOR).start();
    }

    /**
     * Rebuilds the list at most once per 300 ms. A call within 300 ms of the last rebuild replaces
     * any queued message 1 with one due at lastUpdateTime + 300, so a burst collapses into one
     * later rebuild. For example, after a rebuild at 1000, calls at 1100 and 1250 lead to a single
     * rebuild at 1300 carrying the latest force flag.
     */
    public static void refresh(TelvoLorController controller, boolean force) {
        long elapsedTime = SystemClock.uptimeMillis() - controller.lastUpdateTime;
        if (elapsedTime < 300L) {
            controller.handler.removeMessages(1);
            Message message = controller.handler.obtainMessage(1, force);
            controller.handler.sendMessageAtTime(message, controller.lastUpdateTime + 300L);
        } else {
            controller.lastUpdateTime = SystemClock.uptimeMillis();
            // After onDetach the views are null, so a late call only updates lastUpdateTime.
            if (controller.chooserLayout != null) {
                List<TelvoLorLayout.ChooserItem> items = new ArrayList<>();
                int connectedCount;
                TelvoLorLayout.ChooserItem item;
                Collection<BluetoothDeviceEntry> devices;
                if (controller.bluetoothOn) {
                    controller.connectedDevices.clear();
                    devices = null;
                    if (controller.bluetoothManager != null) {
                        DeviceCache deviceCache = controller.bluetoothManager.deviceCache;
                        synchronized (deviceCache) {
                            // Copies the devices while holding the cache's monitor, then iterates
                            // the copy without the lock.
                            devices = new ArrayList<>(deviceCache.devices);
                        }
                    }

                    if (devices != null) {
                        connectedCount = 0;
                        int count = 0;
                        for (BluetoothDeviceEntry bluetoothDeviceEntry : devices) {
                            // Lists only devices that are bonding or bonded and whose major class
                            // is audio/video or uncategorized; a missing class counts as
                            // uncategorized.
                            if (bluetoothDeviceEntry.bondState() != BluetoothDevice.BOND_NONE) {
                                int majorClass = bluetoothDeviceEntry.deviceClass != null ? bluetoothDeviceEntry.deviceClass.getMajorDeviceClass() : BluetoothClass.Device.Major.UNCATEGORIZED;
                                if (majorClass == BluetoothClass.Device.Major.AUDIO_VIDEO || majorClass == BluetoothClass.Device.Major.UNCATEGORIZED) {
                                    item = new TelvoLorLayout.ChooserItem();
                                    item.iconResId = R.drawable.ic_settings_bluetooth;
                                    item.title = bluetoothDeviceEntry.name;
                                    item.data = bluetoothDeviceEntry;
                                    item.type = 3;
                                    // Connecting and connected rows are inserted at
                                    // connectedCount, ahead of the appended rows. The final sort
                                    // decides the order, and because it is stable this placement
                                    // only breaks exact ties.
                                    switch (bluetoothDeviceEntry.connectionState()) {
                                        case BluetoothProfile.STATE_CONNECTING:
                                            item.iconResId = R.drawable.ic_qs_bluetooth_connecting;
                                            item.summary = controller.context.getString(R.string.quick_settings_connecting);
                                            items.add(connectedCount, item);
                                            break;
                                        case BluetoothProfile.STATE_CONNECTED:
                                            item.iconResId = R.drawable.ic_qs_bluetooth_connected;
                                            int batteryLevel = -1;
                                            // getBatteryLevel exists from API 27. On earlier
                                            // releases the level stays -1 and the plain connected
                                            // summary is shown.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                                                batteryLevel = bluetoothDeviceEntry.device.getBatteryLevel();
                                            }

                                            if (batteryLevel != -1) {
                                                Context context = controller.context;
                                                BluetoothClass deviceClass = bluetoothDeviceEntry.deviceClass;
                                                int iconBatteryLevel = -1;
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                                                    iconBatteryLevel = bluetoothDeviceEntry.device.getBatteryLevel();
                                                }

                                                Drawable drawable;
                                                // Takes the first icon that matches: laptop for
                                                // computers, phone for phones, the first non-zero
                                                // icon from the entry's resolvers, then a headset or
                                                // A2DP class match, else the generic Bluetooth icon.
                                                // Each one is built by AppUtils.createDrawable with
                                                // the battery level passed in.
                                                iconLookup:
                                                {
                                                    if (deviceClass != null) {
                                                        int majorDeviceClass = deviceClass.getMajorDeviceClass();
                                                        if (majorDeviceClass == BluetoothClass.Device.Major.COMPUTER) {
                                                            drawable = AppUtils.createDrawable(context, R.drawable.ic_bt_laptop, iconBatteryLevel, 1.0f);
                                                            break iconLookup;
                                                        }
                                                        if (majorDeviceClass == BluetoothClass.Device.Major.PHONE) {
                                                            drawable = AppUtils.createDrawable(context, R.drawable.ic_bt_cellphone, iconBatteryLevel, 1.0f);
                                                            break iconLookup;
                                                        }
                                                    }

                                                    for (IconResolver iconResolver : bluetoothDeviceEntry.iconResolvers()) {
                                                        int iconRes = iconResolver.resolveIcon(deviceClass);
                                                        if (iconRes != 0) {
                                                            drawable = AppUtils.createDrawable(context, iconRes, iconBatteryLevel, 1.0f);
                                                            break iconLookup;
                                                        }
                                                    }

                                                    if (deviceClass != null) {
                                                        if (deviceClass.doesClassMatch(BluetoothClass.PROFILE_HEADSET)) {
                                                            drawable = AppUtils.createDrawable(context, R.drawable.ic_bt_headset_hfp, iconBatteryLevel, 1.0f);
                                                            break iconLookup;
                                                        }
                                                        if (deviceClass.doesClassMatch(BluetoothClass.PROFILE_A2DP)) {
                                                            drawable = AppUtils.createDrawable(context, R.drawable.ic_bt_headphones_a2dp, iconBatteryLevel, 1.0f);
                                                            break iconLookup;
                                                        }
                                                    }

                                                    drawable = AppUtils.createDrawable(context, R.drawable.ic_settings_bluetooth, iconBatteryLevel, 1.0f);
                                                }

                                                item.icon = drawable;
                                                // Formats the level as a percentage in the default
                                                // locale; a level of 85 becomes 0.85, which formats
                                                // as 85%.
                                                item.summary = context.getString(R.string.quick_settings_connected_battery_level,
                                                        NumberFormat.getPercentInstance().format((double) batteryLevel /
                                                                100.0D));
                                            } else {
                                                item.summary = controller.context.getString(R.string.quick_settings_connected);
                                            }

                                            item.enabled = true;
                                            items.add(connectedCount, item);
                                            controller.connectedDevices.add(bluetoothDeviceEntry.device);
                                            // A device tapped while disconnected is activated once
                                            // it appears connected. Going through the handler runs
                                            // the activation after this rebuild, and message 2
                                            // then clears pendingDevice.
                                            if (controller.pendingDevice == bluetoothDeviceEntry) {
                                                Message message = new Message();
                                                message.what = 2;
                                                message.obj = controller.pendingDevice;
                                                controller.handler.sendMessage(message);
                                            }

                                            ++connectedCount;
                                            break;
                                        default:
                                            items.add(item);
                                    }

                                    ++count;
                                    // Stops after ten listed Bluetooth rows, whatever their
                                    // connection state.
                                    if (count == 10) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Exactly one built-in row is added: headphones when a wired headset is on,
                // otherwise the phone speaker. Its data is its boxed type, so onItemSelected's
                // data check passes for it.
                item = new TelvoLorLayout.ChooserItem();
                if (controller.audioManager.isWiredHeadsetOn()) {
                    item.title = controller.headphonesLabel;
                    item.iconResId = R.drawable.ic_output_chooser_headset;
                    item.type = 2;
                } else {
                    item.title = controller.speakerLabel;
                    item.iconResId = R.drawable.ic_output_chooser_phone;
                    item.type = 1;
                }

                item.data = item.type;
                item.enabled = true;
                items.add(item);
                // The enabled built-in row has the lowest type of any row, so after this sort it
                // always sits at index 0.
                Collections.sort(items, DeviceComparator.INSTANCE);
                if (items.size() > 0) {
                    BluetoothDevice activeDevice = null;
                    // Media stream on Bluetooth A2DP outputs
                    if (controller.isStreamRoutedTo(AudioManager.STREAM_MUSIC, AudioManager.DEVICE_OUT_BLUETOOTH_A2DP
                            | AudioManager.DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES | AudioManager.DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER)) {
                        BluetoothA2dp a2dpProxy = controller.profiles.a2dp.proxy;
                        if (a2dpProxy != null) {
                            try {
                                activeDevice = a2dpProxy.getActiveDevice();
                            } catch (Throwable ignored) {
                            }
                        }
                    // Call stream on Bluetooth SCO outputs
                    } else if (controller.isStreamRoutedTo(AudioManager.STREAM_VOICE_CALL, AudioManager.DEVICE_OUT_BLUETOOTH_SCO
                            | AudioManager.DEVICE_OUT_BLUETOOTH_SCO_HEADSET | AudioManager.DEVICE_OUT_BLUETOOTH_SCO_CARKIT)) {
                        BluetoothHeadset headsetProxy = controller.profiles.headset.proxy;
                        if (headsetProxy != null) {
                            try {
                                activeDevice = headsetProxy.getActiveDevice();
                            } catch (Throwable ignored) {
                            }
                        }
                    // Media stream on a hearing aid
                    } else if (controller.isStreamRoutedTo(AudioManager.STREAM_MUSIC, AudioSystem.DEVICE_OUT_HEARING_AID)) {
                        // No active-device query is used for hearing aids; the first connected
                        // hearing aid that is also a listed connected row counts as active.
                        for (BluetoothDevice device : controller.profiles.hearingAid.connectedDevices()) {
                            if (device != null && controller.connectedDevices.contains(device)) {
                                activeDevice = device;
                                break;
                            }
                        }
                    }

                    int activeIndex = -1;
                    int deviceCount = items.size();
                    int selectedDeviceIndex = -1;

                    // Starts at 1 because the sort always puts the built-in row at index 0. If
                    // several rows match, the last one wins.
                    for (int i = 1; i < deviceCount; ++i) {
                        if (items.get(i).data instanceof BluetoothDeviceEntry) {
                            BluetoothDevice audioDevice = ((BluetoothDeviceEntry) items.get(i).data).device;
                            // equals with a null activeDevice is false, so with no active
                            // Bluetooth device no row matches here.
                            if (audioDevice.equals(activeDevice)) {
                                activeIndex = i;
                            }

                            if (controller.selectedDevice != null && controller.selectedDevice.device.equals(audioDevice)) {
                                selectedDeviceIndex = i;
                            }
                        }
                    }

                    // Falls back to the user's pick, then to the built-in row at 0. For example,
                    // when A2DP reports a device that did not make the ten listed rows, the pick
                    // is checked if it is listed, otherwise the built-in row.
                    if (activeIndex == -1) {
                        if (selectedDeviceIndex != -1) {
                            activeIndex = selectedDeviceIndex;
                        } else {
                            activeIndex = 0;
                        }
                    }

                    if (activeIndex < items.size()) {
                        items.get(activeIndex).checked = true;
                    }
                }

                // The panel gets a fresh array on every rebuild.
                controller.chooserLayout.setItems(items.toArray(new TelvoLorLayout.ChooserItem[0]));
            }

        }
    }

    /**
     * Orders enabled rows before disabled ones, then by ascending type, then by title ignoring
     * case. Titles must be non-null when the first two keys tie.
     */
    public static final class DeviceComparator implements Comparator<TelvoLorLayout.ChooserItem> {
        public static final DeviceComparator INSTANCE = new DeviceComparator();

        @Override
        public int compare(TelvoLorLayout.ChooserItem firstItem, TelvoLorLayout.ChooserItem secondItem) {
            int value;
            if (firstItem.enabled != secondItem.enabled) {
                value = Boolean.compare(secondItem.enabled, firstItem.enabled);
            } else if (firstItem.type != secondItem.type) {
                value = Integer.compare(firstItem.type, secondItem.type);
            } else {
                value = firstItem.title.toString().compareToIgnoreCase(secondItem.title.toString());
            }

            return value;
        }
    }

    /**
     * Turns event-manager callbacks into throttled refreshes; only active-device and adapter-state
     * changes also update controller state.
     */
    public final class DeviceListener implements DeviceEventListener {
        private DeviceListener() {}

        @Override
        public void onDeviceAdded(BluetoothDeviceEntry device) {
            refresh(TelvoLorController.this, false);
        }

        @Override
        public void onDeviceBondStateChanged(BluetoothDeviceEntry device, int state) {
            refresh(TelvoLorController.this, false);
        }

        /**
         * An earlier clear timer is cancelled first, so the timer restarts. If the newly active
         * device is the user's pick (compared by reference), the pick is kept for three more
         * seconds as a fallback for refresh's check mark; any other active device drops the pick
         * at once.
         */
        @Override
        public void onActiveDeviceChanged(BluetoothDeviceEntry device, int profile) {
            handler.removeCallbacks(clearSelectedDevice);
            if (device == selectedDevice) {
                handler.postDelayed(clearSelectedDevice, 3000L);
            } else {
                selectedDevice = null;
            }

            refresh(TelvoLorController.this, false);
        }

        @Override
        public void onConnectionStateChanged(BluetoothDeviceEntry device, int state) {
            refresh(TelvoLorController.this, false);
        }

        @Override
        public void onDeviceDeleted(BluetoothDeviceEntry device) {
            refresh(TelvoLorController.this, false);
        }

        @Override
        public void onProfileConnectionStateChanged(BluetoothDeviceEntry device, int profile, int state) {
            DeviceEventDispatcher.onProfileConnectionStateChanged(this, device, profile, state);
        }

        @Override
        public void onScanningStateChanged(boolean enabled) {
        }

        @Override
        public void onBluetoothStateChanged(int state) {
            // The same states show accepts.
            bluetoothOn = state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON;
            refresh(TelvoLorController.this, false);
        }

        @Override
        public void onAudioModeChanged() {
        }
    }
}
