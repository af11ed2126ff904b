/*
 * Edits the current family's name, description and avatar. The fields are pre-filled from
 * CurrentFamily, text watchers keep the clear buttons and the save text colour in step with the
 * fields, and save goes through the presenter only when the name is not empty. Tapping the avatar
 * opens ShowSelectPhoneDialog. Its result then runs the same choose, crop and upload chain of
 * request codes that FamilyManagerActivity uses.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.base.BasePresenter;
import com.cydalin.base.BaseActivity;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.util.CurrentFamily;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.account.AccountHelper;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.BitmapUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.adapter.AvatarDisplayer;
import com.cydalin.ehouse.ui.settings.presenter.FamilyNamePresenter;
import com.cydalin.ehouse.ui.usr.activity.ShowSelectPhoneDialog;

import java.io.File;

@SuppressLint("ResourceAsColor")
public class FamilyName2Activity extends BaseActivity {

    EditText nameEdit;
    EditText descEdit;
    ImageView avatarView;
    ImageView clearNameButton;
    ImageView clearDescButton;
    FamilyNamePresenter presenter;
    private CustomTitlebar titleBar;

    /**
     * Built once when the class loads. The camera shot goes to avatarTempPath and the crop output
     * to avatarRectPath, which is then uploaded at 480 pixels.
     */
    public static final String appDirectory = AccountHelper.getStorageDir();
    public static final String avatarRectPath = appDirectory + "/avatar_rect.jpg";
    public static final String avatarTempPath = appDirectory + "/avatar_temp.jpg";

    /**
     * Sent to ShowSelectPhoneDialog as an extra and passed to chooseDefaultAvatar, so both know
     * whether a custom avatar is showing.
     */
    boolean isDefaultAvatar = true;
    private DisplayImageOptions avatarDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new AvatarDisplayer())
            .build();

    /**
     * Leaves every field untouched when CurrentFamily has no entry for the user. The setText calls
     * here fire the text watchers, which also set the save colour.
     */
    private void loadFamilyInfo(){
        User currentUser = UserManager.getInstance().getCurrentUser();
        FamilyInfo fi = CurrentFamily.getFamilyInfo(currentUser.user_id);
        if(fi != null){
            if(StringUtils.isEmpty(fi.name))
            {
                clearNameButton.setVisibility(View.GONE);
            }else
            {
                nameEdit.setText(fi.name);
                clearNameButton.setVisibility(View.VISIBLE);
            }

            if(StringUtils.isEmpty(fi.desc))
            {
                clearDescButton.setVisibility(View.GONE);
                descEdit.setHint("家庭描述（可选）");
            }else
            {
                clearDescButton.setVisibility(View.VISIBLE);
                descEdit.setText(fi.desc);
            }

            //load avatar
            if(StringUtils.isEmpty(fi.image))
            {
                isDefaultAvatar = true;
            }else
            {
                ImageLoader.getInstance().displayImage(fi.image, avatarView, avatarDisplayOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        isDefaultAvatar = false;
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_family_name;
    }

    /**
     * On a successful conversion the avatar counts as custom; on null the default drawable is
     * shown. The source bitmap is always recycled, so the caller must not reuse it.
     */
    public void showAvatar(Bitmap avatar) {
        Bitmap avatarBitmap = BitmapUtils.toAvatarBitmap(avatar);
        if(avatarBitmap != null)
        {
            avatarView.setImageBitmap(avatarBitmap);
            isDefaultAvatar = false;
            Logger.info("FamilyName2Activity", "showAvatar:isDefaultAvatar=" + isDefaultAvatar);
        }else
        {
            avatarView.setImageResource(R.drawable.login_default_head);
        }

        // the source bitmap is no longer needed
        if(avatar != null)
        {
            avatar.recycle();
        }
    }

    @Override
    public void initData() {
        nameEdit = (EditText) findViewById(R.id.family_name_edit);
        descEdit = (EditText) findViewById(R.id.family_desc_edit);
        clearNameButton = (ImageView) findViewById(R.id.family_clear_name);
        clearDescButton = (ImageView) findViewById(R.id.family_clear_desc);
        avatarView = (ImageView) findViewById(R.id.family_avarar);

        // After every edit, the clear button shows only for non-empty text and the save text turns
        // grey when the name is empty. The watcher reads titleBar, which is assigned further down
        // in initData.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = nameEdit.getText().toString();
                clearNameButton.setVisibility(StringUtils.isEmpty(name)?View.GONE:View.VISIBLE);
                titleBar.setRightTxtColor(StringUtils.isEmpty(name)?R.color.gray_new:R.color.text_warning);
            }
        });

        descEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String desc = descEdit.getText().toString();
                clearDescButton.setVisibility(StringUtils.isEmpty(desc)?View.GONE:View.VISIBLE);
            }
        });

        clearNameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher; the explicit grey colour gives the
                // same result.
                nameEdit.setText("");
                titleBar.setRightTxtColor(R.color.gray_new);
            }
        });

        clearDescButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                descEdit.setText("");
            }
        });

        // Passes the current default flag so the chooser knows which options apply. Its answer
        // comes back with result code 1000 to onActivityResult.
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FamilyName2Activity.this, ShowSelectPhoneDialog.class);
                intent.putExtra("isDefaultAvatar", isDefaultAvatar);
                startActivityForResult(intent, 1000);
            }
        });

        //Title
        titleBar = (CustomTitlebar) findViewById(R.id.family_name_titlebar);
        titleBar.showTitleWithRightText("设置家庭名称", "保存");
        titleBar.setButtonOnClickCallback(new CustomTitlebar.OnTitleButtonClickCallback() {

            @Override
            public void onLeftButtonClick(View view) {
                finish();
            }

            // An empty name makes save do nothing and give no feedback. The description may be
            // empty.
            @Override
            public void onRightButtonClick(View view) {
                String name = nameEdit.getText().toString();
                if(!StringUtils.isEmpty(name))
                {
                    String desc = descEdit.getText().toString();
                    presenter.saveFamilyInfo(name, desc, CurrentFamily.getFamilyId());
                }
            }
        });

        // Starts grey; loadFamilyInfo turns it to the warning colour if a name gets filled in.
        titleBar.setRightTxtColor(R.color.gray_new);

        // Must come after titleBar is assigned, because the setText calls inside it fire watchers
        // that use the title bar.
        loadFamilyInfo();
    }

    @Override
    public void initView() {
        presenter = new FamilyNamePresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * For example, the camera path runs like this: open_type 1002 calls takePhoto into
     * avatarTempPath with request 101. A RESULT_OK for 101 crops that file to 480 pixels into
     * avatarRectPath with request 1002. A RESULT_OK for 1002 uploads the cropped file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("FamilyName2Activity", "onActivityResult:requestCode="
                 + requestCode);
        if(resultCode == 1000){
            if(data != null) {
                switch (data.getIntExtra("open_type", 0)) {
                    case 1001:
                        Logger.info("FamilyName2Activity", "isDefaultAvatar=" + isDefaultAvatar);
                        presenter.chooseDefaultAvatar(isDefaultAvatar);
                        break;
                    case 1002:
                        presenter.takePhoto(avatarTempPath, 101);
                        break;
                    case 1003:
                        presenter.pickImage(100);
                        break;
                    default:
                        break;
                }
            }
        }
        // RESULT_OK is -1, so the chooser's result code of 1000 always stops here once the
        // open_type switch has run.
        if (Activity.RESULT_OK != resultCode) {
            Logger.warn("FamilyName2Activity", "bail due to resultCode="
                     + resultCode);
            return;
        } else {

            switch (requestCode) {
                case 100: {
                    if (data != null) {
                        Uri uri = data.getData();
                        Logger.info("FamilyName2Activity",
                                "REQUEST_CODE_SELECT_IMAGE:uri=" + uri);
                        int edgeLength = 480;
                        presenter.cropImage(uri,
                                edgeLength,
                                1002, avatarRectPath);
                    }
                }
                break;
                case 101:
                    File file = new File(avatarTempPath);
                    presenter.cropImage(Uri.fromFile(file), 480,
                            1002,
                            avatarRectPath);
                    break;
                case 1002:
                    presenter.uploadAvatar(avatarRectPath,
                            480);
                    break;
                default:
                    break;
            }
        }
    }
}
