// Stand-in for the Mintegral SDK's MBBannerView: only the members this project calls.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import java.util.UUID;

public class MBBannerView extends FrameLayout {
    private final MBridgeIds ids = new MBridgeIds();
    private BannerAdListener listener;
    private String requestId;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String token) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (token.contains("nofill")) {
                listener.onLoadFailed(ids, "no ads available");
            } else {
                requestId = UUID.randomUUID().toString();
                listener.onLoadSuccessed(ids);
            }
        });
    }

    public String getRequestId() {
        return requestId;
    }

    public void release() {
        listener = null;
        requestId = null;
    }
}
