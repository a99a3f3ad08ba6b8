// Stand-in for ExoPlayer 2's DataSource: MediaPlayer reads the source itself.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {

        /**
         * The user agent MediaPlayer opens the source with.
         */
        String getUserAgent();
    }
}
