/*
 * Shows the family members a door lock user can be bound to and passes every user action to the
 * presenter built from the launching intent. The presenter sends the filtered list back through
 * showMembers and ends the screen through finishWithResult, which reports RESULT_OK to the caller.
 * Pull-to-refresh is switched off while the views are built. It is switched on again the first
 * time refreshing stops, so no pull can start before the first load ends.
 */
package com.cydalin.ui.doorlock.privilege.bind.v1;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.doorlock.user.FamilyMemberAdapter;
import com.cydalin.ui.settings.activity.SearchMemberActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;

/**
 * Ui Activity : 绑定用户列表
 */
public class DoorlockUserBindActivity extends PresenterActivity<DoorlockUserBindPresenter> implements DoorlockUserBindView {


    private CustomSwipeToLoadLayout swipeLayout;
    private FamilyMemberAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_userbind;
    }

    @Override
    protected DoorlockUserBindPresenter createPresenter() {
        return new DoorlockUserBindPresenterImpl(getIntent());
    }

    @Override
    public void bindViews() {
        initScreenViews();
    }

    @Override
    public void setRefreshing(boolean active) {
        // Touch is only ever turned back on here, never off, so once any load ends, whether it
        // succeeded or failed, pulling stays enabled.
        if (!active) swipeLayout.setTouchAble(true);
        swipeLayout.setRefreshing(active);
    }

    @Override
    public void showMembers(ArrayList<FamilyMemberInfo> members) {
        // Stopping the spinner after the items are set also unlocks pull-to-refresh through
        // setRefreshing.
        adapter.setItems(members);
        setRefreshing(false);
    }

    @Override
    public app.base.BasePresenter getPresenter() {
        return null;
    }


    @Override
    public void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void initScreenViews() {
        CustomTitlebar title = (CustomTitlebar) findViewById(R.id.tb_userbind_title);
        title.showBackTitleAndRightIcon(ResourceUtils.getString(R.string.doorlock_bind_user), R.drawable.btn_title_icon_add_selector);
        title.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType button, View arg1) {
                switch (button) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        // The right icon opens the member search screen with startActivity, not
                        // for a result, so new members appear in this list only after a refresh.
                        startActivity(new Intent(DoorlockUserBindActivity.this, SearchMemberActivity.class));
                        break;
                }
            }
        });

        swipeLayout = (CustomSwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setTouchAble(false);
        ListView swipeTarget = (ListView) findViewById(R.id.swipe_target);
        // The adapter starts with no items and is filled only when the presenter calls
        // showMembers.
        adapter = new FamilyMemberAdapter(null, this);
        swipeTarget.setAdapter(adapter);
        swipeTarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw row position is passed on, and the presenter uses it to index its own
                // filtered members list, which is the list shown here.
                presenter.onItemClick(position);
            }
        });
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.onRefresh();
            }
        });
    }
}
