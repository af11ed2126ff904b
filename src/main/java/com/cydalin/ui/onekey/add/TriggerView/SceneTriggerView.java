/*
 * Hosts the trigger list of one ControlScene together with its hint, one-key control panel, and/or
 * toggle and add buttons. It also tracks at most one selected root/child trigger pair.
 * onFinishInflate binds the views and reads permission once. updateTriggerView must then supply
 * the scene before any click arrives, because every handler reads it. Each row's select, edit and
 * delete callbacks come back through triggerListener. Selection is toggled on select; edit and add
 * open other activities with the selected ids; a delete edits the scene, notifies the
 * DeleteListener and rebuilds the list through updateTriggerView.
 */
package com.cydalin.ui.onekey.add.TriggerView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.component.AppServices;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.onekey.trigger.OnekeyAddTriggerActivity;
import com.cydalin.ui.onekey.trigger.device.OneKeyTriggerActivity;

import java.util.ArrayList;

// TriggerView列表容器, 附带显示多行触发操作的 label 和 按钮区域
public class SceneTriggerView extends LinearLayout implements View.OnClickListener {
    private Context context;

    private ImageView andOrIcon; //and or 切换区域
    private LinearLayout triggerSetLayout;
    private LinearLayout noTriggerLayout;
    private ImageView deleteIcon;
    private View addTriggerView;
    private View addRootView; //添加触发器按钮
    private View addChildView; //添加条件按钮
    private View triggerHintView;
    private LinearLayout triggerContainer;
    private TriggerView triggerView;
    private View oldTriggerAddLayout; //旧添加父触发按钮

    private boolean oldTrigger = false; //老的一键执行设置
    private boolean hasSelection = false;
    /**
     * Gates the add buttons, the and/or toggle and the one-key delete icon.
     */
    private boolean hasPermission; //是否有权限

    private ControlScene scene;

    /**
     * Ids of the selected root and child trigger, -1 when none; they are only meaningful while
     * hasSelection is true.
     */
    private int selRoot = -1;
    private int selChild = -1;
    private DeleteListener deleteListener;

    /**
     * Routes the callbacks of every row in the rebuilt TriggerView back into this container's
     * selection, edit and removal logic.
     */
    private TriggerView.TriggerListener triggerListener = new TriggerView.TriggerListener() {
        @Override
        public void onSelect(int root, int child) {
            selectTrigger(root, child, false);
        }

        @Override
        public void onEdit(int root, int child) {
            openTriggerEdit(root, child);
        }

        @Override
        public void onDelete(int root, int child) {
            onTriggerRemoved(root, child);
        }
    };

    public SceneTriggerView(Context context) {
        this(context, null);
    }

    public SceneTriggerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SceneTriggerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Requires the context to be an Activity, because the edit screen is started for a result with
     * request code 1001. Nothing happens when the scene has no trigger list.
     */
    private void openTriggerEdit(int root, int child) {
        if (scene.getTrigger() != null) {

                    Intent it = new Intent(context, OneKeyTriggerActivity.class);
                    it.putExtra("trigger_root", root);
                    it.putExtra("trigger_child", child);
                    ((Activity) context).startActivityForResult(it, 1001);

        }
    }

