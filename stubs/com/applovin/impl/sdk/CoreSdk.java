// Stand-in for the AppLovin SDK's internal core SDK object: only the members this project calls.
package com.applovin.impl.sdk;

import com.applovin.impl.sdk.c.SettingsStore;

public class CoreSdk {
    private final SettingsStore settingsStore = new SettingsStore();

    public SettingsStore K() {
        return settingsStore;
    }
}
