/*
 * Presents the header editing screen. Every getter reads the shared DoorlockManager adapter info,
 * not the intent, so they all see the same lock state. The intent builds the model, which supplies
 * the lock id for openEditPage. getName and getBindInfo return null while no view is attached.
 */
package com.cydalin.ui.doorlock.privilege.header;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.base.DoorLockModelImpl;

/**
 * 门锁授权密码编辑
 */
public class DoorlockHeaderPresenterImpl extends BasePresenter<DoorLockModelImpl, DoorlockHeaderView> implements DoorlockHeaderPresenter {
    /**
     * Refreshed from getView at the start of each method that uses it.
     */
    private DoorlockHeaderView view;

    public DoorlockHeaderPresenterImpl(Intent intent) {
        super(intent);
    }

    @Override
    public void openEditPage(int reqCode) {
        view = getView();
        if (view == null)
            return;
        // The view's context is cast to Activity so the page can be started for a result. The
        // result arrives in the activity's onActivityResult with the same request code.
        AppNavigator.openDoorlockUserValidate((Activity) view.getContext(), model.getDoorLock().id, reqCode);
    }

    @Override
    public String getBindInfo() {
        view = getView();
        if (view == null)
            return null;
        DLockAdapterInfo info = DoorlockManager.getInstance().getInfo();
        // Text priority is name, then phone, then email. For example, name Ann with phone 555
        // gives "Ann(555)". Name Ann with only an email gives "Ann(email)". With no name, the
        // phone is returned alone, or else the email.
        if (!TextUtils.isEmpty(info.bind.bind_name)) {
            StringBuffer sb = new StringBuffer();
            sb.append(info.bind.bind_name);

            if (!TextUtils.isEmpty(info.bind.bind_phone)) {
                sb.append("(");
                sb.append(info.bind.bind_phone);
                sb.append(")");
            } else if (!TextUtils.isEmpty(info.bind.bind_email)) {
                sb.append("(");
                sb.append(info.bind.bind_email);
                sb.append(")");
            }
            return sb.toString();
        } else {
            if (!TextUtils.isEmpty(info.bind.bind_phone))
                return info.bind.bind_phone;
            else
                return info.bind.bind_email;
        }
    }

    @Override
    public String getName() {
        view = getView();
        if (view == null)
            return null;
        DLockAdapterInfo info = DoorlockManager.getInstance().getInfo();
        // Same order as getBindInfo, but without the contact in brackets.
        if (!TextUtils.isEmpty(info.bind.bind_name)) {
            return info.bind.bind_name;
        } else {
            if (!TextUtils.isEmpty(info.bind.bind_phone))
                return info.bind.bind_phone;
            else
                return info.bind.bind_email;
        }
    }

    @Override
    public String getAvatarUrl() {
        return DoorlockManager.getInstance().getInfo().bind.bind_avatar;
    }

    @Override
    public DLockAdapterInfo getAdapterInfo() {
        return DoorlockManager.getInstance().getInfo();
    }

    @Override
    public boolean hasAdapterInfo() {
        return getAdapterInfo() != null;
    }

    @Override
    public boolean isEditUser() {
        DLockAdapterInfo info = getAdapterInfo();
        // Both flags are false when there is no adapter info.
        return info != null && info.base.isHead;
    }

    @Override
    public boolean isShowInfo() {
        DLockAdapterInfo info = getAdapterInfo();
        return info != null && info.bind.hasBind();
    }

    @Override
    protected DoorLockModelImpl createModel(Intent intent) {
        return new DoorLockModelImpl(intent);
    }


}
