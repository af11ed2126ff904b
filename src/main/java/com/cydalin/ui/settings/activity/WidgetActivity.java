/*
 * Edits the home widget settings: whether the widget is shown, and an ordered list of devices and
 * scenes that can be reordered by dragging. The add buttons first store the current order, then
 * open the selection screen with request code 2020. onActivityResult rebuilds the list from the
 * returned ids. Save stores the toggle and the ids. Back writes back the id string read when the
 * screen opened, which undoes the store made on add.
 */
package com.cydalin.ui.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.doorlock.notify.LockNotifyManager;
import com.cydalin.ui.family.apply.ZoneListAdapter;
import com.cydalin.ui.helper.FamilyWidgetSettings;
import com.cydalin.ui.view.AddHintView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.zonebatch.adapter.ItemMoveListener;
import com.cydalin.ui.zonebatch.adapter.ZoneDragCallback;

import java.util.Collections;
import java.util.List;

public class WidgetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private RelativeLayout hintLayout;
    private RecyclerView widgetList;
    private SettingItemView settingSwitch;
    private ZoneListAdapter adapter;
    /**
     * The list handed to the adapter. It is replaced on each successful selection result.
     */
    private List<Object> selectedItems;
    private AddHintView addHintView;
    /**
     * The id string read when the screen opened. onBackPressed writes it back so that the store
     * done in onClick does not last.
     */
    private String savedIdList;
    /**
     * Used to post adapter refreshes so they run after the current callback has returned.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * Moves swap the two entries in the adapter's list. For example, with three items a move from
     * 0 to 2 swaps positions 0 and 2. A move is ignored when the list is empty or the target falls
     * outside it.
     */
    private ItemTouchHelper.Callback createDragCallback() {
        ZoneDragCallback callback = new ZoneDragCallback(new ItemMoveListener() {
            @Override
            public void onItemMoved(int from, int to) {
                if (adapter == null) return;
                List<Object> controlScenes = adapter.getItems();
                if (controlScenes != null && controlScenes.size() > 0 && to < controlScenes.size() && to >= 0) {
                    Collections.swap(controlScenes, from, to);
                    adapter.notifyItemMoved(from, to);
                }
            }

            @Override
            public void onItemSelected(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // The full refresh is posted instead of called directly, so it runs after the
                // touch handling that selected the item.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        return callback;
    }

    private void initViews16() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_widget_titlebarview);
        titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.widget_title), ResourceUtils.getString(R.string.str_gobal_save));

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                    case RighttvBtn: {
                        saveAndFinish();
                        break;
                    }
                }
            }
        });

        hintLayout = (RelativeLayout) findViewById(R.id.rl_widget_hint);
        settingSwitch = (SettingItemView) findViewById(R.id.siv_widget_siwtch);

        ToggleButton toggle = settingSwitch.getSwitchToggleButton();
        // The listener is attached after setChecked, so restoring the stored state does not fire
        // onCheckedChanged or its usage report.
        toggle.setChecked(FamilyWidgetSettings.isWidgetShown());
        toggle.setOnCheckedChangeListener(this);

        widgetList = (RecyclerView) findViewById(R.id.rv_widget_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };

        // Nested scrolling is turned off while the layout manager reports that it can scroll
        // vertically.
        widgetList.setNestedScrollingEnabled(false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        widgetList.setLayoutManager(layoutManager);

        savedIdList = FamilyWidgetSettings.getWidgetCommonId();
        selectedItems = FamilyWidgetSettings.getWidgetEntries(FamilyWidgetSettings.getWidgetCommonId());
        // The same ItemTouchHelper is attached to the list and passed to the adapter.
        ItemTouchHelper helper = new ItemTouchHelper(createDragCallback());
        helper.attachToRecyclerView(widgetList); //RecyclerView做drag
        adapter = new ZoneListAdapter(this, selectedItems, helper);
        widgetList.setAdapter(adapter);

        addHintView = (AddHintView) findViewById(R.id.add_widget_add);
        ImageView addImg = (ImageView) findViewById(R.id.iv_widget_add);
        addHintView.setOnClickListener(this);
        addImg.setOnClickListener(this);

        setListVisible(FamilyWidgetSettings.isWidgetShown());
        // The add hint appears only when there is nothing selected.
        setAddVisible(ListUtils.isEmpty(selectedItems));
    }

    /**
     * The initialized mark and the toggle state are saved before the size check. With five items
     * the error is shown and the screen stays open, but those two values are already stored. When
     * the widget is hidden or has no items, an empty id string is saved. LockNotifyManager is
     * reloaded before finishing.
     */
    private void saveAndFinish() {
        FamilyWidgetSettings.setWidgetInitialized();
        FamilyWidgetSettings.setWidgetShown(settingSwitch.getSwitchToggleButton().isChecked());

        if (FamilyWidgetSettings.isWidgetShown()) {
            if (selectedItems != null && !selectedItems.isEmpty()) {
                if (selectedItems.size() > 4) {
                    showMessage(R.string.widget_add_err);
                    return;
                } else {
                    saveSelection(selectedItems);
                }
            } else {
                FamilyWidgetSettings.saveWidgetIds("");
            }
        } else {
            FamilyWidgetSettings.saveWidgetIds("");
        }
        LockNotifyManager.getInstance().reload();
        finish();
    }

    private void setListVisible(boolean visiable) {
        hintLayout.setVisibility(visiable ? View.VISIBLE : View.GONE);
        widgetList.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    /**
     * Joins the ids of DeviceBase and ControlScene entries, skips any other type, and removes the
     * trailing comma. For example, device "d1" followed by scene "s2" gives "d1,s2".
     */
    private void saveSelection(List<Object> data) {
        if (data == null || data.isEmpty()) {
            FamilyWidgetSettings.saveWidgetIds("");
        } else {
            StringBuffer dataIds = new StringBuffer();
            for (Object d : data) {
                if (d instanceof DeviceBase) {
                    dataIds.append(((DeviceBase) d).id);
                    dataIds.append(",");
                }

                if (d instanceof ControlScene) {
                    dataIds.append(((ControlScene) d).sceneId);
                    dataIds.append(",");
                }
            }

            //去逗号
            dataIds.delete(dataIds.length() - 1, dataIds.length());
            FamilyWidgetSettings.saveWidgetIds(dataIds.toString().trim());
        }
    }

    public void setAddVisible(boolean visiable) {
        addHintView.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }


    /**
     * 获取当前选择的 id 列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // The ids come from the "common_id_list" extra set by the selection screen. The list
            // is rebuilt from them and handed to the adapter.
            if (requestCode == 2020 && data != null) {
                String ids = data.getStringExtra("common_id_list");
                selectedItems = FamilyWidgetSettings.getWidgetEntries(ids);
                setAddVisible(ListUtils.isEmpty(selectedItems));
                adapter.setItems(selectedItems);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Discards the intermediate store made by onClick by writing back the ids read at startup.
        FamilyWidgetSettings.saveWidgetIds(savedIdList);
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            setListVisible(true);
        } else {
            setListVisible(false);
        }
        UsageReporter.reportAppBehavior("geren", "geren-widget", b ? "geren-widget-kaiqi" : "geren-widget-guanbi", 1, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_widget_add:
            case R.id.iv_widget_add:
                // Blocks the selection screen when more than four items are chosen, the same limit
                // saveAndFinish enforces.
                if (selectedItems != null && selectedItems.size() > 4) {
                    showMessage(R.string.widget_add_err);
                    return;
                }
                // Stores the current drag order before leaving. onActivityResult handles the
                // result returned under request code 2020.
                saveSelection(adapter.getItems());
                AppNavigator.openWidgetSelect(this, 2020);
                break;
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        initViews16();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_widget_settings;
    }
}
