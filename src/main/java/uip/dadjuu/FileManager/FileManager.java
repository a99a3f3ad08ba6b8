package uip.dadjuu.FileManager;

import android.os.Environment;

import java.io.File;

/**
 * Where downloaded songs are saved, and whether one is there already.
 */
public class FileManager {

    /**
     * The public Downloads directory, the same place DownloadDialog's request saves into.
     */
    public static File getDownloadFolder(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Whether fileName, for example "Name(Arabic).mp3", is in the download folder.
     */
    public static boolean isFileDownloaded(String fileName){
        return new File(getDownloadFolder(), fileName).exists();
    }
}
