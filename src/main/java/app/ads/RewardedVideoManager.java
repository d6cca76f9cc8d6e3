/*
 * Routes rewarded video requests between IronSource and a local RewardVideoDialog helper, and
 * relays IronSource rewarded events to the host's listener. setListener must come first, because
 * it registers with IronSource and creates the helper used by isAdReady and showVideoAd. On its
 * first call, showVideoAd binds the activity and forces portrait. It then readies the first config
 * record's video: it downloads the file if missing, or sets the shared rewardReady flag from a
 * saved preference. Finally it picks a source from UniSDK's adSourceNameResult, in the same way as
 * the interstitial routing.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;
import com.baidu.game.unisdk.UniSDK;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import app.ad.rewarded.RewardVideoDialog;
import app.ad.rewarded.VideoDownloadListener;
import app.util.PathUtils;

import java.io.File;

public class RewardedVideoManager implements RewardedVideoListener{


    /**
     * This field is static and shared by all instances, so the last setListener call applies.
     * Events that arrive earlier are dropped by the null checks.
     */
    public static BDUniSDKRewardedVideoListener callbackListener;
    /**
     * Null until setListener runs, so isAdReady and showVideoAd need that call first.
     */
    public static RewardVideoDialog helper;

    public RewardedVideoManager(Context context) {}

    public void setListener(BDUniSDKRewardedVideoListener listener){
        this.callbackListener = listener;
        IronSource.setRewardedVideoListener(this);
        helper = new RewardVideoDialog();
        helper.listener = new RewardCallbackAdapter(listener);
    }

    /**
     * Invoked when there is a change in the ad availability status.
     *
     * @param available - a value of true or false indicating whether or not there are ads available to show.
     */
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        BDUniSDKRewardedVideoListener localListener = callbackListener;
        if (localListener != null) {
            localListener.onRewardedVideoAvailabilityChanged(available);
        }
    }

    /**
     * Invoked when the RewardedVideo ad failed to show.
     * ironSourceError is an object that contains the error code and error description
     */
    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        BDUniSDKRewardedVideoListener localListener = callbackListener;
        if (localListener != null) {
            // Only the error code is passed on.
            localListener.onRewardedVideoAdShowFailed(ironSourceError.getErrorCode());
        }
    }

    /** Invoked when the user completed the video and should be rewarded.

     @param placement - the placement data object containing all the reward data.
     */
    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        BDUniSDKRewardedVideoListener localListener = callbackListener;
        if (localListener != null) {
            // The Placement and its reward data are not passed on; the host learns only that this
            // callback fired.
            localListener.onRewardedVideoAdRewarded();
        }
    }

    /**
     * Invoked when the RewardedVideo ad view has opened.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        BDUniSDKRewardedVideoListener localListener = callbackListener;
        if (localListener != null) {
            localListener.onRewardedVideoAdOpened();
        }
        // UniSDK's display count runs on open, even with no listener. Interstitials instead count
        // on show success.
        UniSDK.onRewardVideoDispalyCountAdd();
    }

    /**
     * Invoked when the RewardedVideo ad view is about to be closed.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        BDUniSDKRewardedVideoListener localListener = callbackListener;
        if (localListener != null) {
            localListener.onRewardedVideoAdClosed();
        }
    }

    /**
     * Invoked when the video ad starts playing.
     */
    @Override
    public void onRewardedVideoAdStarted() {
        BDUniSDKRewardedVideoListener localListener = callbackListener;
        if (localListener != null) {
            localListener.onRewardedVideoAdStarted();
        }
    }

    /**
     * Invoked when the video ad finishes playing.
     */
    @Override
    public void onRewardedVideoAdEnded() {
        BDUniSDKRewardedVideoListener localListener = callbackListener;
        if (localListener != null) {
            localListener.onRewardedVideoAdEnded();
        }
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        // Here too the placement is dropped.
        BDUniSDKRewardedVideoListener localListener = callbackListener;
        if (localListener != null) {
            localListener.onRewardedVideoAdClicked();
        }
    }


        /**
         * Returns true when IronSource has a video or the helper's checkRewardCompleted returns
         * true.
         */
        public Boolean isAdReady() {
        if (IronSource.isRewardedVideoAvailable() || helper.checkRewardCompleted()) {
            return true;
        } else {
            return false;
        }
    }

    public void showVideoAd(Activity activity) {

        // Setup runs once, keyed on helper.activity. Later calls reuse the first activity and skip
        // the cache check, so a file that finishes downloading later is not looked at here again.
        if (helper.activity == null) {
            helper.activity = activity;
            helper.adData = NetworkUtils.config;
            // Portrait is forced only during this first setup.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // The video cache is set up only when the config has at least one record. Otherwise
            // only the activity and orientation are set.
            if (helper.adData != null && (helper.adData.records != null && helper.adData.records.size() > 0)) {
                    // 获取本地路径
                helper.primaryVideoDir = PathUtils.join(new StringBuilder().append(helper.activity.getExternalFilesDir("")),
                        File.separator, "awsUrlVideoFilePath");
                File dir = new File(helper.primaryVideoDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                if (helper.adData != null && helper.adData.records.size() != 0) {
                    // Only the first record is used, and its name field is treated as the video
                    // URL.
                    helper.primaryVideoUrl = helper.adData.records.get(0).name;
                    if (!helper.primaryVideoUrl.isEmpty()) {
                        int lastSlash = helper.primaryVideoUrl.lastIndexOf("/");
                        String videoFileName = helper.primaryVideoUrl.substring(lastSlash+1, helper.primaryVideoUrl.length());

                        helper.primaryMarkerPath = PathUtils.join(new StringBuilder().append(helper.primaryVideoDir),
                                File.separator, videoFileName);

                        File videoFile = new File(helper.primaryMarkerPath);
                        // A missing file starts a background download whose listener gets the
                        // helper. rewardReady is not changed on this path.
                        if (videoFile.exists() == false) {
                            // 拉取在线视频
                            NetworkUtils.createDownloadThread(helper.primaryVideoUrl, helper.primaryMarkerPath,
                                    new VideoDownloadListener(helper)).start();
                        } else {
                            // An existing file is not enough: the "load_ok" entry in the "load"
                            // preferences must also be non-empty for rewardReady to become 1.
                            String willShow = helper.activity.getSharedPreferences("load", Context.MODE_PRIVATE).getString("load_ok","");
                            if (TextUtils.isEmpty(willShow)) {
                                RewardVideoDialog.rewardReady = 0;
                            } else {
                                RewardVideoDialog.rewardReady = 1;
                            }

                        }
                    }
                }
            }

        }

        // Runs on every call, and adSourceNameResult is read only after it.
        UniSDK.rewardVideoSourceLimit();
        if (UniSDK.adSourceNameResult.equals("topon")) {
            if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo();
            } else {
                // The helper is shown when IronSource has no video, without checking
                // checkRewardCompleted.
                helper.showRewardVideo();
            }
        } else if (UniSDK.adSourceNameResult.equals("\u5185\u90e8\u586b\u5145")) {
            //展示预加载
            if (helper.checkRewardCompleted()) {
                helper.showRewardVideo();
            } else {
                // IronSource is asked to show without checking whether a video is available.
                IronSource.showRewardedVideo();
            }
        }  else if (UniSDK.adSourceNameResult.equals("3")) {
            if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo();
            } else {
                helper.showRewardVideo();
            }
        } else {
            //其他来源，仅在 IronSource 可用时展示
            if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo();
            }
        }

    }

}
