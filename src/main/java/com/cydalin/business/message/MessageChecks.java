/*
 * Classifies a message's custom_go event string against fixed event names, and reads custom_go and
 * a home id from an SMessage. getCustomGo and getHomeId both draw on the message's extension map
 * through MessageFields. getHomeId prefers the body's basic info over that map. Each is* check
 * calls equals on the literal, so a null argument gives false instead of throwing.
 */
package com.cydalin.business.message;

import com.cydalin.smessage.bean.SMessage;

/**
 * Message
 */

public class MessageChecks {



    public static boolean isRingingLeaveMessage(String mCustomGo) {
        return "EVENT_RINGING_LEAVE_MESSAGE".equals(mCustomGo);
    }

    public static boolean isRingingLowPower(String mCustomGo) {
        return "EVENT_RINGING_LOW_POWER".equals(mCustomGo);
    }

    public static boolean isRingingPickAlert(String mCustomGo) {
        return "EVENT_RINGING_PICK_ALERT".equals(mCustomGo);
    }

    public static boolean isRingingPowerCons(String mCustomGo) {
        return "EVENT_RINGING_POWER_CONS".equals(mCustomGo);
    }

    public static boolean isRingingBell(String mCustomGo) {
        return "EVENT_RINGING_BELL".equals(mCustomGo);
    }

    /**
     * MDB报警事件
     */
    public static boolean isMdbAlarmEvent(String mCustomGo) {
        return "EVENT_MDB_ALARM".equals(mCustomGo);
    }

    /**
     * Reads custom_go from the message's extension map, the same map getHomeId falls back to.
     */
    public static String getCustomGo(SMessage body) {
        // body must not be null, since getEx is called on it. MessageId.getCustomGo returns its
        // first argument as passed, so the result is the map's custom_go value or null.
        return MessageId.getCustomGo(MessageFields.getCustomGo(body.getEx()),MessageFields.getRuleId(body.getEx()));
    }

    public static int getHomeId(SMessage message) {
        int payload_history_home_id = 0;

        if (message!=null && message.getBody()!=null && message.getBody().getBasicInfo()!=null){
            payload_history_home_id = message.getBody().getBasicInfo().getHomeId();
        }

        // 没有有效的家庭ID时取扩展字段中的home_id
        if (payload_history_home_id <= 0 && message != null) {
            payload_history_home_id = MessageFields.getHomeId(message.getEx());
        }
        return payload_history_home_id;
    }
}
