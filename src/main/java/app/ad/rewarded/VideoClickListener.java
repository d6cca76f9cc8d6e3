/*
 * Opens the rewarded ad's click-through link: each tap records an analytics event, then starts a
 * view intent for clickUrls at clickIndex, both read from the dialog at tap time.
 */
package app.ad.rewarded;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gameanalytics.sdk.GameAnalytics;

/**
 * 激励视频广告的 click 监听器类。
 */
public class VideoClickListener implements View.OnClickListener {

    public final RewardVideoDialog video;

    public VideoClickListener(RewardVideoDialog video) {
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        GameAnalytics.addDesignEventWithEventId("BDUniRewardedVideoClick");

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video.clickUrls.get(video.clickIndex)));
        video.activity.startActivity(intent);
    }
}
