/*
 * Singleton sink that appends formatted lines to rotating .log files in the configured log
 * directory. Before each write it checks for an open stream to an existing file; without one it
 * creates the directory if needed, picks the newest file by name or a new timestamped one, and
 * opens it for append. Every write is flushed, and once the file reaches 2 MiB the stream is
 * closed, so the next write rotates. The current file sits in an AtomicReference so other threads
 * can read it through getCurrentFile.
 */
package com.cydalin.common.log;

import android.util.Log;

import com.cydalin.common.util.IoUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public final class FileLogger extends BaseLogger {
    private BufferedOutputStream outputStream;
    /**
     * Read from other threads via getCurrentFile; cleared whenever closeStream runs.
     */
    private AtomicReference<File> currentFile = new AtomicReference<>();

    private static File[] listLogFiles(String logDirPath) {
        File logDir = new File(logDirPath);
        File[] files = logDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                // Files whose names start with error are left out, so error.log is never chosen
                // for writing or deleted by rotation.
                return name.endsWith(".log") && !name.startsWith("error");
            }
        });

        if (files == null || files.length == 0) {
            return null;
        }

        return files;
    }

    private File selectLogFile() {
        String logDirPath = SpLogger.getConfig().getLogDir();

        File[] files = listLogFiles(logDirPath);
        // File.compareTo orders by pathname, and names come from a fixed-width date pattern, so
        // the smallest name is the oldest file.
        File oldestFile = findBoundaryFile(files, true);

        // Keep at most 50 log files: drop the oldest one when over the limit
        if (files != null && files.length > 50 && oldestFile != null) {
            // Only one file is removed per call, and the count was taken before any new file is
            // created.
            try {
                oldestFile.delete();
            } catch (Exception e) {
                System.out.print(
                        "delete the oldest log[" + oldestFile + "] err=" + e
                );
            }
        }

        File lastModifyFile = findBoundaryFile(files, false);

        // The newest file is reused until it holds 2097152 bytes (2 MiB); then, or when there are
        // no log files, a new name from the current time is used.
        if (lastModifyFile == null ||
                lastModifyFile.length() >= 2097152L) {
            lastModifyFile = new File(logDirPath, newLogFileName());
        }

        currentFile.set(lastModifyFile);

        return lastModifyFile;
    }

    private void ensureLogDir() {
        LogConfig config = SpLogger.getConfig();
        File file = new File(config.getLogDir());
        if (file.exists()) {
            return;
        }

        file.mkdirs();

    }

    private String newLogFileName() {
        return LogConfig.dateFormat.format(new Date()) + ".log";
    }

    public static FileLogger getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initConfig() {
        SpLogger.getConfig().getMaxFileSize();
        SpLogger.getConfig().getMaxFileCount();
    }

    private void closeStream() {
        if (outputStream != null) {
            IoUtil.closeQuietly(outputStream);
            outputStream = null;
            currentFile.set(null);
        }
    }

    /**
     * Rotation is needed when no stream is open, no file is tracked, or the tracked file was
     * deleted from outside; in that last case the stale stream is closed first.
     */
    private boolean needsRotation() {
        if (outputStream == null) {
            return true;
        }

        if (currentFile.get() == null) {
            return true;
        }

        boolean fileExists = currentFile.get().exists();
        if (!fileExists) {
            closeStream();
            return true;
        }

        return false;
    }

    @Override
    protected void write(String message) {
        if (message == null) {
            return;
        }

        if (needsRotation()) {
            ensureLogDir();
            File newFile = selectLogFile();
            openStream(newFile);
        }

        // openStream leaves the stream null when the file can't be opened; the message is then
        // dropped and the next write tries again.
        if (outputStream == null) {
            return;
        }

        writeBytes(message, currentFile.get());
    }

    @Override
    protected void open() {
        initConfig();
        ensureLogDir();
    }

    @Override
    protected void close() {
        closeStream();
    }

    public File getCurrentFile() {
        return currentFile.get();
    }

    private FileLogger() {

    }

    private static File findBoundaryFile(File[] files, boolean oldest) {
        if (files == null || files.length == 0) {
            return null;
        }

        int size = files.length;
        File boundaryFile = files[0];
        for (int i = 1; i < size; i++) {
            // With oldest false the loop keeps the greater name, with oldest true the smaller; for
            // names A, C, B it returns C or A.
            if (boundaryFile.compareTo(files[i]) < 0 && !oldest) {
                boundaryFile = files[i];
                Log.d("SpLogger", "cur newest = " + boundaryFile);
                continue;
            }

            if (boundaryFile.compareTo(files[i]) > 0 && oldest) {
                boundaryFile = files[i];
                Log.d("SpLogger", "cur oldest = " + boundaryFile);
            }

        }

        return boundaryFile;
    }

    /**
     * Append mode keeps the earlier lines of a reused file; the 1024-byte buffer is flushed after
     * every message anyway.
     */
    private void openStream(File currentFile) {
        try {
            outputStream = new BufferedOutputStream(
                    new FileOutputStream(currentFile, true),
                    1024
            );
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void writeBytes(String message, File currentFile) {
        try {
            byte[] messageBytes = message.getBytes("utf-8");
            outputStream.write(messageBytes);
            // Flushing first makes length() count this message: a file at 2097000 bytes given a
            // 200-byte line reaches 2097200, at least 2097152, so the stream closes and the next
            // write starts a new file.
            outputStream.flush();
            if (currentFile.length() >= 2097152L) {
                closeStream();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // After an I/O failure the stream is dropped but currentFile is kept; the null stream
            // makes the next write go back through selectLogFile.
            IoUtil.closeQuietly(outputStream);
            outputStream = null;
        }
    }

    @Override
    public String getType() {
        return "file";
    }

    @Override
    public String toString() {
        return "FileLogger";
    }

    private static class InstanceHolder {
        /**
         * The holder class creates the instance on first getInstance.
         */
        private static final FileLogger INSTANCE = new FileLogger();
    }
}
