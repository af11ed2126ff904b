/*
 * Runs the app's main four-tab screen (home camera view, device list, scenes, user center) and
 * loads the current family's devices and messages. onCreate restores the cached family, builds the
 * tabs and calls loadHomeData, and that method's asynchronous callback finishes setup: it records
 * whether devices exist, acts on the result code, opens pending screens and then registers the
 * message and repository listeners that onDestroy removes. The loading, switchingHome and
 * destroyed flags are shared between the lifecycle methods and that callback. A new intent that
 * names another family either reloads everything through reloadHome or first asks the user, when
 * it came from a message. Ring-call messages from several paths all end in checkCallMessage, which
 * opens a call screen or notification once per message id.
 */
package com.cydalin.ui.entrance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.service.ServiceLocator;
import app.component.AppServices;
import app.base.BasePresenter;

import com.tencent.bugly.crashreport.CrashReport;
import com.cydalin.business.center.net.NetworkChangeCallback;
import com.cydalin.business.device.CBoxValidationHelper;
import com.cydalin.business.factory.FamilyIntegrateManager;
import com.cydalin.business.device.listener.DeviceEventListener;
import com.cydalin.business.device.listener.DeviceListenerManager;
import com.cydalin.business.device.listener.NoOpFamilyListener;
import com.cydalin.business.message.MessageChecks;
import com.cydalin.business.message.MessageFields;
import com.cydalin.common.RadioFragmentSwitcher;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.smessage.api.MessageLoadListener;
import com.cydalin.smessage.api.NoticeListener;
import com.cydalin.smessage.bean.AdMessage;
import com.cydalin.smessage.bean.MessageExPayloadInfos;
import com.cydalin.smessage.bean.MessageExPayloadReq;
import com.cydalin.smessage.bean.MessageQueryParams;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.smessage.bean.SMessageExPayload;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;
import com.cydalin.spotmau.db.bean.HomeNotice;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.spotmau.user.utils.GuideFlagUtils;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.test.HelpTools;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.DeviceActivity;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.device.scan.BluetoothConnectHelper;
import com.cydalin.ui.device.manage.DeviceDeleteUtils;
import com.cydalin.ui.device.manage.RestrainHelper;
import com.cydalin.ui.dialog.AdvertDialog;
import com.cydalin.ui.dialog.MessageImportanceDialog;
import com.cydalin.ui.doorlock.notify.LockNotifyManager;
import com.cydalin.ui.x.devicelist.DeviceListFragment;
import com.cydalin.ui.home.ipc.HomeIpcFragment;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.message.data.FamilyMemberCache;
import com.cydalin.ui.message.notify.CallNotifier;
import com.cydalin.ui.message.notify.go.HomeGoAction;
import com.cydalin.ui.message.push.PushBrandManager;
import com.cydalin.ui.mdb.activity.MdbCallActivity;
import com.cydalin.ui.smartctrl.SmartCtrlTabFragment;
import com.cydalin.ui.smartctrl.adapter.RecommendSceneManager;
import com.cydalin.ui.splash.SplashWeatherPresenter;
import com.cydalin.ui.guide.helper.FamilyDialogs;
import com.cydalin.ui.guide.helper.SmsLinkSettings;
import com.cydalin.ui.helper.CloudStoreEntrance;
import com.cydalin.ui.tabcenter.TabCenterFragment;
import com.cydalin.ui.usr.utils.FingerprintAuthHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.GpbDisconnectHint;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as its own callback for several sources. As a ResultCallback it switches to the tab index
 * it receives. The message listeners refresh badges and reminders. The named-attribute listener,
 * registered with DeviceCenter in onCreate, watches door locks so it can offer a Wi-Fi setup hint.
 */
