/*
 * Collects app-wide string keys, broadcast action names and integer device product ids as
 * constants. The lower-case string keys serve as names, for example DEVICE_ID is the Intent extra
 * CBoxActivity sets when it opens the rename and device-log screens. The ACTION_ strings name
 * broadcasts, so a sender and its receiver must use the same constant. The DEV_ integers are
 * compared with a device's productId; CBoxActivity, for one, ignores connection events from any
 * device whose productId is not DEV_CENTRAL_CTRL.
 */
package com.cydalin.ehouse.constants;

/**
 * 常用变量定义
 */
public class Constants {
    public static final String USER_NICKNAME = "user_nickname";
    /**
     * The value is only an action string; senders and receivers match it exactly, whatever it
     * looks like.
     */
    public static final String USER_HEAD_ACTION = "com.e1719.maa.view.left.LeftFragment";
    public static final String USER_DEVICE_UNBOUND_ACTION = "device_unbound_action";
    public static final String USER_ID = "user_id";
    public static final String DEVICE_ID = "device_id";
    public static final String FAKEDEVICE_NAME = "fakedeviceName";
    public static final String MODIFY_TYPE = "modify_type";
    public static final String PRODUCT_ID = "productId";
    public static final String BINDTYPE = "bind_device_type";
    public static final String INFORMATION = "information";
    public static final String SEND_TYPE = "send_type";
	/*************************广播Action*********************************/
	/** 推送--消息  */
	public static final String ACTION_PUSH_MSG_DEVICE = "com.e1719.app.net.DEVICE_PUSH_MSG_RECEIVED";
	/** 推送--消息  */
	public static final String ACTION_PUSH_MSG_CLOUD = "com.e1719.app.net.CLOUD_PUSH_MSG_RECEIVED";
    /** 推送信息dialog */
	public static final String ACTION_DIALOG="com.e1719.app.view.SHOW_LOGOUT_DIALOG";
    /** 推送信息toast */
	public static final String ACTION_TOAST_IO="com.e1719.app.view.SHOW_LOGOUT_TOAST_IO";
	public static final String ACTION_TOAST_SERVER="com.e1719.app.view.SHOW_LOGOUT_TOAST_SERVER";


    public static final String ACTION_TO_LOGIN="com.ez1719.app.view.tologin";//点击dialog,toast消息后所发送的广播
    
    
    public static final String ACTION_TO_REGISTER="com.ez1719.app.view.toregister";
    /** apk升级广播 */
	public static final String ACTION_APP_UPGRADE = "com.ehouse.upgrade.updatehint";
	
	/** 从哪个界面进入 */
	public static final String FROM_TYPE = "from_type";
	
	/** 图片地址前缀 */
	public static final String IMAGE_PRE_URL = "http://static.smarthome.example";

    
	public final static String CUSTOM_GO_JOIN_APPLY_APPROVED = "JOIN_APPLY_APPROVED";
	public final static String CUSTOM_GO_JOIN_APPLY_REJECTED = "JOIN_APPLY_REJECTED";
    public final static String CUSTOM_GO_NEW_USER_JOIN_APPLY = "NEW_USER_JOIN_APPLY";

    /** Modify紧急联系方式 **/
    public final static int MODIFY_TYPE_URGENT_PHONE = 4;

	/** 一级设备:中控 **/
	public final static int DEV_CENTRAL_CTRL = 0x000003e8;
	
	/**智能锁*/
	public final static int DEV_DOOR_LOCK = 0x000007d0;
	
	/** 烟感探测器    **/
	public final static int DEV_SENSOR_SMOKE = 0x00000834;
	/** 人体探测器  */
	public final static int DEV_SENSOR_BODY = 0x00000835;
	/** 水浸探测器  */
	public final static int DEV_SENSOR_WATER = 0x00000836;
	/** 紧急按钮  */
	public final static int DEV_SENSOR_SOS = 0x00000837;
	/**
	 * The four sensor ids and DEV_DOOR_MAGNETIC run consecutively from 0x834 to 0x838, so a new
	 * product id must not reuse any value in this block.
	 */
	public final static int DEV_DOOR_MAGNETIC = 0x00000838;
	/** 温度探测器    **/
	public final static int DEV_SENSOR_TEMP = 0x00000898;
	/** 光照探测器    **/
	public final static int DEV_SENSOR_LIGHT = 0x00000899;
	/** 开关面板   */
	public final static int DEV_SWITCHER = 0x000008fc;
    
    
}
