package app.download;

/**
 * Told when a DownloadThread starts and when its file is completely written.
 */
public interface DownloadCallback {

    void startDownload();

    void onDownloadComplete();
}
