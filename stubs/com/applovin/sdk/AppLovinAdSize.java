// Stand-in for the AppLovin SDK's AppLovinAdSize: only the members this project calls.
package com.applovin.sdk;

public enum AppLovinAdSize {
    BANNER, LEADER, INTERSTITIAL
}
