// Stand-in for the rewarded-video ads SDK: entry point that hands out rewarded video ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    /** Returns a new rewarded video ad. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad on each call, unlike the SDK's single shared instance.
        return new RewardedVideoAd();
    }

    /** Initialises the SDK with the app id; nothing is shown. */
    public static void initialize(Context context, String appId) {
        // Nothing to set up: the stand-in serves no ads.
    }
}
