// Stand-in for the AppLovin MAX SDK's MaxError: only the members this project calls.
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;
    private final MaxAdWaterfallInfo waterfall;

    public MaxError(int code, String message, String networkName) {
        this.code = code;
        this.message = message;
        this.waterfall = networkName == null ? null
                : new MaxAdWaterfallInfo(networkName, new MaxError(code, message, null));
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    @Override
    public String toString() {
        return "MaxError(" + code + ", " + message + ")";
    }
}
