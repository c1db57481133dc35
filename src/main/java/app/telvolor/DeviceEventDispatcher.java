package app.telvolor;

/**
 * The default handling of DeviceEventListener events that a listener passes on: nothing.
 */
public final class DeviceEventDispatcher {
    private DeviceEventDispatcher() {}

    public static void onProfileConnectionStateChanged(DeviceEventListener listener, BluetoothDeviceEntry device, int profile, int state) {
    }
}
