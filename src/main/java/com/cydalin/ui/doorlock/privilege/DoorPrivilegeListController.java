/*
 * Builds the door lock's user list by combining the lock's privilege entries with the family's
 * members and invitations. refresh clears state and starts two asynchronous loads, device
 * privileges and family members. Each load callback sets its loaded flag and posts a message to a
 * main-looper handler, so updateList runs on the main thread. updateList waits until all four
 * loaded flags are set, matches entries to members and invites, sorts the shared privilegeList,
 * hands it to the fragment and resets state. init must run before any load answers, because it
 * creates the handler the callbacks post to.
 */
package com.cydalin.ui.doorlock.privilege;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.base.BaseActivity;
import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.smartdoor.DoorLockManager;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.smartDoor.activity.DeviceBaseActivity;
import com.cydalin.ui.smartdoor.fragment.DoorUserListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DoorPrivilegeListController extends BasePresenter {

    private SmartDoorDevice device;
    private DoorUserListFragment view;

    /**
     * Each loaded flag is set by its load callback or by refresh and cleared by resetState.
     * updateList proceeds only when all four are true.
     */
    private boolean devicePrivilegesLoaded;
    /**
     * Keeps its previous list object when a fetch fails or returns nothing. resetState empties it
     * in place, so after one round it is empty rather than null.
     */
    private ArrayList<DLockAdapterInfo> deviceInfos;

    private boolean familyMembersLoaded;
    private ArrayList<FamilyMemberInfo> familyMembers;
    private ArrayList<FamilyInviteInfo> familyInvites;
    private ArrayList<FamilyUnregisterInviteInfo> unregisterInvites;
    /**
     * refresh sets both invite flags itself, so only the device and family loads decide when
     * updateList runs.
     */
    private boolean invitesLoaded;
    private boolean unregisterInvitesLoaded;

    /**
     * Reused across rounds: cleared, refilled, sorted and handed to the fragment.
     */
    private ArrayList<DLockAdapterInfo> privilegeList;

    public DoorPrivilegeListController(DoorUserListFragment view, SmartDoorDevice device) {
        super((BaseActivity) view.getHostActivity());
        this.view = view;
        this.device = device;
    }

    /**
     * 所有数据加载完成后，合并设备权限与家庭成员、邀请信息，刷新用户列表
     */
    private void updateList() {
        // Locks on an interned string literal, so all instances share this one lock.
        synchronized ("DoorlockPrivilegeListActivity") {
            // Every finished load calls this method. Until the last one has arrived, it returns
            // without touching the view.
            if (!devicePrivilegesLoaded || !familyMembersLoaded || !unregisterInvitesLoaded || !invitesLoaded) {
                return;
            }

            // With no lock entries or no family members the fragment receives null, and state is
            // not reset on this path.
            if (deviceInfos == null || deviceInfos.isEmpty() || familyMembers == null || familyMembers.isEmpty()) {
                this.view.setUserList((ArrayList)null);
                return;
            }

            int deviceSize = deviceInfos.size();
            HashMap<Integer, DLockAdapterInfo > tepIdMap = new HashMap<>(deviceSize);
            HashMap<String, DLockAdapterInfo> tepIdPhones = new HashMap<>(deviceSize);
            ArrayList<DLockAdapterInfo> temList = new ArrayList<>(deviceSize);
            int idx;
            DLockAdapterInfo info;
            // The first entry for each positive temp_id is keyed in tepIdMap, and the first for
            // each phone in tepIdPhones. Later duplicates have their temporary user cleaned and go
            // to temList, as do entries without a temporary user. For example, with two entries
            // for temp_id 7, the first is keyed and the second is cleaned and listed as it is.
            for (idx = 0; idx < deviceSize; idx++) {
                info = deviceInfos.get(idx);
                if (info.temp.hasTemp()) {
                    if (info.temp.temp_id > 0) {
                        if (tepIdMap.containsKey(info.temp.temp_id)) {
                           info.temp.clean();
                            temList.add(info);
                        } else {
                            tepIdMap.put(info.temp.temp_id, info);
                        }
                    } else {
                        if (tepIdPhones.containsKey(info.temp.temp_phone)) {
                           info.temp.clean();
                            temList.add(info);
                        } else {
                            tepIdPhones.put(info.temp.temp_phone, info);
                        }
                    }
                } else {
                    temList.add(info);
                }
            }

            if (privilegeList == null) {
                privilegeList = new ArrayList<>();
            }
            privilegeList.clear();

            // 按用户ID合并家庭成员和邀请
            mergeFamilyMembers(tepIdMap);

            // 按手机号合并未注册用户的邀请
            mergeUnregisterInvites(tepIdPhones);

            // 无临时用户或重复的权限
            privilegeList.addAll(temList);

            Collections.sort(privilegeList, new PrivilegeComparator());

            this.view.setUserList(privilegeList);

            resetState();
        }
    }

    /**
     * Head entries come first. Then entries sort by ascending bind_id, with entries lacking a bind
     * last, then by lock_id, with entries lacking a lock id last, then by positive temp_id. Each
     * step compares by subtraction: left 3 and right 5 return -2, so 3 comes first.
     */
    class PrivilegeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            DLockAdapterInfo left = (DLockAdapterInfo)o1;
            DLockAdapterInfo right = (DLockAdapterInfo)o2;

            if (left.base.isHead) {
                return -1;
            }
            if (right.base.isHead) {
                return 1;
            }
            if (left.bind.bind_id != right.bind.bind_id) {
                if (!left.bind.hasBind()) {
                    return 1;
                }
                if (!right.bind.hasBind()) {
                    return -1;
                }
                return left.bind.bind_id - right.bind.bind_id;
            }
            if (left.base.lock_id != right.base.lock_id) {
                if (!left.base.hasLockId()) {
                    return 1;
                }
                if (!right.base.hasLockId()) {
                    return -1;
                }
                return left.base.lock_id - right.base.lock_id;
            }
            // Among entries with equal bind and lock ids, those without a positive temp_id go
            // last.
            if (left.temp.temp_id != right.temp.temp_id) {
                if (left.temp.temp_id <= 0) {
                    return 1;
                }
                if (right.temp.temp_id <= 0) {
                    return -1;
                }
                return left.temp.temp_id - right.temp.temp_id;
            }
            return 0;
        }
    }

    private void loadDevicePrivileges() {
        DoorLockManager.getInstance()
                .fetchDoorLockList( "DoorlockPrivilegeListActivity",device.id, new ResultCallback<ArrayList<DLockAdapterInfo>>() {
                    @Override
                    public void onResultCallback(int status, ArrayList<DLockAdapterInfo> privileges) {
                        // The flag is set even on failure, so the merge still runs, using whatever
                        // deviceInfos holds.
                        devicePrivilegesLoaded = true;
                        if (status == 200) {
                            if (privileges != null && privileges.isEmpty() == false) {
                                deviceInfos = privileges;
                            }
                        }

                        // Posting rather than calling updateList directly moves the merge onto the
                        // main looper. Code 1 marks the device load.
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 加载家庭成员列表
     */
    private void loadFamilyMembers() {
        AppServices.getFamilyManager().getHomeMembers("DoorlockPrivilegeListActivity",FamilyStorage.getFamilyId(), new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int status, List<FamilyMemberInfo> members) {
                familyMembersLoaded = true;

                if (status == 200) {
                    if (members != null && members.isEmpty() == false) {
                        familyMembers = (ArrayList<FamilyMemberInfo>)members;
                    }
                }

                Message msg = handler.obtainMessage();
                msg.what = 2;
                // The handler does not read arg1. It only calls updateList.
                msg.arg1 = status;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Each member whose user_id matches a keyed temp_id becomes a bound user: bind fields are
     * filled, temp is cleaned and the key is removed to mark it matched. The family head is
     * inserted at index 0.
     */
    private void mergeFamilyMembers(HashMap<Integer, DLockAdapterInfo> temMaps) {
        DLockAdapterInfo info;
        for (FamilyMemberInfo member : familyMembers) {
            info = temMaps.get(member.user_id);
            if (info == null) {
                continue;
            }

            temMaps.remove(member.user_id);
            info.bind.bind_id = member.user_id;
            info.bind.bind_name = member.name;
            info.bind.bind_phone = member.phone;
            info.bind.bind_email = member.email;
            info.bind.bind_avatar = member.avatar;
            info.temp.clean();
            if (member.isFamilyHeader()) {
                privilegeList.add(0, info);
            } else {
                privilegeList.add(info);
            }
        }


        // Each invite not yet approved is listed with its details in temp. A matching keyed entry
        // is reused; otherwise a new entry is created, so a pending invite appears even without a
        // lock privilege.
        if (familyInvites != null && !familyInvites.isEmpty()) {
            for (FamilyInviteInfo invite : familyInvites) {
                if ("approve".equals(invite.status)) {
                    continue;
                }
                info = temMaps.get(invite.user_id);
                if (info == null) {
                    info = new DLockAdapterInfo();
                } else {
                    temMaps.remove(invite.user_id);
                }
                info.temp.temp_name = invite.user_name;
                info.temp.temp_phone = invite.phone;
                info.temp.temp_email = invite.email;
                info.temp.temp_avatar = invite.avatar;
                info.temp.temp_id = invite.user_id;
                info.temp.invite_id = invite.invite_id;
                info.temp.temp_status = invite.status;

                privilegeList.add(info);
            }
        }

        // Keys left over matched no member and no invite, so those entries are listed with status
        // cancel.
        if (temMaps.size() > 0) {
            for (Integer key : temMaps.keySet()) {
                info = temMaps.get(key);
                info.temp.temp_status = "cancel";
                privilegeList.add(info);
            }
        }
    }

    /**
     * Matches unregistered invites by phone, using the same steps, for the current family only.
     * Matched or newly created entries get status new, and unmatched keyed entries get cancel.
     */
    private void mergeUnregisterInvites(HashMap<String, DLockAdapterInfo> temMaps) {
        DLockAdapterInfo info;
        if (unregisterInvites != null && !unregisterInvites.isEmpty()) {
            for (FamilyUnregisterInviteInfo invite : unregisterInvites) {
                if (invite.home_id != FamilyStorage.getFamilyId()) {
                    continue;
                }
                info = temMaps.get(invite.phone);
                if (info == null) {
                    info = new DLockAdapterInfo();
                } else {
                    temMaps.remove(invite.phone);
                }
                info.temp.temp_name = invite.nick_name;
                info.temp.temp_phone = invite.phone;
                info.temp.temp_avatar = invite.avatar;
                info.temp.temp_status = "new";

                privilegeList.add(info);
            }
        }

        if (temMaps.size() > 0) {
            for (String phone : temMaps.keySet()) {
                info = temMaps.get(phone);
                info.temp.temp_status = "cancel";
                privilegeList.add(info);
            }
        }
    }

    /**
     * Clears the flags and empties the lists in place. The list objects remain, so a later failed
     * load leaves an empty list rather than null.
     */
    private void resetState() {
        devicePrivilegesLoaded = false;
        familyMembersLoaded = false;
        invitesLoaded = false;
        unregisterInvitesLoaded = false;

        if (privilegeList != null) {
            privilegeList.clear();
        }

        if (deviceInfos != null) {
            deviceInfos.clear();
        }

        if (familyMembers != null) {
            familyMembers.clear();
        }

        if (familyInvites != null) {
            familyInvites.clear();
        }

        if (unregisterInvites != null) {
            unregisterInvites.clear();
        }
    }

    @Override
    public void init() {
        // All four message codes just call updateList. The code only tells which load answered.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        updateList();
                    break;
                    case 2:
                        updateList();
                    break;
                    case 3:
                        updateList();
                    break;
                    case 4:
                        updateList();
                    break;
                }
            }
        };

    }

    @Override
    public void attach(BaseActivity activity) {
        DeviceBaseActivity deviceBaseActivity = (DeviceBaseActivity) activity;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Cleared first so flags left from an earlier round cannot trigger a merge before both new
        // loads answer.
        resetState();
        loadDevicePrivileges();
        loadFamilyMembers();
        // Invite data is not fetched in refresh, so these flags are set at once.
        invitesLoaded = true;
        unregisterInvitesLoaded = true;
    }

    @Override
    public void onDestroy() {
        resetState();

        // Drops queued load messages so updateList does not run after destroy.
        handler.removeMessages(1);
        handler.removeMessages(4);
        handler.removeMessages(2);
        handler.removeMessages(3);
        super.onDestroy();
    }

}
