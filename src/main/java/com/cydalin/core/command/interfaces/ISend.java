/*
 * Sends a Commond either with no result handling or with a ResultCallback for the Reply;
 * OnSendListener receives device command replies.
 */
package com.cydalin.core.command.interfaces;

import com.cydalin.common.ResultCallback;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;

public interface ISend {

    void sendCmd(Commond commond);

    void sendCmd(Commond commond, ResultCallback<Reply> callback);

    public interface OnSendListener {

        void onDevCmdReply(Reply reply);

    }
}
