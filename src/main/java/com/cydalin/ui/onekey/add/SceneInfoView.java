/*
 * Shows and edits a scene's name, description and icon inside an inflated layout. onFinishInflate
 * looks up the child views and reads the current scene from the device data service. A new scene
 * (sceneId <= 0) gets inline edit boxes. An existing one gets tappable rows that open separate
 * editor screens. bindScene must follow inflation: the text watchers write typed text straight
 * into the bound scene's fields.
 */
package com.cydalin.ui.onekey.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.component.AppServices;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.smartctrl.view.SceneIconView;
import com.cydalin.ui.zone.activiy.SceneZoneSettingActivity;

/**
 *  编辑场景信息
 */
public class SceneInfoView extends LinearLayout implements View.OnClickListener {

    private LinearLayout nameLayout, iconLayout, descLayout;
    private TextView nameText, descText;
    private EditText nameEdit, descEdit;
    private SceneIconView iconView;
    private View nameArrow, iconArrow, detailArrow;
    /**
     * Computed once at inflation. It gates the click actions, the arrows and, for new scenes, the
     * edit boxes.
     */
    private boolean hasPermission;

    private ControlScene scene;

    public SceneInfoView(Context context) {
        this(context, null);
    }

    public SceneInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SceneInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindScene(ControlScene scene) {
        this.scene = scene;

        // 加载场景名称、描述.
        iconView.setSceneIcon(this.scene, false);
        // New scenes show their text in the edit boxes instead, so the read-only labels are left
        // unset.
        if (this.scene.sceneId > 0) {
            nameText.setText(ellipsize(this.scene.name));
            descText.setText(ellipsize(this.scene.desc));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skipping in the layout editor avoids calls into the app services there.
        if(isInEditMode()) return;

        hasPermission = checkPermission();

        nameLayout = findViewById(R.id.llName);
        iconLayout = findViewById(R.id.llIcon);
        descLayout = findViewById(R.id.llDesc);
        nameText = findViewById(R.id.tvName);
        descText = findViewById(R.id.tvDesc);
        iconView = findViewById(R.id.iv_onekey_icon);

        nameArrow = findViewById(R.id.image_name_arrow);
        iconArrow = findViewById(R.id.image_icon_arrow);
        detailArrow = findViewById(R.id.image_detail_arrow);

        nameEdit = findViewById(R.id.edit_scene_info_name);
        descEdit = findViewById(R.id.edit_scene_info_desc);

        iconLayout.setOnClickListener(this);

        // Uses the service's current scene, not the bound one, since bindScene has not run yet at
        // inflation.
        boolean isNewTask = AppServices.getDeviceDataService().getCurrentScene().sceneId <= 0;

        // 如果是新任务, 名称和描述需要输入.
        if(isNewTask) {
            nameLayout.setVisibility(GONE);
            descLayout.setVisibility(GONE);
            nameEdit.setVisibility(VISIBLE);
            descEdit.setVisibility(VISIBLE);

            if(!hasPermission) {
                // 权限判断.
                nameEdit.setEnabled(false);
                descEdit.setEnabled(false);
            }
        }
        else {
            // Only existing scenes get row click handlers. The icon row gets one for both kinds.
            nameLayout.setOnClickListener(this);
            descLayout.setOnClickListener(this);
        }

        nameArrow.setVisibility(hasPermission? VISIBLE : GONE);
        iconArrow.setVisibility(hasPermission? VISIBLE : GONE);
        detailArrow.setVisibility(hasPermission? VISIBLE : GONE);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Needs bindScene to have run first, or scene is null when the user types.
                scene.name = String.valueOf(s);
            }
        });
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                scene.desc = String.valueOf(s);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Without permission, every tap shows a toast instead of acting.
        if(hasPermission) {
            switch (view.getId()) {
                case R.id.llName:
                    editName();
                    break;
                case R.id.llIcon:
                    editIcon();
                    break;
                case R.id.llDesc:
                    editDesc();
                    break;
                case R.id.lllocation:
                    openZoneSetting();
                    break;
            }
        }
        else {
            // 没有权限时.
            Toast.makeText(getContext(), R.string.scene_not_permission, Toast.LENGTH_SHORT).show();
        }
    }

    private String ellipsize(String str) {
        if(TextUtils.isEmpty(str)) return "";
        // For example, a 20-character name keeps its first 15 characters and is passed into the
        // ellipsis format string. An empty or null text gives "".
        if(str.length() > 15) {
            return String.format(getResources().getString(R.string.common_ellipsis_string), str.substring(0, 15));
        }
        return str;
    }

    /**
     * 编辑名称
     */
    private void editName() {
        // The context must be an Activity, or the cast throws. Mode 1 here and 2 in editDesc
        // select what the info screen edits.
        AppNavigator.openOneKeySceneInfo((Activity) getContext(), 1);
    }

    /**
     * 编辑描述
     */
    private void editDesc() {
        AppNavigator.openOneKeySceneInfo((Activity) getContext(), 2);
    }

    /**
     * 编辑图标
     */
    private void editIcon() {
        AppNavigator.openOneKeyIconSelect((Activity) getContext());
    }

    /**
     * Checked in order: the family head may always edit, a new scene may be edited by a user with
     * a zone, and otherwise canManageGroup decides for the zone found by the scene's id and the
     * current user.
     */
    private boolean checkPermission() {
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();

        // 是否是主家长:如果是主家长, 所有输入框均可用.
        if (FamilyStorage.isFamilyHead()) {
            return true;
        }

        // 创建场景时的权限.
        if (scene.sceneId <= 0 && AppServices.getFamilyDeviceService().hasZone(AppServices.getUserManager().getUserId())) {
            return true;
        }

        // 判断当前场景是否可以编辑.
        return AppServices.getFamilyDeviceService().canManageGroup(AppServices.getFamilyDeviceService().findZoneById(scene.sceneId), AppServices.getUserManager().getCurrentUser());
    }

    private void openZoneSetting() {
        Intent intent = new Intent(getContext(), SceneZoneSettingActivity.class);
        // Uses the same "sscene_id" extra key that SceneEditSession reads.
        intent.putExtra("sscene_id", scene.sceneId);
        getContext().startActivity(intent);
    }

}
