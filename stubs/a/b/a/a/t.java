// Stand-in for Play Billing's internal table of BillingResults (not served by any registry here):
// the results the app's billing code hands to its listeners.
package a.b.a.a;

public final class t {
    public static final g_2 b = of(-2); // FEATURE_NOT_SUPPORTED
    public static final g_2 c = of(3); // BILLING_UNAVAILABLE
    public static final g_2 d = of(5); // DEVELOPER_ERROR: already connecting
    public static final g_2 f = of(5); // DEVELOPER_ERROR: empty SKU type
    public static final g_2 j = of(5); // DEVELOPER_ERROR: invalid purchase token
    public static final g_2 k = of(6); // ERROR: internal error
    public static final g_2 l = of(0); // OK
    public static final g_2 m = of(-1); // SERVICE_DISCONNECTED
    public static final g_2 n = of(-3); // SERVICE_TIMEOUT

    private static g_2 of(int code) {
        g_2 result = new g_2();
        result.a = code;
        return result;
    }
}
