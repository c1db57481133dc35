// Stand-in for Play Billing's BillingClient (not served by any registry here): the purchase-flow
// call the app makes; the client itself is the stand-in d.
package a.b.a.a;

import android.app.Activity;

public abstract class c {
    public abstract g_2 a(Activity activity, f_2 params);
}
