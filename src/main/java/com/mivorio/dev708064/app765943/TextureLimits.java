/*
 * Holds the largest bitmap size that photos are decoded to, as shared mutable static state.
 * MaxTextureSizeLinearLayout writes it, and PhotoViewerFragment reads it; tests reset it to 2048
 * after changing it.
 */
package com.mivorio.dev708064.app765943;

/**
 * The largest bitmap that the hardware canvas draws, as MaxTextureSizeLinearLayout measures it.
 * Until then 2048 pixels, a size that every such canvas takes.
 */
public final class TextureLimits {
    public static int maxBitmapWidth = 2048;
    public static int maxBitmapHeight = 2048;
}
