/*
 * Drives the player screen's download dialog and checks what reaches the platform's download
 * manager and ringtone settings. The shadow download manager only records requests, so a finished
 * download is faked by creating the file at the request's destination with SongListTest.download.
 * A song counts as downloaded once its "Name().mp3" file exists in the public Downloads folder.
 * With that file present, a second download click is refused, and each default-sound option
 * becomes available.
 */
package uip.dadjuu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import uip.dadjuu.Activities.MainActivity;
import uip.dadjuu.Activities.PlayerActivity;

public class DownloadDialogTest extends AppHost {

    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    static ShadowDownloadManager.ShadowRequest lastRequest() {
        ShadowDownloadManager downloads = downloads();
        // Requests are indexed from 0, so count - 1 is the one enqueued most recently.
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
    }

    static Dialog openDialog(PlayerActivity player) {
        // The download button opens the dialog; the assert fails the test at once if no dialog is
        // showing.
        player.findViewById(R.id.download_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void downloadAsksTheDownloadManagerOnceForTheSong() throws Exception {
        MainActivity main = startApp(null);
        String url = tapRow(main, 0).getStringExtra("surah_url");
        // Row 0 is "Compliqué()", so the expected file is "Compliqué().mp3" in the public
        // Downloads folder.
        Dialog dialog = openDialog(openPlayer(main, 0));

        shadowOf(dialog).clickOn(R.id.download_option);
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse(url), lastRequest().getUri());
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Compliqué().mp3");
        assertEquals(target.getAbsolutePath(), lastRequest().getDestination().getPath());

        // Creating the file stands in for the download finishing, because the shadow manager
        // writes nothing to disk.
        assertTrue(SongListTest.download("Compliqué().mp3").exists());
        shadowOf(dialog).clickOn(R.id.download_option);
        assertEquals("Looks like this Surah is already downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void aDownloadedSongBecomesEachDefaultSound() throws Exception {
        Dialog dialog = openDialog(openPlayer(startApp(null), 4));
        Context context = RuntimeEnvironment.getApplication();

        // Row 4's file, "Par amour().mp3", does not exist yet, so setting a ringtone only shows a
        // toast and leaves the default unset.
        shadowOf(dialog).clickOn(R.id.set_ringtone_option);
        assertEquals("Before using, Please first download this file", ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));

        SongListTest.download("Par amour().mp3");
        shadowOf(dialog).clickOn(R.id.set_ringtone_option);
        assertEquals("Changes Saved Successfully", ShadowToast.getTextOfLatestToast());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        // Each option sets only its own default type: after the ringtone is set, the alarm sound
        // is still unset until its own option is clicked.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));

        shadowOf(dialog).clickOn(R.id.set_notification_option);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
        shadowOf(dialog).clickOn(R.id.set_alarm_option);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));
        assertEquals("Changes Saved Successfully", ShadowToast.getTextOfLatestToast());
    }
}
