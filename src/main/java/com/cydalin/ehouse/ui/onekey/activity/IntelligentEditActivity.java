/*
 * Edits a linkage scene: its first trigger, shown in the upper area, and its command list, shown
 * by SceneFragment. When "sscene_id" is given, the stored scene is cloned and the clone added to
 * SceneManager, and the screen then works through getCurrentScene. Without the id, newScene is
 * set. onStart re-reads the current scene every time the screen becomes visible, so changes made
 * in the trigger, device and operation screens show up on return. Long presses on the trigger and
 * option requests from the fragment open one shared ItemMenuDialog, tagged with a device id and an
 * edit type: 1 for a command device, 2 for the trigger.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.business.scene.manager.SceneManager;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.onekey.fragment.SceneFragment;
import com.cydalin.ehouse.ui.onekey.fragment.SceneFragmentCallback;
import com.cydalin.ehouse.ui.settings.widget.ItemMenuDialog;

/**
 * @brief 设置新智能联动界面
 *
 */
public class IntelligentEditActivity extends BaseActivity implements OnClickListener,
                                       OnLongClickListener, SceneFragmentCallback {

    private CustomTitlebar titleBar;
    LinearLayout triggerLayout;
    RelativeLayout actionLayout;

    TextView addTriggerView;

    TextView deviceNameView;
    TextView statusView;
    ControlScene scene;

    /**
     * Loaded from resources together with the first dialog creation, then reused.
     */
    private String[] optionNames;
    private IntelligentBean trigger;
    private SceneFragment sceneFragment;

    /**
     * -1 when no id was passed, which means a new scene.
     */
    private int sceneId;
    /**
     * Created lazily on the first options request and reused afterwards.
     */
    private ItemMenuDialog optionsDialog;

    /**
     * True only when launched without "sscene_id".
     */
    boolean newScene = false;

    /**
     * Per-item text colors for the options dialog, in item order: the first is grey, the next two
     * are blue.
     */
    private int[] optionColors = {
            R.color.color_4d4d4d,
            R.color.color_00b9ff,
            R.color.color_00b9ff
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_intelligent_edit;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        triggerLayout = (LinearLayout)findViewById(R.id.scene_frag_container);
        addTriggerView = (TextView)findViewById(R.id.sensor_add_trigger);
        actionLayout = (RelativeLayout)findViewById(R.id.intelligent_edit_action);
        deviceNameView = (TextView)findViewById(R.id.intelligent_sensor_device);
        statusView = (TextView)findViewById(R.id.intelligent_sensor_status);

        initTitleBar();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadScene(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // A tap on the shown trigger opens its editor; a long press opens the options dialog
        // instead.
        case R.id.intelligent_edit_action: {
            openTriggerEditor();
        }break;

        // This view is visible only when there is no trigger to show.
        case R.id.sensor_add_trigger: {
            openAddDevice();
        }break;


        default:break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
        case R.id.intelligent_edit_action:{
            // Trigger options carry an empty device id and edit type 2.
            showOptionsDialog("", 2);
        }break;
        default:break;
        }

        // Returning true consumes the long press, so the ordinary click does not fire as well.
        return true;
    }

    @Override
    public void onDeviceSelected(String deviceId) {
        // 当选中设备时，打开设置页面
        openAddOperation(deviceId);
    }

    @Override
    public boolean onDeviceOptionsRequested(String deviceId) {
        showOptionsDialog(deviceId, 1);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshed on every start, so a trigger chosen in another screen is shown after returning
        // here.
        scene = SceneManager.getInstance().getCurrentScene();
        refreshTriggerView(scene);
    }

    private void loadScene(Bundle savedInstanceState) {
        sceneId = getIntent().getIntExtra("sscene_id", -1);
        // -1 is the default when the extra is missing and marks a new scene.
        if (-1 != sceneId) {
            // 编辑已有联动时操作其副本
            ControlScene itemScene = SceneManager.getInstance().getScene(sceneId);
            if (null != itemScene) {
                try {
                    // If clone throws, nothing is added and only the stack trace is printed.
                    SceneManager.getInstance().addScene(itemScene.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            newScene = true;
        }

        // Runs in both branches, so the fragment always starts from getCurrentScene.
        initFragment();
    }

    private void refreshTriggerView(ControlScene scene) {

        // Both branches read the field rather than the parameter; every shown caller passes that
        // same field.
        if(this.scene == null) {
            addTriggerView.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            addTriggerView.setOnClickListener(this);
        } else {

            // get(0) needs at least one element in the trigger list; a null first element shows
            // the add-trigger view.
            trigger = (IntelligentBean)this.scene.getTrigger().get(0);

            if (null == trigger) {
                addTriggerView.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);

                addTriggerView.setOnClickListener(this);
            } else {
                addTriggerView.setVisibility(View.GONE);
                actionLayout.setVisibility(View.VISIBLE);

                // Click and long click both route back into this activity's onClick and
                // onLongClick.
                actionLayout.setClickable(true);
                actionLayout.setLongClickable(true);
                actionLayout.setOnClickListener(this);
                actionLayout.setOnLongClickListener(this);

                Device device = DeviceCenter.getInstance().getDevice(trigger.dev_id);
                if (null != device) {
                    // Shows the device id when the name is null.
                    if (null == device.name) {
                        deviceNameView.setText(device.id);
                    } else {
                        deviceNameView.setText(device.name);
                    }

                    statusView.setText(trigger.getOperationStatus());
                }
            }
        }
    }

    /**
     * A null id is ignored. Otherwise matching instructions are removed and the fragment is handed
     * the current scene again, so it redraws.
     */
    final void removeOperation(String itemdId) {
        if (null != itemdId) {
            scene.removeInstructionsBy(itemdId);
            sceneFragment.setScene(SceneManager.getInstance().getCurrentScene());
        }
    }

    /**
     * The "device_id" extra is what OneKeyAddOperationActivity reads to build its operation list.
     */
    final void openAddOperation(String deviceId) {
        if (null != deviceId) {
            Intent intent = new Intent(this, OneKeyAddOperationActivity.class);
            intent.putExtra("device_id", deviceId);
            startActivity(intent);
        }
    }

    private void initTitleBar() {
        titleBar = (CustomTitlebar)findViewById(R.id.intelligent_edit_header);
        titleBar.showBackAndRight(
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.save));
        titleBar.setRightTxtColor(getResources().getColor(R.color.color_4d4d4d));
        // Cancel and save taps go to EditTitleCallback, which uses the package-level commitScene
        // and persistScene methods.
        titleBar.setButtonOnClickCallback(new EditTitleCallback(this));
    }

    final void commitScene() {
        SceneManager.getInstance().commit();
    }

    /**
     * Saves whatever scene onStart last fetched.
     */
    final void persistScene() {

        saveScene(scene);
    }

    private void initFragment() {
        // The fragment reports device taps and option requests back through the
        // SceneFragmentCallback methods above.
        sceneFragment = new SceneFragment(SceneManager.getInstance().getCurrentScene());
        sceneFragment.setCallback(this);

        getFragmentManager()
        .beginTransaction()
        .replace(R.id.scene_frag_container, sceneFragment)
        .commit();
    }

    private void saveScene(ControlScene scene) {
        // Saving is handed to SceneManager, and the result goes to SaveSceneCallback along with
        // this activity and the scene.
        SceneManager.getInstance().updateScene(scene, new SaveSceneCallback(this, scene));
    }

    /**
     * 弹出添加设备界面
     */
    private void openAddDevice() {
        Intent intent = new Intent(this, OneKeyAddDevActivity.class);
        // devType 2 makes the device list skip its devType == 1 branch and show the
        // trigger-condition title.
        intent.putExtra("devType", 2);
        startActivity(intent);
    }

    private void showOptionsDialog(String itemDevId, int edtType) {
        if (null == optionsDialog) {
            optionsDialog = new ItemMenuDialog(this);
            optionNames = getResources().getStringArray(R.array.item_menu_names);
        }

        // Items and colors are reapplied on every call, even though the dialog itself is reused.
        optionsDialog.setItems(optionNames,
                              null,
                              R.layout.dialog_dropdown_normal,
                              optionColors);
        // The dialog is anchored to the title bar.
        optionsDialog.show(titleBar);

        // Listeners are replaced on each call, so a tap applies to the device id and edit type of
        // the latest request.
        optionsDialog.setOnItemClickListener(
                new OptionsClickListener(this, itemDevId, edtType));
        optionsDialog.setOnDismissListener(new DismissListener(this));
    }

    /**
     * Clears the scene's trigger and redraws the trigger area from the same field.
     */
    final void removeTrigger() {
        scene.removeIntelligent();
        refreshTriggerView(scene);
    }

    /**
     * 打开触发项设置界面
     */
    final void openTriggerEditor() {
        // The first trigger and its device must exist; a missing device opens nothing.
        if (null != scene.getTrigger()) {
            Device device = DeviceCenter.getInstance().
                    getDevice(((IntelligentBean)scene.getTrigger().get(0)).dev_id);
            if (null == device) {
                return;
            }
            // Sends both the trigger's device id and the device's product id to the trigger
            // screen.
            Intent intent = new Intent(this, OneKeyTriggerActivity.class);
            intent.putExtra("device_id",
                    ((IntelligentBean)scene.getTrigger().get(0)).dev_id);
            intent.putExtra("product_id", device.productId);
            startActivity(intent);
        }
    }
}
