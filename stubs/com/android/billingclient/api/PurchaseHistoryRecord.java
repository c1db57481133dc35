// Stand-in for Play Billing's PurchaseHistoryRecord (not served by any registry here): its JSON and
// signature.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    public final String a;
    public final String b;

    public PurchaseHistoryRecord(String json, String signature) {
        a = json;
        b = signature;
    }
}
