// Stand-in for the Google Mobile Ads SDK's custom event: the class a mediation line names, created by name through its public no-arg constructor.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import com.google.android.gms.ads.mediation.MediationAdCallback;

public interface CustomEvent {
    void requestBannerAd(Context context, String serverParameter, CustomEventListener listener);

    void requestFullScreenAd(Context context, String serverParameter, boolean rewarded, CustomEventListener listener);

    void showAd(MediationAdCallback callback);
}
