/*
 * Runs a QueueWorker subclass that records each item and returns false for negative ones. The
 * tests check that items are handled in order, that a false return stops the worker and calls
 * onStop, that enqueue refuses before start and after stop, and that stopWorker ends a worker that
 * is waiting.
 */
package com.cydalin.common.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueueWorkerTest {

    static class Collector extends QueueWorker<Integer> {
        /**
         * Locked in onProcess because the worker thread adds to it while the test thread reads it.
         */
        final List<Integer> seen = new ArrayList<>();
        /**
         * volatile so the test thread sees the flag that the worker thread sets.
         */
        volatile boolean stopped;

        Collector(int capacity) {
            super("collector", new LinkedBlockingQueue<Integer>(capacity));
        }

        @Override
        protected boolean onProcess(Integer item) {
            synchronized (seen) {
                seen.add(item);
            }
            // Returning false for a negative item is what ends the worker.
            return item >= 0;
        }

        @Override
        protected void onStop() {
            stopped = true;
        }
    }

    @Test
    public void itemsAreHandledInOrderUntilProcessSaysStop() throws Exception {
        Collector w = new Collector(10);
        assertFalse("nothing is queued before the start", w.enqueue(1));
        w.startWorker();
        assertTrue(w.enqueue(1));
        assertTrue(w.enqueue(2, 1, TimeUnit.SECONDS));
        // -1 is recorded and then stops the worker, so three items are seen.
        assertTrue(w.enqueue(-1));
        w.awaitStop();
        assertEquals(3, w.seen.size());
        assertEquals(Integer.valueOf(2), w.seen.get(1));
        assertTrue(w.stopped);
        assertFalse("a stopped worker takes nothing", w.enqueue(5));
    }

    @Test
    public void stopEndsAWaitingWorker() throws Exception {
        Collector w = new Collector(2);
        w.startWorker();
        w.stopWorker();
        // join waits up to 2 s, and a worker still waiting on its empty queue would fail the
        // isAlive check.
        w.join(2000);
        assertFalse(w.isAlive());
        assertTrue(w.stopped);
    }
}
