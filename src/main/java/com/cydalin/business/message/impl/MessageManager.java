/*
 * Manages locally stored messages through the DBMessage store, as one shared instance built from a
 * context. Inserts and deletes that change rows call the optional content listener with a message
 * type, or -1 when no single type applies. The mark-as-seen and mark-as-read methods share one
 * pattern: query the matching rows, set the flag on each object in memory, then write them all
 * back in one transaction. Count and query methods resolve the current user from UserManager and
 * pass -1 as the user id when nobody is logged in.
 */
package com.cydalin.business.message.impl;

import android.content.Context;
import android.util.Log;

import com.cydalin.business.message.bean.IEZMessage;
import com.cydalin.business.message.interfaces.IMessageManager;
import com.cydalin.business.message.interfaces.IMsgNotifier;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.db.bean.DBMessage;
import com.cydalin.core.db.bean.EZMessage;

import java.util.List;

public class MessageManager implements IMessageManager {

    private static final String TAG = "MsgManager";

    private static MessageManager mMsgManager;

    private Context mContext;

    private DBMessage mDBMessage;

    /**
     * Optional; while unset, notifyNewMsg does nothing.
     */
    private IMsgNotifier mMsgNotifier = null;

    /**
     * Optional listener told about row changes; it receives a message type or -1.
     */
    private OnContentChangedListener mOnContentChangedListener;


    private MessageManager(Context context) {
        mContext = context;
        mDBMessage = DBMessage.getInstance();
    }

    public void setOnContentChangedListener(OnContentChangedListener l) {
        mOnContentChangedListener = l;
    }

