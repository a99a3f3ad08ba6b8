/*
 * Exercises the player screen together with the media player service: the stop, then play half a
 * second later, that opening the screen causes, audio focus, the foreground notification and its
 * actions, pause and resume, the seek bar and time labels, stop, and playback errors. The screen
 * sends started commands that the test delivers with runServices, while the service reports back
 * over local broadcasts such as "action_loaded" and "action_current_pos". The host's media player
 * gives every source 200 s, so durations and positions are checked in seconds of that length. The
 * helpers read the play button's icon, the notification's action titles and the number of active
 * Wi-Fi locks.
 */
package uip.dadjuu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import uip.dadjuu.Activities.MainActivity;
import uip.dadjuu.Activities.PlayerActivity;
import uip.dadjuu.Services.MediaPlayerService;

public class PlayerTest extends AppHost {

    static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    static int icon(PlayerActivity player) {
        // Returns the drawable resource the play button's image was made from, R.drawable.play or
        // R.drawable.pause.
        return shadowOf(((ImageButton) player.findViewById(R.id.playe_btn)).getDrawable()).getCreatedFromResId();
    }

    static String[] actions(Notification notification) {
        String[] titles = new String[notification.actions.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = notification.actions[i].title.toString();
        }
        return titles;
    }

    static Notification notification() {
        // Reads the notification from the service that received the latest command, so it is only
        // valid after one has been delivered.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    static int wifiLocks() {
        return shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount();
    }