public class MainActivity extends BaseActivity implements ResultCallback<Object>, MessageEventListener, MessageLoadListener,
        MonitorHost.NamedAttributeListener {

    private RadioGroup tabRadioGroup;
    /**
     * Built in initTabs. switchTab, onResume and onResultCallback all dereference it, so none of
     * them may run before initTabs has completed.
     */
    private RadioFragmentSwitcher tabSwitcher;
    private FragmentManager fragmentFactory = null;
    /**
     * Time of the previous tab check in milliseconds. The value -1 means no check has happened
     * yet, so the first check only starts the clock and reports nothing.
     */
    private long lastTabTime = -1;

    private GpbDisconnectHint disconnectHint;
    private LinearLayout bottomLayout;
    // 标识Home是否有设备
    private boolean hasDevices;
    /**
     * Time of the last back press that showed the exit hint. Because it starts at 0, the first
     * press always falls outside the 2000 ms window and shows the hint.
     */
    private long lastBackTime = 0;
    /**
     * True from the start of loadHomeData until its callback runs. While it is set, onResume skips
     * its device check, tab refresh and important-message check, because the callback does that
     * work itself.
     */
    private boolean loading = false;
    /**
     * Id of the family this screen shows. It stays -1 until loadCurrentFamily finds cached family
     * info. onNewIntent compares it with the stored family id to decide whether the data must be
     * reloaded.
     */
    private int homeId = -1;

    private HomeIpcFragment homeFragment;

    /**
     * Bundle from the latest intent's "key_msg_bundle" extra, or null when there was none. The
     * load callback uses it to run HomeGoAction after a successful load.
     */
    private Bundle msgBundle;
    /**
     * Set by reloadHome and cleared in the load callback, which then calls onHomeSwitched once for
     * that switch.
     */
    private boolean switchingHome = false;//标识是否刚刚切换了“家庭”
    private CustomDialog loadFailedDialog;
    /**
     * Set at the start of onDestroy, so a load callback that answers later returns before it
     * touches views or registers listeners.
     */
    private boolean destroyed = false;

    /**
     * Created lazily by getHandler. onDestroy clears all of its pending messages.
     */
    private MessageHandler handler;
    /**
     * Stored only after requestNetwork succeeded, so onDestroy unregisters exactly the callback
     * that was requested.
     */
    private NetworkChangeCallback networkCallback;

    /**
     * Loads device state for a family and sends device and message events to repoListener. The
     * listener is added in the load callback and removed in unregisterListeners.
     */
    private DeviceListenerManager homeRepository = FamilyIntegrateManager.Companion.getInstance();
    private TextView newMsgView;
    private ArrayList<ImageView> tabIcons;
    /**
     * One-shot flag that onCreate sets from FingerprintAuthHelper.shouldShowHint.
     * checkFingerprintLogin clears it the first time it shows the dialog.
     */
    private boolean fingerprintPending = false;

    private DeviceListFragment deviceFragment;
    private SmartCtrlTabFragment sceneFragment;
    private TabCenterFragment userFragment;
    /**
     * Holds the presenter most recently created by getPresenter. The load callback asks it to load
     * the weather.
     */
    private SplashWeatherPresenter presenter;


    /**
     * Called from the load callback after a home switch, with the load's result code as its
     * argument. Auto refresh is turned on only when that code is 200, so a load that answered 404
     * turns it off. The toast uses the family name already in FamilyStorage, and the notification
     * call uses the homeId field, not the argument.
     */
    private void onHomeSwitched(int homeId) {
        if (deviceFragment != null && deviceFragment.isAdded()) {
            deviceFragment.refreshDevices();
        }
        String msg = ResourceUtils.formatString(R.string.tab_hoome_family_switch_hint,
                new Object[]{FamilyStorage.getFamilyName()});
        ToastUtil.showShort(this, msg);
        setNotifyEnabled(homeId == 200);

        UserComponent userComponent = AppServices.getComponents().getUserComponent();
        AppServices.getMessageManager().showNotification(this, this.homeId, userComponent.getCurrentUserId());
    }

    /**
     * Requests six named fields of family id from the family manager. On result 200 with data, it
     * stamps the requested id onto the info so the saved record carries that id, caches it, and
     * refreshes the home title if the fragment is attached. Any other result leaves the cache as
     * it was.
     */
    private void loadFamilyInfo(final int id) {
        List<String> params = new ArrayList<>();
        params.add("id");
        params.add("name");
        params.add("role");
        params.add("desc");
        params.add("image");
        params.add("scenesuggest_used");

        AppServices.getFamilyManager().getHomeInfoByDevices("getHomeInfo", id, params, new ResultCallback<FamilyInfo>() {
            @Override
            public void onResultCallback(int result, FamilyInfo familyInfo) {
                if (200 == result && familyInfo != null) {
                    familyInfo.id = id;
                    FamilyStorage.saveFamilyInfo(familyInfo);

                    if (homeFragment != null && homeFragment.isAdded()) {
                        homeFragment.refreshFamilyTitle();
                    }
                }
            }
        });
    }

    /**
     * Called from onStop with the id of the device open in DeviceActivity. It asks DeviceCenter
     * for fresh info on every listed device except null entries, placeholder devices and the one
     * whose id equals excl. A null or empty excl excludes nothing.
     */
    private void pauseDevices(String excl) {
        SpLogger.logDebug("MainActivity", "pause devlist,excludedDevice=" + excl);
        List<DeviceBase> lid = DeviceCenter.getInstance().getAllDevices();
        if (lid == null) {
            return;
        }

        for (DeviceBase d : lid) {
            if (d == null)
                continue;

            if (!TextUtils.isEmpty(excl) && excl.equals(d.id))
                continue;

            if (d instanceof PlaceholderDevice)
                continue;

            DeviceCenter.getInstance().requestDeviceInfo(d.id);
        }
    }

    /**
     * Registers this activity for realtime device state, which arrives through onNamedAttributes.
     * unregisterListeners removes it.
     */
    private void registerDeviceListener() {
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
    }

    /*----------------------------Device Listener-----------------------------*/
    private DeviceEventListener repoListener = new NoOpFamilyListener() {
        // repoListener is added to homeRepository on each load answer. Device additions do nothing
        // here, and device updates are only logged.
        @Override
        public void onDeviceAdded(DeviceBase dev) {
        }

        @Override
        public void onDeviceUpdated(DeviceBase dev) {
            SpLogger.logDebug("MainActivity", "onDeviceChanged：" + dev);
        }

        @Override
        public void onDeviceRemoved(final DeviceBase dev) {
            // Placeholder devices are ignored. Removing a CBox restarts CBox validation, and
            // removing any other device does nothing.
            if (dev instanceof PlaceholderDevice)
                return;

            if (dev != null && dev instanceof CBox) {
                CBoxValidationHelper.getInstance().start();
            }
        }

        @Override
        public void onDeviceListChanged(List<DeviceBase> list, List<DeviceBase> list2,
                IDeviceSourceOperation.ListChangeType changeType) {
            // Only the first list decides the flag: a non-empty list sets it true, and a null or
            // empty list sets it false. The second list and the change type are not read.
            if (list != null && !list.isEmpty()) {
                hasDevices = true;
            } else {
                hasDevices = false;
            }

        }

        @Override
        public void onDevicesSynced() {
            // A finished device sync only refreshes the family title, and only while the home
            // fragment is attached.
            if (homeFragment != null && homeFragment.isAdded()) {
                homeFragment.refreshFamilyTitle();
            }
        }

        @Override
        public void onMessageAdded(SMessage msg) {
            // 更新个人中心的消息提示
            if (userFragment != null && userFragment.isAdded()) {
                userFragment.refreshMsgBadges();
            }
        }

        @Override
        public void onMessageUpdated(SMessage msg) {
            // A create time that DateUtils cannot parse becomes 0. saveLastCallTime passes that
            // value straight to FamilyDialogs.showFamilyDeletedDialog.
            Date createDate = DateUtils.parseDate(msg.getCreateTime());
            long createTime = createDate != null ? createDate.getTime() : 0;
            saveLastCallTime(createTime);
        }

        @Override
        public void onMessageSent(SMessage msg) {
            checkUpgrade();
        }

        @Override
        public void onMessageFailed(SMessage msg) {
            // A failed message ends in clearFamilyHead, which may rewrite the cached role and
            // refresh the home fragment's add buttons.
            clearFamilyHead();
        }

        @Override
        public void onMessageRemoved(SMessage msg) {
            // A removed message still passes through checkCallMessage. The stored message id there
            // keeps an already handled message from opening the call screen again.
            checkCallMessage(msg);
        }

        @Override
        public void onMessageRead(SMessage msg) {
            // Same parsing as onMessageUpdated, but the time goes through saveLastMsgTime to
            // FamilyDialogs.showMemberDeletedDialog. An unparsable time also becomes 0.
            Date createDate = DateUtils.parseDate(msg.getCreateTime());
            long createTime = createDate != null ? createDate.getTime() : 0;
            saveLastMsgTime(createTime);
        }
    };

    /**
     * Returns 0 when DeviceCenter gives no list, so a caller can test the count without a null
     * check.
     */
    private int countCBoxes() {
        List<DeviceBase> cboxes = DeviceCenter.getInstance().getDevicesByClass(CBox.class);
        if (cboxes == null) {
            return 0;
        } else {
            return cboxes.size();
        }
    }

    /**
     * Tears down the previous family's state before loading the new one. It clears the family
     * device service, cancels queued commands, disconnects all cameras, resets scenes and the
     * device flag, returns to tab 0 and hides the door lock view. The switchingHome flags are set
     * just before loadHomeData, so its callback sees them and calls onHomeSwitched.
     */
    private void reloadHome() {
        AppServices.getFamilyDeviceService().clear();
        CommandQueue.getInstance().cancelAll();
        IpcManager.getInstance().disconnectAll();
        AppServices.getDeviceDataService().resetScenes();
        resetHasDevices();
        switchTab(0);
        if (homeFragment != null) {
            homeFragment.hideDoorLockView();
        }
        // loadCurrentFamily sets homeId from the cached family info, so the log line and
        // loadHomeData below use that value.
        loadCurrentFamily();
        SpLogger.logDebug("MainActivity", "onNewIntent:go to homeid:" + homeId);
        switchingHome = true;
        App.getInstance().getConfig().setSwitchingHome(true);
        loadHomeData();
        if (homeFragment != null) {
            homeFragment.refreshAddButtons();
        }
    }

    /**
     * Looks for a ringing-bell device message created in the last minute, taking at most 50
     * messages from the query. The family and user ids come from storage at the moment of the
     * call.
     */
    private void loadDeviceMessages() {
        MessageQueryParams params = new MessageQueryParams();
        params.setMsgType("device");
        // Begin time is one minute ago (60 * 1000 = 60,000 ms), written in the +08:00 zone.
        params.setBeginMsgTime(dateFormat.format(new Date(System.currentTimeMillis() - 60 * 1000)));
        params.setStep(50);
        AppServices.getMessageManager().queryMessages(FamilyStorage.getFamilyId(), AppServices.getUserManager().getUserId(),
                params, new NoticeListener() {

                    @Override
                    public void onNoticesLoaded(ArrayList<SMessage> list) {
                        if (list == null || list.isEmpty())
                            return;

                        // 从最新的消息开始查找响铃消息
                        for (int i = list.size() - 1; i >= 0; i--) {
                            SMessage msg = list.get(i);
                            HashMap<String, Object> exobj = msg.getEx();
                            String go = MessageFields.getCustomGo(exobj);
                            // Only the newest matching message is handed on. The break ends the
                            // scan after the first hit, even when checkCallMessage decides to show
                            // nothing.
                            if (MessageChecks.isRingingBell(go)) {
                                checkCallMessage(msg);
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * hasReminders asks the message manager about the current user, and showReminders runs only
     * when it reports unread items.
     */
    private void checkReminders() {
        if (hasReminders()) {
            showReminders();
        }
    }

    /**
     * Collects devices with no bound SN in four categories: door lock, water, gas and smoke
     * sensors. It then opens one dialog that lists all of them. Nothing opens when the device list
     * is null or empty, or when no device matches.
     */
    private void showDeviceSnHint() {
        // 获取未绑定SN的设备列表
        List<DeviceBase> alllst = DeviceCenter.getInstance().getAllDevices();
        if (alllst != null && alllst.size() > 0) {
            List<DeviceBase> snlst = new ArrayList<DeviceBase>();
            for (DeviceBase dev : alllst) {
                if (!dev.isHasDeviceSn()) {
                    if (dev.category.equals(CategoryType.DoorLock)
                            || dev.category.equals(CategoryType.WaterSensor)
                            || dev.category.equals(CategoryType.GasSensor)
                            || dev.category.equals(CategoryType.SmokeSensor)) {
                        snlst.add(dev);
                    }
                }
            }

            if (snlst.size() > 0) { // 如果有未绑定SN的设备，则显示之。
                AppNavigator.showDeviceListDialog(this, snlst);
            }
        }
    }

    /**
     * Sets hasDevices from DeviceCenter's list. When devices exist it calls resumeDevices, which
     * stops pending requests for them; this is the counterpart of pauseDevices in onStop.
     */
    private void checkHasDevices() {
        List<DeviceBase> devices = DeviceCenter.getInstance().getAllDevices();
        if (devices != null && devices.size() > 0) {
            hasDevices = true;
            resumeDevices(devices);
        } else
            hasDevices = false;

        SpLogger.logDebug("MainActivity", "hasDevices=" + hasDevices);
    }

    /*展示最近一天内的重要事件消息（PICK ALERT, LOW POWER, POWER CONS, LEAVE MESSAGE, MDB ALARM)，一天仅展示一次*/
    private void checkImportantMessages() {
        // The last shown date is kept per user id in the IMPORTANCE_MSG_SHOW_DATE config. It is
        // saved before the query runs, so the day counts as handled even if the query returns
        // nothing. Example: the first resume today runs the query, and a later resume the same day
        // finds lastTime on the same day and returns at once.
        JsonConfig jconf = JsonConfig.getInstance("IMPORTANCE_MSG_SHOW_DATE");
        String key = "" + AppServices.getUserManager().getUserId();
        String lastTime = jconf.getString(key);
        String nowStr = DateUtils.today();
        if (lastTime != null && DateUtils.isSameDay(lastTime, nowStr)) {
            SpLogger.logDebug("MainActivity", "no need show importance msg last:" + lastTime + ",now:" + nowStr);
            return;
        }

        jconf.putString(key, nowStr);
        jconf.save();

        //load messages
        MessageQueryParams params = new MessageQueryParams();
        final ArrayList<String> values = new ArrayList<String>();
        values.add("EVENT_RINGING_PICK_ALERT");
        values.add("EVENT_RINGING_LOW_POWER");
        values.add("EVENT_RINGING_POWER_CONS");
        values.add("EVENT_RINGING_LEAVE_MESSAGE");
        values.add("EVENT_MDB_ALARM");
        params.setCustomGoValue(values);
        params.setReaded(false);

        long now = new Date().getTime();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so the window is the last 24 hours, not the time
        // since midnight. The query asks only for unread messages whose custom-go value is one of
        // the five listed.
        long dayStart = now - 24 * 60 * 60 * 1000;

        params.setBeginMsgTime(dateFormat.format(new Date(dayStart)));

        AppServices.getMessageManager().queryMessages(FamilyStorage.getFamilyId(),
                AppServices.getUserManager().getUserId(), params, new NoticeListener() {
                    @Override
                    public void onNoticesLoaded(ArrayList<SMessage> list) {
                        if (list == null || list.size() <= 0)
                            return;

                        // Makes five passes over the list, each from the last element down, one
                        // per entry of values and in the same order. message keeps the first match
                        // found, so a pick alert wins over a low-power one, and so on down the
                        // order. Example: for [low power A, pick alert B, low power C], pass one
                        // meets C, then picks B; the counts come out as 1, 2, 0, 0, 0 and the
                        // message is B.
                        int cntPickAlert = -1;
                        // 统计各事件的消息数，并取最新一条消息
                        int count = 0;
                        SMessage message = null;
                        for (int i = list.size() - 1; i >= 0; i--) {
                            SMessage msg = list.get(i);
                            HashMap<String, Object> exobj = msg.getEx();
                            String go = MessageFields.getCustomGo(exobj);
                            String result = values.get(0);
                            if (result.equals(go)) {
                                count++;
                                if (message == null) {
                                    message = msg;
                                }
                            }
                        }
                        cntPickAlert = count;
                        //lowPower
                        count = 0;
                        int i = list.size() - 1;
                        while (i >= 0) {
                            SMessage msg = list.get(i);
                            HashMap<String, Object> exobj = msg.getEx();
                            String go = MessageFields.getCustomGo(exobj);

                            String result = values.get(1);
                            if (result.equals(go)) {
                                count++;
                                if (message == null)
                                    message = msg;
                            }

                            i--;
                        }

                        int cntLowPower = count;

                        //POWER_CONS
                        count = 0;
                        i = list.size() - 1;
                        while (i >= 0) {
                            SMessage msg = list.get(i);
                            HashMap<String, Object> exobj = msg.getEx();
                            String go = MessageFields.getCustomGo(exobj);

                            String result = values.get(2);
                            if (result.equals(go)) {
                                count++;
                                if (message == null)
                                    message = msg;
                            }

                            i--;
                        }

                        int cntPowerCons = count;
                        // LEAVE_MESSAGE
                        count = 0;
                        i = list.size() - 1;
                        while (i >= 0) {
                            SMessage msg = list.get(i);
                            HashMap<String, Object> exobj = msg.getEx();
                            String go = MessageFields.getCustomGo(exobj);

                            String result = values.get(3);
                            if (result.equals(go)) {
                                count++;
                                if (message == null)
                                    message = msg;
                            }

                            i--;
                        }

                        int cntLeaveMsg = count;
                        // MDB_ALARM
                        count = 0;
                        i = list.size() - 1;
                        while (i >= 0) {
                            SMessage msg = list.get(i);
                            HashMap<String, Object> exobj = msg.getEx();
                            String go = MessageFields.getCustomGo(exobj);

                            String result = values.get(4);
                            if (result.equals(go)) {
                                count++;
                                if (message == null)
                                    message = msg;
                            }

                            i--;
                        }
                        int cntMdbCall = count;
                        // The counts are added in the same order as values. The dialog opens even
                        // when nothing matched; in that case it gets a null message and five zero
                        // counts.
                        List<Integer> counts = new ArrayList<Integer>();
                        counts.add(cntPickAlert);
                        counts.add(cntLowPower);
                        counts.add(cntPowerCons);
                        counts.add(cntLeaveMsg);
                        counts.add(cntMdbCall);

                        showRingReminder(message, counts);
                    }
                });
    }

    /**
     * Deletes every unsupported device through DeviceDeleteUtils and ignores the result it
     * reports.
     */
    private void requestPermissions() {
        DeviceDeleteUtils.deleteAllUnsupportedDevices(this, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean aBoolean) {

            }
        });
    }

    /**
     * Sends the app to the home screen instead of finishing the activity. It also selects tab 0,
     * so returning to the app lands on the home tab.
     */
    private void goToLauncher() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
        switchTab(0);
    }

    /**
     * Creates the handler on first use, bound to the thread that first asks for it.
     */
    private MessageHandler getHandler() {
        if (handler == null) {
            handler = new MessageHandler(this);
        }
        return handler;
    }

    /**
     * Holds the activity through a weak reference, so queued messages do not keep a destroyed
     * activity alive. Messages that arrive after the activity is gone or finishing are dropped.
     * For what 1 and 2, obj must be a Long time. what 3 refreshes the user tab's badges, and
     * onSyncFinished sends it.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        private MessageHandler(MainActivity activity) {
            this.activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    activity.saveLastCallTime((Long) msg.obj);
                    break;
                case 2:
                    activity.saveLastMsgTime((Long) msg.obj);
                    break;
                case 3:
                    if (activity.userFragment != null && activity.userFragment.isAdded()) {
                        activity.userFragment.refreshMsgBadges();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Shows the loading view, sets loading and asks homeRepository for the device state of homeId.
     * All follow-up work happens in the callback, and the result code passed to it chooses the
     * branch.
     */
    private void loadHomeData() {
        showLoading(ResourceUtils.getString(R.string.tab_home_family_loading));
        loading = true;
        homeRepository.queryDeviceState(homeId,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int result, Boolean modeLst) {
                        // Returns early once the activity is finishing or destroyed. A late answer
                        // therefore neither touches fragments nor registers listeners on a dead
                        // screen.
                        if (isFinishing() || destroyed) {
                            return;
                        }

                        RecommendSceneManager.getInstance().cacheRecommendImages(ApplicationHelper.getInstance().getApplication());

                        BluetoothConnectHelper.getInstance().start();
                        checkHasDevices();
                        switchTab(0);
                        // loading is cleared here, so the next onResume again performs its own
                        // device check and important-message check.
                        loading = false;
                        requestPermissions();

                        // Both the field and the app config flag are cleared before onHomeSwitched
                        // runs, so one switch produces one hint. The result code, not a family id,
                        // is passed on.
                        if (switchingHome) {
                            switchingHome = false;
                            App.getInstance().getConfig().setSwitchingHome(false);
                            onHomeSwitched(result);
                        }

                        //每次请求完设备列表，清空家庭成员缓存
                        FamilyMemberCache.getInstance().invalidate();

                        // 404 opens the family-deleted dialog and 403 the member-deleted dialog,
                        // both with -1. Any other code except 200 opens the retry dialog.
                        if (result != 200) {
                            if (result == 404) {
                                FamilyDialogs.showFamilyDeletedDialog(-1);
                            } else if (result == 403) {
                                FamilyDialogs.showMemberDeletedDialog(-1);
                            } else {
                                showLoadFailedDialog();
                            }
                        } else {
                            // A pending lock notification takes priority. Only when none is
                            // consumed is the message bundle from the intent launched.
                            if (!LockNotifyManager.getInstance().consumePending(MainActivity.this)) {
                                HomeGoAction.launchFromBundle(MainActivity.this, msgBundle);
                            }

                            int models = countCBoxes();
                            if (models > 0) {
                                CBoxValidationHelper.getInstance().start();
                            }

                            showDeviceSnHint();

                            openPendingAction();

                            // Reached only on result 200. The code after this branch runs for
                            // every result, including failures.
                            homeFragment.onFamilyChanged();
                        }

                        CallNotifier.getInstance().createChannel(getApplicationContext());

                        LockNotifyManager.getInstance().init(getApplicationContext());

                        presenter.loadWeather();
                        RestrainHelper.getInstance().requestRestrain(DeviceCenter.getInstance().getAllDevices());

                        dismissLoading();

                        ServiceLocator.getLogger().log(1);

                        loadDeviceMessages();

                        //检查是否需要提示最近的重要事件
                        checkImportantMessages();

                        //监听消息
                        AppServices.getMessageManager().addEventListener((MessageEventListener) MainActivity.this);
                        AppServices.getMessageManager().addMessageListener((MessageLoadListener) MainActivity.this);

                        homeRepository.addListener(repoListener);
                    }
                });
    }

    /**
     * Reads the cached family info. If there is one, it sets homeId, refreshes the title and asks
     * the server for fresh info through loadFamilyInfo. Without a cache, homeId keeps its earlier
     * value, which is -1 on a first start.
     */
    private void loadCurrentFamily() {
        //根据缓存恢复上次的家庭记录,初始化标题
        FamilyInfo familyInfo = FamilyStorage.loadFamilyInfo();
        if (familyInfo != null) {
            homeId = familyInfo.id;
            //初始化标题
            if (homeFragment != null && homeFragment.isAdded()) {
                homeFragment.refreshFamilyTitle();
            }

            loadFamilyInfo(homeId);
        }
    }

    /**
     * A null token removes every pending callback and message of this handler.
     */
    private void clearHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The casts choose which interface's add and remove overload applies, because this activity
     * implements both listener types.
     */
    private void unregisterListeners() {
        AppServices.getMessageManager().removeEventListener((MessageEventListener) MainActivity.this);
        AppServices.getMessageManager().removeMessageListener((MessageLoadListener) MainActivity.this);

        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        homeRepository.removeListener(repoListener);
    }

    private void resetHasDevices() {
        hasDevices = false;
    }

    /**
     * Clears the stored password of every DoorLock that DeviceCenter lists. Other device kinds are
     * left as they are.
     */
    private void disconnectDoorLocks() {
        List<DeviceBase> locks = DeviceCenter.getInstance().getAllDevices();
        for (DeviceBase dev : locks) {
            if (dev instanceof DoorLock) {
                DoorLock lock = (DoorLock) dev;
                lock.setPassword((String) null);
            }
        }
    }

    /**
     * Marks the "joinfamily" guide as shown only while it is still needed. A later call finds
     * nothing to do.
     */
    private void clearJoinFamilyFlag() {
        /*加入新家庭，清除移除家庭的标志位*/
        if (GuideFlagUtils.isGuideNeeded("joinfamily")) {
            GuideFlagUtils.markGuideShown("joinfamily");
        }
    }

    /**
     * Asks before switching to the family that a message named. The right button reloads
     * everything. Any other button writes homeId back to FamilyStorage, which undoes the id that
     * handleIntentExtras stored from the message bundle. The dialog cannot be cancelled and
     * ignores touches outside it, so the user must pick a button. The TYPE_TOAST window type is
     * set before show.
     */
    private void showSwitchHomeDialog() {
        final CustomDialog switchDialog = new CustomDialog(this);
        switchDialog.setCancelable(false);
        switchDialog.setButtonTextRes(R.string.msg_dialog_switch_home_btn_left, R.string.msg_dialog_switch_home_btn_right);
        switchDialog.setMessageRes(R.string.msg_dialog_switch_home_msg);
        switchDialog.setCanceledOnTouchOutside(false);

        switchDialog.setTitleColor(R.color.public_color_main);
        switchDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dialog) {
                switch (buttontype) {
                    case rightButton:
                        //reset home data
                        reloadHome();

                        switchDialog.dismiss();
                        break;
                    default:
                        //重新写回去
                        FamilyStorage.setFamilyId(homeId);
                        switchDialog.dismiss();
                        break;
                }
            }
        });

        switchDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        switchDialog.show();
    }

    /**
     * The right button opens system settings with request code 1000, which onActivityResult
     * handles. Every button then closes the dialog.
     */
    private void showLoginDialog() {
        FingerprintAuthHelper.showLoginSettingsDialog(this).setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dialog) {
                if (buttontype == CustomDialog.ButtonType.rightButton) {
                    AppNavigator.openSystemSettingsForResult(MainActivity.this, 1000);
                }
                dialog.cancel();
            }
        });
    }

    /**
     * Runs on each resume but shows at most one dialog per activity instance, because the flag is
     * cleared first. On the right button, enrolled fingerprints turn on fingerprint login at once.
     * Without them, the settings dialog opens.
     */
    private void checkFingerprintLogin() {
        if (fingerprintPending) {
            fingerprintPending = false;
            FingerprintAuthHelper.showAuthLoginDialog(this).setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dialog) {
                    if (buttontype == CustomDialog.ButtonType.rightButton) {
                        if (FingerprintAuthHelper.hasEnrolledFingerprints()) {
                            ToastUtil.showShort(MainActivity.this, R.string.fp_auth_login_succ);
                            FingerprintAuthHelper.setFingerprintAuthEnabled(true);
                        } else {
                            showLoginDialog();
                        }
                    }
                    dialog.cancel();
                }
            });
        }
    }

    /**
     * Turns the family manager's auto refresh on or off. Its only caller passes true when the load
     * result was 200.
     */
    private void setNotifyEnabled(boolean enable) {
        AppServices.getFamilyManager().setAutoRefresh(enable);
    }

    /**
     * Every notice is saved after its turn, whether it expired or was shown, so each one is
     * handled once. The dialog attaches to whichever activity is resumed, which may be another
     * screen, and is skipped when that activity is missing or finishing.
     */
    private void showReminders() {
        List<HomeNotice> noticeList = getHomeNotices();
        if (ListUtils.isEmpty(noticeList)) {
            return;
        }

        for (HomeNotice notice : noticeList) {
            if (!DateUtils.isExpired(notice.getExpireTime())) {
                // 展示指定广告
                Activity activity = ActivityTracker.getInstance().getResumedActivity();
                if (activity != null && !activity.isFinishing()) {
                    new AdvertDialog(activity, notice).show();
                }
            }

            // 保存提醒，标志已经提醒过
            saveReminder(notice);
        }
    }

    /**
     * The dialog is created once and reused, but its callback is replaced on each call. The right
     * button closes it and retries loadHomeData. The left button only closes it.
     */
    private void showLoadFailedDialog() {
        if (loadFailedDialog == null) {
            loadFailedDialog = DeviceDeleteUtils.createConfirmDialog(this, R.string.tab_home_load_dev_list_failed);
        }
        loadFailedDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dialog) {
                switch (buttontype) {
                    case rightButton:
                        dialog.cancel();
                        loadHomeData();
                        break;
                    case leftButton:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
        loadFailedDialog.show();
    }

    /**
     * Acts on the stored SMS link value, split on "=". Example: "SP_APP_LOCK_WIFI=x" gives two
     * parts and opens the door lock settings for x. A value without "=", such as
     * "SP_APP_CLOUD_STORAGE", gives one part and reaches the cloud storage branch. Values with
     * other keys or more parts do nothing. The stored value is not cleared here.
     */
    private void openPendingAction() {
        String smsIntent = SmsLinkSettings.getSmsLinkSkip();
        if (!TextUtils.isEmpty(smsIntent)) {
            String[] params = smsIntent.split("=");
            if (params.length == 2) {
                if ("SP_APP_MDB_ALARM".equals(params[0]) || "SP_APP_MDB_RING".equals(params[0])) {
                    Intent intent = DeviceDetailActivity.newIntent(this, params[1]);
                    startActivity(intent);
                } else if ("SP_APP_LOCK_WIFI".equals(params[0])) {
                    AppNavigator.openDoorlockSettings(this, params[1]);
                }
            } else if ("SP_APP_CLOUD_STORAGE".equals(params[0])) {//打开云存储页面
                AppNavigator.openCommonCloudStore(this);
            }
        }
    }

    private void registerNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//sdk>=24 则注册监听
            // Requests a network with a default NetworkRequest and no added capabilities. Any
            // exception is logged, and networkCallback then stays null.
            try {
                final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkChangeCallback callback = new NetworkChangeCallback();
                    connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), callback);
                    networkCallback = callback;
                }
            } catch (Exception e) {
                SpLogger.logError("MainActivity", "start network callback error:" + e.toString());
            }
        }
    }

    /**
     * Stops the HelpTools service. onDestroy calls this only when the config enables help tools.
     */
    private void stopHelperService() {
        Intent i = new Intent(this, HelpTools.class);
        stopService(i);
    }

    /**
     * Sets the cached role to "family_head" when a user is logged in and family info is cached,
     * then refreshes the home fragment's add buttons. It returns without change if either is
     * missing.
     */
    private void clearFamilyHead() {
        UserComponent userComponent = AppServices.getComponents().getUserComponent();
        if (userComponent.getUser() == null)
            return;

        FamilyInfo loc = FamilyStorage.loadFamilyInfo();
        if (loc == null)
            return;

        FamilyStorage.setRole("family_head");

        if (homeFragment != null && homeFragment.isAdded()) {
            homeFragment.refreshAddButtons();
        }
    }

    /**
     * The dot shows when there are unread messages, the cloud store entrance has not been shown,
     * or an upgrade exists. The broadcast carries only the unread count. Example: with 0 unread
     * and an upgrade available, the dot is visible but badge_count is 0.
     */
    private void updateBadgeCount() {
        //云存储入口 badge
        boolean hideCloudStoreEntrance = !CloudStoreEntrance.isCloudStoreEntranceShown();

        // 软件升级badge
        boolean hasUpgrade = AppServices.getComponents().getUpgradeInfo().hasNewVersion();

        UserComponent userComponent = AppServices.getComponents().getUserComponent();
        MessageTarget target = new MessageTarget();
        int count = (int) AppServices.getMessageManager().countUnread(FamilyStorage.getFamilyId(), userComponent.getCurrentUserId(), target);
        newMsgView.setVisibility((count > 0 || hideCloudStoreEntrance || hasUpgrade) ? View.VISIBLE : View.GONE);
        SpLogger.logDebug("MainActivity", "updateNewMsg familyId == " + FamilyStorage.getFamilyId() + ", userId == " + userComponent.getCurrentUserId());

        // Sends the badge broadcast for this package and its launcher activity class, with the
        // count computed above.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName(this));
        this.sendBroadcast(intent);
    }

    /**
     * Tab 0 shows the camera fragment inside the home fragment. Any other tab hides it. Nothing
     * happens while the home fragment is not attached.
     */
    private void onTabSelected(int index) {
        if (0 == index) {
            if (homeFragment != null && homeFragment.isAdded()) {
                homeFragment.showIpcFragment();
            }
        } else if (homeFragment != null && homeFragment.isAdded()) {
            homeFragment.hideIpcFragment();
        }
    }

    /**
     * Returns the message beans stored for the current user. showReminders treats each one as a
     * notice to show.
     */
    public List<HomeNotice> getHomeNotices() {
        UserComponent userComponent = AppServices.getComponents().getUserComponent();
        return AppServices.getMessageManager().getMessageBeans(userComponent.getCurrentUserId());
    }

    /**
     * True when the message manager has unread items for the current user. This alone decides
     * whether checkReminders shows anything.
     */
    public boolean hasReminders() {
        UserComponent userComponent = AppServices.getComponents().getUserComponent();
        return AppServices.getMessageManager().hasUnread(userComponent.getCurrentUserId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 comes from showLoginDialog. The result code is ignored; enrollment is
        // checked directly, and login is enabled only if fingerprints now exist.
        if (requestCode == 1000) {
            if (FingerprintAuthHelper.hasEnrolledFingerprints()) {
                FingerprintAuthHelper.setFingerprintAuthEnabled(true);
                ToastUtil.showShort(this, R.string.fp_auth_login_succ);
            }
        }
    }

    /**
     * A hidden bottom bar means landscape, so back forces portrait, and onConfigurationChanged
     * then shows the bar again. Otherwise two presses within 2000 ms go to the launcher. Example:
     * presses at t and t + 1500 ms give dur 1500, which leaves the app; a second press after 2500
     * ms shows the hint again.
     */
    @Override
    public void onBackPressed() {
        if (bottomLayout.getVisibility() == View.GONE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        long time = System.currentTimeMillis();
        long dur = time - lastBackTime;
        if (dur > 2000) {
            ToastUtil.showShort(this, getString(R.string.app_devlist_exit_hint));
            lastBackTime = time;
        } else {
            goToLauncher();
            UsageReporter.reportSystemKeyValue("logout", "0");
        }
    }

    /**
     * Hides the bottom tab bar in landscape and shows it in any other orientation. onBackPressed
     * reads that visibility.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any query formats a time with dateFormat.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // An uninitialized app is sent to the splash screen. The activity finishes without
        // building tabs or starting loads, so onDestroy can later run with views and listeners
        // unset.
        if (!App.getInstance().isInitialized()) {
            SpLogger.logError("MainActivity", "App is not initialized!!!");
            AppNavigator.openSplash(this);
            finish();
            return;
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        fragmentFactory = getSupportFragmentManager();
        // DeviceCenter is reset before anything loads, so device lists from an earlier session are
        // not used.
        DeviceCenter.getInstance().reset();
        // Intent extras are read first, so a family id from a message bundle is stored before the
        // cached family is loaded.
        handleIntentExtras(getIntent());
        loadCurrentFamily();
        // The tabs exist before loadHomeData, whose callback may answer at once and switches tab.
        initTabs(savedInstanceState);
        loadHomeData();
        registerDeviceListener();
        // Finishes the other tracked activities, leaving this one as the remaining screen.
        ActivityTracker.getInstance().finishOthers(this);
        destroyed = false;
        clearJoinFamilyFlag();

        fingerprintPending = FingerprintAuthHelper.shouldShowHint();

        //register listener
        int userId = TokenUtils.getCurrentUserId();

        // Uses the homeId that loadCurrentFamily set, which is -1 when no family is cached.
        AppServices.getMessageManager().showNotification(this, homeId, userId);

        PushBrandManager.getInstance().requestHmsToken();

        //设置UserId
        String name = TokenUtils.getLoginName();
        if (!TextUtils.isEmpty(name)) {
            CrashReport.setUserId(name);
        }

        registerNetworkCallback();

        BluetoothConnectHelper.getInstance().init(this);
    }

    @Override
    protected void onDestroy() {
        // destroyed is set before any cleanup, so a load callback that answers during or after
        // teardown returns early.
        destroyed = true;
        clearHandler();
        if (networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.unregisterNetworkCallback(networkCallback);
            }
            networkCallback = null;
        }
        if (loadFailedDialog != null) {
            loadFailedDialog.dismiss();
        }

        dismissLoading();

        // Removes the listeners that the load callback and onCreate added. Removal happens here
        // even if the load never answered.
        unregisterListeners();
        if (App.getInstance().getConfig().isHelpToolsEnabled()) {
            stopHelperService();
        }

        CBoxValidationHelper.getInstance().stop();

        disconnectHint.clearListener();

        disconnectDoorLocks();

        BluetoothConnectHelper.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        clearJoinFamilyFlag();
        ActivityTracker.getInstance().finishOthers(this);

        handleIntentExtras(intent);

        boolean inited = false;

        // handleIntentExtras may just have changed the stored family id, so this comparison
        // detects an intent for another family. Example: homeId 5 and a bundle family_id 7 leave 7
        // stored, so the ids differ and the dialog or reload follows. For the same family, only
        // the tab from "key_main_tab_index" is selected, with 0 as the default.
        if (homeId == FamilyStorage.getFamilyId()) {
            int tabIndex = intent.getIntExtra("key_main_tab_index", 0);
            SpLogger.logDebug("MainActivity", "onNewIntent:is the cur home,break. tab=" + tabIndex);
            switchTab(tabIndex);
            inited = true;
        }

        if (!inited) {
            if (intent.getBooleanExtra("is_from_msg", false)) {//消息切换
                showSwitchHomeDialog();
            } else {//非消息切换家庭
                reloadHome();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Any result delivered to this callback is taken as a tab index and passed to switchTab.
     */
    @Override
    public void onResultCallback(int result, Object data) {
        switchTab(result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a load is in progress, its callback performs these steps. Otherwise each resume
        // rechecks devices, reselects the current tab so its fragment refreshes, and runs the
        // once-a-day important-message check.
        if (!loading) {
            SpLogger.logDebug("MainActivity", "onResume:checkHasDevices");
            checkHasDevices();
            switchTab(tabSwitcher.getCurrentIndex());
            checkImportantMessages();
        }

        checkFingerprintLogin();
        checkReminders();

        // The badge is recomputed on every resume, including while loading.
        updateBadgeCount();
    }

    @Override
    protected void onStart() {
        SpLogger.logDebug("MainActivity", "onStart...");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The device open in DeviceActivity keeps its state while others are asked for fresh info.
        // The shared id is then cleared so the next stop excludes nothing unless it is set again.
        String excludedDevice = DeviceActivity.deviceId;
        pauseDevices(excludedDevice);
        DeviceActivity.deviceId = null;
    }

    /**
     * Creates a new presenter on each call and keeps the latest one in the field, which the load
     * callback uses for weather.
     */
    @Override
    public BasePresenter getPresenter() {
        presenter = new SplashWeatherPresenter(this);
        return presenter;
    }

    /**
     * Looks up the tab group, disconnect hint, bottom bar and new-message dot. initTabs,
     * onBackPressed, updateBadgeCount and onDestroy use these views without null checks.
     */
    @Override
    public void bindViews() {
        tabRadioGroup = findViewById(R.id.bottom_tab_layout);

        disconnectHint = findViewById(R.id.net_disconnect_hint_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        newMsgView = findViewById(R.id.tv_new_msg);
    }

    /**
     * Counterpart of pauseDevices: stops pending requests for every listed device except
     * placeholders. A null list does nothing.
     */
    private void resumeDevices(List<DeviceBase> ldev) {
        if (ldev == null) {
            return;
        }

        for (DeviceBase d : ldev) {
            if (d instanceof PlaceholderDevice) {
                continue;
            }
            DeviceCenter.getInstance().stopRequest(d.id);
        }
    }

    /**
     * Newly loaded ad messages trigger the reminder check. An empty or null list is ignored.
     */
    @Override
    public void onMessagesLoaded(ArrayList<AdMessage> messages) {
        if (ListUtils.isEmpty(messages)) {
            return;
        }
        checkReminders();
    }

    @Override
    public void onNoticesReceived(ArrayList<SMessage> list) {
    }

    @Override
    public void onMessagesUpdated(ArrayList<SMessageContact> messages) {
    }

    /**
     * Updates the launcher badge right away. The user tab's badges are refreshed through the
     * handler, as message 3, on a later pass of the message loop.
     */
    @Override
    public void onSyncFinished() {
        updateBadgeCount();
        Message.obtain(getHandler(), 3).sendToTarget();
    }


    /**
     * Delegates to tabSwitcher. Indices follow the order of initTabs: 0 home, 1 devices, 2 scenes,
     * 3 user.
     */
    public void switchTab(int index) {
        tabSwitcher.selectTab(index);
    }

    private void showCallMessage(SMessage msg) {
        // When the app is in the background and full-screen intents are supported, a call
        // notification is posted. Otherwise the call activity starts directly, with the device id
        // and the image URL from getImageUrl.
        if (ApplicationHelper.getInstance().isInBackground() && CallNotifier.supportsFullScreenIntent()) {
            SpLogger.logDebug("MainActivity", "notify call msg");
            CallNotifier.getInstance().postCallNotification(msg);
        } else {
            SpLogger.logDebug("MainActivity", "start call activity");
            Intent lockIntent = new Intent(this, MdbCallActivity.class);
            String devId = msg.getBody().getBasicInfo().getDevId();
            lockIntent.putExtra("deviceId", devId);
            lockIntent.putExtra("imgCloudUrl", getImageUrl(msg));
            startActivity(lockIntent);
        }
    }

    /**
     * Payload type 2 takes the image URL field. Every other type takes the capture info field.
     */
    private String getImageUrl(SMessage msg) {
        HashMap<String, Object> obj = msg.getEx();
        int payload_type = MessageFields.getType(obj);
        String payload_url = (payload_type == 2)
                ? MessageFields.getImgUrl(obj) : MessageFields.getCapInfo(msg.getEx());
        return payload_url;
    }

    // 检查是否需要打开呼叫页面
    private void checkCallMessage(SMessage msg) {
        // Deduplicates by the id saved in the RING_CALL_MSG config. A message whose id equals the
        // saved one is ignored, and an empty saved id lets any message through.
        JsonConfig jconf = JsonConfig.getInstance("RING_CALL_MSG");
        String lastCall = jconf.getString("RING_CALL_MSG_ID");
        SpLogger.logDebug("MainActivity", "check go call activity:+" + lastCall + "-" + msg.getId());
        if (TextUtils.isEmpty(lastCall) || !lastCall.equals(String.valueOf(msg.getId()))) {
            // The extra payload is converted to SMessageExPayload by a JSON round trip. A payload
            // that does not parse yields null, so nothing is shown, but the id below may still be
            // recorded.
            String rawPayload = JsonUtils.toJson2(msg.getExMsgPayloadEx());
            SpLogger.logDebug("MainActivity", "check go call activity payload:+" + rawPayload);
            SMessageExPayload payload = (SMessageExPayload) JsonUtils.fromJson2(rawPayload, SMessageExPayload.class);
            if (payload != null) {
                MessageExPayloadInfos sp = payload.getInfos();
                // ring_call == 1 in infos opens the call. When infos is missing or has another
                // value, req.rc == 1 does the same. Otherwise nothing is shown.
                if (sp != null && sp.getRing_call() == 1) {
                    showCallMessage(msg);
                } else {
                    MessageExPayloadReq req = payload.getReq();
                    if (req != null && req.getRc() == 1) {
                        showCallMessage(msg);
                    }
                }
            }

            // 当前家庭的消息才记录ID
            int homeIdOfMessage = MessageChecks.getHomeId(msg);
            // The id is recorded only when the message's home matches the stored family id.
            // Messages from other families therefore pass the dedupe check again next time.
            if (FamilyStorage.getFamilyId() == homeIdOfMessage) {
                jconf.putString("RING_CALL_MSG_ID", String.valueOf(msg.getId()));
                jconf.save();
            }
        }
    }

    /**
     * Keeps the message bundle for the load callback. If the bundle names a family (family_id not
     * -1), it stores that id as the current family. The log prints the field homeId, not the
     * bundle value.
     */
    public void handleIntentExtras(Intent intent) {
        if (intent != null) {
            msgBundle = intent.getBundleExtra("key_msg_bundle");
            if (msgBundle != null) {
                int homeId = msgBundle.getInt("family_id", -1);
                if (homeId != -1) {
                    SpLogger.logDebug("MainActivity", "initHomeIdFromIntent:home id=" + this.homeId);
                    FamilyStorage.setFamilyId(homeId);
                }
            }
        }
    }

    /**
     * Forwards the time straight to FamilyDialogs.showFamilyDeletedDialog. Message code 1 and
     * onMessageUpdated reach it.
     */
    private void saveLastCallTime(long time) {
        FamilyDialogs.showFamilyDeletedDialog(time);
    }

    /**
     * Forwards the time straight to FamilyDialogs.showMemberDeletedDialog. Message code 2 and
     * onMessageRead reach it.
     */
    private void saveLastMsgTime(long time) {
        FamilyDialogs.showMemberDeletedDialog(time);
    }

    /**
     * The +08:00 offset is literal text in the pattern; onCreate sets the matching time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00", Locale.getDefault());

    /**
     * Builds the four tabs in a fixed order of home, devices, scenes and user. The fragment list,
     * the icon list and every index switch below rely on that order.
     */
    private void initTabs(Bundle state) {
        List<Fragment> fragments = new ArrayList<>(4);
        // After recreation, the FragmentManager still holds the tab fragments. They are found by
        // their tags so they are reused rather than added a second time.
        if (state != null) {
            // 恢复已添加的Fragment
            for (int i = 0; i < 4; i++) {
                String tag = RadioFragmentSwitcher.tabTag(i);
                Fragment fragment = fragmentFactory.findFragmentByTag(tag);
                if (fragment instanceof HomeIpcFragment) {
                    homeFragment = (HomeIpcFragment) fragment;
                } else if (fragment instanceof DeviceListFragment) {
                    deviceFragment = (DeviceListFragment) fragment;
                } else if (fragment instanceof SmartCtrlTabFragment) {
                    sceneFragment = (SmartCtrlTabFragment) fragment;
                } else if (fragment instanceof TabCenterFragment) {
                    userFragment = (TabCenterFragment) fragment;
                } else {
                    SpLogger.logError("MainActivity", "not matched");
                }
            }
        }

        if (tabIcons == null) {
            tabIcons = new ArrayList<>(4);
        }
        tabIcons.clear();
        tabIcons.add((ImageView) findViewById(R.id.iv_main_tab_home));
        tabIcons.add((ImageView) findViewById(R.id.iv_main_tab_dev));
        tabIcons.add((ImageView) findViewById(R.id.iv_main_tab_scene));
        tabIcons.add((ImageView) findViewById(R.id.iv_main_tab_user));

        // Only fragments not restored are created. The home fragment gets the homeId known at this
        // point, -1 when no family is cached.
        if (homeFragment == null) {
            homeFragment = HomeIpcFragment.newInstance(homeId);
        }
        if (deviceFragment == null) {
            deviceFragment = new DeviceListFragment();
        }
        if (sceneFragment == null) {
            sceneFragment = new SmartCtrlTabFragment();
        }
        if (userFragment == null) {
            userFragment = new TabCenterFragment();
        }

        fragments.add(homeFragment);
        fragments.add(deviceFragment);
        fragments.add(sceneFragment);
        fragments.add(userFragment);

        // The switcher places fragments in R.id.main_content and follows the radio group.
        // switchTab depends on this object existing.
        tabSwitcher = new RadioFragmentSwitcher(fragmentFactory, fragments, R.id.main_content, tabRadioGroup);
        tabSwitcher.setOnTabChangeListener(new RadioFragmentSwitcher.OnTabChangeListener() {
            @Override
            public void onTabButtonChecked(RadioGroup group, int checkedId, int index) {
                // Measures the time since the previous check in whole seconds. Example: 5,500 ms
                // becomes 5,500 and then 5 after the integer division. The first check yields -1
                // and is not reported.
                int time;
                if (lastTabTime <= 0) {
                    lastTabTime = System.currentTimeMillis();
                    time = -1;
                } else {
                    time = (int) (System.currentTimeMillis() - lastTabTime) / 1000;
                    lastTabTime = System.currentTimeMillis();
                }

                // The reported label is for the newly checked tab, while time measures the span
                // since the previous check. Index 3 is reported as "message".
                String label = "home";
                switch (index) {
                    case 0:
                        label = "home";
                        break;
                    case 1:
                        label = "device";
                        break;
                    case 2:
                        label = "scene";
                        break;
                    case 3:
                        label = "message";
                        break;
                    default:
                        break;
                }
                MainActivity.this.onTabSelected(index);
                if (time >= 0) {
                    UsageReporter.reportAppBehavior("pageuse", "label-page", label, time, null);
                }
            }

            @Override
            public void onTabSelected(int lastIndex, int index) {
                // Only the icons of the previous and the new index change. Entering tab 3 always
                // asks for a light status bar, and other tabs ask for it only when coming from tab
                // 3.
                tabIcons.get(lastIndex).setSelected(false);
                tabIcons.get(index).setSelected(true);

                switch (index) {
                    case 0:
                        homeFragment.setLightStatusBar(lastIndex == 3);
                        break;
                    case 1:
                        deviceFragment.setLightStatusBar(lastIndex == 3);
                        break;
                    case 2:
                        sceneFragment.setLightStatusBar(lastIndex == 3);
                        break;
                    case 3:
                        userFragment.setLightStatusBar(true);
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Finds the launcher activity of this package, first among default-only matches and then with
     * no flags. The class name goes into the badge broadcast.
     */
    private String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setPackage(context.getPackageName());
        intent.addCategory("android.intent.category.LAUNCHER");
        ResolveInfo resolveinfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveinfo == null) {
            resolveinfo = pm.resolveActivity(intent, 0);
        }
        return resolveinfo.activityInfo.name;
    }

    @Override
    public void onNamedAttributes(DeviceMonitor source, String attrName, List<String> values) {
        // Door lock hints are shown only while some activity of the app is resumed.
        Activity resumed = ActivityTracker.getInstance().getResumedActivity();
        // 当前程序的界面必须存活
        if (resumed == null) {//不在前台
            return;
        }

        // Acts only on DoorLockV4 devices whose attribute values include "wm". It then needs wm ==
        // 1 in the converted status and a valid wid before it considers showing the Wi-Fi dialog.
        if (source != null && source.device instanceof DoorLockV4 && values != null && values.contains("wm")) {
            DoorLockStatus lockStatus = (DoorLockStatus) source.device.transformRealTimeStatus(attrName);
            if (lockStatus != null && 1 == lockStatus.wm) {
                if (StringUtils.isValid(lockStatus.wid)) {
                    // The hint time is saved before the hint is shown, so shouldShowWifiTip can
                    // throttle repeats for this device.
                    if (((DoorLockV4) source.device).isBluetoothLock() && DoorLockDialogs.shouldShowWifiTip(source.device.id)) {
                        DoorLockDialogs.saveWifiTime(System.currentTimeMillis(), source.device.id);
                        DoorLockDialogs.showWifiSetupDialog(resumed, source.device.id);
                    }
                }
            }
        }
    }

    /**
     * The counts follow the order of the five event values used in checkImportantMessages, and
     * message may be null.
     */
    private void showRingReminder(SMessage message, List<Integer> counts) {
        MessageImportanceDialog dialog = new MessageImportanceDialog(this, message, counts);
        dialog.show();
    }

    /**
     * Saving a notice is what marks it as reminded. showReminders saves every notice it visits.
     */
    public void saveReminder(HomeNotice notice) {
        AppServices.getMessageManager().saveMessageBean(notice);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }
}
