// Stand-in for the IronSource SDK's IronSource (demand-only API): only the members this project calls, plus the listener setters.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import java.util.HashSet;
import java.util.Set;

public final class IronSource {
    private static final int NO_FILL = 509;
    private static final int NOT_INITIALIZED = 508;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewarded = new HashSet<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static volatile boolean initialized;

    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private IronSource() {
    }

    /** Starts the demand-only instances of the ad units: fails without an app key. */
    public static void initISDemandOnly(Context context, String appKey, InitializationListener listener,
                                        AD_UNIT... adUnits) {
        boolean valid = appKey != null && !appKey.isEmpty();
        if (valid) initialized = true;
        MAIN.post(() -> {
            if (valid) listener.onInitializationComplete();
            else listener.onInitializationFailed(new IronSourceError(NOT_INITIALIZED, "App key is missing"));
        });
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        MAIN.post(() -> {
            ISDemandOnlyInterstitialListener l = interstitialListener;
            if (!initialized) {
                if (l != null) l.onInterstitialAdLoadFailed(instanceId, notInitialized());
            } else if (instanceId.contains("nofill")) {
                if (l != null) l.onInterstitialAdLoadFailed(instanceId, noFill());
            } else {
                readyInterstitials.add(instanceId);
                if (l != null) l.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener l = interstitialListener;
        if (l == null) return;
        if (!readyInterstitials.remove(instanceId)) {
            MAIN.post(() -> l.onInterstitialAdShowFailed(instanceId, noFill()));
            return;
        }
        MAIN.post(() -> l.onInterstitialAdOpened(instanceId));
        MAIN.post(() -> l.onInterstitialAdClosed(instanceId));
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        MAIN.post(() -> {
            ISDemandOnlyRewardedVideoListener l = rewardedListener;
            if (!initialized) {
                if (l != null) l.onRewardedVideoAdLoadFailed(instanceId, notInitialized());
            } else if (instanceId.contains("nofill")) {
                if (l != null) l.onRewardedVideoAdLoadFailed(instanceId, noFill());
            } else {
                readyRewarded.add(instanceId);
                if (l != null) l.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        ISDemandOnlyRewardedVideoListener l = rewardedListener;
        if (l == null) return;
        if (!readyRewarded.remove(instanceId)) {
            MAIN.post(() -> l.onRewardedVideoAdShowFailed(instanceId, noFill()));
            return;
        }
        MAIN.post(() -> l.onRewardedVideoAdOpened(instanceId));
        MAIN.post(() -> l.onRewardedVideoAdRewarded(instanceId));
        MAIN.post(() -> l.onRewardedVideoAdClosed(instanceId));
    }

    private static IronSourceError notInitialized() {
        return new IronSourceError(NOT_INITIALIZED, "Not initialized");
    }

    private static IronSourceError noFill() {
        return new IronSourceError(NO_FILL, "No ads to show");
    }
}
