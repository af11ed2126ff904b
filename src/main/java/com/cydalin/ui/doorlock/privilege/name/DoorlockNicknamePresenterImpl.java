/*
 * Validates and saves a door-lock user's nickname, then hands it back to the calling activity as a
 * result. The constructor reads the device and user ids from the launching Intent. saveNickname
 * checks the input and either skips the request when there is no user id or sends it through the
 * model. On success it updates the manager's cached info and calls finishWithNickname, which sets
 * RESULT_OK and closes the screen.
 */
package com.cydalin.ui.doorlock.privilege.name;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.ui.base.BasePresenter;

public class DoorlockNicknamePresenterImpl extends BasePresenter<DoorlockNicknameModel, DoorlockNicknameView>
        implements
        DoorlockNicknamePresenter {
    private String deviceId;
    private DoorlockNicknameView view;
    private int userId;

    public DoorlockNicknamePresenterImpl(Intent intent) {
        super(intent);
        deviceId = intent.getStringExtra("deviceId");
        // Defaults to -1 when the extra is absent; saveNickname treats that as no user and skips
        // the request.
        userId = intent.getIntExtra("doorlock_cur_user_id", -1);
    }

    @Override public void saveNickname(final String nickname) {
        // Looked up on every call and stored in the field so the result callback below can reach
        // it.
        view = getView();
        if (view == null) {
            return;
        }

        // The activity trims the input first, so a blank entry such as three spaces arrives here
        // as an empty string and stops.
        if (TextUtils.isEmpty(nickname)) {
            view.showMessage(R.string.doorlock_set_nickname_null);
            return;
        }

        //没有有效的用户 ID 时直接返回昵称
        if(userId<=0){
            finishWithNickname(nickname);
            return;
        }
        // The loading text is shown before the request; dismissLoading in the callback runs on every
        // result.
        view.showLoading(ResourceUtils.getString(R.string.doorlock_set_nickname_loading));
        model.updateNickname(deviceId, userId, nickname, new ResultCallback<String>() {
            @Override public void onResultCallback(int errCode, String errMsg) {
                view.dismissLoading();

                switch (errCode) {
                    case 200:
                        view.showMessage(ResourceUtils.getString(R.string.doorlock_set_nickname_succeed));
                        // The chained assignment writes the nickname into the manager's shared
                        // info and also yields it, so result equals nickname.
                        String result = DoorlockManager.getInstance().getInfo().base
                                .nickname = nickname;
                        finishWithNickname(result);
                        break;

                    // Each known failure code gets its own message. Loading has already been
                    // dismissed, and the screen stays open for another try.
                    case 401:
                        view.showMessage(R.string.doorlock_set_nickname_fail_401);
                        break;
                    case 403:
                        view.showMessage(R.string.doorlock_set_nickname_fail_403);
                        break;
                    case 404:
                        view.showMessage(R.string.doorlock_set_nickname_fail_404);
                        break;
                    case 505:
                        view.showMessage(R.string.doorlock_set_nickname_fail_505);
                        break;
                    case 506:
                        view.showMessage(R.string.doorlock_set_nickname_fail_506);
                        break;

                    default:
                        view.showMessage(R.string.doorlock_set_nickname_fail);
                        break;
                }
            }
        });
    }

    @Override
    protected DoorlockNicknameModel createModel(Intent intent) {
        return new DoorlockNicknameModel(intent);
    }

    /**
     * Requires the view's context to be an Activity. The result key matches the extra the nickname
     * activity reads when it starts.
     */
    private void finishWithNickname(String nickname) {
        view = getView();
        if (view == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("dlock_cur_nickname", nickname);
        ((Activity) view.getContext()).setResult(Activity.RESULT_OK, intent);
        ((Activity) view.getContext()).finish();
    }
}
