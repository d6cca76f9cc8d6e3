/*
 * Fetches one URL on its own thread into a local file and reports to an optional DownloadCallback.
 * run checks the status, streams the body into a temporary file, and renames that file onto the
 * target before it calls onDownloadComplete. An IOException prints its trace and deletes the
 * partial file, and nothing further is reported, so on failure listeners hear only the start.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to savePath over HTTP(S). The body is written to a temporary file beside savePath
 * and renamed once complete, so savePath exists only as a whole file.
 */
public class DownloadThread extends Thread {

    public final String url;
    public final String savePath;
    public final DownloadCallback callback;

    public DownloadThread(String url, String savePath, DownloadCallback callback) {
        this.url = url;
        this.savePath = savePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        // This is reported before connecting, so a download that fails still produces this call.
        if (callback != null) {
            callback.startDownload();
        }

        File target = new File(savePath);
        File part = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // A 404, for example, throws here before any temporary file exists, which leaves part
            // null.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }

            // The temporary file is created in the target's own directory, so the rename below
            // stays within one directory.
            part = File.createTempFile(target.getName(), ".part", target.getAbsoluteFile().getParentFile());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot move " + part + " to " + target);
            }

            if (callback != null) {
                callback.onDownloadComplete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // This is null when the failure came before the temporary file was made.
            if (part != null) {
                part.delete();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
