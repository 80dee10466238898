/*
 * Reports that there is no chooser and no fallback path for setting the wallpaper; runFallback has
 * no effect, so the screen relies on its own way of setting it.
 */
package com.mivorio.dev708064.app765943;

import android.app.Activity;

/**
 * Other ways of setting the wallpaper than the screen's own. This program has none: older
 * devices set it directly, and no fallback follows a chooser that no activity takes.
 */
public final class WallpaperHelper {

    public static boolean useChooser() {
        return false;
    }

    public static boolean hasFallback() {
        return false;
    }

    public static void runFallback(Activity activity) {
    }
}
