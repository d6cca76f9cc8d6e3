/*
 * Closes an interstitial: when the ad has a listener, it reports the close to the wrapped SDK
 * listener and to UniSDK. In every case it then dismisses the dialog from the latest showImage().
 */
package app.ad.interstitial;

import app.ads.ListenerWrapper;

import android.view.View;

import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.baidu.game.unisdk.UniSDK;

/**
 * インタースティタール広告の close リスナークラス。
 */
public class CloseClickListener implements View.OnClickListener {

    public final InterstitialAd interstitial;

    public CloseClickListener(InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onClick(View v) {
        if (interstitial.listener != null) {
            // UniSDK is told of the close even when the wrapped listener is null.
            BDUniSDKInterstitialListener l = ((ListenerWrapper) interstitial.listener).listener;
            if (l != null) {
                l.onInterstitialAdClosed();
            }
            UniSDK.onInterstitialAdClose();
        }

        interstitial.dialog.dismiss();
    }

}
