/*
 * Static helpers that turn a navigation request into an Android Intent and start it. Most build an
 * explicit intent for one screen, attach string-keyed extras, and call startActivity, or
 * startActivityForResult when a request code is given. A few pick the target from the data: the
 * device category picks the add or settings screen, the message type picks the detail title, a
 * link's prefix picks how it opens, and a banner's go field picks between activity, in-app page
 * and browser. Every in-app web page goes through openWebPageInternal. The class keeps no fields
 * of its own and reads shared singletons such as the App config, DeviceCenter and
 * FamilyMemberCache at call time.
 */
package com.cydalin.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.url.UrlBuilder;
import com.cydalin.business.advert.model.Advert;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.IpcSpDeviceV3;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.albumplayer.activity.CloudImageDisplayActivity;
import com.cydalin.ui.allday.AllDayPlaybackActivity;
import com.cydalin.ui.cloudstore.activity.CloudStoreBuyActivity;
import com.cydalin.ui.cloudstore.activity.CloudStorePayActivity;
import com.cydalin.ui.cloudstore.activity.CloudStorePayResultActivity;
import com.cydalin.ui.cloudstore.common.CommonCloudStoreActivity;
import com.cydalin.ui.cloudstore.dev.CloudStoreDeviceActivity;
import com.cydalin.ui.device.activity.CheckDeviceInfoListActivity;
import com.cydalin.ui.device.activity.CurtainSetTtypeActivity;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.device.activity.DeviceInfoSettingActivity;
import com.cydalin.ui.device.activity.DeviceTemperHumidDispActivity;
import com.cydalin.ui.device.activity.DeviceUpgradeLogActivity;
import com.cydalin.ui.device.activity.ModifyDevNameActivity;
import com.cydalin.ui.device.detail.switcher.SwitcherModifyNameActivity;
import com.cydalin.ui.device.led.LedLightActivity;
import com.cydalin.ui.device.scan.doorlock.AddBlueLockActivity;
import com.cydalin.ui.device.scan.doorlock.AddLockSelectActivity;
import com.cydalin.ui.device.scan.guide.MadAddDevGuideActivity;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceDetailActivity;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceListActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbNoTouchQrCodeActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbNoTouchSettingActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbSelectActivity;
import com.cydalin.ui.dialog.ModifyDevNameDialog;
import com.cydalin.ui.doorlock.activity.DoorlockSettingGridActivity;
import com.cydalin.ui.doorlock.history.DoorLockHistoryActivity;
import com.cydalin.ui.doorlock.privilege.bind.v1.DoorlockUserBindActivity;
import com.cydalin.ui.doorlock.privilege.bind.v4.DoorlockPrivilegeBindActivity;
import com.cydalin.ui.doorlock.privilege.edit.v1.DoorlockUserEditActivity;
import com.cydalin.ui.doorlock.privilege.header.DoorlockHeaderActivity;
import com.cydalin.ui.doorlock.privilege.method.pwd.DoorlockSetPwdActivity;
import com.cydalin.ui.doorlock.privilege.name.DoorlockSetNicknameActivity;
import com.cydalin.ui.doorlock.setting.DlockSetWiFiActivity;
import com.cydalin.ui.doorlock.setting.DoorlockInfoActivity;
import com.cydalin.ui.doorlock.setting.checkpwd.DoorlockUserValidateActivity;
import com.cydalin.ui.doorlock.setting.threatpwd.DoorLockThreatPwdActivity;
import com.cydalin.ui.doorlock.setting.voice.DoorlockSetVoiceActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.entrance.activity.SplashActivity;
import com.cydalin.ui.facerecog.activity.FaceManagerActivity;
import com.cydalin.ui.facerecog.activity.FaceRecordActivity;
import com.cydalin.ui.facerecog.activity.FaceRecordStartActivity;
import com.cydalin.ui.group.activity.GroupBindDeviceActivity;
import com.cydalin.ui.group.activity.GroupDetailActivity;
import com.cydalin.ui.group.activity.GroupListManageActivity;
import com.cydalin.ui.group.activity.GroupMemberManageActivity;
import com.cydalin.ui.ipc.album.IPCAlbumListActivity;
import com.cydalin.ui.ipc.monitor.IPCSingleActivity;
import com.cydalin.ui.ipc.setting.DetectionSensitivitySelectActivity;
import com.cydalin.ui.ipc.setting.IPCSettingActivity;
import com.cydalin.ui.ipc.setting.IpcSettingGridActivity;
import com.cydalin.ui.ipc.setting.upgrade.CommonUpgradeInfoActivity;
import com.cydalin.ui.ipc.visitor.VisitorCloudActivity;
import com.cydalin.ui.mdb.activity.MdbAddVoiceActivity;
import com.cydalin.ui.mdb.activity.MdbFaceLibraryActivity;
import com.cydalin.ui.mdb.activity.MdbFaceRecogActivity;
import com.cydalin.ui.mdb.activity.MdbFaceRecogMsgActivity;
import com.cydalin.ui.mdb.activity.MdbLocalTonesSettingActivity;
import com.cydalin.ui.mdb.activity.MdbSettingGridActivity;
import com.cydalin.ui.mdb.activity.MdbVoiceManagerActivity;
import com.cydalin.ui.mdb.activity.MdbVoiceSelectActivity;
import com.cydalin.ui.mdb.addguide.MdbAddSucGuideActivity;
import com.cydalin.ui.message.activity.MessageActivity;
import com.cydalin.ui.message.data.FamilyMemberCache;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.message.feedback.FeedbackActivity;
import com.cydalin.ui.message.msgsetting.SubMsgDisturbActivity;
import com.cydalin.ui.message.msgsetting.SubMsgSettingActivity;
import com.cydalin.ui.message.msgsetting.WeixinUnbindActivity;
import com.cydalin.ui.message.video.IPCMsgPlaybackActivity;
import com.cydalin.ui.onekey.add.OneKeyIconSelectActivity;
import com.cydalin.ui.onekey.add.OneKeyInfoActivity;
import com.cydalin.ui.onekey.add.OnekeyEditActivity;
import com.cydalin.ui.onekey.execute.OnekeyCheckDLockPwdActivity;
import com.cydalin.ui.onekey.execute.device.SceneSelectCustomVoiceActivity;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.settings.activity.ApplyJoinFamilyActivity;
import com.cydalin.ui.settings.activity.CustomWebActivity;
import com.cydalin.ui.settings.activity.FamilyCurActivity;
import com.cydalin.ehouse.ui.settings.activity.FamilyShareActivity;
import com.cydalin.ui.settings.activity.FingerprintCheckActivity;
import com.cydalin.ui.settings.activity.FingerprintSettingActivity;
import com.cydalin.ui.settings.activity.SettingActivity;
import com.cydalin.ui.settings.activity.WidgetActivity;
import com.cydalin.ui.settings.activity.WidgetSelectActivity;
import com.cydalin.ui.smartDoor.activity.SmDoorInfoActivity;
import com.cydalin.ui.smartDoor.activity.SmartDoorGridActivity;
import com.cydalin.ui.usr.activity.AboutActivity;
import com.cydalin.ui.usr.activity.FamilySelectActivity;
import com.cydalin.ui.usr.activity.FamilySwitchActivity;
import com.cydalin.ui.view.DevSnScanDialog;
import com.cydalin.ui.zone.activiy.DeviceZoneSettingActivity;
import com.cydalin.ui.zone.edit.FrequentlyUsedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 页面跳转处理类
 */
