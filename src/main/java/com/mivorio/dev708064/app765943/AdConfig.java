/*
 * Defines the placements an ad slot can be given; CONTENT is the only one.
 */
package com.mivorio.dev708064.app765943;

/**
 * Where an ad goes on a screen.
 */
public final class AdConfig {
    public enum Placement {
        CONTENT
    }
}
