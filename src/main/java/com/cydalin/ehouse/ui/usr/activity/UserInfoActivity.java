/*
 * Shows the signed-in user's name, phone, email and a rounded avatar, and drives avatar
 * replacement through a chain of activity results. A presenter created in initView pushes data in
 * through updateUserInfo, which fills the text rows and then calls loadAvatar. The five clickable
 * rows and the logout button share one click listener, and the title bar gets its own callback. An
 * avatar change runs as chooser result, then camera or gallery, then crop, then save, and the
 * static file paths link each step to the next.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.user.util.AccountHelper;
import com.cydalin.business.user.util.AvatarPathHelper;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.BitmapUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.ui.usr.presenter.UserInfoPresenter;

import java.io.File;

public class UserInfoActivity extends BaseActivity {
    private static final String TAG = "UserInfoActivity";
    /**
     * Computed once when the class is loaded. Both paths below append a fixed file name to it, so
     * a directory "/d" gives "/d/avatar_rect.jpg".
     */
    public static final String avatarDir = AccountHelper.getAvatarDir();
    public static final String avatarRectPath = avatarDir + "/avatar_rect.jpg";
    public static final String avatarTempPath= avatarDir + "/avatar_temp.jpg";
    private CustomTitlebar titlebar;

    private TextView nameView;
    private TextView phoneView;
    private TextView emailView;
    private ImageView avatarView;

    private LinearLayout nameRow;
    private LinearLayout phoneRow;
    private LinearLayout emailRow;
    private LinearLayout changePasswordRow;
    private LinearLayout avatarRow;

    private Button logoutButton;
    /**
     * Starts true and is set false only in loadAvatar, once a rounded avatar is shown. Nothing
     * here sets it back, and its value is passed to selectDefaultAvatar when the chooser returns
     * 1001.
     */
    private boolean isDefaultAvatar = true;
    UserInfoPresenter presenter;
    /**
     * Built during field initialisation with this activity, before any view exists. initData
     * attaches this same instance to every row and to the logout button.
     */
    private View.OnClickListener rowClickListener = new UserInfoClickListener(this);

    /**
     * 加载头像
     */
    public void loadAvatar(int userId) {
        // Reads the stored avatar file for userId and shows a rounded version of it. If rounding
        // yields null, the fixed background resource is shown and isDefaultAvatar keeps its
        // previous value. The loaded bitmap is recycled afterwards, but only if loading returned
        // one.
        Bitmap bitmap = BitmapUtils.loadBitmap(this, AvatarPathHelper.getAvatarPath(userId));
        Bitmap roundBitmap = BitmapUtils.toRoundBitmap(bitmap);

        if (roundBitmap != null) {
            avatarView.setBackgroundDrawable(new BitmapDrawable(roundBitmap));
            isDefaultAvatar = false;
            Logger.debug(TAG, "showAvatar:isDefaultAvatar=" + isDefaultAvatar);
        } else {
            avatarView.setBackgroundResource(2130837821);
        }

        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * info must be non-null. Name, phone and email each fall back to the same placeholder string
     * when empty, and the avatar is then reloaded for info.user_id.
     */
    public void updateUserInfo(User info) {
        Logger.debug(TAG, "updateUserInfo:" + info);
        if (StringUtils.isEmpty(info.name)) {
            nameView.setText(ResourceUtils.getString(2131165654));
        } else {
            nameView.setText(info.name);
        }

        if (StringUtils.isEmpty(info.phone)) {
            phoneView.setText(ResourceUtils.getString(2131165654));
        } else {
            phoneView.setText(info.phone);
        }
        if (StringUtils.isEmpty(info.email)) {
            emailView.setText(ResourceUtils.getString(2131165654));
        } else {
            emailView.setText(info.email);
        }

        loadAvatar(info.user_id);
    }

    @Override
    public int getLayoutId() {
        return 2130903135;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(2131362502);
        titlebar.showTitleWithButtons(ResourceUtils.getString(2131165662));
        titlebar.setButtonOnClickCallback(new UserInfoTitlebarCallback(this));

        nameView = (TextView) findViewById(2131362507);
        phoneView = (TextView) findViewById(2131362509);
        emailView = (TextView) findViewById(2131362511);
        avatarView = (ImageView) findViewById(2131362504);

        avatarRow = (LinearLayout) findViewById(2131362503);
        nameRow = (LinearLayout) findViewById(2131362506);
        phoneRow = (LinearLayout) findViewById(2131362508);
        changePasswordRow = (LinearLayout) findViewById(2131362512);
        emailRow = (LinearLayout) findViewById(2131362510);
        logoutButton = (Button) findViewById(2131362514);

        nameRow.setOnClickListener(rowClickListener);
        phoneRow.setOnClickListener(rowClickListener);
        changePasswordRow.setOnClickListener(rowClickListener);
        emailRow.setOnClickListener(rowClickListener);
        logoutButton.setOnClickListener(rowClickListener);
        avatarRow.setOnClickListener(rowClickListener);


        logoutButton.getPaint().setFakeBoldText(true);
    }

    @Override
    public void initView() {
        // presenter stays null until this runs, and both getPresenter and onActivityResult rely on
        // it.
        presenter = new UserInfoPresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult:requestCode=" + requestCode);

        // A result code of 1000 carries the chooser's "open_type". 1001 calls selectDefaultAvatar,
        // 1002 starts the camera writing to avatarTempPath under request 101, and 1003 opens the
        // gallery under request 100. Because 1000 is not RESULT_OK, the method then logs and
        // returns at the next check.
        if (resultCode == 1000 && data != null) {
            int type = data.getIntExtra("open_type", 0);
            switch (type) {
                case 1001:
                    Logger.debug(TAG, "isDefaultAvatar=" + isDefaultAvatar);
                    presenter.selectDefaultAvatar(isDefaultAvatar);
                    break;
                case 1002:
                    presenter.openCamera(avatarTempPath, 101);
                    break;
                case 1003:
                    presenter.openGallery(100);
                    break;
                default:
                    break;
            }
        }

        if (resultCode != RESULT_OK) {
            Logger.error(TAG, "bail due to resultCode=" + resultCode);
            return;
        } else {
            // These request codes are separate from the open_type values above, even though both
            // use 1002. The gallery (100) crops the returned Uri and the camera (101) crops the
            // temp file, both with 480 into avatarRectPath under request 1002. That crop's result
            // (1002) saves avatarRectPath with 480.
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        Uri uri = data.getData();
                        Logger.debug(TAG, "REQUEST_CODE_SELECT_IMAGE:uri=" + uri);
                        presenter.cropImage(uri, 480, 1002, avatarRectPath);
                    }
                    break;

                case 101:
                    File file = new File(avatarTempPath);
                    presenter.cropImage(Uri.fromFile(file), 480, 1002, avatarRectPath);
                    break;

                case 1002:
                    presenter.saveAvatar(avatarRectPath, 480);
                    break;
            }
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every start for result from this activity is followed by overridePendingTransition,
        // which replaces the default window animations.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(2130968576, 2130968578);
    }

}
