// Stand-in for the myTarget SDK's RewardedAd: only the members this project calls.
package com.my.target.ads;

import android.content.Context;

public class RewardedAd extends InterstitialAd {
    public RewardedAd(int slotId, Context context) {
        super(true);
    }
}
