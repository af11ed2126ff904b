/*
 * Downloads URLs one at a time through FileDownloadManager, each under a key the caller chooses.
 * addTask queues a task at the head or tail and starts the queue when idle. startNextTask polls
 * the head and starts its download. The download callback posts success or failure to the handler,
 * which clears currentTask, reports to the CacheCallback and starts the next task, so the chain
 * keeps running until the queue is empty and busy drops back to false. Tasks are matched by key
 * only, so a key that is already queued or running is not added a second time.
 */
package com.cydalin.ui.allday;

import android.os.Handler;
import android.text.TextUtils;

import com.cydalin.business.visitor.download.FileDownloadManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.allday.callback.CacheCallback;

import java.util.LinkedList;

public class VideoCachePolicy {
    /**
     * A queued download whose equality compares only key, so LinkedList contains and remove find a
     * task by key whatever its url.
     */
    private static class Task {
        String key;
        String url;

        public Task(String key, String url) {
            this.key = key;
            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Task) {
                return ((Task) o).key.equals(key);
            }
            return false;
        }

        @Override
        public String toString() {
            return "Task{" +
                    "key='" + key + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    private LinkedList<Task> taskQueue = new LinkedList<>();
    private FileDownloadManager cacheManager = FileDownloadManager.getInstance();
    /**
     * True from the moment a task starts until startNextTask finds the queue empty; addTask only
     * kicks off the queue while this is false.
     */
    private boolean busy = false;
    private CacheCallback callback;
    private Handler handler;
    /**
     * Task whose download is in flight, cleared by the posted success or error runnable just
     * before the next task starts.
     */
    private Task currentTask;

    public VideoCachePolicy(Handler handler) {
        this.handler = handler;
    }

    private void startNextTask() {
        Task task = taskQueue.poll();
        if (task != null) {
            SpLogger.logDebug("VideoCachePolicy", "start task:" + task);
            busy = true;
            currentTask = task;
            cacheManager.startDownload(task.url, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int i, String s) {
                    SpLogger.logDebug("VideoCachePolicy", "on task result:" + task + ",path:" + s + ",code:" + i);
                    // A non-success status or an empty path both count as failure, so a success
                    // status with an empty path still goes to notifyError.
                    if (!HttpStatusChecker.isSuccess(i) || TextUtils.isEmpty(s)) {
                        notifyError(task.key, i);
                    } else {
                        notifySuccess(task.key, s);
                    }
                }
            });
        } else {
            SpLogger.logDebug("VideoCachePolicy", "task complete!!!");
            busy = false;
        }
    }

    public CacheCallback getCallback() {
        return callback;
    }

    public void setCallback(CacheCallback callback) {
        this.callback = callback;
    }

    /**
     * An empty key or url is ignored, and so is a key equal to the running task. If the key is
     * already queued, a low-priority add keeps the existing entry. A high-priority add removes
     * that entry and reinserts the task at the head with the new url.
     */
    public void addTask(String key, String url, boolean highPriority) {
        SpLogger.logDebug("VideoCachePolicy", "add task:" + url + ",current:" + currentTask + ",priority:" + highPriority);
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(url)) {
            if (currentTask == null || !currentTask.key.equals(key)) {
                Task task = new Task(key, url);
                if (taskQueue.contains(task)) {
                    if (highPriority) {
                        taskQueue.remove(task);
                    } else {
                        return;
                    }
                }
                if (highPriority) {
                    taskQueue.addFirst(task);
                } else {
                    taskQueue.addLast(task);
                }
                if (!busy) {
                    startNextTask();
                }
            }
        }
    }

    public void clearTasks() {
        SpLogger.logDebug("VideoCachePolicy", "clear task!!!");
        // Only pending tasks are dropped; a download already started still reports and then finds
        // an empty queue.
        taskQueue.clear();
    }

    /**
     * Posting to the handler runs the state update, the callback and the queue advance on the
     * handler's thread, and the next task starts only after the callback returns.
     */
    private void notifySuccess(final String key, final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentTask = null;
                if (callback != null) {
                    callback.onSuccess(key, path);
                }
                startNextTask();
            }
        });

    }

    private void notifyError(final String key, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentTask = null;
                if (callback != null) {
                    callback.onError(key, code);
                }
                startNextTask();
            }
        });
    }
}
