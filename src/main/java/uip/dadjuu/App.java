/*
 * Initializes the Audience Network ads SDK once, when the app process starts.
 */
package uip.dadjuu;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class App extends Application {
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
    }
}
