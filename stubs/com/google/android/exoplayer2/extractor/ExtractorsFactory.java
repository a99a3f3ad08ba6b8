// Stand-in for ExoPlayer 2's ExtractorsFactory: MediaPlayer picks its own extractor.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
