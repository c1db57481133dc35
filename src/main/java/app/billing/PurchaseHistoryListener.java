/*
 * Converts purchase history records into Purchase objects and passes them to BillingManager.f,
 * which acknowledges, filters and reports them.
 */
package app.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PurchaseHistoryListener implements a.b.a.a.h_2 {

    public final BillingManager manager;

    public PurchaseHistoryListener(BillingManager manager) {
        this.manager = manager;
    }

    public void a(a.b.a.a.g_2 response, List<PurchaseHistoryRecord> historyRecords) {
        List<Purchase> purchases;
        // Returns quietly once destroy has nulled billingClient; with null records, f receives
        // null and, for code 0, reports ownedPurchases unchanged.
        if (manager.billingClient == null) return;
        if (historyRecords == null) {
            manager.f(response, null);
            return;
        }
        // Cleared because f appends; records that fail to parse are dropped, so the list passed on
        // can be shorter.
        manager.ownedPurchases.clear();
        purchases = new ArrayList<>(historyRecords.size());

        for (PurchaseHistoryRecord record : historyRecords) {
            try {
                purchases.add(new Purchase(record.a,record.b));
            } catch (JSONException ignored) {
                // records that can't be parsed are skipped
            }
        }

        manager.f(response, purchases);
    }
}
