// Stand-in for the Appodeal ads SDK (not served here): it fetches no ads, it only keeps which ad types
// the app set up.
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {
    private static int adTypes;

    public static void initialize(Activity activity, String key, int types) {
        adTypes = types;
    }

    public static boolean isLoaded(int adType) {
        return (adTypes & adType) != 0;
    }

    public static boolean show(Activity activity, int adType) {
        return isLoaded(adType);
    }

    public static void setBannerViewId(int id) {
    }
}
