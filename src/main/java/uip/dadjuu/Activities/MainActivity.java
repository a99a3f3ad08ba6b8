/*
 * Shows a fixed list of 38 tracks, builds a playable source for each, and opens PlayerActivity for
 * a tapped row, first showing an interstitial ad when one is loaded. onCreate must run initView,
 * initLinksArray and generateLinks in that order, because the source list needs the adapter's name
 * arrays and the remote links. The current track index lives in the static
 * MediaPlayerService.currentStationIndex. The click handler sets it, and the broadcast receiver
 * moves it for next and previous actions. A download-complete broadcast rebuilds the source list
 * so that finished downloads play from local files.
 */
package uip.dadjuu.Activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uip.dadjuu.AdMob.AdManager;
import uip.dadjuu.Adapters.SurahListAdapter;
import uip.dadjuu.FileManager.FileManager;
import uip.dadjuu.R;
import uip.dadjuu.Services.MediaPlayerService;

public class MainActivity extends AppCompatActivity {
    private String TAG = "sufi";
    /**
     * Parallel arrays indexed by track position: the display names in two forms, the remote links,
     * and the per-track count passed to the player as surah_versus.
     */
    private String[] surahNamesEng, surahNamesArb, surahLinks, surahTotalVersus;
    /**
     * One entry per track, holding either an absolute local file path or the remote link. It is
     * rebuilt by generateLinks and read by both the click handler and the receiver.
     */
    private List<String> surahUrlsList;
    /**
     * A single intent reused for every launch. Each tap, or each launch with extras, overwrites
     * its three extras before it is started.
     */
    private Intent playerIntent;
    private InterstitialAd interstitialAd;

    SurahListAdapter adapter;
    /**
     * Holds the last index written by generateLinks. The click listener's own position parameter
     * shadows it.
     */
    int position;

