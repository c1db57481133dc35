// Stand-in for the AdMob mediation adapter (not served by any registry here): the app names it only
// as the key of its network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
