// Stand-in for the InMobi SDK's preload manager of banner and interstitial ads: only the members this project calls.
package com.inmobi.ads;

public interface PreloadManager {
    void preload();

    void load();
}
