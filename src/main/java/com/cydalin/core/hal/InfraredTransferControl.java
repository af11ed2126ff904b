/*
 * Provides the infrared ISend implementation: both send overloads, with or without a result
 * callback, have empty bodies.
 */
package com.cydalin.core.hal;

import com.cydalin.common.ResultCallback;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.interfaces.ISend;

public class InfraredTransferControl implements ISend {
    @Override
    public void sendCmd(Commond cmd) {

    }

    @Override
    public void sendCmd(Commond cmd, ResultCallback<Reply> listener) {

    }
}
