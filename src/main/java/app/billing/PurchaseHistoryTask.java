/*
 * Requests the in-app purchase history with a 30000 ms timeout, routing the reply to a
 * PurchaseHistoryListener; LoadPurchasesTask runs it when no current purchases come back.
 */
package app.billing;

import a.b.a.a.a0;
import a.b.a.a.b0;
import a.b.a.a.t;

public final class PurchaseHistoryTask implements Runnable {

    public final BillingManager manager;

    public PurchaseHistoryTask(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        BillingManager manager = this.manager;
        a.b.a.a.c billingClient = manager.billingClient;
        PurchaseHistoryListener listener = new PurchaseHistoryListener(manager);
        a.b.a.a.d client = (a.b.a.a.d) billingClient;
        if (!client.b()) {
            listener.a(t.m, null);
        } else if (client.f(new a0(client, "inapp", listener), 30000L, new b0(listener)) == null) {
            listener.a(client.c(), null);
        }
    }
}
