// Stand-in for Play Billing's PurchasesUpdatedListener (not served by any registry here).
package a.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface i {
    void f(g_2 result, List<Purchase> purchases);
}
