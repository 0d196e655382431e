// Stand-in for the Google Mobile Ads SDK's MobileAds: a test entry giving an ad unit its mediation lines, and the load that runs them.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;
import com.google.android.gms.ads.mediation.customevent.CustomEventListener;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MobileAds {
    static final int BANNER = 0;
    static final int INTERSTITIAL = 1;
    static final int REWARDED = 2;

    private static final Map<String, Lines> LINES = new ConcurrentHashMap<>();

    private record Lines(String className, String[] serverParameters) {
    }

    // What a load reports to the ad it loads; opened and closed come later from a custom event.
    interface Loader {
        void loaded(ResponseInfo info, CustomEvent event, View view);

        void failed(LoadAdError error);

        void opened();

        void closed();
    }

    private MobileAds() {
    }

    // Loads of adUnitId run the custom event className once per server parameter, in order, then the ad unit's own demand; none clears them.
    public static void setMediationLines(String adUnitId, String className, String... serverParameters) {
        if (serverParameters.length == 0) LINES.remove(adUnitId);
        else LINES.put(adUnitId, new Lines(className, serverParameters.clone()));
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    static void load(Context context, String adUnitId, int format, Loader loader) {
        Lines lines = LINES.get(adUnitId);
        // The ad unit's own demand fills after its mediation lines
        Runnable own = () -> {
            if (adUnitId.contains("nofill")) loader.failed(noFill());
            else loader.loaded(new ResponseInfo(MobileAds.class.getName()), null, null);
        };
        post(lines == null ? own : () -> runLine(context, lines, 0, format, loader, own));
    }

    private static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }

    private static void runLine(Context context, Lines lines, int index, int format, Loader loader, Runnable own) {
        if (index == lines.serverParameters.length) {
            own.run();
            return;
        }
        CustomEvent event;
        try {
            event = (CustomEvent) Class.forName(lines.className).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            runLine(context, lines, index + 1, format, loader, own);
            return;
        }
        CustomEventListener listener = new CustomEventListener() {
            @Override
            public void onAdLoaded(View view) {
                loader.loaded(new ResponseInfo(lines.className), event, view);
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                runLine(context, lines, index + 1, format, loader, own);
            }

            @Override
            public void onAdOpened() {
                loader.opened();
            }

            @Override
            public void onAdClosed() {
                loader.closed();
            }
        };
        String serverParameter = lines.serverParameters[index];
        if (format == BANNER) event.requestBannerAd(context, serverParameter, listener);
        else event.requestFullScreenAd(context, serverParameter, format == REWARDED, listener);
    }
}
