// Stand-in for the myTarget SDK's MyTargetView: only the members this project calls.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MyTargetView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;

    public MyTargetView(Context context, int slotId) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidId) {
        main.post(() -> {
            if (listener == null) return;
            if (bidId != null && bidId.contains("nofill")) listener.onNoAd("No ad");
            else listener.onLoad();
        });
    }

    // The impression: the view is on screen
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        main.post(() -> {
            if (listener != null) listener.onShow();
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface Listener {
        void onLoad();

        void onNoAd(String reason);

        void onShow();

        void onClick();
    }
}
