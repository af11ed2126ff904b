/*
 * Builds and shows the scene dialogs and toasts: delete confirmation, running a scene by hand,
 * picking a duration on hour and minute wheels, and warnings about old scenes. executeScene either
 * runs a scene at once or asks for confirmation first, and runSceneManually turns the service's
 * result code into a toast plus a usage report. Deletion goes through buildDeleteCallback, which
 * calls the device data service and reports the outcome by toast. Every member is static and no
 * state is kept between calls; the time picker keeps its selection in one-element arrays captured
 * by its listeners.
 */
package com.cydalin.ui.scene;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.common.view.wheelselection.ArrayWheelAdapter;
import com.cydalin.common.view.wheelselection.OnWheelChangedListener;
import com.cydalin.common.view.wheelselection.WheelConfig;
import com.cydalin.common.view.wheelselection.WheelView;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.scene.add.SceneAddDialog;
import com.cydalin.ui.smartctrl.adapter.SceneState;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.common.util.LoadingDialog;
import app.component.AppServices;

public class SceneDialogs {

    /**
     * Sets only the message and button texts; no callback is attached and the dialog is not shown,
     * so the caller must add a callback (for example from buildDeleteCallback) and call show().
     */
    public static CustomDialog createDeleteDialog(Context context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(ResourceUtils.getString(R.string.smartctrl_del_dialog_hint));
        dialog.setButtonText(ResourceUtils.getString(R.string.cancel), ResourceUtils.getString(R.string.common_ok));
        return dialog;
    }

