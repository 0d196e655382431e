// Stand-in for the AdColony SDK's AdColonyInterstitial: only the members this project calls.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final boolean rewarded;
    private Listener listener;

    AdColonyInterstitial(boolean rewarded, Listener listener) {
        this.rewarded = rewarded;
        this.listener = listener;
    }

    public void show() {
        AdColony.MAIN.post(() -> {
            if (listener != null) listener.onOpened();
        });
        if (rewarded) AdColony.MAIN.post(() -> {
            if (listener != null) listener.onReward();
        });
        AdColony.MAIN.post(() -> {
            if (listener != null) listener.onClosed();
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface Listener {
        void onRequestFilled(AdColonyInterstitial ad);

        void onRequestNotFilled();

        void onOpened();

        void onClicked();

        void onReward();

        void onClosed();
    }
}
