/*
 * Shows the steward list: a title bar, a list backed by StewardListAdapter and an empty-state
 * layout. The list is fetched in onStart, so it reloads each time the screen comes back to the
 * foreground. The loading dialog is created in onCreate, before the first onStart uses it.
 * setListVisible switches between the list and the empty layout.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.user.UserManager;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.usr.adapter.StewardListAdapter;

public class StewardListActivity extends BaseActivity {

    private CustomTitlebar titlebar;

    StewardListAdapter stewardAdapter;
    private ListView stewardListView;
    private LinearLayout emptyView;
    LoadingDialog loadingHelper;

    /**
     * After each call exactly one of the list and the empty layout is visible.
     */
    void setListVisible(boolean isVisible) {
        if (isVisible) {
            stewardListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            stewardListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.loadStewards();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingHelper = new LoadingDialog(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_steward_list;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) this.findViewById(R.id.titlebar_fragment_message_steward_list);
        titlebar.showTitleWithBack("管家");
        titlebar.setButtonOnClickCallback(new StewardTitleCallback(this));

        stewardListView = (ListView) this.findViewById(R.id.message_steward_list);
        // The adapter starts with no data and is attached before any fetch reply can arrive.
        stewardAdapter = new StewardListAdapter(this, null);
        stewardListView.setAdapter(stewardAdapter);
        stewardListView.setOnItemClickListener(new StewardItemClickListener(this));
        emptyView = (LinearLayout) this.findViewById(R.id.layout_fragment_message_steward_list);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Shows the loading dialog, then hands the reply to StewardListCallback; no network check is
     * made first.
     */
    public void loadStewards() {
        this.loadingHelper.show(ResourceUtils.getString(R.string.loading_stewards));
        UserManager.getInstance().getStewardList("getStewardList",
                new StewardListCallback(this));
    }

}
