/*
 * Download callback for a rewarded ad's image. startDownload() picks the next URL from imageUrls
 * and caches it under a googleUrlFilePath folder in the app's external files dir. It marks the
 * dialog not showing while a fresh download runs, or showing when the file is already there.
 * Completion is recorded as a load_ok string in the load preferences.
 */
package app.ad.rewarded;

import app.ads.NetworkUtils;
import app.download.DownloadCallback;
import app.util.PathUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

public class ImageDownloadListener implements DownloadCallback {

    public final RewardVideoDialog video;

    public ImageDownloadListener(RewardVideoDialog video) {
        this.video = video;
    }

    @Override
    public void startDownload() {
        // The folder is created on first use; mkdirs() also makes any missing parents.
        video.assetVideoDir = PathUtils.join(new StringBuilder().append(video.activity.getExternalFilesDir("")), File.separator, "googleUrlFilePath");
        File fileVideoDir = new File(video.assetVideoDir);
        if (!fileVideoDir.exists()) {
            fileVideoDir.mkdirs();
        }

        // imageIndex steps before use and wraps. With 3 urls, 0 becomes 1 and 2 becomes 0. The
        // first call fetches imageUrls[1] whenever there are two or more.
        video.imageIndex++;
        video.imageIndex = video.imageIndex >= video.imageUrls.size() ? 0 : video.imageIndex;
        video.imageUrls.lastIndexOf(video.imageIndex);

        // imageUrls needs at least one entry: for an empty list the index wraps to 0 and get(0)
        // throws.
        String adUrl = video.imageUrls.get(video.imageIndex);
        // An empty URL leaves imagePath and the showing state untouched.
        if (!TextUtils.isEmpty(adUrl)) {
            String adUrlName = adUrl.substring(adUrl.lastIndexOf("/") + 1, adUrl.length());
            video.imagePath = PathUtils.join(new StringBuilder().append(video.assetVideoDir), File.separator, adUrlName);
            if (!new File(video.imagePath).exists()) {
                // 下载图片
                Thread thread = NetworkUtils.createDownloadThread(adUrl, video.imagePath, new DownloadCallback() {
                    @Override
                    public void startDownload() {
                        RewardVideoDialog.setShowing(video,false);
                    }

                    @Override
                    public void onDownloadComplete() {
                        // 写入SharedPreferences
                        SharedPreferences preferences = video.activity.getSharedPreferences("load", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("load_ok", "内容存在");// 写入存在
                        editor.commit();
                    }
                });
                // Started directly on its own thread, so startDownload() returns before the file
                // arrives; completion only writes the preference and does not set showing.
                thread.start();
            } else {
                RewardVideoDialog.setShowing(video,true);
            }
        }
    }

    @Override
    public void onDownloadComplete() {
        // commit() writes synchronously on the calling thread; the inner callback above writes the
        // same key.
        SharedPreferences preferences = video.activity.getSharedPreferences("load", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("load_ok", "内容存在");// 写入存在
        editor.commit();
    }

}
