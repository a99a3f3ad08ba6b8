// Stand-in for ExoPlayer 2's TrackSelection: MediaPlayer plays the one audio track.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
