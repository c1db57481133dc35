package app.settings.ui

import a.c.b.a.a.l
import app.shared.core.main.InterstitialController
import com.google.android.gms.ads.AdListener

/**
 * Follows one interstitial request of the main screen: the request is in progress from here until
 * the ads SDK answers that no ad was loaded.
 */
class InterstitialAdListener(val controller: InterstitialController, val interstitial: l) : AdListener() {
    init {
        InterstitialController.adInProgress = true
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        InterstitialController.adInProgress = false
    }
}
