/*
 * Builds the conversation list for the message center from per-type message summaries of the
 * current family and user. loadContacts asks the message manager for those summaries, and
 * buildContacts turns each one into a MessageContact through toContact. It then drops entries
 * whose name could not be resolved and sorts the rest newest first. Resolving a name also marks
 * messages read for devices or members that no longer exist. The other methods mark a contact
 * read, refresh the feedback entry's text and time, and save a contact's filter through the same
 * manager.
 */
package com.cydalin.ui.message.data;

import android.os.Handler;

import app.component.AppServices;
import com.cydalin.business.feedback.FeedbackServiceProvider;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.DateUtils;
import com.cydalin.smessage.api.MessageManager;
import com.cydalin.smessage.api.OfflineMessageListener;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.api.UserComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Description: 消息联系人模型加载器
 */
public class ContactMessageLoader {

    private MessageManager messageService;

    public ContactMessageLoader() {
        new Handler();
        this.messageService = AppServices.getMessageManager();
    }

    /**
     * Delivers the built list through the callback with code 200 each time the listener fires;
     * family and user ids are read at call time.
     */
    public void loadContacts(final ResultCallback<List<MessageContact>> callback) {
        final int userId = AppServices.getComponents().getUserComponent().getCurrentUserId();
        messageService.loadMessagesByType(FamilyStorage.getFamilyId(), userId, new OfflineMessageListener() {

            @Override
            public void onOfflineMessages(ArrayList<SMessageContact> contactlist) {
                SpLogger.logDebug("queryMessageContacts " + contactlist.toString());
                List<MessageContact> contacts = buildContacts(contactlist);
                callback.onResultCallback(200, contacts);
            }
        });
    }

    /**
     * 用消息记录拼接成消息联系人
     *
     * @param contacts 消息记录
     * @return 消息联系人
     */
    private List<MessageContact> buildContacts(List<SMessageContact> contacts) {

        // A null name marks a deleted device or member, so those contacts are left out of the
        // result.
        List<MessageContact> result = new LinkedList<>();
        for (SMessageContact h : contacts) {
            MessageContact c = toContact(h);
            if (c.name != null) {
                result.add(c);
            }
        }
        // Orders by time, descending; contacts without a message keep time 0 and fall behind all
        // contacts with positive times.
        Collections.sort(result, new Comparator<MessageContact>() {
            @Override
            public int compare(MessageContact o1, MessageContact o2) {
                if (o1.time > o2.time) {
                    return -1;
                } else if (o1.time < o2.time) {
                    return 1;
                }
                return 0;
            }
        });
        return result;
    }

    /**
     * 清除未读标记
     *
     * @param c 消息联系人
     */
    public void clearUnread(MessageContact c) {
        UserComponent userComponent = AppServices.getComponents().getUserComponent();

        messageService.markMessageRead(FamilyStorage.getFamilyId(), userComponent.getCurrentUserId(), buildRequest(c));
    }

    /**
     * 转换消息记录为联系人
     *
     * @param h 消息记录
     * @return 消息联系人
     */
    private MessageContact toContact(SMessageContact h) {
        UserComponent userComponent = AppServices.getComponents().getUserComponent();
        MessageContact c = new MessageContact();
        c.rawData = h;
        c.type = Type.getType(h.getMsgType());
        c.deviceId = h.getDevId();
        c.userId = h.getUserId() == null ? 0 : h.getUserId().intValue();
        // Resolving the name can mark the contact's messages read as a side effect when its device
        // or member is gone.
        c.name = resolveContactName(c);
        // Counts unread messages with a query built from the raw record's type, device id and user
        // id, narrowed to int.
        c.unreadCount = (int) messageService.countUnread(FamilyStorage.getFamilyId(), userComponent.getCurrentUserId(), buildQuery(h));
        // The custom (feedback) contact takes its summary and time from the feedback service when
        // it has no unread messages or no message of its own. Otherwise the message text and its
        // parsed create time are used. A non-custom record without a message keeps null content
        // and time 0.
        if (h.isCustomContact() && (c.unreadCount == 0 || h.getMessage() == null)) {
            c.content = FeedbackServiceProvider.getService().getLastMessageSummary();
            c.time = FeedbackServiceProvider.getService().getLatestTime();
        } else {
            if (h.getMessage() != null) {
                c.content = MessageLoader.getMessageText(h.getMessage());
                c.time = parseTime(h.getMessage().getCreateTime());
            }
        }
        return c;
    }

