/*
 * Runnable base that calls onRunning and, when it throws an Exception, logs it and passes it to
 * onException; an exception from that handler is logged and dropped, so neither escapes run.
 */
package com.cydalin.base;

import com.cydalin.common.util.LogUtils;

public abstract class BaseRunnable implements Runnable{


    private static final String TAG = "BaseRunnable";

    @Override
    public void run() {

        try {
            onRunning();
        }catch (Exception e){
            LogUtils.e(TAG, "runable exption!");

            try {

                onException(e);
            }catch (Exception ex){

                LogUtils.e(TAG, "runable on deal exption!");
            }
        }
    }

    protected abstract void onRunning();

    protected abstract void onException(Exception e);
}
