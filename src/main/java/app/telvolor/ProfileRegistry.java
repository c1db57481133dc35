/*
 * Requests the three profile proxies from the adapter when constructed; each one arrives later in
 * onServiceConnected, which stores it in the matching profile object and then calls
 * onProfilesChanged on every registered callback. A disconnect runs the same path with a null
 * proxy, so callbacks also learn when a proxy is cleared. release closes all three proxies.
 */
package app.telvolor;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHearingAid;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens the A2DP, headset and hearing-aid proxies and tells its callbacks when one comes or goes.
 */
public class ProfileRegistry implements BluetoothProfile.ServiceListener {
    /**
     * CopyOnWriteArrayList lets callbacks be added or removed while a notification loop iterates
     * over them.
     */
    public final Collection<ProfileCallback> callbacks = new CopyOnWriteArrayList<>();
    public final A2dpProfile a2dp = new A2dpProfile();
    public final HeadsetProfile headset = new HeadsetProfile();
    public final HearingAidProfile hearingAid = new HearingAidProfile();
    private final BluetoothAdapter adapter;

    public ProfileRegistry(BluetoothAdapter adapter, Context context) {
        this.adapter = adapter;
        // This only starts the binding; each proxy field stays null until onServiceConnected runs.
        adapter.getProfileProxy(context, this, BluetoothProfile.A2DP);
        adapter.getProfileProxy(context, this, BluetoothProfile.HEADSET);
        adapter.getProfileProxy(context, this, BluetoothProfile.HEARING_AID);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // An unknown profile id changes no proxy but still notifies the callbacks.
        if (profile == BluetoothProfile.A2DP) {
            a2dp.proxy = (BluetoothA2dp) proxy;
        } else if (profile == BluetoothProfile.HEADSET) {
            headset.proxy = (BluetoothHeadset) proxy;
        } else if (profile == BluetoothProfile.HEARING_AID) {
            hearingAid.proxy = (BluetoothHearingAid) proxy;
        }
        for (ProfileCallback callback : callbacks) {
            callback.onProfilesChanged();
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        // Passing null clears the stored proxy and notifies callbacks exactly as a connect does.
        onServiceConnected(profile, null);
    }

    void release() {
        adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp.proxy);
        adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset.proxy);
        adapter.closeProfileProxy(BluetoothProfile.HEARING_AID, hearingAid.proxy);
    }

    public interface ProfileCallback {
        void onProfilesReady();

        void onProfilesChanged();
    }
}
