// Stand-in for the Mintegral SDK's MBridgeSDK: starts with the app id and key, and remembers that it started.
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.out.SDKInitStatusListener;
import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";
    private static volatile boolean started;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        String appId = configuration.get(APP_ID);
        boolean valid = appId != null && !appId.isEmpty();
        if (valid) started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) listener.onInitSuccess();
            else listener.onInitFail("init error: app id is empty");
        });
    }

    public static boolean isStarted() {
        return started;
    }
}
