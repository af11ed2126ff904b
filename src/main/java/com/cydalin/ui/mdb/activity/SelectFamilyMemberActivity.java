/*
 * Shows the family members passed in under the extra "family_member_list" and lets the user toggle
 * each one's isMsgSelect flag, keeping between one and four selected. bindViews sets up the title
 * bar, finds the views and fills the list. Save returns the entire member list, selected or not,
 * under the same key with RESULT_OK; back only closes the screen.
 */
package com.cydalin.ui.mdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.mdb.adapter.FamilyMemberAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.LoadingLayout;
import com.cydalin.ui.view.recycler.BaseRecyclerAdapter;

import app.base.BasePresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择家庭成员
 */
public class SelectFamilyMemberActivity extends BaseActivity {

    private FamilyMemberAdapter adapter;
    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    /**
     * Holds the same FamilyMemberInfo objects that came in, so toggles change them in place and
     * confirmSelection returns them.
     */
    private List<FamilyMemberInfo> members = new ArrayList<>();

    /**
     * When ListUtils reports the passed list as empty, an empty-state message is shown, and the
     * adapter is still attached to the empty list.
     */
    private void showMembers() {
        ArrayList<FamilyMemberInfo> familyMemberInfos = (ArrayList<FamilyMemberInfo>) getIntent().getSerializableExtra("family_member_list");
        if (ListUtils.isNotEmpty(familyMemberInfos)) {
            members.addAll(familyMemberInfos);
            loadingLayout.showContent();
        } else {
            loadingLayout.setEmptyText(R.string.mdb_visitor_ring_none).showEmpty();
        }
        adapter = new FamilyMemberAdapter(R.layout.view_family_member_select_list_item, members);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View v, int pos) {
                toggleMember(pos);
            }
        });
    }

    private void initTitleBar() {
        final CustomTitlebar tb_family_select_member_title_bar = (CustomTitlebar) findViewById(R.id.tb_family_select_member_title_bar);
        tb_family_select_member_title_bar.showBackTitleAndRightText(ResourceUtils.getString(R.string.mdb_ring_call_person_select), ResourceUtils.getString(R.string.str_gobal_save));
        tb_family_select_member_title_bar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn_type, View arg1) {
                switch (btn_type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        confirmSelection();
                        break;
                }
            }
        });
    }

    private void findViews() {
        loadingLayout = (LoadingLayout) findViewById(R.id.ll_family_select_member_pager_container);
        recyclerView = (RecyclerView) findViewById(R.id.rv_family_select_member_list);
    }


    /**
     * Returns every member rather than only the selected ones, so the caller has to read
     * isMsgSelect; members is an ArrayList, so the Serializable cast holds.
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        intent.putExtra("family_member_list", (Serializable) members);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private int countSelected(List<FamilyMemberInfo> members) {
        int r = 0;
        for (FamilyMemberInfo info : members) {
            if (info.isMsgSelect) {
                r++;
            }
        }
        return r;
    }

    /**
     * Deselecting is refused when it would leave fewer than one selected, and selecting is refused
     * at four or more. For example, with 1 selected, tapping that member shows a toast; with 4
     * selected, tapping an unselected one shows a toast. With 0 selected, any tap selects.
     */
    private void toggleMember(int position) {
        FamilyMemberInfo info = members.get(position);
        final int selectedCount = countSelected(members);

        if (selectedCount <= 1 && info.isMsgSelect) {
            ToastUtil.showShort(this, R.string.mdb_visitor_ring_at_least_one);
            return;
        } else if (selectedCount >= 4 && !info.isMsgSelect) {
            ToastUtil.showShort(this, R.string.mdb_visitor_ring_at_most_four);
            return;
        }
        // 切换状态
        info.isMsgSelect = !info.isMsgSelect;
        // The adapter shares the members list, so a refresh is enough to redraw the new flag.
        adapter.refreshData();
    }

    @Override
    public void bindViews() {
        // findViews must run before showMembers, which uses loadingLayout and recyclerView.
        initTitleBar();
        findViews();
        this.showMembers();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_family_member;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
