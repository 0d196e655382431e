// Stand-in for the Mintegral SDK's bid listener: receives the result of BidManager.bid.
package com.mbridge.msdk.mbbid.out;

public interface BidListener {
    void onSuccessed(BidResponsed response);

    void onFailed(String error);
}
