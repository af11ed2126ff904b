/*
 * Shows a scene's plan rules and run delay, and opens the editors for them. onFinishInflate finds
 * the views, computes permission from the service's current scene and creates the list adapter.
 * bindScene then fills the list, delay and hint from a scene. The add menu keeps point and range
 * rules apart by checking the scene's TimeMode and triggers before opening an editor. Both editors
 * start with request code 3001 and an "INDEX" extra: -1 from the add menu, or the list position
 * for an existing row.
 */
package com.cydalin.ui.onekey.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.onekey.time.SceneTimePointActivity;
import com.cydalin.ui.onekey.time.SceneTimeRuleActivity;
import com.cydalin.ui.onekey.time.TimeRuleAdapter;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;

/**
 *  计划规则
 */
public class TimeRuleView extends LinearLayout implements View.OnClickListener {

    private View timeLayout, timeRuleHint;	// 计划标题栏.
    private ImageView addTimeButton;	// 添加时间.
    private LinearLayout runDelayLayout;
    private TextView delayText;
    private ListView timeListView;
    private TimeRuleAdapter timeAdapter;

    /**
     * Set from the constructor's context, so the view must be inflated in an Activity.
     */
    private Activity activity;
    private boolean permitted;

    private ControlScene scene;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    @Override
    public void onClick(View v) {
        if(permitted) {
            switch (v.getId()) {
                case R.id.llRunDelay:
                    showDelayDialog();
                    break;
                case R.id.rl_time_rule_hint:
                case R.id.image_add_time:
                    // Up to 10 entries may exist. With 10 or more, a toast is shown instead of the
                    // menu, and a null list counts as empty.
                    if(scene.getTimingRanges() == null || scene.getTimingRanges().size() < 10) {
                        showAddMenu(v);
                    }
                    else {
                        Toast.makeText(activity, R.string.onekey_edit_add_timepoint_invalidate, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        else {
            Toast.makeText(activity, R.string.scene_not_permission, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        permitted = checkPermission();

        timeLayout = findViewById(R.id.layout_time);
        runDelayLayout = findViewById(R.id.llRunDelay);
        delayText = findViewById(R.id.tvDelay);

        timeListView = findViewById(R.id.time_list_view);
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 有结束时间的是时间段规则, 否则是时间点.
                if(timeAdapter.getItem(position).trig_end_time != null) {
                    openTimeRule(position);
                }
                else {
                    openTimePoint(position);
                }
            }
        });

        addTimeButton = findViewById(R.id.image_add_time);

        timeRuleHint = findViewById(R.id.rl_time_rule_hint);
        timeRuleHint.setOnClickListener(this);

        addTimeButton.setOnClickListener(this);
        runDelayLayout.setOnClickListener(this);

        // The adapter exists only after inflation, so setOnTimeRuleDeleteListener and bindScene
        // must be called after it.
        timeAdapter = new TimeRuleAdapter(activity, timeListView);
        timeListView.setAdapter(timeAdapter);

        if(!permitted) {
            // Without permission the delay arrow is hidden, and onClick answers taps with a toast.
            findViewById(R.id.image_delay_arrow).setVisibility(GONE);
        }

    }

    public void setOnTimeRuleDeleteListener(TimeRuleAdapter.OnSceneChangedListener listener) {
        timeAdapter.setSceneChangedListener(listener);
    }

    public TimeRuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Throws ClassCastException if the context is not an Activity.
        activity = (Activity) context;
    }

    /**
     * 展示 延迟时间
     */
    private void showDelay(ControlScene scene) {
        // 优化显示为 **秒/分钟
        delayText.setText(scene.delay > 0 ? ResourceUtils.getString(R.string.onekey_edit_run_nodelay) : scene.delay + ResourceUtils.getString(R.string.second));
        // The final text is chosen here. A value of 0 or less shows no delay, under 60 shows
        // seconds, and larger values show whole minutes, so 150 shows 2 minutes and the remainder
        // is dropped.
        if (scene.delay <= 0) {
            delayText.setText(ResourceUtils.getString(R.string.onekey_edit_run_nodelay));
            return;
        } else if (scene.delay < 60) {
            delayText.setText(scene.delay + ResourceUtils.getString(R.string.second));
            return;
        } else {
            int delay = scene.delay / 60;
            delayText.setText(delay + ResourceUtils.getString(R.string.minute));
            return;
        }
    }

    private void showDelayDialog() {
        DelayPickerDialog dialog = new DelayPickerDialog();
        dialog.setResultCallback(new ResultCallback<ControlScene>() {
            @Override
            public void onResultCallback(int reslutCode, ControlScene scene) {
                // Only the label is refreshed from the scene the dialog returns.
                showDelay(scene);
            }
        });
        // Requires the hosting activity to be a BaseActivity for its dialog fragment manager.
        dialog.show(((BaseActivity) activity).getDialogFragmentManager(), "SceneDelayTimeDialog");
    }

    /**
     * Bind Scene to UI.
     */
    public void bindScene(ControlScene scene) {
        this.scene = scene;
        // Scenes flagged isSureOneKeyCtrl hide the whole plan section.
        timeLayout.setVisibility(scene.isSureOneKeyCtrl ? View.GONE : View.VISIBLE);

        addTimeButton.setVisibility(View.VISIBLE);
        timeListView.setVisibility(View.VISIBLE);

        // Passes the scene's list itself, so the ten-entry check in onClick and the adapter read
        // the same rules.
        timeAdapter.setItems(scene.getTimingRanges());
        timeListView.setFocusable(false);

        // 执行时间.
        showDelay(scene);

        // 显示没有计划的提示信息.
        refreshHint();
    }

    /**
     * Uses the same three-step order as SceneInfoView.checkPermission: family head, then a new
     * scene with a user zone, then canManageGroup.
     */
    private boolean checkPermission() {
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();

        // 是否是主家长:如果是主家长, 所有输入框均可用.
        if(FamilyStorage.isFamilyHead()) return true;

        // 创建场景时的权限.
        if(scene.sceneId <= 0 && AppServices.getFamilyDeviceService().hasZone(AppServices.getUserManager().getUserId())) {
            return true;
        }

        // 判断当前场景是否可以编辑.
        return AppServices.getFamilyDeviceService().canManageGroup(AppServices.getFamilyDeviceService().findZoneById(scene.sceneId), AppServices.getUserManager().getCurrentUser());
    }

    public void refreshHint() {
        // The hint doubles as an add button (see onClick), so it shows only while the list is
        // empty.
        timeRuleHint.setVisibility(timeAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     *   弹出点击时间规则控件的 时间点/时间断
     */
    private void showAddMenu(View v) {
        final BottomListPopupWindow menuWindow = new BottomListPopupWindow(activity);
        menuWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item 0 opens the range editor only if canAddTimePoint passes, which is in RANGE
                // mode or in NONE mode with triggers. Item 1 opens the point editor only if
                // checkRangeMode passes, which is in POINT mode or in NONE mode without triggers.
                switch (position) {
                    case 0 :
                        if(canAddTimePoint(scene, true))
                            openTimeRule(-1);
                        break;
                    case 1 :
                        if(checkRangeMode(scene))
                            openTimePoint(-1);
                        break;

                }
                // The menu closes whether or not an editor was opened.
                menuWindow.dismiss();
            }
        });
        String[] labels = activity.getResources().getStringArray(R.array.scene_edit_time_menu);
        // The check runs with showToast false, so building the menu never raises a toast. It
        // passes 1 when canAddTimePoint holds, else 0.
        menuWindow.setData(labels, canAddTimePoint(scene, false) ? 1 : 0);
        menuWindow.showAtBottom(v);
    }

    private boolean checkRangeMode(ControlScene scene) {
        ControlScene.TimeMode mode = ControlScene.getTimeMode(this.scene);
        if (mode == ControlScene.TimeMode.RANGE) {
            // 时间断规则与时间点规则不同存
            Toast.makeText(activity, R.string.scene_add_time_not_coexist, Toast.LENGTH_SHORT).show();
            return false;
        } else if (mode == ControlScene.TimeMode.NONE && !hasNoTrigger(scene)) {
            Toast.makeText(activity, R.string.scene_time_range_only, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean hasNoTrigger(ControlScene scene) {
        // A null or empty trigger list both count as having no trigger.
        return scene.getTrigger() == null || scene.getTrigger().isEmpty();
    }

    private boolean canAddTimePoint(ControlScene scene, boolean showToast) {
        ControlScene.TimeMode mode = ControlScene.getTimeMode(this.scene);

        if (mode == ControlScene.TimeMode.POINT) {
            // 时间点规则与时间断规则不同存.
            if (showToast) {
                Toast.makeText(activity, R.string.scene_add_time_not_coexist, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        else if (mode == ControlScene.TimeMode.NONE && hasNoTrigger(scene)) {
            if (showToast) {
                Toast.makeText(activity, R.string.scene_time_point_only, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    private void openTimePoint(int index) {
        // Also guards list-row taps, which skip the permission check in onClick.
        if(permitted)
        {
            Intent intent = new Intent(activity, SceneTimePointActivity.class);
            intent.putExtra("INDEX", index);
            // The rule editors both use 3001, so the activity's result handling cannot tell them
            // apart by request code.
            activity.startActivityForResult(intent, 3001);
        }
    }

    private void openTimeRule(int index) {
        if(permitted)
        {
            Intent intent = new Intent(activity, SceneTimeRuleActivity.class);
            intent.putExtra("INDEX", index);
            activity.startActivityForResult(intent, 3001);
        }
    }

}
