package com.cydalin.business.message.interfaces;

import com.cydalin.business.user.bean.User;
import com.cydalin.core.db.bean.EZMessage;

import java.util.List;

/**
 * The local message store: paging, counting, inserting, deleting and marking messages.
 */
public interface IMessageManager {

    /**
     * Told after inserts and deletes that changed rows; type is the message type, or -1 for several.
     */
    interface OnContentChangedListener {
        void onContentChanged(int type);
    }

    void setOnContentChangedListener(OnContentChangedListener l);

    List<EZMessage> queryUserMsgByPage(User user, long _id, boolean isNewer, int limit);

    List<EZMessage> queryDeviceMsgByPage(User user, long _id, boolean isNewer, int limit);

    int insertMessage(List<EZMessage> msgs);

    int deleteMessage(int msgId);

    int deleteMessage(List<Integer> msgIdList);

    int markAllMsgsAsSeen();

    int markUserMsgsAsSeen(User user);

    int markAllDevMsgsAsSeen();

    int markAllMsgsAsRead();

    int markAllUserMsgsAsRead(User user);

    int markAllDevMsgsAsRead();

    int markMsgsAsRead(long[] _Ids);

    int getUnReadMsgCount();

    int getUnReadDevMsgCount();

    int getUnReadUserMsgCount(User user);
}
