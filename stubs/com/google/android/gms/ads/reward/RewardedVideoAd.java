// Stand-in for the rewarded-video ads SDK: an ad that never has a video by itself; only a test
// can ready it, and showing a readied ad reports the reward to the listener.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean ready;

    /** True when an ad is ready to show. */
    public boolean isLoaded() {
        return ready;
    }

    /** Shows a ready ad: it stops being ready and the listener gets the reward. Otherwise no-op. */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        if (listener != null) {
            // Only onRewarded fires here; the SDK also reports the ad opening, starting,
            // completing and closing.
            listener.onRewarded(new RewardItem());
        }
    }

    /** Nothing to pause. */
    public void pause(Context context) {
    }

    /** Nothing to resume. */
    public void resume(Context context) {
    }

    /** Nothing to destroy. */
    public void destroy(Context context) {
    }

    /** Requests an ad. The stand-in never gets one and never calls the listener from here. */
    public void loadAd(String adUnitId, AdRequest request) {
        // No ad network: the ad stays not ready.
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Makes an ad ready to show. Only tests call this; the app never does. */
    public void readyForTest() {
        ready = true;
    }
}
