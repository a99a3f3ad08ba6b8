/*
 * Checks the song list screen: each row's name, verse count, status and font, what tapping a row
 * starts with and without an interstitial ad, and how a finished download changes a row. A song
 * counts as downloaded when its "Name().mp3" file is in the public Downloads folder. The list then
 * passes the file's path as the song's URL instead of its https link. Files are made with
 * download(), which creates an empty file where the download manager would place a finished
 * download.
 */
package uip.dadjuu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

import uip.dadjuu.Activities.MainActivity;
import uip.dadjuu.Activities.PlayerActivity;
import uip.dadjuu.Services.MediaPlayerService;

public class SongListTest extends AppHost {

    /** Saves a file where the download manager puts a finished download. */
    static File download(String fileName) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        file.getParentFile().mkdirs();
        // createNewFile returns false if the file exists, so the same name cannot be made twice
        // within one test.
        assertTrue(file.createNewFile());
        return file;
    }

    static String rowText(MainActivity main, int row, int id) {
        ListView list = main.findViewById(R.id.surahs_list);
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowNameVersesStatusAndTheAssetFont() throws Exception {
        // The file is made before the app starts, so the list already sees row 2 as downloaded
        // when it first builds its rows.
        File reine = download("Reine().mp3");
        MainActivity main = startApp(null);

        // The row shows the name without the "()" that the player and the file name carry, for
        // example "Compliqué" against "Compliqué()".
        assertEquals("Compliqué", rowText(main, 0, R.id.surah_name_eng));
        assertEquals("Verses: 286", rowText(main, 0, R.id.surah_versus));
        assertEquals("Online", rowText(main, 0, R.id.surah_download_status));
        assertEquals("Downloaded", rowText(main, 2, R.id.surah_download_status));
        // A downloaded row passes the absolute path of its local file as the URL instead of the
        // online link.
        assertEquals(reine.getAbsolutePath(), tapRow(main, 2).getStringExtra("surah_url"));
        ListView list = main.findViewById(R.id.surahs_list);
        TextView arabic = list.getAdapter().getView(0, null, list).findViewById(R.id.surah_name_arb);
        // The Arabic name uses a typeface loaded from the asset font aayat_quraan_1.ttf.
        assertTrue(shadowOf(arabic.getTypeface()).getFontDescription().getFamilyName().endsWith("aayat_quraan_1.ttf"));
    }

    @Test
    public void tappingARowOpensThePlayerOnceWithOrWithoutAnAd() throws Exception {
        MainActivity main = startApp(null);
        ListView list = main.findViewById(R.id.surahs_list);

        // The first ad loaded on start: the player opens when it closes.
        list.performItemClick(null, 1, 1);
        Intent afterAd = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), afterAd.getComponent().getClassName());
        assertEquals("Jaloux()", afterAd.getStringExtra("surah_name"));
        assertEquals("200", afterAd.getStringExtra("surah_versus"));
        assertTrue(afterAd.getStringExtra("surah_url").contains("Dadju-Jaloux.mp3"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // The tap itself sets the service's current index to the tapped row, before any play
        // command is sent.
        assertEquals(1, MediaPlayerService.currentStationIndex);

        // The next ad is not loaded yet: the player opens at once.
        list.performItemClick(null, 37, 37);
        Intent noAd = shadowOf(main).getNextStartedActivity();
        assertEquals("Django()", noAd.getStringExtra("surah_name"));
        assertEquals("109", noAd.getStringExtra("surah_versus"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(37, MediaPlayerService.currentStationIndex);
    }

    @Test
    public void aFinishedDownloadSwitchesTheRowToItsFileAndRedrawsTheList() throws Exception {
        MainActivity main = startApp(null);
        ListView list = main.findViewById(R.id.surahs_list);
        // A one-element array lets the anonymous observer count redraws into a variable the test
        // can read afterwards.
        int[] redraws = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // Before the download the row still points to its online link.
        assertTrue(tapRow(main, 3).getStringExtra("surah_url").startsWith("https://"));

        File django = download("Django().mp3");
        // A global, not local, broadcast of the download manager's completion action is what makes
        // the list check the Downloads folder again.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one redraw for one completion: the row's status and URL change without the
        // screen being rebuilt.
        assertEquals(1, redraws[0]);
        assertEquals("Downloaded", rowText(main, 3, R.id.surah_download_status));
        assertEquals(django.getAbsolutePath(), tapRow(main, 3).getStringExtra("surah_url"));
    }
}
