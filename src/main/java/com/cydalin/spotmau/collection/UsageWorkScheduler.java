package com.cydalin.spotmau.collection;

import androidx.work.j;
import androidx.work.p;
import androidx.work.q;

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
     * key is the log directory and value the file name, as passed by UsageReporter.rotateLogFile.
     * They become the worker's input data.
     */
    @Override
    public void onKeyValue(String key, String value) {
        androidx.work.d.a_2 builder = new androidx.work.d.a_2();
        builder.a(CollectionWorker.KEY_FILE_DIR, key);
        builder.a(CollectionWorker.KEY_FILE_NAME, value);

        androidx.work.d data = builder.a();
        q uploadWork = new j.a_2(CollectionWorker.class)
                .a(data)
                .a(WORK_FLAG)
                .a();

        p.a(App.getInstance().getAppContext()).a(uploadWork);

    }

    /**
     * 单件实现类
     */
    private static class InstanceHolder {
        /**
         * The holder creates the instance on the first getInstance call, and class initialization
         * makes that thread-safe.
         */
        private static UsageWorkScheduler INSTANCE = new UsageWorkScheduler();
    }

}
