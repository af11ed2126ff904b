/*
 * Screen where the user picks which recognised faces trigger push messages for a camera's
 * motion-detect or hover-alert events. The intent's "from_type" chooses between those two
 * settings, and the same value is matched against attribute names in device updates. Devices
 * reporting isSupportIpcMdb keep a list of integers: 0 for stranger, 1 for family, and face
 * category ids, with one extra row per category. Other devices keep a single value, 1 for stranger
 * and 2 for family. The checkboxes are filled by refreshChecks after loading, after any device
 * attribute update, and after a failed save.
 */
package com.cydalin.ui.mdb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.base.BasePresenter;

import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 摄像头-移动侦测&悬停告警的人脸消息推送设置
 */
public class MdbFaceRecogMsgActivity extends BaseActivity implements MonitorHost.NamedAttributeListener, View.OnClickListener {

    private SettingItemView familyView;
    private SettingItemView strangerView;
    private MdbIpcDevice camera;

    private LoadingDialog loadingDialog;
    /**
     * Rows come from the face category cache, or from a fetch when that cache is null or empty;
     * only filled when the device supports isSupportIpcMdb.
     */
    private List<FaceCategoryInfo> categories;
    private LinearLayout categoryLayout;
    // stranger, family, then the face category ids
    private int[] pushTypeValues = new int[]{0, 1, 100, 101, 102, 103, 104};

    /**
     * Keyed by category id, so a category with a repeated id replaces the earlier row in this map.
     * HashMap order decides the order of ids in a saved list, not the on-screen order.
     */
    private Map<Integer, SettingItemView> categoryViews = new HashMap<>();
    /**
     * Either "HoverAlert" or anything else, which means motion detect; also the attribute name
     * watched in onNamedAttributes.
     */
    private String fromType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_facerecog_msg;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private CustomTitlebar titleBar;

