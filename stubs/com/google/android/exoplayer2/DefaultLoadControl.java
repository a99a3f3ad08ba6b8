// Stand-in for ExoPlayer 2's DefaultLoadControl: MediaPlayer buffers on its own.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
