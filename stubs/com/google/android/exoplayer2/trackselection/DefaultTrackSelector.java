// Stand-in for ExoPlayer 2's DefaultTrackSelector: MediaPlayer plays the one audio track.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
