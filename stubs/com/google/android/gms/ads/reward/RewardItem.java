// Stand-in for the rewarded-video ads SDK: the reward given after a watched video.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
