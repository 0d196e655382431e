// Stand-in for the IronSource SDK's InitializationListener: the answer to the SDK's start.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(IronSourceError error);
}
