/*
 * Lists the playback states; the receiver tests send these states as their name() strings.
 */
package com.mivorio.dev708064.app765943;

/**
 * The states that the audio service broadcasts.
 */
public final class AudioPlayer {
    public enum State {
        Paused, Playing, Preparing, Stopped
    }
}
