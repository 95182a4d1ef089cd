/*
 * Ad screen base: it fetches a full-screen ad into its own FrameLayout on every start, shows it
 * when the ad space reports one, and credits hands when a video completes. It needs a server
 * login.
 */
package com.telroro.chinesepoker.ui;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.telroro.chinesepoker.sfs.SFSManager;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

public class FlurryActivity extends BaseInternetActivity implements FlurryAdListener {
    /**
     * Container the ad is fetched into and shown in; created in onCreate.
     */
    FrameLayout mBanner;

    /**
     * Number of hands credited for each completed video.
     */
    private static final int FLURRY_HANDS_REWARD = 4;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        this.mBanner = new FrameLayout(this);

        FlurryAds.setAdListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen requests a new ad.
        FlurryAds.fetchAd(this, "CHINESE_OPEN_FACE_POKER_ANDROID_MAIN_VIEW", mBanner, FlurryAdSize.FULLSCREEN);
    }

    @Override
    public void spaceDidReceiveAd(String adSpace) {
        FlurryAds.displayAd(this, adSpace, this.mBanner);
    }

    @Override
    public void onAdClicked(String adSpace) {

    }

    @Override
    public void onAdClosed(String adSpace) {
    }

    @Override
    public void onAdOpened(String adSpace) {
    }

    @Override
    public void onApplicationExit(String adSpace) {
    }

    @Override
    public void onRenderFailed(String adSpace) {

    }

    @Override
    public void onVideoCompleted(String adSpace) {
        Log.d("", "video completed");
        // Credits FLURRY_HANDS_REWARD, that is 4 hands, through the manager.
        SFSManager.getInstance(this).handBank(FLURRY_HANDS_REWARD);
    }

    @Override
    public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
        // Returns false for every space and ad type.
        return false;
    }

    @Override
    public void spaceDidFailToReceiveAd(String adSpace) {

    }

    @Override
    public boolean shouldBeLogged() {
        return true;
    }
}
