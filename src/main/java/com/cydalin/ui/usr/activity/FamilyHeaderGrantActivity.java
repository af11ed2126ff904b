/*
 * Lets the family's current header choose another member to take over the header role, or tells
 * the caller to delete the family when no other member exists. onCreate reads the family id from
 * the launching Intent and, when one is present, fetches the members through FamilyService. The
 * header is stripped from that list before the rest reach the adapter. Tapping a member row
 * records the selection, and both grantButton and the list footer button lead to grantSelected. An
 * empty adapter ends with is_to_del true, and a confirmed grant ends with is_to_del false, both as
 * RESULT_OK.
 */
package com.cydalin.ui.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.helper.FamilyMemberActions;
import com.cydalin.ui.usr.adapter.FamilyHeaderGrantAdapter;
import com.cydalin.ui.usr.adapter.FamilyHeaderGrantListItem;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;
import app.component.AppServices;

import java.util.List;

/**
 * 将家庭管理员转让给其他,选择要转让的成员
 */

public class FamilyHeaderGrantActivity extends BaseActivity {
    private CustomTitlebar titlebar;
    /**
     * Filled from the "family_id" extra; it stays -1 when the extra is absent, and then no members
     * are loaded.
     */
    private int familyId;
    private ListView memberList;
    private TextView noMemberHint;
    private TextView authHint;
    private TextView grantButton;
    /**
     * Created without members in bindViews and filled only by a successful loadMembers;
     * grantSelected uses its row count to choose between the delete path and the grant path.
     */
    private FamilyHeaderGrantAdapter adapter;
    private FamilyService familyManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_heard_auth;
    }

    @Override
    public void bindViews() {
        //Title部分
        titlebar = (CustomTitlebar) findViewById(R.id.tb_family_header_grant_titlebarview);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.home_header_grant_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        authHint = (TextView) findViewById(R.id.family_auth_hint);
        noMemberHint = (TextView) findViewById(R.id.family_no_member_hint);
        memberList = (ListView) findViewById(R.id.family_auth_member_list);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only member rows are FamilyHeaderGrantListItem. The footer added by
                // addFooterButton is a plain LinearLayout, so tapping it never sets a selection at a
                // position past the adapter's range.
                if (view != null && view instanceof FamilyHeaderGrantListItem) {
                    adapter.setSelectedPosition(i);
                }
            }
        });

        // The footer is added before setAdapter because older Android releases reject footer views
        // added after an adapter is set.
        addFooterButton();

        adapter = new FamilyHeaderGrantAdapter(this, null);
        memberList.setAdapter(adapter);

        grantButton = (TextView) findViewById(R.id.family_permit_grant_btn);
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grantSelected();
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Builds the footer row under the member list. Its button calls grantSelected exactly like
     * grantButton. Its width matches the parent, and the height and both vertical margins come from
     * dimension resources.
     */
    private void addFooterButton() {
        LinearLayout li = new LinearLayout(this);
        li.setOrientation(LinearLayout.VERTICAL);

        TextView button = new TextView(this);
        button.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.public_text_size_primary));
        button.setGravity(Gravity.CENTER);
        button.setText(R.string.home_del_btn_txt);
        button.setBackgroundColor(ResourceUtils.getColor(R.color.public_color_bg_protrude));
        float height = ResourceUtils.getDimension(R.dimen.family_manager_add_height);
        float margin = ResourceUtils.getDimension(R.dimen.public_interval_split_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = lp.bottomMargin = (int) margin;
        button.setLayoutParams(lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                grantSelected();
            }
        });
        li.addView(button);

        memberList.addFooterView(li);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Assigned before loadMembers, which calls it straight away.
        familyManager = AppServices.getFamilyManager();
        readFamilyId();
        // -1 is the default that readFamilyId stores for a missing extra, so the screen keeps its
        // layout defaults and shows no list data.
        if (familyId != -1) {
            loadMembers();
        }
    }

    private void readFamilyId() {
        Intent intent = getIntent();
        familyId = intent.getIntExtra("family_id", -1);
    }

    /**
     * Removes the header from the caller's list in place and returns it, or returns null for a
     * null or empty list or when no member is flagged. The loop keeps scanning after a match, so
     * if several members are flagged only the last one is removed. Removal happens after the loop,
     * so the list is not changed while it is being iterated.
     */
    private FamilyMemberInfo removeHeader(List<FamilyMemberInfo> members) {
        if (members == null || members.isEmpty()) {
            return null;
        }

        FamilyMemberInfo found = null;
        for (FamilyMemberInfo home : members) {
            if (home.isFamilyHeader()) {
                found = home;
            }
        }
        if (found != null) {
            members.remove(found);
        }
        return found;
    }

    private void loadMembers() {
        String tag = "getMembers";
        showLoading("\u6b63\u5728\u83b7\u53d6\u6210\u5458\u5217\u8868...");
        familyManager.getHomeMembers(tag, familyId, new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyMemberInfo> families) {
                // Dismissed first, whatever the code, so a failed request never leaves the loading
                // indicator up.
                dismissLoading();
                SpLogger.logDebug("FamilyHeaderGrantActivity", "getMember:" + code + families);
                // Only 200 counts as success. For example, [header A, member B] becomes [B], so
                // the list is shown and its footer acts; [header A] alone becomes empty and leads
                // to showNoMember.
                if (code == 200) {
                    removeHeader(families);
                    if (families == null || families.size() == 0) {
                        showNoMember();
                    } else {
                        memberList.setVisibility(View.VISIBLE);
                        noMemberHint.setVisibility(View.GONE);
                        // While members are listed, the footer button takes the place of
                        // grantButton.
                        grantButton.setVisibility(View.GONE);
                        adapter.setMembers(families);
                    }
                } else {
                    showLoadFailed();
                }
            }
        });
    }

    /**
     * Relabels grantButton with the delete text and hides the list, and the footer with it. This
     * leaves grantButton as the only action, and grantSelected sends it down the delete path when
     * the adapter has no rows.
     */
    private void showNoMember() {
        noMemberHint.setVisibility(View.VISIBLE);
        noMemberHint.setText(ResourceUtils.getString(R.string.home_grant_no_member_hint));
        grantButton.setText(ResourceUtils.getString(R.string.home_grant_btn_del));
        authHint.setVisibility(View.GONE);
        memberList.setVisibility(View.GONE);
    }

    /**
     * Same layout changes as showNoMember; only the hint text differs.
     */
    private void showLoadFailed() {
        noMemberHint.setVisibility(View.VISIBLE);
        noMemberHint.setText(ResourceUtils.getString(R.string.home_grant_fail_get_member_hint));
        grantButton.setText(ResourceUtils.getString(R.string.home_grant_btn_del));
        authHint.setVisibility(View.GONE);
        memberList.setVisibility(View.GONE);
    }

    /**
     * Only sets the result; every caller calls finish itself afterwards.
     */
    private void finishWithResult(boolean isToDel) {
        Intent data = new Intent();
        data.putExtra("is_to_del", isToDel);
        setResult(Activity.RESULT_OK, data);
    }

    private void grantSelected() {
        // With no other member nothing can be granted, so the caller is told to delete the family
        // instead.
        if (adapter == null || adapter.getCount() == 0) {
            finishWithResult(true);
            finish();
        } else {
            FamilyMemberInfo selected = adapter.getSelectedMember();
            // The selection may be null if no row was tapped; grantMember handles that case.
            grantMember(selected);
        }
    }

    private void grantMember(FamilyMemberInfo grantee) {
        if (grantee == null) {
            showMessage(R.string.home_grant_select);
            return;
        }

        // Confirmation and the grant request are left to FamilyMemberActions. Only code 200 closes
        // the screen; any other code leaves it open for another try.
        FamilyMemberActions.confirmGrantHomePerm(this, grantee, false, familyId, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean successful) {
                if (200 == code) {
                    finishWithResult(false);
                    showMessage(R.string.home_grant_suc);
                    finish();
                }
            }
        });
    }
}
