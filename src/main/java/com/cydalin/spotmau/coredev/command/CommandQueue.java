/*
 * Singleton that serializes command bookkeeping on one worker HandlerThread and sends commands on
 * a cached thread pool. send stamps an id on the command and posts message 0; the worker stores
 * the command in the pending map by message id and hands it to the CommandProcessor. Message 1
 * cancels matching commands, message 2 is a self-repeating 15 s sweep that expires timed-out ones,
 * and message 3 removes a finished one. setup must run before send, because id assignment uses its
 * SequenceCounter, and start must run before send, which otherwise refuses the command.
 */
package com.cydalin.spotmau.coredev.command;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.command.impl.SequenceCounter;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyDispatcher;
import com.cydalin.spotmau.coredev.command.interfaces.CommandProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommandQueue {
    private static final String TAG = "CmdQueue";

    /**
     * Predicate evaluated on the worker thread, under the pending lock, once for each pending
     * command.
     */
    public interface CommandFilter {
        boolean matches(Command command);
    }

    private CommandProcessor sender;
    private ReplyDispatcher sink;
    private SequenceCounter config;
    private volatile boolean started;
    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * Every access locks on this map, because the worker thread and any caller of contains or
     * getCommand use it.
     */
    private final Map<Integer, Command> pending = new HashMap<>();
    /**
     * Runs sender.send, and onExpired for commands not flagged for the main thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the worker thread. Case 2 schedules the next sweep after each run, which keeps the
     * 15 s loop going until the looper quits.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: if (msg.obj instanceof Command) {
                    // 0 表示分发发送命令
                    dispatch((Command) msg.obj);
                }
                    break;
                case 1: if (msg.obj instanceof CommandFilter) {
                    // 1 表示取消命令
                    cancelMatching((CommandFilter) msg.obj);
                }
                    break;
                case 2:
                    expireTimedOut();
                    scheduleTimeoutCheck();
                    break;
                case 3:
                    if (msg.obj instanceof Command) {
                        removeCommand((Command) msg.obj);
                    }
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class QueueHolder {
        private static final CommandQueue INSTANCE = new CommandQueue();
    }

    public static CommandQueue getInstance() {
        return QueueHolder.INSTANCE;
    }

    /**
     * With a 20 s command timeout, a command sent at t=1 s is still fresh at the 15 s sweep (14 s
     * elapsed) and expires at the 30 s sweep (29 s elapsed).
     */
    private void scheduleTimeoutCheck() {
        Message m = Message.obtain();
        m.what = 2;
        if (workerHandler != null) {
            workerHandler.sendMessageDelayed(m, 15000L);
        }
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Expired commands are cancelled and then notified through onExpired, on the main looper or
     * the executor as isOnMainThread chooses. Keys are collected first and removed after the loop,
     * because removing during keySet iteration would throw ConcurrentModificationException.
     */
    private void expireTimedOut() {
        synchronized (pending) {
            if (pending.size() <= 0) {
                return;
            }
            ArrayList<Integer> tobeRemove = new ArrayList<>();
            for (final Integer key : pending.keySet()) {
                final Command cmd = pending.get(key);
                if (cmd.isExpired()) {
                    cmd.cancel();
                    tobeRemove.add(key);
                    if (cmd.isOnMainThread()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cmd.onExpired();
                            }
                        });
                    } else {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                cmd.onExpired();
                            }
                        });
                    }
                }
            }
            for (Integer key : tobeRemove) {
                pending.remove(key);
            }
        }
    }

    /*
    初始化处理器，队列进入可用状态
     */
    public void start() {
        // Calling stop first means a second start replaces the worker thread and drops every
        // pending command. The first sweep runs 15 s later.
        stop();
        workerThread = new HandlerThread("spotmauCmd");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), messageCallback);
        synchronized (pending) {
            pending.clear();
        }
        started = true;
        scheduleTimeoutCheck();
    }

    /*
    队列会被停止不再继续发送
     */
    public void stop() {
        // Pending commands are dropped without cancel or onExpired, so the queue never calls their
        // listeners. Messages still waiting on the old looper are discarded when it quits.
        synchronized (pending) {
            pending.clear();
        }
        started = false;
        if (workerThread != null) {
            workerThread.getLooper().quit();
            workerThread = null;
        }
    }

    private CommandQueue() {
    }

    /*
    完成命令的处理后，从等待队列删除
     */
    private void removeCommand(Command cmd) {
        // Reached through postRemove as message 3. An id that is no longer pending is tolerated
        // and logged as null.
        synchronized (pending) {
            Command isRemoved = pending.get(cmd.getMessageId());
            pending.remove(cmd.getMessageId());
            SpLogger.logDebug(TAG,
                    "finish:remove from currentRequsts:isRemoved=" + (isRemoved == null ? "null" : isRemoved.toString()));
        }
    }


    /*
    这个由工作线程执行，分发到消息发送线程
     */
    private void dispatch(final Command cmd) {
        // The command is recorded before it is handed off, so a quick reply can find it by id. A
        // command whose id is already pending replaces the earlier entry.
        synchronized (pending) {
            pending.put(cmd.getMessageId(), cmd);
        }

        // Sending runs off the worker thread, so a slow send does not hold up cancels, removals or
        // timeout sweeps.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sender.send(cmd);
            }
        });
    }

    /*
    加入指令队列
     */
    public void send(Command cmd) {
        // Order matters here. started must be true; setQueue then assigns the id, which needs the
        // SequenceCounter from setup. With no sender, the command is dropped silently after that,
        // and actual dispatch always happens later on the worker thread.
        if (cmd == null) return;
        if (!started) {
            SpLogger.logError(TAG, "-cmdqueue not started*" + cmd);
            return;
        }
        cmd.setQueue(this);
        if (sender == null) {
            return;
        }
        SpLogger.logVerbose(TAG, "cmdqueue.send--" + cmd);
        Message m = Message.obtain();
        m.obj = cmd;
        m.what = 0;
        if (workerHandler != null) {
            workerHandler.sendMessage(m);
        }
    }

    /**
     * Registers this queue with the sender so it can call back into it.
     */
    public void setup(CommandProcessor sender, ReplyDispatcher sink, SequenceCounter config) {
        this.sender = sender;
        sender.setManager(this);
        this.sink = sink;
        this.config = config;
    }

    public ReplyDispatcher getSink() {
        return sink;
    }

    public void postRemove(Command cmd) {
        Message m = Message.obtain();
        m.obj = cmd;
        m.what = 3;
        if (this.workerHandler != null) {
            this.workerHandler.sendMessage(m);
        }
    }

    /**
     * Matching commands are flagged cancelled and removed, but unlike the expiry path their
     * listeners are not called.
     */
    private void cancelMatching(CommandFilter matched) {
        synchronized (pending) {
            if (pending.size() <= 0) {
                return;
            }
            ArrayList<Integer> tobeRemove = new ArrayList<>();
            for (Integer key : pending.keySet()) {
                Command cmd = pending.get(key);
                if (matched.matches(cmd)) {
                    cmd.cancel();
                    tobeRemove.add(key);
                }
            }
            for (Integer key : tobeRemove) {
                pending.remove(key);
            }
        }
    }

    /**
     * Asynchronous: the filter runs later on the worker thread, and nothing happens if start was
     * never called.
     */
    public void postCancelMatching(CommandFilter filter) {
        Message m = Message.obtain();
        m.obj = filter;
        m.what = 1;
        if (this.workerHandler != null) {
            this.workerHandler.sendMessage(m);
        }
    }

    /**
     * Posts a filter that matches every pending command.
     */
    public void cancelAll() {
        Message m = Message.obtain();
        m.obj = new CommandFilter() {
            @Override
            public boolean matches(Command cmd) {
                return true;
            }
        };
        m.what = 1;
        if (this.workerHandler != null) {
            this.workerHandler.sendMessage(m);
        }
    }

    /**
     * A command whose tag is null never matches, because equals is called on the given tag.
     */
    public void cancelByTag(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        postCancelMatching(new CommandFilter() {
            public boolean matches(Command cmd) {
                return tag.equals(cmd.getTag());
            }
        });
    }

    /**
     * Safe to call from any thread because of the map lock. Only dispatched commands that have not
     * yet been removed, expired or cancelled are found.
     */
    public boolean contains(int messageId) {
        synchronized (pending) {
            Command matchedCmd = pending.get(messageId);
            return matchedCmd != null;
        }
    }

    public Command getCommand(int messageId) {
        synchronized (pending) {
            return pending.get(messageId);
        }
    }

    /**
     * Returns the SequenceCounter's next value, which Command.setQueue uses as the message id.
     */
    public int getTimeout() {
        return this.config.next();
    }
}
