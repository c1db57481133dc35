// Stand-in for Play Billing's broadcast manager (not served by any registry here).
package a.b.a.a;

import android.content.Context;

public class x {
    public final Context a_5;
    public final w b;

    public x(Context context) {
        a_5 = context;
        b = new w(this);
    }

    /** Unregisters the receiver. */
    public void a() {
        if (b.b) {
            a_5.unregisterReceiver(b);
            b.b = false;
        }
    }
}
