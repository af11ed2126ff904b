/*
 * Lets the user pick an icon for the scene being edited from a three-column grid, with one entry
 * per SceneIcon value in ordinal order. bindViews builds the items from the shared current scene
 * before creating the adapter and marks the scene's current icon. Only the finish button writes
 * the chosen icon back into that scene object.
 */
package com.cydalin.ui.onekey.add;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.grid.GridDividerDecoration;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景图标选择界面
 */
public class OneKeyIconSelectActivity extends BaseActivity  {

    private RecyclerView iconRecyclerView;
    private SceneIconAdapter iconAdapter;
    private List<SceneIconItem> iconItems;
    /**
     * Shared index into iconItems and into SceneIcon ordinals, since both follow
     * SceneIcon.values() order.
     */
    private int selectedIndex = 0;
    private ControlScene scene;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekeyiconselect;
    }

    private void initData() {
        // The edit is made on this shared instance rather than returned as an activity result.
        scene = AppServices.getDeviceDataService().getCurrentScene();
        int totalIcon = SceneIcon.values().length;
        iconItems = new ArrayList<>();
        for (int i = 0; i < totalIcon; i++) {
            // Position i maps to SceneIcon ordinal i, which selectCurrentIcon and the finish
            // button rely on.
            iconItems.add(i, new SceneIconItem());
        }
        selectCurrentIcon();
    }

    private void initRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        iconRecyclerView.setLayoutManager(layoutManager);
        GridDividerDecoration divider = new GridDividerDecoration(
                R.dimen.public_line_select, R.dimen.public_line_select,
                R.color.public_color_line);
        iconRecyclerView.addItemDecoration(divider);
        iconAdapter.setListener(new SceneIconAdapter.OnIconSelectListener() {
            @Override
            public void onIconSelected(int position) {
                // Positions past the list are ignored, leaving the previous selection.
                if (position < iconItems.size()) {
                    selectedIndex = position;
                    iconAdapter.selectItem(position);
                }
            }
        });
    }

    private void selectCurrentIcon() {
        String iconUrl = scene.icon;
        // With no icon set, the first icon is preselected. A named icon selects its ordinal.
        if (StringUtils.isEmpty(iconUrl)) {
            selectedIndex = 0;
        } else {
            selectedIndex = SceneIcon.getSceneIconByName(iconUrl).ordinal();
        }
        iconItems.get(selectedIndex).selected = true;
    }

    @Override
    public void bindViews() {
        // Must run first because the adapter created below takes iconItems.
        initData();
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_onekeyiconsel);
        String strTitle = ResourceUtils.getString(R.string.onekey_edit_scene_icon_title);
        String strFinish = ResourceUtils.getString(R.string.str_gobal_finish);
        titlebar.showBackTitleAndRightText(strTitle,strFinish);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        // Only the finish button stores the icon; back closes without changing the
                        // scene.
                        scene.icon = SceneIcon.getSceneIcon(selectedIndex).getSceneIcon();
                        finish();
                        break;
                }
                finish();
            }
        });
        iconRecyclerView = (RecyclerView) findViewById(R.id.gv_onekeyiconsel);
        int spacing = ResourceUtils.getDimen(R.dimen.public_line_select);
        iconAdapter = new SceneIconAdapter(this, iconItems, spacing);
        iconRecyclerView.setAdapter(iconAdapter);
        // Runs after the adapter exists, since it sets the adapter's listener.
        initRecyclerView();
    }

}
