package app.telvolor;

import android.bluetooth.BluetoothAdapter;

/**
 * The device's Bluetooth adapter, shared through {@link #instance} (created by TelvoLorController.show).
 */
public class LocalBluetoothAdapter {
    public static LocalBluetoothAdapter instance;
    public final BluetoothAdapter adapter;

    public LocalBluetoothAdapter(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }
}
