// Stand-in for the InMobi SDK's InMobiInterstitial: only the members this project calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private final PreloadManager preloadManager = new PreloadManager() {
        @Override
        public void preload() {
            request(true);
        }

        @Override
        public void load() {
            request(false);
        }
    };

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
    }

    public PreloadManager getPreloadManager() {
        return preloadManager;
    }

    public void load() {
        request(false);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            main.post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        main.post(() -> listener.onAdDisplayed(this, new AdMetaInfo(placementId)));
        main.post(() -> listener.onRewardsUnlocked(this, new HashMap<>()));
        main.post(() -> listener.onAdDismissed(this));
    }

    private void request(boolean fetchOnly) {
        main.post(() -> {
            if (placementId < 0) {
                InMobiAdRequestStatus status =
                        new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL);
                if (fetchOnly) {
                    listener.onAdFetchFailed(this, status);
                } else {
                    listener.onAdLoadFailed(this, status);
                }
            } else if (fetchOnly) {
                listener.onAdFetchSuccessful(this, new AdMetaInfo(placementId));
            } else {
                ready = true;
                listener.onAdLoadSucceeded(this, new AdMetaInfo(placementId));
            }
        });
    }
}
