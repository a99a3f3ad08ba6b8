/*
 * Supplies a list view with one row per track from three parallel in-code string arrays, showing
 * each track's name, a second name in an asset font, a count labelled as verses, and whether a
 * matching mp3 is in the download folder. The constructor fills the arrays, loads the font and
 * resolves the folder once, and getView then reads those fields by position each time a row is
 * bound. Because the arrays are indexed together, each must hold at least getCount() entries, and
 * the public getters hand out the very arrays the rows are drawn from.
 */
package uip.dadjuu.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

import uip.dadjuu.FileManager.FileManager;
import uip.dadjuu.R;

public class SurahListAdapter extends BaseAdapter {

    /**
     * Parallel arrays: index i of each describes the same row and getView reads all three at one
     * position, so a new track must be appended to every array in the same place.
     */
    private String surahNamesEng[];
    private String surahNamesArb[];
    private String surahTotalVersus[];
    /**
     * Resolved once in the constructor but checked on every getView call, so a file that finishes
     * downloading shows as Downloaded the next time its row is rebound.
     */
    private File downloadDirectory;
    private Typeface arabicFont;
    private Context context;

    //Constructor of the class
    public SurahListAdapter(Context context) {

        this.context = context;

        // data
        surahNamesEng = new String[]{
                "Compliqué",
                "Jaloux",
                "Reine",
                "Django",
                "Par amour",
                "Bob Marley",
                "J'ai dit non",
                "Déjà trouvé",
                "Seconde chance",
                "Intuition",
                "Bébé",
                "Ma fierté",
                "Sous contrôle",
                "Trouvez-la moi",
                "Lionne",
                "Par amour",
                "Sans rétro",
                "Adieu",
                "Comme si de rien n'était",
                "Mafuzzy Style",
                "Tu n'es pas moi",
                "Monica",
                "Muerte",
                "Déjà donné",
                "Oublie-le",
                "Ma Woman",
                "Ma vie",
                "Christina",
                "Je ne t'aime plus",
                "Jenny",
                "Bobo au cœur",
                "Tant pis",
                "Gentleman 2.0",
                "Tout se passe après minuit",
                "Mwasi Ya Congo",
                "PTD",
                "Papa",
                "Django"};

        surahNamesArb = new String[]{
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", ""};

        surahTotalVersus = new String[]{
                "286", "200", "176", "120", "165",
                "206", "275", "129", "109", "123",
                "275", "129", "109", "123", "286",
                "200", "176", "120", "165", "206",
                "275", "129", "109", "123", "275",
                "129", "109", "123", "286", "286",
                "200", "176", "120", "165", "206",
                "275", "129", "109",};

        //Grabbing font from asset
        arabicFont = Typeface.createFromAsset(context.getAssets(), "aayat_quraan_1.ttf");

        //Grabbing the app download directory
        downloadDirectory = FileManager.getDownloadFolder();
    }

    @Override
    public int getCount() {
        // The row count comes from the second-name array alone; all three hold 38 entries here,
        // but a shorter English or count array would throw ArrayIndexOutOfBoundsException in
        // getView for the last rows.
        return surahNamesArb.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than row data, so callers receive an Integer and must
        // index the arrays or getters themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        //Reusing the recycled view when available
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing parent with attachToRoot false lets the row take the parent's layout params
            // without being attached twice; the list view attaches it.
            convertView = inflater.inflate(R.layout.surah_list_item, parent, false);
        }

        //grabbing items widget
        TextView surahNameEngTxtV = convertView.findViewById(R.id.surah_name_eng);
        TextView surahNameArbTxtV = convertView.findViewById(R.id.surah_name_arb);
        TextView surahTotalVersusTxtV = convertView.findViewById(R.id.surah_versus);
        TextView downloadStatusTxtV = convertView.findViewById(R.id.surah_download_status);

        //Setting fonts for arabic surah name
        surahNameArbTxtV.setTypeface(arabicFont);

        //Putting data from the array to the text views
        surahNameEngTxtV.setText(surahNamesEng[position]);
        surahNameArbTxtV.setText(surahNamesArb[position]);
        surahTotalVersusTxtV.setText("Verses: " + surahTotalVersus[position]);

        //Setting online or downloaded status
        File fileToLook = new File(downloadDirectory, surahNamesEng[position] + "(" + surahNamesArb[position] + ")" + ".mp3");
        // The expected name is the English name, then the second name in parentheses, then .mp3,
        // inside the download folder, so it must match the name the file was saved under or the
        // row stays Online. Rows with identical names, such as the two "Par amour" entries, point
        // at one file and always share a status.
        if(fileToLook.exists()){
            downloadStatusTxtV.setText("Downloaded");
        }else {
            // Both branches set the text because a recycled row still holds the status of the row
            // it showed before.
            downloadStatusTxtV.setText("Online");
        }


        return convertView;
    }

    public String[] getSurahNameEng() {
        // Returns the live array, not a copy, so a caller that writes into it changes what the
        // rows show on the next getView.
        return surahNamesEng;
    }

    public String[] getSurahNamesArb() {
        return surahNamesArb;
    }

    public String[] getSurahTotalVersus() {
        return surahTotalVersus;
    }


}
