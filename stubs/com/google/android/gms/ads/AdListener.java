// Stand-in for the Google Mobile Ads AdListener (the ads SDK is not served by any registry here):
// the failure call the ads stand-ins make, the only one they make.
package com.google.android.gms.ads;

public abstract class AdListener {
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdFailedToLoad(int errorCode) {
    }
}
