/*
 * Lets the user create a family with a name, optional description and optional avatar, then stores
 * it as the current family and moves on. The avatar comes from a photo dialog fragment whose
 * result sets both the bitmap shown in the icon and the path sent with the create request. An
 * empty name is replaced before the request, and on success the returned family gets the entered
 * name, description and head role locally before it is saved. Where the user goes next depends on
 * the create_family guide flag and the NO_FAMILY extra.
 */
package com.cydalin.ui.settings.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.IpcManager;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.spotmau.user.utils.GuideFlagUtils;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceListActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.AvatarPhotoDialogFragment;
import com.cydalin.ui.view.CustomTitlebar;

import java.io.File;

/**
 * 创建家庭
 */
public class CreateFamilyActivity extends BaseActivity implements View.OnClickListener, AvatarPhotoDialogFragment.PhotoResultListener {

    private CustomUserEditText nameEdit;
    private CustomUserEditText descEdit;
    private Button createButton;
    private ImageView iconView;

    private AvatarPhotoDialogFragment selectPhotoDialog;

    /**
     * Path reported by the photo dialog and passed to createHome; it stays null when no photo was
     * picked.
     */
    private String avatarPath;
    /**
     * Last picked bitmap, shown rounded in the icon and recycled in onDestroy.
     */
    private Bitmap avatarBitmap;
    private String avatarFileName = "avatar_family_add.jpg";
    private String defaultFamilyName;

    private void showSelectPhotoDialog() {
        if (selectPhotoDialog == null) {
            // Created once with the file name, 480 and false, and with this activity as the result
            // listener.
            selectPhotoDialog = AvatarPhotoDialogFragment.newInstance(avatarFileName, 480, false);
            selectPhotoDialog.setCallback(this);
        }
        // Prevents showing the same dialog twice while it is already up.
        if (selectPhotoDialog.isShowing())
            return;
        selectPhotoDialog.showDialog(getDialogFragmentManager(), "ShowSelectPhoneDialog");
    }

    /**
     * Shows the picked bitmap with corners rounded to the full radius; with no bitmap, or when
     * rounding returns null, the add-icon drawable is shown instead.
     */
    private void refreshIcon() {
        if (avatarBitmap != null) {
            Bitmap roundedBitmap = ImageUtils.toRoundedCorners(avatarBitmap, (int) ResourceUtils.getDimension(R.dimen.public_radius_full));
            if (roundedBitmap != null) {
                iconView.setImageBitmap(roundedBitmap);
                return;
            }
        }

        iconView.setImageResource(R.drawable.select_dlock_add_icon);
    }

    private void saveFamilyAndEnter(FamilyInfo familyInfo) {
        // The family is stored as current before either navigation branch runs.
        FamilyStorage.saveFamilyInfo(familyInfo);

        boolean noFamily = false;
        if(getIntent() != null){
            noFamily = getIntent().getBooleanExtra("NO_FAMILY",false);
        }
        // The add-device route needs both the create_family guide still pending and NO_FAMILY
        // true; a missing intent or extra counts as false and leads to the main screen.
        if (GuideFlagUtils.isGuideNeeded("create_family") && noFamily) {
            // 如果是引导过程中, 首次创建新家庭, 跳转到添加设备页面
            GuideFlagUtils.markGuideShown("joinfamily");
            Intent i = new Intent(this, ManuallyAddDeviceListActivity.class);
            i.putExtra("from_guide", true);
            startActivity(i);
            finish();
        } else {
            IpcManager.getInstance().disconnectAll();
            // 不是引导过程中，正常进入主页
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }

        // Runs after the check above has read the flag, so it cannot change the branch chosen, and
        // it marks the create_family guide shown on every successful create.
        GuideFlagUtils.markGuideShown("create_family");
    }

    /**
     * Rejects a blank name locally with a message and no request; otherwise sends name, avatar
     * path and description to createHome and handles the code in the callback.
     */
    public void createFamily(final String name, final String desc) {
        if (StringUtils.isBlank(name)) {
            showMessage(ResourceUtils.getString(R.string.create_family_name_empty));
            return;
        }
        showLoading(ResourceUtils.getString(R.string.create_family_ing));
        AppServices appServices = null;
        appServices.getFamilyManager().createHome("createFamily", name, this.avatarPath, desc, new ResultCallback<FamilyInfo>() {
            @Override
            public void onResultCallback(int errcode, FamilyInfo familyInfo) {
                dismissLoading();

                if (200 == errcode) {
                    // The stored family then carries what the user entered and marks them as its
                    // head, whatever the server object held for these fields.
                    familyInfo.name = name;
                    familyInfo.desc = desc;
                    familyInfo.role = "family_head";

                    // Removes the file at the default avatar path if it exists before saving and
                    // leaving.
                    File tempAvatarFile = new File(AvatarUtils.getDefaultAvatarPath());
                    if (tempAvatarFile.exists()) {
                        tempAvatarFile.delete();
                    }
                    showMessage(ResourceUtils.getString(R.string.create_family_suc));
                    saveFamilyAndEnter(familyInfo);
                } else if (202 == errcode) {
                    // 202, 406 and any other failure only show a message, keeping the page open
                    // for another try.
                    showMessage(ResourceUtils.getString(R.string.create_family_tomuch));
                } else if (406 == errcode) {
                    showMessage(ResourceUtils.getString(R.string.create_family_phone_empty));
                } else {
                    showMessage(ResourceUtils.getString(R.string.create_family_fal));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_create_family_icon:
                showSelectPhotoDialog();
                break;
            case R.id.btn_create_family:
                // An empty field is replaced with defaultFamilyName; createFamily still rejects
                // the result if it is blank.
                String name = nameEdit.getText();
                if (TextUtils.isEmpty(name)) {
                    name = defaultFamilyName;
                }
                createFamily(name, descEdit.getText());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the bitmap's pixel memory, and nulling the field stops any later use of
        // the recycled bitmap.
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void bindViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_create_family);
        titlebar.setTitleText(ResourceUtils.getString(R.string.create_family_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
        iconView = (ImageView) findViewById(R.id.iv_create_family_icon);
        nameEdit = (CustomUserEditText) findViewById(R.id.et_create_family_name);
        descEdit = (CustomUserEditText) findViewById(R.id.et_create_family_desc);
        createButton = (Button) findViewById(R.id.btn_create_family);

        iconView.setOnClickListener(this);
        createButton.setOnClickListener(this);
        AppServices.getComponents().getUserManager().getUserManager().refreshUser(null, null);
        // No bitmap is picked yet, so this shows the add icon.
        refreshIcon();
    }

    @Override
    public void onResult(int index, Bitmap bm, String path) {
        SpLogger.logDebug("CreateFamilyActivity", "setOnSelectListener index == " + index);
        // Only indexes 0 and 1 update the avatar; other indexes are ignored. A null bitmap shows a
        // message and leaves the previous avatar and path unchanged.
        if (index == 0 || index == 1) {
            if (bm == null) {
                showMessage(ResourceUtils.getString(R.string.modify_avatar_empty));
                return;
            }
            avatarBitmap = bm;
            avatarPath = path;
            refreshIcon();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_createfamily;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
