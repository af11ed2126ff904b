/*
 * Contract for executing a Commond, with the CommondQueue the executor is given to work with.
 */
package com.cydalin.core.command.interfaces;

import com.cydalin.core.command.CommondQueue;
import com.cydalin.core.command.bean.Commond;

public interface ICommondExecutor {

    /**
     * Execute command<br>
     */
    void executeCommond(Commond commond);

    /**
     * Set commond queue<br>
     */
    void setCommondQueue(CommondQueue queue);
}
