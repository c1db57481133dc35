// Stand-in for the Google Mobile Ads InterstitialAd (the ads SDK is not served by any registry
// here): a load request never delivers an ad; the listener hears the failure on the main thread.
package a.c.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public class l {
    private AdListener listener;

    public l(Context context) {
    }

    /** setAdUnitId */
    public void c(String adUnitId) {
    }

    /** setAdListener */
    public void b(AdListener listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void a(e request) {
        AdListener listener = this.listener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(3));
        }
    }
}
