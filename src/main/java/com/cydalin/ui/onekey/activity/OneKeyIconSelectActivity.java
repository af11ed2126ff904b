/*
 * Lets the user choose an icon for the scene being edited, picking it from a grid. loadIcons
 * builds one OneKeyIconItem for each name SceneIconHelper returns and flags the scene's current
 * icon. It must run before initView creates the adapter, because the adapter is given that list. A
 * tap on a grid cell updates selectedIndex and the adapter's highlight. The right title button
 * writes the chosen name onto the editing scene object held by SceneConflictManager.
 */
package com.cydalin.ui.onekey.activity;

import com.cydalin.spotmau.R;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.base.BasePresenter;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.manager.SceneConflictManager;
import com.cydalin.business.scene.util.SceneIconHelper;
import com.cydalin.common.util.StringUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.adapter.OneKeyIconAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.ArrayList;
import java.util.List;

public class OneKeyIconSelectActivity extends BaseSpotmauActivity {
    private CustomTitlebar titlebar;
    OneKeyIconAdapter iconAdapter;
    private GridView iconGrid;
    List<OneKeyIconItem> icons;
    /**
     * This is a position in both the icons list and SceneIconHelper's name list; loadIcons gives
     * the two lists the same length.
     */
    int selectedIndex = 0;
    /**
     * This is the same scene object the manager returns, so assigning its icon changes the editing
     * scene directly.
     */
    ControlScene scene;

    private void loadIcons() {
        scene = SceneConflictManager.getInstance().getEditingScene();
        int total = SceneIconHelper.getIconNames().size();
        icons = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            icons.add(i, new OneKeyIconItem(this));
        }
        selectCurrentIcon();
    }

    private void selectCurrentIcon() {
        String iconStr = scene.icon;
        // A null or empty icon falls back to the first entry, position 0.
        if (StringUtils.isEmpty(iconStr)) {
            selectedIndex = 0;
        } else {
            selectedIndex = SceneIconHelper.getIconIndex(iconStr);
        }
        // Only the model flag is set here; later taps update the adapter through
        // setSelectedPosition instead.
        icons.get(selectedIndex).selected = true;
    }

    @Override
    public int getLayoutId() {
        return 2130903121;
    }

    @Override
    public void initView() {
        // Must come before the adapter is built below, because the adapter is constructed from
        // icons.
        loadIcons();
        titlebar = (CustomTitlebar) findViewById(2131362447);
        titlebar.setTitleAndRightText("联动图标", "完成");
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton button, View v) {
                switch (button) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        //保存选中的icon
                        scene.icon = SceneIconHelper.getIconNames().get(selectedIndex);
                        finish();
                        break;
                }
                finish();
            }
        });

        iconGrid = (GridView) findViewById(R.id.icon_grid);

        iconAdapter = new OneKeyIconAdapter(this, icons);
        iconGrid.setAdapter(iconAdapter);

        // 为GridView添加点击事件
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps outside the icon list leave the current selection unchanged.
                if (position < icons.size()) {
                    selectedIndex = position;
                    iconAdapter.setSelectedPosition(position);
                }
            }

        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
