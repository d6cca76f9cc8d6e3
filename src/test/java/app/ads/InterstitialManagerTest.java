/*
 * Robolectric tests of InterstitialManager against a local HTTP server that serves two image
 * creatives and one video file. setUp rebuilds the static ad config and clears UniSDK's static
 * display windows, counts and close time, so no earlier test can trip the strategy gate. A
 * recording proxy writes every game callback into events. The tests cover downloading each
 * placement, the codes 1101, 1102 and 1201, the enable switch, the dialog's click and close
 * handling, and the forwarding of network events.
 */
package app.ads;

import static app.TestSupport.strategy;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import app.TestSupport;
import app.ad.interstitial.AdItem;
import app.model.AdConfig;

import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.baidu.game.unisdk.UniSDK;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    /**
     * The two images differ in contents and length, so a swapped or truncated download fails the
     * byte comparisons.
     */
    private static final byte[] IMAGE_1 = {1, 2, 3};
    private static final byte[] IMAGE_2 = {4, 5, 6, 7};

    private final List<String> events = new ArrayList<>();
    private HttpServer server;
    private Activity activity;
    private InterstitialManager manager;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.serve(Map.of("/ads/a1.png", IMAGE_1, "/ads/a2.png", IMAGE_2,
                "/ads/v1.mp4", IMAGE_1));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkUtils.config = new AdConfig();
        NetworkUtils.config.placements = Arrays.asList(placement("/ads/a1.png", "https://ads.test/one"),
                placement("/ads/a2.png", "https://ads.test/two"));
        // The enable item comes first because strategySwitchedOffShowsNothing replaces index 0 to
        // switch the ad off.
        NetworkUtils.config.strategies = new ArrayList<>(Arrays.asList(strategy("interstitial", "enable", "1"),
                strategy("interstitial", "source", "topon")));
        // These are static, so without the reset a previous test's show or close could trip the
        // frequency, hourly or daily checks in UniSDK.isPassAdStrategyLimit.
        UniSDK.hourStartTime = "";
        UniSDK.dayStartTime = "";
        UniSDK.hourDisplayCount = 0;
        UniSDK.dayDisplayCount = 0;
        UniSDK.interstitialCloseTime = "";
        manager = new InterstitialManager(activity);
        // Each call is recorded as its method name plus any bracketed arguments, for example
        // onInterstitialAdLoadFailed[1101].
        manager.setListener(TestSupport.recorder(BDUniSDKInterstitialListener.class, events));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private AdItem placement(String path, String link) {
        AdItem item = new AdItem();
        // Image URLs point at the local server, while link URLs are never fetched; they are only
        // compared with the VIEW intent that a click starts.
        item.imageUrl = TestSupport.url(server, path);
        item.linkUrl = link;
        return item;
    }

    private File imageDir() {
        return new File(activity.getExternalFilesDir(""), "awsUrlFilePath");
    }

    /**
     * Connects before init because init without a network fails with 1102. Clearing events
     * afterwards leaves only the show's callbacks to assert.
     */
    private void loadAndShow() {
        TestSupport.connect(activity);
        manager.init(activity);
        events.clear();
        manager.showAd();
    }

    @Test
    public void initDownloadsEveryPlacementThenReportsReady() throws Exception {
        TestSupport.connect(activity);
        manager.init(activity);

        // The files are read as soon as init returns, so the test expects both downloads to be
        // finished by then.
        assertArrayEquals(IMAGE_1, Files.readAllBytes(new File(imageDir(), "a1.png").toPath()));
        assertArrayEquals(IMAGE_2, Files.readAllBytes(new File(imageDir(), "a2.png").toPath()));
        assertEquals("onInterstitialAdReady", events.get(events.size() - 1));
        // Each creative is fetched once.
        Thread.sleep(300);
        // The paths are sorted because the two downloads may reach the server in either order. The
        // pause before this lets any late duplicate request arrive and fail the comparison.
        assertEquals(Arrays.asList("/ads/a1.png", "/ads/a2.png"), TestSupport.requested.stream().sorted().toList());
    }

    @Test
    public void initWhoseDownloadsFailReportsLoadFailed1101() {
        NetworkUtils.config.placements = Arrays.asList(placement("/ads/gone.png", "https://ads.test/one"));
        TestSupport.connect(activity);
        manager.init(activity);

        assertEquals("onInterstitialAdLoadFailed[1101]", events.get(events.size() - 1));
        assertFalse(manager.isAdReady());
    }

    @Test
    public void videoPlacementIsReadyAndShowsNoVideo() {
        AdItem video = new AdItem();
        video.linkUrl = "https://ads.test/one";
        video.videoUrl = TestSupport.url(server, "/ads/v1.mp4");
        NetworkUtils.config.placements = Arrays.asList(video);
        TestSupport.connect(activity);
        manager.init(activity);

        assertTrue(manager.isAdReady());
        manager.showAd();
        // A video-only placement is expected to count as ready, yet showing it opens no image
        // dialog.
        assertNull(InterstitialManager.helper.dialog);
    }

    @Test
    public void initWithoutNetworkReportsLoadFailed1102() {
        // No connect call is made here, so the expected result is a 1102 load failure, no file
        // written and a toast.
        manager.init(activity);

        assertTrue(events.contains("onInterstitialAdLoadFailed[1102]"));
        assertFalse(new File(imageDir(), "a1.png").exists());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void isAdReadyOnceTheCreativeIsOnDisk() {
        TestSupport.connect(activity);
        manager.init(activity);

        assertTrue(new File(InterstitialManager.helper.imageFile).exists());
        assertTrue(manager.isAdReady());
    }

    @Test
    public void showOpensTheImageDialogAndCountsTheDisplay() {
        loadAndShow();

        assertTrue(InterstitialManager.helper.dialog.isShowing());
        assertNotNull(InterstitialManager.helper.imageView.getDrawable());
        // Opened is expected before ShowSucceeded. One show adds one to both the hourly and the
        // daily count and starts the hour window.
        assertEquals(Arrays.asList("onInterstitialAdOpened", "onInterstitialAdShowSucceeded"), events);
        assertEquals(1, UniSDK.hourDisplayCount);
        assertEquals(1, UniSDK.dayDisplayCount);
        assertFalse(UniSDK.hourStartTime.isEmpty());
    }

    @Test
    public void secondShowWithoutLoadFailsWith1201() {
        loadAndShow();
        events.clear();

        // The earlier show used up the loaded creative, so a second show without a new init is
        // expected to fail with 1201 and a toast.
        manager.showAd();

        assertEquals(Arrays.asList("onInterstitialAdShowFailed[1201]"), events);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void strategySwitchedOffShowsNothing() {
        // Setting enable to 0 makes isPassAdStrategyLimit return "", so the test expects no dialog
        // and no callbacks at all.
        NetworkUtils.config.strategies.set(0, strategy("interstitial", "enable", "0"));

        loadAndShow();

        assertNull(InterstitialManager.helper.dialog);
        assertTrue(events.isEmpty());
    }

    /** The link of the placement whose image is on screen. */
    private String shownLink() {
        // Which placement is on screen is read back from the path its bitmap was decoded from. Any
        // path not ending in a1.png is taken to be the second placement.
        BitmapDrawable shown = (BitmapDrawable) InterstitialManager.helper.imageView.getDrawable();
        boolean first = shadowOf(shown.getBitmap()).getCreatedFromPath().endsWith("a1.png");
        return first ? "https://ads.test/one" : "https://ads.test/two";
    }

    @Test
    public void clickOnTheImageOpensTheShownPlacementsLink() {
        // Two rounds of load, show, click and close are run, so the link checked must follow
        // whichever placement each show picked.
        for (int show = 0; show < 2; show++) {
            loadAndShow();
            String link = shownLink();
            events.clear();

            InterstitialManager.helper.imageView.performClick();

            assertEquals(Arrays.asList("onInterstitialAdClicked"), events);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link, intent.getDataString());
            InterstitialManager.helper.closeButton.performClick();
        }

        // Without a game listener the click still opens the link.
        InterstitialManager.helper.listener = null;
        InterstitialManager.helper.imageView.performClick();
        assertEquals(shownLink(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void closeButtonReportsClosedAndDismisses() {
        loadAndShow();
        events.clear();

        InterstitialManager.helper.closeButton.performClick();

        assertEquals(Arrays.asList("onInterstitialAdClosed"), events);
        assertFalse(InterstitialManager.helper.dialog.isShowing());
        // The close stamps the time that UniSDK's frequency check measures from on the next show.
        assertFalse(UniSDK.interstitialCloseTime.isEmpty());
    }

    @Test
    public void networkEventsReachTheGame() {
        // The network methods are called directly with error codes 7 and 8. Each is expected to
        // reach the matching game method with its code carried over.
        manager.onInterstitialAdReady();
        manager.onInterstitialAdLoadFailed(new IronSourceError(7));
        manager.onInterstitialAdShowFailed(new IronSourceError(8));
        manager.onInterstitialAdOpened();
        manager.onInterstitialAdShowSucceeded();
        manager.onInterstitialAdClicked();
        manager.onInterstitialAdClosed();

        assertEquals(Arrays.asList("onInterstitialAdReady", "onInterstitialAdLoadFailed[7]",
                "onInterstitialAdShowFailed[8]", "onInterstitialAdOpened", "onInterstitialAdShowSucceeded",
                "onInterstitialAdClicked", "onInterstitialAdClosed"), events);
        // The network's ShowSucceeded counts one display, and its close stamps the close time, as
        // with the image ad.
        assertEquals(1, UniSDK.hourDisplayCount);
        assertFalse(UniSDK.interstitialCloseTime.isEmpty());
    }
}
