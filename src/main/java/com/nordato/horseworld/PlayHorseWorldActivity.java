/*
 * Full-screen game page that loads the fixed game URL from Constants into a WebView once a
 * background check finds a working connection. onCreate hides the title and action bar, then
 * initView starts the first check. A failed check shows a retry layout whose button starts
 * another. The WebView tracks the activity lifecycle and handles Back through its history; on
 * destroy it is cleared and released before an interstitial is requested.
 */
package com.nordato.horseworld;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.net.InetAddress;
import java.util.Objects;

public class PlayHorseWorldActivity extends AppCompatActivity {
    WebView playHorseWorld;
    Button btnTryAgain;
    LinearLayout layoutConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, as Android requires; the action bar is then hidden
        // separately.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_horse_world);

        try {
            // A null action bar throws here and is only logged.
            Objects.requireNonNull(getSupportActionBar()).hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();
    }

    public void initView() {
        btnTryAgain = findViewById(R.id.btnTryAgain);
        layoutConnection = findViewById(R.id.layoutConnection);
        playHorseWorld = findViewById(R.id.playHorseWorld);

        btnTryAgain.setOnClickListener(v -> new CheckInternetConnection().execute());
        // Each check needs a new task object because an AsyncTask instance executes once.
        new CheckInternetConnection().execute();
    }

    /**
     * Called on every successful check; JavaScript and DOM storage are enabled for the game page,
     * and cookies are accepted app-wide through the shared CookieManager.
     */
    public void loadGameView() {
        CookieManager.getInstance().setAcceptCookie(true);
        playHorseWorld.getSettings().setJavaScriptEnabled(true);
        playHorseWorld.getSettings().setUseWideViewPort(true);
        playHorseWorld.getSettings().setLoadWithOverviewMode(true);
        playHorseWorld.getSettings().setDomStorageEnabled(true);
        playHorseWorld.getSettings().setPluginState(WebSettings.PluginState.ON);
        playHorseWorld.setWebChromeClient(new WebChromeClient());
        playHorseWorld.setVisibility(View.VISIBLE);
        // With this client set, navigation stays in the WebView; the overrides just call the
        // default behavior.
        playHorseWorld.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        playHorseWorld.loadUrl(Constants.KEY_HORSE_LINK);
    }

    @Override
    public void onResume() {
        super.onResume();
        playHorseWorld.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        playHorseWorld.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns true either way, so the system never handles Back itself here.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (playHorseWorld.canGoBack()) {
                playHorseWorld.goBack();
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Blank page first, then destroy; the view must not be used after destroy.
        playHorseWorld.loadUrl("about:blank");
        playHorseWorld.destroy();

        // The interstitial is requested after the WebView is gone, when leaving the game.
        Utility.displayInterstitialAds(PlayHorseWorldActivity.this);
    }

    @SuppressLint("StaticFieldLeak")
    public class CheckInternetConnection extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            ConnectivityManager cm = (ConnectivityManager) PlayHorseWorldActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);

            // The active network is read twice; only a non-null, connected one leads on to the DNS
            // lookup, which runs here off the main thread.
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                try {
                    InetAddress ipAddr = InetAddress.getByName("google.com");
                    // An InetAddress never equals a String, so a lookup that returns gives true;
                    // one that throws gives false.
                    return !ipAddr.equals("");
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean exists) {
            super.onPostExecute(exists);
            // Visibility is set here as well as inside loadGameView; the retry layout hides on
            // success.
            if (exists) {
                playHorseWorld.setVisibility(View.VISIBLE);
                layoutConnection.setVisibility(View.GONE);
                loadGameView();
            } else {
                playHorseWorld.setVisibility(View.GONE);
                layoutConnection.setVisibility(View.VISIBLE);
            }
        }
    }
}
