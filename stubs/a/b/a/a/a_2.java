// Stand-in for Play Billing's AcknowledgePurchaseParams (not served by any registry here).
package a.b.a.a;

public class a_2 {
    public String a; // purchase token
}
