// Stand-in for Play Billing's BillingFlowParams and its Builder (not served by any registry here).
package a.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class f_2 {
    public static class a_2 {
        public ArrayList<SkuDetails> a;

        public f_2 a() {
            return new f_2();
        }
    }
}
