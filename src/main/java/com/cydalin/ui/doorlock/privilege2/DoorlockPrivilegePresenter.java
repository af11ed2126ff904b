/*
 * Builds the door lock's user list from four sources: the lock's privilege entries, the family's
 * members, the family invites and the invites of unregistered users. refresh clears the cached
 * data and starts every load. Each load callback sets its own loaded flag, keeps a successful
 * result and calls mergeAndSubmit, which does nothing until all four flags are set. The merge
 * pairs privilege entries with members and invites through their temp id or temp phone, sorts the
 * rows with PrivilegeComparator and passes them to the view through setUserList. Both invite lists
 * are fetched only when FamilyStorage reports the user as family head; otherwise their flags are
 * set at once.
 */
package com.cydalin.ui.doorlock.privilege2;

import app.base.BaseActivity;
import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.base.PresenterFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter used to refresh the user list.
 */

public class DoorlockPrivilegePresenter extends BasePresenter {
    /**
     * Serves both as the request tag passed to the managers and as the object mergeAndSubmit
     * synchronizes on.
     */
    private static final String TAG = "DoorlockPrivilegeListActivity";

    private UserListPresenterImpl view;
    private DoorLock doorLock;
    /**
     * Re-read from the view at the start of every merge; a null value makes the merge submit a
     * null list.
     */
    private PrivilegeListState state;

    /**
     * Latest results of the loads; a failed load leaves its field unchanged, so after
     * resetLoadState it is null or an emptied list.
     */
    private ArrayList<FamilyMemberInfo> familyMembers;
    private ArrayList<DLockAdapterInfo> privileges;
    private ArrayList<FamilyInviteInfo> familyInvites;
    private ArrayList<FamilyUnregisterInviteInfo> unregisterInvites;
    /**
     * Reused output list: it is rebuilt on each merge, given to setUserList, and then cleared by
     * resetLoadState right after that call returns.
     */
    private ArrayList<DLockAdapterInfo> adapterList;

    /**
     * One flag per load; mergeAndSubmit waits for all four, and resetLoadState sets them back to
     * false.
     */
    private boolean privilegesLoaded, membersLoaded, invitesLoaded, unregisterInvitesLoaded;

    /**
     * The base presenter gets the fragment's host activity; the view state and the door lock come
     * from the given presenter, and the lock's id is what loadPrivileges queries.
     */
    public DoorlockPrivilegePresenter(PresenterFragment model, UserListPresenterImpl presenter) {
        super( (BaseActivity) model.getHostActivity());
        view = presenter;
        state = view.getView();
        doorLock = presenter.getModel().getDoorLock();
    }