    @Test
    public void playerScreenStopsTheServiceThenPlaysHalfASecondLater() throws Exception {
        PlayerActivity player = openPlayer(startApp(null), 0);

        assertEquals("Compliqué()", text(player, R.id.surah_name));
        assertEquals("Versus: 286", text(player, R.id.surah_versus));
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressbar).getVisibility());
        // Opening the screen queues exactly one command, "action_stop"; the play command only
        // arrives once 500 ms have passed.
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action_stop", stop.getAction());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        idle(500);
        assertEquals("action_play", service.getIntent().getAction());
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressbar).getVisibility());
        // Another 100 ms prepares and starts the media player, which hides the progress bar and
        // switches the icon to pause.
        idle(100);
        assertEquals(View.GONE, player.findViewById(R.id.progressbar).getVisibility());
        assertEquals(R.drawable.pause, icon(player));
    }

    @Test
    public void aRecreatedPlayerScreenLeavesOneReceiver() throws Exception {
        ActivityController<PlayerActivity> screen =
                Robolectric.buildActivity(PlayerActivity.class, tapRow(startApp(null), 0)).setup();
        // Recreating the screen destroys the old instance; exactly one "action_loaded" receiver
        // left means the old one was unregistered and not kept beside the new one.
        screen.recreate();

        // The manager keeps its receivers in the private mActions map, keyed by action, so the
        // test reads it by reflection.
        Map<String, List<?>> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(screen.get()), "mActions");
        assertEquals(1, receivers.get("action_loaded").size());
    }

    @Test
    public void playAsksForFocusPreparesTheLinkAndShowsTheNotification() throws Exception {
        MainActivity main = startApp(null);
        String url = tapRow(main, 0).getStringExtra("surah_url");
        play(main, 0);

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        assertEquals(DataSource.toDataSource(url), mediaPlayer.getDataSource());
        assertEquals(State.STARTED, mediaPlayer.getState());
        assertTrue(MediaPlayerService.isPlaying);
        assertEquals("Compliqué()", notification().extras.getString(Notification.EXTRA_TITLE));
        // The order of the actions matters: other tests reach Previous, Pause or Play, and Stop by
        // their indexes 0, 1 and 3.
        assertEquals("[Previous, Pause, Next, Stop]", Arrays.toString(actions(notification())));
        NotificationManager manager = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Importance above IMPORTANCE_NONE means the notification's channel is not blocked.
        assertTrue(manager.getNotificationChannel(notification().getChannelId()).getImportance() > NotificationManager.IMPORTANCE_NONE);
    }

    @Test
    public void playButtonAndNotificationButtonPauseAndResume() throws Exception {
        PlayerActivity player = play(startApp(null), 0);

        player.findViewById(R.id.playe_btn).performClick();
        runServices();
        assertEquals(State.PAUSED, mediaPlayer.getState());
        assertEquals(R.drawable.play, icon(player));
        assertEquals("Play", actions(notification())[1]);
        // Two seconds while paused must not move the time label, which stays at 00:00 since
        // playback had only just started.
        idle(2000);
        assertEquals("00:00", text(player, R.id.player_time));

        notification().actions[1].actionIntent.send();
        runServices();
        assertEquals(State.STARTED, mediaPlayer.getState());
        assertEquals(R.drawable.pause, icon(player));
        assertEquals("Pause", actions(notification())[1]);

        notification().actions[1].actionIntent.send();
        runServices();
        assertEquals(State.PAUSED, mediaPlayer.getState());
        // Stop, at index 3, must also release the Wi-Fi lock, leaving none active.
        notification().actions[3].actionIntent.send();
        runServices();
        assertEquals(0, wifiLocks());
    }

    @Test
    public void audioFocusLossPausesAndRegainResumesOnlyWhatWasPlaying() throws Exception {
        PlayerActivity player = play(startApp(null), 0);

        // A transient loss pauses the song; the gain that follows resumes it because the pause
        // came from focus.
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        runServices();
        assertEquals(State.PAUSED, mediaPlayer.getState());
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        runServices();
        assertEquals(State.STARTED, mediaPlayer.getState());
        assertEquals(R.drawable.pause, icon(player));

        // After a pause by the user, neither a full loss nor a later gain may start playback
        // again.
        player.findViewById(R.id.playe_btn).performClick();
        runServices();
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        runServices();
        assertEquals(State.PAUSED, mediaPlayer.getState());
    }

    @Test
    public void positionMovesWithTheClockAndADragSeeks() throws Exception {
        PlayerActivity player = play(startApp(null), 0);
        SeekBar seekBar = player.findViewById(R.id.player_seekbar);

        idle(3000);
        // A 200 000 ms source gives a bar maximum of 200 seconds and a duration of 200 s = 3 min
        // 20 s, "03:20"; 3 000 ms of playback gives a progress of 3.
        assertEquals(200, seekBar.getMax());
        assertEquals(3, seekBar.getProgress());
        assertEquals("03:20", text(player, R.id.surah_duration));
        assertEquals("00:03", text(player, R.id.player_time));

        // A drag by the user to 90 seeks to 90 × 1000 = 90 000 ms; the 600 ms tolerance allows for
        // the 500 ms of playback that follow.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90, true);
        idle(500);
        assertEquals(90_000, mediaPlayer.getCurrentPositionRaw(), 600);
        assertEquals("01:30", text(player, R.id.player_time));
        // A change not made by the user, such as a progress update, must not seek, so the position
        // keeps growing past 90 000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 10, false);
        idle(500);
        assertTrue(mediaPlayer.getCurrentPositionRaw() > 90_000);
    }

    @Test
    public void timeIsMinutesAndSecondsWithHoursOnlyPastAnHour() throws Exception {
        PlayerActivity player = openPlayer(startApp(null), 0);

        assertEquals("00:00", player.getTimeFromSec(0));
        // 125 s is 2 min 5 s, "02:05"; 3725 s is 1 h, 2 min and 5 s, so the hour field appears
        // only there, "01:02:05".
        assertEquals("02:05", player.getTimeFromSec(125));
        assertEquals("59:59", player.getTimeFromSec(3599));
        assertEquals("01:02:05", player.getTimeFromSec(3725));
    }

    @Test
    public void aTotalOfMinus100ResetsTheBarAndTimes() throws Exception {
        PlayerActivity player = play(startApp(null), 0);
        idle(5000);

        // A total of "-100" in a position update resets the bar, both time labels and the play
        // icon, even in the middle of a song.
        Intent reset = new Intent("action_current_pos").putExtra("action_payload", "0").putExtra("total", "-100");
        LocalBroadcastManager.getInstance(player).sendBroadcast(reset);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((SeekBar) player.findViewById(R.id.player_seekbar)).getProgress());
        assertEquals("00:00", text(player, R.id.player_time));
        assertEquals("00:00", text(player, R.id.surah_duration));
        assertEquals(R.drawable.play, icon(player));
    }

    @Test
    public void notificationStopReleasesThePlayerAndResetsTheScreen() throws Exception {
        PlayerActivity player = play(startApp(null), 0);
        idle(5000);
        // Keeps the current service instance, because after stopping itself it would be replaced
        // by the next command.
        MediaPlayerService playing = service.get();

        notification().actions[3].actionIntent.send();
        runServices();
        // END means the media player was released, and the stop also cancels every notification
        // the app posted.
        assertEquals(State.END, mediaPlayer.getState());
        assertFalse(MediaPlayerService.isPlaying);
        assertTrue(shadowOf(playing).isStoppedBySelf());
        NotificationManager manager = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        assertEquals("00:00", text(player, R.id.player_time));
        assertEquals("00:00", text(player, R.id.surah_duration));
        assertEquals(R.drawable.play, icon(player));
    }

    @Test
    public void aSourceThatCannotBeOpenedEndsInUnableToPlay() throws Exception {
        MainActivity main = startApp(null);
        // A source in unknownSources gets no media info, so the host cannot open that URL for row
        // 2.
        unknownSources.add(DataSource.toDataSource(tapRow(main, 2).getStringExtra("surah_url")));
        PlayerActivity player = play(main, 2);

        assertEquals("Unable to play", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, player.findViewById(R.id.progressbar).getVisibility());
        assertEquals(R.drawable.play, icon(player));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void anErrorDuringPlaybackEndsInUnableToPlayAndTheNextPlayStartsOver() throws Exception {
        PlayerActivity player = play(startApp(null), 0);
        ShadowMediaPlayer failing = mediaPlayer;

        // Error 1 is MEDIA_ERROR_UNKNOWN with extra -1004, MEDIA_ERROR_IO, raised while the song
        // is already playing.
        failing.invokeErrorListener(1, -1004);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to play", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.play, icon(player));
        assertFalse(MediaPlayerService.isPlaying);
        idle(500);

        // Plays the same song again; a new media player must be created rather than the failed one
        // reused, and it takes a Wi-Fi lock again.
        MediaPlayerService.startAction(player, "action_play", MediaPlayerService.streamName, MediaPlayerService.streamURL);
        runServices();
        idle(100);
        assertTrue(failing != mediaPlayer);
        assertEquals(State.STARTED, mediaPlayer.getState());
        assertEquals(1, wifiLocks());
    }
}
