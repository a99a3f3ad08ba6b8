/*
 * Plays one audio source at a time with ExoPlayer, either a network stream or a recording given as
 * a "file:" URL or the FROM_RECORDING_PLAYER marker, and keeps a media notification and any
 * listening activities in step with it. Every command arrives as a start intent built by
 * startAction. onStartCommand copies the name and URL into shared static fields, creates the
 * player on the first granted PLAY, and prepares a new source only when the URL changes. On
 * Lollipop and later it then drives a MediaSession, whose callbacks redraw the foreground
 * notification and repeat the action to activities by local broadcast. Player events, a
 * half-second position poller and a seek receiver carry state between this service and the
 * activities, audio focus changes re-enter through the same start-intent path, and onDestroy
 * releases what PLAY acquired.
 */
package uip.dadjuu.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import uip.dadjuu.Activities.MainActivity;
import uip.dadjuu.R;

/**
 * Foreground {@link Service} that plays audio streams and recorded files with ExoPlayer
 * and shows media controls in a notification.
 */
public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /*
     * Define Broadcast types to send server messages Back to Activities
     * */
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_BUFFERING = "action_buffering";
    public static final String ACTION_LOADED = "action_loaded";
    public static final String ACTION_ERROR = "action_error";
    public static final String ACTION_BUFFERING_TIME = "action_buffering_time";
    /**
     * Sent by the notification's Stop button; onStartCommand turns it into a fresh ACTION_STOP
     * start intent instead of stopping directly.
     */
    public static final String ACTION_NOTIF_STOP = "notif_action_stop";
    /**
     * Action the seek receiver listens for; its ACTION_PAYLOAD extra holds the target position as
     * whole seconds in a string.
     */
    public static final String ACTION_SEEK_TO = "action_seek_to";
    /**
     * Extra key used by every broadcast this service sends and by the seek broadcast it receives.
     */
    public static final String ACTION_PAYLOAD = "action_payload";
    /**
     * Action of the position broadcasts, which carry "total" and ACTION_PAYLOAD as whole seconds,
     * or "-100" and "0" once polling ends.
     */
    public static final String ACTION_CURRENT_POS = "action_current_pos";
    /**
     * When streamURL equals this marker, the ready state treats the source as a recording, the
     * same as a URL that starts with "file:".
     */
    public static final String FROM_RECORDING_PLAYER = "from_recording_player";
    public static int currentStationIndex = 1;
    /**
     * Static, so the values outlast a service instance. onStartCommand overwrites each one only
     * when the intent carries a non-null extra. Because streamURL starts empty, the first non-null
     * URL always differs from it and counts as a new station.
     */
    public static String streamName = "", streamURL = "";
    /**
     * This service only writes -1 here, when a source that is not a recording reaches the ready
     * state.
     */
    public static int currentPlayingRecording = -1;
    /**
     * isPlaying keeps the position poller rescheduling itself. isPaused is set by PAUSE and STOP
     * and cleared by PLAY, and it stops the ready state from restarting playback.
     */
    public static boolean isPlaying = false, isPaused = false;
    /**
     * This service only reads this value, passing it to MainActivity as the "surah_versus" extra
     * of the notification's content intent.
     */
    public static String totalVersus = "0";
    /**
     * Set once a recording reaches the ready state and cleared by a stream reaching it or by STOP;
     * a PLAY on the same URL restarts the position poller only while it is set.
     */
    public static boolean playingRecording = false;
    /**
     * The same id is used by startForeground on both API branches and by cancel on STOP, so each
     * rebuild replaces the one notification.
     */
    private static final int NOTIFICATION_ID = 7953;
    private static final String STREAM_NAME_PARAMETER = "parameter_stream_name";
    private static final String STREAM_URL_PARAMETER = "parameter_stream_url";
    private final String MY_TAG = "mytag";
    /**
     * Null until the first PLAY that is granted audio focus; both error paths release the player
     * and set this back to null.
     */
    private ExoPlayer exoPlayer;
    /**
     * Set to true when STOP runs on a live player or when playback fails.
     */
    boolean playerStopped;
    /**
     * Kept so onDestroy can unregister the seek receiver; it stays null if no start command ever
     * ran.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Replaced by each call to startGettingPlayerPosition; a running loop reposts itself through
     * this field, so it lands on whichever handler was created last.
     */
    Handler handlerPlayerPosition;
    /**
     * Created on the first granted PLAY and reused after that.
     */
    private WifiManager.WifiLock wifiLock;
    /*
     * Audio focus state used to pause and resume around interruptions
     * */
    private AudioManager mAudioManager;
    /**
     * Captured on each focus loss and read on focus gain to decide whether to send PLAY again.
     */
    private boolean shouldResumeAfterInterruption;

    /*
     * Android Media session and its controller
     * */
    private MediaController mController;
    /**
     * Created once, on the first start command on Lollipop or later; mController wraps its token
     * so onStartCommand can trigger the session callbacks through transport controls.
     */
    private MediaSession mSession;

    /*
     * Start the service with the given action and stream parameters
     * */
    public static void startAction(Context context, String action, String streamName, String streamURL) {
        // Every command, including the service's own from focus changes and the Stop button, goes
        // through this method. A null name or URL travels as a null extra, and onStartCommand then
        // keeps the stored value.
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(action);
        intent.putExtra(STREAM_NAME_PARAMETER, streamName);
        intent.putExtra(STREAM_URL_PARAMETER, streamURL);
        // Delivers the intent to onStartCommand of the running instance, creating the service
        // first if none is running.
        context.startService(intent);
    }

    /**
     * Receive Seekbar broadcast from current ACTIVITY
     * and seek the player to the received position
     **/
    BroadcastReceiver seekbarBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Seek broadcasts are sent by activities through LocalBroadcastManager, so they reach
            // this receiver only while it is registered.
            Log.d(MY_TAG, "Seekbar progress received");
            try {
                // A missing payload makes getStringExtra return null, so equals throws a
                // NullPointerException; the outer catch logs it and nothing seeks. An empty
                // payload is skipped on purpose.
                if (!intent.getStringExtra(ACTION_PAYLOAD).equals("")) {
                    if (exoPlayer != null) {
                        // Text that is not a number throws NumberFormatException, which the outer
                        // catch handles.
                        long position = Long.parseLong(intent.getStringExtra(ACTION_PAYLOAD)); //seconds
                        try {
                            // seekTo takes milliseconds, so the seconds are multiplied by 1000; a
                            // payload of "90" seeks to 90000 ms in the current window.
                            exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), position * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /*
     * Send specific local broadcast to the running activity
     * Use "ACTION_PAYLOAD" tag put extra key parameter to get Messages in ACTIVITY
     * */
    private void broadcastAction(String action, String payload) {
        // The payload may be null; receivers then get no ACTION_PAYLOAD value.
        Intent intent = new Intent(action);
        intent.putExtra(ACTION_PAYLOAD, payload);
        // The broadcast stays within this app's process, so only receivers registered with
        // LocalBroadcastManager get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /*
     * Build Notification Button Action
     * */

    private Notification.Action generateAction(int icon, String title, String intentAction) {
        // Each button points back at this service with its own action, so a tap arrives as a new
        // onStartCommand.
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(intentAction);
        // All buttons share request code 1, but their intents differ in action, so each button
        // gets its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    /*
     * Build the media notification and start the service in the foreground
     * */
    private void buildNotification(Notification.Action action)
    {
        // The content intent reopens MainActivity with the current name, totalVersus and URL;
        // FLAG_UPDATE_CURRENT refreshes those extras on the existing PendingIntent with request
        // code 0.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("surah_name",streamName);
        notificationIntent.putExtra("surah_versus",totalVersus);
        notificationIntent.putExtra("surah_url",streamURL);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.MediaStyle style = new Notification.MediaStyle();
        Notification.Builder notificationBuilder = new Notification.Builder(MediaPlayerService.this)
                .setShowWhen(false)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(streamName)
                .setContentText(getString(R.string.app_name))
                .setStyle(style)
                .setOngoing(true);
        // The order matters: previous, the play-or-pause button passed in, next, then stop, which
        // the compact-view indexes 0 to 3 refer to.
        notificationBuilder.addAction(generateAction(android.R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS));
        notificationBuilder.addAction(action);
        notificationBuilder.addAction(generateAction(android.R.drawable.ic_media_next, "Next", ACTION_NEXT));
        notificationBuilder.addAction(generateAction(android.R.drawable.ic_delete, "Stop", ACTION_NOTIF_STOP));
        notificationBuilder.setContentIntent(pendingIntent);
        style.setShowActionsInCompactView(0, 1, 2, 3);
        // From Android O a notification needs a channel, so the builder above is left unused and
        // startMyOwnForeground builds the same layout on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground(action);
        }
        else {
            // Calling startForeground again with the same id updates the notification in place.
            startForeground(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(Notification.Action action){
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("surah_name",streamName);
        notificationIntent.putExtra("surah_versus",totalVersus);
        notificationIntent.putExtra("surah_url",streamURL);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String NOTIFICATION_CHANNEL_ID = "com.example.simpleapp";
        String channelName = "My Background Service";
        // IMPORTANCE_LOW shows the notification without sound, which suits a player that is
        // redrawn on each command.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        // VISIBILITY_PRIVATE hides the content of the notification on a secure lock screen.
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Notification.MediaStyle style = new Notification.MediaStyle();

        Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setShowWhen(false)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(streamName)
                .setContentText(getString(R.string.app_name))
                .setStyle(style)
                .setOngoing(true);
        notificationBuilder.addAction(generateAction(android.R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS));
        notificationBuilder.addAction(action);
        notificationBuilder.addAction(generateAction(android.R.drawable.ic_media_next, "Next", ACTION_NEXT));
        notificationBuilder.addAction(generateAction(android.R.drawable.ic_delete, "Stop", ACTION_NOTIF_STOP));
        notificationBuilder.setContentIntent(pendingIntent);
        style.setShowActionsInCompactView(0, 1, 2, 3);
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    /*
    * Serive To Play,Puse,stop recitation audio
    * */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Creating the session here, before the action is handled, ensures mController exists when
        // the transport-control calls further down use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP   && mSession == null) {
            initMediaSessions();
        }
        broadcastManager = LocalBroadcastManager.getInstance(MediaPlayerService.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SEEK_TO);
        // Registers the seek receiver so seek broadcasts from activities reach the player.
        broadcastManager.registerReceiver(seekbarBroadcastReceiver, intentFilter);
        Log.d(MY_TAG, "ACTION_SEEK_TO is registered");
        // A start without an intent or action, such as a system restart of a sticky service, does
        // only the setup above.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            String newStreamName = intent.getStringExtra(STREAM_NAME_PARAMETER);
            String newStreamURL = intent.getStringExtra(STREAM_URL_PARAMETER);
            // The flag starts true when no player exists, so the first PLAY, or the first after an
            // error, prepares a source. A changed URL also sets it. For example, a player on URL
            // "a" that gets PLAY with "b" prepares "b", while PLAY with "a" only resumes.
            boolean newStationFlag = (exoPlayer == null);
            if (newStreamName != null) {
                streamName = newStreamName;
            }

            if (newStreamURL != null) {
                if (!streamURL.equals(newStreamURL)) {
                    newStationFlag = true;
                }
                streamURL = newStreamURL;
            }

            if (intent.getAction().equals(ACTION_PLAY)) {
                Log.d("log", "---SERVICE RECEIVED PLAY COMMAND");
                isPaused = false;
                mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // If focus is refused, the player is left alone, but the session and notification
                // steps at the end still run for PLAY.
                int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);

                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                    // starting wifilock to get internet when screen is locked; one lock is kept
                    // and held once, so STOP and onDestroy release all that PLAY acquired
                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiLock == null)
                        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");
                    if (!wifiLock.isHeld())
                        wifiLock.acquire();
                    // The player and its listener are created once and then reused for every later
                    // source.
                    if (exoPlayer == null) {
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        TrackSelection.Factory videoTrackSelectionFactory =
                                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
                        TrackSelector trackSelector =
                                new DefaultTrackSelector(videoTrackSelectionFactory);
                        LoadControl loadControl = new DefaultLoadControl();
                        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
                        exoPlayer.addListener(new ExoPlayer.EventListener() {

                            @Override
                            public void onTracksChanged(TrackGroupArray trackGroups,
                                                        TrackSelectionArray trackSelections) {}

                            @Override
                            public void onLoadingChanged(boolean isLoading) {}


                            @Override
                            public void onTimelineChanged(Timeline timeline, Object manifest) {
                                // Any timeline change, such as preparing a new source, clears
                                // isPlaying and tells activities to show a stopped state until
                                // READY arrives.
                                isPlaying = false;
                                Log.d(MY_TAG, "onTimelineChanged()");
                                MediaPlayerService.this.broadcastAction(ACTION_STOP, null);
                            }

                            @Override
                            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                                // At the end of a source the service only broadcasts ACTION_NEXT;
                                // moving on to another item is left to whoever receives it.
                                if (playbackState == ExoPlayer.STATE_ENDED) {
                                    isPlaying = false;
                                    Log.d(MY_TAG, "ExoPlayer.STATE_ENDED");
                                    MediaPlayerService.this.broadcastAction(ACTION_NEXT, null);
                                } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                                    // Clearing isPlaying makes the next poller tick send the
                                    // "-100" end marker and stop rescheduling.
                                    isPlaying = false;
                                    Log.d(MY_TAG, "ExoPlayer.STATE_BUFFERING");
                                    MediaPlayerService.this.broadcastAction(ACTION_BUFFERING, null);
                                } else if (playbackState == ExoPlayer.STATE_READY) {
                                    try {
                                        // Playback restarts only if no PAUSE or STOP has come in
                                        // since the last PLAY.
                                        if(!isPaused){
                                            startPlaying();
                                        }


                                        if (streamURL.startsWith("file:") || streamURL.equals(FROM_RECORDING_PLAYER)){
                                            Log.d(MY_TAG, "Playing Recorded File");
                                            isPlaying = true;
                                            playingRecording = true;
                                        }else {
                                            Log.d(MY_TAG, "Streaming URL: " + streamURL);
                                            isPlaying = true;
                                            // A stream is playing now, so no recording is current:
                                            // its index in the list of recordings is set to '-1'
                                            playingRecording = false;
                                            currentPlayingRecording = -1;
                                        }
                                        // Each ready state starts a new poller; the earlier loop
                                        // keeps running only while isPlaying stays true.
                                        startGettingPlayerPosition();
                                    }catch (Exception e){
                                        Log.e(MY_TAG, "ExoPlayer.STATE_BUFFERING :: File Exception - " + e.toString());
                                        e.printStackTrace();
                                    }
                                    // Sent even when the try block failed, so activities always
                                    // leave their loading state.
                                    MediaPlayerService.this.broadcastAction(ACTION_LOADED, null);
                                    Log.d(MY_TAG, "ExoPlayer.STATE_READY");
                                }
                            }

                            @Override
                            public void onPlayerError(ExoPlaybackException error) {
                                Log.e(MY_TAG, "-- Playback error " + error.getMessage());
                                error.printStackTrace();
                                MediaPlayerService.this.broadcastAction(ACTION_ERROR, null);
                                // Releasing and dropping the player makes the next PLAY see no
                                // player, so it builds a new one and prepares the source again.
                                MediaPlayerService.this.exoPlayer.release();
                                MediaPlayerService.this.exoPlayer = null;
                                isPlaying = false;
                                MediaPlayerService.this.playerStopped = true;
                                // stopSelf leads to onDestroy, which finds no player left to
                                // release and frees audio focus, the Wi-Fi lock and the session.
                                stopSelf();
                            }

                            @Override
                            public void onPositionDiscontinuity() {

                            }
                        });
                    }

                    if (newStationFlag) {
                        try {
                            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                            DataSource.Factory dataSourceFactory =
                                    new DefaultDataSourceFactory(this, Util.getUserAgent(this, "GeekBoyApp"), bandwidthMeter);
                            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                            // With no event handler or listener passed, load failures reach this
                            // service only through onPlayerError.
                            MediaSource audioSource = new ExtractorMediaSource(Uri.parse(streamURL),
                                    dataSourceFactory, extractorsFactory, null, null);
                            // prepare replaces any source the reused player held before;
                            // setPlayWhenReady then lets playback begin once it reaches READY.
                            exoPlayer.prepare(audioSource);
                            exoPlayer.setPlayWhenReady(true);
                        }catch (Exception e){
                            e.printStackTrace();
                            Log.d("log","--STATION LOADING FAILED " +e);
                            broadcastAction(MediaPlayerService.ACTION_ERROR, null);
                            // As in onPlayerError, the released and cleared player makes the next
                            // PLAY start over with a new player and source. Nothing plays, so the
                            // session and the notification are left alone.
                            exoPlayer.release();
                            exoPlayer = null;
                            stopSelf();
                            return super.onStartCommand(intent, flags, startId);
                        }

                    }else {


                        // The same URL on an existing player just resumes, without preparing the
                        // source again.
                        exoPlayer.setPlayWhenReady(true);
                        if (playingRecording)
                        {
                            startGettingPlayerPosition();
                        }
                    }
                }
            }
            else if (action.equalsIgnoreCase(ACTION_PAUSE))
            {
                Log.d("log", "---SERVICE RECEIVED PAUSE COMMAND");
                // With no player, PAUSE only updates the session and notification further down.
                if (exoPlayer != null)
                {
                    isPaused = true;
                    exoPlayer.setPlayWhenReady(false);
                }
            }
            else if (action.equalsIgnoreCase(ACTION_STOP))
            {
                Log.d("log", "---SERVICE RECEIVED STOP COMMAND");

                if (exoPlayer != null)
                {
                    // Setting isPaused stops a late READY event from restarting playback, and the
                    // ACTION_STOP broadcast lets activities reset their controls.
                    exoPlayer.stop();
                    isPlaying = false;
                    isPaused = true;
                    exoPlayer.release();
                    playerStopped = true;
                    playingRecording = false;
                    broadcastAction(ACTION_STOP,null);
                }
                if (wifiLock != null) {
                    if (wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
                // stopSelf runs even when no player existed, so STOP always ends the service
                // through onDestroy.
                stopSelf();
            }
            // Second pass over the same action, for session and notification side effects only.
            // Transport controls invoke the session callbacks, which broadcast the action and
            // redraw the notification; PLAY and PAUSE also redraw directly here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (action.equalsIgnoreCase(ACTION_PLAY))
                {
                    mController.getTransportControls().play();
                    buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
                }
                else if (action.equalsIgnoreCase(ACTION_PAUSE))
                {
                    mController.getTransportControls().pause();
                    buildNotification(generateAction(android.R.drawable.ic_media_play, "Play", ACTION_PLAY));
                }
                else if (action.equalsIgnoreCase(ACTION_STOP))
                {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService
                            (Context.NOTIFICATION_SERVICE);
                    // Cancelling the notification by its shared id removes the controls once
                    // playback has stopped.
                    notificationManager.cancel(NOTIFICATION_ID);
                }
                else if (action.equalsIgnoreCase(ACTION_PREVIOUS))
                {
                    // The service has no playlist, so PREVIOUS and NEXT only notify activities
                    // through the session callbacks and show a Pause button.
                    mController.getTransportControls().skipToPrevious();
                    buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
                }
                else if (action.equalsIgnoreCase(ACTION_NEXT))
                {
                    mController.getTransportControls().skipToNext();
                    buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
                }
                else if (action.equalsIgnoreCase(ACTION_NOTIF_STOP))
                {
                    // Re-enters through startAction so the full STOP path, including the cancel
                    // above, runs in the next onStartCommand.
                    startAction( this, ACTION_STOP,streamName,    streamURL);
                }
            }
        }
        // The base Service returns START_STICKY by default, so the system may restart the service
        // with a null intent, which the check at the top handles.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends the player position to activities every 500 ms, starting 500 ms after the call. Each
     * tick reschedules while isPlaying is true; the first tick that finds it false sends one end
     * message and stops the loop.
     */
    private void startGettingPlayerPosition() {

        // One Intent is reused for every tick, and its extras are overwritten each time.
        final Intent intent = new Intent(ACTION_CURRENT_POS);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MediaPlayerService.this);

        handlerPlayerPosition = null;
        // new Handler binds to the calling thread's looper; the callers here run on the thread
        // that created the player.
        handlerPlayerPosition = new Handler();
        try {
            handlerPlayerPosition.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Duration and position are sent as whole seconds in strings; for example,
                    // 125400 ms becomes "125". After an error the player is gone, and only the
                    // stop message below is sent.
                    if (exoPlayer != null) {
                        // For a source of unknown length, such as a live stream, ExoPlayer reports
                        // C.TIME_UNSET, so "total" becomes a large negative number.
                        intent.putExtra("total", String.valueOf(exoPlayer.getDuration() / 1000));
                        intent.putExtra(ACTION_PAYLOAD, String.valueOf(exoPlayer.getCurrentPosition() / 1000));
                        broadcastManager.sendBroadcast(intent);
                    }
                    if (isPlaying && handlerPlayerPosition != null) {
                        handlerPlayerPosition.postDelayed(this, 500);
                    }else {
                        Log.d(MY_TAG, "Buffering: Thread stops");
                        // "-100" as total marks the end of polling for receivers, with the
                        // position reset to "0".
                        intent.putExtra("total", "-100");
                        intent.putExtra(ACTION_PAYLOAD, "0");
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            }, 500);
        }catch (Exception e){
            Log.e(MY_TAG, "Exception: " + e.toString());
            e.printStackTrace();
        }
    }

    // helper methods
    private void startPlaying() {
        // Only requests playback; the player starts once it is ready, with no further state
        // changes made here.
        exoPlayer.setPlayWhenReady(true);

    }

    private void print(String what) {
        // Shows the message as a long toast in this service's context.
        Toast.makeText(this, what, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // Every AudioManager loss code is negative (LOSS is -1, LOSS_TRANSIENT -2,
        // LOSS_TRANSIENT_CAN_DUCK -3), so all of them pause, while any gain is positive.
        if (focusChange <= 0)
        {

            // remember whether playback should resume once focus is regained, then pause
            try{
                shouldResumeAfterInterruption = exoPlayer != null && exoPlayer.getPlayWhenReady();
            }catch (Exception e){
                e.printStackTrace();
            }

            // Pausing goes through startAction so the same onStartCommand path updates the player,
            // session and notification.
            MediaPlayerService.startAction(this, ACTION_PAUSE, streamName, streamURL);
        }
        else
        {
            // Playback resumes only if it was playing when focus was lost; a pause the user chose
            // stays paused.
            if (shouldResumeAfterInterruption)
            {
                MediaPlayerService.startAction(this, ACTION_PLAY, streamName, streamURL);
            }
        }
    }

    private void initMediaSessions()
    {
        // The controller is built on this session's own token, so its transport controls call the
        // callback set below.
        mSession = new MediaSession(getApplicationContext(), "Player Session");
        mController = new MediaController(getApplicationContext(), mSession.getSessionToken());

        mSession.setCallback(new MediaSession.Callback()
        {
            // Each callback redraws the notification with the opposite button, Pause while playing
            // and Play while paused, then relays the action to activities.
            @Override
            public void onPlay() {
                super.onPlay();
                Log.d("log", "onPlay");

                buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
                broadcastAction(ACTION_PLAY, null);
            }

            @Override
            public void onPause() {
                super.onPause();
                Log.d("log", "onPause");
                buildNotification(generateAction(android.R.drawable.ic_media_play, "Play", ACTION_PLAY));
                broadcastAction(ACTION_PAUSE, null);
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                Log.d("log", "onSkipToPrevious");
                buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));

                broadcastAction(ACTION_PREVIOUS, null);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                Log.d("log", "onSkipToNext");

                buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
                broadcastAction(ACTION_NEXT, null);
            }
        });
    }

    /**
     * Returning null refuses binding, so the service is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Session release here is limited to Lollipop and later, the versions on which
        // initMediaSessions runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (mSession != null)
            {
                mSession.release();
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        // Teardown runs here for STOP, for player errors and for station load failures, since all
        // of them call stopSelf.
        if (mAudioManager != null)
        {
            mAudioManager.abandonAudioFocus(this);
        }
        if(broadcastManager!=null)
            broadcastManager.unregisterReceiver(seekbarBroadcastReceiver);
        if (exoPlayer != null)
        {
            Log.d("log", "SERVICE DESTROY");
            exoPlayer.release();
        }
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
        // The service is never bound, so onUnbind never runs; the session is released here.
        if (mSession != null)
            mSession.release();
    }
}
