package app.shared.core.main

/**
 * The main screen's interstitial state: navigations counted toward the next request (every 4th),
 * and whether a request is out (then navigations are not counted).
 */
class InterstitialController {
    var autoRefresh = false
    var adCount = 0

    companion object {
        @JvmField
        var adInProgress = false
    }
}
