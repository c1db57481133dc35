// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (not served by any registry here).
package a.b.a.a;

public interface b {
    void a(g_2 result);
}
