/*
 * Robolectric tests that drive the accessibility service the way a user would. Each test starts
 * the service with connectService, then acts on it by writing shared preferences, sending
 * window-state or key events, dispatching touches, changing the configuration or handing it start
 * commands. It then checks the controller's dialog or the shadows of system services. idle()
 * follows each change whose effect is posted rather than done at once. service.controller.dialog
 * is read again afterwards because the controller may by then hold a rebuilt dialog.
 */
package com.welvelia.volume.services;

import static com.welvelia.volume.AppStart.connectService;
import static com.welvelia.volume.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityInteractionClient;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.view.accessibility.IAccessibilityInteractionConnectionCallback;

import app.dialog.ui.VolumeDialogBase;
import app.gdpr.check.AppUtils;
import com.logic.ultravolumepro.R;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service's jobs J5 to J10, each started as its user starts it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every write uses commit(), which stores the change before returning, so the next step
     * already sees it.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Builds a window-state event naming the package and class in front; the blacklist and
     * captions tests use it to tell the service which window came up.
     */
    private static AccessibilityEvent window(String pkg, String cls, long time) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(cls);
        event.setEventTime(time);
        return event;
    }

    /**
     * Sends only a key-down; the result is whether the service consumed the key, so false means
     * the key went on to the app in front.
     */
    private static boolean volumeUp(MAccessibilityService service) {
        return service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    }

    /**
     * One event of a single gesture: down is the start time shared by all its events, at is the
     * offset in ms and y stays 50, so only x moves, e.g. x 0 at +0, 60 at +10, 120 at +20.
     */
    private static void touch(View view, long down, int action, long at, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x, 50, 0));
    }

    @Test
    public void prefChangesReachTheRunningDialog() throws Exception {
        MAccessibilityService service = connectService();
        // Written after the service is running, so the test shows the live dialog takes the
        // change. Both accent keys get the same value, so the color check passes whether the theme
        // is light or dark.
        prefs.edit().putInt("timeout", 1234).putInt("color_accent", 0xff00ff00).putInt("color_accent_dark", 0xff00ff00)
                .putBoolean("vibrate_at_limit", true).commit();
        VolumeDialogBase dialog = service.controller.dialog;
        assertEquals(1234, dialog.getTimeout());
        assertEquals(0xff00ff00, dialog.accentColor.getDefaultColor());
        // A step onto the maximum vibrates.
        AudioManager audio = app.getSystemService(AudioManager.class);
        // One step below the maximum, so a single volume-up lands exactly on the limit; with a
        // maximum of 15 it goes from 14 to 15.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1, 0);
        volumeUp(service);
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        // The chosen offset and slider height, in dp, are the dialog's at once.
        int top = ((ViewGroup.MarginLayoutParams) dialog.panel.getLayoutParams()).topMargin;
        // The expected pixels go through the same dpToPx, so the checks hold at any density. The
        // new offset adds to the top margin read before the change.
        prefs.edit().putInt("controller_offset", 30).putInt("slider_height", 150).commit();
        idle();
        // The dialog is fetched again after idle because the rebuild may have replaced the old
        // instance.
        dialog = service.controller.dialog;
        assertEquals(top + AppUtils.INSTANCE.dpToPx(30), ((ViewGroup.MarginLayoutParams) dialog.panel.getLayoutParams()).topMargin);
        assertEquals(AppUtils.INSTANCE.dpToPx(150), dialog.sliderRows.get(0).slider.getLayoutParams().height);
    }

    @Test
    public void blacklistedAppGetsTheKeysUntilHomeReturns() throws Exception {
        MAccessibilityService service = connectService();
        prefs.edit().putStringSet("blacklist", Set.of("com.example.game")).commit();
        service.onAccessibilityEvent(window("com.example.game", "com.example.game.Main", 1000));
        // The game's window is in front and blacklisted, so the service leaves the key to it.
        assertFalse(volumeUp(service));
        // Any window from a package not on the list, here a launcher, makes the service take the
        // keys again.
        service.onAccessibilityEvent(window("com.example.home", "com.example.home.Launcher", 2000));
        assertTrue(volumeUp(service));
    }

    @Test
    public void gestureStripFlingShowsTheDialog() throws Exception {
        // Set before connecting, so the strip exists from the start.
        prefs.edit().putBoolean("use_gesture", true).putString("skin_spec", "emui").commit();
        MAccessibilityService service = connectService();
        assertTrue(service.controller.gestureOverlay.gesturePane.isAttachedToWindow());
        // Turned off, then on again while the service runs: the strip is there at once.
        prefs.edit().putBoolean("use_gesture", false).commit();
        idle();
        assertNull(service.controller.gestureOverlay);
        prefs.edit().putBoolean("use_gesture", true).commit();
        idle();
        View strip = service.controller.gestureOverlay.gesturePane;
        assertTrue(strip.isAttachedToWindow());
        long now = SystemClock.uptimeMillis();
        touch(strip, now, MotionEvent.ACTION_DOWN, 0, 0);
        touch(strip, now, MotionEvent.ACTION_MOVE, 10, 60);
        // A fling along x from 0 to 120 px within 20 ms.
        touch(strip, now, MotionEvent.ACTION_UP, 20, 120);
        idle();
        assertTrue(service.controller.dialog.isVisible());
    }

    @Test
    public void captionsTapClicksTheSystemPanelsCaptionsIcon() throws Exception {
        MAccessibilityService service = connectService();
        View captions = service.controller.dialog.dialogView.findViewById(R.id.odi_captions_icon);
        long now = SystemClock.uptimeMillis();
        touch(captions, now, MotionEvent.ACTION_DOWN, 0, 5);
        touch(captions, now, MotionEvent.ACTION_UP, 10, 5);
        idle();
        // The tap on the app's own captions icon only leaves a request pending; the click happens
        // once the system panel appears below.
        assertTrue(service.volumePanelPending);

        // The system's side: the panel's node tree answers the id lookup with the captions icon.
        AccessibilityNodeInfo icon = AccessibilityNodeInfo.obtain();
        // A fake interaction connection under id 2; any id lookup from a node on that connection
        // comes here and gets the icon node only for the system UI captions id.
        AccessibilityInteractionClient.addConnection(2, new IAccessibilityServiceConnection.Default() {
            @Override
            public String[] findAccessibilityNodeInfosByViewId(int window, long node, String id, int interaction,
                    IAccessibilityInteractionConnectionCallback callback, long thread) throws RemoteException {
                callback.setFindAccessibilityNodeInfosResult(id.equals("com.android.systemui:id/odi_captions_icon")
                        ? List.of(icon) : List.of(), interaction);
                return new String[] {"com.android.systemui"};
            }
        }, false);
        AccessibilityNodeInfo panel = AccessibilityNodeInfo.obtain();
        panel.setConnectionId(2);
        panel.setSourceNodeId(1, 1);
        // Sealed, because a node must be sealed before searches can start from it.
        panel.setSealed(true);
        AccessibilityWindowInfo system = AccessibilityWindowInfo.obtain();
        shadowOf(system).setType(AccessibilityWindowInfo.TYPE_SYSTEM);
        shadowOf(system).setBoundsInScreen(new Rect(0, 0, 200, 800));
        shadowOf(system).setRoot(panel);
        // The service's window list holds just this one system window, whose root is the panel
        // node.
        shadowOf(service).setWindows(List.of(system));
        service.onAccessibilityEvent(window("com.android.systemui", "com.android.systemui.volume.VolumeDialogImpl", 3000));
        idle();
        // Exactly one click reached the icon.
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(icon).getPerformedActions());
    }

    @Test
    public void rotationAndNightModeRelayTheDialog() throws Exception {
        // The light and dark accents differ, so the final check shows the dark one is used once
        // night mode is on.
        prefs.edit().putInt("color_accent", 0xff0000ff).putInt("color_accent_dark", 0xff00ff00).commit();
        MAccessibilityService service = connectService();
        View before = service.controller.dialog.dialogView;
        RuntimeEnvironment.setQualifiers("+land-night");
        service.onConfigurationChanged(service.getResources().getConfiguration());
        idle();
        assertTrue(service.controller.dialog.landscape);
        // A different view instance shows the dialog was inflated anew, not just restyled.
        assertNotSame(before, service.controller.dialog.dialogView);
        assertEquals(0xff00ff00, service.controller.dialog.accentColor.getDefaultColor());
    }

    @Test
    public void showCommandsShowAndExpandTheDialog() throws Exception {
        MAccessibilityService service = connectService();
        // Each sendEvent queues a start intent that the test hands to onStartCommand itself, with
        // start ids 1 and 2. Code 2 makes the dialog visible and code 3 expands it.
        MAccessibilityService.LAUNCHER.sendEvent(app, 2);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();
        assertTrue(service.controller.dialog.isVisible());
        MAccessibilityService.LAUNCHER.sendEvent(app, 3);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        idle();
        assertTrue(service.controller.dialog.expanded);
    }
}
