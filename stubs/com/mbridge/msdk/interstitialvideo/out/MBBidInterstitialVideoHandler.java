// Stand-in for the Mintegral SDK's MBBidInterstitialVideoHandler: only the members this project calls.
package com.mbridge.msdk.interstitialvideo.out;

import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import java.util.UUID;

public class MBBidInterstitialVideoHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids = new MBridgeIds();
    private InterstitialVideoListener listener;
    private String requestId;
    private boolean ready;

    public MBBidInterstitialVideoHandler(String placementId, String unitId) {
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void playVideoMute(int mute) {
    }

    public void loadFromBid(String token) {
        main.post(() -> {
            if (listener == null) return;
            if (token.contains("nofill")) {
                listener.onVideoLoadFail(ids, "no ads available");
                return;
            }
            requestId = UUID.randomUUID().toString();
            ready = true;
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        });
    }

    public boolean isBidReady() {
        return ready;
    }

    public void showFromBid() {
        ready = false;
        main.post(() -> {
            if (listener != null) listener.onAdShow(ids);
        });
        main.post(() -> {
            if (listener != null) listener.onAdClose(ids, new RewardInfo(false));
        });
    }

    public String getRequestId() {
        return requestId;
    }
}
