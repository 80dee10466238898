/*
 * Tells, from the manufacturer string in android.os.Build, whether the wallpaper entries should be
 * offered on this device.
 */
package com.mivorio.dev708064.app765943;

import android.os.Build;

/**
 * What the device lets the app do, as far as android.os.Build tells.
 */
public final class DeviceCapabilities {

    /**
     * Amazon's Fire devices don't let apps set the wallpaper.
     */
    public static boolean isWallpaperUnsupported() {
        // The constant comes first, so a null MANUFACTURER gives false instead of throwing, and
        // the comparison ignores case.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
