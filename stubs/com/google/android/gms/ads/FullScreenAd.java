// Shared part of the stand-in's InterstitialAd, RewardedAd and AppOpenAd (not a real SDK class): load, response info, callback, show.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;
import java.util.function.Consumer;

public abstract class FullScreenAd {
    private final boolean rewarded;
    private ResponseInfo responseInfo;
    private CustomEvent event;
    private FullScreenContentCallback fullScreenContentCallback;

    protected FullScreenAd(boolean rewarded) {
        this.rewarded = rewarded;
    }

    protected static <T extends FullScreenAd> void request(
            Context context, String adUnitId, T ad, Consumer<T> onLoaded, Consumer<LoadAdError> onFailed) {
        FullScreenAd base = ad;
        int format = base.rewarded ? MobileAds.REWARDED : MobileAds.INTERSTITIAL;
        MobileAds.load(context, adUnitId, format, new MobileAds.Loader() {
            @Override
            public void loaded(ResponseInfo info, CustomEvent event, View view) {
                base.responseInfo = info;
                base.event = event;
                onLoaded.accept(ad);
            }

            @Override
            public void failed(LoadAdError error) {
                onFailed.accept(error);
            }

            @Override
            public void opened() {
                base.post(FullScreenContentCallback::onAdShowedFullScreenContent);
            }

            @Override
            public void closed() {
                base.post(FullScreenContentCallback::onAdDismissedFullScreenContent);
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    // A custom event shows its own ad; else shown, the reward if any, then closed, each posted.
    protected void present(Runnable reward) {
        if (event != null) {
            event.showAd(rewarded ? new RewardedCallback() : new Callback());
            return;
        }
        post(FullScreenContentCallback::onAdShowedFullScreenContent);
        if (reward != null) MobileAds.post(reward);
        post(FullScreenContentCallback::onAdDismissedFullScreenContent);
    }

    private void post(Consumer<FullScreenContentCallback> call) {
        MobileAds.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) call.accept(callback);
        });
    }

    private class Callback implements MediationAdCallback {
        @Override
        public void onAdOpened() {
            post(FullScreenContentCallback::onAdShowedFullScreenContent);
        }

        @Override
        public void reportAdImpression() {
        }

        @Override
        public void onAdClosed() {
            post(FullScreenContentCallback::onAdDismissedFullScreenContent);
        }
    }

    private class RewardedCallback extends Callback implements MediationRewardedAdCallback {
        @Override
        public void onVideoStart() {
        }
    }
}
