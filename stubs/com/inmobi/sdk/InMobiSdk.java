// Stand-in for the InMobi SDK's InMobiSdk: only the members this project calls.
package com.inmobi.sdk;

public final class InMobiSdk {
    private InMobiSdk() {
    }

    public static String getVersion() {
        return "10.5.0";
    }

    public static void setIsAgeRestricted(boolean restricted) {
    }
}
