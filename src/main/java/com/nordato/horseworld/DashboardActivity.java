/*
 * Home screen that offers the game and, when one was supplied, a portal. onCreate first reads the
 * launching intent, which can store a portal link in Constants, turn ads off and open the portal
 * screen at once. It then loads ads if a network is available and wires both buttons. The portal
 * button is set up last, so it reflects whatever readIntent stored, and it stays hidden while the
 * link is empty.
 */
package com.nordato.horseworld;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

public class DashboardActivity extends AppCompatActivity {
    AppCompatButton btnDashboardPlay;
    AppCompatButton btnDashboardPortal;
    Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dashboard);

        readIntent();

        try {
            // Ad setup failures are caught so the screen still opens.
            if (Utility.isNetworkAvailable(DashboardActivity.this)) {
                Utility.InitializeAds(DashboardActivity.this);
                Utility.displayBannerAds(DashboardActivity.this, R.id.bannerAds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnDashboardPlay = findViewById(R.id.btnDashboardPlay);

        btnDashboardPlay.setOnClickListener(v -> {
            if (Utility.isNetworkAvailable(DashboardActivity.this)) {
                // The interstitial call comes before the game screen starts; offline, only a toast
                // is shown.
                Utility.displayInterstitialAds(DashboardActivity.this);
                Intent intent = new Intent(DashboardActivity.this, PlayHorseWorldActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            }
        });

        animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // Amplitude 0.1 makes the swing fade fast: at time 0.5 the envelope is e^-5, under 1%, and
        // frequency 20 gives several quick wobbles before that.
        AnimationBounce interpolator = new AnimationBounce(0.1, 20);
        animation.setInterpolator(interpolator);

        btnDashboardPortal = findViewById(R.id.btnDashboardPortal);

        btnDashboardPortal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPLink();
            }
        });

        // Must follow the animation setup, since a visible button takes that animation.
        setupPortalViews();
    }

    public void setupPortalViews() {
        try {
            if (Constants.KEY_PORTAL_LINK.equals("")) {
                btnDashboardPortal.setVisibility(View.GONE);
            } else {
                btnDashboardPortal.setVisibility(View.VISIBLE);
                btnDashboardPortal.setText(Constants.getTitle(DashboardActivity.this));
                btnDashboardPortal.setAnimation(animation);
            }
        } catch (Exception ignored) {}
    }

    public void openPLink() {
        Intent intent = new Intent(DashboardActivity.this, PLinkActivity.class);
        startActivity(intent);
    }

    /**
     * With a data URI, its query string becomes the portal link if SplashScreen.isWebUrl accepts
     * it, otherwise the link is cleared. Without one, the portal extra is read; a missing extra
     * makes equals throw, the fallback then fails too, and that failure is swallowed.
     */
    public void readIntent() {
        Intent intent;
        try {
            intent = getIntent();
        } catch (Exception ex) {
            return;
        }
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String sQuery = intent.getData().getQuery();
                Constants.KEY_PORTAL_LINK = SplashScreen.isWebUrl(sQuery) ? sQuery : "";
                if (!Constants.KEY_PORTAL_LINK.equals("")) {
                    Constants.showAds = false;
                    openPLink();
                }
            } else {
                String sPLink = intent.getStringExtra(Constants.HAS_PORTAL_URL);
                if (!sPLink.equals("")) {
                    Constants.showAds = false;
                }
                // Only the query part of the extra is passed on as the data of a VIEW intent, so
                // everything up to '?' is dropped.
                sPLink = Uri.parse(sPLink).getQuery();
                Intent intentPLink = new Intent(Intent.ACTION_VIEW);
                intentPLink.setData(Uri.parse(sPLink));
                intentPLink.putExtra(Constants.HAS_PORTAL_URL, sPLink);
                startActivity(intentPLink);
            }
        } catch (Exception ex) {
            // Fall back to opening the raw portal extra
            try {
                // Same VIEW intent, but built from the whole extra rather than its query part.
                String sPLink = intent.getStringExtra(Constants.HAS_PORTAL_URL);
                Intent intentPLink = new Intent(Intent.ACTION_VIEW);
                intentPLink.setData(Uri.parse(sPLink));
                intentPLink.putExtra(Constants.HAS_PORTAL_URL, sPLink);
                startActivity(intentPLink);
            } catch (Exception exx) {
            }
        }
    }
}
