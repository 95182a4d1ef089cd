// Stand-in for the Flurry Ads SDK (com.flurry.android.FlurryAdSize): the size asked for an ad space.
package com.flurry.android;

public enum FlurryAdSize {
    FULLSCREEN
}
