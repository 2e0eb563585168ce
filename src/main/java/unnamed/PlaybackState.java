/*
 * Six playback states, including a broken state alongside buffering, ready, playing, paused and
 * complete.
 */
package unnamed;

public enum PlaybackState {
    BROKEN,
    BUFFERING,
    READY,
    PLAYING,
    PAUSED,
    COMPLETE
}
