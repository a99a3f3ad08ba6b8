package uip.dadjuu.AdMob;

import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import uip.dadjuu.R;

/**
 * Adds a single banner ad into a supplied container, using the ad unit id from string resources.
 */
public class AdManager {

    // The Constant for Ad Load Interval.
    public final static int AD_LOAD_INTERVAL = 60;

    Context context;

    public AdManager(Context context){
        this.context = context;
    }

    public void showAdmobBanner(LinearLayout container){

        // Instantiate an AdView view
        AdView adView = new AdView(context, context.getResources().getString(R.string.facebook_banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        // Add the adView to the ad container.
        container.addView(adView);
        // Kick the ad
        adView.loadAd();
    }

}
