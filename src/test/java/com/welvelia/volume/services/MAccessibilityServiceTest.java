/*
 * Robolectric tests of the accessibility service, connected through the shared AppStart helpers.
 * The service's volume keys act on the shadow AudioManager, whose stream levels are set before
 * connecting and read back afterwards. The dialog and audio work is split between the main looper
 * and the service's worker-thread looper, so the tests idle both loopers to let key handling
 * finish. Prefs are committed before connecting, because the service reads them at connect time.
 */
package com.welvelia.volume.services;

import static com.welvelia.volume.AppStart.connectService;
import static com.welvelia.volume.AppStart.idle;
import static com.welvelia.volume.AppStart.key;
import static com.welvelia.volume.AppStart.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import app.volume.dialog.ParanoidVolumeDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MAccessibilityServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);

    @Test
    public void connectingBuildsTheSkinAndFiltersKeys() throws Exception {
        MAccessibilityService service = connectService();
        // With no skin pref stored, the service builds the paranoid dialog.
        assertTrue(service.controller.dialog instanceof ParanoidVolumeDialog);
        AccessibilityServiceInfo info = service.getServiceInfo();
        assertTrue(info.eventTypes != 0);
        // The service must request key filtering; without this flag, the volume key tests receive
        // no key events.
        assertTrue((info.flags & AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS) != 0);
    }

    @Test
    public void volumeUpRaisesMusicOneStepAndShowsTheDialog() throws Exception {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MAccessibilityService service = connectService();
        press(KeyEvent.KEYCODE_VOLUME_UP);
        // One press from 7 moves music up by exactly one step, to 8, and the dialog's first slider
        // shows the same level.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(service.controller.dialog.isVisible());
        assertEquals(8, service.controller.dialog.sliderRows.get(0).slider.getProgress());
    }

    @Test
    public void heldKeyRepeatsUpToTheMaximum() throws Exception {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        MAccessibilityService service = connectService();
        // Only a down event is sent, with no up, so the key counts as held and the repeats keep
        // running.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Two seconds of main-looper time let the repeats run until music reaches its maximum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The shows the repeats asked for are done.
        shadowOf(service.controller.serviceHolder.workerThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Nothing repeats any more: what is left is the dialog's timeout.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() > 1000);
    }

    @Test
    public void preferRingerMovesTheRingStreamWhileNothingPlays() throws Exception {
        // Committed synchronously, so the pref is set before the service connects.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefer_ringer", true).commit();
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        MAccessibilityService service = connectService();
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
        // With nothing playing, the key moves the ring stream from 5 to 6, and the holder records
        // ring as its active stream.
        assertEquals(AudioManager.STREAM_RING, service.controller.serviceHolder.activeStream);
    }

    @Test
    public void releaseCommandClearsTheEventTypes() throws Exception {
        MAccessibilityService service = connectService();
        MAccessibilityService.LAUNCHER.sendEvent(app, 1);
        // The shadow only records started services, so the intent sendEvent produced is handed to
        // the running service's onStartCommand by hand.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();
        // After this command, the service's event types are 0.
        assertEquals(0, service.getServiceInfo().eventTypes);
    }
}
