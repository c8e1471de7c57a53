// Stand-in for the IronSource ads SDK (not served by Maven Central): only the members this game calls.
// init reports a rewarded video available from its own thread once it has "loaded", as the SDK
// does; showing the video rewards its placement at once.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public final class IronSource {
    private static final long AD_LOAD_MILLIS = 5000;

    private static RewardedVideoListener listener;
    private static volatile boolean available;

    private IronSource() {
    }

    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void setUserId(String userId) {
    }

    public static void init(Activity activity, String appKey) {
        available = false;
        final RewardedVideoListener initListener = listener;
        Thread loader = new Thread("IronSource-Loader") {
            @Override
            public void run() {
                try {
                    Thread.sleep(AD_LOAD_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                available = true;
                initListener.onRewardedVideoAvailabilityChanged(true);
            }
        };
        loader.setDaemon(true);
        loader.start();
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    /**
     * Calls back on the caller's thread before returning, whether or not a video is available; the
     * SDK shows the ad first and calls back later.
     */
    public static void showRewardedVideo(String placementName) {
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(new Placement(placementName));
        listener.onRewardedVideoAdClosed();
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
