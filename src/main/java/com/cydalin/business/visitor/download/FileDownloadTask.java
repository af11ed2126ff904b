/*
 * Downloads one URL to a given local path on a worker thread and reports the outcome through a
 * ResultCallback on that same thread. It streams the response body to the file in 4096-byte chunks
 * and compares the byte count with the Content-Length. Only complete downloads are registered with
 * FileDownloadManager.
 */
package com.cydalin.business.visitor.download;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask implements Runnable {

    private String url;
    private String localPath;
    private ResultCallback<String> callback;

    public FileDownloadTask(String url, String localPath, ResultCallback<String> callback) {
        this.url = url;
        this.localPath = localPath;
        this.callback = callback;
    }

    /**
     * The output is flushed and closed before the input. A failure on one does not stop the other
     * from being closed.
     */
    private void closeQuietly(OutputStream os, InputStream is) {
        try {
            if (os != null) {
                os.flush();
                os.close();
            }
        } catch (IOException ignored) {
        }
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            URL aUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aUrl.openConnection();
            // Both timeouts are 15 seconds: one for connecting, one for each read stalling.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.connect();
            inputStream = conn.getInputStream();
            int totalSize = conn.getContentLength();
            File file = new File(localPath);
            file.createNewFile();
            // FileOutputStream truncates any earlier partial file at this path before writing.
            outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[4096];
            int current = inputStream.read(buffer);
            int totalRead = 0;

            while (current != -1) {
                outputStream.write(buffer, 0, current);
                totalRead += current;
                int progress = 100 * totalRead / totalSize;
                // TODO: 进度暂未回调

                current = inputStream.read(buffer);
            }

            // Success means bytes read equal Content-Length, or the length is unknown (-1) and at
            // least one byte arrived. For example, 5000 of 8000 bytes reports -1 and is left
            // unrecorded, so a later startDownload fetches it again.
            if (totalSize != totalRead
                    && !(-1 == totalSize && totalRead > 0)) {
                if (callback != null)
                    callback.onResultCallback(-1, localPath);
            } else {
                FileDownloadManager.getInstance().recordDownloaded(localPath);
                if (callback != null)
                    callback.onResultCallback(200, localPath);
            }

        } catch (FileNotFoundException e) {
            // HttpURLConnection raises this for error statuses such as 404 when the body is read,
            // and it is reported as 1009.
            SpLogger.logDebug("Downloader", "download fail:file not found");
            if (callback != null)
                callback.onResultCallback(1009, localPath);
        } catch (Exception e) {
            SpLogger.logDebug("Downloader", "download fail:" + e.toString());
            if (callback != null)
                callback.onResultCallback(-1, localPath);
        } finally {
            // Runs on every path, so streams are released after success, a mismatch or an
            // exception.
            closeQuietly(outputStream, inputStream);
        }
    }
}
