package com.cydalin.business.message.interfaces;

import com.cydalin.business.user.bean.User;
import com.cydalin.common.OnCallback;
import com.cydalin.core.db.bean.EZMessage;

import java.util.List;

/**
 * The messages kept by the cloud: fetching a user's messages, notice templates and read marks.
 */
public interface ICloudMsgManager {

    void getMsgList(User user, int msgId, boolean isNewer, int limit, OnCallback<List<EZMessage>> cb);

    void deleteMessage(int msgId);

    void deleteMessage(List<Integer> msgIdList);

    void getNoticeTemplate(String deviceId, int productId, String event, OnCallback<String> callback);

    void markMsgAsRead(int[] msgIds, OnCallback<Boolean> cb);

    void uploadMsgReadedLog(long msgId);
}
