/*
 * Shows one zone in a SettingItemView row, with its display name and its device and scene counts.
 * A tap opens the zone's detail screen. A long press opens ZoneEditPopup, an inner menu for
 * renaming or deleting, but only for the family head on a zone that is not fixed. The popup is
 * created once and reads the holder's current mLocationInfo and loading dialog when an item is
 * chosen, so after a rebind it acts on the newly bound zone.
 */
package com.cydalin.ui.zone.holder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.dialog.ModifyNameDialog;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.zonebatch.ZoneFrequencyCache;
import app.component.AppServices;

import java.util.List;

public class ZoneManageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "ZoneManageListItem";

    /**
     * Used for navigation and toasts; the long-press path also casts it to Activity.
     */
    private Context mContext;

    /**
     * Created only when the context is an Activity, so it can be null.
     */
    private LoadingDialog mProgressUtil;
    private ZoneGroup mLocationInfo;
    private SettingItemView settingItemView;

    private ZoneEditPopup mZoneEditPopwindow;

    /**
     * The item view must be a SettingItemView; the title is capped at ten ems on one line and
     * ellipsized at the end.
     */
    public ZoneManageViewHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        if (context instanceof Activity) {
            mProgressUtil = new LoadingDialog((Activity) context);
        }
        settingItemView = (SettingItemView) itemView;
        settingItemView.getTitleTextView().setMaxEms(10);
        settingItemView.getTitleTextView().setSingleLine();
        settingItemView.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        settingItemView.setOnClickListener(this);
        settingItemView.setOnLongClickListener(this);

    }

    // 返回一个数组，包括设备数量和场景数量
    private int[] getDeviceSceneCount() {
        // A null list from either service call counts as 0, so 3 devices and a null scene list
        // give {3, 0}.
        int[] temp = new int[2];
        List<DeviceBase> deviceList = AppServices.getFamilyDeviceService().getZoneDevices(mLocationInfo);
        List<ControlScene> controlScenes = AppServices.getFamilyDeviceService()
                .getZoneScenes(mLocationInfo);
        if (deviceList != null) {
            temp[0] = deviceList.size();
        } else {
            temp[0] = 0;
        }
        if (controlScenes != null) {
            temp[1] = controlScenes.size();
        } else {
            temp[1] = 0;
        }
        return temp;
    }

    /**
     * Counts are recomputed from the service on every bind and formatted into
     * zone_manage_item_detail, devices first and scenes second; islast hides the divider.
     */
    public void bind(ZoneGroup info, boolean islast) {
        mLocationInfo = info;
        settingItemView.getTitleTextView().setText(RoomUtils.getGroupDisplayName(mLocationInfo));
        int[] deviceSceneCount = getDeviceSceneCount();
        int deviceNum = deviceSceneCount[0];
        int ruleNum = deviceSceneCount[1];
        settingItemView.getContentTextView().setVisibility(View.VISIBLE);
        settingItemView.getContentTextView().setText(ResourceUtils.getFormattedString(
                R.string.zone_manage_item_detail, deviceNum, ruleNum));
        if (islast) {
            settingItemView.setItemLine(false);
        } else {
            settingItemView.setItemLine(true);
        }
    }

    @Override
    public void onClick(View v) {
        // When no zone is bound yet, -1 is passed as the group id.
        AppNavigator.openGroupDetail(mContext, mLocationInfo == null ? -1 : mLocationInfo.groupId);
    }

    @Override
    public boolean onLongClick(View v) {
        // For other users and for fixed zones nothing opens, yet the press is still consumed by
        // returning true.
        if (FamilyStorage.isFamilyHead() && !AppServices.getFamilyDeviceService().isFixedZone(mLocationInfo)) {
            if (mZoneEditPopwindow == null) {
                // Requires mContext to be an Activity, or the cast throws ClassCastException.
                mZoneEditPopwindow = new ZoneEditPopup((Activity) mContext);
            }
            mZoneEditPopwindow.showAtBottom(v);
        }
        return true;
    }

    /**
     * Non-static inner class, so its actions use the enclosing holder's zone, context and loading
     * dialog.
     */
    public class ZoneEditPopup extends BottomListPopupWindow {
        public ZoneEditPopup(Activity context) {
            super(context);
            initMenu();
        }

        private void initMenu() {
            setData(mActivity.getResources().getStringArray(R.array.zone_manager_edit_list));
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 renames and position 1 deletes after confirmation; the menu
                    // closes after any item is chosen.
                    switch (position) {
                        case 0: // edit name
                            toEditName();
                            break;
                        case 1:
                            // delete
                            showDelZoneDialog();
                            break;
                    }
                    dismiss();
                }
            });
        }

        private void showDelZoneDialog() {
            final CustomDialog mCustomDialog = new CustomDialog(mActivity);
            mCustomDialog.setTitle(ResourceUtils.getString(R.string.common_dialog_title));
            mCustomDialog.setContentText(ResourceUtils.getString(R.string.room_manager_delete_hint));
            mCustomDialog.setButtonTexts(R.string.str_gobal_cancel, R.string.str_gobal_ok);
            mCustomDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    // Only the right (OK) button deletes; both buttons close the dialog.
                    if (buttonType == CustomDialog.ButtonType.rightButton) {
                        toDelete();
                    }
                    dialog.dismiss();
                }
            });
            mCustomDialog.show();
        }

        private void toDelete() {
            // Loading is shown and dismissed only when a loading dialog exists.
            if (mProgressUtil != null) {
                mProgressUtil.showLoading(ResourceUtils.getString(R.string.zone_manager_delete_loading));
            }
            AppServices.getFamilyDeviceService().deleteZone(mLocationInfo, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int eventcode, Boolean result) {
                    if (mProgressUtil != null) {
                        mProgressUtil.dismissLoading();
                    }

                    // Code 200 also removes the zone's ZoneFrequencyCache entry, keyed by its
                    // group id as a string. Code 406 shows its own failure hint, and any other
                    // code shows the generic failure message.
                    if (eventcode == 200) {
                        ZoneFrequencyCache.getInstance().removeEntry(String.valueOf(mLocationInfo.groupId));
                        ToastUtil.showShort(mContext, R.string.zone_manager_delete_suc);
                    } else if (eventcode == 406) {
                        ToastUtil.showShort(mContext, R.string.zone_manage_item_del_fail_hint);
                    } else {
                        ToastUtil.showShort(mContext, R.string.zone_manager_delete_fail);
                    }
                }
            });
        }

        private void toEditName() {
            // Opens prefilled with the zone's current display name; mActivity must be a
            // BaseActivity or the cast throws.
            final ModifyNameDialog dialog = new ModifyNameDialog((BaseActivity) mActivity,
                    ResourceUtils.getString(R.string.room_modify_name_title),
                    RoomUtils.getGroupDisplayName(mLocationInfo), "", 10);
            dialog.setListener(new ModifyNameDialog.ModifyListener() {
                @Override
                public void onModify(String houseName) {
                    // An empty name only shows a message and keeps the dialog open. A successful
                    // rename closes it with cancel, and a failed one leaves it open for another
                    // try.
                    if (StringUtils.isEmpty(houseName)) {
                        mProgressUtil.showMessage(ResourceUtils.getString(R.string.room_detail_name_empty));
                    } else {
                        mProgressUtil.showLoading(ResourceUtils.getString(R.string.room_modify_name_ing));
                        AppServices.getFamilyDeviceService().renameZone(mLocationInfo, houseName,
                                new ResultCallback<ZoneGroup>() {
                                    @Override
                                    public void onResultCallback(int code, ZoneGroup data) {
                                        mProgressUtil.dismissLoading();
                                        if (code == 200) {
                                            mProgressUtil.showMessage(ResourceUtils.getString(R.string.room_modify_name_succ));
                                            dialog.cancel();
                                        } else {
                                            mProgressUtil.showMessage(ResourceUtils.getString(R.string.room_modify_name_failed));
                                        }
                                    }
                                });
                    }
                }
            });
            dialog.show();
        }
    }
}
