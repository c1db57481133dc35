// Stand-in for Play Billing's SKU-details query (not served by any registry here): a bound service
// answers OK with no details (no prices), on the main thread.
package a.b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class n implements Callable<Void> {
    private final j listener;

    public n(d client, String skuType, List<v> skus, j listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(t.l, new ArrayList<>()));
        return null;
    }
}
