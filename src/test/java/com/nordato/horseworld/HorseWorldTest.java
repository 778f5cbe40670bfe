package com.nordato.horseworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appodeal.ads.Appodeal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HorseWorldTest {
    private static final String PORTAL = "https://portal.example/play?sName=Stable";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work then runs inline on the calling thread, so its results are in place once
        // the main looper has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        System.clearProperty("remote.config");
        // These static fields outlive a single test, so each one is put back before every test:
        // ads on, no portal link and an ad counter of zero.
        Constants.showAds = true;
        Constants.KEY_PORTAL_LINK = "";
        Utility.ADS_COUNTER = 0;
        Appodeal.initialize(null, null, 0);
    }

    // Job 1: launch and the remote-config parameter
    @Test
    public void launchWithConfigValueOpensWebAppAtEndpoint() throws Exception {
        remoteConfig("horseworld=portal.example/app");
        launch();
        assertEquals("https://portal.example/app", Constants.getEndpoint(app));
        assertFalse(Constants.showAds);
        assertEquals(WebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void launchKeepsHttpValueAndAsksForConnectionOffline() throws Exception {
        // An explicit http value is expected to stay as it is, and with no network the launch
        // shows a toast instead of starting a screen.
        remoteConfig("horseworld=http://portal.example/app");
        offline();
        launch();
        assertEquals("http://portal.example/app", Constants.getEndpoint(app));
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void failedFetchOrEmptyValueOpensDashboard() throws Exception {
        // No remote.config property is set here, so the fetch fails and the Dashboard is expected.
        launch();
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Checks that the launch started exactly one screen.
        assertNull(nextStarted());
        // An empty value reaches the app as "" through getString, and it must lead to the same
        // Dashboard with ads still on.
        remoteConfig("horseworld=");
        clearStarted();
        launch();
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(Constants.showAds);
    }

    // Job 2: notification at launch
    @Test
    public void notificationOpensWebAddressInChromeElseAnyViewer() {
        // Only action_id "1" together with an https deeplink is expected to open anything.
        Intent notification = new Intent().putExtra("action_id", "1").putExtra("deeplink", "https://news.example/a");
        launch(notification);
        // The first launch runs without activity checking, so the Chrome-targeted intent is
        // recorded even though Chrome is not installed.
        Intent chrome = startedView();
        assertEquals("com.android.chrome", chrome.getPackage());
        assertEquals(Uri.parse("https://news.example/a"), chrome.getData());

        // From here, starting an intent that no registered activity resolves throws, so the Chrome
        // intent fails and the app must fall back to an intent without a package. The viewer
        // registered below is what that fallback resolves to.
        shadowOf(app).checkActivities(true);
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        launch(notification);
        Intent any = startedView();
        assertNull(any.getPackage());
        assertEquals(Uri.parse("https://news.example/a"), any.getData());
    }

    @Test
    public void notificationWithOtherIdOrAddressOpensNothing() {
        launch(new Intent().putExtra("action_id", "2").putExtra("deeplink", "https://news.example/a"));
        launch(new Intent().putExtra("action_id", "1").putExtra("deeplink", "market://details?id=x"));
        // startedView drains both launches' intents, so any ACTION_VIEW intent from either launch
        // would fail this check.
        assertNull(startedView());
    }

    // Job 3: Dashboard Play
    @Test
    public void playOpensGameScreenWithNetworkElseToast() {
        DashboardActivity dashboard = start(DashboardActivity.class, null);
        // Robolectric starts with a connected network, so Play opens the game screen and counts
        // one ad event.
        dashboard.findViewById(R.id.btnDashboardPlay).performClick();
        assertEquals(PlayHorseWorldActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, Utility.ADS_COUNTER);

        offline();
        dashboard.findViewById(R.id.btnDashboardPlay).performClick();
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    // Job 4: portal button
    @Test
    public void portalButtonHiddenWithoutLinkAndBouncesWithTitleWithOne() {
        assertEquals(View.GONE, start(DashboardActivity.class, null).findViewById(R.id.btnDashboardPortal).getVisibility());

        // The sName query parameter of this link, "Stable", is expected as the button text.
        Constants.KEY_PORTAL_LINK = PORTAL;
        DashboardActivity dashboard = start(DashboardActivity.class, null);
        View portal = dashboard.findViewById(R.id.btnDashboardPortal);
        assertEquals(View.VISIBLE, portal.getVisibility());
        assertEquals("Stable", dashboard.btnDashboardPortal.getText().toString());
        assertTrue(portal.getAnimation().getInterpolator() instanceof AnimationBounce);
        portal.performClick();
        assertEquals(PLinkActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // Job 5: deep links into the Dashboard
    @Test
    public void schemeDeepLinkKeepsPortalLinkAndOpensPortal() {
        // The link's query is the whole portal address, so the Dashboard is expected to store
        // PORTAL itself as the portal link.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("horseworld://open?" + PORTAL));
        deepLink.addCategory(Intent.CATEGORY_BROWSABLE);
        // The target comes from the manifest's intent filters, which must accept the horseworld
        // scheme for a BROWSABLE view intent.
        ComponentName target = deepLink.resolveActivity(app.getPackageManager());
        assertEquals(DashboardActivity.class.getName(), target.getClassName());
        start(DashboardActivity.class, deepLink.setComponent(target));
        assertEquals(PORTAL, Constants.KEY_PORTAL_LINK);
        assertFalse(Constants.showAds);
        assertEquals(PLinkActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A query that is not a link clears the stored portal link, and nothing is started.
        start(DashboardActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("horseworld://open?page=2")));
        assertEquals("", Constants.KEY_PORTAL_LINK);
        assertNull(nextStarted());
    }

    @Test
    public void portalExtraHandsOnItsQueryElseTheRawExtra() {
        // For a horseworld link the test expects the query (PORTAL) as the view data. For the
        // mailto extra below it expects the raw extra.
        start(DashboardActivity.class, new Intent().putExtra(Constants.HAS_PORTAL_URL, "horseworld://open?" + PORTAL));
        assertFalse(Constants.showAds);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(PORTAL), view.getData());

        clearStarted();
        start(DashboardActivity.class, new Intent().putExtra(Constants.HAS_PORTAL_URL, "mailto:ride@horse.example"));
        assertEquals(Uri.parse("mailto:ride@horse.example"), nextStarted().getData());
    }

    // Job 6: game screen
    @Test
    public void gameScreenLoadsGameStepsBackAndCountsClosing() {
        ActivityController<PlayHorseWorldActivity> game = Robolectric.buildActivity(PlayHorseWorldActivity.class).setup();
        // Flushes work the screen posted during setup, such as the WebView load.
        idle();
        WebView web = game.get().findViewById(R.id.playHorseWorld);
        assertEquals(Constants.KEY_HORSE_LINK, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, game.get().findViewById(R.id.layoutConnection).getVisibility());

        // While the WebView can go back, the back key must step back in it rather than finish the
        // screen.
        shadowOf(web).setCanGoBack(true);
        back(game.get());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(game.get().isFinishing());
        shadowOf(web).setCanGoBack(false);
        back(game.get());
        assertTrue(game.get().isFinishing());
        // Closing the game screen is expected to count one ad event.
        game.destroy();
        assertEquals(1, Utility.ADS_COUNTER);
    }

    @Test
    public void offlineScreensShowConnectionPanelUntilTryAgainFindsNetwork() {
        offline();
        // All three screens share the ids layoutConnection and playHorseWorld, so one loop checks
        // the offline layout of each.
        for (Class<? extends Activity> screen : new Class[]{PlayHorseWorldActivity.class, PLinkActivity.class, WebviewActivity.class}) {
            Activity activity = start(screen, null);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutConnection).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.playHorseWorld).getVisibility());
        }
        PlayHorseWorldActivity game = start(PlayHorseWorldActivity.class, null);
        // Arguments: connected Wi-Fi with subtype 0, available and connected, so the next
        // connectivity check finds a network.
        connectivity().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        game.findViewById(R.id.btnTryAgain).performClick();
        idle();
        assertEquals(View.GONE, game.findViewById(R.id.layoutConnection).getVisibility());
        assertEquals(Constants.KEY_HORSE_LINK, shadowOf((WebView) game.findViewById(R.id.playHorseWorld)).getLastLoadedUrl());
    }

    // Job 7: portal screen
    @Test
    public void portalScreenLoadsLinkUnderTitleAndUpCloses() {
        Constants.KEY_PORTAL_LINK = PORTAL;
        PLinkActivity portal = start(PLinkActivity.class, null);
        assertEquals(PORTAL, shadowOf((WebView) portal.findViewById(R.id.playHorseWorld)).getLastLoadedUrl());
        assertEquals("Stable", portal.getSupportActionBar().getTitle().toString());
        // Selecting the home (up) item must finish the portal screen.
        shadowOf(portal).clickMenuItem(android.R.id.home);
        assertTrue(portal.isFinishing());
    }

    // Job 8: web app screen
    @Test
    public void webAppLoadsEndpointLinkAndRoutesLinks() {
        Constants.setEndpoint(app, "https://portal.example/app");
        WebviewActivity web = start(WebviewActivity.class, null);
        String url = shadowOf(web.playHorseWorld).getLastLoadedUrl();
        String reference = new String(Base64.decode(url.substring(url.indexOf('?') + 1, url.indexOf(";2;")), Base64.DEFAULT));
        assertTrue(url.startsWith("https://portal.example/app?"));
        assertEquals("com.nordato.horseworld-" + Constants.getUserUUID(app), reference);
        assertTrue(url.endsWith(";2;"));
        // Back on this screen is expected to keep it open.
        web.onBackPressed();
        assertFalse(web.isFinishing());

        WebViewClient client = shadowOf(web.playHorseWorld).getWebViewClient();
        // false lets the WebView load an https page itself. A horseworld link is instead handed to
        // a view intent and the screen closes.
        assertFalse(client.shouldOverrideUrlLoading(web.playHorseWorld, "https://portal.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(web.playHorseWorld, "horseworld://open?" + PORTAL));
        assertEquals(Uri.parse("horseworld://open?" + PORTAL), nextStarted().getData());
        assertTrue(web.isFinishing());
        // Any other scheme is expected to go to the Dashboard with the raw address in the
        // "isPortal" extra.
        client.shouldOverrideUrlLoading(web.playHorseWorld, "market://details?id=x");
        Intent dashboard = nextStarted();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("market://details?id=x", dashboard.getStringExtra("isPortal"));
    }

    @Test
    public void webAppLoadErrorHandsAddressToViewer() {
        Constants.setEndpoint(app, "https://portal.example/app");
        WebviewActivity web = start(WebviewActivity.class, null);
        WebViewClient client = shadowOf(web.playHorseWorld).getWebViewClient();
        // An error on a subresource (not the main frame) is expected to be ignored.
        client.onReceivedError(web.playHorseWorld, request("https://ads.example/banner.png", false), null);
        assertNull(nextStarted());
        assertFalse(web.isFinishing());
        // A host-lookup failure on the main frame hands its address to a view intent and closes
        // the screen.
        client.onReceivedError(web.playHorseWorld, request("https://portal.example/down", true), hostLookupError());
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("https://portal.example/down"), viewer.getData());
        assertTrue(web.isFinishing());
    }

    // Job 9: user id
    @Test
    public void userIdIsMadeOnceAndKept() {
        String id = Constants.generateUserUUID(app);
        // 32 lowercase hex digits. A second call must return the same id, which is stored under
        // "user_uuid" in the "worldhorse" preferences.
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, Constants.generateUserUUID(app));
        assertEquals(id, app.getSharedPreferences("worldhorse", Context.MODE_PRIVATE).getString("user_uuid", null));
    }

    // Job 10: ads
    @Test
    public void adsStartWithNetworkAndShowInterstitialEveryThirdEvent() {
        DashboardActivity dashboard = start(DashboardActivity.class, null);
        // Starting the Dashboard with a network is expected to initialize ads with a type mask
        // that includes 128.
        assertTrue(Appodeal.isLoaded(128));
        dashboard.findViewById(R.id.btnDashboardPlay).performClick();
        dashboard.findViewById(R.id.btnDashboardPlay).performClick();
        assertEquals(2, Utility.ADS_COUNTER);
        // The third event resets the counter from 2 to 0, which is when the interstitial is due.
        dashboard.findViewById(R.id.btnDashboardPlay).performClick();
        assertEquals(0, Utility.ADS_COUNTER);
    }

    @Test
    public void adsOffDoNothing() {
        // With ads off, the Dashboard must neither initialize Appodeal nor count events.
        Constants.showAds = false;
        start(DashboardActivity.class, null).findViewById(R.id.btnDashboardPlay).performClick();
        assertFalse(Appodeal.isLoaded(128));
        assertEquals(0, Utility.ADS_COUNTER);
    }

    private void remoteConfig(String properties) throws Exception {
        File file = File.createTempFile("remote", ".properties");
        file.deleteOnExit();
        Files.writeString(file.toPath(), properties);
        System.setProperty("remote.config", file.getPath());
    }

    private void launch() {
        launch(new Intent());
    }

    private void launch(Intent extras) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // putExtras copies the given intent's extras onto the manifest's launcher intent, as if a
        // notification had launched the app.
        start(SplashScreen.class, intent.putExtras(extras));
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs the create, start and resume steps, and idle then runs what those steps
        // posted to the main looper.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly, so the screen's own back-key handling runs without a window
        // dispatching the event.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void offline() {
        // Both steps are needed: clearing the networks and dropping the active network info.
        connectivity().clearAllNetworks();
        connectivity().setActiveNetworkInfo(null);
    }

    private ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private Intent nextStarted() {
        // Pops the oldest intent started through the application and returns null once none are
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent startedView() {
        // Intents that are not ACTION_VIEW are consumed and dropped, so later nextStarted calls do
        // not see them.
        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    private void clearStarted() {
        shadowOf(app).clearNextStartedActivities();
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal GET request. Only getUrl and isForMainFrame vary, which are the two values the
        // error handler is tested on.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static WebResourceError hostLookupError() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host not found"; }
        };
    }
}
