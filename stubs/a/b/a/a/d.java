// Stand-in for Play Billing's BillingClientImpl (not served by any registry here): the fields and
// calls that the app's BillingManager code uses (that code holds the library's connection code
// inlined). It finds the store's billing service through the package manager; none is installed
// here, so it ends in BILLING_UNAVAILABLE and the user stays unpaid. The stand-in makes no key and
// grants nothing: a bound service (only a test binds one) answers with no history, no SKU details
// and only the purchases a test put in `purchases`.
package a.b.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class d extends c {
    /** What a purchases query answers: empty; only a test adds any. */
    public static final List<Purchase> purchases = new ArrayList<>();

    public int a_5; // connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed
    public String b = "3.0.0"; // library version, sent to the service
    public x d;
    public Context e;
    public IBinder f; // the bound billing service
    public r g;
    public boolean l; // acknowledge supported
    public ExecutorService r;

    public d(String unused, Context context, i listener) {
        e = context.getApplicationContext();
        d = new x(e);
    }

    /** isReady */
    public boolean b() {
        return a_5 == 2 && f != null && g != null;
    }

    /** The result when a call could not be started. */
    public g_2 c() {
        return t.k;
    }

    /** Runs a call off the main thread; its answers come at once, so no timeout is scheduled. */
    public Future<?> f(Callable<?> call, long timeoutMs, Runnable onTimeout) {
        if (r == null) r = Executors.newSingleThreadExecutor();
        try {
            return r.submit(call);
        } catch (RejectedExecutionException e) {
            return null;
        }
    }

    /** launchBillingFlow: there is no store to buy from, so nothing is bought. */
    @Override
    public g_2 a(Activity activity, f_2 params) {
        return t.c;
    }
}
