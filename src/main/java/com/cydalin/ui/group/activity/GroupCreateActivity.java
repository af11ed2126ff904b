/*
 * Creates a new zone from a name and a chosen set of family members. onCreate fetches all family
 * members, drops the family head and fills the member list, which stays hidden while it is empty
 * or the fetch fails. Saving from the title bar checks the name, converts the adapter's selected
 * members to ZoneBindUser entries and calls createZone for the current user. On code 200 it closes
 * this page, opens the new zone's detail page and reports a usage event. The hint line under the
 * name is one clickable link that opens an explanation dialog.
 */
package com.cydalin.ui.group.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneBindUser;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.zone.bean.ZoneMember;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.view.ClearableEditText;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zone.RoomNameHintDialog;
import com.cydalin.ui.zone.adapter.ZoneMemberManageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *  新建房间页面
 */
public class GroupCreateActivity extends BaseActivity {

    private CustomTitlebar titleBar;
    private ViewGroup memberContainer;
    private RecyclerView memberList;
    private ZoneMemberManageAdapter adapter;
    private ClearableEditText nameEdit;
    /**
     * Starts empty and is replaced, not appended to, on each successful member fetch.
     */
    private List<ZoneMember> members = new ArrayList<>();

    /**
     * Each selected member becomes a ZoneBindUser with its userId and the fixed value 10. A null
     * selection yields an empty list, so a zone can be submitted with no members.
     */
    private List<ZoneBindUser> getBindUsers() {  //数据源转换
        List<ZoneMember> list = adapter.getSelectedMembers();
        List<ZoneBindUser> residents = new ArrayList<>();
        if (list != null) {
            for (ZoneMember member : list) {
                residents.add(new ZoneBindUser(member.userId, 10));
            }
        }
        return residents;
    }

    private void initRecycler() {//初始化RecyclerView列表
        adapter = new ZoneMemberManageAdapter(this, -1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);//创建默认的线性LayoutManager
        memberList.setLayoutManager(layoutManager); // 设置LayoutManager
        memberList.setAdapter(adapter);//设置Adapter
    }

    /**
     * Only emptiness is checked here; length is already capped at 10 characters by the input
     * filter set in bindViews.
     */
    private void submitCreate() {   //提交房间的创建
        String name = nameEdit.getText().toString();
        if (StringUtils.isEmpty(name)) {
            ToastUtil.showShortText(this, ResourceUtils.getString(R.string.room_detail_name_empty));
            return;
        }
        showLoading(ResourceUtils.getString(R.string.room_detail_create_ing));
        AppServices.getFamilyDeviceService().createZone(
                AppServices.getUserManager().getUserId(), name, getBindUsers(), new ResultCallback<ZoneGroup>() {
                    @Override
                    public void onResultCallback(int code, ZoneGroup zone) {
                        dismissLoading();
                        // On failure the page stays open with the entered name, so the user can
                        // retry.
                        if (code != 200) {
                            showMessage(ResourceUtils.getString(R.string.room_detail_create_failed));
                        } else {
                            showMessage(ResourceUtils.getString(R.string.room_detail_create_succ));
                            finish();
                            // The detail page is opened with the groupId of the zone object
                            // returned in the callback, which is read only on code 200.
                            AppNavigator.openGroupDetail(GroupCreateActivity.this, zone.groupId);
                            UsageReporter.reportAppBehavior("quyu", "quyu-tianjia", "quyu-tianjia", 1, null);
                        }
                    }
                });
    }

    private void showAddHintDialog() {  //显示为什么要添加房间的弹框
        new RoomNameHintDialog().showDialog(getSupportFragmentManager(), "AddHintDialog");
    }

    /**
     * Refreshing first hides the member section until data arrives, because members is still empty
     * at this point.
     */
    private void loadMembers() {  //获取家庭成员列表，并作为新建房间要绑定的用户
        refreshMemberList();
        showLoading(ResourceUtils.getString(R.string.room_member_req_ing));
        AppServices.getFamilyManager().getAllMembers(new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyMemberInfo> list) {
                dismissLoading();
                // Returning early skips the refresh, so the section keeps its earlier state, which
                // is hidden on the first load.
                if (code != 200) {
                    showMessage(ResourceUtils.getString(R.string.room_member_req_failed));
                    return;
                }
                // A null list with code 200 keeps the previous members and just refreshes the
                // view.
                if (list != null) {
                    members = new ArrayList<>();
                    for (FamilyMemberInfo entity : list) {
                        // The family head is never offered as a member to bind.
                        if (entity.isFamilyHeader()) {  //家长不创建
                            continue;
                        } else {
                            // Fields are copied one to one from FamilyMemberInfo; the leading 0 is
                            // passed as given.
                            members.add(new ZoneMember(0, entity.name,
                                    entity.phone, entity.email, entity.avatar, entity.user_id));
                        }
                    }
                }
                refreshMemberList();
            }
        });
    }

    private void refreshMemberList() {
        // Hidden when null or empty; setMembers is called only when there is something to show.
        if (members == null || members.isEmpty()) {
            memberContainer.setVisibility(View.GONE);
        } else {
            memberContainer.setVisibility(View.VISIBLE);
            adapter.setMembers(members);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses memberContainer and adapter from bindViews, so they must exist before this call.
        loadMembers();
    }

    @Override
    public void bindViews() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_zone_create);
        titleBar.showBackTitleAndRightText(ResourceUtils.getString(R.string.room_detail_create_name), ResourceUtils.getString(R.string.str_gobal_save));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
                    submitCreate();
                }
            }
        });
        memberContainer = (ViewGroup) findViewById(R.id.ll_zonecreate_member);
        memberList = (RecyclerView) findViewById(R.id.rv_zonecreate_member);
        nameEdit = (ClearableEditText) findViewById(R.id.et_zone_create);
        nameEdit.getEditText().setHint(R.string.zone_create_empty_name_hint);
        TextView zneAddTitleHint = (TextView) findViewById(R.id.tv_zone_add_hint); //显示加入房间的解释
        // The span covers the whole hint text, from 0 to its length, so a tap anywhere on it opens
        // the dialog.
        SpannableString spannableString = new SpannableString(zneAddTitleHint.getText());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showAddHintDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link is drawn in the app's main colour with an underline instead of the
                // default link style.
                ds.setColor(getResources().getColor(R.color.public_color_main));
                ds.setUnderlineText(true);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight suppresses the background flash that a tapped span would
        // otherwise show.
        zneAddTitleHint.setHighlightColor(Color.TRANSPARENT);
        zneAddTitleHint.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
        // dialog would never open.
        zneAddTitleHint.setMovementMethod(LinkMovementMethod.getInstance());

        // Names longer than 10 characters are cut at input, so submitCreate never receives them.
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        nameEdit.getEditText().setFilters(filters);

        initRecycler();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_create;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


}
