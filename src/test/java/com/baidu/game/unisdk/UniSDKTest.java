/*
 * Robolectric tests for UniSDK's interstitial strategy gates and the TimeUtils checks behind them.
 * UniSDK keeps display counters, window start times and the last close time in static fields, and
 * NetworkUtils.config is static as well. setUp therefore resets all of them and installs a single
 * rule that enables interstitials, so no state leaks between tests. isPassAdStrategyLimit returns
 * a timestamp when a show may go ahead and an empty string when it is blocked. The tests build
 * past times with secondsAgo.
 */
package com.baidu.game.unisdk;

import static app.TestSupport.strategy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import app.ads.NetworkUtils;
import app.ads.TimeUtils;
import app.model.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UniSDKTest {

    private final TimeUtils timeUtils = new TimeUtils();

    @Before
    public void setUp() {
        NetworkUtils.config = new AdConfig();
        // Copied into an ArrayList because Arrays.asList is fixed-size and the tests add, set,
        // clear and remove rules.
        NetworkUtils.config.strategies = new ArrayList<>(Arrays.asList(strategy("interstitial", "enable", "1")));
        // Empty strings stand for no hour or day window started and no close recorded yet.
        UniSDK.hourStartTime = "";
        UniSDK.dayStartTime = "";
        UniSDK.hourDisplayCount = 0;
        UniSDK.dayDisplayCount = 0;
        UniSDK.interstitialCloseTime = "";
    }

    private static String secondsAgo(long seconds) {
        // seconds is a long, so seconds * 1000 is computed in long. The text uses the same pattern
        // the tested timestamps match, in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    private void rule(String key, String value) {
        NetworkUtils.config.strategies.add(strategy("interstitial", key, value));
    }

    @Test
    public void switchGatesTheInterstitial() {
        assertTrue(UniSDK.isPassAdStrategyLimit().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // A disabled switch, an empty rule list and a null config each block the show.
        NetworkUtils.config.strategies.set(0, strategy("interstitial", "enable", "0"));
        assertEquals("", UniSDK.isPassAdStrategyLimit());

        NetworkUtils.config.strategies.clear();
        assertEquals("", UniSDK.isPassAdStrategyLimit());

        NetworkUtils.config = null;
        assertEquals("", UniSDK.isPassAdStrategyLimit());
    }

    @Test
    public void frequencyBlocksUntilItsSecondsHavePassedSinceTheClose() {
        rule("frequency", "60");
        // Closing records the current time, so a 60-second frequency blocks at once; moving the
        // close 61 seconds back lets it pass.
        UniSDK.onInterstitialAdClose();
        assertEquals("", UniSDK.isPassAdStrategyLimit());

        UniSDK.interstitialCloseTime = secondsAgo(61);
        assertFalse(UniSDK.isPassAdStrategyLimit().isEmpty());

        // Thirty days, more seconds than an int holds as milliseconds.
        assertEquals("true", timeUtils.resolveTimeLimit(secondsAgo(0), secondsAgo(61), "2592000"));
    }

    @Test
    public void hourAndDayLimitsCountDisplaysInTheirWindows() {
        rule("hour", "1");
        rule("day", "3");
        UniSDK.isAdStrategyShow();
        UniSDK.onInterstitialDispalyCountAdd();
        // One display against an hour limit of 1 still passes; the second display goes over the
        // limit and blocks.
        assertFalse(UniSDK.isPassAdStrategyLimit().isEmpty());

        UniSDK.onInterstitialDispalyCountAdd();
        assertEquals("", UniSDK.isPassAdStrategyLimit());

        // A window an hour old restarts at 0; the day window still counts its displays.
        UniSDK.hourStartTime = secondsAgo(3601);
        String started = UniSDK.hourStartTime;
        UniSDK.isAdStrategyShow();
        // isAdStrategyShow leaves an hour window that has expired alone; the restart happens
        // inside isPassAdStrategyLimit below.
        assertEquals(started, UniSDK.hourStartTime);
        UniSDK.dayDisplayCount = 4;
        // Four displays exceed the day limit of 3, so the show is blocked even though the same
        // call resets the expired hour window to 0 with a new start time.
        assertEquals("", UniSDK.isPassAdStrategyLimit());
        assertEquals(0, UniSDK.hourDisplayCount);
        assertFalse(started.equals(UniSDK.hourStartTime));

        // A day window more than 24 hours old resets dayDisplayCount from 4 to 0, so the show
        // passes again.
        UniSDK.dayStartTime = secondsAgo(24 * 3600 + 1);
        assertFalse(UniSDK.isPassAdStrategyLimit().isEmpty());
        assertEquals(0, UniSDK.dayDisplayCount);
    }

    @Test
    public void absentLimitsSetNone() {
        UniSDK.isAdStrategyShow();
        UniSDK.hourDisplayCount = 100;
        UniSDK.dayDisplayCount = 100;
        UniSDK.onInterstitialAdClose();

        // With no hour, day or frequency rule, counts of 100 and a close just now still pass.
        assertFalse(UniSDK.isPassAdStrategyLimit().isEmpty());
    }

    @Test
    public void sourceIsTheValueOfTheAdTypesSourceItem() {
        NetworkUtils.config.strategies.add(strategy("interstitial", "source", "3"));
        NetworkUtils.config.strategies.add(strategy("rewardvideo", "source", "topon"));

        // The source methods return nothing: the value lands in the static adSourceNameResult,
        // kept as text whether it is a number or a name, and becomes "" once the ad type's source
        // rule is removed.
        UniSDK.interstitialSourceLimit();
        assertEquals("3", UniSDK.adSourceNameResult);
        UniSDK.rewardVideoSourceLimit();
        assertEquals("topon", UniSDK.adSourceNameResult);

        NetworkUtils.config.strategies.remove(2);
        UniSDK.rewardVideoSourceLimit();
        assertEquals("", UniSDK.adSourceNameResult);
    }

    @Test
    public void zeroLimitNeverBlocks() {
        // A limit of "0" turns the check off, so even 1000 displays in a window that just started
        // give "false".
        assertEquals("false", timeUtils.checkHourLimit(secondsAgo(0), 1000, "0"));
        assertEquals("false", timeUtils.checkDayLimit(secondsAgo(0), 1000, "0"));
    }

    @Test
    public void installedWithinComparesTheFirstInstallTime() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's mutable PackageInfo lets the test put the first install 30 seconds in the
        // past.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 30_000;

        // The window is given in seconds as text: 30 seconds falls inside 60 and inside 2592000
        // (thirty days), but not inside 10.
        assertTrue(timeUtils.isInstalledWithin(context, "60"));
        assertFalse(timeUtils.isInstalledWithin(context, "10"));
        assertTrue(timeUtils.isInstalledWithin(context, "2592000"));
    }
}
