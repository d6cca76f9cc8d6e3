/*
 * Handles taps on the ad's full-screen layout. It reports a click to the SDK's rewarded-video
 * listener, freezes an ended ad on the last frame of its video, logs an analytics event and opens
 * the current click URL in whatever app handles it. All of its state comes from the owning
 * RewardVideoDialog, mostly that class's static views and playback values.
 */
package app.ad.rewarded;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;
import com.gameanalytics.sdk.GameAnalytics;

import app.ads.RewardCallbackAdapter;

import java.io.IOException;

public class AdClickListener implements View.OnClickListener {
    public final RewardVideoDialog owner;

    public AdClickListener(RewardVideoDialog rewardVideoDialog) {
        this.owner = rewardVideoDialog;
    }

    public void onClick(View view) {
        if (this.owner.listener != null) {
            // The dialog's listener is cast to RewardCallbackAdapter to reach the SDK listener
            // that the adapter wraps.
            BDUniSDKRewardedVideoListener listener = ((RewardCallbackAdapter) this.owner.listener).listener;
            if (listener != null) {
                listener.onRewardedVideoAdClicked();
            }
        }

        if (RewardVideoDialog.endState == 1) {
            RewardVideoDialog.thumbnail.setVisibility(View.VISIBLE);
            RewardVideoDialog.videoView.setVisibility(View.GONE);
            RewardVideoDialog.timeText.setVisibility(View.GONE);
            RewardVideoDialog.closeButton.setVisibility(View.VISIBLE);
            // Show the last frame of the video as a still image
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            if (this.owner.primaryIndex == 1) {
                retriever.setDataSource(RewardVideoDialog.currentVideoPath);
                // videoDuration is in milliseconds and getFrameAtTime takes microseconds, so a
                // 15000 ms video asks for 14,999,999 µs. OPTION_PREVIOUS_SYNC then returns the
                // sync frame at or before that time.
                Bitmap bitmap = retriever.getFrameAtTime(RewardVideoDialog.videoDuration * 1000 - 1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                RewardVideoDialog.thumbnail.setImageBitmap(bitmap);
            } else {
                // Any primaryIndex other than 1 reads the cacheVideoList entry at cacheIndex.
                retriever.setDataSource(this.owner.cacheVideoList.get(this.owner.cacheIndex));
                Bitmap bitmap = retriever.getFrameAtTime(RewardVideoDialog.videoDuration * 1000 - 1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                RewardVideoDialog.thumbnail.setImageBitmap(bitmap);
            }
            try {
                // release is declared to throw IOException, so the call needs this catch.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        GameAnalytics.addDesignEventWithEventId("BDUniRewardedVideoClick");
        this.owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.owner.clickUrls.get(this.owner.clickIndex))));
    }
}
