/*
 * Lists the user's families, pending applications and invitations for switching, with
 * pull-to-refresh and a title-bar menu for adding. It uses FamilyListAdapter with its
 * setShowCurrent option turned on. A tap on the family whose id equals FamilyStorage.getFamilyId()
 * opens FamilyCurActivity instead of the join flow. The inherited presenter fills the list through
 * showGroupedFamilies or reports failure through loadFamilies, and each of these clears the
 * loadingBlocked flag set in onRefresh.
 */
package com.cydalin.ui.usr.activity;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.family2.FamilyListAdapter;
import com.cydalin.ui.family2.FamilyListPresenter;
import com.cydalin.ui.settings.activity.FamilyCurActivity;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.MenuPopupWindow;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 家庭切换页
 */
public class FamilySwitchActivity extends BaseFamilyActivity implements FamilyListPresenter {
    private CustomTitlebar titlebar;
    private CustomSwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private FamilyListAdapter adapter;
    /**
     * Created lazily by showMenu and kept for the activity's life, so repeated taps reuse one
     * popup.
     */
    private MenuPopupWindow menuWindow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_switch;
    }

    @Override
    public void bindViews() {
        // 返回
        titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
        titlebar.showBackTitleAndRightIcon(getResources().getString(R.string.settings_switch_family), R.drawable.btn_device_add);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonID, View view) {
                // Only the left image button and the right image button are handled; other
                // title-bar buttons are ignored.
                switch (buttonID) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        showMenu(view);
                        break;
                    default:
                        break;
                }
            }
        });

        // 家庭列表
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FamilyListAdapter(this);
        recyclerView.setAdapter(adapter);

        // 点击现有的家庭
        adapter.setSelectListener(new FamilyListAdapter.FamilySelectListener() {
            @Override
            public void onFamilySelected(FamilyInfo family) {
                // 点系统家庭跳家庭信息页
                if (family.id == FamilyStorage.getFamilyId()) {
                    startActivity(new Intent(getContext(), FamilyCurActivity.class));
                } else {// 点击其他家庭
                    AppNavigator.openApplyJoinFamily(getContext(), family, true, false);
                }
            }
        });
        adapter.setApplyListener(new FamilyListAdapter.FamilyApplyListener() {
            @Override
            public void onApplyRejected(FamilyApply apply) {
                // presenter is inherited and is null-checked in every adapter callback, unlike the
                // refresh listener, which calls it directly.
                if (presenter != null) {
                    presenter.showApplyDetail(apply);
                }
            }

            @Override
            public void onApplyCancelled(FamilyApply apply) {
                if (presenter != null) {
                    presenter.hideApply(apply);
                }
            }
        });
        adapter.setInviteListener(new FamilyListAdapter.FamilyInviteListener() {
            @Override
            public void onInviteApproved(FamilyUserInvite invite) {
                if (presenter != null) {
                    presenter.showInviteDetail(invite);
                }
            }

            @Override
            public void onInviteRejected(FamilyUserInvite invite) {
                if (presenter != null) {
                    presenter.hideInvite(invite);
                }
            }
        });
        // 显示当前家庭列表
        adapter.setShowCurrent(true);

        // 刷新控件
        swipeLayout = (CustomSwipeToLoadLayout) findViewById(R.id.layout_swipe_to_load);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before refreshList and cleared again in showGroupedFamilies or loadFamilies.
                loadingBlocked = true;
                presenter.refreshList();
            }
        });
    }

    /**
     * Builds a flattened header-plus-entries list from keys 1, 2 and 3 in that order, skipping
     * empty or missing groups. Unlike the selection screen, it uses a different enter header and
     * shows no tips or failure layout. Empty input gives an empty adapter list while the swipe
     * container stays visible.
     */
    @Override
    public void showGroupedFamilies(SparseArray<List> groups) {
        List items = new ArrayList();
        //进入家庭
        List group = groups.get(1);
        if (group != null && group.size() > 0) {
            items.add(ResourceUtils.getString(R.string.family_selection_enter_hint_2));
            items.addAll(group);
        }
        //预约家庭
        group = groups.get(2);
        if (group != null && group.size() > 0) {
            items.add(ResourceUtils.getString(R.string.family_selection_apply_title));
            items.addAll(group);
        }
        //邀请家庭
        group = groups.get(3);
        if (group != null && group.size() > 0) {
            items.add(ResourceUtils.getString(R.string.family_selection_invite_tag));
            items.addAll(group);
        }

        adapter.setItems(items);

        swipeLayout.setRefreshing(false);
        swipeLayout.setVisibility(View.VISIBLE);
        loadingBlocked = false;
    }

    @Override
    public void loadFamilies() {
        // On failure the whole swipe container, list included, is hidden; in this class only a
        // later showGroupedFamilies call makes it visible again.
        swipeLayout.setVisibility(View.GONE);
        loadingBlocked = false;
    }

    /**
     * 添加家庭
     */
    private void showMenu(View v) {
        // activity is an inherited field. The popup is shown only when it is not already showing,
        // so a second tap while it is open does nothing. It drops below the anchor, shifted right
        // by list_menu_show_x and up by public_list_margin through the negated offset.
        if (menuWindow == null) {
            menuWindow = FamilyDialogs.showAddMemberMenu(activity, -1);
        }
        if (!menuWindow.isShowing()) {
            menuWindow.showAsDropDown(v, (int) ResourceUtils.getDimension(R.dimen.list_menu_show_x), (int) -ResourceUtils.getDimension(R.dimen.public_list_margin));
        }
    }
}
