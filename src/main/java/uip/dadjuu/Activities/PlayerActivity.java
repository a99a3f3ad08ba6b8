/*
 * Screen that plays one recitation through MediaPlayerService and mirrors its state. Commands go
 * to the service through the static startAction, and the screen reads the service's static fields
 * (isPlaying, isPaused, streamName, streamURL, totalVersus). It listens for the service's local
 * broadcasts (loaded, error, buffering, position, play, pause, previous, next, stop), which drive
 * the spinner, seek bar, time labels and play icon. A user drag on the seek bar goes back out as a
 * local "action_seek_to" broadcast. The download dialog's URL and file name follow the current
 * track after previous or next.
 */
package uip.dadjuu.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import uip.dadjuu.AdMob.AdManager;
import uip.dadjuu.CustomDialogs.DownloadDialog;
import uip.dadjuu.R;
import uip.dadjuu.Services.MediaPlayerService;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Filled from the intent extras in onCreate, then replaced with the service's current values
     * when a previous or next broadcast arrives.
     */
    String surahNameStr;
    String surahUrlStr;
    String surahVersusStr;

    /**
     * Keys under which callers put the extras when starting this activity.
     */
    public static final String SURAH_NAME = "surah_name";
    public static final String SURAH_URL = "surah_url";
    public static final String SURAH_VERSUS = "surah_versus";

    /**
     * The filter is built in setPlayer, and broadcastManager is set in onCreate before setPlayer
     * uses it to register the receiver.
     */
    IntentFilter filter;
    LocalBroadcastManager broadcastManager = null;

    TextView playerTime,surahDuration,surahName,surahVersus;

    ProgressBar progressBar;
    SeekBar seekBar;
    ImageButton prevBtn,playBtn,nextBtn,downloadBtn;

    DownloadDialog downloadDialog;

    //Admob
    AdManager adManager;
    LinearLayout adBanner;

    private String playerTag = "fragment_player";

    /**
     * Scratch values written by every getTimeFromSec call, so they hold whatever the last
     * formatted time produced.
     */
    int hours,minutes,seconds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        //admob
        adBanner = findViewById(R.id.banner_container);
        adManager = new AdManager(this);
        adManager.showAdmobBanner(adBanner);

        // The extras are read before initView because initView writes the name and verse count
        // into the text views.
        Intent intent = getIntent();
        surahNameStr = intent.getStringExtra(SURAH_NAME);
        surahUrlStr = intent.getStringExtra(SURAH_URL);
        surahVersusStr = intent.getStringExtra(SURAH_VERSUS);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // initView must run before setPlayer, because the receiver touches progressBar, seekBar
        // and the labels once it is registered.
        initView();
        setPlayer();

        // Update play button from the service state
        updatePlayButton(MediaPlayerService.isPlaying);

        // surahNameStr must be non-null here, since equals is called on it; a match with the
        // service's stream means this surah is already loaded.
        if(!surahNameStr.equals(MediaPlayerService.streamName)){
            // For a different surah the current stream is stopped, and the new one is played 500
            // ms later with the spinner shown until a loaded or play broadcast hides it.
            MediaPlayerService.startAction(PlayerActivity.this, "action_stop", surahNameStr, surahUrlStr);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaPlayerService.startAction(getApplicationContext(),"action_play",surahNameStr,surahUrlStr);
                    progressBar.setVisibility(View.VISIBLE);
                }
            },500);
        }else{
           // For the same surah nothing is restarted; the spinner is hidden only if the service is
           // already playing.
           if(MediaPlayerService.isPlaying){
               progressBar.setVisibility(View.GONE);
           }
        }

        // The saved file name is the surah name plus ".mp3"; the receiver later rewrites both
        // fields after previous or next.
        downloadDialog = new DownloadDialog(PlayerActivity.this,surahUrlStr,surahNameStr+".mp3");

    }


    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was set as the action bar just
        // above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        playerTime = findViewById(R.id.player_time);
        surahDuration = findViewById(R.id.surah_duration);
        surahName = findViewById(R.id.surah_name);
        surahVersus = findViewById(R.id.surah_versus);
        progressBar = findViewById(R.id.progressbar);
        seekBar = findViewById(R.id.player_seekbar);
        prevBtn = findViewById(R.id.previous_btn);
        playBtn = findViewById(R.id.playe_btn);
        nextBtn = findViewById(R.id.next_btn);
        downloadBtn = findViewById(R.id.download_btn);


        surahName.setText(surahNameStr);
        surahVersus.setText("Versus: "+surahVersusStr);

        playBtn.setOnClickListener(this);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Position broadcasts call setProgress, which also fires this callback; the
                // fromUser check keeps those updates from being sent back as seek requests.
                if (!fromUser)
                    return;
                // Progress is in seconds, because max is set to the total seconds, so dragging to
                // 90 sends "90" as the payload.
                broadcastAction("action_seek_to", i+"");

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }


    // handle onClick on buttons
    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.download_btn:
                    downloadDialog.show();
                break;

            case R.id.playe_btn:
                // The toggle depends on isPaused, not isPlaying: any state that is not paused
                // sends pause, and a paused one sends play.
                if (!MediaPlayerService.isPaused) {
                    MediaPlayerService.startAction(PlayerActivity.this, "action_pause", surahNameStr, surahUrlStr);
                } else {
                    MediaPlayerService.startAction(PlayerActivity.this, "action_play", surahNameStr, surahUrlStr);
                }
                break;

            case R.id.previous_btn:
                // The service picks the track; this screen's name and URL change only once the
                // matching broadcast arrives.
                MediaPlayerService.startAction(PlayerActivity.this, "action_previous",surahNameStr,surahUrlStr);
                break;

            case R.id.next_btn:
                MediaPlayerService.startAction(PlayerActivity.this, "action_next",surahNameStr,surahUrlStr);
                break;
        }
    }

    // unregister the receiver to prevent leaks
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(broadcastManager!=null)
            broadcastManager.unregisterReceiver(mBroadcastReceiver);

        // Any failure while dismissing the dialog is only printed, so leaving the screen goes on.
        try{
            downloadDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // The activity can also be destroyed without the back button (rotation, finish), so the
    // receiver is unregistered here too; a second unregister does nothing.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(broadcastManager!=null)
            broadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    //Create Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Handle toolbar onClicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves exactly like the back button, including unregistering the
        // receiver.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }else if(item.getItemId() == R.id.action_facebook){
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/example.page/"));
            startActivity(viewIntent);
        }else if(item.getItemId() == R.id.action_rate_us) {
            // Starting the market scheme throws when no app can handle it, and that case shows the
            // toast instead.
            try {
                Intent rate = new Intent(Intent.ACTION_VIEW);
                rate.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(rate);
            }catch (Exception e){
                Toast.makeText(this, "Google play not installed", Toast.LENGTH_SHORT).show();
            }
        }else if(item.getItemId() == R.id.action_other_aps){
            Intent otherAps = new Intent(Intent.ACTION_VIEW);
            otherAps.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
            startActivity(otherAps);
        }else if(item.getItemId() == R.id.action_share){
            shareIt();
        }

        // The superclass result is returned even for the items handled above.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Splits seconds into parts, for example 3725 gives 1 h, 2 min, 5 s and "01:02:05", while 125
     * gives "02:05" without the hour field.
     */
    public String getTimeFromSec(int seconds){
        hours = seconds / 3600;
        minutes = (seconds % 3600) / 60;
        // The field is qualified because the parameter of the same name hides it.
        PlayerActivity.this.seconds = seconds % 60;
        if(hours==0){
            return String.format("%02d",minutes)+":"+String.format("%02d",PlayerActivity.this.seconds);
        }
        return String.format("%02d",hours)+":"+String.format("%02d",minutes)+":"+String.format("%02d",PlayerActivity.this.seconds);
    }



    // Share app on any application
    private void shareIt() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
        String shareSub = "Share " + getResources().getString(R.string.app_name);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share link!"));
    }

    // Setup Broadcast because we playing surah on service with broadcast
    private void setPlayer() {

        // These must match the actions the service broadcasts; "action_seek_to" is left out, so
        // this screen's own seek broadcasts are not delivered back to it.
        filter = new IntentFilter();
        filter.addAction("action_loaded");
        filter.addAction("action_error");
        filter.addAction("action_buffering");
        filter.addAction("action_current_pos");
        filter.addAction("action_play");
        filter.addAction("action_pause");
        filter.addAction("action_previous");
        filter.addAction("action_next");
        filter.addAction("action_stop");
        broadcastManager.registerReceiver(mBroadcastReceiver, filter);
    }

    // broadcast receiver
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the position broadcast reads the payload, as the current second.
            String payload = intent.getStringExtra("action_payload");
            if (action.equalsIgnoreCase("action_loaded")) {
                progressBar.setVisibility(View.GONE);
                updatePlayButton(true);
            } else if (action.equalsIgnoreCase("action_error")) {
                updatePlayButton(false);
                Toast.makeText(context, "Unable to play", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            } else if (action.equalsIgnoreCase("action_play")) {
                // On play the spinner is hidden only if the service already reports playing;
                // otherwise it stays until loaded.
                if(MediaPlayerService.isPlaying)
                    progressBar.setVisibility(View.GONE);
                updatePlayButton(true);
            } else if (action.equalsIgnoreCase("action_pause"))
                updatePlayButton(false);
            else if (action.equalsIgnoreCase("action_stop")) {
                updatePlayButton(false);
                resetSeekbarAndTime();
            } else if (action.equalsIgnoreCase("action_current_pos")) {
                try {
                    if (payload != null) {
                        int current = Integer.parseInt(payload);
                        // A missing or non-numeric "total" makes the parse throw, which the catch
                        // below only prints; a total of -100 resets the bar and labels instead.
                        int totalSeconds = Integer.valueOf(intent.getStringExtra("total"));
                        if(totalSeconds == -100)
                            resetSeekbarAndTime();
                        else {
                            // The max is set before the progress so the new position is not
                            // clamped to an older, smaller max.
                            seekBar.setMax(totalSeconds);
                            seekBar.setProgress(current);
                            seekBar.setVisibility(View.VISIBLE);
                            String totalTime = getTimeFromSec(totalSeconds);
                            String currentTime = getTimeFromSec(current);
                            surahDuration.setText(totalTime);
                            playerTime.setText(currentTime);
                        }
                    } else
                        seekBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equalsIgnoreCase("action_previous") || action.equalsIgnoreCase("action_next")) {
                // The service's static fields are read 500 ms later, giving it time to switch to
                // the new track first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        surahNameStr = MediaPlayerService.streamName;
                        surahUrlStr = MediaPlayerService.streamURL;
                        surahVersusStr = MediaPlayerService.totalVersus;
                        surahName.setText(surahNameStr);
                        surahVersus.setText("Versus: "+surahVersusStr);

                        // Writing the dialog's fields directly makes the next download use the new
                        // track's URL and name.
                        downloadDialog.fileName = surahNameStr+".mp3";
                        downloadDialog.downloadURL = surahUrlStr;
                    }
                },500);

            } else if (action.equalsIgnoreCase("action_buffering"))
                progressBar.setVisibility(View.VISIBLE);
        }
    };

    // Handle the play button's view
    private void updatePlayButton(boolean isPlaying) {
        // The paused flag overrides the argument, so the pause icon shows only when playing is
        // requested and the service is not paused.
        if (isPlaying && !MediaPlayerService.isPaused)
            playBtn.setImageResource(R.drawable.pause);
        else
            playBtn.setImageResource(R.drawable.play);
    }

    // Reset the seekbar and the time
    private void resetSeekbarAndTime() {
        // Only the progress is cleared; the max keeps its last value until the next position
        // update.
        seekBar.setProgress(0);
        surahDuration.setText("00:00");
        playerTime.setText("00:00");
        updatePlayButton(false);
    }

    // Broadcast
    private void broadcastAction(String action, String payload) {
        // The action string names the broadcast, the payload travels as a string extra, and
        // delivery stays inside this app's local receivers.
        Intent in = new Intent(action);
        in.putExtra("action_payload",payload);
        broadcastManager.sendBroadcast(in);
    }
}
