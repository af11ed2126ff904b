/*
 * Central table of Intent extra keys, custom Intent actions, and request, result and type codes
 * shared by screens, plus static helpers that build and fire Intents. Each helper checks its
 * inputs for null and returns silently instead of throwing. It then puts extras under the keys
 * defined here, so the target screen reads them back with the same constants. The class holds no
 * state, and every member is static.
 */
package com.cydalin.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydalin.business.device.ipc.bean.YooseeIPC;
import com.cydalin.ehouse.ui.ipc.activity.IPCMonitorActivity;
import com.cydalin.ehouse.ui.ipc.activity.PlayBackActivity;
import com.cydalin.ehouse.ui.onekey.activity.CreateOneKeyActivity;
import com.cydalin.ehouse.ui.onekey.activity.OneKeyCheckDevActivity;

/**
 * 页面切换，用于统一进行页面切换，方便管理
 */
public class ActivitySwitching {
	/**
	 * Request codes for startActivityForResult; a caller matches the returned requestCode against
	 * these in onActivityResult.
	 */
	public static final int REQUEST_CODE_SET_SSID = 2001;
	public static final int REQUEST_CODE_EDIT_NAME = 2002;
	
    public static final int REQUEST_CODE_ONKEY_SETTIME = 3001;
    
	public static final String KEY_START_TIME = "start_time";

	/**
	 * Separator for a list of device ids held in one string, so ids 12 and 34 read as "12,34".
	 */
	public static final String SEPARATOR_DEV_ID_LIST = ",";
	public static final String KEY_TH_DATA = "th_data";
	public static final String KEY_TH_CHOUR = "th_data_HOUR";
    public static final String KEY_ICON = "iconUrl";
	/**
	 * Holds "deviceId", which differs from EXTRA_KEY_DEV_ID ("device_id"); sender and receiver
	 * must use the same constant, or the extra reads as missing.
	 */
	public static final String KEY_DEVICE_ID = "deviceId";
	public static final String KEY_DEVICE_NAME = "deviceName";
	public static final String KEY_ID = "id";
	
	public static final String DEVICE_BATTERY_STATUS = "dev_battery_status";
	public static final String EXTRA_SSCENE_ID = "sscene_id";
	public static final String EXTRA_SSCENE_ISEDIT = "sscene_isedit";
	
	//最后一次温度、湿度值
	public static final String KEY_TEMPER_DATA_CUR = "temper_data_cur";
	public static final String KEY_HUMID_DATA_CUR = "humid_data_cur";
	
	public static final String KEY_TEMPER_DATA = "temper_data";
	public static final String KEY_HUMID_DATA = "humid_data";
	// 包裹信息 
	public static final String KEY_ISPACKET = "isPacket";
	

	/**设备通知发送类型**/
	public static final String EXTRA_SEND_TYPE = "send_type";
	public static final String EXTRA_USER_NAME = "userAccount";
	public static final String EXTRA_USER_PWD = "userPwd";
	public static final String EXTRA_KEY_MATCH_RESULT = "isSuccess";
        public static final String EXTRA_KEY_IS_FAMILY_BINDED = "is_family_binded";
	public static final String EXTRA_HOME_NAME = "homeName";
    public static final String EXTRA_ISBINDED = "isBinded";
    public static final String EXTRA_ISLOGINED = "isLogined";
	/**
	 * Same string as KEY_PRODUCT_ID, so the two keys address one and the same extra.
	 */
	public static final String EXTRA_KEY_PRODUCT_ID = "product_id";
	public static final String EXTRA_KEY_FAMILY = "family";
    public static final String EXTRA_KEY_DEV_ID = "device_id";
    public static final String EXTRA_KEY_DEV_IDS = "device_ids";
	public static final String EXTRA_KEY_FAMILY_ID = "family_id";
	public static final String EXTRA_KEY_FAMILY_INFO = "family_info";
	public static final String EXTRA_KEY_FAMILY_REMARK = "family_remark";
	public static final String EXTRA_KEY_FAMILY_URL = "family_url";
	public static final String EXTRA_KEY_FAMILY_HOSTNAME = "family_hostname";
	public static final String EXTRA_KEY_FIND_CBOX = "devData";
	public static final String EXTRA_KEY_QUERY_HOUSE = "query_house";
	public static final String EXTRA_KEY_FAMILY_ISCREATE = "is_create_family";
	public static final String EXTRA_KEY_MESSAGE_CUSTOM_GO= "custom_go";
	
