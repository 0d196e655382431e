// Stand-in for the myTarget SDK's MyTargetManager: only the members this project calls.
package com.my.target.common;

import android.content.Context;
import java.util.UUID;

public final class MyTargetManager {
    private MyTargetManager() {
    }

    public static String getBidderToken(Context context) {
        return UUID.randomUUID().toString();
    }
}
