/*
 * Receives the acknowledgement outcome for one purchase from BillingManager.f and warns only for a
 * non-zero code.
 */
package app.billing;

import com.android.billingclient.api.Purchase;
import com.google.android.material.snackbar.Snackbar;

public class PurchaseConfirmListener implements a.b.a.a.b {

    public final BillingManager manager;
    public final Purchase purchase;

    public PurchaseConfirmListener(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    public void a(a.b.a.a.g_2 res) {
        int responseCode = res.a;
        if (responseCode != 0) {
            long purchaseTime = purchase.c.optLong("purchaseTime");
            // Example: after a failure, a purchase made 30 seconds ago shows nothing and one made
            // 2 minutes ago shows the message; a missing purchaseTime reads as 0 and always counts
            // as old.
            if (System.currentTimeMillis() - purchaseTime >= 60000L) {
                Snackbar.make(manager.view, "Purchase failed to get confirmed, please wait a while and try again. You will not be recharged", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
