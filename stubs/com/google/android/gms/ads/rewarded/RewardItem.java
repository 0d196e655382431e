// Stand-in for the Google Mobile Ads SDK's RewardItem: the project only names the type.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    RewardItem() {
    }
}
