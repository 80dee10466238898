/*
 * Decides whether a screen's ad slot takes up room, and counts finished interstitials.
 * showBannerAd shows the slot's layout only for a MivorioActivity whose isAdEnabled returns true,
 * and collapses it with GONE otherwise. onInterstitialFinished adds one to a shared static
 * counter.
 */
package com.mivorio.dev708064.app765943;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad services, which are not part of this program: it shows no ad. A slot whose
 * screen has no ad network is hidden, so the content gets its room.
 */
public final class AdManager {
    /**
     * A static counter that is never reset, so it keeps counting for the whole process; tests read
     * it before and after an action to count the calls in between.
     */
    static int finishedInterstitials = 0;

    public static void showBannerAd(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        // Any Activity that is not a MivorioActivity counts as disabled, and the placement
        // argument never changes the result.
        final boolean enabled = activity instanceof MivorioActivity && ((MivorioActivity)activity).isAdEnabled();
        layout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public static void onInterstitialFinished() {
        finishedInterstitials++;
    }
}