	public static final String KEY_FROM_TYPE = "from_type";
	/**
	 * Custom action strings; an Intent built with one of them reaches whichever component declares
	 * a matching intent filter.
	 */
	public static final String INTENT_ACTION_DEVICE_SWITCHER = "com.cydalin.ehouse.action.DEVICE_CONTROL";
	public static final String INTENT_ACTION_DEVICE_TEMP_HUMID = "com.cydalin.ehouse.action.DEVICE_TEMPER_HUMID";
	public static final String INTENT_ACTION_DEV_FINDING = "com.cydalin.ehouse.action.DEV_FINDING";
	public static final String INTENT_ACTION_DEVICE_DOOR = "com.cydalin.ehouse.action.DEVICE_DOOR";
	public static final String INTENT_ACTION_DEVICE_CBOX = "com.cydalin.ehouse.action.DEVICE_CBOX";
	public static final String INTENT_ACTION_EDIT_DEV_LIST = "com.cydalin.ehouse.action.EDIT_DEV_LIST";
	public static final String INTENT_ACTION_EDIT_DEV_NICK_NAME = "com.cydalin.ehouse.action.EDIT_DEV_NICK_NAME";
	public static final String INTENT_ACTION_DEVICE_BODY_SENSOR = "com.cydalin.ehouse.action.DEVICE_BODY_SENSOR";
    public static final String INTENT_ACTION_DEVICE_IPC = "com.cydalin.ehouse.action.DEVICE_IPC";
    public static final String INTENT_ACTION_EDIT_DEVS_NICK_NO = "com.cydalin.ehouse.action.EDIT_DEVS_NICK_N0";
	public static final String INTENT_ACTION_MATCH_START = "com.cydalin.ehouse.action.START_MATCH";
	public static final String INTENT_ACTION_MATCH_MATCHING ="com.cydalin.ehouse.action.START_MATCHING";
	public static final String INTENT_ACTION_MATCH_FAILED = "com.cydalin.ehouse.action.START_FAILED";
	public static final String INTENT_ACTION_MATCH_SUCCESS = "com.cydalin.ehouse.action.START_SUCCESS";

	//add device is test key.
	public static final String KEY_ADD_DEVICE_ISTEST = "istest";
	
	/**
	 * startMatch界面启动匹配设备，匹配界面启动动画页 、匹配结果
	 */
	public static final int REQUEST_CODE_FOR_MATCHSTART = 1000;
	/**
	 * Request codes for the matching flow run from 1000 to 1003.
	 */
	public static final int REQUEST_CODE_FOR_MATCHING = 1001;
	
	public static final int REQUEST_CODE_FOR_MATCHSU = 1002;
	public static final int REQUEST_CODE_FOR_MATCHFAL = 1003;
	/**
	 * Shares the value 1002 with REQUEST_CODE_FOR_MATCHSU. One is a request code and this one is a
	 * result code, so the two are told apart only by which onActivityResult argument is checked.
	 */
	public static final int RESULT_CODE_FOR_FIND_BOX_SUCCESS = 1002;
    /**
     * 绑定管理界面启动绑定界面
     */
	public static final int REQUEST_CODE_FOR_BINDING = 1005;
    /**
     * Scene trigger type values 1, 2 and 3.
     */
    public static final int VALUE_ONEKEY_TRIGGER_TYPE_HUMIDTEMPER = 1;
    public static final int VALUE_ONEKEY_TRIGGER_TYPE_DOORMAGI = 2;
    public static final int VALUE_ONEKEY_TRIGGER_TYPE_BODY = 3;
    
