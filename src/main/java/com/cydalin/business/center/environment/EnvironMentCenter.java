/*
 * Singleton center that implements the ICenter lifecycle, but every lifecycle method has an empty
 * body, so init, start, stop, pause, restart and destory currently have no effect.
 */
package com.cydalin.business.center.environment;

import android.os.Bundle;

import com.cydalin.business.center.ICenter;

/**
 * 环境中心
 */
public class EnvironMentCenter implements ICenter {

    public static EnvironMentCenter getInstance(){
        return EnvironMentCenterHolder.INSTANCE;
    }

    @Override
    public void init() {

    }

    @Override
    public void destory() {

    }

    @Override
    public void start(Bundle data) {

    }

    @Override
    public void stop(Bundle data) {

    }

    @Override
    public void pause(Bundle data) {

    }

    @Override
    public void restart(Bundle data) {

    }


    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily and only once by the class loader.
     */
    private static class EnvironMentCenterHolder{
        private static final EnvironMentCenter INSTANCE = new EnvironMentCenter();
    }

}
