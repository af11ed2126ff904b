/*
 * Shows one zone member in a SettingItemView row and lets the user change that member's role or
 * remove them from the zone. bind fills in the name, contact, avatar and a manager or member
 * label, looking these up through the zone id given at construction. A tap and a long press each
 * open a bottom menu that is built on first use. The chosen action reads the zone's bind-user
 * list, edits the entry whose id equals the member's userId, and sends the whole list to
 * createChildZone, then reports the result code through the loading dialog.
 */
package com.cydalin.ui.zone.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.zone.bean.ZoneBindUser;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.zone.bean.ZoneMember;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;
import app.component.AppServices;

import java.util.List;

/**
 * Row for one member of a zone. A tap opens the role menu and a long press opens the delete menu;
 * both send the zone's whole bind-user list back through createChildZone.
 */
public class GroupMemberViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
    /**
     * Used for the menus, dialogs and image loading; only the three-argument constructor sets it.
     */
    private Activity mActivity;
    private LoadingDialog mProgressUtil;
    public ZoneMember mGroupMember;
    private SettingItemView settingItemView;
    private ImageOptions option = new ImageOptions.Builder()
            .placeholder(R.drawable.ic_proflie_default) // 加载成功之前占位图
            .fallback(R.drawable.ic_proflie_default) // 设置Url为Null的默认图
            .error(R.drawable.ic_proflie_default) // 设置加载失败的默认图
            .radius(ResourceUtils.getDimen(R.dimen.public_radius_full)).build();
    /**
     * Both menus are created lazily and reused across rebinds, so their listeners act on whichever
     * member is bound when an item is chosen.
     */
    private BottomListPopupWindow mDelWindow;
    private BottomListPopupWindow mMemberWindow;
    /**
     * Zone id used to fetch the ZoneGroup each time a label is drawn or a change is sent.
     */
    private int groupId;
    /**
     * Delegates to the one-argument constructor first, so title styling and listeners are set
     * before the activity, loading dialog and zone id are stored.
     */
    public GroupMemberViewHolder(View itemView, Activity activity, int groupId) {
        this(itemView);
        this.mActivity = activity;
        mProgressUtil = new LoadingDialog(mActivity);
        this.groupId = groupId;
    }


    public GroupMemberViewHolder(View itemView) {
        super(itemView);
        // The item view must be a SettingItemView or the cast throws ClassCastException; the title
        // is capped at ten ems on one line and ellipsized at the end.
        settingItemView = (SettingItemView) itemView;
        settingItemView.getTitleTextView().setMaxEms(10);
        settingItemView.getTitleTextView().setSingleLine();
        settingItemView.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        settingItemView.setOnLongClickListener(this);
        settingItemView.setOnClickListener(this);

    }

    /**
     * A null member returns early and leaves whatever the row showed before; isLast hides the
     * divider on the final row.
     */
    public void bind(ZoneMember member, boolean isLast) {
        if (member == null) {
            return;
        }
        mGroupMember = member;
        // A null or empty name shows the unset-nickname string instead.
        if (TextUtils.isEmpty(mGroupMember.name)) {
            settingItemView.getTitleTextView().setText(R.string.str_global_nikename_unset);
        } else {
            settingItemView.getTitleTextView().setText(mGroupMember.name);
        }
        settingItemView.getSubTitleTextView().setVisibility(View.VISIBLE);
        settingItemView.getSubTitleTextView().setText(mGroupMember.getContact());
        // The arrow is shown only when the current user is the family head.
        if (FamilyStorage.isFamilyHead()) {
            settingItemView.setItemArrow(true);
        } else {
            settingItemView.setItemArrow(false);
        }
        // The role label comes from this member's bind-user entry in the zone; a missing entry
        // shows "member", the same as a non-manager entry.
        ZoneGroup locationInfo = AppServices.getFamilyDeviceService().getZoneById(groupId);
        ZoneBindUser zoneBindUser = AppServices.getFamilyDeviceService().getBindUser(locationInfo, mGroupMember.userId);
        if (zoneBindUser != null && zoneBindUser.isManager()) {
            settingItemView.getContentTextView().setText(R.string.room_manager);
        } else {
            settingItemView.getContentTextView().setText(R.string.room_member);
        }
        settingItemView.setItemLine(!isLast);
        ImageLoader.loadImage(mActivity, member.avatar, settingItemView.getAvatartView(), option);
    }

    @Override
    public void onClick(View v) {
        if (mMemberWindow == null) {
            mMemberWindow = new BottomListPopupWindow(mActivity);
            mMemberWindow.setData(ResourceUtils.getStringArray(R.array.zone_member_role));
            mMemberWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 and 1 both go to changeRole with their own index; any other
                    // position only closes the menu.
                    switch (position) {
                        case 0:
                            changeRole(0);
                            break;
                        case 1:
                            changeRole(1);
                            break;
                    }
                    mMemberWindow.dismiss();
                }
            });
        }
        mMemberWindow.showAtBottom(v);
    }

    @Override
    public boolean onLongClick(View v) {
        if (mDelWindow == null) {
            mDelWindow = new BottomListPopupWindow(mActivity);
            mDelWindow.setData(ResourceUtils.getStringArray(R.array.zone_member_del));
            mDelWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only position 0 acts, and it asks for confirmation before anything is
                    // deleted.
                    switch (position) {
                        case 0: // 删除
                            showDelMemberDialog();
                            break;
                    }
                    mDelWindow.dismiss();

                }
            });
        }
        // Returning true consumes the long press, so the tap listener does not also fire.
        mDelWindow.showAtBottom(v);
        return true;
    }

    /**
     * Shows a loading message, then sets the new role on every bind-user entry whose id matches
     * the member. It sends the full list with this zone to createChildZone under the current
     * user's id.
     */
    private void changeRole(int role) {
        mProgressUtil.showLoading(ResourceUtils.getString(R.string.room_member_modifyrole_ing));
        ZoneGroup locationInfo = AppServices.getFamilyDeviceService().getZoneById(groupId);
        List<ZoneBindUser> zoneBindUsers = AppServices.getFamilyDeviceService().getBindUsers(locationInfo);
        // If the list is null, null is passed on to createChildZone unchanged.
        if (zoneBindUsers != null) {
            for (int i = 0; i < zoneBindUsers.size(); i++) {
                ZoneBindUser bindUser = zoneBindUsers.get(i);
                if (bindUser.id == mGroupMember.userId) {
                    // menu position 0 maps to role 1, any other to role 10
                    bindUser.role = role == 0 ? 1 : 10;
                }
            }
        }
        // The callback dismisses the loading dialog; code 200 shows the success message and any
        // other code shows the failure message.
        AppServices.getFamilyDeviceService().createChildZone(AppServices.getUserManager().getUserId(),
                AppServices.getFamilyDeviceService().getZoneById(groupId),
                zoneBindUsers, new ResultCallback<ZoneGroup>() {
            @Override
            public void onResultCallback(int code, ZoneGroup data) {
                mProgressUtil.dismissLoading();
                if (code == 200) {
                    mProgressUtil.showMessage(ResourceUtils.getString(R.string.room_member_modifyrole_succ));
                } else {
                    mProgressUtil.showMessage(ResourceUtils.getString(R.string.room_member_modifyrole_failed));
                }
            }
        });
    }

    /**
     * Removes the member by sending the zone's bind-user list without them; a null list is passed
     * on as it is.
     */
    private void delMember() {
        mProgressUtil.showLoading(ResourceUtils.getString(R.string.room_member_del_ing));
        ZoneGroup locationInfo = AppServices.getFamilyDeviceService().getZoneById(groupId);
        List<ZoneBindUser> zoneBindUsers = AppServices.getFamilyDeviceService().getBindUsers(locationInfo);
        if (zoneBindUsers != null) {
            // Walks from the end and stops at the first match, so only the last entry with this id
            // is removed. With no match, the list goes out unchanged.
            for (int i = zoneBindUsers.size() - 1; i >= 0; i--) {
                ZoneBindUser bindUser = zoneBindUsers.get(i);
                if (bindUser.id == mGroupMember.userId) {
                    zoneBindUsers.remove(bindUser);
                    break;
                }
            }
        }
        AppServices.getFamilyDeviceService().createChildZone(AppServices.getUserManager().getUserId(),
                AppServices.getFamilyDeviceService().getZoneById(groupId),
                zoneBindUsers, new ResultCallback<ZoneGroup>() {
            @Override
            public void onResultCallback(int code, ZoneGroup data) {
                mProgressUtil.dismissLoading();
                if (code == 200) {
                    mProgressUtil.showMessage(ResourceUtils.getString(R.string.room_member_del_succ));
                } else {
                    mProgressUtil.showMessage(ResourceUtils.getString(R.string.room_member_del_failed));
                }
            }
        });
    }

    /**
     * Only the right (OK) button calls delMember; both buttons close the dialog.
     */
    private void showDelMemberDialog() {
        final CustomDialog customDialog = new CustomDialog(mActivity);
        customDialog.setTitle(ResourceUtils.getString(R.string.common_dialog_title));
        customDialog.setContentText(ResourceUtils.getString(R.string.room_detail_member_del_hint));
        customDialog.setButtonTexts(R.string.str_gobal_cancel, R.string.str_gobal_ok);
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    delMember();
                }
                dialog.dismiss();
            }
        });
        customDialog.show();
    }
}
