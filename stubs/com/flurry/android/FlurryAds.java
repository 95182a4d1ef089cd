// Stand-in for the Flurry Ads SDK (com.flurry.android.FlurryAds). No ad service is reached: a
// fetch tells the listener, on the main thread, that the space got no ad, and a display with no
// fetched ad tells it that nothing could be rendered.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public final class FlurryAds {
    private static FlurryAdListener adListener;

    private FlurryAds() {
    }

    public static void setAdListener(FlurryAdListener listener) {
        adListener = listener;
    }

    public static void fetchAd(Context context, final String adSpace, ViewGroup viewGroup, FlurryAdSize size) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.spaceDidFailToReceiveAd(adSpace);
                }
            }
        });
    }

    public static void displayAd(Context context, final String adSpace, ViewGroup viewGroup) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onRenderFailed(adSpace);
                }
            }
        });
    }
}
