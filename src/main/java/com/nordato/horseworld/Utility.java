/*
 * Static helpers for network checks and Appodeal ads. Every ad call is gated on Constants.showAds,
 * which SplashScreen sets to false when a remote endpoint is configured. ADS_COUNTER is
 * process-wide state that spaces interstitials across calls from any activity.
 */
package com.nordato.horseworld;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.appodeal.ads.Appodeal;

public class Utility {
    public static final String ADS_ID = "YOUR_APPODEAL_APP_KEY";
    /**
     * Counts interstitial requests since the last show attempt.
     */
    public static int ADS_COUNTER = 0;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True while the active network is connected or still connecting; false when there is no
        // ConnectivityManager or no active network.
        return (connectivityManager != null) && (connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    public static void InitializeAds(Activity context) {
        if (Constants.showAds) {
            // Appodeal ad type flags
            Appodeal.initialize(context, ADS_ID, 132);
        }
    }

    public static void displayInterstitialAds(Activity context) {
        try {
            if (Constants.showAds) {
                ADS_COUNTER++;


                // Calls 1 and 2 only increment. Call 3 shows the ad if one is loaded and resets
                // the count to 0, so an ad that is not ready still restarts the cycle.
                if (ADS_COUNTER == 3) {
                    int AD_TYPE = 128;
                    if (Appodeal.isLoaded(AD_TYPE)) {
                        Appodeal.show(context, AD_TYPE);
                    }
                    ADS_COUNTER = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void displayBannerAds(Activity context, int id) {
        try {
            if (Constants.showAds) {
                // The banner view id is set before show, so the banner goes into that view.
                Appodeal.setBannerViewId(id);
                Appodeal.show(context, 64);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
