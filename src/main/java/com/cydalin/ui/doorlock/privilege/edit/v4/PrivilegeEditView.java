package com.cydalin.ui.doorlock.privilege.edit.v4;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.BaseView;

/**
 * Screen contract. PrivilegeEditPresenter drives it only through BaseView's loading, toast and
 * context calls, none of the methods declared here.
 */
public interface PrivilegeEditView extends BaseView {
    void showSaving(boolean isSaving);

    void showInfo(DLockAdapterInfo info);

    void showAdmin(boolean isAdmin, boolean in);

    void showConnected(boolean connected);

    void refreshInviteState();

    void close();

    void showOpen(boolean isOpen, boolean b);

    void finishEdit();

    void showEnabled(Boolean enabled);

    void setDeleteEnabled(boolean enabled);

    void setInviteEnabled(boolean enabled);

    void showNickname(String name);

    void showName(String name);

    void showUserName(String name);

    void showSaveResult(boolean submit, boolean isOk);

    void showTitle(String title);
}
