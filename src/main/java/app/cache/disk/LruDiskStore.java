package app.cache.disk;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Size-bounded journal cache on disk (Glide's DiskLruCache underneath): entries are opened for
 * reading as snapshots and written through editors that commit or abort.
 */
final class LruDiskStore {

    private final DiskLruCache cache;

    private LruDiskStore(DiskLruCache cache) {
        this.cache = cache;
    }

    static LruDiskStore open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        return new LruDiskStore(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /**
     * The entry named key, or null when it is absent or not yet committed.
     */
    Snapshot get(String key) throws IOException {
        DiskLruCache.Value value = cache.get(key);
        return value != null ? new Snapshot(value) : null;
    }

    /**
     * An editor for key, or null while another edit of it is in progress.
     */
    Editor edit(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        return editor != null ? new Editor(editor) : null;
    }

    static final class Snapshot {
        private final DiskLruCache.Value value;

        private Snapshot(DiskLruCache.Value value) {
            this.value = value;
        }

        String getString(int index) throws IOException {
            return value.getString(index);
        }

        /**
         * The value's files are read on demand, so there is no stream left to close.
         */
        void close() {
        }
    }

    static final class Editor {
        private final DiskLruCache.Editor editor;

        private Editor(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(editor.getFile(index));
        }

        void commit() throws IOException {
            editor.commit();
        }

        void abort() throws IOException {
            editor.abort();
        }
    }
}
