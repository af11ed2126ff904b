/*
 * Loads and keeps the message history of one conversation contact, applying an optional filter to
 * every query. Each query result goes through toMessage into UMessage objects and is merged by
 * addMessages into the shared messages list. That list is kept sorted newest first and relabelled
 * by day after every merge. buildRequest pages from the ends of the list, so the order of loads
 * matters: the first load has no boundary, and later loads extend the list from its newest or
 * oldest message. Static helpers also turn a message body into display text by filling its
 * template.
 */
package com.cydalin.ui.message.data;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import app.component.AppServices;
import com.cydalin.business.message.MessageFields;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.DateUtils;
import com.cydalin.smessage.api.MessageManager;
import com.cydalin.smessage.api.NoticeListener;
import com.cydalin.smessage.bean.MessageQueryParams;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.filter.BaseFilterProvider;
import com.cydalin.ui.message.notify.MessageNotifyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Description: 消息记录加载器
 */
public class MessageLoader {

    private MessageManager messageService;
    private MessageContact contact;
    /**
     * Sorted newest first by createTime; its first and last entries are the paging boundaries used
     * by buildRequest, and clear empties it so the next query has no boundary.
     */
    private List<UMessage> messages = new LinkedList<>();

    private BaseFilterProvider filter;

    public MessageLoader(BaseFilterProvider filter, MessageContact contact) {
        new Handler();
        this.filter = filter;
        this.messageService = AppServices.getMessageManager();
        this.contact = contact;
    }

    /**
     * Target for marking messages read: the type key plus the device id for DEVICE contacts or the
     * user id for MEMBER contacts.
     */
    private MessageTarget buildTargetRequest() {
        MessageTarget request = new MessageTarget();
        request.setMsgType(contact.type.key);
        if (contact.type == Type.DEVICE) {
            request.setTargetDeviceId(contact.deviceId);
        } else if (contact.type == Type.MEMBER) {
            request.setTargetUserId(contact.userId);
        }
        return request;
    }

