package com.cydalin.business.message.interfaces;

import android.content.Context;

import com.cydalin.business.message.bean.IEZMessage;

/**
 * Tells the user about a newly arrived message (notification bar).
 */
public interface IMsgNotifier {

    void onNewMessage(Context context, IEZMessage msg);
}
