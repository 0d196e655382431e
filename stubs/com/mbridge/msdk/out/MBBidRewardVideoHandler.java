// Stand-in for the Mintegral SDK's MBBidRewardVideoHandler: only the members this project calls.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import java.util.UUID;

public class MBBidRewardVideoHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids = new MBridgeIds();
    private RewardVideoListener listener;
    private String requestId;
    private boolean ready;
    private final boolean rewarded;

    public MBBidRewardVideoHandler(String placementId, String unitId) {
        this(true);
    }

    protected MBBidRewardVideoHandler(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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
            if (listener != null) listener.onAdClose(ids, new RewardInfo(rewarded));
        });
    }

    public String getRequestId() {
        return requestId;
    }
}
