// Stand-in for the AdColony SDK's AdColonySignalsListener: only the members this project calls.
package com.adcolony.sdk;

public interface AdColonySignalsListener {
    void onSuccess(String signals);

    void onFailure();
}
