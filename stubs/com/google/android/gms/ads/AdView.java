// Stand-in for the Google Mobile Ads SDK's AdView: a FrameLayout banner; only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        MobileAds.load(getContext(), adUnitId, MobileAds.BANNER, new MobileAds.Loader() {
            @Override
            public void loaded(ResponseInfo info, CustomEvent event, View view) {
                responseInfo = info;
                removeAllViews();
                if (view != null) addView(view);
                adListener.onAdLoaded();
            }

            @Override
            public void failed(LoadAdError error) {
                adListener.onAdFailedToLoad(error);
            }

            @Override
            public void opened() {
                adListener.onAdOpened();
            }

            @Override
            public void closed() {
                adListener.onAdClosed();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = new AdListener() {
        };
        responseInfo = null;
        removeAllViews();
    }
}
