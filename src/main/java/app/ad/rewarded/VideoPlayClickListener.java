/*
 * Handles taps on the countdown time label much like AdClickListener. It reports a click to the
 * SDK listener, opens the current click URL and, once the ad has ended, replaces the video with
 * its last frame. Unlike AdClickListener, it logs no analytics event and opens the URL before the
 * swap.
 */
package app.ad.rewarded;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;

import app.ads.RewardCallbackAdapter;

import java.io.IOException;

public class VideoPlayClickListener implements View.OnClickListener {
    public final RewardVideoDialog owner;

    public VideoPlayClickListener(RewardVideoDialog rewardVideoDialog) {
        this.owner = rewardVideoDialog;
    }

    public void onClick(View view) {
        if (this.owner.listener != null) {
            // The cast to RewardCallbackAdapter exposes the wrapped SDK listener.
            BDUniSDKRewardedVideoListener listener = ((RewardCallbackAdapter) this.owner.listener).listener;
            if (listener != null) {
                listener.onRewardedVideoAdClicked();
            }
        }

        this.owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.owner.clickUrls.get(this.owner.clickIndex))));
        if (RewardVideoDialog.endState == 1) {
            RewardVideoDialog.thumbnail.setVisibility(View.VISIBLE);
            RewardVideoDialog.videoView.setVisibility(View.GONE);
            RewardVideoDialog.timeText.setVisibility(View.GONE);
            RewardVideoDialog.closeButton.setVisibility(View.VISIBLE);
            // Show the last frame of the video as a still image
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            if (this.owner.primaryIndex == 1) {
                retriever.setDataSource(RewardVideoDialog.currentVideoPath);
                // Duration in milliseconds times 1000 gives microseconds, and subtracting 1 stays
                // just inside the video: 20000 ms becomes 19,999,999 µs.
                Bitmap bitmap = retriever.getFrameAtTime(RewardVideoDialog.videoDuration * 1000 - 1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                RewardVideoDialog.thumbnail.setImageBitmap(bitmap);
            } else {
                // Any primaryIndex other than 1 reads the cacheVideoList entry at cacheIndex.
                retriever.setDataSource(this.owner.cacheVideoList.get(this.owner.cacheIndex));
                Bitmap bitmap = retriever.getFrameAtTime(RewardVideoDialog.videoDuration * 1000 - 1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                RewardVideoDialog.thumbnail.setImageBitmap(bitmap);
            }
            try {
                // release is declared to throw IOException, hence the catch.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
