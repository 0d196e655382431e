package com.cleversolutions.adapters.mytarget

internal class MyTargetRewardedAgent(tagId: Int, unit: MyTargetBiddingUnit) :
    MyTargetInterstitialAgent(tagId, unit, true)
