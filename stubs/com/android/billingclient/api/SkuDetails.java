// Stand-in for Play Billing's SkuDetails (not served by any registry here): the parsed JSON the app
// reads the price from, and the SKU.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        b = new JSONObject(json);
    }

    /** getSku */
    public String a() {
        return b.optString("productId");
    }
}
