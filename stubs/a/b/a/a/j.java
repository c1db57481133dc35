// Stand-in for Play Billing's SkuDetailsResponseListener (not served by any registry here).
package a.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface j {
    void a(g_2 result, List<SkuDetails> details);
}
