package app.telvolor;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

/**
 * One Bluetooth audio profile as the output chooser sees it: the icon it gives a device, whether a
 * device has it, and its proxy (null until connected).
 */
public abstract class IconResolver {
    public abstract int resolveIcon(BluetoothClass deviceClass);

    abstract boolean supports(BluetoothDeviceEntry entry);

    abstract BluetoothProfile service();

    abstract void connect(BluetoothDevice device);
}
