/*
 * Keeps an in-memory map of the current family's members, keyed by user id, that screens read
 * directly through `getMember`, `getDisplayName` and `getMembers`. The map is filled by an
 * asynchronous query to the family manager for the stored family id. `invalidate` marks the cache
 * dirty and always starts a query, while `refreshIfDirty` starts one only when the cache is dirty
 * and no query is pending. A non-empty result replaces the whole map and clears the dirty flag,
 * and registered listeners hear about it only when the member count changed.
 */
package com.cydalin.ui.message.data;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import app.component.AppServices;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FamilyMemberCache {

    /**
     * Keyed by `user_id`, so if a result holds two entries with the same id, the later one
     * overwrites the earlier.
     */
    private HashMap<Integer, FamilyMemberInfo> members = new HashMap<>();
    /**
     * Created eagerly when the class loads; `getInstance` hands out this one shared instance.
     */
    private static FamilyMemberCache instance = new FamilyMemberCache();

    public static FamilyMemberCache getInstance() {
        return instance;
    }

    public interface MemberChangeListener {
        void onMembersChanged();
    }

    /**
     * True from the start of a query until its callback runs, whatever the result code, so
     * `refreshIfDirty` does not start a second query meanwhile.
     */
    private boolean refreshing = false;
    /**
     * Set by `invalidate` and cleared only by a non-empty query result, so a failed or empty query
     * leaves the cache due for another refresh.
     */
    private boolean dirty = false;
    private List<MemberChangeListener> listeners = new LinkedList<>();

    private void refreshMembers() {
        SpLogger.logDebug("UserCache", "updateUser  --- ");
        refreshing = true;
        AppServices.getFamilyManager().getHomeMembers("getMembers", FamilyStorage.getFamilyId(), new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyMemberInfo> userInfos) {
                SpLogger.logDebug("UserCache", "updateUser status = " + code);
                // Cleared before the result is checked, so after a failed query the next
                // `refreshIfDirty` can retry.
                refreshing = false;
                // A null or empty list keeps the previous members and leaves `dirty` set.
                if (userInfos != null && !userInfos.isEmpty()) {
                    dirty = false;
                    // The old size is taken before clearing so it can be compared afterwards; e.g.
                    // 3 members replaced by 3 different members gives 3 == 3 and no listener call.
                    int size = members.size();
                    members.clear();
                    for (FamilyMemberInfo userInfo : userInfos) {
                        members.put(userInfo.user_id, userInfo);
                    }
                    // listeners are only told when the number of members changed
                    if (size != members.size()) {
                        for (MemberChangeListener listener : listeners) {
                            listener.onMembersChanged();
                        }
                    }

                }
            }
        });
    }

    /**
     * Starts a query even if one is already pending; the member map keeps its old contents until a
     * result arrives.
     */
    public void invalidate() {
        dirty = true;
        refreshMembers();
    }

    /**
     * True once a query has filled the cache and no invalidate has come since, so that a member
     * missing from it has left the family.
     */
    public boolean isLoaded() {
        return !dirty && !members.isEmpty();
    }

    public FamilyMemberInfo getMember(int userId) {
        return members.get(userId);
    }

    /**
     * Falls back from name to phone to email, skipping empty values; returns "" when the user is
     * not cached or all three are empty.
     */
    public String getDisplayName(int userId) {
        FamilyMemberInfo info = getMember(userId);
        if (info != null) {
            if (!TextUtils.isEmpty(info.name)) {
                return info.name;
            } else if (!TextUtils.isEmpty(info.phone)) {
                return info.phone;
            } else if (!TextUtils.isEmpty(info.email)) {
                return info.email;
            }
        }
        return "";
    }

    public List<FamilyMemberInfo> getMembers() {
        // Builds a new list on each call, so callers can change it without touching the cache map.
        List<FamilyMemberInfo> list = new LinkedList<>();
        list.addAll(members.values());
        return list;
    }

    public void addListener(MemberChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Does nothing when the cache is clean or a query is already pending.
     */
    public void refreshIfDirty() {
        if (dirty && !refreshing) {
            refreshMembers();
        }
    }


    public void removeListener(MemberChangeListener listener) {
        listeners.remove(listener);
    }

}