    /**
     * Only the right button runs the scene; whichever button is pressed, the dialog is dismissed
     * afterwards.
     */
    private static void showPowerSavingConfirm(final Context context, final ControlScene scene) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(ResourceUtils.getString(R.string.scene_tip_title));
        dialog.setMessage(ResourceUtils.getString(R.string.scene_tip_content_mdb_power_saving_execute));
        dialog.setButtonTextRes(R.string.str_gobal_cancel, R.string.str_gobal_ok);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                if (type == CustomDialog.ButtonType.rightButton){
                    runSceneManually(scene);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The run is asynchronous: the service reports back through the callback, which picks the
     * feedback and then logs the behaviour with the elapsed time.
     */
    private static void runSceneManually(final ControlScene data) {
        // Captured so the usage report can include how many milliseconds the call took.
        final long startTime = System.currentTimeMillis();
        AppServices.getDeviceDataService().syncSceneById(data.sceneId, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // Defaults cover any code not listed below: the generic failure text and the
                // "scene-manual-no" state.
                int hinttext = R.string.run_err;
                String state = "scene-manual-no";
                if (200 == code) {
                    hinttext = R.string.run_succ;
                    state = "scene-manual-yes";
                } else if ((code == 5801)) {
                    hinttext = R.string.run_err_part_unable;
                    state = "scene-manual-half";
                } else if (code == 5800) {
                    hinttext = R.string.run_err_unable;
                } else if (code == 5900) {
                    hinttext = R.string.run_err_unable_unlocking;
                } else if (code == 5901) {
                    hinttext = R.string.run_err_unable_open_saving;
                } else if (code == 5902) {
                    hinttext = R.string.run_err_unable_saving;
                } else if (code == 604) {
                    hinttext = R.string.device_xbox_offline;
                } else if (code == 1308) {
                    hinttext = R.string.no_center_box_execute_disable;
                }

                // Only code 5801 shows its mapped hint as a plain short toast; every other code,
                // including 200, gets the icon toast, which only distinguishes success from
                // failure.
                if (code == 5801)
                    ToastUtil.showShort(ApplicationHelper.getInstance().getAppContext(), hinttext);
                else {
                    showRunResultToast(200 == code);
                }
                // The code is sent only when the state is not "scene-manual-yes", so a success
                // report has an empty code field; the elapsed time is cast to int milliseconds.
                UsageReporter.reportAppBehavior("scene-manual", state, !"scene-manual-yes".equals(state) ? String.valueOf(code) : "", (int) (System.currentTimeMillis() - startTime), null);
            }
        });
    }

    /**
     * Inflated with the application context rather than an activity, so it can be shown from a
     * service callback; it appears centred for Toast.LENGTH_SHORT.
     */
    public static void showRunResultToast(boolean suc) {
        View v = View.inflate(ApplicationHelper.getInstance().getAppContext(), R.layout.view_custom_toast, null);
        TextView title = (TextView) v.findViewById(R.id.tv_custom_toast_text);
        ImageView icon = (ImageView) v.findViewById(R.id.iv_custom_toast_icon);
        title.setText(suc ? R.string.run_succ : R.string.run_err);
        icon.setImageResource(suc ? R.drawable.share_carryout : R.drawable.share_error);
        ToastUtil.showCustomToast(ApplicationHelper.getInstance().getAppContext(), v, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    /**
     * When renameScene(data, "power_saving") returns true the user must confirm first; otherwise
     * the scene runs at once.
     */
    public static void executeScene(final Context context, final ControlScene data) {
        if (AppServices.getDeviceDataService().renameScene(data, "power_saving")) {
            showPowerSavingConfirm(context, data);
        } else {
            runSceneManually(data);
        }
    }

    /**
     * Returns an unshown bottom-anchored dialog with hour and minute wheels; on confirm the
     * callback gets code 200 and the chosen duration in seconds, hour*3600 + minute*60.
     */
    public static Dialog createTimePickerDialog(Context context, long defaultValue, final ResultCallback<Long> callback) {
        // One-element arrays so the anonymous listener and runnable can update the current
        // selection; the confirm button reads only these values.
        final int[] hour = {0}, minute = {0};
        // 初始化dialog
        final Dialog ipcRecorTimeDialog = new Dialog(context, R.style.MyDialog);
        final View ipcRecorTimeView = LayoutInflater.from(context).inflate(R.layout.dialog_onekey_ipcrecortime, null);
        Window window = ipcRecorTimeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        ipcRecorTimeDialog.setContentView(ipcRecorTimeView);
        //初始化对话框上的UI
        final TextView tv_ipcrecortime_cancel = (TextView) ipcRecorTimeView.findViewById(R.id.tv_onekeyipctime_cancel);
        final TextView tv_ipcrecortime_sure = (TextView) ipcRecorTimeView.findViewById(R.id.tv_onekeyipctime_sure);
        final WheelView wv_ipcrecortime_hour = (WheelView) ipcRecorTimeView.findViewById(R.id.wv_onekeyipctime_hour);
        final WheelView wv_ipcrecortime_minute = (WheelView) ipcRecorTimeView.findViewById(R.id.wv_onekeyipctime_minute);

        // Hour wheel items are 0 to 23 and minute items 0 to 59, so each wheel index equals the
        // value it shows.
        int[] hour_data = new int[24];
        for (int i = 0; i < hour_data.length; i++) {
            hour_data[i] = i;
        }
        int[] minute_data = new int[60];
        for (int i = 0; i < minute_data.length; i++) {
            minute_data[i] = i;
        }

        // A duration of zero is not allowed: fall back to one minute
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                // Checked 500 ms after any wheel change; if both are zero, the minute wheel is
                // scrolled to 1 with animation. Each change posts another copy, which only repeats
                // the same check.
                if (hour[0] == 0 && minute[0] == 0) {
                    wv_ipcrecortime_minute.setCurrentItem(1, true);
                }
            }
        };

        ArrayWheelAdapter hourAdapter = new ArrayWheelAdapter(hour_data);
        ArrayWheelAdapter minuteAdapter = new ArrayWheelAdapter(minute_data);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                final WheelView wv = wheel;
                if (wv.getId() == R.id.wv_onekeyipctime_hour) {
                    hour[0] = newValue;
                    // Both wheels schedule the check on the minute wheel, because that is the
                    // wheel the runnable moves.
                    wv_ipcrecortime_minute.postDelayed(run, 500);
                } else if (wv.getId() == R.id.wv_onekeyipctime_minute) {
                    minute[0] = newValue;
                    wv_ipcrecortime_minute.postDelayed(run, 500);
                }
            }
        };
        // One config object is shared by both wheels, so changing a field here affects both.
        WheelConfig config = new WheelConfig();
        config.dividerHeight = 2;
        config.textSize = 16;
        config.selectedTextSize = 20;
        config.visibleItems = 3;
        config.showDivider = true;
        wv_ipcrecortime_hour.setWheelConfig(config);
        wv_ipcrecortime_hour.setAdapter(hourAdapter);
        wv_ipcrecortime_hour.setCyclic(true);
        wv_ipcrecortime_hour.setLabel("时");
        wv_ipcrecortime_hour.addChangingListener(listener);

        wv_ipcrecortime_minute.setWheelConfig(config);
        wv_ipcrecortime_minute.setAdapter(minuteAdapter);
        wv_ipcrecortime_minute.setCyclic(true);
        wv_ipcrecortime_minute.setLabel("分");
        wv_ipcrecortime_minute.addChangingListener(listener);

        // defaultValue is read as seconds. Below 60 (a whole minute) the default becomes 0 h 1
        // min, so zero is never preselected.
        if (defaultValue < 60){
            wv_ipcrecortime_hour.setCurrentItem(0);
            wv_ipcrecortime_minute.setCurrentItem(1);
        }else{
            // Example: 5400 gives h = 5400 / 3600 = 1 and m = (5400 - 3600) / 60 = 30, so the
            // wheels show 1 h 30 min; leftover seconds are dropped.
            long h = defaultValue / 3600;
            wv_ipcrecortime_hour.setCurrentItem((int) h);
            long m = (defaultValue - (h * 3600)) / 60;
            wv_ipcrecortime_minute.setCurrentItem((int) m);
        }
        tv_ipcrecortime_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog without calling the callback.
                ipcRecorTimeDialog.cancel();
            }
        });
        tv_ipcrecortime_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Null callback is allowed; the dialog still closes.
                if (callback != null)
                    callback.onResultCallback(200, (long) (hour[0]*3600+minute[0]*60));
                ipcRecorTimeDialog.cancel();
            }
        });
        return ipcRecorTimeDialog;
    }

    /**
     * States other than the three handled here show nothing. Family heads get a dialog that can
     * delete the scene; other members get only an informational tip.
     */
    public static void showOldSceneTip(SceneState state, final Context context, final ControlScene scene) {
        if (state == SceneState.OldSceneAbnormal) {
            if (FamilyStorage.isFamilyHead()) {
                showOldSceneDialog(R.string.scene_error_delete_tip, context, scene);
            } else {
                showDeleteErrorTip(R.string.scene_error_delete_tip_m, context);
            }
        } else if (state == SceneState.OldSceneEnable || state == SceneState.OldTimingEnable) {
            if (FamilyStorage.isFamilyHead()) {
                showOldSceneDialog(R.string.scene_old_delete_tip, context, scene);
            } else {
                showDeleteErrorTip(R.string.scene_old_delete_tip_m, context);
            }
        }
    }

    private static void showOldSceneDialog(int tips, Context context, ControlScene scene) {
        // Repeats the family-head check, so a call from elsewhere by a non-head shows nothing.
        if (!FamilyStorage.isFamilyHead())
            return;
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(ResourceUtils.getString(tips));
        dialog.setButtonText(ResourceUtils.getString(R.string.scene_old_delete_cancel), ResourceUtils.getString(R.string.scene_old_delete_ok));
        dialog.setDialogCallback(buildDeleteCallback(context, scene));
        dialog.show();
    }

    private static void showDeleteErrorTip(int tips, Context context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(ResourceUtils.getString(tips));
        // The left text is left empty since only the single right button is shown.
        dialog.setButtonText("", ResourceUtils.getString(R.string.common_ok));
        dialog.showSingleButton();
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType b, CustomDialog dialog1) {
                dialog1.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The context is cast to Activity for the loading dialog, so it must be an Activity or the
     * right-button press throws ClassCastException.
     */
    public static CustomDialog.DialogCallback buildDeleteCallback(final Context context, final ControlScene scene) {
        return new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType b, CustomDialog dialog) {
                // Only leftButton and rightButton are handled; any other button type leaves the
                // dialog open.
                switch (b) {
                    case leftButton:
                        dialog.cancel();
                        break;
                    case rightButton:
                        final LoadingDialog hinter = new LoadingDialog((Activity) context);
                        hinter.show(ResourceUtils.getString(R.string.scene_del_ing_hint));
                        // The confirm dialog is cancelled right after the request is sent, without
                        // waiting; the loading dialog stays until the callback arrives, and only
                        // code 200 counts as a successful delete.
                        AppServices.getDeviceDataService().deleteSceneById(scene.sceneId, new ResultCallback<Boolean>() {
                            @Override
                            public void onResultCallback(int code, Boolean data) {
                                hinter.dismiss();
                                ToastUtil.showShort(context, code == 200 ? R.string.scene_del_suc : R.string.scene_del_fail);
                            }
                        });
                        dialog.cancel();
                        break;
                }
            }
        };
    }

    public static void showAddSceneDialog(BaseActivity activity) {
        // The tag "showSelectAddDialog" identifies the fragment in the activity's dialog fragment
        // manager.
        new SceneAddDialog().showDialog(activity.getDialogFragmentManager(), "showSelectAddDialog");
    }
}
