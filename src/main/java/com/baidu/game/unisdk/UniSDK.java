package com.baidu.game.unisdk;

import app.ads.NetworkUtils;
import app.ads.TimeUtils;
import app.model.StrategyItem;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The library's ad strategy: the interstitial gate (switch, time between shows, hourly and daily
 * display limits) and the source of each ad type, read from NetworkUtils.config.strategies.
 */
public class UniSDK {

    /** The "source" value of the ad type last asked for; "" when there is none. */
    public static String adSourceNameResult = "";

    /** Start of the current hour and day display windows; "" until a show starts them. */
    public static String hourStartTime = "";
    public static String dayStartTime = "";

    public static int hourDisplayCount;
    public static int dayDisplayCount;
    public static int rewardVideoDisplayCount;

    /** When the last interstitial closed; "" before the first close. */
    public static String interstitialCloseTime = "";

    public static TimeUtils timeUtils = new TimeUtils();

    public static void interstitialSourceLimit() {
        adSourceNameResult = sourceOf("interstitial");
    }

    public static void rewardVideoSourceLimit() {
        adSourceNameResult = sourceOf("rewardvideo");
    }

    /**
     * "" when the interstitial must not show now, else the current time.
     */
    public static String isPassAdStrategyLimit() {
        String enable = strategyValue("interstitial", "enable");
        if (enable == null || !timeUtils.isEnabled(enable)) {
            return "";
        }
        String now = now();

        String frequency = strategyValue("interstitial", "frequency");
        if (frequency != null && !interstitialCloseTime.isEmpty()
                && timeUtils.resolveTimeLimit(now, interstitialCloseTime, frequency).equals("true")) {
            return "";
        }

        String hour = strategyValue("interstitial", "hour");
        if (hour != null && !hourStartTime.isEmpty()) {
            String result = timeUtils.checkHourLimit(hourStartTime, hourDisplayCount, hour);
            if (result.equals("true")) {
                return "";
            } else if (!result.equals("false")) {
                hourStartTime = result;
                hourDisplayCount = 0;
            }
        }

        String day = strategyValue("interstitial", "day");
        if (day != null && !dayStartTime.isEmpty()) {
            String result = timeUtils.checkDayLimit(dayStartTime, dayDisplayCount, day);
            if (result.equals("true")) {
                return "";
            } else if (!result.equals("false")) {
                dayStartTime = result;
                dayDisplayCount = 0;
            }
        }
        return now;
    }

    /**
     * Starts the hour and day windows at the current time where they have not started.
     */
    public static void isAdStrategyShow() {
        if (hourStartTime.isEmpty()) {
            hourStartTime = now();
        }
        if (dayStartTime.isEmpty()) {
            dayStartTime = now();
        }
    }

    public static void onInterstitialDispalyCountAdd() {
        hourDisplayCount++;
        dayDisplayCount++;
    }

    public static void onRewardVideoDispalyCountAdd() {
        rewardVideoDisplayCount++;
    }

    public static void onInterstitialAdClose() {
        interstitialCloseTime = now();
    }

    private static String sourceOf(String type) {
        String source = strategyValue(type, "source");
        return source == null ? "" : source;
    }

    /**
     * The value of the strategy item with this type and key, or null when there is none.
     */
    private static String strategyValue(String type, String key) {
        if (NetworkUtils.config == null || NetworkUtils.config.strategies == null) {
            return null;
        }
        for (StrategyItem item : NetworkUtils.config.strategies) {
            if (type.equals(item.type) && key.equals(item.key)) {
                return item.value;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
