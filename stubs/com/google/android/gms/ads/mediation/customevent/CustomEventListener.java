// Stand-in for the Google Mobile Ads SDK's CustomEventListener: how a custom event reports its load (a banner's view, null for full screen) and its ad's events.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;
import com.google.android.gms.ads.AdError;

public interface CustomEventListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(AdError error);

    void onAdOpened();

    void onAdClosed();
}
