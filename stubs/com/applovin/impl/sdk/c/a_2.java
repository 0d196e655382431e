// Stand-in for the AppLovin SDK's internal settings key class: only the members this project calls.
package com.applovin.impl.sdk.c;

public class a_2 {
    public static final a_2 M = new a_2("mra");

    private final String key;

    private a_2(String key) {
        this.key = key;
    }

    public String a() {
        return key;
    }
}
