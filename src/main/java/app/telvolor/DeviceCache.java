package app.telvolor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One entry per known device: the bonded ones at start, then any device a broadcast names. Readers
 * lock the cache itself.
 */
public class DeviceCache {
    public final Collection<BluetoothDeviceEntry> devices = new ArrayList<>();
    private final Context context;
    private final ProfileRegistry profiles;

    public DeviceCache(BluetoothAdapter adapter, Context context, ProfileRegistry profiles) {
        this.context = context;
        this.profiles = profiles;
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            devices.add(new BluetoothDeviceEntry(context, device, profiles));
        }
    }

    /**
     * The entry of the device, added when it is new, so one device always has the same entry.
     */
    synchronized BluetoothDeviceEntry entryFor(BluetoothDevice device) {
        for (BluetoothDeviceEntry entry : devices) {
            if (entry.device.equals(device)) {
                return entry;
            }
        }
        BluetoothDeviceEntry entry = new BluetoothDeviceEntry(context, device, profiles);
        devices.add(entry);
        return entry;
    }
}
