// Stand-in for the IronSource SDK's IronSource (demand-only API): only the members this project calls, plus the listener setters.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import java.util.HashSet;
import java.util.Set;

public final class IronSource {
    private static final int NO_FILL = 509;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewarded = new HashSet<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;

    private IronSource() {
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
            if (instanceId.contains("nofill")) {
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
            if (instanceId.contains("nofill")) {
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

    private static IronSourceError noFill() {
        return new IronSourceError(NO_FILL, "No ads to show");
    }
}
