// Stand-in for Play Billing's BillingResult (Play Billing is not served by any registry here):
// only the response code the app reads.
package a.b.a.a;

public class g_2 {
    public int a;
}
