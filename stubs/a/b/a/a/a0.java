// Stand-in for Play Billing's purchase-history query (not served by any registry here): a bound
// service answers OK with no history, on the main thread.
package a.b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class a0 implements Callable<Void> {
    private final h_2 listener;

    public a0(d client, String skuType, h_2 listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(t.l, new ArrayList<>()));
        return null;
    }
}
