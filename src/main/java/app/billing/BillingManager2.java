/*
 * Declares the billing operations, and the callback and item types, through which BillingManager
 * reports owned purchases and SKU prices to the app.
 */
package app.billing;

import android.content.Intent;

import java.util.List;

/**
 * Billing operations used by the app.
 */

public interface BillingManager2 {

    /**
     * Callback for in app purchases
     */
    interface BillingCallback {
        void onSkuDetails(List<SkuItem> skuDetails);
        void onBillingError();
    }

    /**
     * price is set only for SKU query results; items for owned purchases carry just sku.
     */
    class SkuItem {
        public String sku;
        public String price;
    }

    interface SkuDetailsCallback{
        void onSkuDetails(List<SkuItem> skuDetails);
    }

    void loadPurchases();

    void launchPurchaseFlow(boolean discount);

    int getResponseCode();

    void querySkuDetails(List<String> skuList, SkuDetailsCallback callback);

    void destroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
