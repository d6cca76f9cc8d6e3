/*
 * On playback end, it tells the wrapped SDK listener the video ended and then reports the reward.
 * It also shows the close button, hides the countdown text, and resets the dialog state: not
 * showing, endState 1, countdown and rewardReady 0. closeButton, timeText and these counters are
 * static on RewardVideoDialog, so all its instances share them.
 */
package app.ad.rewarded;

import app.ads.RewardCallbackAdapter;

import android.media.MediaPlayer;
import android.view.View;

import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;

/**
 * 视频完成监听器。
 */
public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    public final RewardVideoDialog video;

    public VideoCompletionListener(RewardVideoDialog video) {
        this.video = video;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (video.listener != null) {
            BDUniSDKRewardedVideoListener l = ((RewardCallbackAdapter) video.listener).listener;
            if (l != null) {
                l.onRewardedVideoAdEnded();
            }

            l = ((RewardCallbackAdapter) video.listener).listener;
            if (l != null) {
                l.onRewardedVideoAdRewarded();
            }
        }

        RewardVideoDialog.closeButton.setVisibility(View.VISIBLE);

        RewardVideoDialog.timeText.setVisibility(View.GONE);

        RewardVideoDialog.setShowing(video,false);
        RewardVideoDialog.endState = 1;

        RewardVideoDialog.countdown = 0;
        RewardVideoDialog.rewardReady = 0;
    }
}
