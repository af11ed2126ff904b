/*
 * Stand-in for a helper of the Huawei HMS agent (com.huawei.android.hms.agent.common, not served
 * by Maven Central): runs tasks on a background thread.
 */
package com.huawei.android.hms.agent.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtil {
    public static final ThreadUtil INSTANCE = new ThreadUtil();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadUtil() {
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
