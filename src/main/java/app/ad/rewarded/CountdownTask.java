/*
 * Counts the ad's remaining seconds down by one per run and shows them in the time label on the
 * main thread. It reschedules itself on the owner's handler each second until the count reaches
 * zero or playback is paused.
 */
package app.ad.rewarded;

import android.view.View;

public class CountdownTask implements Runnable {
    public final RewardVideoDialog owner;

    public CountdownTask(RewardVideoDialog rewardVideoDialog) {
        this.owner = rewardVideoDialog;
    }

    public void run() {
        RewardVideoDialog.countdown = RewardVideoDialog.countdown - 1;
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (RewardVideoDialog.countdown > 0) {
                    RewardVideoDialog.timeText.setText(RewardVideoDialog.countdown + "s");
                    RewardVideoDialog.closeButton.setVisibility(View.GONE);
                } else {
                    // Clamping to zero lets VideoPreparedListener start a new count, since it only
                    // does so when countdown is at most 0.
                    RewardVideoDialog.countdown = 0;
                    RewardVideoDialog.timeText.setVisibility(View.GONE);
                }
            }
        });
        // Keep ticking every second until the countdown ends or playback is paused
        if (RewardVideoDialog.countdown > 0 && !RewardVideoDialog.paused) {
            owner.handler.postDelayed(this, 1000L);
        }
    }
}
