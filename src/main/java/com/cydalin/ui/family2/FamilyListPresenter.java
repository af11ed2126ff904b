/*
 * Contract for the logic side of the family list: loading families, answering invitations and
 * applications, switching the current-family mark and the apply and invite sections, showing a
 * loading state, and receiving families grouped in a SparseArray. It extends ContextProvider typed
 * with FamilyListView.
 */
package com.cydalin.ui.family2;

import android.util.SparseArray;

import app.base.ContextProvider;

import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;

import java.util.List;

public interface FamilyListPresenter extends ContextProvider<FamilyListView> {
    void loadFamilies();
    void updateInvite(boolean accept, FamilyUserInvite invite);
    void updateApply(boolean accept, FamilyApply apply);
    void setShowCurrent(boolean showCurrent);
    void setApplyEnabled(boolean isHeader);
    void setInviteEnabled(boolean isHeader);

    void showLoading(String text);

    void dismissLoading();

    void showGroupedFamilies(SparseArray<List> supplier);
}
