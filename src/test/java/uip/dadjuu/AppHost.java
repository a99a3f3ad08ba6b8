package uip.dadjuu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Looper;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import uip.dadjuu.Activities.MainActivity;
import uip.dadjuu.Activities.PlayerActivity;
import uip.dadjuu.Services.MediaPlayerService;

/**
 * The host's and the system's side of the tests: starts the app from its manifest, taps rows,
 * and delivers started-service commands and media-session callbacks as a device would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowTransportControls.class)
public abstract class AppHost {

    static ServiceController<MediaPlayerService> service;
    static int startId;
    /** The host's media player for the last source opened. */
    static ShadowMediaPlayer mediaPlayer;
    /** Sources the host can't open; every other one plays for 200 s. */
    static Set<DataSource> unknownSources = new HashSet<>();

    /** Static state outlives a test in Robolectric's class loader; a new process starts clean. */
    @Before
    public void reset() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        unknownSources.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> unknownSources.contains(source)
                ? null : new ShadowMediaPlayer.MediaInfo(200_000, 100));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = shadow);
        MediaPlayerService.currentStationIndex = 1;
        MediaPlayerService.streamName = "";
        MediaPlayerService.streamURL = "";
        MediaPlayerService.isPlaying = false;
        MediaPlayerService.isPaused = false;
        MediaPlayerService.totalVersus = "0";
        service = null;
    }

    /** Starts the launcher activity the manifest names, as the host does. */
    public static MainActivity startApp(Intent extras) throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    public static Intent tapRow(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.surahs_list);
        list.performItemClick(null, row, row);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps a row and opens the player screen it starts. */
    public static PlayerActivity openPlayer(MainActivity main, int row) {
        return Robolectric.buildActivity(PlayerActivity.class, tapRow(main, row)).setup().get();
    }

    /** Opens the player for a row and lets the service stop, play and prepare the song. */
    public static PlayerActivity play(MainActivity main, int row) {
        PlayerActivity player = openPlayer(main, row);
        idle(500);
        idle(100);
        return player;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        runServices();
    }

    /** Delivers each started-service command; a service that stopped itself is made anew. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                if (service != null) {
                    service.destroy();
                }
                service = Robolectric.buildService(MediaPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The system's part: the controller's play, pause and skips reach the session's callback. */
    @Implements(className = "android.media.session.MediaController$TransportControls")
    public static class ShadowTransportControls {
        @Implementation protected void play() { deliver("onPlay"); }
        @Implementation protected void pause() { deliver("onPause"); }
        @Implementation protected void skipToNext() { deliver("onNext"); }
        @Implementation protected void skipToPrevious() { deliver("onPrevious"); }

        static void deliver(String method) {
            MediaSession session = ReflectionHelpers.getField(service.get(), "mSession");
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(session, "mCbStub"), method,
                    ClassParameter.from(String.class, "android"), ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0));
        }
    }
}
