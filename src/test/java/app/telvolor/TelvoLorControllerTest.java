/*
 * Opens the volume dialog's media-output chooser against a simulated Bluetooth stack and checks
 * its rows, what a tap on each row does, how it closes, and its title in a call. Two shadows take
 * the system's part. SystemProfiles hands out the proxies the test stores in its map, and
 * SystemHeadset counts audio-link requests. The proxies must be in the map before open() runs,
 * because the chooser's proxy requests are answered only from that map. Each open() presses a
 * volume key, taps the dialog's extra button and idles, so that posted connections reach the
 * chooser before its rows are read.
 */
package app.telvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.test.core.app.ApplicationProvider;

import app.dialog.ui.VolumeDialogBase;

import com.welvelia.volume.AppStart;
import com.welvelia.volume.mediaoutput.TelvoLorLayout;
import com.welvelia.volume.services.MAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothHeadset;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Every BluetoothAdapter and BluetoothHeadset in this class runs on the two shadows named here, so
 * the app's profile requests reach the test's map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TelvoLorControllerTest.SystemProfiles.class, TelvoLorControllerTest.SystemHeadset.class})
public class TelvoLorControllerTest {
    /** The system's side of the profile proxies: one connects after getProfileProxy returns, and stays after a close. */
    @Implements(BluetoothAdapter.class)
    public static class SystemProfiles extends ShadowBluetoothAdapter {
        /**
         * Keyed by BluetoothProfile constants. A profile with no entry makes getProfileProxy
         * return false, and its listener is never called.
         */
        final Map<Integer, BluetoothProfile> proxies = new HashMap<>();

        @Implementation
        protected boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
            BluetoothProfile proxy = proxies.get(profile);
            // The connection is posted to the main looper, so the listener fires only after the
            // caller has returned and the looper is idled, as open() does.
            if (proxy != null) new Handler(Looper.getMainLooper()).post(() -> listener.onServiceConnected(profile, proxy));
            return proxy != null;
        }

        /**
         * Doing nothing here keeps each proxy in the map, so the second open() in the test
         * receives the same A2DP and headset proxies again.
         */
        @Implementation
        protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
        }
    }

    /** The headset proxy's audio link: counts the requests to open it. */
    @Implements(BluetoothHeadset.class)
    public static class SystemHeadset extends ShadowBluetoothHeadset {
        /**
         * Per shadow instance; the test reads it through Shadow.extract on the one headset proxy
         * it registered.
         */
        int audioRequests;

        @Implementation
        protected int connectAudio() {
            audioRequests++;
            // Every request succeeds, so only the count tells whether a link was asked for.
            return BluetoothStatusCodes.SUCCESS;
        }
    }

    // Needs a connected service whose dialog exists. The volume-up press shows the dialog, the
    // click opens the chooser, and the one-second idle runs the posted profile connections before
    // the chooser is returned.
    private static TelvoLorController open(VolumeDialogBase dialog) throws Exception {
        AppStart.press(KeyEvent.KEYCODE_VOLUME_UP);
        dialog.extraButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return dialog.getOutputChooser();
    }

    // From the dialog's media-output entry (oreo skin): speaker and the bonded headset are listed at
    // once, each time it opens; a tap makes the headset active, the speaker hands audio back;
    // closing removes the window; opened in a call, it is titled for calls.
    @Test
    public void listsSpeakerAndHeadsetTapMakesHeadsetActiveCloseRemovesWindow() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter must report STATE_ON, or the device setup below would describe a radio that
        // is off.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        ShadowBluetoothDevice device = shadowOf(headset);
        device.setName("Headset");
        // Bonded state and the bonded-device set at 104 together make the headset one of the
        // adapter's paired devices.
        device.setBondState(BluetoothDevice.BOND_BONDED);
        // The 80 set here is the number that appears in the row summary checked at 119.
        device.setBatteryLevel(80);
        device.setBluetoothClass(new BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        // The A2DP proxy already reports the headset as connected, which gives the summary its
        // "Connected" part.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        ((SystemProfiles) Shadow.extract(adapter)).proxies.put(BluetoothProfile.A2DP, a2dp);
        // The headset proxy has no devices; it only counts connectAudio calls through
        // SystemHeadset.
        BluetoothHeadset headsetProxy = Shadow.newInstanceOf(BluetoothHeadset.class);
        ((SystemProfiles) Shadow.extract(adapter)).proxies.put(BluetoothProfile.HEADSET, headsetProxy);

        // commit writes synchronously, so the oreo skin is stored before connectService builds the
        // dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("skin_spec", "oreo").commit();
        MAccessibilityService service = AppStart.connectService();
        VolumeDialogBase dialog = service.controller.dialog;
        TelvoLorController first = open(dialog);
        // Row 0 is the built-in speaker and row 1 the bonded headset, in that order.
        TelvoLorLayout.ChooserItem[] items = first.chooserLayout.items;
        assertEquals(2, items.length);
        assertEquals("Phone speaker", items[0].title);
        assertEquals("Headset", items[1].title);
        assertEquals("Connected, battery 80%", items[1].summary);

        // getView with a null convertView builds a fresh row for position 1, and performClick runs
        // that row's click handling as a tap would.
        first.chooserLayout.adapter.getView(1, null, first.chooserLayout.listView).performClick();
        assertEquals(headset, a2dp.getActiveDevice());
        // The phone speaker hands audio back to the built-in output, with no headset audio link.
        int audioRequests = ((SystemHeadset) Shadow.extract(headsetProxy)).audioRequests;
        first.chooserLayout.adapter.getView(0, null, first.chooserLayout.listView).performClick();
        // Choosing the speaker clears the A2DP active device instead of naming another one.
        assertNull(a2dp.getActiveDevice());
        assertEquals(audioRequests, ((SystemHeadset) Shadow.extract(headsetProxy)).audioRequests);

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // The close broadcast is handled on the main looper, so right after sending it the window
        // is still attached; it is gone only after the idle.
        assertTrue(first.contentView.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(first.contentView.isAttachedToWindow());

        // Opened in a call, it is the calls' output chooser.
        app.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        // The same dialog reopens the chooser; with MODE_IN_CALL set, the new chooser uses the
        // calls' title.
        TelvoLorController second = open(dialog);
        // The call chooser lists the same two outputs.
        assertEquals(2, second.chooserLayout.items.length);
        assertEquals("Phone call output", second.chooserLayout.titleView.getText().toString());
    }
}
