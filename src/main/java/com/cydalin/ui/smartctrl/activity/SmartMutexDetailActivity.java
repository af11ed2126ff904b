/*
 * Shows the scene conflicts held by SceneConflictManager in three sections: conflicts among one
 * scene's own triggers, conflicts between a scene's triggers and its actions, and conflicts
 * between pairs of scenes. loadConflicts fetches all three lists, hides each section whose list is
 * null or empty, and fills the others through the show methods. The show methods turn scene ids
 * into names with getSceneName. loadConflicts is called from onCreate and uses the containers
 * found in initViews, so those fields must be set by then.
 */
package com.cydalin.ui.smartctrl.activity;

import com.cydalin.spotmau.R;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.scene.manager.SceneConflictManager;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitleBarButtonOnClickAdapter;

import java.util.List;

public class SmartMutexDetailActivity extends BaseSpotmauActivity {

    private CustomTitlebar titleBar;

    private LinearLayout selfConflictContainer;
    private LinearLayout actionConflictContainer;
    private LinearLayout sceneConflictContainer;

    private void showSelfConflicts(List<Integer> conflicts) {
        // Starting at -1 adds a header row before the entries. A list of two ids gives three rows:
        // the header, then "1、" and "2、" each followed by a scene name.
        for (int i = -1; i < conflicts.size(); i++) {
            TextView tv = new TextView(this);
            if (-1 == i) {
                tv.setText("联动本身触发条件冲突：");
            }
            else {
                tv.setText((i + 1) + "、" + SceneConflictManager.getInstance().getSceneName(conflicts.get(i)));
            }
            tv.setTextSize(14);
            tv.setTextColor(ResourceUtils.getColor(R.color.black));
            // Rows are appended without clearing the container, so each call adds its rows after
            // any already there.
            selfConflictContainer.addView(tv);
        }
    }

    private void showActionConflicts(List<Integer> conflicts) {
        // Same layout as the trigger section: a header at i = -1, then numbered rows from 1.
        for (int i = -1; i < conflicts.size(); i++) {
            TextView tv = new TextView(this);
            if (-1 == i) {
                tv.setText("联动本身触发条件和执行动作冲突：");
            }
            else {
                tv.setText((i + 1) + "、" + SceneConflictManager.getInstance().getSceneName(conflicts.get(i)));
            }
            tv.setTextSize(14);
            tv.setTextColor(ResourceUtils.getColor(R.color.black));
            actionConflictContainer.addView(tv);
        }
    }

    private void showSceneConflicts(List<List<Integer>> conflicts) {
        for (int i = -1; i < conflicts.size(); i++) {
            TextView tv = new TextView(this);
            if (-1 == i) {
                tv.setText("联动间冲突：");
            }
            else {
                // Each inner list is read as a pair, so it needs at least two ids, and ids past
                // the second are not shown. For example, [[3, 7]] gives one row with "1、", the
                // name of 3, "和", and the name of 7.
                tv.setText((i + 1) + "、" + SceneConflictManager.getInstance().getSceneName(conflicts.get(i).get(0))
                        + " 和 " + SceneConflictManager.getInstance().getSceneName(conflicts.get(i).get(1)));
            }
            tv.setTextSize(14);
            tv.setTextColor(ResourceUtils.getColor(R.color.black));
            sceneConflictContainer.addView(tv);
        }
    }

    private void loadConflicts() {
        List<Integer> actionConflicts = SceneConflictManager.getInstance().getActionConflicts();
        List<Integer> selfConflicts = SceneConflictManager.getInstance().getTriggerConflicts();
        List<List<Integer>> sceneConflicts = SceneConflictManager.getInstance().getSceneConflicts();

        // A null or empty list sets the section to GONE, so it takes no space in the layout.
        if (selfConflicts != null && !selfConflicts.isEmpty()) {
            selfConflictContainer.setVisibility(View.VISIBLE);
            showSelfConflicts(selfConflicts);
        }
        else {
            selfConflictContainer.setVisibility(View.GONE);
        }

        if (actionConflicts != null && !actionConflicts.isEmpty()) {
            actionConflictContainer.setVisibility(View.VISIBLE);
            showActionConflicts(actionConflicts);
        }
        else {
            actionConflictContainer.setVisibility(View.GONE);
        }

        if (sceneConflicts != null && !sceneConflicts.isEmpty()) {
            sceneConflictContainer.setVisibility(View.VISIBLE);
            showSceneConflicts(sceneConflicts);
        }
        else {
            sceneConflictContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_mutex_detail;
    }

    @Override
    public void initViews() {
        selfConflictContainer = (LinearLayout) findViewById(R.id.selfConflictContainer);
        actionConflictContainer = (LinearLayout) findViewById(R.id.actionConflictContainer);
        sceneConflictContainer = (LinearLayout) findViewById(R.id.sceneConflictContainer);

        titleBar = (CustomTitlebar) findViewById(R.id.titleBar);
        titleBar.setTitleText("联动冲突");
        titleBar.setButtonOnClickCallback(new TitleBarButtonOnClickAdapter() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonPosition buttonPosition) {
                // Passes the click to the adapter's default handling before acting on the left
                // button.
                super.onButtonClick(buttonPosition);

                switch (buttonPosition) {
                    case LEFT:
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because the containers it fills are assigned in initViews.
        loadConflicts();
    }
}
