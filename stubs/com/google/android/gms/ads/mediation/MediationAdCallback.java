// Stand-in for the Google Mobile Ads SDK's MediationAdCallback: how a custom event reports its full screen ad's show.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void onAdOpened();

    void reportAdImpression();

    void onAdClosed();
}
