// Stand-in for the AppLovin SDK's AppLovinAd: only the members this project calls.
package com.applovin.sdk;

public class AppLovinAd {
    private static long lastId;
    private final long adIdNumber;

    AppLovinAd() {
        synchronized (AppLovinAd.class) {
            adIdNumber = ++lastId;
        }
    }

    public long getAdIdNumber() {
        return adIdNumber;
    }
}
