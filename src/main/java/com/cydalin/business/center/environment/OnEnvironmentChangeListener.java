/*
 * Callback through which a listener receives the environment entity that changed.
 */
package com.cydalin.business.center.environment;

/**
 * 环境变化监听
 */
public interface OnEnvironmentChangeListener {

    void onEnvironmentChanged(EnvironEntity environEntity);

}
