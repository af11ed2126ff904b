/*
 * Lets the user pick which family member holds a given lock privilege, confirm the choice with the
 * title's text button, and get it reported back with RESULT_OK. Row taps only move the selection
 * through the presenter, and nothing is sent until the confirm button calls bindUser with the
 * adapter's selected position. After the server accepts, the presenter calls submitSelection,
 * which hands that position to confirmSelection to store the member and close the screen. Tapping
 * a member who already holds another privilege first opens a replace dialog.
 */
package com.cydalin.ui.doorlock.privilege.bind.v4;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.doorlock.user.FamilyMemberAdapter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;

public class DoorlockPrivilegeBindActivity extends PresenterActivity<DoorlockPrivilegeBindPresenter> implements DoorlockPrivilegeBindView {

    private CustomSwipeToLoadLayout swipeLayout;
    private FamilyMemberAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_userbind;
    }

    @Override
    protected DoorlockPrivilegeBindPresenter createPresenter() {
        return new DoorlockPrivilegeBindPresenterImpl(getIntent());
    }


    @Override
    public app.base.BasePresenter getPresenter() {
        return null;
    }

    /**
     * The adapter's selection is read at call time, so it reflects whatever row is selected when
     * the server replies.
     */
    @Override
    public void submitSelection() {
        presenter.confirmSelection(adapter.getSelectedPosition());
    }

    @Override
    public void bindViews() {
        initScreenViews();
    }

    @Override
    public void setRefreshing(boolean active) {
        // Touch is only re-enabled here, so once the first load ends, pulling stays possible.
        if (!active) swipeLayout.setTouchAble(true);
        swipeLayout.setRefreshing(active);
    }

    @Override
    public void showMembers(ArrayList<FamilyMemberInfo> members) {
        adapter.setItems(members);
        setRefreshing(false);
    }

    @Override
    public void showReplaceDialog(Integer oldBindId, Integer newBindId, final int position) {
        CustomDialog dialog = new CustomDialog(this);
        // Ids are shown zero-padded to three digits
        String newBindString, oldBindString;
        // For oldBindId 7 and newBindId 42 this yields 007 and 042, while values of 100 and above
        // are used as they are.
        if (oldBindId < 10) oldBindString = "00" + oldBindId;
        else if (oldBindId < 100) oldBindString = "0" + oldBindId;
        else oldBindString = "" + oldBindId;
        if (newBindId < 10) newBindString = "00" + newBindId;
        else if (newBindId < 100) newBindString = "0" + newBindId;
        else newBindString = "" + newBindId;
        // The format arguments are old, new, old, in that order.
        dialog.setMessage(ResourceUtils.formatString(R.string.doorlock_bind_replace,
                oldBindString, newBindString, oldBindString));
        dialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.common_ok));
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType button, CustomDialog dialog) {
                switch (button) {
                    case leftButton:
                        dialog.dismiss();
                        break;
                    case rightButton:
                        // Confirming moves the selection from the adapter's current row to the
                        // tapped row, and cancelling leaves it unchanged.
                        presenter.selectMember(adapter.getSelectedPosition(), position);
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }

    private void initScreenViews() {
        CustomTitlebar title = (CustomTitlebar) findViewById(R.id.tb_userbind_title);
        swipeLayout = (CustomSwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Pull-to-refresh stays off until the first setRefreshing(false) after loading.
        swipeLayout.setTouchAble(false);
        ListView swipeTarget = (ListView) findViewById(R.id.swipe_target);

        title.showBackTitleAndRightText(ResourceUtils.getString(R.string.doorlock_bind_user),
                ResourceUtils.getString(R.string.doorlock_edit_finish));
        title.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType button, View arg1) {
                switch (button) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        // The right text button confirms, and bindUser ignores a null selected
                        // position.
                        presenter.bindUser(adapter.getSelectedPosition());
                        break;
                }
            }
        });

        adapter = new FamilyMemberAdapter(null, this);
        swipeTarget.setAdapter(adapter);
        swipeTarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's current selection is passed along with the tapped row so the
                // presenter can clear the old flag when it moves the selection.
                presenter.onItemSelected(adapter.getSelectedPosition(), position);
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
