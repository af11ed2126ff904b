/*
 * Edits one family member's remote-unlock setting for each door device and saves it when the user
 * taps save. The list comes from the "dev_pri" intent extra, or from the device service when that
 * extra is missing or empty. showPrivileges trims the list to devices that support the setting
 * before handing it to the expandable list. On save, each checked state from PrivilegeAdapter is
 * paired with the device at the same index in privilegeList, so both must keep the same order.
 * hintText shows empty or error messages and is clickable only after a failed load, when a tap
 * retries.
 */
package com.cydalin.ui.settings.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.cloud.bean.MemberPrivilegeInfo;
import com.cydalin.spotmau.coredev.cloud.bean.PrivilegeUpdateReq;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.family.apply.PrivilegeAdapter;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;

/**
 * 家庭-设置成员管理-设置成员开关权限
 *
 */
public class FamilyDevPrivilegeActivity extends BaseActivity {

    private TextView hintText;
    private ExpandableListView expandableList;
    private PrivilegeAdapter privilegeAdapter;
    /**
     * Same object the adapter shows after showPrivileges; savePrivileges reads device ids from it
     * by index.
     */
    private ArrayList<MemberPrivilegeInfo> privilegeList;
    /**
     * Member whose settings are edited, from the "userId" extra; stays 0 when the extra is
     * missing.
     */
    private int userId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_dev_privilege;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findView(R.id.tb_family_dev_pri_titlebar);
        titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.family_dev_pri_title), ResourceUtils.getString(R.string.str_gobal_save));

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;

                    case RighttvBtn:
                        savePrivileges();
                        break;

                    default:
                        break;
                }
            }
        });
        hintText = (TextView) findView(R.id.tv_family_dev_pri_try);
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPrivileges();
            }
        });
        expandableList = (ExpandableListView) findView(R.id.lv_family_dev_pri_list);
        privilegeAdapter = new PrivilegeAdapter();
        // Hides the default expand arrow; the groups are kept expanded in showPrivileges.
        expandableList.setGroupIndicator(null);
        expandableList.setAdapter(privilegeAdapter);
        if (getIntent() != null) {
            // A missing extra gives null here, which routes to loadPrivileges below.
            privilegeList = (ArrayList<MemberPrivilegeInfo>) getIntent().getSerializableExtra("dev_pri");
            userId = getIntent().getIntExtra("userId", 0);
        }
        if (privilegeList != null && !privilegeList.isEmpty()) {
            showPrivileges(privilegeList);
        } else {
            loadPrivileges();
        }
    }

    /**
     * Also the retry action of hintText; each call shows a loading indicator that the callback
     * dismisses.
     */
    private void loadPrivileges() {
        showLoading(ResourceUtils.getString(R.string.familymem_dev_pri_loading));
        AppServices.getDeviceService().getMemberPrivileges(FamilyStorage.isFamilyHead(), FamilyStorage.getFamilyId(), userId,
                new ResultCallback<ArrayList<MemberPrivilegeInfo>>() {
            @Override
            public void onResultCallback(int i, ArrayList<MemberPrivilegeInfo> memberPrivilegeInfos) {
                dismissLoading();
                // Status 200 with an empty or null list shows a non-clickable empty message;
                // status 200 with entries shows the list; any other status shows an error that can
                // be tapped to retry.
                if (200 == i && memberPrivilegeInfos != null) {
                    if (memberPrivilegeInfos.isEmpty()) {
                        // 没有可设置权限的设备
                        hintText.setText(ResourceUtils.getString(R.string.familymem_dev_pri_empty));
                        hintText.setVisibility(View.VISIBLE);
                        expandableList.setVisibility(View.GONE);
                        hintText.setClickable(false);
                    } else {
                        hintText.setVisibility(View.GONE);
                        expandableList.setVisibility(View.VISIBLE);
                        showPrivileges(memberPrivilegeInfos);
                    }
                } else if (200 == i) {
                    // 没有可设置权限的设备
                    hintText.setText(ResourceUtils.getString(R.string.familymem_dev_pri_empty));
                    hintText.setVisibility(View.VISIBLE);
                    expandableList.setVisibility(View.GONE);
                    hintText.setClickable(false);

                } else {
                    // 请求失败，可点击重试
                    hintText.setText(ResourceUtils.getString(R.string.familymem_dev_pri_err));
                    hintText.setVisibility(View.VISIBLE);
                    expandableList.setVisibility(View.GONE);
                    hintText.setClickable(true);
                }
            }
        });
    }

    private void savePrivileges() {
        showLoading(ResourceUtils.getString(R.string.familymem_dev_pri_saveing));
        boolean[] states = privilegeAdapter.getCheckedStates();
        // Sends an entry for every device, changed or not: value 1 for checked and 0 for
        // unchecked, all under privilege "remote_unlock".
        ArrayList<PrivilegeUpdateReq> changedList = new ArrayList<>(states.length);
        for (int i = 0; i < states.length; i++) {
            PrivilegeUpdateReq value = new PrivilegeUpdateReq();
            // Relies on states[i] and privilegeList.get(i) describing the same device.
            value.device_id = privilegeList.get(i).device_id;
            value.value = states[i] ? 1 : 0;
            value.privilege_id = "remote_unlock";
            changedList.add(value);

        }
        AppServices.getDeviceService().setMemberPrivileges(FamilyStorage.getFamilyId(), userId, changedList, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean aBoolean) {
                dismissLoading();
                // The screen closes only when the status is 200 and the result is true; otherwise
                // it stays open so the user can save again.
                if (200 == i && aBoolean) {
                   showMessage(R.string.familymem_dev_pri_save_suc);
                    finish();
                } else {
                    showMessage(R.string.familymem_dev_pri_save_err);
                }
            }
        });
    }

    private void showPrivileges(ArrayList<MemberPrivilegeInfo> list) {
        // The list is filtered in place, so list and privilegeList are the same object and the
        // adapter receives the filtered entries.
        privilegeList = list;
        // Walks backward so a removal doesn't shift entries not yet checked. An entry is kept only
        // if its device is a SmartDoorDevice, or a DoorLock whose isSupportIgnoreLockId is true. A
        // device id unknown to DeviceCenter yields null, which fails both checks, so that entry is
        // removed.
        for (int i = privilegeList.size() - 1; i >= 0; i--) {
            MemberPrivilegeInfo info = privilegeList.get(i);
            DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(info.device_id);
            if (!(deviceBase instanceof SmartDoorDevice) && !(deviceBase instanceof DoorLock && ((DoorLock) deviceBase).isSupportIgnoreLockId())) {
                privilegeList.remove(info);
            }
        }
        privilegeAdapter.setMembers(list);
        // Only the empty case changes visibility here; otherwise the caller's visibility settings
        // stand.
        if (privilegeList.isEmpty()) {
            // 没有可设置权限的设备
            hintText.setText(ResourceUtils.getString(R.string.familymem_dev_pri_empty));
            hintText.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
            hintText.setClickable(false);
        }
        for (int i = 0; i < privilegeAdapter.getGroupCount(); i++) {
            expandableList.expandGroup(i);
        }
        // Consuming every group click keeps the groups from collapsing.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }
}