    private void mergeAndSubmit() {
        synchronized (TAG) {
            state = view.getView();

            // While any load is still outstanding nothing happens, so the last callback to arrive
            // performs the merge.
            if (!privilegesLoaded || !membersLoaded || !invitesLoaded || !unregisterInvitesLoaded)
                return;

            if (state == null) {
                view.setUserList((ArrayList<DLockAdapterInfo>) null);
                return;
            }

            // With no privileges or no members an empty list is submitted; this path and the two
            // above return without resetLoadState, so the loaded flags stay set.
            if (    privileges == null || privileges.isEmpty()
                    ||familyMembers == null || familyMembers.isEmpty()) {
                view.setUserList(new ArrayList<DLockAdapterInfo>());
                return;
            }

            // group privileges by temp user id and temp phone
            final int capacity = privileges.size();
            final HashMap<Integer, DLockAdapterInfo> temps = new HashMap<>(capacity);
            final HashMap<String, DLockAdapterInfo> invitees = new HashMap<>(capacity);
            final ArrayList<DLockAdapterInfo> cleans = new ArrayList<>(capacity);
            // An entry with a temp user goes into temps when temp_id is positive, otherwise into
            // invitees keyed by temp_phone; a second entry with the same key has its temp data
            // cleaned and joins cleans, as does every entry without a temp user. Example: two
            // entries with temp_id 7 leave the first in temps and the second, cleaned, in cleans.
            for (int i=0; i<capacity; ++i) {
                final DLockAdapterInfo adapterInfo =  privileges.get(i);
                if (adapterInfo.temp.hasTemp()) {
                    if (adapterInfo.temp.temp_id > 0) {
                        if (temps.containsKey(adapterInfo.temp.temp_id)) {
                            adapterInfo.temp.clean();
                            cleans.add(adapterInfo);
                        } else
                            temps.put(adapterInfo.temp.temp_id, adapterInfo);
                    } else {
                        if (invitees.containsKey(adapterInfo.temp.temp_phone)) {
                            adapterInfo.temp.clean();
                            cleans.add(adapterInfo);
                        } else
                            invitees.put(adapterInfo.temp.temp_phone, adapterInfo);
                    }
                } else {
                    cleans.add(adapterInfo);
                }
            }

            if (adapterList == null)
                adapterList = new ArrayList<>();
            // Rows are appended as members and family invites, then unregistered invites, then
            // plain entries, and the sort below sets the final order; both append calls remove
            // matched keys from their map, so only unmatched temp entries end up marked cancel.
            adapterList.clear();
            appendMembersById(temps);
            appendUnregisterByPhone(invitees);
            adapterList.addAll(cleans);
            Collections.sort(adapterList, new PrivilegeComparator());
            view.setUserList(adapterList);
            resetLoadState();
        }
    }

    private void loadPrivileges() {
        // A failed call or a null or empty result still counts as loaded and leaves privileges
        // unchanged, which makes the merge submit an empty list.
        DoorlockManager.getInstance().loadUsers(TAG, doorLock.id, new ResultCallback<ArrayList<DLockAdapterInfo>>() {
            @Override
            public void onResultCallback(int errCode, ArrayList<DLockAdapterInfo> obj) {
                privilegesLoaded = true;
                if (errCode == 200 && obj != null && !obj.isEmpty())
                    privileges = obj;
                mergeAndSubmit();
            }
        });
    }

    private void loadFamilyInvites() {
        // The flag is set without calling mergeAndSubmit, so the merge then depends on a later
        // callback.
        if (!FamilyStorage.isFamilyHead()) {
            invitesLoaded = true;
            return;
        }
        AppServices.getFamilyManager().getInvites(TAG, new ResultCallback<List<FamilyInviteInfo>>(){
            @Override
            public void onResultCallback(int errCode, List<FamilyInviteInfo> obj) {
                invitesLoaded = true;
                if (errCode == 200) {
                    // Unlike the privilege and member loads, an empty or null list is kept here;
                    // the cast expects the manager to return an ArrayList.
                    familyInvites = (ArrayList<FamilyInviteInfo>) obj;
                }
                mergeAndSubmit();
            }
        });
    }