    @SuppressLint("StaticFieldLeak")
    public void loadNewerMessages(final ResultCallback<List<UMessage>> callback) {
        final int userId = AppServices.getComponents().getUserComponent().getCurrentUserId();
        messageService.queryMessages(FamilyStorage.getFamilyId(), userId, buildRequest(false), new NoticeListener() {
            @Override
            public void onNoticesLoaded(ArrayList<SMessage> messageList) {

                // Loading newer messages marks the whole conversation read when they arrive;
                // loading older ones does not.
                messageService.markMessageRead(FamilyStorage.getFamilyId(), userId, buildTargetRequest());
                List<UMessage> list = (toMessageList(messageList));

                addMessages(list);

                if (callback != null) {
                    // The callback receives only the new page, while the messages field holds the
                    // merged list.
                    callback.onResultCallback(200, list);
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public void loadOlderMessages(final ResultCallback<List<UMessage>> callback) {
        final int userId = AppServices.getComponents().getUserComponent().getCurrentUserId();
        messageService.queryMessages(FamilyStorage.getFamilyId(), userId, buildRequest(true), new NoticeListener() {
            @Override
            public void onNoticesLoaded(ArrayList<SMessage> messageList) {
                if (messageList != null) {
                    SpLogger.logDebug("getMoreMessageList " + messageList.toString());
                }
                List<UMessage> list = (toMessageList(messageList));
                addMessages(list);

                if (callback != null) {
                    callback.onResultCallback(200, list);
                }
            }
        });
    }

    public void loadMessagesByType(final long updateTime, final Type type, final ResultCallback<List<UMessage>> callback) {

        final int userId = AppServices.getComponents().getUserComponent().getCurrentUserId();

        messageService.deleteMessagesBeforeNotify(FamilyStorage.getFamilyId(), userId, updateTime, new NoticeListener() {
            @Override
            public void onNoticesLoaded(ArrayList<SMessage> messageList) {
                //不管新消息是否拉取成功都删除老消息
                messageService.deleteMessagesBefore(FamilyStorage.getFamilyId(), userId, updateTime);

                // Only messages of the requested type are merged, and unlike the other loads the
                // callback gets the whole accumulated list rather than the new page.
                List<UMessage> list = (toMessageList(messageList));
                List<UMessage> messageList2 = new ArrayList<>();
                if (!list.isEmpty()) {
                    for (UMessage i : list) {
                        if (i.type.equals(type)) {
                            messageList2.add(i);
                        }
                    }
                }
                addMessages(messageList2);
                if (callback != null) {
                    callback.onResultCallback(200, messages);
                }
            }
        });
    }

    public static void updateDateLabels(List<UMessage> list) {
        long today = MessageDateUtils.getTodayMillis();
        long thisYearStart = MessageDateUtils.getYearStartMillis();
        // Expects the list sorted newest first. Each label is cleared, and only the last message
        // of each run with the same day count gets one, so day counts 0, 0, 1 are labelled "",
        // today, yesterday.
        for (int i = 0; i < list.size(); ) {
            UMessage px = list.get(i);
            int days = MessageDateUtils.daysBetween(today, px.timestamp);
            px.dateLabel = "";
            i++;
            if (i == list.size()) {
                boolean earlierThanYear = px.timestamp <= thisYearStart;
                px.dateLabel = MessageDateUtils.formatDateLabel(days, !earlierThanYear, px.timestamp);
            } else {
                int days2 = MessageDateUtils.daysBetween(today, list.get(i).timestamp);
                if (days == days2) {
                    continue;
                }
                boolean earlierThanYear = px.timestamp <= thisYearStart;
                px.dateLabel = MessageDateUtils.formatDateLabel(days, !earlierThanYear, px.timestamp);
            }
        }
    }

    /**
     * setMsgType and the id lists are set after the filter runs, so the contact's values replace
     * anything the filter set for those fields.
     */
    private MessageQueryParams buildRequest(boolean olderMessages) {
        MessageQueryParams request = new MessageQueryParams();
        if (null != filter) {
            filter.applyToMessage(request);
        }

        Type type = contact.type;
        request.setMsgType(contact.type.key);
        if (type == Type.DEVICE) {
            ArrayList<String> ids = toStringList(contact.deviceId);
            request.setRelMoIdList(ids);
        } else if (type == Type.MEMBER) {
            ArrayList<Integer> userids = toIntegerList(contact.userId);
            request.setOperatorIdList(userids);
        }

        // With an empty list neither begin time nor step is set. Older pages start from the last
        // (oldest) message with step -20, and newer pages start from the first (newest) with step
        // 20.
        if (!messages.isEmpty()) {
            if (olderMessages) {
                request.setBeginMsgTime(messages.get(messages.size() - 1).createTime);
                request.setStep(-20);
                SpLogger.logDebug("msg", "get footMore " + request.getBeginMsgTime());
            } else {
                request.setBeginMsgTime(messages.get(0).createTime);
                request.setStep(20);
                SpLogger.logDebug("msg", "get headMore " + request.getBeginMsgTime());
            }
        }

        return request;

    }

    /**
     * Bodies whose text format has a template key are built from that template; all others return
     * the body text unchanged.
     */
    public static String getMessageText(SMessage msg) {
        HashMap<String, Object> parms = msg.getBody().getTextFormat();
        String content = msg.getBody().getText();
        if (parms.containsKey("template")) {
            return applyTemplate(msg, parms, (String) parms.get("template"));
        } else {
            return content;
        }
    }

    public List<UMessage> getMessages() {
        return messages;
    }

    /**
     * Replaces %device_name% when the device is known, then replaces each other String-valued
     * parameter key literally with its value; non-String values are ignored. For example, template
     * "%s1% opened" with parameter "%s1%" = "Door" yields "Door opened".
     */
    private static String applyTemplate(SMessage msg, HashMap<String, Object> parms, String template) {
        if (TextUtils.isEmpty(template)) {
            return "";
        }

        DeviceBase dev = DeviceCenter.getInstance().getDevice(msg.getBody().getBasicInfo().getDevId());
        if (dev != null && dev.name != null) {
            template = template.replace("%device_name%", dev.name);
        }

        String name = FamilyMemberCache.getInstance().getDisplayName(msg.getBody().getBasicInfo().getOperatorId());
        if (!TextUtils.isEmpty(name)) {
            template = template.replace("", name);
        }


        String familyName = FamilyStorage.getFamilyName();
        if (!TextUtils.isEmpty(familyName)) {
            template = template.replace("", familyName);
        }

        for (String key : parms.keySet()) {
            Object val = parms.get(key);
            if (key.equals("template")) {
                continue;
            }
            if (val instanceof String) {
                template = template.replace(key, (String) val);
            }
        }
        return template;
    }

    private static long toLong(Long val) {
        return val == null ? 0 : val.longValue();
    }

    private static int toInt(Integer val) {
        return val == null ? 0 : val.intValue();
    }

    public void clear() {
        messages.clear();
    }

    /**
     * A null or empty input gives an empty list, so callers never receive null.
     */
    private List<UMessage> toMessageList(List<SMessage> messagesList) {
        List<UMessage> list = new LinkedList<>();
        if (null != messagesList && !messagesList.isEmpty()) {
            for (SMessage m : messagesList) {
                list.add(toMessage(m));
            }
        }
        return list;
    }

    /**
     * The media type comes from the ex field: VIDEO displays the image URL, other types display
     * the cap info, and a non-empty show URL replaces either one. previewText is the base64 decode
     * of that display text, and content is the template-filled body text.
     */
    public static UMessage toMessage(SMessage msg) {
        UMessage um = new UMessage();
        toLong(msg.getBody().getId());
        if (msg.getBaseId() != null) {
            msg.getBaseId().longValue();
        }
        um.title = msg.getBody().getTitle();
        um.timestamp = parseTime(msg.getCreateTime());
        um.createTime = msg.getCreateTime();
        um.type = Type.getType(msg.getExMsgType());
        um.deviceId = msg.getBody().getBasicInfo().getDevId();
        toInt(msg.getBody().getBasicInfo().getOperatorId());

        um.operatorId = toInt(msg.getBody().getBasicInfo().getOperatorId());
        um.mediaType = UMessage.MediaType.getMediaType(MessageFields.getType(msg.getEx()));
        um.exText = MessageFields.getCapInfo(msg.getEx());
        if (um.mediaType == UMessage.MediaType.VIDEO) {
            um.displayText = MessageFields.getImgUrl(msg.getEx());
        } else {
            um.displayText = um.exText;
        }
        String url = MessageFields.getShowUrl(msg.getEx());
        if (!TextUtils.isEmpty(url)) {
            um.displayText = url;
        }

        um.previewText = MessageFields.decodeBase64(um.displayText);
        um.notifyText = MessageNotifyManager.toJson(msg);
        um.content = getMessageText(msg);
        return um;
    }

    /**
     * Wraps a single id in the list type that the query's id setters take.
     */
    private ArrayList<String> toStringList(String... strings) {
        ArrayList<String> list = new ArrayList<>();
        for (String s : strings) {
            list.add(s);
        }
        return list;
    }

    private ArrayList<Integer> toIntegerList(Integer... integers) {
        ArrayList<Integer> list = new ArrayList<>();
        for (Integer i : integers) {
            list.add(i);
        }
        return list;
    }

    public void addMessages(
            List<UMessage> msgs) {
        // Appends without checking for messages already held, so a page that repeats a boundary
        // message keeps both copies.
        messages.addAll(msgs);
        // Compares the createTime strings of o2 against o1 to put the newest first; when o2 has no
        // createTime the result is -1.
        Collections.sort(messages, new Comparator<UMessage>() {
            @Override
            public int compare(UMessage o1, UMessage o2) {
                if (o2.createTime != null) {
                    return (o2.createTime.compareTo(o1.createTime));
                } else {
                    return -1;
                }
            }
        });

        // Rebuilds labels for the whole list after each merge, because a new message can change
        // which entry ends a day.
        updateDateLabels(messages);
    }

    private static long parseTime(String time) {
        return DateUtils.parse(time).getTime();
    }

}
