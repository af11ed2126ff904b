/*
 * Builds a grouped list of the user's families, pending join applications and new invitations, and
 * pushes it to the attached view. refreshList starts a chain in which each fetch is started from
 * the previous callback: families, then applications, then invitations. All three fill the shared
 * groups array, and only the last step dismisses loading and renders. Cancel, approve and reject
 * actions call the repository, drop the handled item from its group and re-render. onResume and
 * onPaused register and unregister for message events, and a relevant notice triggers the whole
 * chain again.
 */
package com.cydalin.ui.family2;

import android.util.SparseArray;

import com.cydalin.common.ResultCallback;
import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.ui.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class FamilySelectPresenter extends BasePresenter<FamilyListPresenter> implements FamilyListView,
        MessageEventListener {

    private FamilySelectRepository repository;

    // 1: families, 2: pending join applies, 3: new invites
    private SparseArray<List> groups = new SparseArray<>();

    public FamilySelectPresenter(FamilyListPresenter view, FamilySelectRepository repository) {
        super(view);
        this.repository = repository;
    }

    @Override
    public void start() {

    }

    /**
     * On a failed family fetch this calls the view's loadFamilies rather than rendering groups.
     */
    private void showLoadFailure() {
        if (isViewAttached()) {
            getView().loadFamilies();
        }
    }

    private void showData() {
        if (isViewAttached()) {
            getView().showGroupedFamilies(groups);
        }
    }

    /**
     * Loading is shown here and dismissed either on family failure or at the end of loadInvites.
     */
    private void loadFamilies() {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading(null);
        repository.fetchFamilies(new ResultCallback<List<FamilyInfo>>() {
            @Override
            public void onResultCallback(int status, List<FamilyInfo> bean) {
                if (!isViewAttached()) {
                    return;
                }
                if (HttpStatusChecker.isSuccess(status)) {
                    if (bean != null) {
                        //当前家庭放置在第一位
                        for (int i = 0; i < bean.size(); i++) {
                            FamilyInfo familyInfo = bean.get(i);
                            if (familyInfo.id == repository.getHomeId()) {
                                bean.remove(i);
                                bean.add(0, familyInfo);
                                break;
                            }
                        }

                    }
                    // Clearing drops groups from a previous load, so a reload that returns no
                    // invites leaves key 3 absent instead of keeping stale entries.
                    groups.clear();
                    // A null body is stored as a null group 1.
                    groups.put(1, bean);

                    loadApplies();
                } else {
                    getView().dismissLoading();
                    showLoadFailure();
                }
            }
        });
    }

    /**
     * The status is not checked here; a null list yields an empty group 2 and the chain still
     * proceeds.
     */
    private void loadApplies() {
        repository.fetchApplies(new ResultCallback<List<FamilyApply>>() {
            @Override
            public void onResultCallback(int status, List<FamilyApply> list) {
                List<FamilyApply> newList = new ArrayList<>();
                if (list != null) {
                    for (FamilyApply apply : list) {
                        // Applications already approved or rejected are left out; any other status
                        // is kept.
                        if ("approve".equals(apply.status) || "reject".equals(apply.status)) {
                            continue;
                        }
                        newList.add(apply);
                    }
                }
                groups.put(2, newList);
                loadInvites();
            }
        });
    }

    private void loadInvites() {
        repository.fetchInvites(new ResultCallback<List<FamilyUserInvite>>() {
            @Override
            public void onResultCallback(int status, List<FamilyUserInvite> familyUserInvites) {
                if (!isViewAttached()) {
                    return;
                }
                // Key 3 is written only for a non-empty response, and then it may still hold an
                // empty list if no entry has status "new".
                if (familyUserInvites != null && familyUserInvites.size() > 0) {
                    List<FamilyUserInvite> newList = new ArrayList<>();
                    for (FamilyUserInvite invite : familyUserInvites) {
                        if ("new".equals(invite.status)) {
                            newList.add(invite);
                        }
                    }
                    groups.put(3, newList);
                }

                getView().dismissLoading();
                showData();
            }
        });

    }


    @Override
    public void refreshList() {
        loadFamilies();
    }

    @Override
    public void onPaused() {
        repository.removeListener(this);
    }

    @Override
    public void onResume() {
        repository.addListener(this);
    }

    /**
     * Status 200 reports success and removes the application; 501 removes it without an update
     * call; any other status reports failure and keeps it.
     */
    @Override
    public void hideApply(final FamilyApply apply) {
        if (!isViewAttached()) {
            return;
        }
        getView().setApplyEnabled(true);
        repository.cancelJoin(apply, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String bean) {
                if (!isViewAttached()) {
                    return;
                }
                getView().setApplyEnabled(false);
                if (status == 200) {
                    getView().updateApply(true, apply);
                    removeItem(2, apply);
                } else if (status == 501) {
                    removeItem(2, apply);
                } else {
                    getView().updateApply(false, apply);
                }
            }
        });
    }

    @Override
    public void showApplyDetail(FamilyApply apply) {
        // Removes the application locally without any request.
        removeItem(2, apply);
    }

    /**
     * Removal uses the list's equality check, and the view is re-rendered only when an item was
     * actually removed.
     */
    private void removeItem(int groupPosition, Object object) {
        List list = groups.get(groupPosition);
        if (list != null) {
            boolean result = list.remove(object);
            if (result && isViewAttached()) {
                getView().showGroupedFamilies(groups);
            }
        }
    }

    @Override
    public void hideInvite(final FamilyUserInvite invite) {
        handleInvite(false, invite);
    }

    @Override
    public void showInviteDetail(FamilyUserInvite invite) {
        handleInvite(true, invite);
    }

    /**
     * Approve and reject share this path; only status 200 removes the invitation from group 3.
     */
    private void handleInvite(final boolean approved, final FamilyUserInvite invite) {
        if (!isViewAttached()) {
            return;
        }
        getView().setInviteEnabled(true);
        repository.handleInvite(approved, invite, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean bean) {
                if (!isViewAttached()) {
                    return;
                }
                getView().setInviteEnabled(false);
                if (status == 200) {
                    getView().updateInvite(true, invite);
                    removeItem(3, invite);
                } else {
                    getView().updateInvite(false, invite);
                }
            }
        });
    }

    @Override
    public void onMessagesUpdated(ArrayList<SMessageContact> arrayList) {
    }

    @Override
    public void onNoticesReceived(ArrayList<SMessage> arrayList) {
        // Any relevant notice reloads all three groups from scratch.
        if (repository.hasRelevantMessage(arrayList)) {
            refreshList();
        }
    }

    @Override
    public void onSyncFinished() {

    }

}
