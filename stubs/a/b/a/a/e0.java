// Stand-in for Play Billing's acknowledge call (not served by any registry here): a bound service
// answers OK on the main thread.
package a.b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class e0 implements Callable<Void> {
    private final b listener;

    public e0(d client, a_2 params, b listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(t.l));
        return null;
    }
}
