/*
 * Shared tap, settings and long-press handling for scene items, where a subclass sets currentScene
 * while binding and passes in the SceneState it computed. A tap runs the scene through
 * SceneDialogs when the state allows it. Otherwise the tap shows a failure toast or the old-scene
 * tip, and the settings button opens the scene editor or shows the same tip. A long press gives a
 * family head or a user of the scene's zone a bottom menu that leads to copying or to the delete
 * confirmation. Copying builds a clone with a fresh id and a name that avoids existing copies,
 * sends it through the scene manager and shows the result in a loading dialog.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.cache.SceneIdGenerator;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.scene.SceneDialogs;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSceneItemHolder extends BaseSceneViewHolder {

    /**
     *  当前绑定的场景对象
     */
    protected ControlScene currentScene;

    /**
     * When true, the settings button only shows a no-box toast; GridSceneItemHolder refreshes it
     * from isNoCenterBox() on every bind.
     */
    protected boolean noCenterBox = false;

    public AbstractSceneItemHolder(View itemView, Context context) {
        super(itemView, context);
    }


    /**
     * 显示场景操作Dialog
     */
    private void showSceneOptionsDialog(final ControlScene scene) {
        // Deleting is open to a family head, or to a user registered on the zone that findZoneById
        // returns for this scene's id; anyone else gets a no-permission toast and no dialog.
        if (!FamilyStorage.isFamilyHead() && !AppServices.getFamilyDeviceService()
                    .hasUser(AppServices.getFamilyDeviceService().findZoneById(scene.sceneId),
                            AppServices.getUserManager().getUserId())) {
            ToastUtil.showShort(context, ResourceUtils.getString(R.string.device_no_permission));
            return;
        }
        if (scene == null) {
            return;
        }

        // 提示用户是否删除此场景
        CustomDialog dialog = SceneDialogs.createDeleteDialog(context);
        // The delete callback is built from the scene argument.
        dialog.setDialogCallback(SceneDialogs.buildDeleteCallback(context, scene));
        dialog.show();
    }

    /**
     * Uses the same permission test as deletion. The menu is told the scene is abnormal when
     * state.setNormal is false. The return value is the family-head flag, which Android reads as
     * whether the long press was consumed.
     */
    protected boolean handleLongClick(View view, SceneState state) {
        if(!FamilyStorage.isFamilyHead() && !AppServices.getFamilyDeviceService()
                            .hasUser(AppServices.getFamilyDeviceService().findZoneById(currentScene.sceneId),
                                    AppServices.getUserManager().getUserId())){
            ToastUtil.showShort(context, R.string.scene_not_permission);
        }else {
            showOperationMenu(view, currentScene, !state.setNormal);
        }
        return FamilyStorage.isFamilyHead();
    }

    /**
     * The manage check runs before anything is reported. Then exactly one outcome is chosen:
     * canExecute runs the scene, Disable and Abnormal each show a failed-run toast, and every
     * other state gets the old-scene tip.
     */
    protected void executeScene(SceneState state) {
        if (!RoomUtils.isManageable(currentScene)) {
            ToastUtil.showShort(context, R.string.device_no_permission);
            return;
        }
        UsageReporter.reportAppBehavior("changjing-ck", "changjing-ck-zhixing", "changjing-ck-zhixing-sby",
                1, null);
        if (state.canExecute) {
            SceneDialogs.executeScene(context, currentScene);
            return;
        }
        if (state == SceneState.Disable) {
            SceneDialogs.showRunResultToast(false);
            return;
        }
        if (state == SceneState.Abnormal) {
            SceneDialogs.showRunResultToast(false);
            return;
        }
        SceneDialogs.showOldSceneTip(state, context, currentScene);
    }

    protected void onSettingClick(SceneState state, View v) {
        // The no-box check comes before the state, so it blocks the editor even for a normal
        // scene.
        if (noCenterBox) {
            Toast.makeText(context, R.string.scene_no_box_set, Toast.LENGTH_SHORT).show();
            return;
        }
        if (state.setNormal) {
            openSceneEditor(currentScene, v);
            return;
        }
        SceneDialogs.showOldSceneTip(state, context, currentScene);
    }

    /**
     * 打开场景编辑界面
     */
    private void openSceneEditor(ControlScene scene, View v) {
        if (scene == null) {
            return;
        }
        //跳转到场景编辑界面
        AppNavigator.openOnekeyEdit(context, scene.sceneId, 0);

    }

    /**
     * Rows follow the smartctrl_opreate_header array: with the full array, position 0 copies and 1
     * deletes. For an abnormal scene only operates[1] is shown, so its single row sits at position
     * 0 and must also open the delete dialog.
     */
    private void showOperationMenu(View v, final ControlScene scene, boolean isAbnormal) {
        final BottomListPopupWindow pop = new BottomListPopupWindow((Activity) context);
        pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if(isAbnormal){
                            showSceneOptionsDialog(scene);
                        }else {
                            copyScene(scene);
                        }
                        break;
                    case 1:
                        showSceneOptionsDialog(scene);
                        break;
                }
                // The popup is dismissed after any row tap, including positions that match no
                // case.
                pop.dismiss();
            }
        });
        String[] operates = context.getResources().getStringArray(R.array.smartctrl_opreate_header);
        pop.setData(isAbnormal ? new String[]{operates[1]} : operates);
        pop.showAtBottom(v);
    }

    private void copyScene(ControlScene scene) {

        if (scene == null) {
            return;
        }
        final LoadingDialog loading = new LoadingDialog((Activity) context);
        List<ControlScene> list = AppServices.getSceneManager().getSceneList();
        // A null or empty scene list ends the copy silently, before the loading dialog appears and
        // before a name is generated.
        if (list == null || list.isEmpty()) {
            return;
        }
        final ControlScene copy = cloneScene(scene, generateCopyName(scene, list));
        loading.show(ResourceUtils.getString(R.string.is_copying_scene));
        // The copy is sent as a scene request, and the callback receives a status code plus a
        // Boolean that is only logged.
        AppServices.getSceneManager().requestSceneState(copy, new ResultCallback<Boolean>() {

                    @Override
                    public void onResultCallback(int i, Boolean d) {
                        SpLogger.logDebug("SmartSceneItem", " request update scene result: " + i + " data:" + d + " scene:" + copy);
                        // The same dialog is dismissed and then reused to show the outcome.
                        loading.dismiss();
                        // 200 refreshes the scene list and shows success. Each of the three other
                        // codes below has its own message, and any other code falls through to the
                        // generic failure text.
                        if (200 == i) {
                            AppServices.getSceneManager().refresh();
                            loading.show(R.string.copy_success);
                            return;
                        }
                        if (i == 0x51c) {
                            loading.show(R.string.no_center_box_copy_fail);
                            return;
                        }
                        if (i == 0x25c) {
                            loading.show(R.string.center_box_offline_copy_fail);
                            return;
                        }
                        if (i == 0x51a) {
                            loading.showError(ResourceUtils.getString(R.string.onekey_edit_failure_outof_number));
                            return;
                        }
                        loading.showError(ResourceUtils.getString(R.string.onkey_edit_request_run_failure));
                    }
                });
    }

    /**
     * Every scene whose name starts with the plain copy name counts as existing. If there are any,
     * the name switches to the indexed form, starting at index 1, and is bumped on matches. For
     * example, with matching scenes holding indexes 1 and 2 (existed = 2), pass i=1 moves the
     * candidate from 1 to 2 and pass i=2 moves it to 3. Because a match only sets index i+1, the
     * result never exceeds existed+1.
     */
    private String generateCopyName(ControlScene scene, List<ControlScene> list) {
        String newName = ResourceUtils.getString(R.string.copy_with_name, scene.name);
        int existed = 0;
        List<ControlScene> existScenes = new ArrayList<>();
        for (ControlScene sc : list) {
            if (sc == null) {
                continue;
            }
            if (sc.name.startsWith(newName)) {
                existScenes.add(sc);
                existed++;
            }
        }
        // A single prefix match, even the plain copy name itself, is enough to move to the indexed
        // form.
        if (existed > 0) {
            newName = ResourceUtils.getString(R.string.copy_with_index, scene.name, 1);
            for (int i = 1; i < existed + 1; i++) {
                for (ControlScene sc : existScenes) {
                    if (sc == null) {
                        continue;
                    }
                    if (sc.name.equals(newName)) {
                        newName = ResourceUtils.getString(R.string.copy_with_index, scene.name, i + 1);
                    }
                }
            }
        }
        return newName;
    }

    /**
     * The copy gets a new id from SceneIdGenerator and the new name. Its enable is set to 0 rather
     * than copied. Its room map holds the scene's room, which the create answer reads.
     */
    private ControlScene cloneScene(ControlScene scene, String newName) {
        ControlScene copy = new ControlScene(SceneIdGenerator.nextSecondId(), newName, scene.icon,
                scene.desc);
        copy.isAbnormity = scene.isAbnormity;
        copy.delay = scene.delay;
        copy.zone_id = scene.zone_id;
        copy.mTempRooIdMap.put(scene.zone_id, new ArrayList<String>());
        copy.isSelectChange = scene.isSelectChange;
        copy.isSureOneKeyCtrl = scene.isSureOneKeyCtrl;
        copy.enable = 0;
        copy.setMode(scene.getMode());
        copy.setTrigger(scene.getTrigger());
        copy.setTiming(scene.getTiming());
        copy.setTimingRanges(scene.getTimingRanges());
        copy.setCmds(scene.getCmds());
        return copy;
    }

    /**
     * This base version returns false. A subclass can override it so that bindData sets
     * noCenterBox and the settings button shows the no-box toast.
     */
    protected boolean isNoCenterBox() {
        return false;
    }
}
