/*
 * Callback that receives a Reply together with the Commond it belongs to.
 */
package com.cydalin.core.command.interfaces;

import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;

public interface OnCommondListener {

    void onReply(Commond commond, Reply reply);
}
