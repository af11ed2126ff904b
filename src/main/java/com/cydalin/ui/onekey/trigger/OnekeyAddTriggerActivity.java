/*
 * Lists candidate trigger devices for the current scene and routes the chosen one onward.
 * bindViews reads the trigger_root, trigger_child and scene_mode extras and builds a
 * TriggerDeviceAdapter with this activity as its selection listener. Picking a device opens
 * OneKeyTriggerActivity with the device's ids plus the received extras, while picking the
 * no-trigger entry only flags the current scene. Either way the screen closes after one pick.
 */
package com.cydalin.ui.onekey.trigger;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.onekey.trigger.device.OneKeyTriggerActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class OnekeyAddTriggerActivity extends BaseActivity implements TriggerDeviceAdapter.OnTriggerSelectListener {
    private Context context;
    private CustomTitlebar titleBar;
    private RecyclerView recyclerView;
    private TriggerDeviceAdapter adapter;
    /**
     * Both stay -1 unless the launching intent supplies them, and both are forwarded unchanged to
     * OneKeyTriggerActivity.
     */
    private int triggerRoot = -1;
    private int triggerChild = -1;

    /**
     * When true, the adapter leaves out devices the current scene already uses as triggers.
     */
    private boolean sceneMode = false;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_addtrigger;
    }

    @Override
    public void bindViews() {
        context = this;
        triggerRoot = getIntent().getIntExtra("trigger_root", -1);
        triggerChild = getIntent().getIntExtra("trigger_child", -1);

        sceneMode = getIntent().getBooleanExtra("scene_mode",false);

        titleBar = (CustomTitlebar) findViewById(R.id.tb_addtrigger_titlebar);
        titleBar.showBackAndTitle(ResourceUtils.getString(R.string.onekey_addtrigger_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                // Only the left image button closes the screen; other title bar buttons are
                // ignored.
                if(buttonType == CustomTitlebar.ButtonType.LeftimgBtn){
                    finish();
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_addtrigger_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TriggerDeviceAdapter(this,sceneMode);
        adapter.setOnTriggerSelectListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUp() {

    }

    @Override
    public void onTriggerSelected(int position, TriggerDeviceAdapter.TriggerItem item) {
        // extend_name carries the reading label of a temperature-humidity row, or null for other
        // devices; trigger_add_type defaults to 1 when absent.
        if(!item.noTrigger) {
            Intent intent = new Intent(context, OneKeyTriggerActivity.class);
            intent.putExtra("device_id", item.device.id);
            intent.putExtra("product_id", item.device.productId);
            intent.putExtra("extend_name", item.extraName);
            intent.putExtra("trigger_root", triggerRoot);
            intent.putExtra("trigger_child", triggerChild);
            intent.putExtra("trigger_add_type", getIntent().getIntExtra("trigger_add_type", 1));

            startActivity(intent);
        }else{
            // The scene is flagged with isSureOneKeyCtrl only while it has no triggers; an
            // existing trigger list leaves it untouched.
            ControlScene controlScene = AppServices.getDeviceDataService().getCurrentScene();
            if(controlScene!=null){
                if(controlScene.getTrigger()==null||controlScene.getTrigger().isEmpty()) {
                    controlScene.isSureOneKeyCtrl = true;
                }
            }
        }
        // Runs in both branches, so after the next screen starts, this list leaves the back stack.
        finish();
    }
}
