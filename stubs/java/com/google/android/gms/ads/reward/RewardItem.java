// Stand-in for the reward handed to RewardedVideoAdListener.onRewarded (never given: no ad server).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
