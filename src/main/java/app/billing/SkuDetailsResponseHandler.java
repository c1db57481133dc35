/*
 * Turns a SKU details reply into SkuItems for the caller's callback, caching the premium_upgrade
 * and premium_discount details on BillingManager and resuming a purchase request that was waiting
 * for them.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsResponseHandler implements a.b.a.a.j {

    public final BillingManager manager;
    public final BillingManager2.SkuDetailsCallback callback;

    public SkuDetailsResponseHandler(BillingManager manager, BillingManager2.SkuDetailsCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    public void a(a.b.a.a.g_2 res, List<SkuDetails> details) {
        // A null details list returns before the callback, so failures that SkuDetailsTask reports
        // with null details never reach the caller; a non-zero code with a list yields an empty
        // list.
        if (details == null) return;
        ArrayList<BillingManager2.SkuItem> skuItems = new ArrayList<>(details.size());
        if (res.a != 0){
            Log.w("YES", "Unsuccessful query for type: inapp. Error code: " + res);
        } else {
            for (SkuDetails skuDetails : details){
                BillingManager2.SkuItem skuItem = new BillingManager2.SkuItem();
                skuItem.sku = skuDetails.a();
                skuItem.price = skuDetails.b.optString("price");
                skuItems.add(skuItem);
                if (skuItem.sku.equals("premium_upgrade")){
                    manager.upgradeDetails = skuDetails;
                    // Resumes only when the waiting request was for this kind. Example: with
                    // pendingDiscount false, premium_upgrade arrives, so the flag is cleared and
                    // launchPurchaseFlow(false) runs now that upgradeDetails is set.
                    if (manager.pendingPriceUpdate && !manager.pendingDiscount){
                        manager.pendingPriceUpdate = false;
                        manager.launchPurchaseFlow(manager.pendingDiscount);
                    }
                } else if (skuItem.sku.equals("premium_discount")){
                    manager.discountDetails = skuDetails;
                    if (manager.pendingPriceUpdate && manager.pendingDiscount){
                        manager.pendingPriceUpdate = false;
                        manager.launchPurchaseFlow(manager.pendingDiscount);
                    }
                }
            }
        }
        callback.onSkuDetails(skuItems);
    }
}
