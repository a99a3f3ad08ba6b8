/*
 * Checks the options menu that the list screen and the player screen both offer. Each menu item is
 * clicked and the intent it starts is inspected: a Facebook page, which differs between the two
 * screens, the developer's store page, a market link for rating, and a chooser that wraps a
 * plain-text share of the store link. It also covers the home button, which closes the player
 * screen.
 */
package uip.dadjuu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uip.dadjuu.Activities.MainActivity;
import uip.dadjuu.Activities.PlayerActivity;

public class MenuTest extends AppHost {

    /**
     * Clicks one menu item and returns the intent it started, or null if it started nothing.
     */
    static Intent click(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void checkMenu(Activity activity, String facebookPage) {
        Intent facebook = click(activity, R.id.action_facebook);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(facebookPage, facebook.getDataString());

        // Only the prefix of this link is checked; the developer id that follows it is not.
        Intent otherApps = click(activity, R.id.action_other_aps);
        assertEquals(Intent.ACTION_VIEW, otherApps.getAction());
        assertTrue(otherApps.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        Intent rate = click(activity, R.id.action_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=uip.dadjuu", rate.getDataString());

        Intent share = click(activity, R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT extra, so the shared text
        // is read from that inner intent.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=uip.dadjuu", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Nothing handles the market link: a toast instead of a crash.
        ShadowToast.reset();
        // With activity checking on, starting an intent that nothing resolves throws, as on a
        // device without a store app; the screen must catch that and show the toast. Turning it
        // off again afterwards lets later clicks in the same test start intents normally.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        assertEquals("Google play not installed", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    @Test
    public void menusOfBothScreensOpenPagesRateShareAndGoBack() throws Exception {
        MainActivity main = startApp(null);
        checkMenu(main, "https://www.facebook.com/sample-page-100000000000000/");

        PlayerActivity player = openPlayer(main, 0);
        checkMenu(player, "https://www.facebook.com/example.page/");
        // The home button in the action bar finishes the player screen, returning to the list
        // below it.
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(player.isFinishing());
    }
}
