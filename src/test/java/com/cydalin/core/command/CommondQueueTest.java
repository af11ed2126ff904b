/*
 * Starts a CommondQueue with an executor that records each command and a dispatcher that hands
 * replies straight to the command. The tests check id assignment, that commands stay in the queue
 * until finished or cancelled, that a reply is delivered once, and cancelling by tag. The queue
 * works on its own thread, so the tests wait on the blocking queues or poll contain.
 */
package com.cydalin.core.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.core.coap.bean.UnknownDevice;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.impl.DefaultIDGenerator;
import com.cydalin.core.command.interfaces.ICommondExecutor;
import com.cydalin.core.command.interfaces.IReplyDispatcher;
import com.cydalin.core.command.interfaces.OnCommondListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommondQueueTest {

    /**
     * Filled from the queue's thread, and a poll with a timeout waits for each execution.
     */
    private final BlockingQueue<Commond> executed = new LinkedBlockingQueue<>();
    /**
     * Collects whatever each command's listener receives.
     */
    private final BlockingQueue<Reply> replies = new LinkedBlockingQueue<>();
    private CommondQueue queue;

    @Before
    public void setUp() {
        queue = new CommondQueue();
        // setCommondQueue is left empty because this executor needs no link back to the queue.
        queue.init(new ICommondExecutor() {
            @Override
            public void executeCommond(Commond commond) {
                executed.add(commond);
            }

            @Override
            public void setCommondQueue(CommondQueue q) {
            }
        }, new IReplyDispatcher() {
            @Override
            public void dispathReply(Commond commond, Reply reply) {
                // Passing the reply straight to notifyReplied lets the tests check the command's
                // own once-only delivery.
                commond.notifyReplied(reply);
            }
        }, DefaultIDGenerator.new16BitsIDGenerator());
        queue.start();
    }

    @After
    public void tearDown() {
        // Stops the queue after each test so that its thread does not carry over.
        queue.stop();
    }

    private Commond newCommond(String devId) {
        Commond cmd = Commond.newCommond(new UnknownDevice(devId, 0), "ctrl/query_status");
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond commond, Reply reply) {
                replies.add(reply);
            }
        });
        return cmd;
    }

    @Test
    public void sentCommandGetsAnIdAndStaysUntilFinished() throws Exception {
        Commond first = newCommond("d1");
        Commond second = newCommond("d2");
        queue.send(first);
        queue.send(second);

        // Each poll waits up to 5 s for the queue to execute one command.
        assertNotNull(executed.poll(5, TimeUnit.SECONDS));
        assertNotNull(executed.poll(5, TimeUnit.SECONDS));
        // Ids are handed out in send order, one apart.
        assertEquals(first.getCmdID() + 1, second.getCmdID());
        assertTrue(queue.contain(first.getCmdID()));
        assertTrue(queue.get(second.getCmdID()) == second);

        // Finishing removes the command from the queue asynchronously, so the test waits for that
        // while the unfinished second command stays.
        first.finish();
        waitUntilGone(first.getCmdID());
        assertTrue(queue.contain(second.getCmdID()));
    }

    @Test
    public void replyReachesTheListenerOnlyOnce() throws Exception {
        Commond cmd = newCommond("d1");
        queue.send(cmd);
        executed.poll(5, TimeUnit.SECONDS);

        Reply reply = new Reply(200, cmd.getCmdID(), "d1");
        queue.getReplyDispatcher().dispathReply(cmd, reply);
        // A second reply with 500 for the same command must be dropped.
        queue.getReplyDispatcher().dispathReply(cmd, new Reply(500, cmd.getCmdID(), "d1"));
        // The identity check shows that the listener got the very Reply dispatched first.
        assertTrue(replies.poll(1, TimeUnit.SECONDS) == reply);
        assertTrue(replies.isEmpty());
    }

    @Test
    public void cancelByTagDropsOnlyTaggedCommands() throws Exception {
        Commond tagged = newCommond("d1");
        tagged.setTag("screen");
        Commond other = newCommond("d2");
        queue.send(tagged);
        queue.send(other);
        executed.poll(5, TimeUnit.SECONDS);
        executed.poll(5, TimeUnit.SECONDS);

        // Cancelling by tag marks the tagged command cancelled and removes it, and leaves the
        // others untouched.
        queue.cancelAll("screen");
        waitUntilGone(tagged.getCmdID());
        assertTrue(tagged.isCancel());
        assertFalse(other.isCancel());
        assertTrue(queue.contain(other.getCmdID()));
    }

    /**
     * Checks contain up to 100 times, 20 ms apart (about 2 s), then asserts that the id is gone.
     */
    private void waitUntilGone(int cmdId) throws InterruptedException {
        for (int i = 0; i < 100 && queue.contain(cmdId); i++) {
            Thread.sleep(20);
        }
        assertFalse(queue.contain(cmdId));
    }
}
