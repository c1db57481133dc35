/*
 * Queries details for the given SKU ids as in-app products with a 30000 ms timeout and hands the
 * reply to a SkuDetailsResponseHandler.
 */
package app.billing;

import a.b.a.a.n;
import a.b.a.a.t;
import a.b.a.a.v;
import a.b.a.a.y;
import a.c.b.a.e.d.a_2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsTask implements Runnable {

    public final BillingManager manager;
    public final List skus;
    public final BillingManager2.SkuDetailsCallback callback;

    public SkuDetailsTask(BillingManager manager, List skus, BillingManager2.SkuDetailsCallback callback) {
        this.manager = manager;
        this.skus = skus;
        this.callback = callback;
    }

    @Override
    public final void run() {
        BillingManager manager = this.manager;
        List skus = this.skus;
        BillingManager2.SkuDetailsCallback callback = this.callback;
        // The copy is made when the task runs, not when it is built, so changes to the caller's
        // list before then are still seen.
        ArrayList skuList = new ArrayList<>(skus);
        a.b.a.a.c billingClient = manager.billingClient;
        SkuDetailsResponseHandler handler = new SkuDetailsResponseHandler(manager, callback);
        a.b.a.a.d client = (a.b.a.a.d) billingClient;
        if (!client.b()) {
            handler.a(t.m, null);
        } else if (TextUtils.isEmpty("inapp")) {
            a_2.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
            handler.a(t.f, null);
        } else {
            ArrayList params = new ArrayList<>();
            for (String sku : (ArrayList<String>) skuList) {
                // An empty or null SKU throws IllegalArgumentException out of run before any
                // request is sent, to whoever runs the task.
                if (TextUtils.isEmpty(sku)) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                params.add(new v(sku));
            }

            // When client.f returns null, the handler receives client.c() with null details, which
            // it ignores, so the callback is not invoked.
            if (client.f(new n(client, "inapp", params, handler), 30000L, new y(handler)) == null) {
                handler.a(client.c(), null);
            }
        }
    }
}