    LocalBroadcastManager broadcastManager;
    AdManager adManager;
    /**
     * Set true in onCreate and false in onDestroy.
     */
    boolean appRunning;
    LinearLayout adBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_eng);

        // The ad is loaded once here and reloaded after each dismissal, so a loaded ad is normally
        // ready for the next tap.
        interstitialAd =
                new InterstitialAd(this, getResources().getString(R.string.facebook_insterstial_ad_id));
        interstitialAd.setAdListener(
                new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                        Log.e(TAG, "Interstitial ad displayed.");
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        Log.e(TAG, "Interstitial ad dismissed.");
                        // Reloading before starting the player prepares the next ad. When an ad
                        // was shown, the player starts here, using the extras the click handler
                        // just set.
                        interstitialAd.loadAd();
                        startActivity(playerIntent);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                        Log.d(TAG, "Interstitial ad clicked!");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                        Log.d(TAG, "Interstitial ad impression logged!");
                    }
                });

        interstitialAd.loadAd();

        appRunning = true;
        adBanner = findViewById(R.id.banner_container);
        adManager = new AdManager(this);
        adManager.showAdmobBanner(adBanner);

        // Order matters: generateLinks reads the name arrays set by initView and the links set by
        // initLinksArray, and calling it earlier would throw on null arrays.
        initView();
        initLinksArray();
        generateLinks();

        // The two player actions come through LocalBroadcastManager, so only senders in this
        // process reach the receiver. The download manager's broadcast is a system one, so the
        // same receiver is registered with the activity for it.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("action_previous");
        iFilter.addAction("action_next");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mBroadcastReceiver, iFilter);
        registerReceiver(mBroadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        try {
            Intent intent = getIntent();
            // A plain launch carries no surah_name extra, so getStringExtra returns null and
            // equals throws. The catch below absorbs that and the list simply shows. An empty name
            // also skips the player.
            if(!(getIntent().getStringExtra("surah_name").equals(""))){
                playerIntent.putExtra("surah_name", intent.getStringExtra("surah_name"));
                playerIntent.putExtra("surah_versus", intent.getStringExtra("surah_versus"));
                playerIntent.putExtra("surah_url", intent.getStringExtra("surah_url"));

                // playerIntent was created in initView, so this relies on initView having run
                // above.
                startActivity(playerIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initView(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ListView lstLinks = findViewById(R.id.surahs_list);
        adapter = new SurahListAdapter(this);
        lstLinks.setAdapter(adapter);

        // The click handler and receiver index these by list row, so they must line up with the
        // adapter's rows.
        surahNamesEng = adapter.getSurahNameEng();
        surahNamesArb = adapter.getSurahNamesArb();
        surahTotalVersus = adapter.getSurahTotalVersus();

        playerIntent = new Intent(this, PlayerActivity.class);

        lstLinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the static index here is what lets the receiver step to the next or
                // previous track while the player is open.
                MediaPlayerService.currentStationIndex = position;
                MediaPlayerService.totalVersus = surahTotalVersus[position];
                // The name format eng(arb) is the same one generateLinks checks as a file name,
                // with .mp3 appended there.
                playerIntent.putExtra("surah_name", surahNamesEng[position] + "(" + surahNamesArb[position] + ")");
                playerIntent.putExtra("surah_versus", surahTotalVersus[position]);
                playerIntent.putExtra("surah_url", surahUrlsList.get(position));

                // When an ad is shown, the player starts from onInterstitialDismissed instead, so
                // it opens only after the ad closes.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }else{
                    startActivity(playerIntent);
                }
            }
        });
    }

    private void initLinksArray(){
        // Thirty-eight links, one per track in list order. generateLinks falls back to these when
        // no local copy exists.
        surahLinks = new String[]{
                "https://download.я.wiki/cache/1/b31/474499326_456367598.mp3?filename=Dadju-Compliqu%C3%A9.mp3",
                "https://download.я.wiki/cache/3/5d6/474499239_456288679.mp3?filename=Dadju-Jaloux.mp3",
                "https://download.я.wiki/cache/1/da2/371745430_456433079.mp3?filename=Dadju-Reine.mp3",
                "https://download.я.wiki/cache/1/9c5/371745465_456499519.mp3?filename=Dadju%20feat.%20Franglish-Django.mp3",
                "https://download.я.wiki/cache/1/c1b/371745465_456499518.mp3?filename=Dadju%20feat.%20Ma%C3%AEtre%20Gims-Par%20amour.mp3",
                "https://download.я.wiki/cache/1/520/371745442_456499551.mp3?filename=Dadju-Bob%20Marley.mp3",
                "https://download.я.wiki/cache/3/44e/371745455_456489046.mp3?filename=Dadju-J%26%23039%3Bai%20dit%20non.mp3",
                "https://download.я.wiki/cache/3/677/371745456_456499769.mp3?filename=Dadju-D%C3%A9j%C3%A0%20trouv%C3%A9.mp3",
                "https://download.я.wiki/cache/2/132/371745439_456499406.mp3?filename=Dadju-Seconde%20chance.mp3",
                "https://download.я.wiki/cache/3/4a5/371745429_456494435.mp3?filename=Dadju-Intuition.mp3",
                "https://download.я.wiki/cache/1/0f7/474499312_456286169.mp3?filename=MHD%20feat.%20Dadju-B%C3%A9b%C3%A9.mp3",
                "https://download.я.wiki/cache/3/0f1/371745466_456500327.mp3?filename=Dadju%20feat.%20Alonzo%2C%20Ma%C3%AEtre%20Gims-Ma%20fiert%C3%A9.mp3",
                "https://download.я.wiki/cache/3/1f3/371745439_456499407.mp3?filename=Dadju%20feat.%20Niska-Sous%20contr%C3%B4le.mp3",
                "https://download.я.wiki/cache/2/6b7/371745438_456499876.mp3?filename=Dadju%20feat.%20KeBlack%2C%20Fally%20Ipupa-Trouvez-la%20moi.mp3",
                "https://download.я.wiki/cache/3/1a5/371745469_456498584.mp3?filename=Dadju-Lionne.mp3",
                "https://download.я.wiki/cache/1/36f/474499144_456347962.mp3?filename=Dadju%20feat.%20Ma%C3%AEtre%20Gims-Par%20amour.mp3",
                "https://download.я.wiki/cache/4/8fe/371745464_456239380.mp3?filename=Ma%C3%AEtre%20Gims%20feat.%20Dadju-Sans%20r%C3%A9tro.mp3",
                "https://download.я.wiki/cache/2/0a2/474499221_456350525.mp3?filename=Lynda%20feat.%20Dadju-Adieu.mp3",
                "https://download.я.wiki/cache/4/6c3/371745430_456496846.mp3?filename=Dadju-Comme%20si%20de%20rien%20n%26%23039%3B%C3%A9tait.mp3",
                "https://download.я.wiki/cache/4/5ee/474499321_456287434.mp3?filename=Dadju-Mafuzzy%20Style.mp3",
                "https://download.я.wiki/cache/2/20f/474499197_456288704.mp3?filename=Dadju-Tu%20n%26%23039%3Bes%20pas%20moi.mp3",
                "https://download.я.wiki/cache/4/48c/371745440_456499978.mp3?filename=Dadju-Monica.mp3",
                "https://download.я.wiki/cache/4/adb/474499291_456354722.mp3?filename=Landy%20feat.%20Dadju-Muerte.mp3",
                "https://download.я.wiki/cache/3/f0b/371745468_456500156.mp3?filename=Dadju-D%C3%A9j%C3%A0%20donn%C3%A9.mp3",
                "https://download.я.wiki/cache/4/d24/371745468_456500155.mp3?filename=Dadju-Oublie-le.mp3",
                "https://download.я.wiki/cache/1/f9e/474499155_456397415.mp3?filename=Dadju-Ma%20Woman.mp3",
                "https://download.я.wiki/cache/3/281/474499181_456391089.mp3?filename=Dadju-Ma%20vie.mp3",
                "https://download.я.wiki/cache/3/aa7/474499183_456274857.mp3?filename=Dadju-Christina.mp3",
                "https://download.я.wiki/cache/2/2e8/474499282_456396613.mp3?filename=Dadju-Je%20ne%20t%26%23039%3Baime%20plus.mp3",
                "https://download.я.wiki/cache/2/6c3/371745435_456500481.mp3?filename=Dadju%20feat.%20S.Pri%20Noir-Jenny.mp3",
                "https://download.я.wiki/cache/4/0d3/474499123_456396558.mp3?filename=Dadju-Bobo%20au%20c%C5%93ur.mp3",
                "https://download.я.wiki/cache/3/f42/371745435_456543734.mp3?filename=Dry%20feat.%20Dadju-Tant%20pis.mp3",
                "https://download.я.wiki/cache/1/cc8/371745430_456499493.mp3?filename=Dadju-Gentleman%202.0.mp3",
                "https://download.я.wiki/cache/1/55c/371745455_456498456.mp3?filename=Black%20M%20feat.%20Dadju-Tout%20se%20passe%20apr%C3%A8s%20minuit.mp3",
                "https://download.я.wiki/cache/1/895/474499230_456403481.mp3?filename=Dadju%20feat.%20Gaz%20Mawete-Mwasi%20Ya%20Congo.mp3",
                "https://download.я.wiki/cache/3/c98/371745460_456499430.mp3?filename=Dadju-%23PTD.mp3",
                "https://download.я.wiki/cache/4/b36/474499180_456397301.mp3?filename=Dadju-Papa.mp3",
                "https://download.я.wiki/cache/3/83b/474499251_456348677.mp3?filename=Dadju%20feat.%20Franglish-Django.mp3"
        };
    }

    private void generateLinks(){
        // A new list is built on each call, so a rebuild after a download replaces every entry
        // rather than appending.
        surahUrlsList = new ArrayList<>();

        position = 0;
        // The bound of 38 is fixed, so the name arrays and surahLinks must each hold at least 38
        // entries or this throws out of bounds. Example: for i = 1, position is 0; if eng(arb).mp3
        // exists in the download folder its absolute path is added, otherwise surahLinks[0].
        for(int i=1 ; i<=38 ; i++){
            position = i-1;
            if(FileManager.isFileDownloaded(surahNamesEng[position]+"("+surahNamesArb[position]+").mp3")){
                surahUrlsList.add(
                        new File(FileManager.getDownloadFolder(), surahNamesEng[position]+"("+surahNamesArb[position]+").mp3")
                                .getAbsolutePath());
            }else{
                surahUrlsList.add(surahLinks[position]);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no return here, so after onBackPressed the call still falls through to super
        // below.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }

        if(item.getItemId() == R.id.action_facebook){
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/sample-page-100000000000000/"));
            startActivity(facebookIntent);
        }else if(item.getItemId() == R.id.action_rate_us){
            try {
                // Opens the store page for this package. When no app handles the market scheme,
                // startActivity throws and a toast is shown instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
            }catch (Exception e){
                Toast.makeText(this, "Google play not installed", Toast.LENGTH_SHORT).show();
            }
        }else if(item.getItemId() == R.id.action_share){
            shareIt();

        }else if(item.getItemId()==R.id.action_other_aps){
            Intent otherAps = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=sample+developer"));
            startActivity(otherAps);
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareIt() {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // NEW_DOCUMENT lets the chosen share target open as its own entry in the recent tasks
        // list.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // The shared text is the store link built from this app's package name.
        String shareBody = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
        String shareSub = "Share " + getResources().getString(R.string.app_name);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share link!"));
    }

    /**
     * Short toast used by the receiver for boundary and error messages.
     */
    private void print(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * One receiver serves both registrations: the local next and previous actions, and the system
     * download-complete broadcast, told apart by action.
     */
    private final BroadcastReceiver mBroadcastReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Actions are compared ignoring case here, while the download action below uses exact
            // equals.
            if(action.equalsIgnoreCase("action_next")){
                try{
                    // Advances only while a later track exists. With 38 entries, index 36 moves to
                    // 37, and at 37 the toast is shown instead.
                    if(MediaPlayerService.currentStationIndex < surahUrlsList.size() - 1){
                        MediaPlayerService.currentStationIndex++;
                        String name = surahNamesEng[MediaPlayerService.currentStationIndex] + "(" + surahNamesArb[MediaPlayerService.currentStationIndex] + ")";
                        // The service is told to play the new track directly, and totalVersus is
                        // updated afterward from the same index.
                        MediaPlayerService.startAction(MainActivity.this, "action_play", name,
                                surahUrlsList.get(MediaPlayerService.currentStationIndex));
                        MediaPlayerService.totalVersus = surahTotalVersus[MediaPlayerService.currentStationIndex];
                    }else {
                        print("This is the last Music");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    print("Unable to process request");
                }
            }else if(action.equalsIgnoreCase("action_previous")){
                try{
                    // Steps back only above zero; at index 0 a toast is shown instead.
                    if(MediaPlayerService.currentStationIndex > 0){
                        MediaPlayerService.currentStationIndex--;
                        String name = surahNamesEng[MediaPlayerService.currentStationIndex] + "(" + surahNamesArb[MediaPlayerService.currentStationIndex] + ")";
                        MediaPlayerService.startAction(MainActivity.this, "action_play", name,
                                surahUrlsList.get(MediaPlayerService.currentStationIndex));
                        MediaPlayerService.totalVersus = surahTotalVersus[MediaPlayerService.currentStationIndex];
                    }else{
                        print("This is the first Surah");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    print("Unable to process request");
                }
            }else if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                try {
                    // A finished download may match a track's file name, so rebuilding swaps that
                    // entry from the remote link to the local path.
                    generateLinks();
                    if(adapter!=null){
                        // Redraws the rows so their state reflects the new download.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered in onCreate with this manager and with the activity.
        // Unregistering here keeps broadcasts from reaching a destroyed activity.
        if(broadcastManager !=null){
            broadcastManager.unregisterReceiver(mBroadcastReceiver);
            unregisterReceiver(mBroadcastReceiver);
        }
        // The interstitial and its listener hold this activity until destroyed.
        interstitialAd.destroy();
        appRunning = false;
    }
}
