/*
 * Static helpers for the member-management actions on a family member: grant admin, add to
 * blacklist and remove. Each public confirm method shows a dialog whose accept path calls a
 * private worker. Each worker shows a loading dialog and sends one request to the family manager.
 * The loading dialog is dismissed before the response code is handled: 200 posts a family event
 * and may finish the activity, and other codes show a dialog or toast. showMemberMenu is the entry
 * point that maps popup rows to these three flows.
 */
package com.cydalin.ui.helper;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.RemoteDoorLock;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.BaseDialog;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.common.util.LoadingDialog;

import java.util.List;

/**
 * 成员操作
 */
public class FamilyMemberActions {

    /**
     * 确认授予家庭管理员权限
     */
    public static void confirmGrantHomePerm(final Activity a, final FamilyMemberInfo info, final boolean finish,
                                            final int familyId, final ResultCallback<Boolean> callback) {
        // Only the right button starts the grant; every button, including the left one, also
        // closes the dialog.
        BaseDialog grantDlg = FamilyDialogs.showGrantDialog(a, info, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialogs) {
                switch (buttonType) {
                    case rightButton:
                        grantHomePerm(a, info, finish, familyId, callback);
                        break;
                    default:
                        break;
                }
                dialogs.cancel();
            }
        });
        // The dialog helper may return null, so the dialog is shown only when one was built.
        if (null != grantDlg) {
            grantDlg.show();
        }
    }

    /**
     * 删除家庭成员
     */
    private static void deleteMember(final Activity a, final FamilyMemberInfo member, final boolean finish) {
        // A null activity or member makes this a no-op, with no loading dialog and no request.
        if (null == a || null == member) {
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(a);
        loadingDialog.show(ResourceUtils.getString(R.string.familymem_opreate_ing));
        // The request is tagged "delUser" and always targets the current family from
        // FamilyStorage, not a caller-supplied id.
        AppServices.getFamilyManager()
                .cancelInvite("delUser", FamilyStorage.getFamilyId(), member.user_id, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int code, String res) {
                        // The loading dialog is dismissed before any branch, so it closes on
                        // success, privilege failure and other errors alike.
                        loadingDialog.dismiss();
                        if (200 == code) {
                            loadingDialog.showToast(ResourceUtils.getString(R.string.familymem_del_succes));
                            // Event 1 carries the removed member so listeners can drop it; the
                            // activity is finished only after the event is posted.
                            AppServices.getFamilyManager().postEvent(1, member);
                            if (finish) {
                                a.finish();
                            }
                        } else if (501 == code) {
                            // A 501 response shows the privilege dialog with variant 1; the
                            // blacklist flow uses variant 2 for the same code.
                            FamilyDialogs.showPrivilegeFailedDialog(a, 1);
                        } else {
                            loadingDialog.showToast(ResourceUtils.getString(R.string.familymem_del_fail));
                        }
                    }
                });
    }

    /**
     * 确认加入成员到黑名单
     */
    public static void confirmAddToBlack(final Activity a, final FamilyMemberInfo member, final boolean finish) {

        // The member's display name is passed for the dialog text, and the blacklist request runs
        // only when the callback reports true.
        BaseDialog dlg = FamilyDialogs.showBlackAddDialog(true, a, FamilyDialogs.getMemberDisplayName(member), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean aBoolean) {
                if (aBoolean) {
                    addToBlacklist(a, member, finish);
                }
            }
        });

        if (null != dlg) {
            dlg.show();
        }
    }

    /**
     * 确认删除家庭成员
     */
    public static void confirmDeleteMember(final Activity a, final FamilyMemberInfo member, final boolean finish) {

        BaseDialog dlg = FamilyDialogs.showRemoveMemberDialog(a, member, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialogs) {
                switch (buttonType) {
                    case rightButton:
                        deleteMember(a, member, finish);
                        break;
                    default:
                        break;
                }
                dialogs.cancel();
            }
        });

        if (null != dlg) {
            dlg.show();
        }
    }

    /**
     * 请求授予家庭管理员权限
     */
    public static void requestGrantHomePerm(Activity a, FamilyMemberInfo familyMemberInfo, boolean finish) {
        // Shortcut that targets the current family and passes no result callback, so the caller
        // only sees the toasts and the posted event.
        confirmGrantHomePerm(a, familyMemberInfo, finish, FamilyStorage.getFamilyId(), null);
    }

    /**
     * 授予家庭管理员权限
     */
    private static void grantHomePerm(final Activity a, final FamilyMemberInfo member, final boolean finish,
                                      final int familyId, final ResultCallback<Boolean> callback) {
        // Returns before building any dialog, so the result callback is never invoked for a null
        // activity or member.
        if (null == a || null == member) {
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(a);
        // Members without header_perm get the same toast as a 406 response, and the method returns
        // without a request or a callback call.
        if (!member.header_perm) {
            loadingDialog.showToast(ResourceUtils.getString(R.string.familymag_grant_nophone));
            return;
        }
        loadingDialog.show(ResourceUtils.getString(R.string.familymem_opreate_ing));
        AppServices.getFamilyManager()
                .fetchHomeEnvInfo("grantHomePerm", familyId, member.user_id,
                        hasDoorLockDevice() ? 30 : -1, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int code, String s) {
                        loadingDialog.dismiss();
                        if (200 == code) {
                            // 当前家庭且有登录用户时才修改当前角色
                            if (familyId == FamilyStorage.getFamilyId()
                                    && AppServices.getComponents().getUserManager().getUser() != null) {
                                FamilyStorage.setRole("family_member");
                            }
                            // Event 2 carries no member, unlike the delete and blacklist events.
                            AppServices.getFamilyManager().postEvent(2, null);
                            if (finish) {
                                a.finish();
                            }
                        } else if (406 == code) {
                            loadingDialog.showToast(ResourceUtils.getString(R.string.familymag_grant_nophone));
                        } else if (407 == code || 4608 == code) {
                            loadingDialog.showToast(ResourceUtils.getString(R.string.familymem_grant_fail_407));
                        } else if (505 == code) {
                            loadingDialog.showToast(ResourceUtils.getString(R.string.familymem_grant_fail_505));
                        } else if (523 == code || 4606 == code) {
                            loadingDialog.showToast(ResourceUtils.getString(R.string.familymem_grant_fail_523));
                        } else if (524 == code) {
                            loadingDialog.showToast(ResourceUtils.getString(R.string.familymem_grant_fail_524));
                        } else if (525 == code || 4607 == code) {
                            loadingDialog.showToast(ResourceUtils.getString(R.string.familymem_grant_fail_525));
                        } else if (526 == code) {
                            loadingDialog.showToast(ResourceUtils.getString(R.string.familymem_grant_fail_526));
                        } else {
                            loadingDialog.showToast(ResourceUtils.getString(R.string.familymem_grant_fail));
                        }

                        // Runs after every response, success or not, with the raw code and true
                        // only for 200; for example, 505 gives (505, false).
                        if (null != callback) {
                            callback.onResultCallback(code, 200 == code);
                        }
                    }
                });
    }

    /**
     * 显示成员项目菜单
     */
    public static void showMemberMenu(final View v, final Activity a, final FamilyMemberInfo member) {

        final BottomListPopupWindow popupWindow;
        // The row order of member_edit_list must match the switch below: 0 grant, 1 blacklist, 2
        // delete.
        popupWindow = new BottomListPopupWindow(a, ResourceUtils.getStringArray(R.array.member_edit_list));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        requestGrantHomePerm(a, member, false);
                        break;
                    case 1:
                        confirmAddToBlack(a, member, false);
                        break;
                    case 2:
                        confirmDeleteMember(a, member, false);
                    default:
                        break;
                }
                // The popup is dismissed for every row, after the chosen flow has shown its own
                // dialog.
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtBottom(v);
    }

    /**
     * 增加到黑名单
     *
     * @param finish 是否操作完成后关闭管理页面
     */
    private static void addToBlacklist(final Activity a, final FamilyMemberInfo member, final boolean finish) {
        if (null == a || null == member) {
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(a);
        loadingDialog.show(ResourceUtils.getString(R.string.familymag_addblack_ing));
        // The id is read once, before the request, and this copy is what gets sent.
        final int memberId = member.user_id;
        AppServices.getFamilyManager()
                .joinApply("addBlackUser", FamilyStorage.getFamilyId(), memberId, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int code, String res) {
                        loadingDialog.dismiss();
                        if (200 == code) {
                            AppServices.getFamilyManager().postEvent(3, member);
                            if (finish) {
                                a.finish();
                            }
                        } else if (501 == code) {
                            FamilyDialogs.showPrivilegeFailedDialog(a, 2);
                        } else {
                            loadingDialog.showToast(ResourceUtils.getString(R.string.familymag_addblack_fail));
                        }
                    }
                });
    }

    /**
     * 检测家里是否有门锁
     */
    public static boolean hasDoorLockDevice() {
        // Only RemoteDoorLock or DoorLockV4 instances count. A list that holds only other DoorLock
        // devices returns false, as do a null list and an empty one.
        List<DeviceBase> list = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);
        if (null != list && !list.isEmpty()) {
            boolean doorLock = false;
            for (DeviceBase deviceBase : list) {
                if (deviceBase instanceof RemoteDoorLock || deviceBase instanceof DoorLockV4) {
                    doorLock = true;
                    break;
                }
            }
            return doorLock;
        }
        return false;
    }
}
