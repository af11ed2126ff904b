/*
 * Edits the current scene's name, description, icon and zone, then saves it. initViews builds the
 * icon items before the grid adapter and loads the scene before marking its icon, and onResume
 * reloads the scene whenever the screen returns. The save button runs validateAndSave, which
 * writes the inputs into the scene and calls updateScene with an UpdateSceneCallback. On code 200
 * the callback closes the screen with RESULT_OK; on other codes it posts an error toast through
 * the shared handler. The nested listeners hold the activity and reach its package-private fields
 * directly.
 */
package com.cydalin.ui.onekey.activity;

import com.cydalin.spotmau.R;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.AdapterView;
import android.view.View;
import android.content.Intent;

import app.base.BasePresenter;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.helper.SceneIconHelper;
import com.cydalin.business.scene.manager.SceneConflictManager;
import com.cydalin.business.zone.manager.ZoneManager;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.utils.StringUtils;
import com.cydalin.common.utils.Logger;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.model.Zone;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.adapter.IconAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;
import com.cydalin.ui.zone.activiy.SceneZoneSettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑联动基类
 */
public class OnekeyEditBaseActivity extends BaseSpotmauActivity {

    private CustomTitlebar titlebar;

    /**
     * 名字输入
     */
    private EditText nameInput;

    /**
     * 描述输入
     */
    private EditText descInput;

    /**
     * 图标选择表格
     */
    private GridView iconGrid;

    /**
     * 图标数据源
     */
    List<IconItem> iconItems;

    /**
     * 图标适配器
     */
    IconAdapter iconAdapter;

    /**
     * 用于在主线程提示保存错误
     */
    Handler handler;

    /**
     * 区域所在布局
     */
    private LinearLayout zoneLayout;

    /**
     * 区域的标题
     */
    private TextView zoneText;

    /**
     * 编辑联动id
     */
    int sceneId;

    /**
     * 选中的图标位置
     */
    int selectedIndex = 0;

    /**
     * 异常信息
     */
    String errorMessage;

    /**
     * Name and description as last read by loadScene.
     */
    private String originalName = "";
    private String originalDesc = "";

    /**
     * 加载框
     */
    LoadingDialog loadingDialog8 = new LoadingDialog(this);

