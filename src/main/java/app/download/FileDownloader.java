/*
 * Downloads a URL to a file on a shared cached thread pool and reports through an optional
 * DownloadListener. download fails an empty URL at once on the caller's thread and otherwise
 * queues a DownloadTask. The task connects over HTTP, creates the directory and file, copies the
 * body in 4 KB chunks while reporting percent progress, then judges success by comparing bytes
 * read with the declared length. Listener calls made by a task run on a pool thread, and the
 * finally block closes the streams on every path.
 */
package app.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {
    private ExecutorService executor;

    public FileDownloader() {
        // A cached pool reuses idle threads and creates new ones on demand, so several downloads
        // can run at once with no fixed limit.
        executor = Executors.newCachedThreadPool();
    }

    public static FileDownloader getInstance(){
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final FileDownloader INSTANCE = new FileDownloader();
    }

    public void download(String url, String dir, String filename, DownloadListener listener){
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onFailure(url);
            }
            return;
        }

        DownloadTask downloadTask = new DownloadTask(url, dir, filename, listener);
        executor.execute(downloadTask);
    }


    public class DownloadTask implements Runnable {
        private String url;
        private String dir;
        private DownloadListener listener;
        private String fileName;

        public DownloadTask(String url, String dir, String fileName, DownloadListener listener) {
            this.url = url;
            this.fileName = fileName;
            this.dir = dir;
            this.listener = listener;
        }

        @Override
        public void run() {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL imgUrl = new URL(url);


                HttpURLConnection connection = (HttpURLConnection) imgUrl.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.connect();
                input = connection.getInputStream();
                int fileSize = connection.getContentLength();


                File cacheDir = new File(dir);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                String uri = dir + File.separator + this.fileName;
                File f = new File(uri);
                // If the file already exists createNewFile leaves it in place, and the
                // FileOutputStream below truncates it before writing.
                f.createNewFile();

                output = new FileOutputStream(f);

                byte[] data = new byte[4096];
                int count = input.read(data);
                int total = 0;
                int progress;
                while (count != -1) {
                    output.write(data, 0, count);
                    total += count;
                    // The long product avoids int overflow for large totals; e.g. a fileSize of
                    // 10000 and a first read of 4096 bytes gives 409600 / 10000 = 40.
                    progress = (int) ((total * 100L) / fileSize);
                    // The next read happens before the progress callback, so the last callback
                    // (100 when the lengths match) is made once end of stream has been reached.
                    count = input.read(data);
                    if (listener != null) {
                        listener.onProgress(url, progress);
                    }
                }

                // a content length of -1 means the size was unknown
                boolean success = (fileSize == total) || (fileSize == -1 && total > 0);
                // With a declared length of 10000, a stream that ends after 9000 bytes is reported
                // as a failure.
                if (success) {
                    if (listener != null) {
                        listener.onSuccess(url, this.fileName);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(url);
                    }
                }
            } catch (Exception ex) {
                // Any exception, such as a malformed URL, a timeout or a write error, is printed
                // and reported as a failure, and the finally block still closes the streams.
                ex.printStackTrace();
                if (listener != null) {
                    listener.onFailure(url);
                }
            } finally {
                closeStreams(output, input);
            }
        }

        /**
         * Errors on output flush or close are swallowed in their own block so the input stream is
         * still closed afterwards.
         */
        private void closeStreams(OutputStream output, InputStream input) {
            try {
                if (output!=null) {
                    try{
                        output.flush();
                        output.close();
                    }
                    catch(IOException ignored){}
                }

                if (input!=null) {
                    input.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
