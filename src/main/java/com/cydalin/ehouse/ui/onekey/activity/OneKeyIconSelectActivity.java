/*
 * Presents an icon grid for the scene that SceneManager reports as current. The screen builds one
 * IconItem per icon name from SceneHelper and marks the scene's present icon as selected.
 * IconAdapter shows the grid, while IconItemClickListener and IconTitleCallback handle taps and
 * completion, sharing this activity's iconItems and selectedIndex.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.widget.GridView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.manager.SceneManager;
import com.cydalin.business.scene.util.SceneHelper;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.onekey.adapter.IconAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 情景图标设置界面
 */
public class OneKeyIconSelectActivity extends BaseActivity {

    private CustomTitlebar titleBar;
    private GridView iconGrid;

    IconAdapter iconAdapter;
    /**
     * Holds one entry per icon name, in the same order as SceneHelper's list.
     */
    List<IconItem> iconItems;

    ControlScene scene;
    /**
     * Index into iconItems of the highlighted icon; 0 when the scene has no icon.
     */
    int selectedIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_icon_select;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // Must run before the adapter is built, because the adapter is given iconItems.
        loadItems();

        titleBar = (CustomTitlebar)findViewById(R.id.icon_select_header);
        titleBar.showBackAndRightText("返回", "完成");
        titleBar.setButtonOnClickCallback(new IconTitleCallback(this));

        iconGrid = (GridView)findViewById(R.id.icon_gridview);
        iconAdapter = new IconAdapter(OneKeyIconSelectActivity.this, iconItems);
        iconGrid.setAdapter(iconAdapter);
        iconGrid.setOnItemClickListener(new IconItemClickListener(this));
    }

    private void loadItems() {
        scene = SceneManager.getInstance().getCurrentScene();
        int iconCount = SceneHelper.getIconNames().size();

        iconItems = new ArrayList<IconItem>();
        // Items are appended in index order, e.g. with 3 icon names the items sit at positions 0,
        // 1 and 2.
        for(int i = 0; i < iconCount; i++) {
            iconItems.add(i, new IconItem(this));
        }

        markSelected();
    }

    private void markSelected() {
        // Requires a current scene; a null scene fails here.
        String iconName = scene.icon;
        // A null or empty icon name falls back to the first icon.
        if (StringUtils.isEmpty(iconName)) {
            this.selectedIndex = 0;
        } else {
            selectedIndex = SceneHelper.getIconIndex(iconName);
        }

        // getIconIndex must return a value from 0 to iconCount - 1, otherwise get throws.
        iconItems.get(selectedIndex).selected = true;
    }
}
