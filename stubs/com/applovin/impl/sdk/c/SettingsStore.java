// Stand-in for the AppLovin SDK's internal settings store: only the members this project calls.
package com.applovin.impl.sdk.c;

import java.util.HashMap;
import java.util.Map;

public class SettingsStore {
    private final Map<String, Object> values = new HashMap<>();

    public void a(a_2 key, Object value) {
        values.put(key.a(), value);
    }

    public Object a(a_2 key) {
        return values.get(key.a());
    }
}