    @Override
    public void bindViews() {
        titleBar = (CustomTitlebar) findView(R.id.tb_fd_msg);
        titleBar.showBackTitleAndRightText(ResourceUtils.getString(R.string.facerecog_msg_push_title), ResourceUtils.getString(R.string.str_gobal_save));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btnType, View view) {
                if (btnType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (btnType == CustomTitlebar.ButtonType.RighttvBtn) {
                    saveSimpleSettings();
                }
            }
        });

        familyView = (SettingItemView) findView(R.id.siv_fdmsg_family);
        familyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                familyView.setCheck(!familyView.getCheck());
            }
        });
        strangerView = (SettingItemView) findView(R.id.siv_fdmsg_stranger);
        strangerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strangerView.setCheck(!strangerView.getCheck());
            }
        });

        categoryLayout = findViewById(R.id.libry_layout);
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Builds one checkable row per category in categories and registers it in categoryViews. Each
     * row starts unchecked until refreshChecks runs.
     */
    private void addCategoryViews() {
        for (FaceCategoryInfo faceCategoryInfo : categories) {
            SettingItemView itemView = new SettingItemView(this, 2);
            categoryLayout.addView(itemView);
            categoryViews.put(faceCategoryInfo.getId(), itemView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemView.getLayoutParams());
            // LayoutParams sizes are in pixels, so this height does not scale with screen density.
            params.height = 144;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(params);
            itemView.setTitle(getString(R.string.facerecog_msg) + faceCategoryInfo.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemView.setCheck(!itemView.getCheck());
                }
            });
        }
    }

    /**
     * Resolves the camera from the "deviceId" extra and closes the screen if it is not an
     * MdbIpcDevice. It relies on bindViews having already set categoryLayout and loadingDialog.
     */
    private void loadDeviceAndCategories() {
        String devId = getIntent().getStringExtra("deviceId");
        DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
        if (!(device instanceof MdbIpcDevice)) {
            finish();
            return;
        }

        this.camera = (MdbIpcDevice) device;

        fromType = getIntent().getStringExtra("from_type");
        // Registered only once the camera is known, so onNamedAttributes can assume camera is set;
        // onDestroy removes it.
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);

        if (!camera.isSupportIpcMdb()) {
            categoryLayout.setVisibility(View.GONE);
            refreshChecks();
            return;
        }


        categories = new ArrayList<>();
        List<FaceCategoryInfo> infos = FaceDetectManager.getInstance().getCategories();
        // With no cached categories, a fetch runs behind a loading dialog. A non-200 status, a
        // null list or an empty list adds no rows and skips refreshChecks, so the checkboxes keep
        // their layout defaults.
        if (infos == null || infos.isEmpty()) {
            loadingDialog.showLoading(getString(R.string.feedback_refresh_loading));
            FaceDetectManager.getInstance().fetchCategories(new ResultCallback<List<FaceCategoryInfo>>() {
                @Override
                public void onResultCallback(int status, List<FaceCategoryInfo> faceCategoryInfos) {
                    loadingDialog.hideLoading();
                    if (status != 200)
                        return;
                    if (faceCategoryInfos == null)
                        return;
                    if (faceCategoryInfos.isEmpty())
                        return;
                    // Clears first, so any entries already in the list are dropped before the
                    // fetched ones are added.
                    categories.clear();
                    categories.addAll(faceCategoryInfos);
                    addCategoryViews();
                    refreshChecks();
                }
            });
        } else {
            categories.addAll(infos);
            addCategoryViews();
            refreshChecks();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDeviceAndCategories();
    }

    @Override
    protected void onDestroy() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        super.onDestroy();
    }

    /**
     * Save handler for the title bar. Devices supporting isSupportIpcMdb take the list path.
     * Otherwise at least one of stranger or family must be checked, and the two are combined into
     * one value.
     */
    private void saveSimpleSettings() {
        if (camera.isSupportIpcMdb()) {
            saveCategorySettings();
            return;
        }

        if (!strangerView.getCheck() && !familyView.getCheck()) {
            ToastUtil.showShort(this, ResourceUtils.getString(R.string.facerecog_msg_push_person_limit));
            return;
        }

        // bit 1: stranger, bit 2: family
        int sum1 = strangerView.getCheck() ? 1 : 0;
        int sum2 = familyView.getCheck() ? 2 : 0;

        showLoading(ResourceUtils.getString(R.string.facerecog_msg_push_settings));
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {
                dismissLoading();
                if (code == 200) {
                    finish();
                } else {
                    ToastUtil.showShort(MdbFaceRecogMsgActivity.this, ResourceUtils.getString(R.string.facerecog_msg_push_settings_failed));
                    // Reloads the checkboxes from the camera so the screen shows the stored
                    // setting again, not the choice that failed to save.
                    refreshChecks();
                }
            }
        };
        if ("HoverAlert".equals(fromType)) {
            camera.setHoverAlertFacePush(sum1 + sum2, callback);
        } else {
            camera.setMotionDetectFacePush(sum1 + sum2, callback);
        }
    }

    /**
     * Collects 0 for stranger, 1 for family and the id of every checked category into one list,
     * then writes it to the hover-alert or motion-detect config. An empty list is refused with a
     * toast. Example: stranger plus category 102 checked gives [0, 102], with the category ids in
     * map order.
     */
    private void saveCategorySettings() {
        List<Integer> values = new ArrayList<>();

        if (strangerView.getCheck()) {
            values.add(pushTypeValues[0]);
        }

        if (familyView.getCheck()) {
            values.add(pushTypeValues[1]);
        }

        for (Map.Entry<Integer, SettingItemView> itemViewEntry : categoryViews.entrySet()) {
            int key = itemViewEntry.getKey();
            SettingItemView itemView = itemViewEntry.getValue();
            if (itemView.getCheck()) {
                values.add(key);
            }
        }

        if (values.isEmpty()) {
            ToastUtil.showShort(this, ResourceUtils.getString(R.string.facerecog_msg_push_person_limit));
            return;
        }

        showLoading(ResourceUtils.getString(R.string.facerecog_msg_push_settings));
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {
                dismissLoading();
                if (code == 200) {
                    finish();
                } else {
                    ToastUtil.showShort(MdbFaceRecogMsgActivity.this, ResourceUtils.getString(R.string.facerecog_msg_push_settings_failed));
                    refreshChecks();
                }
            }
        };
        if ("HoverAlert".equals(fromType)) {
            camera.setHoverAlertFacePushConfig(values, callback);
        } else {
            camera.setMotionDetectFacePushConfig(values, callback);
        }
    }

    @Override
    public void onNamedAttributes(DeviceMonitor dev, String connect, List<String> changed) {
        if (dev != null) {
            DeviceBase frontDevice = dev.device;
            if (frontDevice != null) {
                if (camera.id.equals(frontDevice.id)) {
                    SpLogger.logDebug("MdbFaceRecogMsgActivity", "s:" + connect);
                    if (changed != null && changed.contains(fromType)) {
                        refreshChecks();
                    }
                }
            }
        }
    }

    /**
     * Chooses between reading the category list and reading the single value, using the same
     * isSupportIpcMdb test as loading and saving.
     */
    private void refreshChecks() {
        if (camera.isSupportIpcMdb()) {
            loadCategoryChecks();
        } else {
            loadSimpleChecks();
        }
    }

    /**
     * Clears every box, then checks stranger for 0, family for 1, and any category row whose id
     * equals a value. Values matching no row are ignored. A null or empty config checks stranger
     * and family but leaves category rows unchecked. Exceptions from reading the config are only
     * logged, so the boxes may stay cleared.
     */
    private void loadCategoryChecks() {
        setAllChecked(false);
        for (Map.Entry<Integer, SettingItemView> itemViewEntry : categoryViews.entrySet()) {
            int key = itemViewEntry.getKey();
            SettingItemView itemView = itemViewEntry.getValue();
            itemView.setCheck(false);
        }

        try {
            List<Integer> values;
            if ("HoverAlert".equals(fromType)) {
                values = camera.getHoverAlertFacePushConfig();
            } else {
                values = camera.getMotionDetectFacePushConfig();
            }

            if (values == null || values.isEmpty()) {
                setAllChecked(true);
                return;
            }

            for (int i = 0; i < values.size(); i++) {
                int value = values.get(i);
                if (value == 0) {
                    strangerView.setCheck(true);
                } else if (value == 1) {
                    familyView.setCheck(true);
                } else {
                    for (Map.Entry<Integer, SettingItemView> itemViewEntry : categoryViews.entrySet()) {
                        int key = itemViewEntry.getKey();
                        SettingItemView itemView = itemViewEntry.getValue();
                        if (value == key) {
                            itemView.setCheck(true);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            SpLogger.logDebug("MdbFaceRecogMsgActivity", exception.getMessage());
        }
    }

    /**
     * 1 shows stranger only and 2 shows family only; every other value, 0 included, shows both.
     */
    private void loadSimpleChecks() {
        int alarmPush;
        if ("HoverAlert".equals(fromType)) {
            alarmPush = camera.getHoverAlertFacePush();
        } else {
            alarmPush = camera.getMotionDetectFacePush();
        }
        SpLogger.logDebug("MdbFaceRecogMsgActivity", "attrname:" + fromType + " value" + alarmPush);
        if (alarmPush == 1) {
            strangerView.setCheck(true);
            familyView.setCheck(false);
        } else if (alarmPush == 2) {
            strangerView.setCheck(false);
            familyView.setCheck(true);
        } else {
            strangerView.setCheck(true);
            familyView.setCheck(true);
        }
    }

    /**
     * Touches only the stranger and family rows; category rows are not affected.
     */
    private void setAllChecked(boolean value) {
        strangerView.setCheck(value);
        familyView.setCheck(value);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
