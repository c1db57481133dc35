/*
 * Hearing-aid profile for the output chooser: a device qualifies when its cached service UUIDs
 * include the hearing-aid UUID, it always gets the hearing-aid icon, and connectedDevices answers
 * an empty list while ProfileRegistry has no proxy set.
 */
package app.telvolor;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHearingAid;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothUuid;
import android.os.ParcelUuid;

import com.logic.ultravolumepro.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HearingAidProfile extends IconResolver {
    public BluetoothHearingAid proxy;

    public List<BluetoothDevice> connectedDevices() {
        // The proxy is null before onServiceConnected and again after onServiceDisconnected, so
        // callers get an empty list then.
        return proxy != null ? proxy.getConnectedDevices() : Collections.emptyList();
    }

    @Override
    public int resolveIcon(BluetoothClass deviceClass) {
        return R.drawable.ic_bt_hearing_aid;
    }

    @Override
    boolean supports(BluetoothDeviceEntry entry) {
        // Hearing aids have no class of device of their own: the service record tells them.
        ParcelUuid[] uuids = entry.device.getUuids();
        // getUuids returns null when no UUIDs are cached yet, and such a device is not treated as
        // a hearing aid.
        return uuids != null && Arrays.asList(uuids).contains(BluetoothUuid.HEARING_AID);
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
