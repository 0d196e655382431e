// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: only the members this project calls.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxRewardedAd {
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAd ad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Context activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public static void updateActivity(Context activity) {
    }

    public void setListener(MaxRewardedAdListener listener) {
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
        MaxRewardedAdListener target = listener;
        if (shown == null || target == null) return;
        ad = null;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> target.onAdDisplayed(shown));
        main.post(() -> target.onUserRewarded(shown, new MaxReward()));
        main.post(() -> target.onAdHidden(shown));
    }
}
