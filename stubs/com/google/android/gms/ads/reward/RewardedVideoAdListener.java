// Stand-in for the rewarded-video ads SDK: callbacks of a rewarded video ad.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoCompleted();

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoStarted();

    /** The user earned the reward. */
    void onRewarded(RewardItem rewardItem);

    /** Loading an ad failed. */
    void onRewardedVideoAdFailedToLoad(int errorCode);
}
