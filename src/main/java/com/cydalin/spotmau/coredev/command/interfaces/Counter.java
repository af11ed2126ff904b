/*
 * Counter contract with no methods of its own, only a nested wraparound callback.
 */
package com.cydalin.spotmau.coredev.command.interfaces;

/**
 * 简易计数器
 */
public interface Counter<T> {

    interface OverflowListener {
        /**
         * 计数器回溯回调
         */
        void onOverflow();
    }
}
