// Stand-in for the AppLovin MAX SDK's MaxAdFormat: only the members this project calls.
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER, LEADER, MREC
}
