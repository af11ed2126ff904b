/*
 * Builds and refreshes an ongoing notification with up to four shortcut slots, each bound to a
 * door lock, smart door, other device or control scene listed in FamilyWidgetSettings. init must
 * run first: it sets the application context, notification channel, receiver and the device, scene
 * and home-zone listeners, whose callbacks later call reload or refreshIfReady to rebuild the
 * RemoteViews in buildWidget. Lock and smart-door slots open LockGoActivity, while other slots
 * broadcast back to NotifyReceiver, which clicks the matching NotifyItem. The pending fields let
 * handleClick park a tap made while the app has at most one activity, so that consumePending can
 * replay it later.
 */
package com.cydalin.ui.doorlock.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.control.SceneController;
import com.cydalin.business.homezone.HomeZoneItemUtils;
import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.common.log.SpLogger;
import com.cydalin.ui.doorlock.DoorLockHelper;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.entrance.activity.SplashActivity;
import com.cydalin.ui.helper.FamilyWidgetSettings;

import app.component.AppServices;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A single shared instance is registered as a listener on many sources. Every callback ends in
 * reload, which reads settings again and rebuilds, or in refreshIfReady, which rebuilds from the
 * cached list.
 */
public class LockNotifyManager implements FamilyService.BooleanCallback,
        IDeviceSourceOperation.DeviceStateListener, IDeviceSourceOperation.DeviceRemovedListener,
        MonitorHost.NamedAttributeListener, MonitorHost.ConnectStateListener, HomeZoneManager.HomeZoneListener,
        SceneController.SceneListener, IDeviceSourceOperation.DeviceAddedListener {
    /**
     * Created when the class loads. The guarded methods do nothing until init supplies a context.
     */
    private static LockNotifyManager instance = new LockNotifyManager();
    private Context appContext;
    /**
     * Gates the device and scene change callbacks, which reload only while this is true.
     * handleAction and a consumePending call with nothing parked set it. The launch path of
     * handleClick and cancel clear it.
     */
    private boolean clickPending;
    private NotificationManager notificationManager;
    /**
     * Holds mixed entries from FamilyWidgetSettings (DoorLock, SmartDoorDevice, other DeviceBase,
     * ControlScene). Only the first four are shown.
     */
    private List<Object> devices;
    private NotifyReceiver receiver;
    /**
     * Id string saved by reload. Callbacks test membership with String.contains, so a device
     * matches if its id appears anywhere in this string.
     */
    private String deviceIds;
    /**
     * Random for each instance and put into every broadcast PendingIntent. NotifyReceiver drops
     * broadcasts without it, so intents built by an earlier process, which carry a different
     * token, are ignored.
     */
    private final String receiverToken = UUID.randomUUID().toString();

    private LockNotifyManager() {
    }

    public static LockNotifyManager getInstance() {
        return instance;
    }


    /**
     * Before init, appContext and notificationManager are null, so building must be skipped.
     */
    private void refreshIfReady() {
        if (!initialized)
            return;
        buildWidget();
    }

    @Override
    public void onHomeZoneChanged() {
        reload();
    }

    /**
     * Receives taps on plain-device and scene slots (action_click 8 and 9), which buildWidget
     * posts as broadcasts.
     */
    public class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NOTIFY_RECEIVER_ACTION.equals(action)) {
                if (!receiverToken.equals(intent.getStringExtra("widget_token"))) {
                    return;
                }
                int index = intent.getIntExtra("action_index", 0);
                // action_index comes from the intent, so it is checked against the current item
                // list, which may have been rebuilt shorter since the notification was posted.
                if (index < 0 || index >= notifyItems.size()) {
                    return;
                }
                // With no tracked activity, a clickable item is forwarded to LockGoActivity with
                // the same extras; FLAG_ACTIVITY_NEW_TASK is needed because the start comes from
                // the application context. Otherwise the drawer is closed and the item handles the
                // tap itself.
                if (ActivityTracker.getInstance().getActivityCount() < 1 && notifyItems.get(index).isClickable()) {
                    intent.setClass(appContext, LockGoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                } else {
                    collapseStatusBar(appContext);
                    notifyItems.get(index).onClick();
                }
            }
        }
    }

    /**
     * Holds the view ids of one of the four notification slots: container, icon, label and three
     * status views.
     */
    enum WidgetItem {
        Item1(R.id.layout_home, R.id.home_btn, R.id.home_text, R.id.home_status_1, R.id.home_status_2, R.id.home_status_3),
        Item2(R.id.layout_door_lock, R.id.door_lock_btn, R.id.door_lock_text, R.id.lock_status_1, R.id.lock_status_2, R.id.lock_status_3),
        Item3(R.id.layout_door_user, R.id.door_user_btn, R.id.door_user_text, R.id.user_status_1, R.id.user_status_2, R.id.user_status_3),
        Item4(R.id.layout_door_set, R.id.door_set_btn, R.id.door_set_text, R.id.set_status_1, R.id.set_status_2, R.id.set_status_3);

        public final int layoutId;
        public final int iconId;
        public final int textId;
        public final int status1;
        public final int status2;
        public final int status3;

        WidgetItem(int lId, int iId, int tId, int s1, int s2, int s3) {
            layoutId = lId;
            iconId = iId;
            textId = tId;
            status1 = s1;
            status2 = s2;
            status3 = s3;
        }

        /**
         * Maps a 1-based slot number to its slot, and any other value, including 0, falls back to
         * Item1. buildWidget passes i + 1, so loop index 0 gives Item1 and index 3 gives Item4.
         */
        public static WidgetItem getItemView(int index) {
            switch (index) {
                case 1:
                    return Item1;
                case 2:
                    return Item2;
                case 3:
                    return Item3;
                case 4:
                    return Item4;
            }
            return Item1;
        }
    }

    /**
     * A tap parked by handleClick while the app starts, for consumePending to replay. pendingClick
     * -1 means nothing is parked.
     */
    private String pendingDeviceId = "";
    private int pendingClick = -1;
    private int pendingIndex = -1;

    /**
     * Called once from init. The filter only takes NOTIFY_RECEIVER_ACTION, which the broadcast
     * slots set.
     */
    public void registerReceiver() {
        receiver = new NotifyReceiver();
        IntentFilter filter = new IntentFilter(NOTIFY_RECEIVER_ACTION);
        appContext.registerReceiver(receiver, filter);
    }


    /**
     * Grows on each loop step of buildWidget and goes into each slot's action and request code, so
     * every PendingIntent differs from those posted before. With FLAG_UPDATE_CURRENT, an equal
     * intent and request code would overwrite the extras of the earlier one.
     */
    private int requestCounter = 0;

    private boolean enabled = false;

    private static final String NOTIFY_RECEIVER_ACTION = "com.cydalin.spotmau.notify.receiver.action";
    private boolean whiteText = false;

    private boolean initialized = false;

    private List<NotifyItem> notifyItems = new ArrayList<>();

    /**
     * Rebuilds the whole notification from devices. It cancels the notification when the list is
     * null or empty or the widget is disabled. Otherwise it makes fresh RemoteViews and items,
     * fills up to four slots and posts under the fixed id that cancel also uses.
     */
    private void buildWidget() {
        if (devices == null || devices.isEmpty() || !enabled) {
            cancel();
            return;
        }
        // Old items point at the previous RemoteViews, so they are dropped before new ones are
        // made.
        notifyItems.clear();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, appContext.getPackageName() + "widget");
        RemoteViews remoteViews;
        // Screens with density below 3 get the small layout. Both layouts are driven through the
        // same WidgetItem ids.
        if(appContext.getResources().getDisplayMetrics().density < 3){
            remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.view_quick_notification_small);
        }else{
            remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.view_quick_notification);
        }
        hideAllItems(remoteViews);
        for (int i = 0; i < devices.size(); i++) {
            // The counter rises before the limit test, so a list of six entries raises it by five:
            // four slots plus the step that breaks.
            requestCounter++;
            if (i > 3)
                break;
            remoteViews.setViewVisibility(WidgetItem.getItemView(i + 1).layoutId, View.VISIBLE);
            // Branch order decides the handling: an entry that passes an earlier instanceof test
            // never reaches a later one.
            if (devices.get(i) instanceof DoorLock) {
                //Door lock
                Intent intent = new Intent();
                // A unique action makes Intent.filterEquals differ between slots and rebuilds,
                // which different extras alone would not.
                intent.setAction(requestCounter + "");
                intent.setClass(appContext, LockGoActivity.class);
                intent.putExtra("action_index", i);
                // action_click 7 makes handleAction start the unlock flow for this deviceId.
                intent.putExtra("action_click", 7);
                intent.putExtra("from_widget", true);
                intent.putExtra("deviceId", ((DoorLock) devices.get(i)).id);
                // The offsets 10000 to 40000 keep the request codes of different slot kinds apart.
                // For example, counter 3 gives 10003 for a lock and 20003 for a plain device.
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, requestCounter + 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(WidgetItem.getItemView(i + 1).layoutId, pendingIntent);

                DoorLockNotifyItem item = new DoorLockNotifyItem(appContext, WidgetItem.getItemView(i + 1), remoteViews, (DoorLock) devices.get(i));
                notifyItems.add(item);
            } else if (devices.get(i) instanceof SmartDoorDevice) {
                Intent intent = new Intent();
                intent.setAction(requestCounter + "");
                intent.setClass(appContext, LockGoActivity.class);
                intent.putExtra("action_index", i);
                // action_click 16 makes handleAction open the password dialog for this deviceId.
                intent.putExtra("action_click", 16);
                intent.putExtra("from_widget", true);
                intent.putExtra("deviceId", ((SmartDoorDevice) devices.get(i)).id);
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, requestCounter + 40000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(WidgetItem.getItemView(i + 1).layoutId, pendingIntent);

                GateNotifyItem item = new GateNotifyItem(appContext, WidgetItem.getItemView(i + 1), remoteViews, (SmartDoorDevice) devices.get(i));
                notifyItems.add(item);
            } else if (devices.get(i) instanceof DeviceBase) {
                Intent intent = new Intent();
                // Broadcast slots are handled in-process by NotifyReceiver, and setPackage limits
                // the broadcast to this app.
                intent.setAction(NOTIFY_RECEIVER_ACTION);
                intent.putExtra("action_index", i);
                intent.putExtra("action_click", 8);
                intent.putExtra("deviceId", ((DeviceBase) devices.get(i)).id);
                intent.putExtra("widget_token", receiverToken);
                intent.setPackage(appContext.getPackageName());
                PendingIntent pi = PendingIntent.getBroadcast(appContext, requestCounter + 20000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(WidgetItem.getItemView(i + 1).layoutId, pi);

                NotifyItem item = NotifyItemFactory.create(appContext, WidgetItem.getItemView(i + 1), remoteViews, (DeviceBase) devices.get(i));
                notifyItems.add(item);
            } else if (devices.get(i) instanceof ControlScene) {
                Intent intent = new Intent();
                intent.setAction(NOTIFY_RECEIVER_ACTION);
                intent.putExtra("action_index", i);
                intent.putExtra("action_click", 9);
                // The scene id is stored as a String like the other slots, since readers call
                // getStringExtra for deviceId.
                intent.putExtra("deviceId", ((ControlScene) devices.get(i)).sceneId + "");
                intent.putExtra("widget_token", receiverToken);
                intent.setPackage(appContext.getPackageName());

                PendingIntent pi = PendingIntent.getBroadcast(appContext, requestCounter + 30000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(WidgetItem.getItemView(i + 1).layoutId, pi);

                SceneNotifyItem item = new SceneNotifyItem(appContext, WidgetItem.getItemView(i + 1), remoteViews, (ControlScene) devices.get(i));
                notifyItems.add(item);
            }
        }

        // When set, all four labels turn white, including the labels of hidden slots.
        if (whiteText) {
            int textColor = appContext.getResources().getColor(R.color.public_color_white);
            remoteViews.setTextColor(WidgetItem.Item1.textId, textColor);
            remoteViews.setTextColor(WidgetItem.Item2.textId, textColor);
            remoteViews.setTextColor(WidgetItem.Item3.textId, textColor);
            remoteViews.setTextColor(WidgetItem.Item4.textId, textColor);
        }

        builder.setContent(remoteViews);
        builder.setOngoing(true);
        builder.setSmallIcon(appContext.getApplicationInfo().icon);
        // From API 26 a notification must name an existing channel, and this id matches the one
        // created in init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(appContext.getPackageName() + "_widget");
        }
        Notification n = builder.build();
        n.flags = Notification.FLAG_ONGOING_EVENT;
        // The fixed id makes each rebuild replace the same notification, and cancel removes it by
        // the same id.
        notificationManager.notify(100010012, n);
    }

    public void resetPending(){
        pendingDeviceId = "";
        pendingClick = -1;
    }

    /**
     * Only the first call sets up the context, channel, receiver and listeners. Later calls just
     * clear the pending tap and reload, so calling again registers nothing twice.
     */
    public void init(Context applicationContext) {
        if (!initialized) {
            initialized = true;
            enabled = FamilyWidgetSettings.isWidgetShown();
            // Keeps the application context because the manager outlives any activity that calls
            // init.
            this.appContext = applicationContext.getApplicationContext();
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(applicationContext.getPackageName() + "_widget", "Widget", NotificationManager.IMPORTANCE_HIGH);
                // Sound is cleared so the high-importance channel stays silent on every rebuild.
                mChannel.setSound(null, null);
                notificationManager.createNotificationChannel(mChannel);
            }
            registerReceiver();
            AppServices.getFamilyManager().setCallback(this);
            DeviceCenter.getInstance().addDeviceStateListener(this);
            DeviceCenter.getInstance().addOperationListener(this);
            DeviceCenter.getInstance().addOnRealtimeStateListener(this);
            DeviceCenter.getInstance().addOnConnectionChangeListener(this);
            DeviceCenter.getInstance().addDeviceAddListener(this);
            HomeZoneManager.getInstance().addListener(this);
            AppServices.getDeviceDataService().addListener(this);
        }
        resetPending();
        reload();
    }

    /**
     * Resets all four slots: containers become INVISIBLE, which keeps their space so shown slots
     * do not shift, and status views become GONE.
     */
    private void hideAllItems(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(WidgetItem.getItemView(1).layoutId, View.INVISIBLE);
        remoteViews.setViewVisibility(WidgetItem.getItemView(1).status1, View.GONE);
        remoteViews.setViewVisibility(WidgetItem.getItemView(1).status2, View.GONE);
        remoteViews.setViewVisibility(WidgetItem.getItemView(1).status3, View.GONE);

        remoteViews.setViewVisibility(WidgetItem.getItemView(2).layoutId, View.INVISIBLE);
        remoteViews.setViewVisibility(WidgetItem.getItemView(2).status1, View.GONE);
        remoteViews.setViewVisibility(WidgetItem.getItemView(2).status2, View.GONE);
        remoteViews.setViewVisibility(WidgetItem.getItemView(2).status3, View.GONE);

        remoteViews.setViewVisibility(WidgetItem.getItemView(3).layoutId, View.INVISIBLE);
        remoteViews.setViewVisibility(WidgetItem.getItemView(3).status1, View.GONE);
        remoteViews.setViewVisibility(WidgetItem.getItemView(3).status2, View.GONE);
        remoteViews.setViewVisibility(WidgetItem.getItemView(3).status3, View.GONE);

        remoteViews.setViewVisibility(WidgetItem.getItemView(4).layoutId, View.INVISIBLE);
        remoteViews.setViewVisibility(WidgetItem.getItemView(4).status1, View.GONE);
        remoteViews.setViewVisibility(WidgetItem.getItemView(4).status2, View.GONE);
        remoteViews.setViewVisibility(WidgetItem.getItemView(4).status3, View.GONE);
    }

    /**
     * Collapse a notification drawer
     */
    private void collapseStatusBar(Context context) {
        // StatusBarManager is reached by reflection: API 16 and below use collapse, later versions
        // use collapsePanels. Any failure, such as a missing method or permission, is only
        // printed, and the caller goes on to click the item.
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getMethod("collapse");
            } else {
                collapse = statusBarManager.getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消 Widget
     */
    public void cancel() {
        // Before init, notificationManager is null, so there is nothing to cancel.
        if (!initialized)
            return;
        clickPending = false;
        notificationManager.cancel(100010012);
        resetPending();
    }

    /**
     * 重新加载 widget
     */
    public void reload() {
        // When settings report that they need first setup, null ids are saved before the entries
        // are read.
        if(FamilyWidgetSettings.needsWidgetInit()){
            FamilyWidgetSettings.saveWidgetIds(null);
        }
        // The same common id keys both the entry list and the deviceIds string used for membership
        // tests.
        devices = FamilyWidgetSettings.getWidgetEntries(FamilyWidgetSettings.getWidgetCommonId());
        deviceIds = FamilyWidgetSettings.getWidgetCommonId();
        enabled = FamilyWidgetSettings.isWidgetShown();
        refreshIfReady();
    }

    /**
     * With at most one tracked activity, the tap is parked in the pending fields and the app is
     * launched through SplashActivity with the same extras; otherwise the tap is run at once.
     * Example: a lock slot tapped with no activity open stores action_click 7 and its deviceId,
     * and consumePending replays them later.
     */
    public void handleClick(Context context, Intent data) {
        if(ActivityTracker.getInstance().getActivityCount() <= 1) {
            resetPending();
            pendingDeviceId = data.getStringExtra("deviceId");
            pendingClick = data.getIntExtra("action_click", -1);
            pendingIndex = data.getIntExtra("action_index", -1);
            data.setClass(context, SplashActivity.class);
            data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(data);
            clickPending = false;
        }else{
            handleAction(context,data);
        }
    }

    /**
     * Routes by action_click: 16 opens the password dialog and 7 the unlock flow, both on the top
     * activity. Any other value clicks the notifyItems entry at action_index, and a failure there
     * is logged rather than thrown.
     */
    private void handleAction(Context context,Intent data){
        clickPending = true;
        int actionClick = data.getIntExtra("action_click", 0);
        switch (actionClick) {
            case 16:
                String devId = data.getStringExtra("deviceId");
                DoorLockHelper.showInputPwdDialog(ActivityTracker.getInstance().getTopActivity(), devId);
                break;
            case 7:
                String deviceId = data.getStringExtra("deviceId");
                DoorLockDialogs.showUnlockFlow(ActivityTracker.getInstance().getTopActivity(),deviceId);
                break;
            default:
                int position = data.getIntExtra("action_index", 0);
                try {
                    notifyItems.get(position).onClick();
                } catch (Exception e) {
                    SpLogger.logError("LockNotifyManager", e.toString());
                }
                break;

        }
    }

    /**
     * Replays a parked tap through handleAction and returns true. With nothing parked, it sets
     * clickPending, clears the pending values and returns false.
     */
    public boolean consumePending(Context context){
        if(pendingClick != -1){
            Intent data = new Intent();
            data.putExtra("action_click",pendingClick);
            data.putExtra("action_index",pendingIndex);
            data.putExtra("deviceId",pendingDeviceId);
            data.putExtra("from_widget",true);
            data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            handleAction(context,data);
            return true;
        }
        clickPending = true;
        resetPending();
        return false;
    }


    @Override
    public void onDeviceRemoved(DeviceBase dev) {
        // Acts only while clickPending is set. If the removed device is the home-zone door lock,
        // that lock is cleared too, and then settings are read again.
        if (!clickPending)
            return;
        if (deviceIds != null && deviceIds.contains(dev.id)) {
            if(HomeZoneItemUtils.getDoorLock() != null){
                if(dev.id.equals(HomeZoneItemUtils.getDoorLock().id)){
                    HomeZoneItemUtils.setDoorLockId((DeviceBase)null);
                }
            }
            reload();
        }
    }

    @Override
    public void onSceneRemoved(ControlScene v) {
        if (!clickPending || !initialized)
            return;
        reload();
    }

    @Override
    public void onDeviceUpdated(DeviceBase dev) {
        if (!clickPending)
            return;
        if (deviceIds != null && deviceIds.contains(dev.id)) {
            reload();
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceBase device) {

    }

    @Override
    public void onResult(boolean ok) {

    }

    @Override
    public void onConnectState(DeviceMonitor monitor, DeviceConnectState state, String msg, Querying.QueryResultType queryResultType) {
        // Connection and attribute changes only redraw from the cached list, without reading
        // settings again, and are not gated by clickPending.
        if (monitor != null && monitor.device != null && deviceIds != null
                && deviceIds.contains(monitor.device.id)) {
            refreshIfReady();
        }
    }

    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String source, List<String> attrNames) {
        if (monitor != null && monitor.device != null && deviceIds != null
                && deviceIds.contains(monitor.device.id)) {
            refreshIfReady();
        }
    }

    @Override
    public void onSceneAdded(ControlScene v) {
        if (!clickPending || !initialized)
            return;
        reload();
    }

    @Override
    public void onSceneChanged(ControlScene v, ControlScene old) {
        // Both the new and the old scene must be present before a reload.
        if (!clickPending || old == null || v == null)
            return;
        reload();
    }

    @Override
    public void onScenesUpdated(boolean ok, List<ControlScene> scenes, List<ControlScene> old) {
        // A failed scene refresh keeps the current list.
        if (!clickPending || !ok)
            return;
        reload();
    }
}
