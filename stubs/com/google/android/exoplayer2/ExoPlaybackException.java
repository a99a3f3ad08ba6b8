// Stand-in for ExoPlayer 2's ExoPlaybackException: the error a failed playback reports.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