    private long parseTime(String time) {
        return DateUtils.parse(time).getTime();
    }

    private MessageTarget buildQuery(SMessageContact h) {
        MessageTarget target = new MessageTarget();
        target.setMsgType(h.getMsgType());
        target.setTargetDeviceId(h.getDevId());
        target.setTargetUserId(h.getUserId());
        return target;
    }

    /**
     * 构建消息联系人对应的请求目标
     *
     * @param msg 消息联系人
     * @return 请求目标
     */
    private MessageTarget buildRequest(MessageContact msg) {
        // Unlike buildQuery, which copies both ids from the raw record, this sets only the id
        // matching the contact's type; other types send the type key alone.
        MessageTarget request = new MessageTarget();
        request.setMsgType(msg.type.key);
        if (msg.type == Type.DEVICE) {
            request.setTargetDeviceId(msg.deviceId);
        } else if (msg.type == Type.MEMBER) {
            request.setTargetUserId(msg.userId);
        }
        return request;
    }

    /**
     * 解析消息联系人的显示名称
     *
     * @param msg 消息联系人
     * @return 名称，设备或成员已删除时为null
     */
    private String resolveContactName(MessageContact msg) {

        // Starts from the type's own name, which stays as the result for types other than DEVICE
        // and MEMBER.
        String name = msg.type.name;
        switch (msg.type) {
            case DEVICE: {
                DeviceBase dev = DeviceCenter.getInstance().getDevice(msg.deviceId);
                if (dev != null) {
                    name = dev.name;
                } else {
                    // The device is no longer in DeviceCenter, so its unread messages are marked
                    // read before the contact is dropped.
                    clearUnread(msg);
                    return null;// 设备已删除
                }
                break;
            }
            case MEMBER:
                // A member missing from the cache is dropped only once the cache has loaded;
                // before that the type name is kept, so the entry stays while members are still
                // loading.
                if (FamilyMemberCache.getInstance().getMember(msg.userId) != null) {
                    name = FamilyMemberCache.getInstance().getDisplayName(msg.userId);
                } else if (FamilyMemberCache.getInstance().isLoaded()) {
                    clearUnread(msg);

                    return null;// 成员已删除
                }
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * 更新自定义消息Item展示的文字及时间
     */
    public boolean updateCustomContacts(List<MessageContact> list) {
        // Stops at the first CUSTOM contact whose stored time is older than the feedback service's
        // latest time, updates its content and time, and returns true. For example, a stored time
        // of 1000 against a latest time of 1500 updates, while 1500 against 1500 does not. CUSTOM
        // entries after an updated one are not examined.
        boolean isUpdated = false;
        if (list != null) {
            for (final MessageContact contact : list) {
                if (contact.type == Type.CUSTOM) {

                    isUpdated = FeedbackServiceProvider.getService().getLatestTime() > contact.time;
                    if (isUpdated) {
                        contact.content = FeedbackServiceProvider.getService().getLastMessageSummary();
                        contact.time = FeedbackServiceProvider.getService().getLatestTime();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 保存消息联系人
     *
     * @param msg 消息记录
     */
    public void saveContact(final MessageContact msg) {
        UserComponent userComponent = AppServices.getComponents().getUserComponent();
        // rawData must be the SMessageContact set by toContact; a contact whose rawData has
        // another type fails this cast.
        messageService.updateMessageFilter((SMessageContact) msg.rawData,
                FamilyStorage.getFamilyId(),
                userComponent.getCurrentUserId());
    }
}
