/*
 * Package-private forwarder: closeQuietly hands the stream to IoUtil.closeQuietly.
 */
package com.cydalin.common.util;

import java.io.Closeable;

final class FileUtilsHelper {

    private FileUtilsHelper() {
    }

    static void closeQuietly(Closeable c) {
        IoUtil.closeQuietly(c);
    }
}
