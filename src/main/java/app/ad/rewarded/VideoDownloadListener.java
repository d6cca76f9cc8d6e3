/*
 * Download callback for a rewarded video. startDownload() marks the dialog not showing, stores
 * pendingReward 2 as complete_null, and fetches the first record's video into a
 * googleUrlVideoFilePath folder in the app's external files dir unless it is already cached. A
 * finished download sets showing, sets rewardReady to 1 and stores it as complete_ok; a cached
 * file only sets showing.
 */
package app.ad.rewarded;

import app.ads.NetworkUtils;
import app.download.DownloadCallback;
import app.util.PathUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * 视频下载监听器类。
 */
public class VideoDownloadListener implements DownloadCallback {

    public final RewardVideoDialog video;

    public VideoDownloadListener(RewardVideoDialog video) {
        this.video = video;
    }

    @Override
    public void startDownload() {
        RewardVideoDialog.setShowing(video,false);
        RewardVideoDialog.pendingReward = 2;
        SharedPreferences preferences = video.activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // commit() writes synchronously, so the value is stored before the download starts.
        editor.putInt("complete_null", RewardVideoDialog.pendingReward);//写入ing
        editor.commit();

        video.secondaryVideoDir = PathUtils.join(new StringBuilder().append(video.activity.getExternalFilesDir("")), File.separator, "googleUrlVideoFilePath");
        File fileVideoDir = new File(video.secondaryVideoDir);
        if (!fileVideoDir.exists()) {
            fileVideoDir.mkdirs();
        }

        // Only records[0] is used, so adData.records needs at least one entry.
        video.fallbackUrl = video.adData.records.get(0).videoUrl;

        // The file name is the URL's text after the last '/'; a URL ending in /v/clip.mp4 is
        // cached as clip.mp4.
        String urlVideoName = video.fallbackUrl.substring(video.fallbackUrl.lastIndexOf("/") + 1, video.fallbackUrl.length());

        video.secondaryMarkerPath = PathUtils.join(new StringBuilder().append(video.secondaryVideoDir), File.separator, urlVideoName);
        if (!new File(video.secondaryMarkerPath).exists()) {
            // The inner callback repeats this class's steps, so a fresh download ends in the same
            // state as onDownloadComplete(); the thread runs on its own, and startDownload()
            // returns at once.
            Thread thread = NetworkUtils.createDownloadThread(video.fallbackUrl, video.secondaryMarkerPath, new DownloadCallback() {
                @Override
                public void startDownload() {
                    RewardVideoDialog.setShowing(video,false);
                    RewardVideoDialog.pendingReward = 2;
                    SharedPreferences preferences = video.activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("complete_null", RewardVideoDialog.pendingReward);//写入ing
                    editor.commit();
                }

                @Override
                public void onDownloadComplete() {
                    RewardVideoDialog.setShowing(video,true);
                    RewardVideoDialog.rewardReady = 1;
                    SharedPreferences preferences = video.activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("complete_ok", RewardVideoDialog.rewardReady);//写入ing
                    editor.commit();
                }
            });
            thread.start();
        } else {
            // A cached file makes the video showable but leaves rewardReady and the preferences as
            // they were.
            RewardVideoDialog.setShowing(video,true);
        }
    }

    @Override
    public void onDownloadComplete() {
        RewardVideoDialog.setShowing(video,true);
        RewardVideoDialog.rewardReady = 1;
        SharedPreferences preferences = video.activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("complete_ok", RewardVideoDialog.rewardReady);//写入ing
        editor.commit();
    }
}
