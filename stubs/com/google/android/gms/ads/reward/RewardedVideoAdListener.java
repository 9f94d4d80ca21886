// Stand-in for the rewarded-video ads SDK: callbacks of a rewarded video ad.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void l();

    void m();

    void n();

    void o();

    void p();

    void q();

    /** The user earned the reward. */
    void onRewarded(RewardItem rewardItem);

    /** Loading an ad failed. */
    void onRewardedVideoAdFailedToLoad(int errorCode);
}
