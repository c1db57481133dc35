// Stand-in for the Google Mobile Ads UnifiedNativeAdView (the ads SDK is not served by any registry
// here): a plain frame whose SDK delegate has nothing to release.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    public final Delegate d = () -> { };

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Delegate {
        void destroy() throws RemoteException;
    }
}
