/*
 * Full-screen viewer for a single avatar image. onCreate reads "user_id" from the launching
 * intent, sizes the image view to a centred square and loads the matching avatar file by Uri.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydalin.business.user.util.AvatarPathHelper;
import com.cydalin.common.util.Logger;

import java.io.File;

/**
 * 用户大图浏览界面（这里只展示头像）
 */
public class ViewAvatarActivity extends Activity {
    /**
     * 头像控件
     */
    private ImageView avatarView;
    /**
     * 用户Id
     */
    private int userId;

    /**
     * 设置头像控件的大小
     */
    private void adjustAvatarSize() {
        // Width and height both use the screen width, so a screen 1080 px wide gives a 1080 by
        // 1080 view centred in its frame.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        imageParams.gravity = Gravity.CENTER;
        avatarView.setLayoutParams(imageParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903234);
        userId = getIntent().getIntExtra("user_id", -1);
        avatarView = (ImageView) findViewById(2131362946);
        adjustAvatarSize();
        if (avatarView != null) {
           // -1 is both the default when the extra is missing and the signal to show the default
           // avatar path instead of a user's avatar.
           if(userId==-1){
               Logger.debug("CreateFamilyActivity", "viewavatar=" + Uri.fromFile(new File(AvatarPathHelper.getDefaultAvatarPath())));
               avatarView.setImageURI(Uri.fromFile(new File(AvatarPathHelper.getDefaultAvatarPath())));
           }else{
               Logger.debug("UserInfoActivity", "viewavatar=" + Uri.fromFile(new File(AvatarPathHelper.getAvatarPath(userId))));
               avatarView.setImageURI(Uri.fromFile(new File(AvatarPathHelper.getAvatarPath(userId))));
           }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
