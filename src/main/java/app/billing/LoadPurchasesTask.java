/*
 * Loads in-app purchases from the client and feeds them to BillingManager.f, falling back to
 * PurchaseHistoryTask when the list comes back empty.
 */
package app.billing;

import a.b.a.a.t;
import a.c.b.a.e.d.a_2;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class LoadPurchasesTask implements Runnable {

    public final BillingManager manager;

    public LoadPurchasesTask(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        BillingManager manager = this.manager;
        a.b.a.a.d client = (a.b.a.a.d) manager.billingClient;
        Purchase.a_2 result;
        if (!client.b()) {
            result = new Purchase.a_2(t.m, null);
        } else if (TextUtils.isEmpty("inapp")) {
            a_2.b("BillingClient", "Please provide a valid SKU type.");
            result = new Purchase.a_2(t.f, null);
        } else {
            // Blocks the running thread for up to 5000 ms waiting on the query. A timeout or
            // cancellation maps to t.n and any other failure to t.k, so a result always exists
            // below.
            Future future = client.f(new a.b.a.a.l(client, "inapp"), 5000L, null);
            try {
                result = (Purchase.a_2) future.get(5000L, TimeUnit.MILLISECONDS);
            } catch (TimeoutException | CancellationException e) {
                result = new Purchase.a_2(t.n, null);
            } catch (Exception e) {
                result = new Purchase.a_2(t.k, null);
            }
        }

        // The billingClient check skips the update when destroy ran during the wait.
        // ownedPurchases is cleared first because f appends, and a result whose code is not 0
        // changes nothing.
        if (manager.billingClient != null && result.b.a == 0) {
            manager.ownedPurchases.clear();
            List<Purchase> purchases = result.a;
            if (purchases != null && !purchases.isEmpty()) {
                a.b.a.a.g_2 okResult = new a.b.a.a.g_2();
                okResult.a = 0;
                manager.f(okResult, result.a);
            } else {
                manager.runWhenConnected(new PurchaseHistoryTask(manager));
            }
        }

    }
}
