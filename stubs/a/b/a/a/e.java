// Stand-in for Play Billing's BillingClientStateListener (not served by any registry here):
// only the setup-finished call the app implements.
package a.b.a.a;

public interface e {
    void a(g_2 result);
}
