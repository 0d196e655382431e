// Stand-in for the Mintegral SDK's MBBidInterstitialVideoHandler: the rewarded handler without the reward.
package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.out.MBBidRewardVideoHandler;

public class MBBidInterstitialVideoHandler extends MBBidRewardVideoHandler {

    public MBBidInterstitialVideoHandler(String placementId, String unitId) {
        super(false);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        setRewardVideoListener(listener);
    }
}
