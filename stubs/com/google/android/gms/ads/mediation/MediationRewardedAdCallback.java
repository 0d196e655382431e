// Stand-in for the Google Mobile Ads SDK's MediationRewardedAdCallback: only the members this project calls.
package com.google.android.gms.ads.mediation;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onVideoStart();
}
