/*
 * Holds the logger settings and the sinks they select, backed by a properties file named
 * logger.cfg in the log directory. loadConfig resolves the directory, then either creates the file
 * with defaults or reads it, repairing bad level, size and count values by writing defaults back.
 * It then enables the chosen sinks and settles the final log directory. The extra-tag and
 * output-type setters update the same file by loading it, changing one key and storing it back, so
 * other keys survive. Log lines and log file names share one timestamp pattern that sorts in time
 * order.
 */
package com.cydalin.common.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public final class LogConfig {
    /**
     * Fixed-width fields from year down to millisecond, so file names built from it sort by name
     * in creation order; it also stamps each formatted line.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS");


    // Indexed by level: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
    public static final String[] levelNames = {
            "V",
            "D",
            "I",
            "W",
            "E"
    };
    public final Context context;

    /**
     * Level index as in levelNames; loadConfig resets it to 1 before reading the file.
     */
    public int logLevel = 1;
    public String filterType = "level";
    /**
     * Set by initExternalDirectory and again by initDirectory; FileLogger reads it on every file
     * selection.
     */
    private String logDir;
    /**
     * Set by loadConfig to the file it read and kept even if logDir moves afterwards.
     */
    private String configPath;

    private long maxFileSize = 2 * 1024 * 1024L;
    private int maxFileCount = 50;

    /**
     * When true, logs go to the app's internal files directory instead of external storage.
     */
    private boolean hideLog;

    public ArrayList<String> tagTypes = new ArrayList<>();

    /**
     * Null until tags are loaded or set, and then isExtraTag is false for every tag.
     */
    private List<String> extraTags = null;

    private boolean enabled = false;

    /**
     * Set while a requested upload of all logs is pending: LogWorker then takes the file being
     * written too, and clears it when the batch is uploaded.
     */
    private boolean uploadAll = false;

    LogConfig(Context context) {
        this.context = context;
    }

    /**
     * Each comma-separated type is applied in turn: system enables the console and file sinks, and
     * any other value, unknown ones included, enables the file sink. A null value, as when
     * log_output_type is missing, makes split throw and falls back to file alone. Sinks already
     * present aren't added twice, but every enableFilePrinter call restarts the file writer
     * thread.
     */
    private void applyOutputTypes(String outputTypesVal) {
        String[] types;
        try {
            types = outputTypesVal.split(",");
            Log.d("SpLogger", "get types=" + Arrays.asList(new String[]{outputTypesVal}));
        } catch (Exception e) {
            types = new String[]{"file"};
        }

        for (String type : types) {
            switch (type) {
                case "system":
                    enableSystemPrinter();
                    enableFilePrinter();
                    break;
                case "file":
                default:
                    enableFilePrinter();
                    break;
            }
        }
    }

    private void initDirectory() {
        if (hideLog) {
            // Hidden logs go to the internal files directory plus log.
            logDir = context.getFilesDir().getAbsolutePath()
                    + File.separator + "log";
            // creates the directory when it is missing
            isDirWritable(logDir);

        } else {
           initExternalDirectory();
        }
    }

    private void initExternalDirectory() {
        String logDirPath = Environment.getExternalStorageDirectory()
                + File.separator + context.getPackageName();

        // Tries the external storage root plus the package name; if that folder neither exists nor
        // can be made, the internal files directory is used, and log is appended either way.
        boolean isWritable = isDirWritable(logDirPath);
        if (!isWritable) {
            logDirPath = context.getFilesDir().getAbsolutePath();
        }

        logDir = logDirPath + File.separator + "log";
        // creates the directory when it is missing
        isDirWritable(logDir);
    }

    public boolean isTagEnabled(String tag) {
        return isExtraTag(tag);
    }

    public boolean isExtraTag(String tag) {
        // List.contains uses equals, so the match is exact and case-sensitive.
        return extraTags != null && extraTags.contains(tag);
    }

    public void setExtraTags(String tags) {
        try {
            // An empty value is stored as an empty string but leaves the in-memory extraTags as
            // they were; a non-empty value is split on commas.
            if (TextUtils.isEmpty(tags)) {
                tags = "";
            } else {
                extraTags = Arrays.asList(tags.split(","));
            }
            File file = new File(getConfigPath());
            Properties properties = new Properties();
            // Loading first keeps the other keys when the whole file is stored back.
            loadProperties(properties, file);
            properties.setProperty("log_extra_tags", tags);
            storeProperties(properties, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getConfigPath() {
        // Before loadConfig runs, the path is derived from the current logDir.
        return configPath != null ? configPath : logDir + File.separator + "logger.cfg";
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLogDir() {
        return logDir;
    }

    public boolean hasErrorLog() {
        // FileLogger's file listing skips error.log, so it is neither written to nor deleted along
        // with the rotating logs.
        String errorLogPath = this.logDir + File.separator + getErrorLogName();
        return new File(errorLogPath).exists();
    }

    public String getErrorLogName() {
        return "error.log";
    }

    public long getDefaultMaxFileSize() {
        return 2 * 1024 * 1024L;
    }

    /**
     * The external directory is resolved first, so the config file is always read from there.
     * initDirectory may later move logDir to internal storage when log_hide is true, but
     * getConfigPath keeps pointing at the config file that was read.
     */
    public void loadConfig() {
        initExternalDirectory();
        configPath = logDir + File.separator + "logger.cfg";
        File loggerCfgFile = new File(getConfigPath());
        boolean configExists = loggerCfgFile.exists();
        if (!configExists) {
            FileUtils.createFile(loggerCfgFile);
        }

        String outputTypes = "file";
        String tagTypes = "";
        String tags = "";

        Properties properties = new Properties();
        // Defaults are reset on each call, so a reload or a failed read starts from known values.
        logLevel = 1;
        filterType = "level";
        maxFileSize = 2 * 1024 * 1024;
        maxFileCount = 50;
        hideLog = false;

        try {
            // A new file gets every key with its default value, and the in-memory defaults stay in
            // force.
            if (!configExists) {
                // output type
                properties.setProperty("log_output_type", "file");
                // filter type
                properties.setProperty("log_filter_type", filterType);
                // log level
                properties.setProperty("log_level_type", logLevel + "");
                // tag type
                properties.setProperty("log_tag_type", "");
                // log extra tags
                properties.setProperty("log_extra_tags", "");
                // log file size
                properties.setProperty("log_file_size", maxFileSize + "");
                // log file number
                properties.setProperty("log_file_number", maxFileCount + "");
                // log hide
                properties.setProperty("log_hide", hideLog ? "true" : "false");

                storeProperties(properties, loggerCfgFile);
            } else {
                loadProperties(properties, loggerCfgFile);
                // Missing keys come back as null: output types then fall back to file in
                // applyOutputTypes, and the level, size and count readers replace them with
                // defaults and rewrite the file.
                outputTypes = properties.getProperty("log_output_type");
                filterType = properties.getProperty("log_filter_type");
                logLevel = readLogLevel(properties, loggerCfgFile);
                tagTypes = properties.getProperty("log_tag_type");
                tags = properties.getProperty("log_extra_tags");
                maxFileSize = readMaxFileSize(properties, loggerCfgFile);
                maxFileCount = readMaxFileCount(properties, loggerCfgFile);
                // Only the exact text true hides the logs.
                hideLog = "true".equals(
                        properties.getProperty("log_hide")
                );
            }

        } catch (IOException e) {
            // An I/O failure here leaves the settings not yet read at the defaults set above.
            e.printStackTrace();
        }

        // Sinks are enabled before initDirectory may move logDir to internal storage when log_hide
        // is true.
        applyOutputTypes(outputTypes);
        parseTagTypes(tagTypes);
        initDirectory();

        if (!TextUtils.isEmpty(tags)) {
            // Stored extra tags are split on '-' here; a blank value leaves extraTags unchanged.
            extraTags = Arrays.asList(tags.split("-"));
        }
    }

    public List<LogSink> getPrinters() {
        // Returns the clone of SpLogger's sink list rather than the list itself.
        return (List<LogSink>) SpLogger.printers.clone();
    }

    public List<LogSink> getSinks() {
        return getPrinters();
    }

    public void disableSystemPrinter() {
        removePrinter(ConsoleLogger.getInstance());
    }

    public void saveOutputTypes() {
        // Toggles the console sink: when present it is removed and the file sink is enabled,
        // restarting its writer; when absent it is added. The remaining sinks' types are then
        // joined with commas, so types a and b give a,b, and stored as log_output_type.
        if (SpLogger.hasPrinter(ConsoleLogger.getInstance())) {
            disableSystemPrinter();
            enableFilePrinter();
        } else {
            enableSystemPrinter();
        }

        List<LogSink> printers = SpLogger.printers;
        String logOutType = "";
        for (int i = 0; i < printers.size(); i++) {
            if (i == 0) {
                logOutType = printers.get(i).getType();
            } else {
                logOutType += "," + printers.get(i).getType();
            }
        }

        try {
            File file = new File(getConfigPath());
            Properties properties = new Properties();
            loadProperties(properties, file);
            properties.setProperty("log_output_type", logOutType);
            storeProperties(properties, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isDirWritable(String path) {
        // True when the directory already exists or mkdirs creates it; used both to choose the
        // base directory and to create the final log directory.
        return FileUtils.exists(path) || FileUtils.mkdirs(path);
    }

    private static void loadProperties(Properties properties, File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    private static void storeProperties(Properties properties, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Properties.store also writes a date comment line above the keys.
            properties.store(out, "");
        } finally {
            out.close();
        }
    }

    private void parseTagTypes(String tagTypesVal) {
        // Clearing first makes a reload replace the list rather than extend it.
        tagTypes.clear();
        if (StringUtils.isEmpty(tagTypesVal)) {
            return;
        }

        String[] tags;
        try {
            tags = tagTypesVal.split(",");
        } catch (Exception e) {
            tags = new String[]{"SpLogger"};
        }

        for (String tag : tags) {
            tagTypes.add(tag);
        }
    }

    public LogConfig addPrinter(LogSink printer) {
        // Duplicates are skipped; returning this lets calls be chained.
        if (!SpLogger.hasPrinter(printer)) {
            SpLogger.addPrinter(printer);
        }

        return this;
    }

    private long readMaxFileSize(Properties properties, File loggerCfg) {
        long fileSize = getDefaultMaxFileSize();
        try {
            fileSize = Long.valueOf(properties.getProperty("log_file_size"));
            // Values under 1000 bytes are replaced: 500 becomes 2097152, which is written back to
            // the file.
            if (fileSize < 1000) {
                fileSize = getDefaultMaxFileSize();
                properties.setProperty("log_file_size", fileSize + "");
                storeProperties(properties, loggerCfg);
            }
        } catch (NumberFormatException notNumber) {
            notNumber.printStackTrace();
            fileSize = getDefaultMaxFileSize();
            properties.setProperty("log_file_size", fileSize + "");
            try {
                storeProperties(properties, loggerCfg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    public LogConfig enableFilePrinter() {
        BaseLogger logger = FileLogger.getInstance();
        // start restarts the writer thread on every call, even when the sink is already
        // registered.
        logger.start();
        addPrinter(logger);
        return this;
    }

    public String formatLine(int level, String tag, String message) {
        // Levels 0 to 4 map to V, D, I, W, E; a higher level gives null, which FileLogger.write
        // ignores.
        if (level >= levelNames.length) {
            return null;
        }

        // Example: level 3, tag Net, message ok gives the timestamp, then W/Net: ok, ended by
        // CRLF.
        return String.format(
                "%s: %s/%s: %s\r\n",
                dateFormat.format(new Date()),
                levelNames[level], tag, message
        );
    }

    public LogConfig enableSystemPrinter() {
        addPrinter(ConsoleLogger.getInstance());
        return this;
    }

    private int readLogLevel(Properties properties, File loggerCfg) {
        int logLevelSetting;
        try {
            // Any failure, a missing key included, falls back to debug level 1 and writes it back.
            logLevelSetting = Integer.valueOf(properties.getProperty("log_level_type"));
        } catch (Exception ex) {
            ex.printStackTrace();
            properties.setProperty(
                    "log_level_type",
                    "1"
            );
            try {
                storeProperties(properties, loggerCfg);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            logLevelSetting = 1;
        }
        return logLevelSetting;
    }

    public void removePrinter(LogSink printer) {
        SpLogger.removePrinter(printer);
    }

    private int readMaxFileCount(Properties properties, File loggerCfg) {
        int maxFileCount = 50;
        try {
            maxFileCount = Integer.valueOf(properties.getProperty("log_file_number"));
            // Counts below 1 are replaced with 50 and written back; a missing or non-numeric value
            // takes the same path through the catch below.
            if (maxFileCount < 1) {
                maxFileCount = 50;
                properties.setProperty("log_file_number", maxFileCount + "");
                storeProperties(properties, loggerCfg);
            }
        } catch (NumberFormatException notNumber) {
            notNumber.printStackTrace();
            maxFileCount = 50;
            properties.setProperty("log_file_number", maxFileCount + "");
            try {
                storeProperties(properties, loggerCfg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return maxFileCount;
    }

    /**
     * The file the logs are written to now, or a new file name in the log directory.
     */
    public String getLogFilePath() {
        File current = FileLogger.getInstance().getCurrentFile();
        // With no file open, before the first write or right after a size rotation, a new
        // timestamped name is built, which need not match the file FileLogger picks, since it
        // reuses the newest file under 2 MiB.
        if (current != null) {
            return current.getAbsolutePath();
        }
        return logDir + File.separator + dateFormat.format(new Date()) + ".log";
    }

    /**
     * Name of the file that getLogFilePath gives.
     */
    public String getLogFileName() {
        return new File(getLogFilePath()).getName();
    }

    /**
     * formatLine for an android.util.Log priority (VERBOSE 2 .. ERROR 6).
     */
    public String format(int priority, String tag, String message) {
        // Log.VERBOSE is 2, so WARN (5) becomes index 3, W, while ASSERT (7) becomes 5 and formats
        // to null.
        return formatLine(priority - Log.VERBOSE, tag, message);
    }

    public LogConfig disableCallerInfo() {
        SpLogger.setCallerInfoDisabled(true);
        return this;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUploadEnabled(boolean uploadAll) {
        this.uploadAll = uploadAll;
    }

    public boolean isUploadAll() {
        return uploadAll;
    }
}
