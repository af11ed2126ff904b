/*
 * Routes push payloads from the GPB client to the MessageManager according to the JSON "t" field.
 * Payloads of type "ntc" are parsed as SMessage and given to markMessagesRead, and all others are
 * parsed as AdMessage and given to sendMessages. onDevice handles one live payload, while
 * onDeviceList handles a batch, flags its notices offline and makes at most one call per kind.
 * Both scope the call by FamilyStorage's family id and the logged-in user id, which is -1 when it
 * cannot be read.
 */
package com.cydalin.main.push;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalin.common.log.SpLogger;
import com.cydalin.smessage.api.MessageManager;
import com.cydalin.smessage.bean.AdMessage;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.communication.gpb.GpbClient;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.LoginInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;

import app.component.AppServices;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push messages and hands them to the message manager.
 */
public class PushMessageListener implements IGpbClient.DeviceEventListener {

    /**
     * Looked up once in the constructor and reused for every payload.
     */
    private MessageManager messageService;

    public PushMessageListener() {
        messageService = AppServices.getMessageManager();
    }

    @Override
    public void onDevice(String msgData, String sessionId, String eventId) {
        SpLogger.logDebug("PushMessageListener", "on push message received #msgData:" + msgData
                + ",threadId:" + Thread.currentThread().getId());
        // The type is read first to pick the bean class; a payload without a readable "t" yields
        // "ctm" and goes to the ad branch.
        String messageTyep = getMessageType(msgData);
        int userId = getCurrentUserId();
        if ("ntc".equals(messageTyep)) {
            SMessage message = new Gson().fromJson(msgData, SMessage.class);
            ArrayList<SMessage> messages = new ArrayList<>();
            messages.add(message);
            messageService.markMessagesRead(FamilyStorage.getFamilyId(), userId, messages);
        } else {
            AdMessage adMessage = new Gson().fromJson(msgData, AdMessage.class);
            ArrayList<AdMessage> messages = new ArrayList<>();
            messages.add(adMessage);
            messageService.sendMessages(FamilyStorage.getFamilyId(), userId, messages);
        }
    }

    @Override
    public void onDeviceList(ArrayList<String> msgDataList, int total, boolean last) {
        // A null or empty batch does nothing.
        if (msgDataList != null && msgDataList.size() > 0) {
            ArrayList<SMessage> messages = new ArrayList<SMessage>();
            ArrayList<AdMessage> adMessages = new ArrayList<AdMessage>();
            // One try wraps the whole loop, so a payload that fails to parse ends it: items parsed
            // before it are still delivered below, and later ones are dropped.
            try {
                for (String msgData : msgDataList) {
                    String messageTyep = getMessageType(msgData);
                    if ("ntc".equals(messageTyep)) {
                        SMessage message = new Gson().fromJson(msgData, SMessage.class);
                        // Only batch notices are flagged offline; onDevice does not set this.
                        message.setOffline(true);
                        messages.add(message);
                    } else {
                        adMessages.add(new Gson().fromJson(msgData, AdMessage.class));
                    }
                }
            } catch (Exception e) {
                SpLogger.logError("PushMessageListener","receive offline message error=" + e);
            }

            int userId = getCurrentUserId();
            // Example: two "ntc" payloads and one ad give one markMessagesRead call with two items
            // and one sendMessages call with one item; a kind with no items makes no call.
            if (messages.size() > 0) {
                messageService.markMessagesRead(FamilyStorage.getFamilyId(), userId, messages);
            }
            if (adMessages.size() > 0) {
                messageService.sendMessages(FamilyStorage.getFamilyId(), userId, adMessages);
            }
        }
    }


    /**
     * Reads the user id string from GpbClient's login info and returns it as an int. It returns -1
     * when the login info is null, the id is empty, or the id does not parse, e.g. "abc".
     */
    private int getCurrentUserId() {
        GpbClient client = GpbClient.getInstance();
        LoginInfo loginInfo = client.getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getUserId())) {
            try {
                return Integer.valueOf(loginInfo.getUserId());
            } catch (Exception e) {
                SpLogger.logDebug("PushMessageListener", e.toString());
            }
        }
        return -1;
    }

    // Falls back to "ctm" when the payload has no readable "t" field.
    private String getMessageType(String msgData) {
        String messageType = "ctm";
        try {
            JSONObject obj = new JSONObject(msgData);
            // getString throws JSONException both for a missing key and when msgData is not a JSON
            // object, so either case keeps the default.
            messageType = obj.getString("t");
        } catch (JSONException e) {
            SpLogger.logError("PushMessageListener", e.getMessage());
        }
        return messageType;
    }
}
