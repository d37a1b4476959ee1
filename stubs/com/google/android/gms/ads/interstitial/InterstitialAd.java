// Stand-in for Google Mobile Ads: interstitials; "no fill" unless MobileAdsStandIn.setFill(true).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAdsStandIn;

public abstract class InterstitialAd {

    /**
     * Ad unit id and request are ignored here.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        if (MobileAdsStandIn.isFill()) {
            MobileAdsStandIn.post(() -> callback.onAdLoaded(new PlainInterstitialAd()));
        } else {
            MobileAdsStandIn.post(() -> callback.onAdFailedToLoad(MobileAdsStandIn.noFill()));
        }
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    /** Showing it reports shown, then dismissed at once. */
    private static final class PlainInterstitialAd extends InterstitialAd {
        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            if (callback != null) {
                // Nothing appears on screen here, and dismissal follows at once, whereas the SDK
                // waits for the user.
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        }
    }
}
