/*
 * Shows a dialog offering four actions on one remote audio file: queue it for download, or make
 * the downloaded copy the device's default ringtone, notification sound or alarm. The constructor
 * inflates the layout and wires a click listener to each option row. The download row calls
 * downloadFile unless FileManager reports the file present, while the other three call setSoundAs
 * only when it does. downloadFile hands the URL to the system DownloadManager, and setSoundAs
 * re-registers the file in MediaStore and points the chosen default at the new entry; both then
 * hide the dialog rather than dismissing it.
 */
package uip.dadjuu.CustomDialogs;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

import uip.dadjuu.FileManager.FileManager;
import uip.dadjuu.R;

public class DownloadDialog extends Dialog {
    /**
     * RingtoneManager's types, passed straight to setActualDefaultRingtoneUri.
     */
    private final int RINGTONE = RingtoneManager.TYPE_RINGTONE;
    private final int NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION;
    private final int ALARM = RingtoneManager.TYPE_ALARM;
    Context context;

    public String downloadURL;
    /**
     * Public and read at click time through DownloadDialog.this, so reassigning it after
     * construction changes which file every option checks, downloads and registers; it also
     * becomes the MediaStore title.
     */
    public String fileName;

    LinearLayout downloadWrapper;
    LinearLayout setRingtoneWrapper;
    LinearLayout setNotificationWrapper;
    LinearLayout setAlarmWrapper;

    public DownloadDialog(final Context context, String downloadURL, String fileName) {
        super(context);
        this.context = context;
        this.downloadURL = downloadURL;
        this.fileName = fileName;
        // Must run before the findViewById calls below, which look up the option rows in this
        // layout and would return null without it.
        setContentView(R.layout.download_dialog_layout);

        downloadWrapper = findViewById(R.id.download_option);
        setRingtoneWrapper = findViewById(R.id.set_ringtone_option);
        setNotificationWrapper = findViewById(R.id.set_notification_option);
        setAlarmWrapper = findViewById(R.id.set_alarm_option);

        downloadWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before download if already downloaded the song
                if(FileManager.isFileDownloaded(DownloadDialog.this.fileName)){
                    Toast.makeText(context, "Looks like this Surah is already downloaded", Toast.LENGTH_LONG).show();
                }
                else {
                    downloadFile();
                }
            }
        });


        setRingtoneWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before seting as ringtone if file not downloaded
                if(FileManager.isFileDownloaded(DownloadDialog.this.fileName)){
                    // The path comes from FileManager's folder, while downloadFile saves into the
                    // shared Downloads directory; setSoundAs registers whatever path this yields,
                    // so the two locations have to agree for the entry to reach the audio.
                    File fileToSet = new File(FileManager.getDownloadFolder(), DownloadDialog.this.fileName);
                    setSoundAs(RINGTONE, fileToSet);

                }else {
                    Toast.makeText(context, "Before using, Please first download this file", Toast.LENGTH_LONG).show();
                }
            }
        });

        setNotificationWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before seting as notification if file not downloaded
                if(FileManager.isFileDownloaded(DownloadDialog.this.fileName)){
                    File fileToSet = new File(FileManager.getDownloadFolder(), DownloadDialog.this.fileName);
                    setSoundAs(NOTIFICATION, fileToSet);

                }else {
                    Toast.makeText(context, "Before using, Please first download this file", Toast.LENGTH_LONG).show();
                }
            }
        });

        setAlarmWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before seting as alarm if file not downloaded
                if(FileManager.isFileDownloaded(DownloadDialog.this.fileName)){
                    File fileToSet = new File(FileManager.getDownloadFolder(), DownloadDialog.this.fileName);
                    setSoundAs(ALARM, fileToSet);

                }else {
                    Toast.makeText(context, "Before using, Please first download this file", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void downloadFile() {

        // Starting the download service
        DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(downloadURL));
        downloadRequest.allowScanningByMediaScanner();
        // The system notification is the only progress feedback the user gets, since this code
        // keeps no reference to the queued download.
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves under fileName in the shared Downloads directory, the same name the other three
        // options later look for.
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once with an id that is discarded here; the transfer itself carries
        // on in the system service after the dialog hides.
        downloadManager.enqueue(downloadRequest);
        Toast.makeText(context, "Downloading File", Toast.LENGTH_LONG).show();
        // hide keeps the dialog object and its listeners alive, so the same instance can be shown
        // again.
        hide();
    }

    private void setSoundAs(int soundType, File fileToSet){

        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DATA, fileToSet.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, fileToSet.length());
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
        // All three flags are set whatever soundType is, so the one entry is listed in every tone
        // picker; only soundType decides which default is changed.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(fileToSet.getAbsolutePath());
        // Deletes any existing MediaStore row for this exact path first, so setting the same file
        // several times does not pile up duplicate entries before the insert below.
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{fileToSet.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);
        try {
            // This call can throw, for instance when the app may not write system settings; the
            // catch turns that into a failure toast instead of a crash.
            RingtoneManager.setActualDefaultRingtoneUri(context, soundType, newUri);
            Toast.makeText(context, "Changes Saved Successfully", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(context, "Unable to use tone try again", Toast.LENGTH_SHORT).show();
        }
        // Hides after either outcome, so the toast is the only sign of success or failure.
        hide();
    }

}
