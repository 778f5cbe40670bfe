/*
 * Full-screen screen that plays the configured web endpoint in a WebView. initView wires a retry
 * button and starts a background CheckInternetConnection. On success that task calls loadGameView,
 * which configures the WebView and loads the link built by Constants.generateStreetMafiaLink. On
 * failure it shows the connection layout instead. The WebViewClient keeps http(s) pages inside the
 * view, sends the app's own scheme to an ACTION_VIEW intent and sends other URLs to
 * DashboardActivity. A failed main page is opened externally, and this screen then closes.
 */
package com.nordato.horseworld;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.net.InetAddress;
import java.util.Objects;

public class WebviewActivity extends AppCompatActivity {
    /**
     * Assigned in initView, which onCreate calls, so the lifecycle overrides below find it set.
     */
    WebView playHorseWorld;
    Button btnTryAgain;
    LinearLayout layoutConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_horse_world);
        try {
            // requireNonNull throws when there is no support action bar; the exception is caught
            // and only logged.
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

        // Each tap starts a new check, so repeated taps can queue several checks, and each
        // successful one calls loadGameView.
        btnTryAgain.setOnClickListener(view -> new CheckInternetConnection().execute());
        new CheckInternetConnection().execute();


    }

    public void loadGameView() {

        // Settings are reapplied and the URL reloaded on every call, which happens after each
        // successful connectivity check.
        CookieManager.getInstance().setAcceptCookie(true);
        playHorseWorld.getSettings().setJavaScriptEnabled(true);
        playHorseWorld.getSettings().setUseWideViewPort(true);
        playHorseWorld.getSettings().setLoadWithOverviewMode(true);
        playHorseWorld.getSettings().setDomStorageEnabled(true);
        playHorseWorld.getSettings().setPluginState(WebSettings.PluginState.ON);
        playHorseWorld.setWebChromeClient(new WebChromeClient());
        playHorseWorld.setVisibility(View.VISIBLE);
        playHorseWorld.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the page itself; this covers "https" too,
                // since it also starts with "http".
                if (url.startsWith("http")) {
                    return false;
                }
                try {
                    // A URL such as "<scheme>://path" opens through ACTION_VIEW and closes this
                    // screen. Any other non-http URL, such as "mailto:x", goes to
                    // DashboardActivity with the whole URL in HAS_PORTAL_URL.
                    if (url.startsWith(getString(R.string.scheme) + "://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(WebviewActivity.this, DashboardActivity.class);
                        if (url != null && !url.isEmpty()) {
                            intent.putExtra(Constants.HAS_PORTAL_URL, url);
                        } else {
                            intent.putExtra(Constants.HAS_PORTAL_URL, "");
                        }
                        startActivity(intent);
                        finish();
                    }
                    return true;
                } catch (Exception e) {
                    String query = Uri.parse(url).getQuery();
                    Intent intent = new Intent(WebviewActivity.this, DashboardActivity.class);
                    if (query != null && !query.isEmpty()) {
                        intent.putExtra(Constants.HAS_PORTAL_URL, query);
                    } else {
                        intent.putExtra(Constants.HAS_PORTAL_URL, "");
                    }
                    startActivity(intent);
                    finish();
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView v, WebResourceRequest request, WebResourceError error) {
                // When the page itself fails, hand its URL to an external viewer and close this screen
                super.onReceivedError(v, request, error);
                // Errors from sub-resources such as images are ignored; only a failed main
                // document leaves this screen.
                if (!request.isForMainFrame()) return;
                String url = request.getUrl().toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                finish();
            }
        });
        // A second connectivity check. When offline it starts another background check instead of
        // loading, and that check calls loadGameView again if it succeeds.
        if (Constants.isConnectedToInternet(this)) {
            playHorseWorld.loadUrl(Constants.generateStreetMafiaLink(WebviewActivity.this));
        } else {
            new CheckInternetConnection().execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity pause and resume to the WebView so its page is paused and resumed
        // along with the screen.
        playHorseWorld.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        playHorseWorld.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // Exceptions from destroy are swallowed so that super.onDestroy still runs.
            if (playHorseWorld != null)
                playHorseWorld.destroy();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    }


    /**
     * Inner class, so it can reach the activity's views and system services. doInBackground runs
     * off the main thread, and onPostExecute gets its result on the main thread.
     */
    public class CheckInternetConnection extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, gives false without any lookup.
            // Otherwise the result comes from a DNS lookup, and a failed lookup gives false.
            if (netInfo != null && cm.getActiveNetworkInfo().isConnected()) {
                try {
                    return (!InetAddress.getByName("google.com").equals(""));
                } catch (Exception e) {
                    return false;
                }

            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Unboxing is safe here because doInBackground only returns non-null values. True
            // hides the retry layout and loads the page; false hides the WebView and shows the
            // retry layout.
            if (aBoolean) {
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
