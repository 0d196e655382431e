// Stand-in for the InMobi SDK's InMobiBanner: only the members this project calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.inmobi.ads.listeners.BannerAdEventListener;
import java.util.Map;

public class InMobiBanner extends FrameLayout {
    public enum AnimationType {
        ANIMATION_OFF
    }

    private final long placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BannerAdEventListener listener;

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

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
    }

    public PreloadManager getPreloadManager() {
        return preloadManager;
    }

    public void load(Context context) {
        request(false);
    }

    public void destroy() {
        listener = null;
    }

    private void request(boolean fetchOnly) {
        main.post(() -> {
            BannerAdEventListener l = listener;
            if (l == null) {
                return;
            }
            if (placementId < 0) {
                InMobiAdRequestStatus status =
                        new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL);
                if (fetchOnly) {
                    l.onAdFetchFailed(this, status);
                } else {
                    l.onAdLoadFailed(this, status);
                }
            } else if (fetchOnly) {
                l.onAdFetchSuccessful(this, new AdMetaInfo(placementId));
            } else {
                l.onAdLoadSucceeded(this, new AdMetaInfo(placementId));
            }
        });
    }
}
