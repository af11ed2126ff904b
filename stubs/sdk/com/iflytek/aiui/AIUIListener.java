/*
 * Stand-in for the iFlytek AIUI voice SDK (com.iflytek.aiui, not served by any registry): told
 * of each event of an AIUIAgent.
 */
package com.iflytek.aiui;

public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
