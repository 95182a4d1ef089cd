// Stand-in for the Flurry Ads SDK (com.flurry.android.FlurryAdListener): callbacks of an ad space.
package com.flurry.android;

public interface FlurryAdListener {

    void spaceDidReceiveAd(String adSpace);

    void spaceDidFailToReceiveAd(String adSpace);

    boolean shouldDisplayAd(String adSpace, FlurryAdType type);

    void onAdOpened(String adSpace);

    void onAdClicked(String adSpace);

    void onAdClosed(String adSpace);

    void onApplicationExit(String adSpace);

    void onRenderFailed(String adSpace);

    void onVideoCompleted(String adSpace);
}
