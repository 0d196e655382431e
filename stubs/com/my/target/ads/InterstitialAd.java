// Stand-in for the myTarget SDK's InterstitialAd: only the members this project calls.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final boolean rewarded;
    private Listener listener;

    public InterstitialAd(int slotId, Context context) {
        this(false);
    }

    InterstitialAd(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidId) {
        main.post(() -> {
            if (listener == null) return;
            if (bidId != null && bidId.contains("nofill")) listener.onNoAd("No ad");
            else listener.onLoad();
        });
    }

    public void show() {
        main.post(() -> {
            if (listener != null) listener.onDisplay();
        });
        if (rewarded) main.post(() -> {
            if (listener != null) listener.onReward();
        });
        main.post(() -> {
            if (listener != null) listener.onDismiss();
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface Listener {
        void onLoad();

        void onNoAd(String reason);

        void onDisplay();

        void onClick();

        void onReward();

        void onDismiss();
    }
}
