/*
 * Shows one avatar in a square view as wide as the screen, taking its source from the intent
 * extras. A non-empty photo_url is loaded through ImageLoader, with the default head image as
 * placeholder, fallback and error image. Otherwise a user_id of -1, or a missing one, shows the
 * default avatar file, and any other id shows that user's local avatar file.
 */
package com.cydalin.ui.usr.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.utils.AvatarUtils;

import java.io.File;

public class ViewAvatarActivity extends Activity {



    private ImageView avatarView;

    private void loadAvatar(String url, String signature){
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .placeholder(R.drawable.chcd_headimage_logged)
                .fallback(R.drawable.chcd_headimage_logged)
                .error(R.drawable.chcd_headimage_logged);
        // A signature is set only when file_md5 is non-empty; otherwise the options carry none.
        if (!TextUtils.isEmpty(signature)) {
            builder.signature(signature);
        }
        ImageOptions options = builder.build();
        ImageLoader.displayImage(this, url, avatarView, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_avatar);

        final int userId = getIntent().getIntExtra("user_id", -1);
        avatarView = (ImageView) findViewById(R.id.avatar_view);
        setSquareLayoutParams();
        if (avatarView != null) {
            String photoUrl = getIntent().getStringExtra("photo_url");
            String md5 = getIntent().getStringExtra("file_md5");
            // The URL takes priority over the user id, and the md5 is used only with the URL.
            if(!TextUtils.isEmpty(photoUrl)){
                loadAvatar(photoUrl,md5);
            }else if(userId == -1) {
                com.cydalin.common.log.SpLogger.logDebug("CreateFamilyActivity","viewavatar="+Uri.fromFile(new File(AvatarUtils.getDefaultAvatarPath())));
                avatarView.setImageURI(Uri.fromFile(new File(AvatarUtils.getDefaultAvatarPath())));
            }
            else {
                com.cydalin.common.log.SpLogger.logDebug("UserInfoActivity","viewavatar="+Uri.fromFile(new File(AvatarUtils.getAvatarPath(userId))));
                avatarView.setImageURI(Uri.fromFile(new File(AvatarUtils.getAvatarPath(userId))));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void setSquareLayoutParams() {
        // Width and height both take the screen width, so a 1080-pixel-wide screen gives a centred
        // 1080 by 1080 view.
        int screenwidth = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenwidth,screenwidth);
        lp.gravity = Gravity.CENTER;
        avatarView.setLayoutParams(lp);
    }
}
