/*
 * Loads the family members and the lock's existing users, keeps only the members who may still be
 * bound, and binds the tapped member to the lock. A refresh runs two requests in sequence, family
 * members first and then lock users, and only success of the second reaches the view. A tap on a
 * member other than the current one removes any existing binding on the server before setting the
 * new one. On success the member is written into adapterInfo.bind and the screen closes with
 * RESULT_OK.
 */
package com.cydalin.ui.doorlock.privilege.bind.v1;

import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockBindInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.doorlock.user.DoorlockUserApi;

import java.util.ArrayList;
import java.util.List;

public class DoorlockUserBindPresenterImpl extends
        BasePresenter<DoorlockUserApi, DoorlockUserBindView>
        implements DoorlockUserBindPresenter {

    private DoorlockUserBindView view;
    /**
     * allMembers holds every non-header family member from the last load. members is the filtered
     * subset that the view displays and that tap positions index into.
     */
    private ArrayList<FamilyMemberInfo> allMembers = new ArrayList<>();
    private ArrayList<DlockUserInfo> bindUsers = new ArrayList<>();
    private ArrayList<FamilyMemberInfo> members = new ArrayList<>();
    /**
     * Taken once when the presenter is built; bind describes the member currently bound, and base
     * supplies the lock_id sent with each lock request.
     */
    private DLockAdapterInfo adapterInfo = DoorlockManager.getInstance().getInfo();

    public DoorlockUserBindPresenterImpl(Intent intent) {
        super(intent);
    }

    @Override
    public void start() {
        super.start();
        // start only shows the spinner, while loading itself begins in onRefresh.
        view = getView();
        if (view == null) return;
        view.setRefreshing(true);
    }

    @Override
    public void onRefresh() {
        view = getView();
        if (view == null) return;
        loadMembers();
    }

    // Keeps the currently bound member and every member not yet bound to a lock user
    private void filterMembers() {
        members.clear();
        boolean canAdd;
        for (FamilyMemberInfo memberInfo : allMembers) {
            // Example: allMembers with user ids 1, 2 and 3, bind_id 2, and lock users with
            // bind_user_id 2 and 3 gives members 1 and 2. Member 2 stays because it is the current
            // binding, even though it also appears among the lock users.
            if (memberInfo.user_id == adapterInfo.bind.bind_id) {
                members.add(memberInfo);
                continue;
            }
            canAdd = true;
            for (DlockUserInfo bindUserInfo : bindUsers) {
                if (memberInfo.user_id == bindUserInfo.bind_user_id) {
                    canAdd = false;
                    break;
                }
            }
            if (canAdd) members.add(memberInfo);
        }
    }

    private void loadBindUsers() {
        // Runs only after loadMembers succeeded, so filterMembers always works on a freshly loaded
        // allMembers.
        model.loadUsers(new ResultCallback<ArrayList<DlockUserInfo>>() {
            @Override
            public void onResultCallback(int code, ArrayList<DlockUserInfo> result) {
                if (code == 200 && result != null && result.size() > 0) {
                    bindUsers.clear();
                    bindUsers = result;
                    filterMembers();
                    view.showMembers(members);
                } else view.setRefreshing(false);

            }
        });
    }

    private void loadMembers() {
        model.loadFamilyMembers(new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyMemberInfo> result) {
                if (code == 200 && result != null && result.size() > 0) {
                    allMembers.clear();
                    for (FamilyMemberInfo memberInfo : result) {
                        // Header members are dropped from the list, and whichever member matches
                        // the current binding gets the selection flag so the adapter can highlight
                        // it.
                        if (!memberInfo.isFamilyHeader()) allMembers.add(memberInfo);
                        if (memberInfo.user_id == adapterInfo.bind.bind_id) memberInfo.isMsgSelect = true;

                    }
                    // Chained here so the lock users are fetched only once allMembers is in place.
                    loadBindUsers();
                } else {
                    // Any failure, including an empty list, shows the timeout message and stops
                    // the spinner.
                    view.showMessage(R.string.doorlock_timeout);
                    view.setRefreshing(false);
                }
            }
        });
    }

    private void unbindCurrent() {
        adapterInfo.bind.clean();
    }

    private void copyToBindInfo(FamilyMemberInfo info) {
        DLockBindInfo dstInfo = adapterInfo.bind;
        dstInfo.bind_id = info.user_id;
        dstInfo.bind_name = info.name;
        dstInfo.bind_phone = info.phone;
        dstInfo.bind_email = info.email;
        dstInfo.bind_avatar = info.avatar;
    }

    // Removes an existing binding first, then binds the chosen member
    private void rebindMember(final int position) {
        // rebindMember and bindMember route to each other on hasBind(). With no binding this goes
        // straight to binding; otherwise the lock's current user is removed first.
        if (!adapterInfo.bind.hasBind()) {
            bindMember(position);
            return;
        }
        model.removeUser(adapterInfo.base.lock_id, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String result) {
                if (code == 200) {
                    // The local binding is cleared only after the server removal succeeds, and
                    // before bindMember checks hasBind() again.
                    unbindCurrent();
                    bindMember(position);
                } else {
                    // On failure adapterInfo.bind keeps the old binding.
                    view.dismissLoading();
                    view.showMessage(R.string.doorlock_bind_fail);
                }
            }
        });
    }

    private void bindMember(final int position) {
        if (adapterInfo.bind.hasBind()) {
            rebindMember(position);
            return;
        }
        // position indexes the filtered members list and is read again in the callback, so members
        // has to stay unchanged while the request is pending.
        model.setPrivilegeStatus(adapterInfo.base.lock_id, members.get(position).user_id,
                new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int code, String result) {
                        // dismissLoading runs for every response code, before the result message.
                        view.dismissLoading();
                        switch (code) {
                            case 200:
                                view.showMessage(R.string.doorlock_bind_success);
                                // The member is copied only on code 200. For a rebind, any other
                                // code leaves the binding already cleared by unbindCurrent.
                                copyToBindInfo(members.get(position));
                                view.finishWithResult();
                                break;
                            case 401:
                                view.showMessage(R.string.doorlock_bind_fail);
                                break;
                            case 505:
                                view.showMessage(R.string.doorlock_bind_nobind);
                                break;
                            case 404:
                                view.showMessage(R.string.doorlock_bind_nofind);
                                break;
                            case 406:
                                view.showMessage(R.string.doorlock_bind_isbind);
                                break;
                            case 403:
                                view.showMessage(R.string.doorlock_bind_fail);
                                break;
                            default:
                                view.showMessage(R.string.doorlock_error_unknown);
                                break;
                        }
                    }
                });
    }

    @Override
    protected DoorlockUserApi createModel(Intent intent) {
        return new DoorlockUserApi(intent);
    }

    @Override
    public void onItemClick(int position) {
        view = getView();
        if (view == null) return;
        // Out-of-range positions are ignored, which also covers taps made before the first load
        // filled members.
        if (position >= members.size()) return;

        // Tapping the member who is already bound does nothing. Any other member shows the loading
        // dialog, which every callback path later dismisses.
        if (members.get(position).user_id != adapterInfo.bind.bind_id) {
            view.showLoading(ResourceUtils.getString(R.string.doorlock_bind_loading));
            rebindMember(position);
        }
    }

}
