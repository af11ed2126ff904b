/*
 * Shows the screen for adding or editing one door lock user and passes every user action to a
 * DoorlockUserEditPresenter, which calls back through the DoorlockUserEditView methods to fill the
 * rows. bindViews checks the intent, builds the title bar and rows, and then asks the presenter to
 * load the user. Child pages are launched through the presenter with request codes 1001, 1002 and
 * 1003, and onActivityResult routes their results back by those codes. Back and save both end the
 * screen, with a result Intent when something was edited.
 */
package com.cydalin.ui.doorlock.privilege.edit.v1;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.doorlock.interfaces.ResultCallback;
import com.cydalin.ui.doorlock.privilege.method.DoorlockOpenMethodFragment;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment;

/**
 * doorlock user edit activity
 */
public class DoorlockUserEditActivity extends PresenterActivity<DoorlockUserEditPresenter> implements View.OnClickListener,
        DoorlockUserEditView {

    private SettingItemView userIdView, nicknameView, bindView, onlyView, timeView;
    private SettingItemView startTimeView, endTimeView, backLockingView;
    private Button deleteButton;
    private DoorlockOpenMethodFragment methodFragment;
    private DoorlockUserEditActivity self = DoorlockUserEditActivity.this;
    /**
     * Read from the "from_type" extra in setupTitlebar; true selects the add-user title and makes
     * onBackPressed report 0 instead of 2.
     */
    private boolean fromType = false;
    /**
     * Created on first use in showBindMenu and kept for later shows; the item listener dismisses
     * it.
     */
    private BottomListPopupWindow bindMenu;

    @Override
    protected DoorlockUserEditPresenter createPresenter() {
        return new DoorLockPrivilegeEditPresenter(getIntent());
    }

    /**
     * Request code 1003 is the one onActivityResult maps to presenter.onNicknameSaved.
     */
    private void openNicknameEdit() {
        presenter.launchNicknameEdit(1003);
    }

    /**
     * Uses request code 1002, so a RESULT_OK reply reaches presenter.onBindFinished. That code is
     * the same one the bind row passes to launchBindingPage.
     */
    private void launchBindRequest() {
        presenter.launchUnbindPage(1002);
    }

    /**
     * Request code 1001 is only checked for RESULT_CANCELED, which closes this screen.
     */
    private void launchLoginRequest() {
        presenter.launchForResult(1001);
    }

    /**
     * 检查参数
     *
     * @return true 有效, false 无效
     */
    private boolean validateIntent() {
        // With no intent, bindViews finishes at once and builds no views.
        if (getIntent() == null) {
            return false;
        }

        // A missing lock starts the 1001 request but still returns true, so the screen is built
        // behind it and is closed only if that request is cancelled.
        if (!presenter.hasLockInfo()) {
            launchLoginRequest();
        }
        return true;
    }

    private void setupTitlebar() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_useredit_title);
        // Read here before the title is set, because the same flag picks the add or edit title.
        fromType = getIntent().getBooleanExtra("from_type", false);
        // The right-hand text button saves through presenter.saveUser, and the left image button
        // takes the same path as the system back key.
        titlebar.showBackTitleAndRightText(fromType ? ResourceUtils.getString(R.string.doorlock_edit_add_user) :
                ResourceUtils.getString(R.string.doorlock_edit_user), ResourceUtils.getString(R.string.doorlock_edit_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View button) {
                switch (type) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                    case RighttvBtn:
                        presenter.saveUser();
                        break;
                }
            }
        });
    }

    private void setupViews() {
        userIdView = (SettingItemView) findViewById(R.id.siv_useredit_id);
        nicknameView = (SettingItemView) findViewById(R.id.siv_useredit_nickname);
        bindView = (SettingItemView) findViewById(R.id.siv_useredit_bind);
        backLockingView = (SettingItemView) findViewById(R.id.siv_useredit_back_locking);
        onlyView = (SettingItemView) findViewById(R.id.siv_useredit_only);
        timeView = (SettingItemView) findViewById(R.id.siv_useredit_time);
        startTimeView = (SettingItemView) findViewById(R.id.siv_useredit_start_time);
        endTimeView = (SettingItemView) findViewById(R.id.siv_useredit_end_time);

        deleteButton = (Button) findViewById(R.id.btn_useredit_del);

        // 有背锁时才显示背锁设置
        if (!isBackLockingAvailable()) {
            findViewById(R.id.ll_useredit_backlocking).setVisibility(View.GONE);
        }

        deleteButton.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        bindView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        // 添加开锁权限事件
        onlyView.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch sends 0 when it reads checked and 1 when it reads unchecked; the time
                // switch below sends 2 or 1. The presenter is then expected to redraw through
                // showOnlyMode, showNoneMode or showTimeRange.
                presenter.setPrivilegeType(!onlyView.getSwitchToggleButton().isChecked() ? 1 : 0);
            }
        });
        timeView.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setPrivilegeType(timeView.getSwitchToggleButton().isChecked() ? 2 : 1);
            }
        });
        backLockingView.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setBackLockingEnabled(backLockingView.getSwitchToggleButton().isChecked());
            }
        });

        // 设置开门方式
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing fragment in the container is reused rather than added again, and the
        // callback is set again in both cases.
        methodFragment = (DoorlockOpenMethodFragment) fragmentManager
                .findFragmentById(R.id.fl_useredit_method);
        if (methodFragment == null) {
            methodFragment = DoorlockOpenMethodFragment.newInstance(presenter.getAdapterInfo());
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fl_useredit_method, methodFragment);
            transaction.commit();
        }
        methodFragment.setResultCallback(new ResultCallback<DLockAdapterInfo>() {
            @Override
            public void onResult(int resultCode, DLockAdapterInfo result) {
                // Only the change is reported; the presenter reads the open method itself rather
                // than using the result passed here.
                presenter.onMethodChanged();
            }
        });
    }

    /**
     * 是否有背锁功能
     *
     * @return true 有
     */
    private boolean isBackLockingAvailable() {
        return presenter.isSupportBackLocking();
    }

    /**
     * 显示解绑确认框
     */
    private void showUnbindDialog() {
        DoorLockDialogs.showUnbindDialog(this)
                .setDialogCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog infodialog) {
                        // The left button only closes the dialog; the right button closes it and
                        // then unbinds.
                        switch (buttontype) {
                            case leftButton:
                                infodialog.cancel();
                                break;
                            case rightButton:
                                infodialog.cancel();
                                presenter.unbindUser();
                                break;
                        }
                    }
                });
    }

    private void confirmDelete() {
        DoorLockDialogs.showFamilyDeleteDialog(self)
                .setDialogCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog infodialog) {
                        // The dialog closes on any button, and only the right button goes on to
                        // delete.
                        infodialog.cancel();
                        switch (buttontype) {
                            case rightButton:
                                presenter.deleteUser();
                                break;
                        }
                    }
                });
    }

    private void pickDate(boolean isStart) {
        showCalendar(isStart);
    }

    /**
     * 显示选择日期
     *
     * @param isStart true 开始时间
     */
    private void showCalendar(boolean isStart) {
        // The calendar starts from the presenter's current start and end millis, and isStart tells
        // it which end the user is editing. Both ends come back in onRangeSelected, even when only
        // one was changed.
        CustomCalendarFragment calendarFragment = CustomCalendarFragment.newInstance(
                presenter.getStartMillis(), presenter.getEndMillis(), isStart);

        calendarFragment.setCallback(new CustomCalendarFragment.OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(long start, long end) {
                presenter.onTimeRangeSelected(start, end);
            }
        });
        calendarFragment.show(getSupportFragmentManager(), "DoorlockUserEditActivity");
    }

    @Override
    public void showBindOptions() {
        showBindMenu(bindView);
    }

    @Override
    public void showOnlyMode() {
        // Both switches are set here, so the two can never show as checked at the same time; the
        // date rows appear only in showTimeRange.
        onlyView.getSwitchToggleButton().setChecked(true);
        timeView.getSwitchToggleButton().setChecked(false);
        startTimeView.setVisibility(View.GONE);
        endTimeView.setVisibility(View.GONE);
    }

    @Override
    public void showNoneMode() {
        onlyView.getSwitchToggleButton().setChecked(false);
        timeView.getSwitchToggleButton().setChecked(false);
        startTimeView.setVisibility(View.GONE);
        endTimeView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results from the nickname page (1003) and the bind page (1002) reach the
        // presenter.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1003:
                    presenter.onNicknameSaved();
                    break;
                case 1002:
                    presenter.onBindFinished();
                    break;
            }
        }
        // Cancelling the lock request from validateIntent (1001) closes this screen.
        if (resultCode == RESULT_CANCELED
                && requestCode == 1001) {
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // With no edits the screen closes without setting a result. After edits it returns
        // RESULT_OK with "doorlock_from_type" set to 0 for an add and 2 for an edit.
        if (!presenter.hasChanges()) {
            finish();
        } else {
            Intent intent = new Intent();
            if (fromType) {
                intent.putExtra("doorlock_from_type", 0);
            } else {
                intent.putExtra("doorlock_from_type", 2);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_useredit_del:
                confirmDelete();
                break;
            case R.id.siv_useredit_nickname:
                openNicknameEdit();
                break;
            case R.id.siv_useredit_bind:
                presenter.launchBindingPage(1002);
                break;
            case R.id.siv_useredit_start_time:
                pickDate(true);
                break;
            case R.id.siv_useredit_end_time:
                pickDate(false);
                break;
        }
    }

    @Override
    public void showUserId(String userId) {
        // An empty or null id hides the id row and also removes the nickname row's separator line.
        if (!TextUtils.isEmpty(userId)) {
            this.nicknameView.setItemLine(true);
            userIdView.setVisibility(View.VISIBLE);
            userIdView.getContentTextView().setText(userId);
        } else {
            this.nicknameView.setItemLine(false);
            userIdView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_useredit_new;
    }

    @Override
    public void bindViews() {
        // The order matters: the presenter's display callbacks write to the rows assigned in
        // setupViews, so the user is loaded last.
        if (!validateIntent()) {
            finish();
            return;
        }

        setupTitlebar();
        setupViews();
        loadUser();
    }

    private void loadUser() {
        presenter.loadUser();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void finishWithResult(Intent intent) {
        // Used by the presenter to end the screen with its own result data.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showNickname(String nickname) {
        // An empty or null nickname hides the whole row, so it can no longer be clicked to edit.
        if (!TextUtils.isEmpty(nickname)) {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.getContentTextView().setText(nickname);
        } else {
            nicknameView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBindStatus(String bindStatus) {
        bindView.getContentTextView().setText(bindStatus);
    }

    @Override
    public void setBackLocking(boolean isOn) {
        backLockingView.getSwitchToggleButton().setChecked(isOn);
    }

    @Override
    public void setDeleteVisible(boolean visible) {
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTimeRange(String startDate, String endDate) {
        onlyView.getSwitchToggleButton().setChecked(false);
        timeView.getSwitchToggleButton().setChecked(true);
        startTimeView.setVisibility(View.VISIBLE);
        endTimeView.setVisibility(View.VISIBLE);
        startTimeView.getContentTextView().setText(startDate);
        endTimeView.getContentTextView().setText(endDate);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The positions follow the order of the doorlock_userdeit_family_bind array, so the
            // array order and these cases must change together.
            switch (position) {
                case 0: // 绑定
                    bindMenu.dismiss();
                    launchBindRequest();
                    break;

                case 1: // 解除绑定
                    bindMenu.dismiss();
                    showUnbindDialog();
                    break;

                case 2: // 取消
                    bindMenu.dismiss();
                    break;
            }
        }
    };

    private void showBindMenu(View anchorView) {
        // The data and listener are set again on every show, so the array is read each time the
        // menu opens.
        if (bindMenu == null) {
            bindMenu = new BottomListPopupWindow(this, null);
        }

        String[] data = ResourceUtils.getStringArray(R.array.doorlock_userdeit_family_bind);
        bindMenu.setData(data);
        bindMenu.setOnItemClickListener(onItemClickListener);

        bindMenu.showAtBottom(anchorView);
    }
}
