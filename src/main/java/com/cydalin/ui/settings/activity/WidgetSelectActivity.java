/*
 * Hosts a ZoneBatchBindFragment for picking devices and scenes and returns the choice as a
 * comma-joined id string. The fragment reports each selection through onDataCollected. On back,
 * the activity finishes without a result if nothing was reported. Otherwise it returns RESULT_OK
 * with the ids in "common_id_list", which WidgetActivity reads in onActivityResult.
 */
package com.cydalin.ui.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zonebatch.view.ZoneBatchBindFragment;

import java.util.List;

public class WidgetSelectActivity extends BaseActivity implements ZoneBatchBindFragment.Callback {

    /**
     * Holds the fragment's lists under the keys "dev_list" and "scene_list".
     */
    private ArrayMap<String, List> selectionData;
    /**
     * Becomes true once the fragment has reported, and decides whether back returns a result.
     */
    private boolean callbackReceived;

    /**
     * Device ids come first, then scene ids. For example, devices d1 and d2 with scene s1 give
     * "d1,d2,s1". When both lists are null or empty, a null extra is returned.
     */
    private void returnSelection() {
        StringBuffer dataIds = new StringBuffer();
        List<DeviceBase> devices = selectionData.get("dev_list");
        List<ControlScene> scenes = selectionData.get("scene_list");
        if ((devices != null && !devices.isEmpty()) || (scenes != null && !scenes.isEmpty())) {

            if (devices != null)
            for (DeviceBase device : devices) {
                dataIds.append(device.id);
                dataIds.append(",");
            }

            if (scenes != null)
            for (ControlScene scene : scenes) {
                dataIds.append(scene.sceneId);
                dataIds.append(",");
            }

            //去逗号
            dataIds.delete(dataIds.length() - 1, dataIds.length());
            returnResult(dataIds.toString().trim());
        } else {
            returnResult(null);
        }
    }

    private void returnResult(String ids) {
        Intent data = new Intent();
        data.putExtra("common_id_list", ids);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onDataCollected(boolean needChangeZone, ArrayMap<String, List> selectMaps) {
        // Each report replaces the previous map rather than merging with it.
        callbackReceived = true;
        selectionData = selectMaps;
    }

    @Override
    public void onBackPressed() {
        if (!callbackReceived) {
            // Without a report the activity finishes with no result set, so the caller's RESULT_OK
            // branch is not taken.
            finish();
        } else {
            returnSelection();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_widget_titlebar);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.widget_select_title));

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                }
            }
        });

        ZoneBatchBindFragment fragment = ZoneBatchBindFragment.newInstance(-1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_widget_select_content, fragment);
        transaction.commit();
        // commit only schedules the add, so the listener and the preselected flag are set on the
        // fragment before it is attached.
        fragment.setListener((ZoneBatchBindFragment.Callback) this);
        fragment.setPreselected(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_widget_select;
    }
}
