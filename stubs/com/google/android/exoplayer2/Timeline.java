// Stand-in for ExoPlayer 2's Timeline: reported when a prepared source is ready.
package com.google.android.exoplayer2;

public class Timeline {
}
