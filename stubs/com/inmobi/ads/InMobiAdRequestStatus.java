// Stand-in for the InMobi SDK's InMobiAdRequestStatus: only the members this project calls.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_ERROR,
        NO_FILL,
        NETWORK_UNREACHABLE,
        REQUEST_TIMED_OUT,
        LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
        GET_SIGNALS_CALLED_WHILE_LOADING,
        REPETITIVE_LOAD,
        EARLY_REFRESH_REQUEST,
        REQUEST_INVALID,
        MISSING_REQUIRED_DEPENDENCIES,
        MONETIZATION_DISABLED,
        CONFIGURATION_ERROR
    }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return statusCode == StatusCode.NO_FILL ? "No fill" : statusCode.name();
    }
}
