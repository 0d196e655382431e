// Stand-in for the AdColony SDK's AdColony: only the members this project calls.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

public final class AdColony {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean configured;

    private AdColony() {
    }

    public static String getSDKVersion() {
        return "4.8.0";
    }

    /** Starts the SDK: false without an app id. */
    public static boolean configure(Context context, String appId) {
        if (appId == null || appId.isEmpty()) return false;
        configured = true;
        return true;
    }

    public static void collectSignals(AdColonySignalsListener listener) {
        MAIN.post(() -> {
            if (configured) listener.onSuccess(UUID.randomUUID().toString());
            else listener.onFailure();
        });
    }

    public static void requestInterstitial(String zoneId, String adMarkup, boolean rewarded,
                                           AdColonyInterstitial.Listener listener) {
        MAIN.post(() -> {
            if (!configured || zoneId.contains("nofill")) listener.onRequestNotFilled();
            else listener.onRequestFilled(new AdColonyInterstitial(rewarded, listener));
        });
    }

    public static void requestAdView(Context context, String zoneId, String adMarkup,
                                     AdColonyAdView.Listener listener) {
        MAIN.post(() -> {
            if (!configured || zoneId.contains("nofill")) listener.onRequestNotFilled();
            else listener.onRequestFilled(new AdColonyAdView(context));
        });
    }
}
