/*
 * Lets the user choose which non-head family members belong to the zone given by the "zone_id"
 * extra, and saves that choice. onCreate reads the id, sets up the adapter and calls loadMembers.
 * That method fetches the family members, marks each as bound or not against the zone's current
 * bound users, and passes them to the adapter. The title bar's finish text calls saveMembers,
 * which turns the adapter's selected members into bound users with roles and sends them through
 * createChildZone; the screen closes only on success.
 */
package com.cydalin.ui.group.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneBindUser;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.zone.bean.ZoneMember;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zone.adapter.ZoneMemberManageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域成员管理
 */
public class GroupMemberManageActivity extends BaseActivity {

    private CustomTitlebar titlebar;
    private RecyclerView recyclerView;
    private View listContainer;
    private AddDeviceView emptyView;
    private ZoneMemberManageAdapter adapter;

    /**
     * Zone id from the intent, -1 when the extra is missing; each service call here looks the zone
     * up again from this id.
     */
    private int groupId;
    /**
     * Appended to by the load callback and never cleared; loadMembers runs only from onCreate.
     */
    private List<ZoneMember> members = new ArrayList<>();

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_member_manage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getIntExtra("zone_id", -1);
        // The adapter needs groupId, so the id is read first; recyclerView must already be set by
        // bindViews.
        setupRecyclerView();
        loadMembers();
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findView(R.id.tb_zone_membermag);
        // The right text button saves, and refreshView disables it while there are no members.
        titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.room_detail_member_mag), ResourceUtils.getString(R.string.str_gobal_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                if (type == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (type == CustomTitlebar.ButtonType.RighttvBtn) {
                    saveMembers();
                }
            }
        });

        recyclerView = (RecyclerView) findView(R.id.rv_zonemag_member);
        emptyView = (AddDeviceView) findView(R.id.ll_empty);
        // The empty state here only informs; no add button is offered.
        emptyView.setAddBtnVisibility(View.GONE);
        listContainer = findView(R.id.ll_rv);
    }

    private void saveMembers(){
        showLoading(ResourceUtils.getString(R.string.room_member_set_ing));
        // The zone is looked up again by groupId at save time, and the member list comes from the
        // adapter's current selection.
        AppServices.getFamilyDeviceService().createChildZone(
                AppServices.getUserManager().getUserId(),
                AppServices.getFamilyDeviceService().getZoneById(groupId),
                buildMemberList(), new ResultCallback<ZoneGroup>() {
                    @Override
                    public void onResultCallback(int errcode, ZoneGroup group) {
                        dismissLoading();
                        // On failure the screen stays open; on success it closes after the
                        // message.
                        if (errcode != 200) {
                            showMessage(ResourceUtils.getString(R.string.room_member_set_failed));
                        } else {
                            showMessage(ResourceUtils.getString(R.string.room_member_set_succ));
                            finish();
                        }
                    }
                });
    }

    /**
     * Maps each selected member to a bound user carrying the role from getMemberRole. Example: if
     * users 5 and 8 are selected, and 5 is already bound with role 2 while 8 is not, the result is
     * (5, 2) and (8, 10). A null selection gives an empty list.
     */
    private List<ZoneBindUser> buildMemberList() {
        List<ZoneMember> members = adapter.getSelectedMembers();
        List<ZoneBindUser> users = new ArrayList<>();
        if (members != null) {
            for (ZoneMember member : members) {
                users.add(new ZoneBindUser(member.userId, getMemberRole(member.userId)));
            }
        }

        return users;
    }

    private void setupRecyclerView() {
        adapter = new ZoneMemberManageAdapter(this, groupId);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

    //加载成员信息
    private void loadMembers(){
        // Runs before the request, so the empty view shows and saving is disabled while members
        // are empty.
        refreshView();
        // Bound users are read once, before the request, and the callback uses that snapshot.
        List<ZoneBindUser> users  = AppServices.getFamilyDeviceService().getBindUsers(AppServices.getFamilyDeviceService().getZoneById(groupId));

        showLoading(ResourceUtils.getString(R.string.room_member_req_ing));
        AppServices.getFamilyManager().getAllMembers(new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int errcode, List<FamilyMemberInfo> result) {
                dismissLoading();
                if (errcode != 200) {
                    showMessage(ResourceUtils.getString(R.string.room_member_req_failed));
                } else {
                    if (result != null) {
                        for (FamilyMemberInfo m : result) {
                            if (!m.isFamilyHeader()) {
                                // The member's group id records its state: groupId when
                                // findIndexById finds the user among the bound users, 0 when it
                                // returns a negative index. Family heads are skipped entirely.
                                ZoneMember member = new ZoneMember(RoomUtils.findIndexById(m.user_id, users) < 0 ? 0 : groupId, m.name, m.phone, m.email, m.avatar, m.user_id);
                                members.add(member);
                            }
                        }
                    }
                }
                // Runs after both success and failure; after a failed request members stays empty,
                // so the empty view remains and saving stays disabled.
                refreshView();
            }
        });
    }

    //刷新视图
    private void refreshView(){
        if (members != null && !members.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            // The adapter receives the list only when it is non-empty.
            adapter.setMembers(this.members);
            titlebar.setRightEnable(true);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            titlebar.setRightEnable(false);
        }
    }

    /**
     * Looks up the user's role among the zone's bound users, fetched again on each call. Users who
     * are not bound, and zones with a null or empty bound list, fall back to 10.
     */
    private int getMemberRole(int memberId) {
        List<ZoneBindUser> users = AppServices.getFamilyDeviceService().getBindUsers(AppServices.getFamilyDeviceService().getZoneById(groupId));
        if (users != null && !users.isEmpty()) {
            for (ZoneBindUser u : users) {
                if (u.id == memberId) {
                    return u.role;
                }
            }
        }

        return 10;
    }
}
