// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: the interstitial's load and show, with the reward.
package com.applovin.mediation.ads;

import android.content.Context;
import com.applovin.sdk.AppLovinSdk;

public class MaxRewardedAd extends MaxInterstitialAd {

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, null, null);
    }

    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Context activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public static void updateActivity(Context activity) {
    }
}
