/*
 * Starts the Play purchase screen for the upgrade or discount SKU, using the SkuDetails cached on
 * the BillingManager and its Activity.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public final class PurchaseFlowTask implements Runnable {

    public final BillingManager manager;
    public final boolean discount;

    public PurchaseFlowTask(BillingManager manager, boolean discount) {
        this.manager = manager;
        this.discount = discount;
    }

    @Override
    public final void run() {
        BillingManager manager = this.manager;
        boolean discount = this.discount;

        try {
            a.b.a.a.f_2.a_2 builder = new a.b.a.a.f_2.a_2();
            // launchPurchaseFlow queues this task only once the chosen details are non-null, but
            // the field is read again here when the task runs.
            SkuDetails details = discount ? manager.discountDetails : manager.upgradeDetails;
            ArrayList<SkuDetails> detailsList = new ArrayList<>();
            detailsList.add(details);
            builder.a = detailsList;
            a.b.a.a.f_2 flowParams = builder.a();
            manager.billingClient.a(manager.activity, flowParams);
        } catch (Exception e) {
            Snackbar.make(manager.view, "The Play Store refused to show the purchase action.. Please try again.", Snackbar.LENGTH_LONG).show();
        }

    }
}
