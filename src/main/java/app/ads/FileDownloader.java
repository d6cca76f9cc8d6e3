/*
 * Provides file helpers for ad assets. It takes the segment between a URL's last slash and last
 * dot, checks whether a path exists, and queues a DownloadManager request that shows no
 * notification and stays out of the downloads UI. The service handle and queue id are static, so
 * each download call replaces the values left by the one before.
 */
package app.ads;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FileDownloader {

    public static long downloadId;
    public static DownloadManager downloadManager;

    /**
     * 提取文件名（不含扩展名）
     */
    public String getFileName(String fileUrl) {
        String fileName = null;
        int lastIndex = fileUrl.lastIndexOf("/");
        int dotIndex = fileUrl.lastIndexOf(".");
        if (lastIndex != -1 && dotIndex != -1) {
            fileName = fileUrl.substring(lastIndex + 1, dotIndex);
        }
        return fileName;
    }

    /**
     * 文件是否存在
     */
    public Boolean fileExists(String filePath) {
        File file = new File(filePath);

        if (!file.exists()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 文件下载
     * @param context 上下文
     * @param link 下载链接
     * @param fileName 本地文件名
     */
    public void download(Context context, String link, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);//移动网络和 WLAN 下均可下载
        request.setVisibleInDownloadsUi(false);
        request.setShowRunningNotification(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);//通知栏隐藏
        request.setAllowedOverRoaming(false);
        // The file goes under the app's own external Downloads directory, with a slash put before
        // fileName.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "/" + fileName);//外部存储
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once and the transfer runs in the system service. Completion is not
        // tracked in this class.
        downloadId = downloadManager.enqueue(request);
    }
}
