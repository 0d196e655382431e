// Stand-in for the AppLovin SDK's AppLovinGender: only the members this project calls.
package com.applovin.sdk;

public enum AppLovinGender {
    MALE, FEMALE
}
