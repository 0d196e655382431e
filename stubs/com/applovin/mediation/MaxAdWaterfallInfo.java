// Stand-in for the AppLovin MAX SDK's MaxAdWaterfallInfo: only the members this project calls.
package com.applovin.mediation;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MaxAdWaterfallInfo {
    private final List<NetworkResponse> networkResponses;

    public MaxAdWaterfallInfo(String networkName, MaxError error) {
        networkResponses = Collections.singletonList(new NetworkResponse(new MediatedNetwork(networkName), error));
    }

    public List<NetworkResponse> getNetworkResponses() {
        return networkResponses;
    }

    public static class NetworkResponse {
        private final MediatedNetwork mediatedNetwork;
        private final MaxError error;

        NetworkResponse(MediatedNetwork mediatedNetwork, MaxError error) {
            this.mediatedNetwork = mediatedNetwork;
            this.error = error;
        }

        public MediatedNetwork getMediatedNetwork() {
            return mediatedNetwork;
        }

        public MaxError getError() {
            return error;
        }

        public Map<String, String> getCredentials() {
            return Collections.emptyMap();
        }
    }

    public static class MediatedNetwork {
        private final String name;

        MediatedNetwork(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
