// Stand-in for the legacy AdMob SDK (com.google.ads.Ad): the ad handed to an AdListener.
// No ad service is reached; see InterstitialAd.
package com.google.ads;

public interface Ad {
}
