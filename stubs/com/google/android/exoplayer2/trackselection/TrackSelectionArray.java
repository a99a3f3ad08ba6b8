// Stand-in for ExoPlayer 2's TrackSelectionArray: named by the player's EventListener.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
