/*
 * Callback contract for device and adapter changes: per-device events carry an entry of the kind
 * DeviceCache keeps, plus an int state or profile; scanning, adapter and audio-mode events carry
 * none.
 */
package app.telvolor;

/**
 * Told by BluetoothEventManager about changes of the adapter and of known devices.
 */
public interface DeviceEventListener {
    void onDeviceAdded(BluetoothDeviceEntry device);

    void onDeviceBondStateChanged(BluetoothDeviceEntry device, int state);

    void onActiveDeviceChanged(BluetoothDeviceEntry device, int profile);

    void onConnectionStateChanged(BluetoothDeviceEntry device, int state);

    void onDeviceDeleted(BluetoothDeviceEntry device);

    /**
     * DeviceEventDispatcher offers an empty body that implementations can delegate this event to.
     */
    void onProfileConnectionStateChanged(BluetoothDeviceEntry device, int profile, int state);

    void onScanningStateChanged(boolean enabled);

    void onBluetoothStateChanged(int state);

    void onAudioModeChanged();
}
