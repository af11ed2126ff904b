/*
 * Shows the family's blacklisted members in a list and switches to an empty view when the list has
 * no entries. setUp creates a FamilyBlackController, which serves both as the presenter and as the
 * handler given to BlacklistAdapter. bindViews resolves the family id, builds the list over an
 * initially empty member list and shows the empty state until setMembers supplies entries.
 */
package com.cydalin.ui.settings.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.family.apply.BlacklistAdapter;
import com.cydalin.ui.family.FamilyBlackController;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭成员黑名单列表
 *
 */
public class FamilyBlackActivity extends BaseActivity {
    /**
     * Controller created in setUp, returned as the presenter and handed to the list adapter.
     */
    private FamilyBlackController memberAdapter;
    private int familyId;  //家庭id
    private List<FamilyMemberInfo> memberList;
    private CustomTitlebar titlebar; // 自定义操作栏
    private ListView listView;
    private BlacklistAdapter listAdapter;
    private LinearLayout listLayout;
    private AddDeviceView emptyView;
    @Override
    public int getLayoutId() {
        return R.layout.activity_familyblack;
    }
	/**
	 * Uses the "family_id" extra from the launching intent and falls back to the stored family id
	 * when that extra or the intent is absent.
	 */
	private void loadFamilyId() {
		Intent intent = getIntent();
		if (null != intent) {
			familyId = intent.getIntExtra("family_id", FamilyStorage.getFamilyId());
		} else {
			familyId = FamilyStorage.getFamilyId();
		}
	}

	/**
	 * A null or empty list hides the list layout and shows the empty view; one or more entries
	 * reverse this.
	 */
	private void updateEmptyState() {
        if (null != memberList && memberList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public int getFamilyId() {
        return familyId ;
    }

    /**
     * Replaces the list and refreshes both the adapter and the empty state; bindViews must have
     * run first, since listAdapter and both views are created there.
     */
    public void setMembers(List<FamilyMemberInfo> members) {
        memberList = members;
        listAdapter.setMembers(memberList);
        updateEmptyState();
    }
    @Override
    public BasePresenter getPresenter() {
        return memberAdapter;
    }

    @Override
    public void setUp() {
        memberAdapter = new FamilyBlackController(this);

    }

    @Override
    public void bindViews() {
		loadFamilyId();
        memberList = new ArrayList<>();
        titlebar = (CustomTitlebar) findViewById(R.id.tb_blacklist_titlebar);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.familyblack_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_blacklist_list);
        // Receives memberAdapter as assigned in setUp; if setUp has not run by now the adapter
        // gets null.
        listAdapter = new BlacklistAdapter(this, memberList, memberAdapter);
        listView.setAdapter(listAdapter);
        listLayout = (LinearLayout) findViewById(R.id.ll_blacklist_list);
        emptyView = (AddDeviceView) findViewById(R.id.layout_empty);
        // The empty view only informs here, so its add button is hidden.
        emptyView.setAddBtnVisibility(View.GONE);

        // memberList is still empty at this point, so the empty view shows first.
        updateEmptyState();
    }
}
