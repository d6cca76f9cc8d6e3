package app.ad.rewarded;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread, where the dialog's views live.
 */
public class MainHandler {

    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
