/*
 * Edits the nickname of one door lock user and returns it to the calling screen. bindViews reads
 * the device id, the user id (default -1) and the current nickname from the intent, fills the edit
 * field and routes the title bar's back button to finish and its save button to saveNickname.
 * Saving trims and rejects empty input. A positive user id sends the change through
 * DoorLockManager and waits for the result; any other id hands the nickname straight back without
 * a request. In both cases the result goes back as RESULT_OK with the "dlock_cur_nickname" extra.
 */
package com.cydalin.ui.smartDoor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.spotmau.dev.smartdoor.DoorLockManager;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomTitlebar;

public class SmartDoorSetNicknameActivity extends DeviceBaseActivity
{

    private CustomUserEditText nicknameEdit;
    /**
     * Stays -1 when the intent lacks "doorlock_cur_user_id", which sends saveNickname down the
     * branch that makes no request.
     */
    private int curUserId;
    private String deviceId;

    private void saveNickname() {

        final String nickname = nicknameEdit.getText().trim();
        // Whitespace-only input such as "   " trims to "" and is rejected here, so nothing is
        // sent.
        if (TextUtils.isEmpty(nickname))
        {
            showMessage(ResourceUtils.getString(R.string.doorlock_set_nickname_null));
            return;
        }

        // 添加门锁添加显示昵称
        if (curUserId > 0) {
            // Loading stays visible until the callback, whose first step dismisses it on every
            // result code.
            showLoading(ResourceUtils.getString(R.string.doorlock_set_nickname_loading));
            // Arguments are null, the device id from the intent, the user id and the trimmed
            // nickname.
            DoorLockManager.getInstance().updateLockPassword(null, deviceId, curUserId, nickname, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int errorCode, String result) {
                    dismissLoading();
                    // Only 200 counts as success; any other code leaves the screen open so the
                    // user can try again.
                    if (errorCode == 200) {
                        showMessage(ResourceUtils.getString(R.string.doorlock_set_nickname_succeed));
                        // Keeps the nickname cached in DoorLockManager's adapter info in step with
                        // the value just saved.
                        DoorLockManager.getInstance().getAdapterInfo().base.nickname = nickname;
                        finishWithNickname(false);
                    } else {
                        // Codes 401, 403, 404, 505 and 506 each have their own message; any other
                        // code, for example 500, falls to the generic failure text.
                        switch (errorCode){
                            case 401: {
                                showMessage(ResourceUtils.getString(R.string.doorlock_set_nickname_fail_401));
                                break;
                            }
                            case 403: {
                                showMessage(ResourceUtils.getString(R.string.doorlock_set_nickname_fail_403));
                                break;
                            }
                            case 404: {
                                showMessage(ResourceUtils.getString(R.string.doorlock_set_nickname_fail_404));
                                break;
                            }
                            case 505: {
                                showMessage(ResourceUtils.getString(R.string.doorlock_set_nickname_fail_505));
                                break;
                            }
                            case 506: {
                                showMessage(ResourceUtils.getString(R.string.doorlock_set_nickname_fail_506));
                                break;
                            }
                            default: {
                                showMessage(ResourceUtils.getString(R.string.doorlock_set_nickname_fail));
                                break;
                            }
                        }
                    }
                }
            });
            return;
        } else {
            // Reached when the user id is 0 or negative, for example -1 from a missing extra: no
            // request is made and the trimmed text is returned at once.
            finishWithNickname(true);
        }

        return;
    }

    /**
     * Reads and trims the field again rather than taking a captured value, so the result matches
     * what saveNickname checked as long as the field was not edited meanwhile.
     */
    private void finishWithNickname(boolean isCancle) {
        // 返回当前呢称
        Intent intent = new Intent();
        intent.putExtra("dlock_cur_nickname",nicknameEdit.getText().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_devname;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {

        // Read separately from the base class's device and passed to the update request as the
        // lock's id.
        deviceId = getIntent().getStringExtra("deviceId");
        curUserId = getIntent().getIntExtra("doorlock_cur_user_id",-1);
        String nickname = getIntent().getStringExtra("dlock_cur_nickname");

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_dev_name_title);
        titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.doorlock_set_nickname_title),ResourceUtils.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                // Button types other than the back image and the right text fall through the
                // switch and do nothing.
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        saveNickname();
                        break;
                }
            }
        });

        nicknameEdit = (CustomUserEditText) findViewById(R.id.et_dev_name);
        nicknameEdit.setTextMsg(nickname);
        // The hint reuses the empty-nickname message string.
        nicknameEdit.setHintMsg(ResourceUtils.getString(R.string.doorlock_set_nickname_null));
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState state) {

    }

    @Override
    public void onRealTimeStatusUpdated(LockStatus status) {

    }
}
