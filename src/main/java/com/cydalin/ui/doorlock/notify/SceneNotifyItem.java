/*
 * Shows one control scene as a widget entry. refresh writes the scene name and an icon into the
 * shared RemoteViews, picking the normal or the dimmed drawable from the SceneIcon2 table based on
 * the scene's current SceneState. onClick checks the state again when tapped. A blocked state
 * shows a toast and opens the main screen. Otherwise it asks the device data service to run the
 * scene by id and toasts a message chosen by the returned status. The constructor calls refresh,
 * so the views are ready at creation.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.smartctrl.adapter.SceneState;

import app.component.AppServices;

public class SceneNotifyItem extends NotifyItem {

    private ControlScene scene;
    private SceneState sceneState;

    public SceneNotifyItem(Context context, LockNotifyManager.WidgetItem widgetItem, RemoteViews remoteViews, ControlScene scene) {
        super(context, widgetItem, remoteViews);
        this.scene = scene;
        refresh();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context here may not be an Activity, and
     * starting an activity from a non-Activity context without this flag is rejected. The extra
     * selects tab index 2 on the main screen.
     */
    private void startMainActivity() {
        Intent mIntent = new Intent(context, MainActivity.class);
        mIntent.putExtra("key_main_tab_index", 2);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }

    /**
     * Looks up the state on each call instead of trusting the cached field, and reports the item
     * as clickable only when that state says the scene cannot execute.
     */
    @Override
    public boolean isClickable() {
        sceneState = SceneState.getSceneState(scene);
        return !sceneState.canExecute;
    }

    /**
     * Checks the four blocking states in order. Each one toasts its own message, sends the user to
     * the main screen and returns before any run request is made, so only the other states reach
     * the sync call.
     */
    @Override
    public void onClick() {
        sceneState = SceneState.getSceneState(scene);
        if (sceneState == SceneState.Abnormal) {
            Toast.makeText(context, R.string.device_lose_error, Toast.LENGTH_SHORT).show();
            startMainActivity();
            return;
        } else if (sceneState == SceneState.Disable) {
            Toast.makeText(context, R.string.scene_disable_error, Toast.LENGTH_SHORT).show();
            startMainActivity();
            return;
        } else if (sceneState == SceneState.Mutex) {
            Toast.makeText(context, R.string.scene_conflict_dialog_hint2, Toast.LENGTH_SHORT).show();
            startMainActivity();
            return;
        } else if (sceneState == SceneState.OldSceneAbnormal) {
            Toast.makeText(context, R.string.scene_error_delete_tip_m, Toast.LENGTH_SHORT).show();
            startMainActivity();
            return;
        }

        // The callback maps each status to one toast. 200 means success, each listed error code
        // has its own message, and any unlisted status falls back to the generic run error.
        AppServices.getDeviceDataService().syncSceneById(scene.sceneId, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean aBoolean) {
                if (200 == status) {
                    Toast.makeText(context, R.string.run_succ, Toast.LENGTH_SHORT).show();
                } else if (status == 1308) {
                    Toast.makeText(context, R.string.device_lose_error, Toast.LENGTH_SHORT).show();
                } else if (status == 604) {
                    Toast.makeText(context, R.string.device_xbox_offline, Toast.LENGTH_SHORT).show();
                } else if (status == 5900) {
                    Toast.makeText(context, R.string.run_err_unable_unlocking, Toast.LENGTH_SHORT).show();
                } else if (status == 5902) {
                    Toast.makeText(context, R.string.run_err_unable_saving, Toast.LENGTH_SHORT).show();
                } else if (status == 5800) {
                    Toast.makeText(context, R.string.run_err_unable, Toast.LENGTH_SHORT).show();
                } else if (status == 5901) {
                    Toast.makeText(context, R.string.run_err_unable_open_saving, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.run_err, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The text is always set, but the icon is only touched when the scene has a non-empty icon
     * name. Otherwise the previously set image stays.
     */
    public void refresh() {
        views.setTextViewText(listener.textId, scene.name);

        // The normal icon is set first and then overwritten with the dimmed one when the state is
        // null or cannot execute. For example, a scene with icon "icon_sleep" in a non-executable
        // state ends up showing widget_icon_sleep_dis.
        sceneState = SceneState.getSceneState(scene);
        if (!StringUtils.isEmpty(scene.icon)) {
            views.setImageViewResource(listener.iconId, SceneIcon2.getSceneIconByName(scene.icon).getSceneIconId());
            if (sceneState == null || !sceneState.canExecute) {
                views.setImageViewResource(listener.iconId, SceneIcon2.getSceneIconByName(scene.icon).getSceneIconDisId());
            }
        }
    }

    /**
     * Maps the icon name stored on a scene to a pair of widget drawables: one for the executable
     * look and one for the dimmed look used when the scene cannot run.
     */
    enum SceneIcon2 {
        DEFAULT("icon_default_scene", "默认场景", R.drawable.widget_icon_default_scene, R.drawable.widget_icon_default_scene_dis),
        GET_UP("icon_get_up", "起床", R.drawable.widget_icon_getup, R.drawable.widget_icon_getup_dis),
        TIMING("icon_timing", "定时", R.drawable.widget_icon_timing, R.drawable.widget_icon_timing_dis),
        SLEEP("icon_sleep", "睡觉", R.drawable.widget_icon_sleep, R.drawable.widget_icon_sleep_dis),
        NIGHT("icon_night", "夜晚", R.drawable.widget_icon_night, R.drawable.widget_icon_night_dis),
        RICE("icon_rice", "吃饭", R.drawable.widget_icon_rice, R.drawable.widget_icon_rice_dis),
        HAVE_RESET("icon_haverest", "休息", R.drawable.widget_icon_haverest, R.drawable.widget_icon_haverest_dis),
        GO_HOME("icon_go_home", "回家", R.drawable.widget_icon_gohome, R.drawable.widget_icon_gohome_dis),
        LEAVE_HOME("icon_leave_home", "离家", R.drawable.widget_icon_leaveh, R.drawable.widget_icon_leaveh_dis),
        VACATION("icon_vacation", "旅行", R.drawable.widget_icon_travel, R.drawable.widget_icon_travel_dis),
        CLEAN("icon_clean", "清洁", R.drawable.widget_icon_clean, R.drawable.widget_icon_clean_dis),
        PART("icon_part", "聚会", R.drawable.widget_icon_part, R.drawable.widget_icon_part_dis),
        OPEN_DOOR("icon_opendoor", "开门", R.drawable.widget_icon_opendoor, R.drawable.widget_icon_opendoor_dis),
        CLOSE_DOOR("icon_closedoor", "关门", R.drawable.widget_icon_closedoor, R.drawable.widget_icon_closedoor_dis),
        LIGHTS_ON("icon_lights_on", "开灯", R.drawable.widget_icon_lighton, R.drawable.widget_icon_lighton_dis),
        LIGHTS_OFF("icon_lights_off", "关灯", R.drawable.widget_icon_lightoff, R.drawable.widget_icon_lightoff_dis),
        ELECTRIFY("icon_electrify", "通电", R.drawable.widget_icon_electrify, R.drawable.widget_icon_electrify_dis),
        CUTOUT("icon_cutout", "断电", R.drawable.widget_icon_cutout, R.drawable.widget_icon_cutout_dis),
        OPEN_WINDOW("icon_openwindow", "开窗", R.drawable.widget_icon_openwindow, R.drawable.widget_icon_openwindow_dis),
        CLOSE_WINDOW("icon_closewindow", "关窗", R.drawable.widget_icon_closewindow, R.drawable.widget_icon_closewindow_dis),
        WORK("icon_work", "上班", R.drawable.widget_icon_gowork, R.drawable.widget_icon_gowork_dis),
        OFF_WORK("icon_off_work", "下班", R.drawable.widget_icon_offwork, R.drawable.widget_icon_offwork_dis),
        BUSINESS_TRIP("icon_business_trip", "出差", R.drawable.widget_icon_business_trip, R.drawable.widget_icon_business_trip_dis),
        ALARM("icon_alarm", "报警", R.drawable.widget_icon_alarm, R.drawable.widget_icon_alarm_dis),
        NOT_ALARM("icon_not_alarm", "解除报警", R.drawable.widget_icon_unalarm, R.drawable.widget_icon_unalarm_dis),
        MONITOR("icon_monitor", "监控", R.drawable.widget_icon_monitor, R.drawable.widget_icon_monitor_dis),
        CARE("icon_care", "看护", R.drawable.widget_icon_care, R.drawable.widget_icon_care_dis),
        REMIND("icon_remind", "提醒", R.drawable.widget_icon_remind, R.drawable.widget_icon_remind_dis),
        TAKE_PHOTO("icon_takephoto", "提醒", R.drawable.widget_icon_takephoto, R.drawable.widget_icon_takephoto_dis);

        private String icon_name;
        private String scene_name;
        private int icon_scene;
        private int icon_scene_dis;

        SceneIcon2(String icon_name, String scene_name, int icon_scene, int icon_scene_dis) {
            this.icon_name = icon_name;
            this.scene_name = scene_name;
            this.icon_scene = icon_scene;
            this.icon_scene_dis = icon_scene_dis;
        }

        /**
         * Scans the values linearly and returns the first exact, case-sensitive match. An unknown
         * name, or a null one since equals is called on the stored name, falls back to DEFAULT
         * rather than returning null, so callers can read the drawable ids directly.
         */
        public static SceneIcon2 getSceneIconByName(String iconName) {
            for (SceneIcon2 sceneItem : SceneIcon2.values()) {
                if (sceneItem.icon_name.equals(iconName)) return sceneItem;
            }
            return DEFAULT;
        }

        public int getSceneIconDisId() {
            return icon_scene_dis;
        }

        public int getSceneIconId() {
            return icon_scene;
        }

    }
}
