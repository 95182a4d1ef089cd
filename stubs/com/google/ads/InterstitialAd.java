// Stand-in for the legacy AdMob SDK (com.google.ads.InterstitialAd). No ad service is reached:
// every load ends, on the main thread as the SDK reports it, with onFailedToReceiveAd(NO_FILL) to
// the listener set at that time, so the interstitial never becomes ready and show() shows nothing.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private static final String TAG = "InterstitialAd";

    private final String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "No ad for ad unit " + adUnitId);
                if (adListener != null) {
                    adListener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
        Log.d(TAG, "Interstitial not ready, nothing shown");
    }
}
