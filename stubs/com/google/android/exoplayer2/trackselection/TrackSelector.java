// Stand-in for ExoPlayer 2's TrackSelector: MediaPlayer plays the one audio track.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
