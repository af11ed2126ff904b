package com.cydalin.business.message.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.cydalin.common.util.Logger;
import com.cydalin.core.db.bean.EZMessage;

/**
 * Builds the intent a message opens, from its jump fields (see EZMessage.fromPushMessage):
 * go "url" opens go_v in a browser, go "activity" opens the screen named in go_v, go "app"
 * opens the app, go "custom" opens the app's entrance with the custom go value, the home id and
 * the device id, which the entrance and login flow read to reach the screen of that message.
 * Go "none" (or an unknown go) opens nothing and gives null.
 */
public class MessageIntentFactory {

	private static final String TAG = "MessageIntentFactory";

	/**
	 * @param go       跳转类型：url/activity/app/custom/none
	 * @param go_v     跳转参数：url、界面类名或者自定义跳转值
	 * @param deviceId 设备id
	 * @param homeId   家庭id，-1为无
	 * @param isBox    是否是消息盒子的消息
	 * @return Intent，无需跳转时为null
	 */
	public static Intent createIntent(Context context, String go, String go_v, String deviceId, int homeId, boolean isBox) {
		EZMessage.GoType goType;
		try {
			goType = EZMessage.getGoType(go);
		} catch (IllegalArgumentException e) {
			goType = EZMessage.GoType.NONE;
		}
		Logger.debug(TAG, "createIntent:go=" + go + " go_v=" + go_v + " deviceId=" + deviceId + " homeId=" + homeId + " isBox=" + isBox);
		Intent intent = null;
		switch (goType) {
			case URL:
				if (!TextUtils.isEmpty(go_v)) {
					String url = go_v.trim();
					if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
						url = "http://" + url;
					}
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				}
				break;
			case ACTIVITY:
				if (!TextUtils.isEmpty(go_v)) {
					ComponentName component = new ComponentName(context.getPackageName(), go_v);
					try {
						context.getPackageManager().getActivityInfo(component, 0);
						intent = new Intent().setComponent(component);
					} catch (PackageManager.NameNotFoundException e) {
						Logger.error(TAG, "createIntent:no activity " + go_v);
					}
				}
				break;
			case APP:
				intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				break;
			case CUSTOM:
				intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				if (intent != null) {
					intent.putExtra("custom_go", go_v);
					intent.putExtra("family_id", homeId);
					intent.putExtra("device_id", deviceId);
				}
				break;
			default:
				break;
		}
		if (intent != null) {
			// 可能从广播接收者或者通知中启动
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}
}
