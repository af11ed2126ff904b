/*
 * Process-wide disk cache stored through an LruDiskStore that getInstance opens once under the
 * app's files directory with a 128 MiB limit. Keys are hashed to decimal strings before reaching
 * the store, and each entry holds a single value at index 0. If the store cannot be opened, reads
 * return null and writes return false.
 */
package app.cache.disk;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.common.util.IoUtil;
import com.cydalin.spotmau.main.App;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 缓存操作类
 *
 */
public final class DiskCache {
    static DiskCache instance = null;

    private final static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    private LruDiskStore diskLruCache;

    private DiskCache(File cacheDir, long cacheMaxSize) {
        this(cacheDir, null, cacheMaxSize);
    }

    /**
     * @param cacheDir  Directory for disk cache.
     * @param reserveCacheDir  Reserve directory for disk cache.
     *                  Will be used if {@code cacheDir} is unavailable
     * @param cacheMaxSize Maximum cache directory size (in bytes), 0 means unlimited.
     */
    private DiskCache(File cacheDir, File reserveCacheDir, long cacheMaxSize) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (cacheMaxSize < 0) {
            throw new IllegalArgumentException("cacheMaxSize argument must be positive number");
        } else if (cacheMaxSize == 0) {
            // Zero means unlimited and is mapped to Long.MAX_VALUE; a negative size was rejected
            // above.
            cacheMaxSize = Long.MAX_VALUE;
        }

        openCache(cacheDir, reserveCacheDir, cacheMaxSize);
    }

    public static synchronized DiskCache getInstance(){
        if (instance == null) {
            // No reserve directory is given here, so a failed open leaves the store null.
            instance = new DiskCache(new File(App.getInstance().getFilesDir(), "cache"), (long) 128*1024*1024);
        }
        return instance;
    }

    private void openCache(File cacheDir, File reserveCacheDir, long cacheMaxSize) {
        try {
            Context appContext = App.getInstance().getAppContext();
            // The app's version code is passed as the store version, with one value per entry.
            diskLruCache = LruDiskStore.open(cacheDir, AppInfoUtils.getVersionCode(appContext,
                    appContext.getPackageName()), 1, cacheMaxSize);
        } catch (IOException e) {
            SpLogger.logError("SPCache", "Error in " + e);
            if (reserveCacheDir != null) {
                // The retry passes null as its own reserve, so at most one fallback is tried.
                openCache(reserveCacheDir, null, cacheMaxSize);
            }
        }
    }

    private String hashKey(String name) {
        // For example "a" becomes "97"; a negative hash code gives a leading minus sign.
        return String.valueOf(name.hashCode());
    }

    /**
     * Returns the cached string corresponding to url
     *
     * @param url the entry's identifier
     * @return null if no such entry exists
     */
    public String getString(String url){
        if(diskLruCache == null){
            return  null;
        }
        LruDiskStore.Snapshot snapshot = null;
        try {
            snapshot = diskLruCache.get(hashKey(url));
            return snapshot != null ? snapshot.getString(0) : null;
        } catch (IOException e) {
            SpLogger.logError( "SPCache","Error in "+e);
        } finally {
            if(snapshot != null){
                // The snapshot is closed on every path, including after an IOException, which is
                // only logged before null is returned.
                snapshot.close();
            }
        }
        return null;
    }

    /**
     * Saves data to the disk cache.
     *
     * @param url        the entry's identifier
     * @param imageBytes Data for caching
     * @return <b>true</b> - if caching was successful; <b>false</b> - otherwise
     * @throws IOException
     */
    public boolean putBytes(String url, byte[] imageBytes) throws IOException {
        if (diskLruCache == null) {
            return false;
        }

        boolean success = false;
        // Null or empty data returns false without opening an editor; an IOException from edit or
        // newOutputStream propagates to the caller.
        if (imageBytes != null && imageBytes.length > 0) {
            LruDiskStore.Editor editor = diskLruCache.edit(hashKey(url));
            if (editor == null) {
                return false;
            }
            OutputStream os = new BufferedOutputStream(editor.newOutputStream(0), imageBytes.length);
            int pos = 0, len = imageBytes.length;
            try {
                // Writes in 2048-byte slices: 5000 bytes go out as 2048 at 0, 2048 at 2048, then
                // the last 904 at 4096.
                while (len > 2048) {
                    os.write(imageBytes, pos, 2048);
                    pos += 2048;
                    len -= 2048;
                }
                os.write(imageBytes, pos, len);
                success = true;
            } catch (Exception e) {
                // 写入失败时下面放弃本次编辑
            } finally {
                IoUtil.close(os);
            }
            // The stream is closed before this point; the edit is committed only if every write
            // succeeded, and any exception while writing aborts it.
            if (success) {
                editor.commit();
            } else {
                editor.abort();
            }

        }
        return success;
    }

    public void flush() {
    }

}
