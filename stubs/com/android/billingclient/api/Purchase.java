// Stand-in for Play Billing's Purchase (not served by any registry here): the parsed JSON and the
// token the app reads, and the PurchasesResult pair.
package com.android.billingclient.api;

import a.b.a.a.g_2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final JSONObject c;

    public Purchase(String json, String signature) throws JSONException {
        c = new JSONObject(json);
    }

    /** getPurchaseToken */
    public String a() {
        return c.optString("token", c.optString("purchaseToken"));
    }

    /** PurchasesResult */
    public static class a_2 {
        public final g_2 b;
        public final List<Purchase> a;

        public a_2(g_2 result, List<Purchase> purchases) {
            b = result;
            a = purchases;
        }
    }
}
