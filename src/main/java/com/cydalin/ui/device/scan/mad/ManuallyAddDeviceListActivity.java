/*
 * Lists the device categories that can be added manually in a six-column grid. Tapping a category
 * opens the add flow for it, unless the category needs a central box and none is registered. In
 * that case a confirmation dialog opens the central box flow with the chosen category as the
 * target. When launched with the "from_guide" extra, the page first resets device state and shows
 * a guide tip. Leaving that page then needs confirmation and goes to MainActivity. bindViews must
 * run resetIfFromGuide before setupTipView, because the tip reads fromGuide.
 */
package com.cydalin.ui.device.scan.mad;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.scan.ScanDeviceActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.grid.GridDividerDecoration;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;
import app.component.AppServices;

public class ManuallyAddDeviceListActivity extends BaseActivity implements CategoryListAdapter.OnCategoryClickListener {
    /**
     * Set once a category or batch scan is opened; onStop then switches the tip to the standard
     * text.
     */
    private boolean scanStarted = false;
    private boolean fromGuide = false;
    private TextView tipView;


    /**
     * Order matters because getSpanSize works by position. MDB and DoorLock each take half a row,
     * IPC takes a full row and the other eleven go three to a row. That gives three full rows and
     * a last row of two.
     */
    private CategoryType categories[] = {
            CategoryType.MDB,
            CategoryType.DoorLock,
            CategoryType.IPC,
            CategoryType.CentralBox,
            CategoryType.SensorDoorContact,
            CategoryType.SensorInfrared,
            CategoryType.Curtain,
            CategoryType.Switcher,
            CategoryType.Outlet,
            CategoryType.SmartDoor,
            CategoryType.GasSensor,
            CategoryType.WaterSensor,
            CategoryType.SmokeSensor,
            CategoryType.Doorbell
    };

    private void resetIfFromGuide() {
        if (getIntent() != null) {
            fromGuide = getIntent().getBooleanExtra("from_guide", false);
            if (fromGuide) {
                // From the guide, all device centre state, family device data and queued commands
                // are cleared before the list is shown.
                DeviceCenter.getInstance().reset();
                AppServices.getFamilyDeviceService().clear();
                CommandQueue.getInstance().cancelAll();
            }
        }
    }

    private void setupRecyclerView() {
        // Six columns let one grid hold half-width (3), full-width (6) and third-width (2) cells.
        final GridLayoutManager manager = new GridLayoutManager(this, 6);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // span sizes on the 6-column grid
                switch (pos) {
                    case 0:
                    case 1:
                        return 3;
                    case 2:
                        return 6;
                    default:
                        return 2;
                }
            }
        });
        RecyclerView view = (RecyclerView) findViewById(R.id.rlv_category_list);
        view.setLayoutManager(manager);
        view.addItemDecoration(new GridDividerDecoration());
        CategoryListAdapter adapter = new CategoryListAdapter(this, categories);
        adapter.setOnCategoryClickListener(this);
        view.setAdapter(adapter);
    }

    private void setupTipView() {
        tipView = (TextView) findView(R.id.text_add_device_tip_tip);
        // The guide tip shows only when launched from the guide; otherwise the view is hidden.
        tipView.setText(fromGuide ? R.string.add_device_guild_tip : R.string.add_device_tip);
        tipView.setVisibility(fromGuide ? View.VISIBLE : View.GONE);
    }

    private void setupTitlebar() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
        titlebar.showTitleAndRightImage(ResourceUtils.getString(R.string.adddevice_title), R.drawable.select_batch_add_dev);
        titlebar.setBottomLineVisibility(true);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View v) {
                switch (buttontype) {
                    case LeftimgBtn:
                        exitPage();
                        break;
                    case RightimgBtn:
                        // The right image opens batch scanning and reports the action through
                        // UsageReporter.
                        scanStarted = true;
                        final Intent intent = new Intent(ManuallyAddDeviceListActivity.this, ScanDeviceActivity.class);
                        startActivity(intent);
                        UsageReporter.reportAppBehavior("shebei-tianjia",
                                "shebei-tianjia-sy",
                                "shebei-tianjia-pl",
                                1, null);
                        break;
                }
            }
        });
    }

    private void exitPage() {
        // From the guide, leaving needs confirmation and lands on MainActivity rather than
        // returning to the guide; otherwise the page just closes.
        if (fromGuide) {
            showConfirmDialog(R.string.add_device_quit_tip, new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(ManuallyAddDeviceListActivity.this, MainActivity.class));
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * The listed categories never need a central box. Any other category needs one only when
     * DeviceCenter holds no CBox device. For example, Curtain with zero CBox devices returns true,
     * while IPC returns false regardless.
     */
    private boolean needsCentralBox(CategoryType target) {
        switch (target) {
            case CentralBox:
            case IPC:
            case MDB:
            case Doorbell:
            case DoorbellYW:
            case DoorLock:
            case DoorLockYW:
            case SmartDoor:
                return false;
        }
        return DeviceCenter.getInstance().getDevicesByClass(CBox.class).size() <= 0;

    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the text changes here; the tip's visibility set in setupTipView is kept.
        if (scanStarted) {
            tipView.setText(R.string.add_device_tip);
        }
    }

    @Override
    public void bindViews() {
        resetIfFromGuide();
        setupTitlebar();
        setupTipView();
        setupRecyclerView();
    }

    /**
     * The left button only dismisses the dialog. The right button runs the action and then
     * dismisses it, so the action may start an activity while the dialog is still showing.
     */
    private void showConfirmDialog(int msgId, final Runnable action) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setMessageRes(msgId);
        dialog.setButtonTextRes(R.string.btn_cancle, R.string.btn_ok);
        dialog.setButtonCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case leftButton:
                        dialog.dismiss();
                        break;
                    case rightButton:
                        action.run();
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onCategoryClick(final CategoryType category) {
        scanStarted = true;
        boolean processed = false;
        // processed makes the two paths exclusive. A category needing a central box waits for the
        // dialog, and otherwise the add flow opens with the category as both source and target.
        if (needsCentralBox(category)) {
            processed = true;
            showConfirmDialog(R.string.add_dev_check_no_cbox_tips, new Runnable() {
                @Override
                public void run() {
                    AppNavigator.openAddDevice(ManuallyAddDeviceListActivity.this, CategoryType.CentralBox, category);
                }
            });
        }
        if (!processed) AppNavigator.openAddDevice(this, category, category);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manually_add_device;
    }

}
