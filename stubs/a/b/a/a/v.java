// Stand-in for Play Billing's per-SKU query parameter (not served by any registry here).
package a.b.a.a;

public class v {
    public final String a;

    public v(String sku) {
        a = sku;
    }
}
