package app.telvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.welvelia.volume.mediaoutput.TelvoLorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TelvoLorControllerTest {
    @Test
    public void listsSpeakerAndHeadsetTapMakesHeadsetActiveCloseRemovesWindow() {
        Application app = ApplicationProvider.getApplicationContext();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        ShadowBluetoothDevice device = shadowOf(headset);
        device.setName("Headset");
        device.setBondState(BluetoothDevice.BOND_BONDED);
        device.setBatteryLevel(80);
        device.setBluetoothClass(new BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);

        TelvoLorController controller = new TelvoLorController(app);
        controller.show2();
        // the first listing comes with the refresh show2 schedules 5 s after opening
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TelvoLorLayout.ChooserItem[] items = controller.chooserLayout.items;
        assertEquals(2, items.length);
        assertEquals("Phone speaker", items[0].title);
        assertEquals("Headset", items[1].title);
        assertEquals("Connected, battery 80%", items[1].summary);

        controller.chooserLayout.adapter.getView(1, null, controller.chooserLayout.listView).performClick();
        assertEquals(headset, a2dp.getActiveDevice());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        assertTrue(controller.contentView.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(controller.contentView.isAttachedToWindow());
        controller.onDetach();
    }
}
