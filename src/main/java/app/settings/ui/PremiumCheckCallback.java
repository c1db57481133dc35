/*
 * Handles billing results for MainActivity. If any SKU id starts with "premium_", it stores a
 * premiumSignature value, removes the ad and sets isPro. Otherwise it either rebuilds the billing
 * manager or removes the stored signature along with the ad. On a billing error it retries the
 * purchase load while the manager's response code is non-negative.
 */
package app.settings.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.billing.BillingManager;
import app.billing.BillingManager2;
import app.gdpr.check.AppUtils;

import com.welvelia.volume.app.MainActivity;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class PremiumCheckCallback implements BillingManager2.BillingCallback {
    public final MainActivity activity;

    public PremiumCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetails(List<BillingManager2.SkuItem> theList) {
        // A null list removes the ad but leaves any stored premiumSignature untouched.
        if (theList == null) {
            MainActivity.destroyAd(activity);
            return;
        }

        Iterator<BillingManager2.SkuItem> iterator = theList.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next().sku;
            // The first matching SKU ends the scan, so later entries are never checked.
            if (AppUtils.startsWithPrefix(id, "premium_", false)) {
                // Premium is marked by a random value in the 120..330 range
                @SuppressLint("CommitPrefEdits")
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                // nextInt(211) returns 0 to 210, so a draw of 0 stores 120 and a draw of 210
                // stores 330.
                editor.putInt("premiumSignature",
                        ThreadLocalRandom.current().nextInt(211) + 120)
                        .apply();
                MainActivity.destroyAd(activity);
                activity.isPro = true;
                return;
            }
        }

        // Build type compared against the HMS release build
        if (activity.bannerAd != null && "release".equals("hmsRelease")) {
            reloadAd();
        } else {
            @SuppressLint("CommitPrefEdits")
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // With no premium SKU, the stored signature is removed, which clears any earlier pro
            // marker.
            editor.remove("premiumSignature").apply();
            MainActivity.destroyAd(activity);
        }
    }

    @Override
    public void onBillingError() {
        if (activity.bannerAd != null) {
            // Any response code of 0 or above retries loadPurchases on the same manager. A
            // negative code falls through to the rebuild check.
            if (activity.bannerAd.getResponseCode() > -1) {
                activity.bannerAd.loadPurchases();
                return;
            }
        }

        if (activity.bannerAd != null && "release".equals("hmsRelease")) {
            reloadAd();
        }
    }

    /**
     * The old manager is destroyed before its replacement is built. The new one is given this
     * callback, so its results come back here. Callers make sure bannerAd is non-null first.
     */
    public final void reloadAd() {
        activity.bannerAd.destroy();
        activity.bannerAd = new BillingManager(activity, this, activity.getMainContainer2());
    }
}
