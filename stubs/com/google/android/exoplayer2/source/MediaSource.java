// Stand-in for ExoPlayer 2's MediaSource: what the player prepares.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
