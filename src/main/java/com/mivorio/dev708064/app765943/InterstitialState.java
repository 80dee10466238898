/*
 * Holds int codes for when InterstitialHelperBase runs the caller's action: before showing, after
 * showing, on pause, or on whichever of pause or resume comes first.
 */
package com.mivorio.dev708064.app765943;

/**
 * When InterstitialHelperBase runs the caller's action.
 */
public final class InterstitialState {
    public static final int RUN_BEFORE_SHOW = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_PAUSE = 2;
    public static final int RUN_ON_PAUSE_OR_RESUME = 3;
}