    /**
     * Mode 2 scenes refuse new triggers. Without a selection the add screen receives -1 as root,
     * so a stale selRoot is not passed on. The flag travels as the scene_mode extra: it is true
     * from the old add button and the hint, and false from text_add_root.
     */
    private void openAddRootTrigger(boolean addRoot_OldTriggerButton) {
        if (scene.getMode() == 2) {
            Toast.makeText(context, R.string.scene_time_no_set_trigger, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!hasSelection) {
            selRoot = -1;
        }

        if (!scene.checkTrigger()) {
            Toast.makeText(context, R.string.onekey_edit_add_trigger_invalidate, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent it = new Intent(context, OnekeyAddTriggerActivity.class);
        it.putExtra("trigger_add_type", 1); //开启添加触发器 view
        it.putExtra("trigger_root", selRoot);//需要id.
        it.putExtra("scene_mode", addRoot_OldTriggerButton);

        context.startActivity(it);
    }

    /**
     * Same checks as openAddRootTrigger, but it opens the add screen as type 2 and passes both the
     * selected root and child ids, each reset to -1 when nothing is selected.
     */
    private void openAddChildTrigger() {
        if (scene.getMode() == 2) {
            Toast.makeText(context, R.string.scene_time_no_set_trigger, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!hasSelection) {
            selRoot = -1;
            selChild = -1;
        }

        if (!scene.checkTrigger()) {
            Toast.makeText(context, R.string.onekey_edit_add_trigger_invalidate, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent it = new Intent(context, OnekeyAddTriggerActivity.class);
        it.putExtra("trigger_add_type", 2);  //开启添加条件view
        it.putExtra("trigger_root", selRoot);
        it.putExtra("trigger_child", selChild);

        context.startActivity(it);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_trigger_add:
            case R.id.rl_trigger_hint: {
                if (checkPermission()) {
                    openAddRootTrigger(true);
                }
                break;
            }

            case R.id.text_add_root: {
                if (checkPermission()) {
                    openAddRootTrigger(false);
                }
                break;
            }

            case R.id.text_add_child: { //添加 条件
                if (checkPermission()) {
                    openAddChildTrigger();
                }
                break;
            }

            case R.id.ivDelOnekey: { //删除一键控制标识
                // There is no permission check here, but refreshViews only shows this icon when
                // hasPermission is true.
                deleteOneKeyControl();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout editor preview skips setup, since the permission check calls into
        // AppServices.
        if (isInEditMode()) {
            return;
        }

        // Permission is read from the app's current scene at inflate time and is not recomputed
        // when updateTriggerView later swaps the scene.
        hasPermission = computePermission();
        triggerSetLayout = (LinearLayout) findViewById(R.id.llTriggerSet);
        andOrIcon = (ImageView) findViewById(R.id.image_trigger_or);
        noTriggerLayout = (LinearLayout) findViewById(R.id.llNoTrigger);
        deleteIcon = (ImageView) findViewById(R.id.ivDelOnekey);
        addTriggerView = findViewById(R.id.iv_trigger_add);
        addRootView = findViewById(R.id.text_add_root);
        addChildView = findViewById(R.id.text_add_child);
        triggerContainer = (LinearLayout) findViewById(R.id.llTriggerContainer);
        oldTriggerAddLayout = findViewById(R.id.layout_old_trigger_add);
        triggerHintView = findViewById(R.id.rl_trigger_hint);

        deleteIcon.setOnClickListener(this);
        addTriggerView.setOnClickListener(this);
        addRootView.setOnClickListener(this);
        addChildView.setOnClickListener(this);
        triggerHintView.setOnClickListener(this);

        // Unlike the add buttons, a toggle without permission is ignored silently instead of
        // showing a toast. scene must already be set by updateTriggerView.
        andOrIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasPermission) {
                    scene.toggleAssociate(); //与(&&)或(||)状态切换
                    andOrIcon.setImageResource(scene.isAndAssociate() ? R.drawable.scene_icon_add_and : R.drawable.scene_icon_add_or);
                }
            }
        });
    }

    public void setOldTrigger(boolean oldTrigger) {
        this.oldTrigger = oldTrigger;
    }

    public void setOnTriggerDelete(DeleteListener listener) {
        deleteListener = listener;
    }

    private boolean checkPermission() {
        if (hasPermission) {
            return true;
        }

        Toast.makeText(context, R.string.scene_not_permission, Toast.LENGTH_SHORT).show();
        return false;
    }

    // 删除一键控制标识
    private void deleteOneKeyControl() {
        // Clearing the flag before refreshViews brings back the trigger set, the add button and
        // the hint.
        scene.isSureOneKeyCtrl = false;
        refreshViews();

        if (deleteListener != null) {
            deleteListener.onSceneDelete(scene);
        }
    }

    /**
     * All visibility comes from the scene and the two flags. Example, not one-key and not old: two
     * triggers show the trigger set, the add button and the and/or icon, with the hint hidden;
     * zero triggers show the hint and hide the and/or icon. With one-key control, the no-trigger
     * panel shows and the trigger set, add button and hint are hidden.
     */
    public void refreshViews() {
        scene.updateAssociate(); //update up and or
        if (scene.isSureOneKeyCtrl) { // 一键控制 触发器提示
            noTriggerLayout.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(hasPermission ? View.VISIBLE : View.GONE);

        } else {
            noTriggerLayout.setVisibility(View.GONE);
        }

        triggerSetLayout.setVisibility(scene.isSureOneKeyCtrl ? View.GONE : View.VISIBLE);
        if (oldTrigger) { //旧添加触发按钮
            oldTriggerAddLayout.setVisibility(View.VISIBLE);
            addTriggerView.setVisibility(View.GONE);
            andOrIcon.setVisibility(View.GONE);

        } else { //非旧版 触发器添加按钮
            oldTriggerAddLayout.setVisibility(View.GONE);
            addTriggerView.setVisibility(scene.isSureOneKeyCtrl ? View.GONE : View.VISIBLE);
            andOrIcon.setImageResource(scene.isAndAssociate() ? R.drawable.scene_icon_add_and : R.drawable.scene_icon_add_or);
            andOrIcon.setVisibility(scene.getTrigger() != null && scene.getTrigger().size() > 1 ? View.VISIBLE : View.GONE);
        }

        triggerHintView.setVisibility(scene.isSureOneKeyCtrl || oldTrigger ||
                (scene.getTrigger() != null && !scene.getTrigger().isEmpty()) ? View.GONE : View.VISIBLE);
    }

    /**
     * The TriggerView is rebuilt from scratch on each call, so its selection marks are lost and
     * are reapplied below.
     */
    public void updateTriggerView(ControlScene scene) {
        this.scene = scene;
        refreshViews();

        triggerContainer.removeAllViews();
        triggerView = new TriggerView(context, scene, triggerListener, oldTrigger);
        // The height ends as WRAP_CONTENT; the MATCH_PARENT height passed to the constructor is
        // overwritten.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        triggerView.setLayoutParams(params);
        triggerContainer.addView(triggerView);

        // An empty scene cannot hold a selection, so the stored ids are reset.
        if (scene.getTrigger() == null || scene.getTrigger().isEmpty()) {
            hasSelection = false;
            selRoot = -1;
            selChild = -1;
        }

        // 定位之前的选中项状态
        if (scene.isSelectChange) {
            // addCnd true keeps a selection equal to the pending ids instead of toggling it off.
            // The pending ids are then cleared and the scene is stored again so the request is not
            // replayed on the next rebuild.
            selectTrigger(scene.selFristId, scene.selSecondId, true);
            Log.d("SceneTriggerView", "updateTriggerView reset select id(first,second): " + scene.selFristId + " : " + scene.selSecondId + " : " + false);
            scene.isSelectChange = false;
            scene.selFristId = -1;
            scene.selSecondId = -1;
            AppServices.getDeviceDataService().addScene(scene);
        } else {
            if (hasSelection) { //刷新后显示选中状态
                triggerView.setSelectStatus(selRoot, selChild, true);
            }
        }
    }

    private boolean computePermission() {
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
        return FamilyStorage.isFamilyHead() ||
                (scene.sceneId <= 0 && AppServices.getFamilyDeviceService().hasZone(AppServices.getUserManager().getUserId()))
                || (AppServices.getFamilyDeviceService().hasUser(AppServices.getFamilyDeviceService().findZoneById(scene.sceneId), AppServices.getUserManager().getUserId()));
    }

    /**
     * Removes one root or child, prunes the temp device map, updates the scene mode, notifies the
     * listener and rebuilds. Example with (3,5) selected: removing (3,5) clears the selection;
     * removing (3,7) keeps it while root 3 remains; removing root 3 makes getTrigger(3,-1) null
     * and clears it.
     */
    public void onTriggerRemoved(int root, int child) {
        // removeBean is dereferenced in removeDeviceFromTempMap, so removeTrigger has to return
        // the removed bean.
        IntelligentBean removeBean = scene.removeTrigger(root, child);
        removeDeviceFromTempMap(removeBean);

        // Selection is cleared when the removed root/child pair, or any part of a root that is now gone, was selected.
        if (hasSelection && root == selRoot && (child == selChild || scene.getTrigger(root, -1) == null)) {
            hasSelection = false;
            selRoot = -1;
            selChild = -1;
        }

        scene.updateSceneMode();
        if (deleteListener != null) {
            deleteListener.onTriggerChanged(scene);
        }

        updateTriggerView(scene);
    }

    /**
     * For a group bean, the device id comes from the first child of its first condition, or is
     * null when either list is missing. One occurrence of that id is removed from each entry's
     * list, and entries left empty are dropped.
     */
    private void removeDeviceFromTempMap(IntelligentBean bean){ //智能触发/条件 删除分类 (temp map the category)
        int count = scene.mTempRooIdMap.size();
        String devId = bean.dev_id;
        if("group".equals(devId)){
            ArrayList<CndBean> list = bean.getCndList();
            if(list != null) {
                ArrayList<IntelligentBean> childList = (ArrayList<IntelligentBean>) list.get(0).val;
                if (childList != null) {
                    devId = childList.get(0).dev_id;
                }else {
                    devId = null;
                }
            }else{
                devId = null;
            }
        }

        // Walking backwards means removeAt(i) only shifts entries that were already visited.
        for(int i = count-1; i>=0; --i){
            ArrayList<String> list = scene.mTempRooIdMap.valueAt(i);
            list.remove(devId);
            if(list.isEmpty()){
                scene.mTempRooIdMap.removeAt(i);
            }
        }
    }

    // select/unselect root or child
    // 选中/取消 选中 子触发/触发
    private void selectTrigger(int root, int child, boolean addCnd) {
        // With nothing selected, tapping (2,-1) selects it, and tapping (2,-1) again clears it.
        // Tapping (4,1) while (2,-1) is selected unmarks the old row, marks the new one and stores
        // the new ids.
        if (hasSelection) { //已经 选中状态
            if (selRoot != root || selChild != child) { //选中 子项 变化
                triggerView.setSelectStatus(selRoot, selChild, false);
                triggerView.setSelectStatus(root, child, true);

                selRoot = root;
                selChild = child;
            } else { //和之前选中相同
                if (!addCnd) { //不是 添加 条件view 后的 选中项
                    triggerView.setSelectStatus(root, child, false);
                    hasSelection = false;
                    selRoot = -1;
                    selChild = -1;
                } else {
                    // The view was rebuilt without marks, so the kept selection is marked again.
                    triggerView.setSelectStatus(root, child, true);
                }
            }

        } else {//原来没有选中节点
            triggerView.setSelectStatus(root, child, true);
            hasSelection = true;
            selRoot = root;
            selChild = child;
        }
    }

    /**
     * onSceneDelete fires after the one-key marker is removed, and onTriggerChanged after each
     * trigger removal; neither is called when no listener is set.
     */
    public interface DeleteListener {
        void onSceneDelete(ControlScene scene);

        void onTriggerChanged(ControlScene scene);
    }
}
