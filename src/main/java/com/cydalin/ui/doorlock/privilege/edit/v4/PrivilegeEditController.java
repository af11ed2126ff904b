package com.cydalin.ui.doorlock.privilege.edit.v4;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.BasePresenter2;

/**
 * Presenter contract for the privilege edit screen, bound to a PrivilegeEditView through
 * BasePresenter2.
 */
public interface PrivilegeEditController extends BasePresenter2<PrivilegeEditView> {
    void setNickname(String nickname);

    void setAvatar(String avatarPath);

    void loadData();

    void switchEnabled();

    DLockAdapterInfo getEditInfo();

    void setPrivilege(int privilege);

    void setUserId(int uid);

    void save();

    void invite();

    void back();

    void sendInvite();

    void setPrivilegeType(int type);

    void removeInvite();

    void cancelInvite();

    void delete();

    void setType(int type);

    DLockAdapterInfo getOriginalInfo();

    void refresh();

    void init();
}
