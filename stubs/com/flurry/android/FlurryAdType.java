// Stand-in for the Flurry Ads SDK (com.flurry.android.FlurryAdType): the kind of an ad offered to
// FlurryAdListener.shouldDisplayAd. The stand-in never has an ad to offer.
package com.flurry.android;

public enum FlurryAdType {
}
