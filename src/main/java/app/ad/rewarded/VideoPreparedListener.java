/*
 * Stores the prepared video's duration and, when no countdown is running, starts one from it while
 * hiding the close button.
 */
package app.ad.rewarded;

import android.media.MediaPlayer;
import android.view.View;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final RewardVideoDialog owner;

    public VideoPreparedListener(RewardVideoDialog rewardVideoDialog) {
        this.owner = rewardVideoDialog;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        RewardVideoDialog.videoDuration = mediaPlayer.getDuration();
        if (RewardVideoDialog.countdown <= 0) {
            // Integer division drops the remainder, so 15500 ms gives 15 seconds.
            RewardVideoDialog.countdown = mediaPlayer.getDuration() / 1000;
            RewardVideoDialog.closeButton.setVisibility(View.GONE);
            RewardVideoDialog.timeText.setText(RewardVideoDialog.countdown + "s");
            owner.scheduleCountdown();
        }
    }
}
