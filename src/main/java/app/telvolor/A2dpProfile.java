/*
 * The chooser's A2DP profile: one headphone icon for any device class, support for devices whose
 * class matches A2DP, and connection through the BluetoothA2dp proxy.
 */
package app.telvolor;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.logic.ultravolumepro.R;

public class A2dpProfile extends IconResolver {
    /**
     * Null until set; service returns it as is, and BluetoothDeviceEntry skips a profile whose
     * service is null.
     */
    public BluetoothA2dp proxy;

    @Override
    public int resolveIcon(BluetoothClass deviceClass) {
        return R.drawable.ic_bt_headphones_a2dp;
    }

    @Override
    boolean supports(BluetoothDeviceEntry entry) {
        return entry.deviceClass != null && entry.deviceClass.doesClassMatch(BluetoothClass.PROFILE_A2DP);
    }

    @Override
    BluetoothProfile service() {
        return proxy;
    }

    @Override
    void connect(BluetoothDevice device) {
        proxy.connect(device);
    }
}
