// Stand-in for Play Billing's billing-service connection (not served by any registry here). Only a
// bound billing service calls it; none is installed here (a test may bind one).
package a.b.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class r implements ServiceConnection {
    public final Object a_5 = new Object(); // lock
    public boolean b; // ended by the app
    public e c_3; // setup listener
    private final d client;

    public r(d client, e listener) {
        this.client = client;
        c_3 = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (a_5) {
            if (b || c_3 == null) return;
            client.f = service;
            client.a_5 = 2;
            client.l = true;
            c_3.a(t.l);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.f = null;
        client.a_5 = 0;
    }
}
