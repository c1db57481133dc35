package app.telvolor;

import android.content.Context;

/**
 * The shared Bluetooth state of the output chooser: the profile proxies, the bonded devices and
 * the broadcasts that report their changes. {@link #instance} lives until TelvoLorController.onDetach
 * releases it.
 */
public class BluetoothManager {
    public static BluetoothManager instance;
    public final LocalBluetoothAdapter localAdapter;
    public final ProfileRegistry profileRegistry;
    public final DeviceCache deviceCache;
    public final BluetoothEventManager eventManager;

    public BluetoothManager(LocalBluetoothAdapter localAdapter, Context context) {
        this.localAdapter = localAdapter;
        profileRegistry = new ProfileRegistry(localAdapter.adapter, context);
        deviceCache = new DeviceCache(localAdapter.adapter, context, profileRegistry);
        eventManager = new BluetoothEventManager(context, deviceCache);
    }

    public void release() {
        eventManager.release();
        profileRegistry.release();
    }
}
