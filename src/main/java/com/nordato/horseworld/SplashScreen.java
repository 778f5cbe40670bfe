/*
 * Decides at launch, from a Firebase Remote Config value, whether to open the web view screen or
 * the dashboard. Fetching is forced fresh (zero minimum interval, local values reset), then
 * fetchAndActivate runs. Cancel or failure opens the dashboard. A successful fetch with a
 * non-empty value turns off ads through Constants.showAds, stores the value as the endpoint and
 * opens WebviewActivity when online. setNotification runs straight away in onCreate, without
 * waiting for the fetch, and may open a link from the launch intent extras.
 */
package com.nordato.horseworld;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class SplashScreen extends AppCompatActivity {
    private FirebaseRemoteConfig frc;
    private FirebaseRemoteConfigSettings frcs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before any content is set; this activity never
        // calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        frc = FirebaseRemoteConfig.getInstance();
        // An interval of 0 lets every launch fetch from the server instead of reusing values
        // cached by an earlier fetch.
        frcs = new FirebaseRemoteConfigSettings.Builder().
                setMinimumFetchIntervalInSeconds(0L).
                build();
        frc.setConfigSettingsAsync(frcs);
        // Clears previously fetched and activated values, so a value from an earlier launch is not
        // the one read below.
        frc.reset();
        frc.fetchAndActivate().
                addOnCanceledListener(this::navigateToApp).
                addOnFailureListener(e -> navigateToApp()).
                addOnCompleteListener(this, task -> {
                    if (!task.isSuccessful()) return; // the failure or cancel listener has opened the app
                    try {
                        if (!frc.getString(Constants.KEY_FIREBASE_REMOTE_CONFIG).equalsIgnoreCase("")) {
                            Constants.showAds = false;
                            if (frc.getString(Constants.KEY_FIREBASE_REMOTE_CONFIG).startsWith("http")) {
                                Constants.setEndpoint(this, frc.getString(Constants.KEY_FIREBASE_REMOTE_CONFIG));
                            } else {
                                Constants.setEndpoint(this, "https://" + frc.getString(Constants.KEY_FIREBASE_REMOTE_CONFIG));
                            }
                            if (Constants.isConnectedToInternet(SplashScreen.this)) {
                                startActivity(new Intent(SplashScreen.this, WebviewActivity.class));
                                finish();
                            } else {
                                // Offline, only the toast is shown and the splash stays open; this
                                // branch neither finishes nor retries.
                                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            navigateToApp();
                        }
                    } catch (Exception ignored) {
                        // Any exception while reading the value or storing the endpoint falls back
                        // to the dashboard.
                        navigateToApp();
                    }
                });
        setNotification();
    }

    /**
     * Shared exit used by the cancel, failure, empty-value and exception paths; finish() removes
     * the splash from the back stack.
     */
    public void navigateToApp() {
        startActivity(new Intent(SplashScreen.this, DashboardActivity.class));
        finish();
    }

    /**
     * Acts only when action_id equals "1" (case-insensitive) and the deeplink extra is an http or
     * https URL. Chrome is tried first; if starting it throws, for example because it is not
     * installed, the same URL is sent without a package so the system picks a handler.
     */
    private void setNotification() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String action_id = bundle.getString("action_id");
            String action_url = bundle.getString("deeplink");
            if (action_id != null) {
                if (action_id.equalsIgnoreCase("1") && isWebUrl(action_url)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(action_url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setPackage("com.android.chrome");
                    try {
                        startActivity(i);
                    } catch (Exception ignored) {
                        i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setData(Uri.parse(action_url));
                        startActivity(i);
                    }
                }
            }
        }
    }

    static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