    /**
     * Taken from the manager's current scene in loadScene; every save and zone navigation writes
     * into this object.
     */
    ControlScene scene;//当前要编辑的联动

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_edit;
    }

    /**
     * Shows the dialog before the update starts, so that UpdateSceneCallback can dismiss it on
     * success or through ErrorToastTask on failure.
     */
    private void saveScene(ControlScene scene) {
        showSavingDialog("正在保存联动...");


        SceneConflictManager.getInstance().updateScene(scene, new UpdateSceneCallback(this, scene));

    }

    private void showSavingDialog(String text) {
        loadingDialog8.show(text);
    }


    /**
     * 应用输入的信息到联动
     *
     */
    final void applyInputToScene() {
        scene.desc = descInput.getText().toString();
        scene.name = nameInput.getText().toString();
        // The icon string comes from the same list position the user picked, so selectedIndex must
        // stay within SceneIconHelper.getIcons().
        scene.icon = (String) SceneIconHelper.getIcons().get(selectedIndex);
        SceneConflictManager.getInstance().updateScene(scene);
    }

    /**
     * 初始化图标数据
     */
    private void initIcons() {
        // The handler binds to the thread running initViews; UpdateSceneCallback later posts its
        // error task to it.
        handler = new Handler();
        int size = SceneIconHelper.getIcons().size();
        iconItems = new ArrayList<>();
        // One empty item per available icon keeps item positions equal to indexes into
        // SceneIconHelper.getIcons(), which the save code relies on.
        for (int i = 0; i < size; i++) {
            iconItems.add(i, new IconItem(this));
        }
    }

    /**
     * Runs from initViews and again from every onResume, so the fields always show the manager's
     * current scene, including after a return from the zone screen.
     */
    private void loadScene() {
        scene = SceneConflictManager.getInstance().getCurrentScene();
        originalName = scene.name;
        originalDesc = scene.desc;
        nameInput.setText(originalName);
        descInput.setText(originalDesc);

        Zone zone = Zone.findById(scene.zone_id);
        // The default zone, or a zone id with no match, is shown with the same default label;
        // otherwise the zone's own name is shown.
        if (ZoneManager.getInstance().isDefaultZone(zone)) {
            zoneText.setText("默认区域");
        } else {
            zoneText.setText(zone != null ? zone.name : "默认区域");
        }
    }

    /**
     * 选中当前关联的图标
     */
    private void selectCurrentIcon() {
        String icon = scene.icon;
        // An empty icon string selects the first icon, so a new scene still saves a valid icon.
        if (StringUtils.isEmpty(icon)) {
            selectedIndex = 0;
        } else {
            selectedIndex = SceneIconHelper.indexOfIcon(icon);
        }
        iconItems.get(selectedIndex).selected = true;
    }

    @Override
    public void initViews() {
        // Icon items must exist before the adapter is created below, because the adapter receives
        // this list.
        initIcons();

        titlebar = findViewById(R.id.custom_titlebar);
        titlebar.setTexts("添加联动", "保存");

        titlebar.setButtonOnClickCallback(new TitlebarListener(this));

        nameInput = findViewById(R.id.et_edit_name);
        descInput = findViewById(R.id.et_edit_desc);
        iconGrid = findViewById(R.id.gv_editonekey_icons);
        iconAdapter = new IconAdapter(OnekeyEditBaseActivity.this, iconItems);
        iconGrid.setAdapter(iconAdapter);
        iconGrid.setOnItemClickListener(new IconClickListener(this));
        zoneLayout = findViewById(R.id.layout_zone_name);
        zoneText = findViewById(R.id.tv_zone_name);
        zoneLayout.setOnClickListener(new ZoneClickListener(this));

        // loadScene must run before selectCurrentIcon, which reads scene.icon.
        loadScene();
        selectCurrentIcon();
    }


    /**
     * 验证并保存联动
     *
     */
    final void validateAndSave() {
        String name = nameInput.getText().toString();
        String desc = descInput.getText().toString();

        // An empty name only shows a toast; the scene is left unchanged and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(OnekeyEditBaseActivity.this, R.string.toast_name_is_empty, Toast.LENGTH_SHORT).show();
        } else {
            scene.name = name;
            scene.desc = desc;
            scene.icon = (String) SceneIconHelper.getIcons().get(selectedIndex);

            saveScene(scene);
        }
    }

    /**
     * 保存成功后,返回上一页面
     */
    final void finishWithResult() {
        // Returns the starting intent unchanged as the result data.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    final void dismissSavingDialog() {
        loadingDialog8.dismiss();
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadScene();
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    static class TitlebarListener implements TitlebarClickListener {
       final OnekeyEditBaseActivity activity;

       TitlebarListener(OnekeyEditBaseActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onButtonClick(TitlebarButton button, View view) {
          // The left image button leaves without saving; the right text button saves.
          switch(button) {
          case LeftimgBtn:
             this.activity.finish();
             break;
          case RighttvBtn:
             this.activity.validateAndSave();
             break;
          default:
             break;
          }

       }
    }

    static class IconClickListener implements AdapterView.OnItemClickListener {
       final OnekeyEditBaseActivity activity;

       IconClickListener(OnekeyEditBaseActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Positions past the item list are ignored, so selectedIndex only takes values that
          // index the icon list.
          if(position < this.activity.iconItems.size()) {
             this.activity.selectedIndex = position;
             this.activity.iconAdapter.setSelectedIndex(position);
          }

       }
    }

    static class ZoneClickListener implements View.OnClickListener {
       final OnekeyEditBaseActivity activity;

       ZoneClickListener(OnekeyEditBaseActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onClick(View view) {
          // Writes the typed name, description and icon into the scene before opening the zone
          // screen, which receives the scene id as the extra "sscene_id".
          this.activity.applyInputToScene();
          Intent intent = new Intent(this.activity, SceneZoneSettingActivity.class);
          intent.putExtra("sscene_id", this.activity.scene.sceneId);
          this.activity.startActivity(intent);
       }
    }

    /**
     * Holds the scene it was created for; that scene is used only in the log line, and the
     * activity's scene supplies the id.
     */
    static class UpdateSceneCallback implements ResultCallback<Boolean> {
       final OnekeyEditBaseActivity activity;

       final ControlScene scene;

       UpdateSceneCallback(OnekeyEditBaseActivity activity, ControlScene scene) {
          this.activity = activity;
          this.scene = scene;
       }

       @Override
       public void onResultCallback(int code, Boolean result) {
          onUpdateResult(code, result);
       }

       public void onUpdateResult(int code, Boolean result) {
          Logger.d("onekey", " request update scene result: " + code + " data:" + result + " scene:" + this.scene);
          // Only 200 counts as success: the manager is notified, the dialog closes and the screen
          // finishes.
          if(200 == code) {
             this.activity.sceneId = this.activity.scene.sceneId;
             SceneConflictManager.getInstance().notifyChanged();
             this.activity.dismissSavingDialog();
             this.activity.finishWithResult();
          } else {
             // Codes 1308, 604 and 1306 get their own messages; any other code uses the generic
             // failure string resource.
             if(code == 1308) {
                this.activity.errorMessage = "未找到中控设备,无法进行编辑!";
             } else if(code == 604) {
                this.activity.errorMessage = "中控不在线,无法进行编辑!";
             } else if(code == 1306) {
                this.activity.errorMessage = "联动数量超过限制,无法进行添加!";
             } else {
                this.activity.errorMessage = this.activity.getResources().getString(R.string.toast_create_onekey_scene_failed);
             }

             this.activity.handler.post(new ErrorToastTask(this));
          }

       }

       /**
        * Shows the stored message only if it is not empty, and dismisses the saving dialog either
        * way.
        */
       static class ErrorToastTask implements Runnable {
          final UpdateSceneCallback owner;

          ErrorToastTask(UpdateSceneCallback owner) {
             this.owner = owner;
          }

          @Override
          public void run() {
             if(!TextUtils.isEmpty(this.owner.activity.errorMessage)) {
                Toast.makeText(this.owner.activity, this.owner.activity.errorMessage, Toast.LENGTH_SHORT).show();
             }

             this.owner.activity.dismissSavingDialog();
          }
       }
    }
}
