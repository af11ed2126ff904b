package com.cydalin.core.command.interfaces;

import com.cydalin.core.command.bean.Reply;

public interface ISend$OnSendListener {

    /**
     * Called with a device command Reply; no Commond is passed here.
     */
    void onDevCmdReply(Reply reply);

}
