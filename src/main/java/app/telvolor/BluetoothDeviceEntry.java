package app.telvolor;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A known Bluetooth device with its class and name, seen through the profiles it has.
 */
public class BluetoothDeviceEntry {
    public final Context context;
    public final BluetoothDevice device;
    public final BluetoothClass deviceClass;
    public final CharSequence name;
    public final ProfileRegistry profiles;

    BluetoothDeviceEntry(Context context, BluetoothDevice device, ProfileRegistry profiles) {
        this.context = context;
        this.device = device;
        this.profiles = profiles;
        deviceClass = device.getBluetoothClass();
        // The chooser sorts by name, so a device without one goes by its address.
        name = device.getName() != null ? device.getName() : device.getAddress();
    }

    public int bondState() {
        return device.getBondState();
    }

    public boolean supports(IconResolver profile) {
        return profile.supports(this);
    }

    /**
     * The profiles this device has, in the order A2DP, headset, hearing aid.
     */
    public List<IconResolver> iconResolvers() {
        List<IconResolver> supported = new ArrayList<>();
        for (IconResolver profile : new IconResolver[]{profiles.a2dp, profiles.headset, profiles.hearingAid}) {
            if (supports(profile)) {
                supported.add(profile);
            }
        }
        return supported;
    }

    /**
     * The highest state over the device's profiles: 0 disconnected, 1 connecting, 2 connected,
     * 3 disconnecting.
     */
    public int connectionState() {
        int state = BluetoothProfile.STATE_DISCONNECTED;
        for (IconResolver profile : iconResolvers()) {
            BluetoothProfile service = profile.service();
            if (service != null) {
                state = Math.max(state, service.getConnectionState(device));
            }
        }
        return state;
    }

    /**
     * Connects every profile the device has (the chooser always asks for all). Proxy failures, such
     * as a missing Bluetooth permission, are swallowed as in the chooser.
     */
    public void connect(boolean allProfiles) {
        for (IconResolver profile : iconResolvers()) {
            if (profile.service() != null) {
                try {
                    profile.connect(device);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
