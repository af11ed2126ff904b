/*
 * Lists the members bound to a door lock, taken from serialized lists in the launching intent, and
 * lets admins open the binding screen for a tapped row. readIntentExtras must run before
 * setupViews, because the adapter, the click handler and the empty view read the lists and the
 * toast helper it sets. Row i is looked up at index i of allDeviceIds, so the two lists are
 * expected in the same order, with allDeviceIds at least as long as the member list.
 */
package com.cydalin.ui.device.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.base.BasePresenter;
import com.cydalin.business.device.bean.DoorlockMemBind;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.DoorlockNavigator;
import com.cydalin.ui.device.adapter.DoorlockMemberAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.ArrayList;

public class DoorlockMemBindActivity extends BaseSpotmauActivity {
    LoadingDialog toastHelper;
    private CustomTitlebar titlebar;
    private ListView memberList;
    private ArrayList<DoorlockMemBind> memberBinds;
    private View emptyView;
    /**
     * Parallel to memberBinds: entry i is the id opened when row i is tapped.
     */
    ArrayList<String> allDeviceIds;

    //从intent中获取缓存的加锁成员和device id
    private void readIntentExtras() {
        // Without an intent both lists stay null, and the empty view shows.
        if (null != getIntent()) {
            memberBinds = (ArrayList<DoorlockMemBind>) getIntent().getSerializableExtra("doorlock_mem_bind");
            allDeviceIds = (ArrayList<String>) getIntent().getSerializableExtra("doorlock_all_id");
        }
        toastHelper = new LoadingDialog(this);


    }

    private void setupViews() {
        titlebar = (CustomTitlebar) findViewById(2131362029);
        titlebar.setTitle(ResourceUtils.getString(2131099982));
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton button, View v) {
                switch (button) {
                    default:
                        break;
                    // Only the left image button is handled; it closes the screen.
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });

        memberList = (ListView) findViewById(2131362030);
        emptyView = findViewById(2131362031);
        DoorlockMemberAdapter memberAdapter = new DoorlockMemberAdapter(memberBinds, this);
        memberList.setAdapter(memberAdapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Non-admins only get a message; no screen opens.
                if (FamilyManager.isAdmin()) {
                    DoorlockNavigator.openMemberBind(DoorlockMemBindActivity.this, allDeviceIds.get(i));
                } else {
                    toastHelper.showMessage(ResourceUtils.getString(2131100734));
                }

            }
        });
        // A null list and an empty list both count as empty.
        if (null != memberBinds && memberBinds.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getLayoutId() {
        return 2130903068;
    }

    @Override
    public void initViews() {
        readIntentExtras();
        setupViews();



    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
