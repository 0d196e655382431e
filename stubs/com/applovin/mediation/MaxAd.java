// Stand-in for the AppLovin MAX SDK's MaxAd: only the members this project calls.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdWaterfallInfo waterfall = new MaxAdWaterfallInfo("AppLovin", null);

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public double getRevenue() {
        return 0.002;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getCreativeId() {
        return adUnitId;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
