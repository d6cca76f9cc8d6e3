/*
 * Routes interstitial requests between the IronSource SDK and a local InterstitialAd helper, and
 * relays IronSource interstitial events to the host's listener. setListener must run first,
 * because it registers this object with IronSource and creates the helper that init, showAd and
 * isAdReady use. init loads both sources and gives the helper its activity, config and cache
 * directories on the first call only. showAd checks UniSDK's strategy result, then picks a source
 * from adSourceNameResult. For three source names it falls back to the other source; for any other
 * name only IronSource is tried.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.baidu.game.unisdk.UniSDK;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import app.ad.interstitial.InterstitialAd;
import app.util.PathUtils;

import java.io.File;

public class InterstitialManager implements InterstitialListener {


    /**
     * This field is static, so the latest setListener call applies to every instance. Events that
     * arrive before any listener is set are dropped by the null checks below.
     */
    public static BDUniSDKInterstitialListener callbackListener;

    /**
     * Null until setListener runs, so init, showAd and isAdReady need that call first.
     */
    public static InterstitialAd helper;

    public InterstitialManager(Context context) {}

    public void setListener(BDUniSDKInterstitialListener listener) {
        this.callbackListener = listener;
        IronSource.setInterstitialListener(this);

        helper = new InterstitialAd();
        // The helper gets a ListenerWrapper built from the same host listener that receives
        // IronSource's events.
        helper.listener = new ListenerWrapper(listener);

    }

    public void showAd() {
        // The result is compared with equals, so it must not be null. Only the empty string stops
        // an ad from showing.
        String adShowResult = UniSDK.isPassAdStrategyLimit();
        if (adShowResult.equals("")) {
            //是不展示广告的
        }else {
            //是展示广告的
            UniSDK.interstitialSourceLimit();
            // interstitialSourceLimit runs first, and adSourceNameResult is read only after it.
            if (UniSDK.adSourceNameResult.equals("topon")){
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                    return;
                }
                // Reached when IronSource has nothing loaded. The helper is shown without checking
                // whether it is ready.
                helper.show();
            }else if (UniSDK.adSourceNameResult.equals("\u5185\u90e8\u586b\u5145")){
                //展示预加载
                if (helper.isReady()) {
                    helper.show();
                    return;
                }
                // Fallback when the helper is not ready. IronSource is asked to show without
                // checking isInterstitialReady.
                IronSource.showInterstitial();
            }else if (UniSDK.adSourceNameResult.equals("3")){
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                    return;
                }
                helper.show();
            } else {
                //其他来源，仅在 IronSource 就绪时展示
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                    return;
                }

            }
        }
    }

    /**
     * Invoked when Interstitial Ad is ready to be shown after load function was called.
     */
    @Override
    public void onInterstitialAdReady() {
        // Each callback copies the static listener into a local variable first, so the null check
        // and the call use the same reference even if setListener runs at the same time.
        BDUniSDKInterstitialListener localListener = callbackListener;
        if (localListener != null) {
            localListener.onInterstitialAdReady();
        }

    }

    /**
     * invoked when there is no Interstitial Ad available after calling load function.
     *
     * @param ironSourceError - IronSourceError Object which represents the reason of why the error happened.
     */
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        BDUniSDKInterstitialListener localListener = callbackListener;
        if (localListener != null) {
            // Only the numeric error code is passed on; the rest of the IronSourceError is
            // dropped.
            localListener.onInterstitialAdLoadFailed(ironSourceError.getErrorCode());
        }
    }

    /**
     * invoked when the Interstitial Ad Failed to display.
     *
     * @param ironSourceError - IronSourceError Object which represents the reason of why the error happened.
     */
    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        BDUniSDKInterstitialListener localListener = callbackListener;
        if (localListener != null) {
            localListener.onInterstitialAdShowFailed(ironSourceError.getErrorCode());
        }
    }

    /**
     * Invoked when the Interstitial Ad Unit has opened.
     */
    @Override
    public void onInterstitialAdOpened() {
        BDUniSDKInterstitialListener localListener = callbackListener;
        if (localListener != null) {
            localListener.onInterstitialAdOpened();
        }
    }

    /**
     * Invoked when the ad is closed.
     */
    @Override
    public void onInterstitialAdClosed() {
        BDUniSDKInterstitialListener localListener = callbackListener;
        if (localListener != null) {
            localListener.onInterstitialAdClosed();
        }

        // Runs after the host callback, and also when no listener is set.
        UniSDK.onInterstitialAdClose();
    }

    /**
     * Invoked when the ad was shown successfully.
     */
    @Override
    public void onInterstitialAdShowSucceeded() {
        BDUniSDKInterstitialListener localListener = callbackListener;
        if (localListener != null) {
            localListener.onInterstitialAdShowSucceeded();
        }

        // These two UniSDK calls run after the host is told, even when no listener is set. Their
        // return values are ignored.
        UniSDK.isAdStrategyShow();
        UniSDK.onInterstitialDispalyCountAdd();
    }

    /**
     * 广告被点击时回调
     */
    @Override
    public void onInterstitialAdClicked() {
        BDUniSDKInterstitialListener localListener = callbackListener;
        if (localListener != null) {
            localListener.onInterstitialAdClicked();
        }
    }


    public void init(Activity activity) {
        // IronSource starts loading on every call, before the helper is set up.
        IronSource.loadInterstitial();

        // Setup runs only while the helper has no activity. A later init keeps the first activity,
        // config and directories, and only loads again.
        if (helper.activity == null) {
            helper.activity = activity;
            // Copies the reference NetworkUtils holds right now. If NetworkUtils.config is
            // replaced later, the helper keeps the old object.
            helper.adData = NetworkUtils.config;

            // Example: if the external files directory is /x/files, imageDir becomes
            // /x/files/awsUrlFilePath.
            helper.imageDir = PathUtils.join(new StringBuilder().append(activity.getExternalFilesDir("")),
                File.separator, "awsUrlFilePath");
            helper.videoDir = PathUtils.join(new StringBuilder().append(activity.getExternalFilesDir("")),
                File.separator, "googleUrlFilePath");

            File imageFile = new File(helper.imageDir);
            if (!imageFile.exists()) {
                // mkdirs also creates any missing parent directories, and its result is ignored.
                imageFile.mkdirs();
            }
            File videoFile = new File(helper.videoDir);
            if (!videoFile.exists()) {
                videoFile.mkdirs();
            }
        }
        // Runs on every init, after the directories exist.
        helper.load();
    }

    public Boolean isAdReady() {
        // Returns true when either source has an ad, whichever source showAd would pick.
        if (IronSource.isInterstitialReady() || helper.isReady()) {
            return true;
        } else {
            return false;
        }
    }
}
