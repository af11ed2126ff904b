/*
 * Hosts the album list for one IPC device. It resolves the device from the deviceId extra, sets up
 * the title bar, select-all label, delete button and selection counter, and forwards edit actions
 * to an AlbumEditor held in presenter. Edit mode is entered from the title bar's edit icon, only
 * by the family head and only while the editor reports idle. It is left through the title bar's
 * text button or exitEditMode. The editor calls back through AlbumListView and updateSelectCount
 * to keep the label and the count in step.
 */
package com.cydalin.ui.ipc.album.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * IPC相册列表
 */
public class AlbumListActivity extends BaseActivity implements AlbumListView {
    protected CustomTitlebar titlebar;
    private RelativeLayout editLayout;
    private TextView selectAllText;
    private TextView deleteButton;
    /**
     * 设备ID
     */
    protected String deviceId;
    protected BaseIPC device;

    private Context context;
    private TextView selectCountText;
    /**
     * Receives every edit action; each call is skipped while this is null.
     */
    protected AlbumEditor presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipcalbum;
    }

    /**
     * 读取设备ID并校验设备,无效时关闭页面
     */
    private void readDeviceFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
            DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
            if ((device instanceof BaseIPC)) {
                this.device = (BaseIPC) device;
            }
        }
        SpLogger.logDebug("WsIPCAlbumListActivity", "deviceId" + this.deviceId);
        // An empty id, or a device that is not a BaseIPC, leads to a toast and closes the page.
        if (StringUtils.isEmpty(this.deviceId) || this.device == null) {
            ToastUtil.showShort(this, ResourceUtils.getString(R.string.playback_list_invalid_dev));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // The device is resolved before super.onCreate runs, ahead of any setup the base class
        // does.
        readDeviceFromIntent();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindViews() {
        ViewGroup layout_edit_content = findViewById(R.id.layout_edit_content);
        titlebar = findViewById(R.id.tb_photoalbum_titlebar);
        // 有编辑权限时显示编辑按钮
        if (FamilyStorage.isFamilyHead() && device.canEditAlbum()) {
            titlebar.showBackTitleAndRightIcon(getString(R.string.album_dev_list), R.drawable.global_icon_edit_selector);
        } else {
            titlebar.showBackAndTitle(getString(R.string.album_dev_list));
        }
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        AlbumListActivity.this.finish();
                        break;
                    case RightimgBtn:
                        // Family status is checked again at tap time, and edit mode starts only
                        // when the editor is not refreshing, loading or showing the empty page.
                        if (FamilyStorage.isFamilyHead()) {
                            AlbumEditor presenter = AlbumListActivity.this.presenter;
                            if (presenter != null && presenter.isIdle()) {
                                setEditMode(true);
                            }
                        } else {
                            ToastUtil.showLong(context, R.string.not_header_modify_scene);
                        }
                        break;
                    // The right text button is shown only in edit mode, where it reads as cancel.
                    case RighttvBtn:
                        setEditMode(false);
                        break;
                }
            }
        });
        editLayout = findViewById(R.id.rl_photoalbum_edit);
        selectAllText = findViewById(R.id.tv_photoalbum_selectall);
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断选择按钮的状态
                boolean select = getString(R.string.album_list_select_all).equals(selectAllText.getText());
                AlbumEditor presenter = AlbumListActivity.this.presenter;
                if (presenter != null) {
                    presenter.selectAll(select);
                }
            }
        });
        deleteButton = findViewById(R.id.iv_photoalbum_del);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs only from the right-hand confirm button; the left button just
                // closes the dialog.
                final CustomDialog customDialog = new CustomDialog(context);
                customDialog.setMessageRes(R.string.album_delete_tip);
                customDialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
                customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                        switch (buttonType) {
                            case leftButton:
                                dialog.dismiss();
                                break;
                            case rightButton:
                                AlbumEditor presenter = AlbumListActivity.this.presenter;
                                if (presenter != null) {
                                    presenter.deleteSelected();
                                }
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                customDialog.show();
            }
        });
        selectCountText = (TextView) findViewById(R.id.tv_select_count);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    public void setEditMode(boolean editMode) {
        // Non-heads never change mode, so exitEditMode also does nothing for them.
        if (!FamilyStorage.isFamilyHead()) {
            return;
        }
        editLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (editMode) {
            titlebar.showBackTitleAndRightText(getString(R.string.album_dev_list), getString(R.string.album_list_edit_cancel));
        } else {
            titlebar.showBackTitleAndRightIcon(getString(R.string.album_dev_list), R.drawable.global_icon_edit_selector);
        }
        AlbumEditor presenter = AlbumListActivity.this.presenter;
        if (presenter != null) {
            presenter.setEditing(editMode);
        }
        // Entering resets the label to select-all; leaving clears every selection after the editor
        // has already left edit mode.
        if (editMode) {
            selectAllText.setText(getString(R.string.album_list_select_all));
        } else {
            if (presenter != null) {
                presenter.updateSelection(false);
            }
        }
    }


    @Override
    public void setSelectAllState(boolean isSelected) {
        // True shows the cancel-select text, which the select-all click handler reads as a request
        // to deselect.
        selectAllText.setText(getString(isSelected ? R.string.album_list_cancel_select : R.string.album_list_select_all));
    }

    @Override
    public void exitEditMode() {
        setEditMode(false);
    }

    /**
     * 更新选中的个数：选中 x个
     */
    public void updateSelectCount(int size) {
        // The count fills the select hint format, e.g. 3 yields the hint text for three selected.
        selectCountText.setText(ResourceUtils.formatString(R.string.playback_title_select_hint, size));

    }
}
