/*
 * Stand-in for the analytics service, which is not built here: each design event id goes to the
 * Android log.
 */
package com.gameanalytics.sdk;

import android.util.Log;

public class GameAnalytics {

    public static void addDesignEventWithEventId(String eventId) {
        Log.i("GameAnalytics", eventId);
    }
}
