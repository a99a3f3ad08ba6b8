/*
 * Moves playback through the song list with the next button, the notification's previous action,
 * and the end of a song, then checks the limits at both ends of the list. Every change goes
 * through the media player service as a started command, so each step delivers commands with
 * runServices and advances the clock with idle. The service's static index of the current row is
 * the state checked, together with the screen's text and the media player's source.
 */
package uip.dadjuu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import uip.dadjuu.Activities.MainActivity;
import uip.dadjuu.Activities.PlayerActivity;
import uip.dadjuu.Services.MediaPlayerService;

public class NextPreviousTest extends AppHost {

    /**
     * Checks that row is current everywhere: the service index, the screen's name and verse count,
     * and a started media player whose source is the URL that tapping the same row would pass.
     */
    static void assertPlaying(MainActivity main, PlayerActivity player, int row, String name, String verses) {
        assertEquals(row, MediaPlayerService.currentStationIndex);
        assertEquals(name, ((TextView) player.findViewById(R.id.surah_name)).getText().toString());
        assertEquals("Versus: " + verses, ((TextView) player.findViewById(R.id.surah_versus)).getText().toString());
        assertEquals(DataSource.toDataSource(tapRow(main, row).getStringExtra("surah_url")), mediaPlayer.getDataSource());
        MediaPlayerService.currentStationIndex = row;
        assertEquals(State.STARTED, mediaPlayer.getState());
    }

    @Test
    public void buttonsNotificationAndTheEndOfASongMoveThroughTheList() throws Exception {
        MainActivity main = startApp(null);
        PlayerActivity player = play(main, 0);

        player.findViewById(R.id.next_btn).performClick();
        runServices();
        // The 500 ms gives the service time to prepare and start the next song before the checks.
        idle(500);
        assertPlaying(main, player, 1, "Jaloux()", "200");

        // Action 0 of the notification is Previous, so playback goes back from row 1 to row 0.
        PlayerTest.notification().actions[0].actionIntent.send();
        runServices();
        idle(500);
        assertPlaying(main, player, 0, "Compliqué()", "286");

        // Every source plays for 200 s in the test host, so after 200 000 ms the song completes
        // and the service moves on to row 1 by itself.
        idle(200_000);
        idle(500);
        assertPlaying(main, player, 1, "Jaloux()", "200");

        player.findViewById(R.id.download_btn).performClick();
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.download_option);
        // The dialog names the file after the song now playing, row 1, not the row first tapped.
        assertEquals("Jaloux().mp3", DownloadDialogTest.lastRequest().getDestination().getLastPathSegment());
    }

    @Test
    public void theEndsOfTheListOnlyShowAToast() throws Exception {
        MainActivity main = startApp(null);
        // Row 37 is the last of the 38 rows, so next has nowhere to go.
        PlayerActivity player = play(main, 37);

        player.findViewById(R.id.next_btn).performClick();
        runServices();
        assertEquals("This is the last Music", ShadowToast.getTextOfLatestToast());
        assertEquals(37, MediaPlayerService.currentStationIndex);

        tapRow(main, 0);
        player.findViewById(R.id.previous_btn).performClick();
        runServices();
        assertEquals("This is the first Surah", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MediaPlayerService.currentStationIndex);
        assertEquals(DataSource.toDataSource(tapRow(main, 37).getStringExtra("surah_url")), mediaPlayer.getDataSource());
    }
}
