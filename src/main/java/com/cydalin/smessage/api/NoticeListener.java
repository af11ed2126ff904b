/*
 * Callback that hands back SMessage lists from queryMessages and deleteMessagesBeforeNotify.
 */
package com.cydalin.smessage.api;

import com.cydalin.smessage.bean.SMessage;

import java.util.ArrayList;

public interface NoticeListener {

    public void onNoticesLoaded(ArrayList<SMessage> messages);

}
