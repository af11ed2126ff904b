/*
 * Turns each key/value notification into a one-time WorkManager request that runs
 * CollectionWorker, storing the key as the file directory and the value as the file name. A single
 * instance is created lazily through the holder class.
 */
package com.cydalin.spotmau.collection;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.cydalin.spotmau.main.App;

/**
 * 使用WorkManager上传使用数据
 */
public class UsageWorkScheduler implements KeyValueListener {

    private static final String WORK_FLAG = "CollectionWork";

    public static UsageWorkScheduler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UsageWorkScheduler() {
    }

    /**
     * Every call enqueues a separate request under the CollectionWork tag. Plain enqueue does no
     * de-duplication, so two calls for the same file schedule two uploads.
     */
    @Override
    public void onKeyValue(String key, String value) {
        Data.Builder builder = new Data.Builder();
        builder.putString(CollectionWorker.KEY_FILE_DIR, key);
        builder.putString(CollectionWorker.KEY_FILE_NAME, value);

        Data data = builder.build();
        WorkRequest uploadWork = new OneTimeWorkRequest.Builder(CollectionWorker.class)
                .setInputData(data)
                .addTag(WORK_FLAG)
                .build();

        WorkManager.getInstance(App.getInstance().getAppContext()).enqueue(uploadWork);

    }

    /**
     * 单件实现类
     */
    private static class InstanceHolder {
        private static UsageWorkScheduler INSTANCE = new UsageWorkScheduler();
    }

}
