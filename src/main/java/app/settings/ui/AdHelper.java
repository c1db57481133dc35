package app.settings.ui;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdLoader;
import com.logic.ultravolumepro.R;

import a.c.b.a.a.e;
import a.c.b.a.a.u.l;

/** Native ads for the settings list and the skins grid. */
public final class AdHelper {

    public static void loadNativeAd(Context context, l.a_2 listener) {
        new AdLoader.Builder(context, context.getString(R.string.admob_native_id))
                .forUnifiedNativeAd(listener)
                .build()
                .loadAd(new e(new e.a_2()));
    }

    /** A UnifiedNativeAdView whose child 0 is the ad's content group, in the given theme. */
    public static View inflateNativeAd(ViewGroup parent, l nativeAd, int themeRes) {
        return LayoutInflater.from(new ContextThemeWrapper(parent.getContext(), themeRes))
                .inflate(R.layout.native_ad_layout, parent, false);
    }
}
