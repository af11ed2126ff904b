/*
 * Writes a zip archive of one file or of a whole directory tree. zip opens the output stream, and
 * add walks the source recursively, storing each file under a path that begins with the source's
 * own name. The output file is passed down the walk so that it is never packed into its own
 * archive.
 */
package com.cydalin.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Zips a file, or a directory with everything under it, into the zip file dest.
     */
    public static void zip(String src, String dest) throws IOException {
        File source = new File(src);
        File target = new File(dest);
        // Missing parent directories of the archive are created first; if that fails, the
        // FileOutputStream below throws.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            add(out, source, source.getName(), target);
        }
    }

    private static void add(ZipOutputStream out, File file, String name, File target) throws IOException {
        // Example: zipping /data/logs into /data/logs/out.zip would otherwise reach out.zip while
        // it is still being written, so that file is skipped.
        if (file.getAbsoluteFile().equals(target.getAbsoluteFile())) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Each directory gets its own entry ending in "/", so empty directories survive;
            // /data/logs holding a.txt gives the entries logs/ and logs/a.txt.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName(), target);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
