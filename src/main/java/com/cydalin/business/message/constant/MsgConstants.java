/*
 * Declares three public static final string constants whose names mark them as intent actions.
 */
package com.cydalin.business.message.constant;

public class MsgConstants {

    public static final String INTENT_ACTION_MESSAGE_LIST = "";

    public static final String INTENT_ACTION_DEVICE_LIST = "";

    public static final String INTENT_ACTION_DEVICE_CONTROL = "";

}
