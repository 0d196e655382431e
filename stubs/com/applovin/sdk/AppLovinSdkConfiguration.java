// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: only the members this project calls.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
