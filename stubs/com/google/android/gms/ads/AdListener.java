// Stand-in for the Google Mobile Ads AdListener (the ads SDK is not served by any registry here):
// the failure call the ads stand-ins make, the only one they make.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** errorCode 3 = no fill */
    public void onAdFailedToLoad(int errorCode) {
    }
}
