// Stand-in for the Google Mobile Ads UnifiedNativeAd and its loaded listener (the ads SDK is not
// served by any registry here). No native ad is ever delivered, so none is made.
package a.c.b.a.a.u;

public abstract class l {
    /** destroy */
    public abstract void a();

    /** OnUnifiedNativeAdLoadedListener */
    public interface a_2 {
        void a(l ad);
    }
}
