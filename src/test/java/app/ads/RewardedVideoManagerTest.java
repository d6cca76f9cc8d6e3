/*
 * Robolectric tests of RewardedVideoManager and RewardVideoDialog against a local HTTP server that
 * serves three videos and one image. setUp resets the dialog's static state and UniSDK's reward
 * display count so that no countdown, pause or ready flag carries over between tests. The tests
 * follow the flow the manager expects. A first showVideoAd fails with 1205 while it downloads and
 * prepares, and a second opens the dialog. The video callbacks are then fired by hand through
 * ShadowVideoView. A close preloads the next record, and clicks open a record's link.
 */
package app.ads;

import static app.TestSupport.strategy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import app.TestSupport;
import app.ad.rewarded.RewardVideoDialog;
import app.model.AdConfig;
import app.model.AdRecord;

import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;
import com.baidu.game.unisdk.UniSDK;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoManagerTest {

    private final List<String> events = new ArrayList<>();
    private HttpServer server;
    private Activity activity;
    private RewardedVideoManager manager;

    @Before
    public void setUp() throws Exception {
        // Each body is one distinct byte; the tests check only that files exist and which paths
        // are used, never their contents.
        server = TestSupport.serve(Map.of("/v/a.mp4", new byte[] {1}, "/v/a_alt.mp4", new byte[] {2},
                "/v/b.mp4", new byte[] {3}, "/i/c.png", new byte[] {4}));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkUtils.config = new AdConfig();
        // Record 0 has both a name URL (a.mp4) and a video URL (a_alt.mp4), record 1 has only a
        // video URL, and record 2 has neither, with its url set to an image just below. The click
        // paths are not served; they only appear in started intents.
        NetworkUtils.config.records = Arrays.asList(record("/v/a.mp4", "/v/a_alt.mp4", "/click0"),
                record(null, "/v/b.mp4", "/click1"), record(null, null, "/click2"));
        NetworkUtils.config.records.get(2).url = TestSupport.url(server, "/i/c.png");
        NetworkUtils.config.strategies = Arrays.asList(strategy("rewardvideo", "source", "topon"));
        // These dialog fields are static, so each test zeroes them. rewardReady is the flag that
        // the waits below expect to reach 1.
        RewardVideoDialog.rewardReady = 0;
        RewardVideoDialog.countdown = 0;
        RewardVideoDialog.endState = 0;
        RewardVideoDialog.savedPosition = 0;
        RewardVideoDialog.paused = false;
        UniSDK.rewardVideoDisplayCount = 0;
        manager = new RewardedVideoManager(activity);
        manager.setListener(TestSupport.recorder(BDUniSDKRewardedVideoListener.class, events));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private AdRecord record(String name, String videoUrl, String clickPath) {
        AdRecord record = new AdRecord();
        // A missing URL becomes an empty string, never a null field.
        record.name = name == null ? "" : TestSupport.url(server, name);
        record.videoUrl = videoUrl == null ? "" : TestSupport.url(server, videoUrl);
        record.clickUrl = TestSupport.url(server, clickPath);
        return record;
    }

    private File file(String dir, String name) {
        // The tests expect the cached files in the named folders awsUrlVideoFilePath,
        // googleUrlVideoFilePath and awsUrlFilePath under the app's external files directory.
        return new File(new File(activity.getExternalFilesDir(""), dir), name);
    }

    private void prepare() throws Exception {
        TestSupport.connect(activity);
        // Runs the first, failing show, then waits until both of record 0's files exist and
        // rewardReady is 1, so that the next showVideoAd can open the dialog.
        manager.showVideoAd(activity);
        TestSupport.await(() -> file("googleUrlVideoFilePath", "a_alt.mp4").exists()
                && RewardVideoDialog.rewardReady == 1);
        events.clear();
    }

    private ShadowVideoView show() throws Exception {
        prepare();
        manager.showVideoAd(activity);
        // Runs whatever the show posted to the main looper before the VideoView's shadow is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RewardVideoDialog.videoView);
    }

    /** A player of the given length, as the VideoView hands it to its listeners. */
    private MediaPlayer player(int millis) throws Exception {
        // Registers fake media of the given length under a made-up data source, so the shadow
        // player prepares and reports that duration; 5000 ms gives the 5s countdown asserted
        // below.
        DataSource source = DataSource.toDataSource("clip" + millis);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("clip" + millis);
        player.prepare();
        return player;
    }

    private void idleSeconds(int seconds) {
        // Advances the main looper's clock and runs the delayed posts that fall due, such as
        // countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String startedLink() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void firstShowDownloadsRecordZerosVideosAndMarksReady() throws Exception {
        TestSupport.connect(activity);

        manager.showVideoAd(activity);

        // The first show has nothing prepared, so failure 1205 is expected at once while the
        // downloads go on in the background.
        assertEquals(Arrays.asList("onRewardedVideoAdShowFailed[1205]"), events);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        TestSupport.await(() -> file("googleUrlVideoFilePath", "a_alt.mp4").exists()
                && RewardVideoDialog.rewardReady == 1);
        assertTrue(file("awsUrlVideoFilePath", "a.mp4").exists());
        // A complete_ok value of 1 in the complete preferences marks the finished download.
        assertEquals(1, activity.getSharedPreferences("complete", 0).getInt("complete_ok", 0));
    }

    @Test
    public void isAdReadyOnceTheVideoIsPrepared() throws Exception {
        assertFalse(manager.isAdReady());

        prepare();

        assertTrue(manager.isAdReady());
    }

    @Test
    public void showPlaysTheCachedVideoWithCountdownAndCloseHidden() throws Exception {
        ShadowVideoView video = show();
        // The prepared callback is fired by hand with a 5000 ms player, and the countdown is
        // expected to show its length as 5s.
        video.getOnPreparedListener().onPrepared(player(5000));

        assertTrue(RewardedVideoManager.helper.dialog.isShowing());
        // The dialog plays record 0's name file from awsUrlVideoFilePath, not the a_alt.mp4 that
        // prepare also waited for.
        assertEquals(file("awsUrlVideoFilePath", "a.mp4").getAbsolutePath(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("5s", RewardVideoDialog.timeText.getText().toString());
        // The close button stays hidden while the video runs.
        assertEquals(View.GONE, RewardVideoDialog.closeButton.getVisibility());
        assertEquals(Arrays.asList("onRewardedVideoAdStarted", "onRewardedVideoAdOpened"), events);
        assertEquals(1, UniSDK.rewardVideoDisplayCount);
    }

    @Test
    public void countdownTicksPausesAndResumes() throws Exception {
        ShadowVideoView video = show();
        video.getOnPreparedListener().onPrepared(player(5000));

        idleSeconds(1);
        assertEquals("4s", RewardVideoDialog.timeText.getText().toString());

        // Moves playback to 1200 ms, part way into the clip, before pausing.
        RewardVideoDialog.videoView.seekTo(1200);
        RewardedVideoManager.helper.pauseVideo();
        // The tick already queued still runs once, then the countdown stops.
        idleSeconds(5);
        // The single queued tick takes 4s to 3s, and the rest of the five idle seconds add
        // nothing.
        assertEquals("3s", RewardVideoDialog.timeText.getText().toString());
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        RewardedVideoManager.helper.resumeVideo();
        idleSeconds(1);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Resuming restarts the ticks, so one second later the text goes from 3s to 2s.
        assertEquals("2s", RewardVideoDialog.timeText.getText().toString());

        RewardedVideoManager.helper.stopVideo();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }

    @Test
    public void completionRewardsAndShowsTheCloseButton() throws Exception {
        ShadowVideoView video = show();
        events.clear();

        // Completion is fired directly, without the countdown running out. Ended is expected
        // before Rewarded.
        video.getOnCompletionListener().onCompletion(player(5000));

        assertEquals(Arrays.asList("onRewardedVideoAdEnded", "onRewardedVideoAdRewarded"), events);
        assertEquals(View.VISIBLE, RewardVideoDialog.closeButton.getVisibility());
        // The prepared video counts as used once it completes, so isAdReady turns false.
        assertFalse(manager.isAdReady());
    }

    @Test
    public void closeDismissesPreloadsTheNextVideoAndIsReadyAgain() throws Exception {
        ShadowVideoView video = show();
        video.getOnCompletionListener().onCompletion(player(5000));
        events.clear();

        RewardVideoDialog.closeButton.performClick();

        assertEquals(Arrays.asList("onRewardedVideoAdClosed"), events);
        assertFalse(RewardedVideoManager.helper.dialog.isShowing());
        // The close is expected to download record 1's video into awsUrlFilePath and set load_ok
        // in the load preferences.
        TestSupport.await(() -> file("awsUrlFilePath", "b.mp4").exists()
                && !activity.getSharedPreferences("load", 0).getString("load_ok", "").isEmpty());
        // Readiness is expected only after a further 7 s of main-looper time, not as soon as the
        // download lands.
        assertFalse(manager.isAdReady());
        idleSeconds(7);
        assertTrue(manager.isAdReady());
    }

    /** Completes and closes the shown video, then waits out the 7 s readiness check. */
    private void finishAndClose(ShadowVideoView video) throws Exception {
        video.getOnCompletionListener().onCompletion(player(5000));
        RewardVideoDialog.closeButton.performClick();
        TestSupport.await(() -> !activity.getSharedPreferences("load", 0).getString("load_ok", "").isEmpty());
        idleSeconds(7);
    }

    @Test
    public void nextShowPlaysTheFoundVideoWhenNoneWasPreloaded() throws Exception {
        // Record 1's video now points at a path that answers 404, so the preload after the close
        // gets nothing.
        NetworkUtils.config.records.get(1).videoUrl = TestSupport.url(server, "/v/gone.mp4");
        finishAndClose(show());

        manager.showVideoAd(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RewardedVideoManager.helper.dialog.isShowing());
        String found = file("awsUrlVideoFilePath", "a.mp4").getAbsolutePath();
        // With nothing preloaded, the next show falls back to record 0's file already on disk.
        assertEquals(found, shadowOf(RewardVideoDialog.videoView).getVideoURIString());
    }

    @Test
    public void showAfterAnOfflineClosePlaysTheFoundVideo() throws Exception {
        // Setting load_ok in advance lets the wait in finishAndClose succeed even though the
        // offline close downloads nothing.
        activity.getSharedPreferences("load", 0).edit().putString("load_ok", "1").commit();
        ShadowVideoView video = show();
        // The networks are dropped after the show but before the close.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).clearAllNetworks();
        finishAndClose(video);

        manager.showVideoAd(activity);
        shadowOf(Looper.getMainLooper()).idle();

        String found = file("awsUrlVideoFilePath", "a.mp4").getAbsolutePath();
        assertEquals(found, shadowOf(RewardVideoDialog.videoView).getVideoURIString());
    }

    @Test
    public void closeWithoutNetworkFailsWith1206() throws Exception {
        show();
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).clearAllNetworks();
        events.clear();

        RewardVideoDialog.closeButton.performClick();

        // A close with no network is expected to report Closed first and then failure 1206,
        // together with a toast.
        assertEquals(Arrays.asList("onRewardedVideoAdClosed", "onRewardedVideoAdShowFailed[1206]"), events);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clicksOpenTheRecordsLinkAndShowTheStillAfterTheEnd() throws Exception {
        ShadowVideoView video = show();
        // Every click in this show is expected to open record 1's click URL.
        String link = TestSupport.url(server, "/click1");

        // While the video plays, the countdown text is itself clickable.
        RewardVideoDialog.timeText.performClick();
        assertEquals(link, startedLink());

        video.getOnCompletionListener().onCompletion(player(5000));
        events.clear();
        // After completion, a click on the root layout swaps the video for the still thumbnail.
        RewardedVideoManager.helper.rootLayout.performClick();
        assertEquals(link, startedLink());
        assertEquals(View.VISIBLE, RewardVideoDialog.thumbnail.getVisibility());
        assertEquals(View.GONE, RewardVideoDialog.videoView.getVisibility());

        RewardVideoDialog.thumbnail.performClick();
        assertEquals(link, startedLink());
        // Two clicks follow the clear, yet only one Clicked event is expected, so only one of the
        // root layout and thumbnail clicks reports to the game.
        assertEquals(Arrays.asList("onRewardedVideoAdClicked"), events);
    }

    @Test
    public void networkEventsReachTheGame() {
        // The network methods are called directly with error code 9 and empty Placements. They are
        // expected to reach the game in order, with the code kept and the placements dropped.
        manager.onRewardedVideoAvailabilityChanged(true);
        manager.onRewardedVideoAdShowFailed(new IronSourceError(9));
        manager.onRewardedVideoAdOpened();
        manager.onRewardedVideoAdStarted();
        manager.onRewardedVideoAdClicked(new Placement());
        manager.onRewardedVideoAdEnded();
        manager.onRewardedVideoAdRewarded(new Placement());
        manager.onRewardedVideoAdClosed();

        assertEquals(Arrays.asList("onRewardedVideoAvailabilityChanged[true]", "onRewardedVideoAdShowFailed[9]",
                "onRewardedVideoAdOpened", "onRewardedVideoAdStarted", "onRewardedVideoAdClicked",
                "onRewardedVideoAdEnded", "onRewardedVideoAdRewarded", "onRewardedVideoAdClosed"), events);
        // One of the forwarded events counts as a display and adds one to rewardVideoDisplayCount.
        assertEquals(1, UniSDK.rewardVideoDisplayCount);
    }
}