public class AppNavigator {

    /**
     * A null context makes this a silent no-op instead of a NullPointerException. The same guard
     * appears only in the openers that check their context explicitly; the rest assume a non-null
     * context.
     */
    public static void openAbout(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * The lock type string is forwarded unchanged under "bluetooth_lock_type". A null context
     * returns before any intent is built.
     */
    public static void openAddBlueLock(Context context, String bluetoothLockType) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, AddBlueLockActivity.class);
        intent.putExtra("bluetooth_lock_type", bluetoothLockType);
        context.startActivity(intent);
    }

    /**
     * Routes on the main category alone; subType is read only by the default branch. categoryType
     * must be non-null, because a Java switch on a null enum throws NullPointerException. For
     * example, DoorLockYW goes to the lock selection screen, while WaterSensor goes through the
     * camera-permission guide.
     */
    public static void openAddDevice(Context context, CategoryType categoryType, CategoryType subType) {
        CategoryType category = categoryType;

        switch (category) {
            case MDB: {
                context.startActivity(new Intent(context, AddMdbSelectActivity.class));
                break;
            }
            case Doorbell:
            case DoorbellYW: //无屏幕端添加
                // Both doorbell variants skip the selection screen and go straight to the no-touch
                // setting screen with a null device id, the category's numeric id and true as the
                // Wi-Fi flag. The context must be an Activity here, or the cast throws
                // ClassCastException.
                openMdbNoTouchSetting((Activity) context, null, category.id, true);
                break;
            case DoorLock:
            case DoorLockYW:
                // Both door-lock categories share one selection screen. Any distinction between
                // them is left to that screen.
                context.startActivity(new Intent(context, AddLockSelectActivity.class));
                break;
            case SmartDoor:
            case GasSensor:
            case WaterSensor:
            case SmokeSensor:
                // These four categories are grouped so the guide page opens only after camera
                // permission is granted.
                openMadAddDevGuideWithPermission(context, category);
                break;
            default: {
                // Any category not listed above lands here, including ones added to CategoryType
                // later. Both the category and the subtype are handed to the manual-add detail
                // screen's own intent factory.
                Intent intent = ManuallyAddDeviceDetailActivity.createIntent(context, categoryType, subType);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 申请相机权限后打开添加设备引导页
     */
    public static void openMadAddDevGuideWithPermission(Context context, CategoryType type) {
        // Only a BaseActivity can run the permission request, so with any other Context nothing
        // happens: no toast and no screen. The request code is fixed at 1000, and the guide is
        // started only from the granted callback.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).requestPermission(1000, new String[]{"android.permission.CAMERA"},
                    new BaseActivity.PermissionCallback() {
                        // On denial the user stays on the current screen and sees only the
                        // camera-denied hint.
                        @Override
                        public void onPermissionDenied(int requestCode) {
                            ToastUtil.showShort(context, R.string.permission_req_deny_camera_hint);
                        }

                        @Override
                        public void onPermissionGranted(int requestCode) {
                            // The captured context and type are used only after the grant, so the
                            // guide can never open without camera access.
                            Intent intent = MadAddDevGuideActivity.createIntent(context, type);
                            context.startActivity(intent);
                        }
                    });
        }
    }

    /**
     * isWifiSuccess is stored as a boolean under "from_type". Other methods in this class put a
     * String or an int under the same key, so the value's type must match what each target screen
     * reads.
     */
    public static void openAddMdbNoTouchQrCode(Activity context, int categoryId, boolean isWifiSuccess, int requestCode) {
        Intent intent = new Intent(context, AddMdbNoTouchQrCodeActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("from_type", isWifiSuccess);
        // A request code of 0 or less means no result is wanted and the screen is started plainly.
        // For example, 5 starts it for a result and -1 does not.
        if (requestCode > 0) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * No null guard, so context must be non-null.
     */
    public static void openAllDayPlayback(Context context, String deviceId, long dayTimeInSeconds) {
        Intent intent = new Intent(context, AllDayPlaybackActivity.class);
        intent.putExtra("deviceId", deviceId);
        // The value is stored as a long in seconds exactly as given, with no conversion to
        // milliseconds.
        intent.putExtra("start_time", dayTimeInSeconds);
        context.startActivity(intent);
    }

    /**
     * Only a non-null context builds the intent. FamilyInfo can be put as an extra only because it
     * is Parcelable or Serializable.
     */
    public static void openApplyJoinFamily(Context context, FamilyInfo familyInfo, boolean familyBinded, boolean showMainActivity) {
        if (context != null) {
            Intent intent = new Intent(context, ApplyJoinFamilyActivity.class);
            intent.putExtra("family", familyInfo);
            intent.putExtra("is_family_binded", familyBinded);
            // showMainActivity travels under "from_guide", so the receiving screen sees it by that
            // key and not by the parameter name.
            intent.putExtra("from_guide", showMainActivity);
            context.startActivity(intent);
        }
    }

    /**
     * The advert must be non-null. Its go value decides the path: "activity" opens a class by
     * name, "url" opens an in-app page, and any other non-empty value falls back to the external
     * browser with the advert's url.
     */
    public static void openBannerTarget(Context context, Advert advert) {
        // A null or empty go returns before the usage report, so only banners with a go value are
        // counted.
        String goString = advert.getGo();
        if (TextUtils.isEmpty(goString)) {
            return;
        }

        // The click is reported before dispatch, so it is counted even if the target class or URL
        // then fails to open.
        UsageReporter.reportAppBehavior("gr", "gr-banner",
                "gr-banner", 1, null);

        // handled is set for both known go values even when the target is empty. For example, go
        // "url" with an empty url does nothing and never falls through to the browser.
        boolean handled = false;
        if ("activity".equals(goString)) {
            String className = advert.getActivityAndroid();
            openActivityByName(context, className);
            handled = true;
        } else if ("url".equals(goString)) {
            String url = advert.getUrl();
            openUrlIfNotEmpty(context, url);
            handled = true;
        }

        // Reached only for unrecognised go values. openBrowser then applies its own availability
        // and scheme checks to the advert's url.
        if (!handled) {
            String url = advert.getUrl();
            openBrowser(context, url);
        }

    }

    /**
     * The browser check comes first, so a device with no browser shows the warning even when the
     * url would have been rejected anyway.
     */
    public static void openBrowser(Context context, String url) {
        if (!isBrowserAvailable(context)) {
            ToastUtil.showShort(context, R.string.browser_cannot_find_wran);
            return;
        }

        // The url must be non-empty and begin with "http", a test that "https" urls also pass. A
        // bare host name with no scheme is dropped silently, with no toast.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            context.startActivity(intent);
        }
    }

    private static boolean isBrowserAvailable(Context context) {
        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://"));
        List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null query result is treated the same as an empty list, so the method answers false
        // instead of throwing.
        int listSize = (list == null) ? 0 : list.size();
        return listSize > 0;
    }

    /**
     * 打开Activity by string name.
     */
    public static void openActivityByName(Context context, String className) {
        // The class name must be fully qualified and declared in this app's manifest, because the
        // component is built from this app's own package name. A null context or an empty name
        // returns silently.
        if (context == null || TextUtils.isEmpty(className)) {
            return;
        }

        Intent intent = new Intent();
        String packageName = context.getPackageName();
        ComponentName componentName = new ComponentName(packageName, className);
        intent.setComponent(componentName);
        // Resolving first turns a wrong name into a logged error instead of the
        // ActivityNotFoundException that startActivity would throw.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null) {
            SpLogger.logError("ActivitySwitching", "Can not start activity by a wrong activity name: " + className);
            return;
        }
        context.startActivity(intent);

    }

    /**
     * The image url goes under "key_web_url", the same key openWebPageInternal uses, but the
     * receiving screen is the cloud image viewer.
     */
    public static void openCloudImage(Context context, String url) {
        Intent intent = new Intent(context, CloudImageDisplayActivity.class);
        intent.putExtra("key_web_url", url);
        context.startActivity(intent);
    }

    public static void openCloudStoreBuy(Context context, String deviceId) {
        Intent intent = new Intent(context, CloudStoreBuyActivity.class);
        // The id is added only when it is non-empty, so the buy screen sees no extra at all rather
        // than an empty string.
        if (!TextUtils.isEmpty(deviceId)) {
            intent.putExtra("deviceId", deviceId);
        }
        context.startActivity(intent);
    }

    public static void openCloudStoreDevice(Context context, String deviceId) {
        Intent intent = new Intent(context, CloudStoreDeviceActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    public static void openCloudStorePay(Context context) {
        Intent intent = new Intent(context, CloudStorePayActivity.class);
        context.startActivity(intent);
    }

    /**
     * Always starts for a result, whatever the request code, unlike the openers that test for a
     * positive code. The pay outcome travels as a boolean under "result".
     */
    public static void openCloudStorePayResult(Activity activity, boolean isPayOk, int requestCode) {
        Intent intent = new Intent(activity, CloudStorePayResultActivity.class);
        intent.putExtra("result", isPayOk);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openCurrentFamily(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, FamilyCurActivity.class);
        context.startActivity(intent);
    }

    public static void openCommonCloudStore(Context context) {
        Intent intent = new Intent(context, CommonCloudStoreActivity.class);
        context.startActivity(intent);
    }

    /**
     * A null context returns quietly. A null deviceId is still passed through as a null extra.
     */
    public static void openCurtainType(Context context, String deviceId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CurtainSetTtypeActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * This screen gets the id under "device_id", while other device screens here use "deviceId".
     * The key must match what each target screen reads.
     */
    public static void openDetectionSensitivity(Activity activity, String deviceId) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, DetectionSensitivitySelectActivity.class);
        intent.putExtra("device_id", deviceId);
        activity.startActivity(intent);

    }

    /**
     * Thin wrapper over buildDeviceDetailIntent so callers that only need an intent can build the
     * same one without starting it.
     */
    public static void openDeviceDetail(Context context, String deviceId, int groupId) {
        context.startActivity(buildDeviceDetailIntent(context, deviceId, groupId));
    }

    /**
     * Both lists go in as Serializable ArrayList extras. A null list is stored as a null extra
     * rather than being skipped.
     */
    public static void openDeviceInfoCheck(Context context, ArrayList<String> onlineDevs, ArrayList<String> offlineDevs) {
        Intent intent = new Intent(context, CheckDeviceInfoListActivity.class);
        intent.putExtra("check_ondev_info", onlineDevs);
        intent.putExtra("check_offdev_info", offlineDevs);
        context.startActivity(intent);
    }

    /**
     * Both arguments are checked here, and buildDeviceSettingIntent returns null only when one of
     * them is null, so the intent started below is never null.
     */
    public static void openDeviceSettings(Context context, DeviceBase device) {
        if (context == null || device == null) {
            return;
        }

        Intent intent = buildDeviceSettingIntent(context, device);
        context.startActivity(intent);
    }

    public static void openDialer(Context context, String phoneNumber) {
        // ACTION_DIAL needs a telephony feature; on a device without it, such as a Wi-Fi-only
        // tablet, a toast is shown and nothing opens.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            ToastUtil.showShort(context, ResourceUtils.getString(R.string.feedback_no_support_phone));
            return;
        }

        // 只保留号码中的数字
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.replaceAll("\\D", "")));
        // The dial intent only pre-fills the dialer and places no call. Every non-digit is
        // stripped first, so "(012) 345-6789" becomes "0123456789" and a leading plus sign is
        // lost. phoneNumber must be non-null. NEW_TASK lets a non-Activity context start the
        // dialer, and setFlags replaces any flags set earlier.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Always started for a result, so the caller's onActivityResult must handle requestCode.
     */
    public static void openDoorlockHeader(Activity activity, String deviceId, int requestCode) {
        Intent intent = new Intent(activity, DoorlockHeaderActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openDoorlockHistory(Activity activity, String deviceId) {
        Intent intent = new Intent(activity, DoorLockHistoryActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivity(intent);
    }

    /**
     * A request code of 0 or less starts the screen plainly, and the Simple variant relies on this
     * by passing -1.
     */
    public static void openDoorlockInfo(Activity activity, String deviceId, int type, String title, int requestCode) {
        Intent intent = new Intent(activity, DoorlockInfoActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openDoorlockInfoSimple(Activity activity, String deviceId,
                                              int type, String title) {
        // Passing -1 selects the plain start branch, so no result comes back to the caller.
        openDoorlockInfo(activity, deviceId, type, title, -1);
    }

    /**
     * The user and privilege ids use door-lock-specific keys, and the Nickname opener uses the
     * same user-id key.
     */
    public static void openDoorlockPrivilegeBind(Activity activity, String deviceId,
                                                 int userId, int privilegeId, int requestCode) {
        Intent intent = new Intent(activity, DoorlockPrivilegeBindActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("doorlock_cur_user_id", userId);
        intent.putExtra("dlock_cur_privil_id", privilegeId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openDoorlockSetNickname(Activity activity, String deviceId, int userId,
                                               String nickname, int requestCode) {
        Intent intent = new Intent(activity, DoorlockSetNicknameActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("doorlock_cur_user_id", userId);
        intent.putExtra("dlock_cur_nickname", nickname);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openDoorlockSetPassword(Activity activity, String deviceId, int requestCode) {
        Intent intent = new Intent(activity, DoorlockSetPwdActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The id is put under both "deviceId" and "device_id", the same pair the door-lock branch of
     * buildDeviceSettingIntent produces.
     */
    public static void openDoorlockSettings(Context context, String deviceId) {
        Intent intent = new Intent(context, DoorlockSettingGridActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    public static void openDoorlockThreatPassword(Activity activity, String deviceId, int requestCode) {
        Intent intent = new Intent(activity, DoorLockThreatPwdActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openDoorlockUserBind(Activity activity, String deviceId, int requestCode) {
        Intent intent = new Intent(activity, DoorlockUserBindActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * isAddingDevice is stored as a boolean under "from_type".
     */
    public static void openDoorlockUserEdit(Activity activity, String deviceId, int requestCode, boolean isAddingDevice) {
        Intent intent = new Intent(activity, DoorlockUserEditActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("from_type", isAddingDevice);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openDoorlockUserEditDefault(Activity activity, String deviceId) {
        // Passing -1 to startActivityForResult means no result is delivered, so this default
        // variant behaves like a plain start.
        openDoorlockUserEdit(activity, deviceId, -1, false);
    }

    public static void openDoorlockUserValidate(Activity activity, String deviceId, int requestCode) {
        Intent intent = new Intent(activity, DoorlockUserValidateActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openDoorlockVoice(Activity activity, String deviceId) {
        Intent intent = new Intent(activity, DoorlockSetVoiceActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivity(intent);
    }

    public static void openDoorlockWifiSetup(Context context, String deviceId) {
        Intent intent = new Intent(context, DlockSetWiFiActivity.class);
        intent.putExtra("deviceId", deviceId);
        // Here "from_type" holds the int 2 rather than a boolean, so the receiving screen must
        // read it as an int.
        intent.putExtra("from_type", 2);
        context.startActivity(intent);
    }

    /**
     * Opens any url through whichever app claims the implicit VIEW intent. url must be non-null,
     * because Uri.parse sits outside the try block.
     */
    public static void openExternalUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShort(context, ResourceUtils.getString(R.string.open_ex_url_error));
        }
    }

    public static void openFaceLibrary(Context context) {
        Intent intent = new Intent(context, MdbFaceLibraryActivity.class);
        context.startActivity(intent);
    }

    public static void openFaceManager(Context context) {
        Intent intent = new Intent(context, FaceManagerActivity.class);
        context.startActivity(intent);
    }

    public static void openFaceRecognition(Context context, String deviceId) {
        Intent intent = new Intent(context, MdbFaceRecogActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    public static void openFaceRecord(Context context) {
        Intent intent = new Intent(context, FaceRecordActivity.class);
        context.startActivity(intent);
    }

    public static void openFaceRecogMessage(Context context, String deviceId, String messageId) {
        Intent intent = new Intent(context, MdbFaceRecogMsgActivity.class);
        intent.putExtra("deviceId", deviceId);
        // messageId is stored under "from_type" as a String.
        intent.putExtra("from_type", messageId);
        context.startActivity(intent);
    }

    public static void openFaceRecordStart(Context context) {
        Intent intent = new Intent(context, FaceRecordStartActivity.class);
        context.startActivity(intent);
    }

    public static void openFamilySelect(Context context, int type, boolean canBack) {
        Intent intent = new Intent(context, FamilySelectActivity.class);
        intent.putExtra("from_type", type);
        // canBack is stored under "NO_FAMILY", so the receiving screen reads the back permission
        // by that key.
        intent.putExtra("NO_FAMILY", canBack);
        context.startActivity(intent);
    }

    public static void openFamilyShare(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, FamilyShareActivity.class);
        context.startActivity(intent);
    }

    public static void openFamilySwitch(Context context) {
        Intent intent = new Intent(context, FamilySwitchActivity.class);
        context.startActivity(intent);
    }

    public static void openFingerprintCheck(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FingerprintCheckActivity.class);
        activity.startActivityForResult(intent, requestCode);

    }

    public static void openFingerprintSettings(Activity activity) {
        activity.startActivity(new Intent(activity, FingerprintSettingActivity.class));
    }

    public static void openFeedback(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    public static void openFrequentlyUsed(Context context) {
        Intent intent = new Intent(context, FrequentlyUsedActivity.class);
        context.startActivity(intent);
    }

    public static void openGroupBindDevice(Context context, int zoneId) {
        Intent intent = new Intent(context, GroupBindDeviceActivity.class);
        intent.putExtra("zone_id", zoneId);
        context.startActivity(intent);
    }

    public static void openGroupDetail(Context context, int zoneId) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("zone_id", zoneId);
        context.startActivity(intent);
    }

    public static void openGroupList(Context context) {
        if (context == null) {
            return;
        }

        context.startActivity(new Intent(context, GroupListManageActivity.class));
    }

    public static void openGroupMembers(Context context, int zoneId) {
        Intent intent = new Intent(context, GroupMemberManageActivity.class);
        intent.putExtra("zone_id", zoneId);
        context.startActivity(intent);
    }

    /**
     * The home URL is read from the app config on each call. An empty value is ignored later by
     * openWebPageInternal, so nothing opens.
     */
    public static void openHomeLink(Activity activity) {
        openUrlInApp(activity, App.getInstance().getConfig().getHomeUrl());
    }

    public static void openIpcAlbum(Context context, String deviceId) {
        // Both a null context and a null id stop here. An empty id is still passed on.
        if (context == null || deviceId == null) {
            return;
        }

        Intent intent = new Intent(context, IPCAlbumListActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * 跳转到摄像头对应的回看消息播放界面
     *
     * @param context          上下文
     * @param deviceId         摄像头id
     * @param playbackFileList 要播放的文件列表
     */
    public static void openIpcMessagePlayback(Context context, String deviceId, ArrayList<String> playbackFileList) {
        // Only the context is checked. The device id and the file list go straight to the playback
        // screen's own intent factory.
        if (context == null) {
            return;
        }

        context.startActivity(IPCMsgPlaybackActivity.createIntent(context, deviceId, playbackFileList));
    }

    /**
     * Only the device's id is handed to the monitor screen's factory. The rest of the device
     * object is not passed along.
     */
    public static void openIpcMonitor(Context context, DeviceBase device) {
        if (context == null || device == null) {
            return;
        }

        context.startActivity(IPCSingleActivity.newIntent(context, device.id));
    }

    public static void openLedLight(Context context, String deviceId) {
        Intent intent = new Intent(context, LedLightActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * Links that contain the configured server URL open in-app without zoom. Links that begin with
     * it are rebuilt as CDN urls: the server part is removed and the remaining path goes to
     * UrlBuilder.buildCdnUrl. Both the link and the server URL must be non-null.
     */
    public static void openLink(Context context, String link) {
        String referServerUrl = App.getInstance().getConfig().getServerUrl();
        if (link.contains(referServerUrl)) {
            String url = link;
            if (url.startsWith(referServerUrl)) {
                // replace removes every occurrence of the server URL, not only the leading one.
                // For example, a link of the server URL followed by "/img/a.png" leaves the path
                // "/img/a.png".
                String path = url.replace(referServerUrl, "");
                url = UrlBuilder.buildCdnUrl(true, path);
            }

            openWebPage(context, url, false);
            return;
        }
        // Links with one of these five schemes open in-app with zoom allowed.
        if (link.startsWith("https://") || link.startsWith("http://") || link.startsWith("ftp://")
                || link.startsWith("rtsp://") || link.startsWith("mms://")) {
            openWebPage(context, link, true);
        } else if (link.contains(".")) {
            openWebPage(context, "https://" + link, true);
        }
    }

    public static void openMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void openManualAddDeviceList(Context context) {
        Intent intent = new Intent(context, ManuallyAddDeviceListActivity.class);
        context.startActivity(intent);
    }

    public static void openMdbAddSuccessGuide(Context context, String deviceId) {
        // A null context returns early. This screen reads the id under "device_id".
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MdbAddSucGuideActivity.class);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    public static void openMdbAddVoice(Context context, String deviceId) {
        Intent intent = new Intent(context, MdbAddVoiceActivity.class);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    /**
     * typ is forwarded as an int under "type". This opener does not check the context for null.
     */
    public static void openMdbLocalTones(Context context, String deviceId, int typ) {
        Intent intent = new Intent(context, MdbLocalTonesSettingActivity.class);
        intent.putExtra("type", typ);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * deviceId may be null when called from openAddDevice, before any device exists. The Wi-Fi
     * flag is stored as a boolean under "from_type".
     */
    public static void openMdbNoTouchSetting(Activity activity, String deviceId, int categoryId, boolean isWifiSuccess) {
        Intent intent = new Intent(activity, AddMdbNoTouchSettingActivity.class);
        intent.putExtra("from_type", isWifiSuccess);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("deviceId", deviceId);
        activity.startActivity(intent);
    }

    public static void openMdbSettings(Context context, String deviceId) {
        Intent intent = new Intent(context, MdbSettingGridActivity.class);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    public static void openMdbVoiceSelect(Context context, String deviceId) {
        Intent intent = new Intent(context, MdbVoiceSelectActivity.class);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    /**
     * The message must be non-null with a body and basic info, because buildMessageDetailIntent
     * reads them without checks.
     */
    public static void openMessageDetail(Context context, SMessage msg) {
        context.startActivity(buildMessageDetailIntent(context, msg));
    }

    public static void openMessages(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    /**
     * A switch device with more than one channel goes to the per-channel rename screen and
     * returns. Single-channel switches and every other device get the plain rename screen, which
     * also receives the current name. activity is not null-checked.
     */
    public static void openModifyDeviceName(Activity activity, DeviceBase device) {
        if (device == null) {
            return;
        }

        if (device instanceof SwitcherDevice) {
            SwitcherDevice switcher = (SwitcherDevice) device;
            // The test is strictly greater than one, so a one-channel switch takes the plain
            // rename path.
            if (switcher.getChannelNumber() > 1) {//有通道数
                Intent intent = new Intent(activity, SwitcherModifyNameActivity.class);
                intent.putExtra("deviceId", device.id);
                activity.startActivity(intent);
                return;
            }
        }
        Intent intent = new Intent(activity, ModifyDevNameActivity.class);
        intent.putExtra("deviceName", device.name);
        intent.putExtra("deviceId", device.id);
        activity.startActivity(intent);
    }

    public static void openOnekeyAdvancedEdit(Context context, boolean isAdvancedScene) {
        Intent intent = new Intent(context, OnekeyEditActivity.class);
        intent.putExtra("scene_is_advanced", isAdvancedScene);
        context.startActivity(intent);
    }

    /**
     * Delegates to buildOnekeyEditIntent so the same extras can be built without starting the
     * screen.
     */
    public static void openOnekeyEdit(Context context, int sceneId, int recommondId) {
        context.startActivity(buildOnekeyEditIntent(context, sceneId, recommondId));
    }

    public static void openOnekeyDoorlockPwdCheck(Activity activity, int actionType, String deviceId, int requestCode) {
        Intent intent = new Intent(activity, OnekeyCheckDLockPwdActivity.class);
        intent.putExtra("deviceId", deviceId);
        // actionType is stored under "userId", so the receiving screen reads it under that key.
        intent.putExtra("userId", actionType);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openOneKeyIconSelect(Activity activity) {
        // A null activity returns early, unlike most of the for-result openers above.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, OneKeyIconSelectActivity.class);
        activity.startActivity(intent);
    }

    public static void openOneKeySceneInfo(Activity activity, int iconId) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, OneKeyInfoActivity.class);
        // The chosen icon id travels under "scene_type".
        intent.putExtra("scene_type", iconId);
        activity.startActivity(intent);
    }

    public static void openPrimaryLink(Activity activity) {
        // Same as openHomeLink but with the primary URL from config. An empty value means nothing
        // opens.
        openUrlInApp(activity, App.getInstance().getConfig().getPrimaryUrl());
    }

    public static void openRoomSettings(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceZoneSettingActivity.class);
        // The device id is added only when non-empty, so without an id the room settings screen
        // gets no device extra.
        if (!TextUtils.isEmpty(deviceId)) {
            intent.putExtra("device_id", deviceId);
        }
        context.startActivity(intent);
    }

    public static void openSceneCustomVoice(Activity activity, String action, long select_id, int requestCode) {
        Intent intent = new Intent(activity, SceneSelectCustomVoiceActivity.class);
        // The action string goes under "deviceId" and select_id goes in as a long. Both are
        // delivered to the screen started for a result.
        intent.putExtra("deviceId", action);
        intent.putExtra("select_id", select_id);
        activity.startActivityForResult(intent, requestCode);

    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public static void openSmartDoorInfo(Activity activity, String deviceId,
                                         int lockType, String title, int requestCode) {
        Intent intent = new Intent(activity, SmDoorInfoActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", lockType);
        intent.putExtra("title", title);
        // The same positive-code rule as openDoorlockInfo: 0 or less starts the screen plainly.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openSmartDoorInfoSimple(Activity activity, String deviceId,
                                               int type, String title) {
        openSmartDoorInfo(activity, deviceId, type, title, -1);
    }

    public static void openSplash(Context context) {
        // A null context does nothing.
        if (context != null) {
            context.startActivity(new Intent(context, SplashActivity.class));
        }
    }

    /**
     * 跳转到子消息免打扰设置界面
     *
     * @param context 上下文
     */
    public static void openSubMsgDisturb(Activity context) {
        // context must be a non-null Activity, because no guard is applied.
        context.startActivity(new Intent(context, SubMsgDisturbActivity.class));
    }

    public static void openSubMsgSettings(Activity context) {
        context.startActivity(new Intent(context, SubMsgSettingActivity.class));
    }

    public static void openSystemSettings(Context context) {
        // Opens the system Settings app through the platform action. Nothing is caught if no
        // activity handles it.
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    public static void openSystemSettingsForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        // The result arrives under requestCode once the user returns from system Settings.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @param activity    Activity
     * @param userName    微信用户名
     * @param displayInfo 微信用户绑定的手机号等信息
     */
    public static void openWeixinUnbind(Activity activity, String userName, String displayInfo) {
        // displayInfo is stored under "user_phone" and the user name under "user_name".
        Intent intent = new Intent(activity, WeixinUnbindActivity.class);
        intent.putExtra("user_name", userName);
        intent.putExtra("user_phone", displayInfo);
        activity.startActivity(intent);
    }

    public static void openTemperHumidityDisplay(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceTemperHumidDispActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    public static void openUpgradeInfo(Context context, String deviceId) {
        // Both upgrade screens return early on a null context and read the id under "device_id".
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, CommonUpgradeInfoActivity.class);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    public static void openUpgradeLog(Context context, String deviceId) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, DeviceUpgradeLogActivity.class);
        intent.putExtra("device_id", deviceId);
        context.startActivity(intent);
    }

    public static void openUrlInApp(Context context, String url) {
        // In-app pages opened this way never allow zoom. openLink passes true for external schemes
        // instead.
        openWebPage(context, url, false);
    }

    public static void openUrlIfNotEmpty(Context context, String url) {
        // Empty urls stop here, before any intent is built.
        if (StringUtils.isEmpty(url)) {
            return;
        }

        openUrlInApp(context, url);
    }

    public static void openVisitorCloud(Context context, String deviceId) {
        // An empty or null id returns before anything starts. This variant sets "view_mode" to 0
        // and adds no filter.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        Intent intent = new Intent(context, VisitorCloudActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("view_mode", 0);
        context.startActivity(intent);
    }

    public static void openVisitorCloudFiltered(Context context, String deviceId, int filter) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        Intent intent = new Intent(context, VisitorCloudActivity.class);
        intent.putExtra("deviceId", deviceId);
        // "view_mode" is 1 here and "filter_type" carries the filter. The ForDevice variant also
        // uses 1 but sends no filter_type.
        intent.putExtra("view_mode", 1);
        intent.putExtra("filter_type", filter);
        context.startActivity(intent);
    }

    public static void openVisitorCloudForDevice(Context context, DeviceBase device) {
        // Unlike the two id-based variants, this one checks the context and the device object
        // instead of the id string.
        if (context == null || device == null) {
            return;
        }

        Intent intent = new Intent(context, VisitorCloudActivity.class);
        intent.putExtra("deviceId", device.id);
        intent.putExtra("view_mode", 1);
        context.startActivity(intent);

    }

    public static void openVoiceManager(Context context, String deviceId) {
        // The device is looked up by id in DeviceCenter, and RoomUtils.isManageable decides
        // access. When it refuses, a no-permission toast is shown and the manager screen is not
        // opened.
        DeviceCenter devCenter = DeviceCenter.getInstance();
        DeviceBase device = devCenter.getDevice(deviceId);
        if (!RoomUtils.isManageable(device)) {
            ToastUtil.showShort(context, R.string.device_no_permission);
            return;
        }

        Intent intent = new Intent(context, MdbVoiceManagerActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    public static void openWebPage(Context context, String url, boolean allowScale) {
        // No fragment and no query map, so the page opens from the context with only its url and
        // the zoom flag.
        openWebPageInternal(context, null, url, null, allowScale);
    }

    public static void openWidgetSelect(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, WidgetSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openWidgetSettings(Activity activity) {
        Intent intent = new Intent(activity, WidgetActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The picked image's Uri comes back in onActivityResult under requestCode. The read-grant flag
     * travels with the intent.
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
        photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(photoPickerIntent, requestCode);
    }

    public static void cropImage(Activity activity, Uri fromUri, int outWidth, int outHeight, Uri toUri, int requestCode) {
        // Uses the implicit crop action, so whichever app handles it does the crop. The output
        // size comes from outWidth and outHeight.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", true);
        // The aspect pair depends on a case-insensitive manufacturer match. Every other device
        // gets a 1:1 ratio.
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputX", outWidth);
        intent.putExtra("outputY", outHeight);
        intent.putExtra("scale", true);
        // return-data false, together with EXTRA_OUTPUT, asks the cropper to write into toUri
        // instead of returning a bitmap in the result intent.
        intent.putExtra("return-data", false);
        // A null fromUri leaves the intent without data, and a null toUri adds no output target,
        // so the caller must supply both for a usable crop.
        if (fromUri != null) {
            intent.setDataAndType(fromUri, "image/*");
        }
        if (toUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri);
        }
        intent.putExtra("noFaceDetection", true);// no face detection
        // The format name is produced from the Bitmap.CompressFormat enum's toString, giving
        // "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    private static void openWebPageInternal(Context context, Fragment fragment, String url, HashMap<String, String> queries, boolean allowScale) {
        // Every in-app page funnels through here, so an empty or null url is a no-op for all of
        // them.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, CustomWebActivity.class);
        intent.putExtra("key_web_url", url);
        // allowScale becomes "support_zoom", and queries become "key_web_params" only when
        // non-null.
        intent.putExtra("support_zoom", allowScale);
        if (queries != null) {
            intent.putExtra("key_web_params", queries);
        }

        // A non-null fragment starts the page so it is tied to that fragment. Every caller in this
        // class passes null, so the context always starts it, and the context is needed to build
        // the intent in either case.
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 以全屏模式和设备id参数打开H5页面
     */
    public static void openDeviceWebPage(Context context, String deviceId) {
        // The query map carries "screen_model" "1" and the device id. The H5 url comes from config
        // at call time, and zoom stays off.
        HashMap<String, String> queries = new HashMap<>();
        queries.put("screen_model", "1");
        queries.put("device_id", deviceId);
        openWebPageInternal(context, null, App.getInstance().getConfig().getH5Url(), queries, false);
    }

    public static Intent buildOnekeyEditIntent(Context context, int sceneId, int recommondId) {
        Intent intent = new Intent(context, OnekeyEditActivity.class);
        // The key is spelled "sscene_id", so the receiving screen must read it under that exact
        // key.
        intent.putExtra("sscene_id", sceneId);
        intent.putExtra("scene_recommend_id", recommondId);
        return intent;
    }

    /**
     * groupId is always put, even when the caller has no group, so the receiving screen sees
     * whatever int was passed.
     */
    public static Intent buildDeviceDetailIntent(Context context, String deviceId, int groupId) {
        Intent intent = new Intent(context, DeviceDetailActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    public static Intent buildDeviceSettingIntent(Context context, DeviceBase device) {
        // A null context or device yields null instead of an intent, so direct callers must check
        // the result.
        if (context == null || device == null) {
            return null;
        }

        Intent intent;
        // device.category must be non-null, or the switch throws NullPointerException.
        switch (device.category) {
            case IPC:
                // IpcSpDeviceV3 cameras get the grid screen. Other cameras get IPCSettingActivity
                // with "subpage_type" 1.
                if (device instanceof IpcSpDeviceV3) {
                    intent = new Intent(context, IpcSettingGridActivity.class);
                } else {
                    intent = new Intent(context, IPCSettingActivity.class);
                    intent.putExtra("subpage_type", 1);
                }
                intent.putExtra("device_id", device.id);
                break;
            case MDB:
            // All three doorbell categories share the doorbell settings grid.
            case Doorbell:
            case DoorbellYW: //可视门铃
                intent = new Intent(context, MdbSettingGridActivity.class);
                intent.putExtra("device_id", device.id);
                break;
            case DoorLock:
            case DoorLockYW:
                intent = new Intent(context, DoorlockSettingGridActivity.class);
                intent.putExtra("deviceId", device.id);
                intent.putExtra("device_id", device.id);
                break;
            case SmartDoor:
                intent = new Intent(context, SmartDoorGridActivity.class);
                intent.putExtra("deviceId", device.id);
                intent.putExtra("device_id", device.id);
                break;
            default:
                // Any other category falls back to the generic info screen. Its id comes only from
                // the put after the switch.
                intent = new Intent(context, DeviceInfoSettingActivity.class);
                break;
        }

        // Runs for every branch, so "device_id" is always present. For the branches that already
        // set it, the same value is simply written again.
        intent.putExtra("device_id", device.id);
        return intent;
    }

    public static Intent buildMessageDetailIntent(Context context, SMessage msg) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        // The message, its body and its basic info must all be non-null, because they are read
        // without checks.
        intent.putExtra("MsgId", msg.getId());

        String msgType = msg.getExMsgType();
        // The raw type string is stored as "TYPE", and the parsed Type decides the title below.
        Type type = Type.getType(msgType);
        intent.putExtra("TYPE", msgType);

        String deviceId = msg.getBody().getBasicInfo().getDevId();
        intent.putExtra("DEVICE", deviceId);

        int operatorId = msg.getBody().getBasicInfo().getOperatorId();
        intent.putExtra("USER", operatorId);

        // The default title is the type's name. Only member and device messages replace it.
        String title = type.name;
        switch (type) {
            case MEMBER:
                // A member message shows the cached display name of the operator. If the member is
                // not in the cache, the title is empty rather than the type name.
                if (FamilyMemberCache.getInstance().getMember(operatorId) != null) {
                    title = FamilyMemberCache.getInstance().getDisplayName(operatorId);
                } else {
                    title = "";
                }
                break;
            case DEVICE:
                // A device message shows the device's current name from DeviceCenter. An unknown
                // id gives an empty title.
                DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
                if (device == null) {
                    title = "";
                } else {
                    title = device.name;
                }
                break;
            default:
                break;
        }
        intent.putExtra("TITLE", title);
        return intent;
    }

    /**
     * 不做任何处理
     */
    public static void ignoreRequest(Context context, String url) {
    }

    public static void showDeviceListDialog(Context context, List<DeviceBase> deviceList) {
        // Nothing is shown for a null or empty list, so the dialog never opens blank.
        if (deviceList == null || deviceList.size() == 0) {
            return;
        }

        DevSnScanDialog dialog = new DevSnScanDialog(context, deviceList);
        dialog.show();
    }

    /**
     * Mirrors openModifyDeviceName for multi-channel switches. Every other device is renamed in
     * place through a dialog instead of a separate screen.
     */
    public static void openChannelOrRenameDialog(BaseActivity activity, DeviceBase device) {
        if (device == null) {
            return;
        }
        if (device instanceof SwitcherDevice) {
            SwitcherDevice switcherDevice = (SwitcherDevice) device;
            if (switcherDevice.getChannelNumber() > 1) {//有通道数
                Intent intentSet = new Intent(activity, SwitcherModifyNameActivity.class);
                intentSet.putExtra("deviceId", device.id);
                activity.startActivity(intentSet);
                return;
            }
        }
        // The dialog receives the whole device object rather than its id and name.
        ModifyDevNameDialog modifyNameDialog = new ModifyDevNameDialog(activity, device);
        modifyNameDialog.show();
    }
}
