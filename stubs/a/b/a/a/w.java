// Stand-in for Play Billing's purchases-updated receiver (not served by any registry here). Only the
// Play Store sends that broadcast; the stand-in hands nothing on.
package a.b.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class w extends BroadcastReceiver {
    public boolean b; // registered
    public final x c;

    public w(x owner) {
        c = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
