/*
 * Holds app-wide state and helpers that the activities share. The static portal link and showAds
 * flag are set from an incoming intent, and getTitle reads the link back. A private
 * SharedPreferences file keeps the per-install user id and the endpoint, and
 * generateStreetMafiaLink joins both with attribution data.
 */
package com.nordato.horseworld;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.Util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.UUID;

public class Constants {
    public static final String KEY_FIREBASE_REMOTE_CONFIG = "horseworld";
    public static final String KEY_HORSE_LINK = "https://games.example/html5/index.html";
    public static final String KEY_CONFIG_VALUE = "config_value";
    public static final String KEY_USER_UUID = "user_uuid";
    public static final String KEY_PREFERENCE = "worldhorse";
    /**
     * Mutable; an empty string means there is no portal link, which is how callers test for one.
     */
    public static String KEY_PORTAL_LINK = "";
    public static final String HAS_PORTAL_URL = "isPortal";
    public static boolean showAds = true;

    /**
     * Falls back to the app name only when decoding or parsing throws; otherwise the sName query
     * parameter of the decoded link is returned.
     */
    public static String getTitle(Context mContext) {
        String sTitle = mContext.getString(R.string.app_name);
        try {
            sTitle = Uri.parse(URLDecoder.decode(KEY_PORTAL_LINK, "UTF-8")).getQueryParameter("sName");
        } catch (Exception e) {
        }
        return sTitle;
    }

    /**
     * Created once and stored, so later calls return the saved value; an empty stored string
     * counts as missing.
     */
    public static String generateUserUUID(Context mContext){
        String sUUid = getUserUUID(mContext);
        if (sUUid == null || sUUid.isEmpty()){
            sUUid = Util.md5(UUID.randomUUID().toString() + new Date().getTime());
            setUserUUID(mContext, sUUid);
        }
        return sUUid;
    }

    public static String generateStreetMafiaLink(Context mContext){
        String link = "";
        try {
            // For example the app id, a dash, then the stored user id; this text is Base64 encoded
            // before use.
            String sRefe = BuildConfig.APPLICATION_ID + "-" + generateUserUUID(mContext);
            byte[] data = sRefe.getBytes("UTF-8");
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            // Result shape: endpoint, '?', the Base64 text, ';2;', then the URL-encoded
            // attribution; if the attribution step throws, the link keeps only this part.
            link = getEndpoint(mContext) + "?"+ base64 + ";2;" ;

            link += URLEncoder.encode(Adjust.getAttribution().toString(), "utf-8");
        } catch (Exception e) {
        }
        return link;
    }

    /**
     * A null context is ignored silently; apply() writes to disk in the background.
     */
    public static void setUserUUID(Context mContext, String sUUid){
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_USER_UUID, sUUid);
            editor.apply();
        }
    }

    /**
     * Returns an empty string, not null, when no id has been saved.
     */
    public static String getUserUUID(Context mContext){
        SharedPreferences preferences = mContext.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString(KEY_USER_UUID, "");
    }


    public static void setEndpoint(Context mContext, String endpoint){
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_CONFIG_VALUE, endpoint);
            editor.apply();
        }
    }

    public static String getEndpoint(Context mContext){
        SharedPreferences preferences = mContext.getSharedPreferences(KEY_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString(KEY_CONFIG_VALUE, "");
    }

    public static boolean isConnectedToInternet(Context mContext) {
        // Get the Connectivity Manager
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (connectivityManager != null) {
            NetworkInfo[] aNetworkInfo = connectivityManager.getAllNetworkInfo();

            // True as soon as any one network reports CONNECTED; false when none do or the manager
            // is unavailable.
            for (NetworkInfo networkInfo : aNetworkInfo) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}
