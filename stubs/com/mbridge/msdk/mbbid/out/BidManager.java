// Stand-in for the Mintegral SDK's BidManager: requests a price and a bid token for a unit.
package com.mbridge.msdk.mbbid.out;

import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.MBridgeSDK;
import java.util.UUID;

public class BidManager {
    private final CommonBidRequestParams params;

    public BidManager(CommonBidRequestParams params) {
        this.params = params;
    }

    public void bid(BidListener listener) {
        String unitId = params.getmUnitId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!MBridgeSDK.isStarted()) {
                listener.onFailed("init error");
            } else if (unitId.contains("nofill")) {
                listener.onFailed("no ads available");
            } else {
                listener.onSuccessed(new BidResponsed(1.0, unitId + ":" + UUID.randomUUID()));
            }
        });
    }
}
