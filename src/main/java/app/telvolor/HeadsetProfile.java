/*
 * Headset profile for the output chooser: a device qualifies by its class of device, always gets
 * the headset icon, and is served through the proxy that ProfileRegistry sets on connect and
 * clears on disconnect.
 */
package app.telvolor;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.logic.ultravolumepro.R;

public class HeadsetProfile extends IconResolver {
    public BluetoothHeadset proxy;

    @Override
    public int resolveIcon(BluetoothClass deviceClass) {
        return R.drawable.ic_bt_headset_hfp;
    }

    @Override
    boolean supports(BluetoothDeviceEntry entry) {
        // A null class of device counts as no match, so such devices are never headsets.
        return entry.deviceClass != null && entry.deviceClass.doesClassMatch(BluetoothClass.PROFILE_HEADSET);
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
