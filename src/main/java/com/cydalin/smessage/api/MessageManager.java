/*
 * Contract for the message service, scoped mostly by familyId and userId. It covers read state and
 * unread counts per MessageTarget, delivering and marking messages, add/remove listener pairs,
 * do-not-disturb settings, querying and deleting stored notices, and rule-based subscriptions.
 * Results come back as return values or through listener and callback interfaces.
 */
package com.cydalin.smessage.api;

import android.content.Context;

import com.cydalin.common.ResultCallback;
import com.cydalin.smessage.bean.AdMessage;
import com.cydalin.smessage.bean.MessageDisturbSettings;
import com.cydalin.smessage.bean.MessageQueryParams;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.smessage.bean.SubscriptionRule;
import com.cydalin.spotmau.db.bean.HomeNotice;

import java.util.ArrayList;

public abstract interface MessageManager {
    public abstract boolean hasUnread(int familyId);

    /**
     * Marks by target; markMessagesRead instead takes explicit SMessage lists, as
     * PushMessageListener does for "ntc" pushes.
     */
    public abstract void markMessageRead(int familyId, int userId, MessageTarget target);

    public abstract boolean isMessageRead(int familyId, int userId, MessageTarget target);

    /**
     * PushMessageListener sends non-"ntc" pushes here, as one item per live push or as a batch per
     * offline list.
     */
    public abstract void sendMessages(int familyId, int userId, ArrayList<AdMessage> messages);

    public abstract void addMessageListener(MessageLoadListener listener);

    public abstract void removeMessageListener(MessageLoadListener listener);

    /**
     * Returns a count for one user and target, whereas hasUnread takes only a family id.
     */
    public abstract long countUnread(int familyId, int userId, MessageTarget target);

    public abstract void addEventListener(MessageEventListener listener);

    public abstract void showNotification(Context context, int familyId, int userId);

    public abstract void removeEventListener(MessageEventListener listener);

    public abstract void updateMessageFilter(SMessageContact contact, int familyId, int userId);

    /**
     * Results arrive through OfflineMessageListener as SMessageContact lists.
     */
    public abstract void loadMessagesByType(int familyId, int userId, OfflineMessageListener listener);

    public abstract void saveMessageBean(HomeNotice notice);

    /**
     * Settings load and save report through ResultCallback rather than return values.
     */
    public abstract void loadSettings(int familyId, ResultCallback<MessageDisturbSettings> callback);

    public abstract void setMessageSetting(MessageDisturbSettings settings, int familyId, ResultCallback<Boolean> callback);

    /**
     * Filters come from MessageQueryParams; matching SMessage lists arrive through NoticeListener.
     */
    public abstract void queryMessages(int familyId, int userId, MessageQueryParams params, NoticeListener listener);

    public abstract void markMessagesRead(int familyId, int userId, ArrayList<SMessage> messages);

    public abstract void loadMessageCount(int familyId, int userId, SubscribeCallback callback);

    /**
     * Marks the message with the given message id read, with no result reported.
     */
    public abstract void deleteMessagesBefore(int familyId, int userId, long msgId);

    /**
     * Reports the stored messages with the given message id through the NoticeListener.
     */
    public abstract void deleteMessagesBeforeNotify(int familyId, int userId, long msgId, NoticeListener listener);

    /**
     * Returns HomeNotice beans directly rather than through a listener.
     */
    public abstract ArrayList<HomeNotice> getMessageBeans(int familyId);

    public abstract void sendMessagesWithCallback(int familyId, int userId, ArrayList<SubscriptionRule> rules, SubscribeCallback callback);

    public abstract void sendMessageByRule(String sourceId, int familyId, int userId, ArrayList<SubscriptionRule> rules, SubscribeCallback callback);

    /**
     * Takes boxed Integer ids, unlike the int ids of the other methods.
     */
    public abstract void queryRelatedMessages(String sourceId, Integer familyId, Integer userId, SubscribeCallback callback);
}
