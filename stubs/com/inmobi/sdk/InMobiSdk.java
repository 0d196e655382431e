// Stand-in for the InMobi SDK's InMobiSdk: only the members this project calls.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InMobiSdk {
    public interface SdkInitializationListener {
        // A null error is a successful start
        void onInitializationComplete(Error error);
    }

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(null));
    }

    public static String getVersion() {
        return "10.5.0";
    }

    public static void setIsAgeRestricted(boolean restricted) {
    }
}
