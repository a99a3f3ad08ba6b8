/*
 * Starts the app the way the host does and checks the first screen: the application class, ad
 * initialization, the hidden title, a 38-row song list and a banner ad. A second case follows a
 * tap on the playing song's notification back into the app, where the list screen forwards
 * straight to the player for that same song. Each case runs on the clean static state that the
 * base class resets before it.
 */
package uip.dadjuu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uip.dadjuu.Activities.MainActivity;
import uip.dadjuu.Activities.PlayerActivity;

public class AppStartTest extends AppHost {

    /** Also the README's start command: it prints the song list the app shows. */
    @Test
    public void appStartShowsTheSongListAndABanner() throws Exception {
        MainActivity main = startApp(null);

        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(AudienceNetworkAds.isInitialized(main));
        assertEquals(0, main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        ListView list = main.findViewById(R.id.surahs_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(38, adapter.getCount());
        // Builds each row's view to print its name, numbered from 1, so the run lists the songs as
        // the screen shows them.
        for (int row = 0; row < adapter.getCount(); row++) {
            TextView name = adapter.getView(row, null, list).findViewById(R.id.surah_name_eng);
            System.out.println((row + 1) + ". " + name.getText());
        }
        LinearLayout banner = main.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aLaunchFromTheNotificationReopensThePlayerOfTheTappedSong() throws Exception {
        // Row 20 is tapped and its player built so the service starts that song; idle(600) covers
        // the 500 ms delay before play plus the prepare step.
        Intent tapped = tapRow(startApp(null), 20);
        Robolectric.buildActivity(PlayerActivity.class, tapped).setup();
        idle(600);
        // The content intent of the foreground notification opens the list screen again with
        // whatever extras the service put on it.
        PlayerTest.notification().contentIntent.send();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The list screen, built from that launch intent, must start the player at once for the
        // song that was playing, with the same name, URL and verse count.
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Tu n'es pas moi()", player.getStringExtra("surah_name"));
        assertEquals(tapped.getStringExtra("surah_url"), player.getStringExtra("surah_url"));
        PlayerActivity screen = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        assertEquals("Versus: 275", PlayerTest.text(screen, R.id.surah_versus));
        // The list screen stays open under the player instead of being replaced by it.
        assertFalse(main.isFinishing());
    }
}
