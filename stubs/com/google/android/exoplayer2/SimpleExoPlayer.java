// Stand-in for ExoPlayer 2's SimpleExoPlayer: it plays through android.media.MediaPlayer and
// reports MediaPlayer's events to the listeners as ExoPlayer's states.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Opens the source's Uri (a remote link or a local file path) with its user agent and
     * prepares it asynchronously. A source MediaPlayer can't open throws here.
     */
    @Override
    public void prepare(MediaSource mediaSource) {
        // Any source other than an ExtractorMediaSource fails here with a ClassCastException, and
        // a source MediaPlayer can't open throws below, where ExoPlayer would report it through
        // onPlayerError instead.
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        release();
        mediaPlayer = new MediaPlayer();
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", source.getDataSourceFactory().getUserAgent());
        try {
            mediaPlayer.setDataSource(context, source.getUri(), headers);
        } catch (IOException | RuntimeException e) {
            release();
            throw new IllegalArgumentException("Unable to open " + source.getUri(), e);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                for (EventListener listener : listeners) {
                    listener.onTimelineChanged(new Timeline(), null);
                }
                if (playWhenReady) {
                    mp.start();
                }
                changeState(STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                changeState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playbackState = STATE_IDLE;
                ExoPlaybackException error =
                        new ExoPlaybackException("MediaPlayer error " + what + ", " + extra);
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
                return true;
            }
        });
        changeState(STATE_BUFFERING);
        mediaPlayer.prepareAsync();
    }

    /**
     * Starts or pauses a prepared source; listeners hear of it only when the value changes.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        changeState(playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (isPrepared()) {
            // The window index is ignored, and a seek made before the source is ready is dropped,
            // where ExoPlayer keeps it as a pending seek.
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        // Gives 0 for an unknown duration, where ExoPlayer gives C.TIME_UNSET.
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        // Listeners are not told of the move to STATE_IDLE, unlike ExoPlayer's stop.
        playbackState = STATE_IDLE;
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playbackState = STATE_IDLE;
    }

    private boolean isPrepared() {
        return mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_ENDED);
    }

    private void changeState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
