// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: only the members this project calls.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Context activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adUnitId.contains("nofill")) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill", "AppLovin"));
            } else {
                ad = new MaxAd(adUnitId);
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        MaxAdListener target = listener;
        if (shown == null || target == null) return;
        ad = null;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> target.onAdDisplayed(shown));
        if (target instanceof MaxRewardedAdListener rewarded) main.post(() -> rewarded.onUserRewarded(shown, new MaxReward()));
        main.post(() -> target.onAdHidden(shown));
    }

    public void destroy() {
        ad = null;
        listener = null;
    }
}
