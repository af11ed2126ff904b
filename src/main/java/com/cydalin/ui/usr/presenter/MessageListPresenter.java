/*
 * Keeps the filters in fields. Every filter method changes them and calls loadMessages, which
 * builds MessageQueryParams and queries the current family's and user's messages. The callback
 * replaces messages with the result. A device filter takes priority over the type. A date filter
 * sets only a begin time on the query, and the end of the day is applied to the returned list.
 * getMessages gives the list from the last load that finished, which is empty until the first
 * callback arrives.
 */
package com.cydalin.ui.usr.presenter;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.util.Logger;
import com.cydalin.smessage.api.NoticeListener;
import com.cydalin.smessage.bean.MessageQueryParams;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.message.data.Type;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds the message list's filters (type 1 device, 2 member, 3 system messages, -1 all; one
 * device; one day, -1 all) and reloads the family's messages from the message manager on each
 * change.
 */
public class MessageListPresenter extends BasePresenter {

    private final BaseSpotmauActivity activity;

    /**
     * The +08:00 offset is literal text, so the constructor pins the formatter to GMT+8 to make
     * the text agree with the time it prints.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00", Locale.getDefault());

    /**
     * -1 here, and a null devId, mean no filter.
     */
    private int type = -1;
    private String devId;
    private long date = -1;

    private List<SMessage> messages = new ArrayList<>();

    public MessageListPresenter(BaseSpotmauActivity activity) {
        this.activity = activity;
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    }

    @Override
    public void onCreate() {
        loadMessages();
    }

    /**
     * Choosing a type drops the device filter and keeps the date.
     */
    public void filterByType(int type) {
        this.type = type;
        this.devId = null;
        loadMessages();
    }

    /**
     * loadMessages checks devId first and always asks for device messages, so the type is cleared
     * to -1.
     */
    public void filterByDevice(String devId) {
        this.devId = devId;
        this.type = -1;
        loadMessages();
    }

    /**
     * Any moment of the day will do, because loadMessages truncates it to midnight.
     */
    public void filterByDate(long timestamp) {
        this.date = timestamp;
        loadMessages();
    }

    public void resetTypeFilter() {
        type = -1;
        devId = null;
        loadMessages();
    }

    public void resetDateFilter() {
        date = -1;
        loadMessages();
    }

    public List<SMessage> getMessages() {
        return messages;
    }

    private void loadMessages() {
        MessageQueryParams params = new MessageQueryParams();
        // devId wins over type; with neither set, no message type is sent and all types come back.
        if (devId != null) {
            params.setMsgType(Type.DEVICE.key);
            ArrayList<String> ids = new ArrayList<>();
            ids.add(devId);
            params.setRelMoIdList(ids);
        } else if (type == 1) {
            params.setMsgType(Type.DEVICE.key);
        } else if (type == 2) {
            params.setMsgType(Type.MEMBER.key);
        } else if (type == 3) {
            params.setMsgType(Type.SYS.key);
        }

        final String dayEnd;
        if (date != -1) {
            // Midnight is taken in the device's default zone and then printed in GMT+8. On a GMT+8
            // device, a timestamp at 15:30 gives a begin of T00:00:00+08:00 that day and an end of
            // T00:00:00+08:00 the next day.
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(date);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            params.setBeginMsgTime(dateFormat.format(day.getTime()));
            // DAY_OF_MONTH arithmetic rolls over month and year ends.
            day.add(Calendar.DAY_OF_MONTH, 1);
            dayEnd = dateFormat.format(day.getTime());
        } else {
            dayEnd = null;
        }

        AppServices.getMessageManager().queryMessages(FamilyStorage.getFamilyId(),
                AppServices.getUserManager().getUserId(), params, new NoticeListener() {
                    @Override
                    public void onNoticesLoaded(ArrayList<SMessage> list) {
                        List<SMessage> result = new ArrayList<>();
                        // A null list leaves messages empty instead of failing.
                        if (list != null) {
                            for (SMessage msg : list) {
                                // The query has only a begin time; messages after the picked day are dropped here.
                                if (dayEnd == null || msg.getCreateTime().compareTo(dayEnd) < 0) {
                                    result.add(msg);
                                }
                            }
                        }
                        // A new list object each time, so a list taken earlier from getMessages
                        // keeps the old contents.
                        messages = result;
                        Logger.info("MessageListPresenter", "messages loaded:" + result.size());
                    }
                });
    }
}