    public void setMsgNotifier(IMsgNotifier notifier) {
        mMsgNotifier = notifier;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context of the
     * first call is kept, and later context arguments are ignored.
     */
    public synchronized static MessageManager getInstance(Context context) {
        if (mMsgManager == null) {
            mMsgManager = new MessageManager(context);
        }
        return mMsgManager;
    }


    /**
     * Passes the new message and the stored context to the notifier, if one is set.
     */
    public void notifyNewMsg(IEZMessage ntcMsg) {
        if (mMsgNotifier != null) {
            LogUtils.d(TAG, "notifyNewMsg:ntcMsg=" + ntcMsg);
            mMsgNotifier.onNewMessage(mContext, ntcMsg);
        }
    }

    public EZMessage queryEZMessageById(long _id) {
        return mDBMessage.queryById(_id);
    }


    /**
     * Looks up by getUserId turned into a string, while queryByUser below passes getUser_id; a
     * null user gives null.
     */
    public List<EZMessage> getMessageListByUser(User user) {
        Log.d(TAG, "getMessageListByUser:user=" + user);
        if (user == null) {
            Log.e(TAG, "getMessageListByUser:user=null");
            return null;
        }
        return mDBMessage.queryByUserId(user.getUserId() + "");
    }

    /**
     * Queries one page of the user's messages of type 3, relative to _id.
     */
    public List<EZMessage> queryUserMsgByPage(User user, long _id, boolean isNewer, int limit) {

        // A null user gives null rather than an empty list.
        if (user == null) {
            LogUtils.e(TAG, "queryUserMsgByPage:user is null!");
            return null;
        }

        List<EZMessage> msgList = mDBMessage.queryByPage(user.getUser_id()
                , new int[]{3}, _id, isNewer, limit);
        return msgList;
    }

    /**
     * Queries one page of the user's messages of types 1 and 2, relative to _id.
     */
    public List<EZMessage> queryDeviceMsgByPage(User user, long _id, boolean isNewer, int limit) {

        if (user == null) {
            LogUtils.e(TAG, "queryDeviceMsgByPage:user is null!");
            return null;
        }

        List<EZMessage> msgList = mDBMessage.queryByPage(user.user_id
                , new int[]{1, 2}, _id, isNewer, limit);

        LogUtils.d(TAG, "msg count=" + msgList.size());
        return msgList;
    }

    public List<EZMessage> queryByUser(User user) {
        Log.d(TAG, "queryByUserId:user=" + user);
        if (user == null) {
            Log.e(TAG, "queryByUserId:user=null");
            return null;
        }
        return mDBMessage.queryByUserId(user.getUser_id());
    }

    public List<EZMessage> queryMessages(String[] projs, String selection, String[] selectionArgs, String sortBy) {
        return mDBMessage.rawQuery(projs, selection, selectionArgs, sortBy);
    }

    /**
     * True when the store counts at least one message for the given thread.
     */
    public boolean isMsgExist(String thread) {
        return mDBMessage.checkMsgExist(thread) > 0;
    }

    /**
     * Stamps the message with the current time and, if a user is logged in, with that user's id,
     * overwriting any id set earlier, then inserts it. Returns -1 for null input, otherwise the
     * store's row id. The listener fires only for a row id above zero.
     */
    public long insertMessage(EZMessage msg) {
        Log.d(TAG, "insertMessage:msg=" + msg);

        if (msg == null) {
            Log.e(TAG, "insertMessage:msg=null");
            return -1;
        }

        long m_time = System.currentTimeMillis();
        msg.setRt(m_time);
        User user = UserManager.getInstance().getCurrentUserInfo();
        if (user != null) {
            msg.setUserId(user.user_id);
        }

        long rowId = mDBMessage.insert(msg);
        Log.d(TAG, "insertMessage:msg row id=" + rowId);

        if (rowId > 0) {
            onContentChanged(msg.getMsgType());
        }

        return rowId;
    }

    /**
     * Inserts the whole list in one transaction and returns the stored row count. The listener
     * gets the first message's type, so a mixed batch is reported under its first element's type;
     * an empty list falls back to -1. A null list throws on size().
     */
    @Override
    public int insertMessage(List<EZMessage> msgs) {
        Log.d(TAG, "insertMessage=" + msgs.size());

        int rowCount = mDBMessage.insertWithTransaction(msgs);
        Log.d(TAG, "insertMessage with transaction:msg row count=" + rowCount);

        if (rowCount > 0) {
            if (msgs.size() > 0) {
                onContentChanged(msgs.get(0).getMsgType());
            } else {
                onContentChanged(-1);
            }
        }

        return rowCount;
    }

    /**
     * Deletes by the message's id narrowed to int and reports the message's own type to the
     * listener when rows were removed; null input gives -1.
     */
    public int deleteMessage(EZMessage msg) {
        Log.d(TAG, "deleteMessage:msg=" + msg);

        if (msg == null) {
            Log.e(TAG, "deleteMessage:msg=null");
            return -1;
        }

        int count = mDBMessage.delete(msg.getId().intValue());

        Log.d(TAG, "deleteMessage:count=" + count);

        if (count > 0) {
            onContentChanged(msg.getMsgType());
        }
        return count;
    }

    /**
     * A bare id carries no type, so the listener gets -1.
     */
    @Override
    public int deleteMessage(int msgId) {
        Log.d(TAG, "deleteMessage:msgId=" + msgId);

        int count = mDBMessage.delete(msgId);

        Log.d(TAG, "deleteMessage:count=" + count);

        if (count > 0) {
            onContentChanged(-1);
        }
        return count;
    }

    /**
     * A null or empty list returns -1 without touching the store, which sets it apart from a real
     * count of 0.
     */
    @Override
    public int deleteMessage(List<Integer> msgIdList) {
        Log.d(TAG, "deleteMessage:msgIdList");
        if (msgIdList == null || msgIdList.size() == 0) {
            Log.d(TAG, "deleteMessage:msg id list is empty");
            return -1;
        }

        int count = mDBMessage.delete(msgIdList);

        Log.d(TAG, "deleteMessage:count=" + count);

        if (count > 0) {
            onContentChanged(-1);
        }
        return count;
    }

    /**
     * Loads every message of the current user, or of user id -1 when logged out, marks each as
     * seen and writes them back in one transaction. Returns -1 only when the query gives null.
     * Otherwise it returns 1 whatever the number of rows, and the content listener is not called.
     */
    @Override
    public int markAllMsgsAsSeen() {
        User user = UserManager.getInstance().getCurrentUserInfo();
        int userId = user == null ? -1 : user.getUserId();
        List<EZMessage> msgList = mDBMessage.queryAllMessage(userId);

        if (msgList == null) {
            LogUtils.e(TAG, "markAllMsgsAsSeen:queryAllMessage return null!");
            return -1;
        }

        for (EZMessage msg : msgList) {
            msg.setSeen(DBMessage.MSG_SEEN);
        }

        mDBMessage.updateWithTransaction(msgList);

        return 1;
    }

    /**
     * Same pattern for the given user's messages via queryAllUserMsgs; a null user gives -1
     * instead of falling back to the current user.
     */
    @Override
    public int markUserMsgsAsSeen(User user) {
        if (user == null) {
            LogUtils.e(TAG, "markUserMsgsAsSeen:user is null!!");
            return -1;
        }

        List<EZMessage> msgList = mDBMessage.queryAllUserMsgs(user.user_id);

        if (msgList == null) {
            LogUtils.e(TAG, "markUserMsgsAsSeen:queryAllUserMsgs return null!");
            return -1;
        }

        for (EZMessage msg : msgList) {
            msg.setSeen(DBMessage.MSG_SEEN);
        }

        mDBMessage.updateWithTransaction(msgList);

        return 1;
    }

    /**
     * Seen pattern limited to the rows queryAllDevMsgs returns.
     */
    @Override
    public int markAllDevMsgsAsSeen() {

        User user = UserManager.getInstance().getCurrentUserInfo();
        int userId = user == null ? -1 : user.getUserId();
        List<EZMessage> msgList = mDBMessage.queryAllDevMsgs(userId);

        if (msgList == null) {
            LogUtils.e(TAG, "markAllDevMsgsAsSeen:queryAllDevMsgs return null!");
            return -1;
        }

        for (EZMessage msg : msgList) {
            msg.setSeen(DBMessage.MSG_SEEN);
        }

        mDBMessage.updateWithTransaction(msgList);

        return 1;
    }

    /**
     * Read counterpart of markAllMsgsAsSeen: it sets the read flag instead of seen, with the same
     * -1 and 1 results.
     */
    @Override
    public int markAllMsgsAsRead() {

        User user = UserManager.getInstance().getCurrentUserInfo();
        int userId = user == null ? -1 : user.getUserId();
        List<EZMessage> msgList = mDBMessage.queryAllMessage(userId);

        if (msgList == null) {
            LogUtils.e(TAG, "markAllMsgsAsRead:queryAllMessage return null!");
            return -1;
        }

        for (EZMessage msg : msgList) {
            msg.setRead(DBMessage.MSG_READ);
        }

        mDBMessage.updateWithTransaction(msgList);

        return 1;
    }

    /**
     * Read flag for the given user's messages; a null user gives -1.
     */
    @Override
    public int markAllUserMsgsAsRead(User user) {

        if (user == null) {
            LogUtils.e(TAG, "markAllUserMsgsAsRead:user is null!!");
            return -1;
        }

        List<EZMessage> msgList = mDBMessage.queryAllUserMsgs(user.user_id);
        if (msgList == null) {
            LogUtils.e(TAG, "markAllUserMsgsAsRead:queryAllUserMsgs return null!");
            return -1;
        }

        for (EZMessage msg : msgList) {
            msg.setRead(DBMessage.MSG_READ);
        }

        mDBMessage.updateWithTransaction(msgList);
        return 1;
    }

    /**
     * Read flag for the rows queryAllDevMsgs returns for the current user.
     */
    @Override
    public int markAllDevMsgsAsRead() {

        User user = UserManager.getInstance().getCurrentUserInfo();
        int userId = user == null ? -1 : user.getUserId();

        List<EZMessage> msgList = mDBMessage.queryAllDevMsgs(userId);

        if (msgList == null) {
            LogUtils.e(TAG, "markAllDevMsgsAsRead:queryAllDevMsgs return null!");
            return -1;
        }

        for (EZMessage msg : msgList) {
            msg.setRead(DBMessage.MSG_READ);
        }

        mDBMessage.updateWithTransaction(msgList);
        return 1;
    }

    /**
     * Marks as read whatever rows the store returns for the given ids, in one transaction.
     */
    @Override
    public int markMsgsAsRead(long[] _Ids) {
        List<EZMessage> msgList = mDBMessage.queryAllMessages(_Ids);

        if (msgList == null) {
            LogUtils.e(TAG, "markMsgsAsRead:queryAllMessages return null!");
            return -1;
        }

        for (EZMessage msg : msgList) {
            msg.setRead(DBMessage.MSG_READ);
        }

        mDBMessage.updateWithTransaction(msgList);
        return 1;
    }

    /**
     * The count comes straight from the store; user id -1 is passed when nobody is logged in.
     */
    @Override
    public int getUnReadMsgCount() {
        User user = UserManager.getInstance().getCurrentUserInfo();
        int userId = user == null ? -1 : user.getUserId();
        return mDBMessage.getUnreadMsgCount(userId);
    }

    public int getUnSeenMsgCount() {
        User user = UserManager.getInstance().getCurrentUserInfo();
        int userId = user == null ? -1 : user.getUserId();
        return mDBMessage.getUnSeenMsgCount(userId);
    }

    public int getUnReadDevMsgCount() {
        User user = UserManager.getInstance().getCurrentUserInfo();
        int userId = user == null ? -1 : user.getUserId();
        return mDBMessage.getUnReadDevMsgCount(userId);
    }

    /**
     * A null user gives -1, which callers must tell apart from a real count.
     */
    public int getUnReadUserMsgCount(User user) {
        if (user == null) {
            LogUtils.e(TAG, "getUnReadUserMsgCount:user is null!!");
            return -1;
        }

        return mDBMessage.getUnReadUserMsgCount(user.user_id);
    }


    /**
     * @Description: 是否有未读的信息
     */
    public boolean hasUnReadMessages(int homeId, List<String> customGoValue) {

        // Stays false when no user is logged in. Otherwise it is true for any nonzero store count
        // for this home and these custom values.
        boolean hasMessage = false;
        User user = UserManager.getInstance().getCurrentUserInfo();

        if (user != null) {
            //有未读消息
            if (mDBMessage.getUnReadMsgCount(user.user_id, homeId, customGoValue) != 0) {
                hasMessage = true;
            } else {
                hasMessage = false;
            }
        } else {
            LogUtils.e(TAG, "cur user is null!!");
        }

        return hasMessage;
    }


    /**
     * @Description: 全部标记为已读
     */
    public void markAllMsgsAsRead(int homeId, List<String> customGoValue) {

        // Loads only the unread messages for this home and these custom values and flags them
        // read. Nothing changes without a logged-in user. Unlike the no-argument
        // markAllMsgsAsRead, this overload returns no status.
        User user = UserManager.getInstance().getCurrentUserInfo();
        if (user != null) {
            List<EZMessage> msgList = mDBMessage.getUnReadMessages(user.user_id, homeId, customGoValue);
            LogUtils.d(TAG, "msgList:" + msgList);

            if (msgList == null) {
                LogUtils.e(TAG, "markAllMsgsAsRead:return null! homeId=" + homeId + " customGoValue:" + customGoValue);
                return;
            }


            for (EZMessage message : msgList) {
                message.setRead(DBMessage.MSG_READ);
            }

            mDBMessage.updateWithTransaction(msgList);

        } else {
            LogUtils.e(TAG, "cur user is null!!");
        }
    }


    /**
     * Shared hook for every insert and delete that changed rows; it does nothing while no listener
     * is set.
     */
    private void onContentChanged(int changes) {
        if (mOnContentChangedListener != null) {
            mOnContentChangedListener.onContentChanged(changes);
        }
    }


}