    private void loadFamilyMembers() {
        AppServices.getFamilyManager().getHomeMembers(TAG, FamilyStorage.getFamilyId(), new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int errCode, List<FamilyMemberInfo> obj) {
                membersLoaded = true;
                // A null or empty member list is not stored, and the merge then submits an empty
                // list.
                if (errCode == 200  && obj != null && !obj.isEmpty()) {
                    familyMembers = (ArrayList<FamilyMemberInfo>) obj;
                }
                mergeAndSubmit();
            }
        });
    }

    private void loadUnregisterInvites() {
        if (FamilyStorage.isFamilyHead()) {
            //notice :: just for the family header
            AppServices.getFamilyManager().getUnregisteredInvites(TAG,
                    FamilyStorage.getFamilyId(), new ResultCallback<List<FamilyUnregisterInviteInfo>>(){
                @Override
                public void onResultCallback(int errCode, List<FamilyUnregisterInviteInfo> obj) {
                    unregisterInvitesLoaded = true;
                    if (errCode == 200) {
                        unregisterInvites = (ArrayList<FamilyUnregisterInviteInfo>) obj;
                    }
                    mergeAndSubmit();
                }
            });
        } else
            unregisterInvitesLoaded = true;
    }

    private void resetLoadState() {
        // Lists are cleared in place rather than set to null, so a later failed load leaves an
        // empty list behind.
        privilegesLoaded = membersLoaded = unregisterInvitesLoaded = invitesLoaded = false;
        if (adapterList != null)  adapterList.clear();
        if (privileges != null) privileges.clear();
        if (familyMembers != null) familyMembers.clear();
        if (familyInvites != null) familyInvites.clear();
        if (unregisterInvites != null) unregisterInvites.clear();
    }

    public void refresh() {
        //1. reset the data cache.
        resetLoadState();

        //2. reload all data.
        loadPrivileges();
        // Loads start in this fixed order, but the merge runs only when the last flag is set,
        // whichever callback that is.
        loadFamilyMembers();
        loadUnregisterInvites();
        loadFamilyInvites();
    }

    @Override
    public void onAttach(BaseActivity mContext) {

    }

    @Override
    public void onDetach() {

    }

    /**
     * Merge unregister users who not bind lock.
     * @param map current temp user map
     */
    private void appendUnregisterByPhone(HashMap<String, DLockAdapterInfo> map) {

        // Invites from other homes are skipped. A temp entry with the invite's phone is reused and
        // removed from the map; otherwise a new row is made with backLocking false when the lock
        // supports back locking and null when it does not. Each row takes the invite's name, phone
        // and avatar and status new.
        if (unregisterInvites != null && !unregisterInvites.isEmpty()) {
            for (FamilyUnregisterInviteInfo familyUnregisterInviteInfo : unregisterInvites) {
                if (familyUnregisterInviteInfo.home_id != FamilyStorage.getFamilyId()) {
                    continue;
                } else {
                    DLockAdapterInfo adapterInfo = map.get(familyUnregisterInviteInfo.phone);
                    if (adapterInfo == null){
                        adapterInfo = new DLockAdapterInfo();
                        adapterInfo.base.backLocking = doorLock.isSupportBackLocking() ? false : null;
                    } else
                        map.remove(familyUnregisterInviteInfo.phone);

                    adapterInfo.temp.temp_name = familyUnregisterInviteInfo.nick_name;
                    adapterInfo.temp.temp_phone = familyUnregisterInviteInfo.phone;
                    adapterInfo.temp.temp_avatar = familyUnregisterInviteInfo.avatar;
                    adapterInfo.temp.temp_status = "new";
                    adapterList.add(adapterInfo);
                }
            }
        }

        // Phone-keyed temp entries that matched no invite are kept with status cancel.
        if (map.size() > 0) {
            for (String key : map.keySet()) {
                DLockAdapterInfo adapterInfo = map.get(key);
                adapterInfo.temp.temp_status = "cancel";
                adapterList.add(adapterInfo);
            }
        }
    }

    /**
     * append bind family user to .adapterList.
     * @param map current temp user map keyed by user id
     */
    private void appendMembersById(HashMap<Integer, DLockAdapterInfo> map) {

        // Each member is matched to the temp entry whose temp_id equals the member's user_id; a
        // match is reused and removed from the map, otherwise a new row gets backLocking as in
        // appendUnregisterByPhone.
        for (FamilyMemberInfo familyMemberInfo : familyMembers) {
            DLockAdapterInfo dLockAdapterInfo = map.get(familyMemberInfo.user_id);
            if (dLockAdapterInfo == null){
                dLockAdapterInfo = new DLockAdapterInfo();
                dLockAdapterInfo.base.backLocking = doorLock.isSupportBackLocking() ? false : null;
            } else
                map.remove(familyMemberInfo.user_id);

            dLockAdapterInfo.bind.bind_id = familyMemberInfo.user_id;
            dLockAdapterInfo.bind.bind_name = familyMemberInfo.name;
            dLockAdapterInfo.bind.bind_phone = familyMemberInfo.phone;
            dLockAdapterInfo.bind.bind_email = familyMemberInfo.email;
            dLockAdapterInfo.bind.bind_avatar = familyMemberInfo.avatar;
            dLockAdapterInfo.bind.bind_avatarMd5 = familyMemberInfo.md5_file;

            // Once the row is bound to a member, its temp data is cleared.
            dLockAdapterInfo.temp.clean();

            if (familyMemberInfo.isFamilyHeader()) {
                // The family head is inserted at the front; every other member is appended.
                adapterList.add(0, dLockAdapterInfo);
            } else
                adapterList.add(dLockAdapterInfo);
        }

        //append temp users info.
        if (familyInvites != null && !familyInvites.isEmpty()) {
            for (FamilyInviteInfo familyInviteInfo : familyInvites) {
                // Approved invites are skipped; the rest reuse any temp entry with the invite's
                // user_id and copy its fields and status.
                if ("approve".equals(familyInviteInfo.status))
                    continue;

                DLockAdapterInfo adapterInfo = map.get(familyInviteInfo.user_id);
                if (adapterInfo == null)
                    adapterInfo = new DLockAdapterInfo();
                else
                    map.remove(familyInviteInfo.user_id);

                adapterInfo.temp.temp_name = familyInviteInfo.user_name;
                adapterInfo.temp.temp_phone = familyInviteInfo.phone;
                adapterInfo.temp.temp_email = familyInviteInfo.email;
                adapterInfo.temp.temp_avatar = familyInviteInfo.avatar;
                adapterInfo.temp.temp_id = familyInviteInfo.user_id;
                adapterInfo.temp.invite_id = familyInviteInfo.invite_id;
                adapterInfo.temp.temp_status = familyInviteInfo.status;

                adapterList.add(adapterInfo);
            }
        }

        // Id-keyed temp entries that matched neither a member nor an invite are kept with status
        // cancel.
        if (map.size() > 0) {
            for (Integer key: map.keySet()) {
                DLockAdapterInfo adapterInfo = map.get(key);
                adapterInfo.temp.temp_status = "cancel";
                adapterList.add(adapterInfo);
            }
        }
    }

    /**
     * The comparator used for sort the user list.
     */
    class PrivilegeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            // Head rows come first, then rows are ordered by bind_id, then lock_id, then temp_id,
            // each ascending, and at each step a row without that value goes after one with it.
            // Example: bind_id 3 against 5 returns -2, so the row bound to 3 sorts first.
            DLockAdapterInfo info1 = (DLockAdapterInfo) o1;
            DLockAdapterInfo info2 = (DLockAdapterInfo) o2;

            // A head row sorts before whatever it is compared with.
            if (info1.base.isHead)
                return -1;
            if (info2.base.isHead)
                return 1;

            // A bind id that differs decides the order; a row without a bind goes last.
            if (info1.bind.bind_id != info2.bind.bind_id) {
                if (!info1.bind.hasBind())
                    return 1;
                if (!info2.bind.hasBind())
                    return -1;
                return info1.bind.bind_id - info2.bind.bind_id;
            }

            // With equal bind ids, the lock id decides; a row without a lock id goes after.
            if (info1.base.lock_id != info2.base.lock_id) {
                if (!info1.base.hasLockId())
                    return 1;
                if (!info2.base.hasLockId())
                    return -1;
                return info1.base.lock_id - info2.base.lock_id;
            }

            if (info1.temp.temp_id != info2.temp.temp_id) {
                // A temp_id of zero or less counts as missing and sorts after a positive one.
                if (info1.temp.temp_id <= 0)
                    return 1;
                if (info2.temp.temp_id <= 0)
                    return -1;
                return info1.temp.temp_id - info2.temp.temp_id;
            }

            return 0;
        }
    }
}
