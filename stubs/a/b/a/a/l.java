// Stand-in for Play Billing's purchases query (not served by any registry here): a bound service
// answers with the purchases a test put in d.purchases, none by default.
package a.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class l implements Callable<Purchase.a_2> {
    public l(d client, String skuType) {
    }

    @Override
    public Purchase.a_2 call() {
        return new Purchase.a_2(t.l, new ArrayList<>(d.purchases));
    }
}
