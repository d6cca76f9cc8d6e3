/*
 * Handles taps on the interstitial image. Once showImage() has set imageView, it tells the wrapped
 * SDK listener of the click and opens the placement link chosen by urlIndex through a view intent.
 * The click analytics event is recorded on every tap, even before any image is shown.
 */
package app.ad.interstitial;

import app.ads.ListenerWrapper;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.gameanalytics.sdk.GameAnalytics;

/**
 * インタースティタール広告の click リスナークラス。
 */
public class ImageClickListener implements View.OnClickListener {

    public final InterstitialAd  interstitial;

    public ImageClickListener(InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onClick(View view) {
        if (interstitial.imageView != null) {
            if (interstitial.listener != null) {
                // listener must be a ListenerWrapper; a null wrapped listener skips only the
                // callback, not the link.
                BDUniSDKInterstitialListener l = ((ListenerWrapper) interstitial.listener).listener;
                if (l != null) {
                    l.onInterstitialAdClicked();
                }
            }

            // Opens the link at urlIndex, which showImage() set to the shown image's placement.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(interstitial.urls.get(interstitial.urlIndex)));

            interstitial.activity.startActivity(intent);
        }

        GameAnalytics.addDesignEventWithEventId("BDUniInterstitialClick");
    }

}
