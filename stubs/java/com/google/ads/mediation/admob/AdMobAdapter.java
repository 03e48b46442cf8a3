// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, nothing drawn.
// Only its class is used, as the key of the network extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
