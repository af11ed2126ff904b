/*
 * Shows which user account is tied to the wx link and unlinks it when the button is pressed. The
 * display text comes from the user_name and user_phone intent extras, or from the current user
 * when either extra is missing. A successful unlink sets RESULT_OK, sends the wx_unbind_action
 * broadcast that SubMsgSettingActivity's receiver listens for, and closes the screen; a failure
 * only shows a message.
 */
package com.cydalin.ui.message.msgsetting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class WeixinUnbindActivity extends BaseActivity {
    private String userName;
    private String userPhone;

    private String getUserDisplayText() {
        // The fallback uses the current user's profile, showing the phone if present, else the
        // email, else the name alone, wrapped in a formatted string resource.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPhone)) {
            User user = AppServices.getComponents().getUserManager().getUser();

            // Names longer than 9 characters are cut to 9 plus "...", and an empty name becomes
            // "".
            String name = !TextUtils.isEmpty(user.name) ? (user.name.length() > 9 ? user.name.substring(0, 9) + "..." : user.name) : "";
            StringBuilder ret = new StringBuilder();
            if (!TextUtils.isEmpty(user.phone)) {
                String phone = name  + "(+86 " + user.phone + ")";
                ret.append(phone);

            }else if (!TextUtils.isEmpty(user.email)) {
                String phone = name + "(" + user.email + ")";
                ret.append(phone);
            }else {
                // A name cut above is 12 characters long, so this drops the "..." again;
                // "abcdefghijkl" becomes "abcdefghi...", then "abcdefghi".
                ret.append(name.length() > 9 ? name.substring(0, 9) : name);
            }
            return  ResourceUtils.getFormattedString(R.string.submsg_wx_sub_unbind_name, ret.toString());
        }

        // The extras path uses the same 9-character cut, but the result is not wrapped in the
        // string resource.
        if (!TextUtils.isEmpty(userName) && userName.length() > 9) {
            userName = userName.substring(0, 9) + "...";
        }

        String ret = userName + "(" + userPhone + ")";
        return ret;
    }

    /**
     * Missing extras leave the fields null, and getUserDisplayText covers that with the current-user
     * fallback.
     */
    private boolean readIntentExtras() {
        if (getIntent() != null) {
            userName = getIntent().getStringExtra("user_name");
            userPhone = getIntent().getStringExtra("user_phone");
        }
        return true;
    }

    private void unbindWeixin() {
        showLoading(ResourceUtils.getString(R.string.submsg_wx_sub_unbind_loading));
        // The app id comes from the app's config.
        AppServices.getComponents().getUserManager().getUserManager().unlinkAccount(null, App.getInstance().getConfig().getAppId(), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int retCode, Boolean data) {
                dismissLoading();
                boolean success = retCode == 200;
                if (success) {
                    showMessage(R.string.submsg_wx_sub_unbind_suc);
                    setResult(RESULT_OK);
                    // The broadcast tells SubMsgSettingActivity to reset its footer row.
                    sendBroadcast(new Intent("wx_unbind_action"));
                    finish();
                    return;
                }

                showMessage(R.string.submsg_wx_sub_unbind_err);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_submsg_wx_unbind;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        if (!readIntentExtras()) {
            finish();
            return;
        }

        CustomTitlebar titlebar = (CustomTitlebar)findViewById(R.id.tb_titlebar);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.submsg_wx_guide));
        // Either title bar button just closes the screen.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View targetView) {
                finish();
            }
        });

        findViewById(R.id.btn_wx_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindWeixin();
            }
        });

        TextView text = (TextView)findViewById(R.id.tv_wx_unbind_name);
        // Filled after readIntentExtras has run, so the extras are in place.
        text.setText(getUserDisplayText());
    }
}
