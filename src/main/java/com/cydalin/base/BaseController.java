/*
 * Base for controllers tied to a BaseActivity. The constructor hands over the activity, takes the
 * application-wide thread pool, then asks the subclass for its UI handler. Lifecycle hooks are
 * empty defaults, and asynCall runs a non-null BaseRunnable on that pool.
 */
package com.cydalin.base;

import android.os.Handler;

import com.cydalin.main.AppContext;

import java.util.concurrent.ExecutorService;

public abstract class BaseController {


    protected Handler mHandlerUI;
    protected ExecutorService mPool;

    /**
     * These abstract calls run from the superclass constructor, before any subclass field
     * initializers have run.
     */
    public BaseController(BaseActivity activity){
        setBaseActivity(activity);
        initBase(activity);
        initUIHandler();
    }

    private void initBase(BaseActivity activity) {
        mPool = AppContext.getInstance().getGlobalThreadPool();
    }

    public abstract void setBaseActivity(BaseActivity activity);

    public abstract void initUIHandler ();

    public void onCreate() {}

    public void onStart() {}

    public void onReStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestory() {}

    public abstract BaseActivity getActivity();

    protected void asynCall(BaseRunnable task){

        if(task!= null){
            mPool.execute(task);
        }
    }

}
