/*
 * Screen for editing a door-lock nickname. It fills the input from the launching Intent's current
 * nickname. A tap on the title bar's save text passes the trimmed text to the presenter, and the
 * back button closes without a result.
 */
package com.cydalin.ui.doorlock.privilege.name;

import android.view.View;

import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * Desc: 修改别名UI
 */

public class DoorlockSetNicknameActivity extends PresenterActivity<DoorlockNicknamePresenter>
    implements DoorlockNicknameView {
    private CustomUserEditText nicknameInput;

    @Override protected DoorlockNicknamePresenter createPresenter() {
        return new DoorlockNicknamePresenterImpl(getIntent());
    }

    @Override public int getLayoutId() {
        return R.layout.activity_modify_devname;
    }

    @Override public BasePresenter getPresenter() {
        return null;
    }

    @Override public void bindViews() {
        String nickname = getIntent().getStringExtra("dlock_cur_nickname");

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_dev_name_title);
        titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.doorlock_set_nickname_title),
            ResourceUtils.getString(R.string.str_gobal_save));
        // The callback reads nicknameInput, which is only assigned further down. This works
        // because clicks arrive after bindViews has returned.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        // Trimming here means whitespace-only input reaches the presenter as empty
                        // and is rejected there.
                        presenter.saveNickname(nicknameInput.getText().trim());
                        break;
                    default:
                        break;
                }
            }
        });

        nicknameInput = (CustomUserEditText) findViewById(R.id.et_dev_name);
        nicknameInput.setTextMsg(nickname);
        // The hint reuses the empty-nickname message string.
        nicknameInput.setHintMsg(ResourceUtils.getString(R.string.doorlock_set_nickname_null));
    }

}
