/*
 * Ends an ad when its close button is tapped. It reports the close, dismisses the dialog and
 * schedules a refresh of the ready flag. When the device is online it also downloads the next
 * video URL into the directory that showVideoDialog later scans. Nothing happens at all unless the
 * dialog has a listener.
 */
package app.ad.rewarded;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;

import app.ads.NetworkUtils;
import app.ads.RewardCallbackAdapter;
import app.util.PathUtils;

import java.io.File;

public class CloseClickListener implements View.OnClickListener {
    public final RewardVideoDialog owner;

    public CloseClickListener(RewardVideoDialog rewardVideoDialog) {
        this.owner = rewardVideoDialog;
    }

    public void onClick(View view) {
        if (this.owner.listener != null) {
            BDUniSDKRewardedVideoListener listener = ((RewardCallbackAdapter) this.owner.listener).listener;
            if (listener != null) {
                listener.onRewardedVideoAdClosed();
            }

            this.owner.dialog.dismiss();
            // Refresh the ready flag from the stored load state after a delay
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    String value = CloseClickListener.this.owner.activity.getSharedPreferences("load", Context.MODE_PRIVATE)
                            .getString("load_ok", "");
                    if (!TextUtils.isEmpty(value)) {
                        RewardVideoDialog.rewardReady = 1;
                    } else {
                        RewardVideoDialog.rewardReady = 0;
                    }

                }
            }, 7000L);
            // Resetting endState keeps the click listeners from swapping in the last frame on the
            // next ad.
            RewardVideoDialog.endState = 0;
            if (NetworkUtils.isNetworkAvailable(this.owner.activity)) {
                // The same path is rebuilt on every close: the app's external files directory plus
                // "awsUrlFilePath".
                this.owner.cacheVideoDir = PathUtils.join(new StringBuilder().append(this.owner.activity.getExternalFilesDir("")), File.separator, "awsUrlFilePath");
                File urlFile = new File(this.owner.cacheVideoDir);
                if (!urlFile.exists()) {
                    urlFile.mkdirs();
                }

                this.owner.urlIndex++;
                // Round-robin over videoUrls: with 3 URLs, an index of 2 becomes 3 and wraps to 0.
                this.owner.urlIndex = this.owner.urlIndex >= this.owner.videoUrls.size() ? 0 : this.owner.urlIndex;
                this.owner.videoUrls.lastIndexOf(this.owner.urlIndex);
                String videoUrl = this.owner.videoUrls.get(this.owner.urlIndex);
                if (!TextUtils.isEmpty(videoUrl)) {
                    // Takes the text after the last slash, so ".../clips/b.mp4" names the file
                    // "b.mp4". A URL with no slash uses the whole string.
                    String fileName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length());
                    this.owner.downloadTargetPath = PathUtils.join(new StringBuilder().append(this.owner.cacheVideoDir), File.separator, fileName);
                    File targetFile = new File(this.owner.downloadTargetPath);
                    // A file already on disk is not fetched again. New downloads run on their own
                    // thread and report to ImageDownloadListener.
                    if (!targetFile.exists()) {
                        Thread t = NetworkUtils.createDownloadThread(videoUrl, this.owner.downloadTargetPath, new ImageDownloadListener(this.owner));
                        t.start();
                    }
                }
            } else {
                // When offline, the user sees a short no-connection toast and the adapter receives
                // error 1206.
                Toast.makeText(this.owner.activity, "网络没有连接，请重试", Toast.LENGTH_SHORT).show();
                if (this.owner.listener != null) {
                    ((RewardCallbackAdapter) this.owner.listener).onError(1206);
                }
            }

        }
    }
}
