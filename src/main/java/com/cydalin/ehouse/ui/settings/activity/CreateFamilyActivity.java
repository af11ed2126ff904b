/*
 * Screen for creating a family from a name, a description and an optional avatar. Picking the
 * avatar goes through onActivityResult. Tapping the avatar area opens ShowSelectPhoneDialog, which
 * reports its choice back with result code 1000. The presenter then starts a gallery request (100)
 * or a camera request (101), and both lead to a crop request (1002) whose output file is shown as
 * a round avatar. The create button hands the name and description to the presenter with
 * CreateFamilyResultCallback. An empty name falls back to the hint that onStart builds from the
 * user's name.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.user.UserService;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.storage.AccountHelper;
import com.cydalin.common.util.BitmapUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.presenter.CreateFamilyPresenter;
import com.cydalin.ehouse.ui.usr.activity.ShowSelectPhoneDialog;

import java.io.File;

/**
 * 创建家庭的主界面 功能：输入家名 家描述 上传头像
 */
@SuppressLint({ "HandlerLeak", "ShowToast" })
public class CreateFamilyActivity extends BaseActivity implements View.OnClickListener {

	// Fixed when the class loads, from the account data directory; both file paths below are built
	// from it.
	public static final String avatarDir = AccountHelper.getDataDir(); 
	

	public final static String avatarRectPath = avatarDir + "/avatar_rect.jpg";
	// The camera writes its photo to the temp file, and the crop step writes its 480-pixel result
	// to the rect file.
	public final static String avatarTempPath = avatarDir + "/avatar_temp.jpg";

	private EditText nameEdit;
	private EditText descEdit;
	private Button createButton;
	private CustomTitlebar titlebar;
	private ImageView avatarView;
	// Starts true and turns false only after a round avatar has been shown; the "use default"
	// choice passes it to the presenter.
	private boolean isDefaultAvatar = true;

	private LinearLayout avatarLayout;

	private CreateFamilyPresenter presenter;

	int fromType;
	UserService userService;

	// Rounds the bitmap with BitmapUtils. If that yields null, the default drawable is shown and
	// isDefaultAvatar keeps its value. The input bitmap is recycled in every case, so callers must
	// not use it after this call.
	public void showAvatar(Bitmap avatar) {

		Bitmap roundAvatar = BitmapUtils.toRound(avatar);
		if (roundAvatar != null) {

			Drawable bg = new BitmapDrawable(roundAvatar);
			avatarView.setBackgroundDrawable(bg);

			isDefaultAvatar = false;
			Logger.info("CreateFamilyActivity", "showAvatar:isDefaultAvatar=" + isDefaultAvatar);
		} else {
			avatarView.setBackgroundResource(R.drawable.family_default_avatar); 
		}
		if (avatar != null) {
			avatar.recycle();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_create_home;
	}

	@Override
	public void initData() {
		userService = UserManager.getService();
		fromType = getIntent().getIntExtra("from_type", -1);
		nameEdit = (EditText) findViewById(R.id.create_family_name);
		descEdit = (EditText) findViewById(R.id.create_family_desc);
		createButton = (Button) findViewById(R.id.create_family_button);
		avatarView = (ImageView) findViewById(R.id.create_family_avatar);
		avatarLayout = (LinearLayout) findViewById(R.id.create_family_avatar_layout);
		titlebar = (CustomTitlebar) findViewById(R.id.create_family_titlebar);

		titlebar.showBackTitle("创建家庭");  
		titlebar.setButtonOnClickCallback(new CreateFamilyBackListener(this));
		avatarLayout.setOnClickListener(this); 
		createButton.setOnClickListener(this);
	}

	public void setAvatar(Bitmap avatar) {
		showAvatar(avatar);
	}

	@Override
	public void initView() {
		// The presenter is created here, not in initData; onActivityResult, onClick and onStart
		// all dereference it.
		presenter = new CreateFamilyPresenter(this);
	}

	@Override
	public BasePresenter getPresenter() {
		return presenter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("CreateFamilyController", "onActivityResult:requestCode=" + requestCode);
		// 1000：选择头像方式对话框的返回，open_type 为所选方式
		if (resultCode == 1000 && data != null) {
			switch (data.getIntExtra("open_type", 0)) {
			case 1001:
				Logger.info("CreateFamilyActivity", "isDefaultAvatar=" + isDefaultAvatar);
				presenter.useDefaultAvatar(isDefaultAvatar);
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
		if (resultCode != RESULT_OK) {
			Logger.error("CreateFamilyController", "bail due to resultCode=" + resultCode);
		} else {
			// 100：相册选图，101：拍照，1002：裁剪完成
			switch (requestCode) {
			case 100:
				if (data != null) {
					Uri uri = data.getData();
					Logger.info("CreateFamilyController", "REQUEST_CODE_SELECT_IMAGE:uri=" + uri);
					presenter.cropImage(uri, 480, 1002, avatarRectPath);
				}
				break;

			// Camera results carry no usable data Intent here, so the photo is read back from the
			// fixed temp path it was written to.
			case 101:
				File file = new File(avatarTempPath);
				Uri uri = Uri.fromFile(file);
				// Gallery and camera images both go through the same 480-pixel crop into
				// avatarRectPath, and the crop result returns under request code 1002.
				presenter.cropImage(uri, 480, 1002, avatarRectPath);
				break;

			case 1002:
				presenter.showCroppedAvatar(avatarRectPath, 480);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_family_avatar_layout:
			Intent intent = new Intent(this, ShowSelectPhoneDialog.class);
			startActivityForResult(intent, 1000);
			break;
		case R.id.create_family_button:
			String name = nameEdit.getText().toString();
			// getText().toString() does not give null here, so in practice an empty field uses the
			// hint. That hint is the user's name plus a suffix once onStart has set it.
			if (name == null || name.equals("")) {
				name = (String) nameEdit.getHint();
			}
			String desc = descEdit.getText().toString();
			
			presenter.createFamily(name, desc, new CreateFamilyResultCallback(this));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the screen becomes visible, so the hint follows the presenter's
		// current user name.
		if (!StringUtils.isEmpty(presenter.getUserName())) {
			nameEdit.setHint(presenter.getUserName() + "的家");
		}
	}
}
