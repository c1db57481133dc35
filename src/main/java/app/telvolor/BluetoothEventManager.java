/*
 * Turns adapter-state, bond, connection and active-device broadcasts for A2DP, headset and hearing
 * aid into DeviceEventListener calls, mapping each device to its entry through DeviceCache. The
 * constructor registers the receiver and release unregisters it.
 */
package app.telvolor;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHearingAid;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns the Bluetooth broadcasts into DeviceEventListener calls. Writers of {@link #callbacks} lock it.
 */
public class BluetoothEventManager extends BroadcastReceiver {
    /**
     * A plain ArrayList, so every reader and writer synchronizes on it.
     */
    public final Collection<DeviceEventListener> callbacks = new ArrayList<>();
    private final Context context;
    private final DeviceCache deviceCache;

    public BluetoothEventManager(Context context, DeviceCache deviceCache) {
        this.context = context;
        this.deviceCache = deviceCache;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHearingAid.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_ACTIVE_DEVICE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_ACTIVE_DEVICE_CHANGED);
        filter.addAction(BluetoothHearingAid.ACTION_ACTIVE_DEVICE_CHANGED);
        // Registered without a handler, so onReceive runs on the context's main thread.
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // No device (e.g. no active device any more) is passed on as null.
        BluetoothDeviceEntry entry = device != null ? deviceCache.entryFor(device) : null;
        List<DeviceEventListener> listeners;
        synchronized (callbacks) {
            // Iterating a copy outside the lock means a listener that registers or unregisters
            // during its call cannot disturb the loop.
            listeners = new ArrayList<>(callbacks);
        }
        for (DeviceEventListener listener : listeners) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra is passed on as BluetoothAdapter.ERROR.
                listener.onBluetoothStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                listener.onDeviceBondStateChanged(entry, intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR));
            } else if (BluetoothA2dp.ACTION_ACTIVE_DEVICE_CHANGED.equals(action)) {
                // Each active-device action carries its profile, so listeners learn which
                // profile's active device changed.
                listener.onActiveDeviceChanged(entry, BluetoothProfile.A2DP);
            } else if (BluetoothHeadset.ACTION_ACTIVE_DEVICE_CHANGED.equals(action)) {
                listener.onActiveDeviceChanged(entry, BluetoothProfile.HEADSET);
            } else if (BluetoothHearingAid.ACTION_ACTIVE_DEVICE_CHANGED.equals(action)) {
                listener.onActiveDeviceChanged(entry, BluetoothProfile.HEARING_AID);
            } else {
                // Only the three connection-state actions reach here; their profile is not passed
                // on, and a missing state reads as disconnected.
                listener.onConnectionStateChanged(entry, intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
            }
        }
    }

    void release() {
        // Call once after construction; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(this);
    }
}
