/*
 * Edits which family member holds one lock privilege, identified by privilegeId from the intent. A
 * refresh first loads every privilege to learn which other users already hold one, then loads the
 * family members, so the map is filled before the list appears. Selection changes stay local in
 * selectedUserId and the isMsgSelect flags. bindUser sends the choice to the server, and
 * confirmSelection writes the chosen member into the DoorlockManager bind info and finishes with
 * RESULT_OK.
 */
package com.cydalin.ui.doorlock.privilege.bind.v4;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.BluetoothDlockPriInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockBindInfo;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.doorlock.user.DoorlockUserApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoorlockPrivilegeBindPresenterImpl extends
        BasePresenter<DoorlockUserApi, DoorlockPrivilegeBindView>
        implements DoorlockPrivilegeBindPresenter {
    private DoorlockPrivilegeBindView view;
    /**
     * selectedUserId follows the user's choice, while currentUserId keeps the holder named by the
     * intent; both default to 0 when the extra is absent.
     */
    private int selectedUserId;
    private int currentUserId;
    private int privilegeId;

    private ArrayList<FamilyMemberInfo> members = new ArrayList<>();
    /**
     * Keys are user ids as strings and values are the privil_id each user holds. The map is null
     * until the first successful privilege load.
     */
    private HashMap<String, Integer> bindUserIds;

    public DoorlockPrivilegeBindPresenterImpl(Intent intent) {
        super(intent);
        selectedUserId = intent.getIntExtra("doorlock_cur_user_id", 0);
        currentUserId = selectedUserId;
        privilegeId = intent.getIntExtra("dlock_cur_privil_id", 0);
    }


    @Override
    public void start() {
        super.start();
        view = getView();
        if (view == null) return;
        view.setRefreshing(true);
    }

    @Override
    public void onRefresh() {
        view = getView();
        if (view == null) return;
        loadBindUsers();
    }

    @Override
    public void onItemSelected(Integer oldBindId, int position) {
        view = getView();
        if (view == null) return;
        // Tapping the member already selected does nothing.
        if (members.get(position).user_id == selectedUserId) return;
        Integer bindId = bindUserIds.get("" + members.get(position).user_id);
        // Example: if the tapped user holds privilege 3 while this screen edits privilege 5, the
        // replace dialog asks first. A user holding privilege 5 or none is selected directly.
        if (bindId != null && bindId > 0 && bindId != privilegeId) {
            view.showReplaceDialog(bindId, privilegeId, position);
        } else {
            selectMember(oldBindId, position);
        }
    }

    @Override
    public void bindUser(final Integer oldBindId) {
        view = getView();
        if (view == null || oldBindId == null) return;
        // When the choice still equals the holder from the intent, no request is sent; the screen
        // shows success and closes without setting a result.
        if (selectedUserId == currentUserId) {
            view.showMessage(R.string.doorlock_bind_success);
            ((Activity) view.getContext()).finish();
            return;
        }
        view.showLoading(ResourceUtils.getString(R.string.doorlock_bind_loading));
        // On success the view calls back into confirmSelection with its selected position, which
        // stores the member and closes the screen.
        model.addPrivilege(privilegeId, selectedUserId, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String result) {
                view.dismissLoading();
                if (code == 200) {
                    view.showMessage(R.string.doorlock_bind_success);
                    view.submitSelection();
                } else {
                    view.showMessage(R.string.doorlock_bind_fail);
                }
            }
        });
    }

    @Override
    public void confirmSelection(Integer oldBindId) {
        view = getView();
        if (view == null || oldBindId == null) return;
        // oldBindId is used as an index into members, so it has to be the selected row position.
        FamilyMemberInfo info = members.get(oldBindId);
        DLockAdapterInfo adapterInfo = DoorlockManager.getInstance().getInfo();
        adapterInfo.temp.clean();
        DLockBindInfo dstInfo = adapterInfo.bind;
        dstInfo.bind_name = info.name;
        dstInfo.bind_phone = info.phone;
        dstInfo.bind_email = info.email;
        dstInfo.bind_avatar = info.avatar;
        dstInfo.bind_id = info.user_id;
        ((Activity) view.getContext()).setResult(Activity.RESULT_OK);
        ((Activity) view.getContext()).finish();
    }


    // Maps each other bound user id to the privilege it holds
    private void loadBindUsers() {
        model.loadPrivileges(new ResultCallback<ArrayList<BluetoothDlockPriInfo>>() {
            @Override
            public void onResultCallback(int code, ArrayList<BluetoothDlockPriInfo> result) {
                if (code == 200 && result != null && result.size() > 0) {
                    if (bindUserIds == null) bindUserIds = new HashMap<>();
                    bindUserIds.clear();
                    for (BluetoothDlockPriInfo info : result) {
                        // Entries with no binding user, a null or non-positive id, or the id of
                        // the holder from the intent are skipped, so that holder never triggers
                        // the replace dialog.
                        if (info.binding_user_info != null
                                && info.binding_user_info.id != null
                                && info.binding_user_info.id > 0
                                && info.binding_user_info.id != currentUserId)
                            bindUserIds.put("" + info.binding_user_info.id, info.lock_privil_info.privil_id);
                    }
                    // Chained so that bindUserIds is filled before the member list reaches the
                    // view.
                    loadMembers();
                } else {
                    // An empty privilege list counts as a failure, and the members are not loaded.
                    view.showMessage(R.string.doorlock_timeout);
                    view.setRefreshing(false);
                }

            }
        });
    }

    private void loadMembers() {
        model.loadFamilyMembers(new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyMemberInfo> result) {
                if (code == 200 && result != null && result.size() > 0) {
                    members.clear();
                    for (FamilyMemberInfo memberInfo : result) {
                        // Headers are left out of the list, and the member matching selectedUserId
                        // gets its selection flag so the adapter highlights it.
                        if (!memberInfo.isFamilyHeader()) members.add(memberInfo);
                        if (memberInfo.user_id == selectedUserId) memberInfo.isMsgSelect = true;
                    }
                    view.showMembers(members);
                } else {
                    view.showMessage(R.string.doorlock_timeout);
                    view.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void selectMember(Integer oldBindId, int position) {
        // The previous row is cleared only when a position is given. The tapped row is flagged,
        // and its user id becomes the pending choice for bindUser.
        if (oldBindId != null)
            members.get(oldBindId).isMsgSelect = false;
        members.get(position).isMsgSelect = true;
        selectedUserId = members.get(position).user_id;
        view.showMembers(members);
    }

    @Override
    protected DoorlockUserApi createModel(Intent intent) {
        return new DoorlockUserApi(intent);
    }
}
