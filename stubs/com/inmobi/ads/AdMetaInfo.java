// Stand-in for the InMobi SDK's AdMetaInfo: only the members this project calls.
package com.inmobi.ads;

import java.util.Map;
import org.json.JSONObject;

public class AdMetaInfo {
    private final String creativeId;

    AdMetaInfo(long placementId) {
        creativeId = "inmobi-" + placementId;
    }

    public String getCreativeID() {
        return creativeId;
    }

    public double getBid() {
        return 1.0;
    }

    public JSONObject getBidInfo() {
        return new JSONObject(Map.of("adSourceName", "InMobi"));
    }
}
