// Stand-in for the AdColony SDK's AdColonyAdView: only the members this project calls.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    AdColonyAdView(Context context) {
        super(context);
    }

    public interface Listener {
        void onRequestFilled(AdColonyAdView ad);

        void onRequestNotFilled();

        void onClicked();
    }
}