    /**
     * FROM_TYPE_DEFAULT is -1, outside the 1 to 3 range of the other origins, so it can serve as
     * the fallback for getIntExtra when KEY_FROM_TYPE is absent.
     */
    public static final int FROM_TYPE_DEFAULT = -1;
    public static final int FROM_TYPE_LOGIN = 1;
    public static final int FROM_TYPE_SWITCH = 2;
    public static final int FROM_TYPE_CREATFAMILY = 3;
    
	/**
	 * Login, forgot-password and register request codes 101 to 103, kept apart from the 1000s and
	 * 2000s ranges above.
	 */
	public static final int REQUEST_CODE_FOR_LOGIN = 101;
	public static final int REQUEST_CODE_FOR_FORGETPWD = 102;
	public static final int REQUEST_CODE_FOR_REGISTER = 103;
	
	public static final String KEY_ONEKEY_EDIT_ISNEW = "isNew";
	public static final String KEY_ONEKEY_EDIT_SCENE_ID = "scene_id";
	public static final String KEY_ONEKEY_EDIT_IS_ADD_SCENE = "is_add_scene";
	public static final String KEY_ONEKEY_TRIGGER_TYPE = "trigger_type";
	public static final String KEY_ONEKEY_TRIGGER_KEY = "trigger_key";
	public static final String KEY_ONEKEY_TRIGGER_VALUE = "trigger_value";
	
	public static final String KEY_PRODUCT_ID = "product_id";
	

    /** 录像名称 */
    public static final String KEY_VIDEO_NAME= "key_video_name"; 
    /** 录像序号 */
    public static final String KEY_VIDEO_IDEX= "key_video_index"; 
    
	
	/**
	 * 创建场景动作
	 */
	public static void startAddSceneActivity(Activity activity) {
		// A null activity makes this a no-op; no extras are attached to the Intent.
		if (activity != null) {
			activity.startActivity(new Intent(activity,CreateOneKeyActivity.class));
		}
	}
	
	/**
	 * Passes sceneId under EXTRA_SSCENE_ID so OneKeyCheckDevActivity can read it with getIntExtra;
	 * a null activity does nothing.
	 */
	public static void startViewSceneActivityForResult(Activity activity, int sceneId) {
		if (activity != null) {
			Intent intent = new Intent(activity,OneKeyCheckDevActivity.class);
			intent.putExtra(ActivitySwitching.EXTRA_SSCENE_ID, sceneId);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Both arguments must be non-null, or the call returns without starting anything. Only dev.id
	 * travels in the Intent, under EXTRA_KEY_DEV_ID, not the YooseeIPC object itself.
	 */
	public static void startIPCMonitorActivity(final Context activity, final YooseeIPC dev) {
        if (activity == null || dev == null) {
            return;
        }
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity Context,
		// and none is set here, so callers pass an Activity.
		Intent intent = new Intent(activity, IPCMonitorActivity.class);
		intent.putExtra(ActivitySwitching.EXTRA_KEY_DEV_ID,dev.id);
        activity.startActivity(intent);
	}
	
	/**
	 * Uses the same null guard as startIPCMonitorActivity, then sends the camera id, the video
	 * name and an index to PlayBackActivity.
	 */
	public static void startPlaybackActivity(final Context activity, final YooseeIPC mDev, final int deviceIndex, final String name) {
        if (activity == null || mDev == null) {
            return;
        }
		Intent intent = new Intent(activity, PlayBackActivity.class);
		intent.putExtra(ActivitySwitching.EXTRA_KEY_DEV_ID,mDev.id);
		intent.putExtra(ActivitySwitching.KEY_VIDEO_NAME,name);
		// The deviceIndex argument is stored under KEY_VIDEO_IDEX ("key_video_index"), so the
		// receiver reads it as the video index.
		intent.putExtra(ActivitySwitching.KEY_VIDEO_IDEX,deviceIndex);
		activity.startActivity(intent);
	}

}
