/*
 * Shows the signed-in user's name, phone, email, avatar and face-record count, and routes taps on
 * those rows to the UserInfoPresenter created in setUp. Changing the avatar is a chain of activity
 * results. The pick dialog offers viewing, taking a photo (request 101, saved to AVATAR_TEMP_PATH)
 * or picking from the gallery (request 100). Either image is then cropped into AVATAR_RECT_PATH
 * under request 1002, and that file is applied through the presenter. Permission results 1006 and
 * 1005 resume the gallery or camera step once granted. The face-record row text is refreshed from
 * FaceDetectManager's list on create, when the fetch completes and on every resume.
 */
package com.cydalin.ui.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.avatar.AvatarPickDialog;
import com.cydalin.ui.controller.UserInfoPresenter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import app.base.BasePresenter;
import app.component.AppServices;
import app.qrcode.QrCodeEncoder;

import java.io.File;
import java.util.List;

/**
 * 用户信息界面
 */
@Deprecated
public class UserInfoActivity extends BaseActivity {

	/**
	 * 头像文件夹
	 */
	public static final String AVATAR_DIR;

	/**
	 * 剪切后的头像图片地址
	 */
	public static final String AVATAR_RECT_PATH;

	/**
	 * 从系统相机拍照获取头像地址
	 */
	public static final String AVATAR_TEMP_PATH;
	static {
		// Computed once when the class loads, so App's config must already hold the avatar
		// directory; a directory "/d" yields "/d/avatar_rect.jpg" and "/d/avatar_temp.jpg".
		String dir = App.getInstance().getConfig().getAvatarDir();
		AVATAR_DIR = dir;
		AVATAR_RECT_PATH = dir + "/avatar_rect.jpg";
		AVATAR_TEMP_PATH = dir + "/avatar_temp.jpg";
	}
	private CustomTitlebar titlebar;
	private ImageView avatarView;
	private SettingItemView nameItem, phoneItem, emailItem, passwordItem, faceRecordItem;

	private LinearLayout avatarRow, qrcodeRow;
	/**
	 * Starts true and is cleared only in showAvatar when a rounded avatar is displayed; it tells
	 * presenter.viewAvatar whether a real avatar exists.
	 */
	private boolean isDefaultAvatar = true;
	private Button logoutButton;// 注销按钮

	private UserInfoPresenter presenter;


	/**
	 * Bound to the main looper, so runnables posted from worker threads such as generateQrCode's
	 * run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private void onFaceRecordClicked() {
		// A null list counts as empty: with no records the recording start screen opens, otherwise
		// the face manager.
		List<FaceInfo> list = FaceDetectManager.getInstance().getFaceList();
		if (list == null || list.isEmpty()) {
			AppNavigator.openFaceRecordStart(this);
		}
		else {
			AppNavigator.openFaceManager(this);
		}
	}

	/**
	 * 显示头像选择对话框
	 */
	private void showAvatarSelectDialog() {
		AvatarPickDialog dialog = AvatarPickDialog.newInstanceWithType(1);
		dialog.setResultCallback(selectionCallback);
		dialog.showDialog(getDialogFragmentManager(), "ShowSelectPhoneDialog");
	}

	private ResultCallback<Integer> selectionCallback = new ResultCallback<Integer>() {
		@Override
		public void onResultCallback(int resultCode, Integer state) {
			// The Integer state is unboxed for the switch, so a null state throws, and codes other
			// than 1001 to 1003 do nothing. These are the dialog's choices, separate from the
			// request codes 100, 101 and 1002 that come back through onActivityResult.
			switch (state) {
				case 1001: // 查看头像
					SpLogger.logDebug("UserInfoActivity", "isDefaultAvatar=" + isDefaultAvatar);
					presenter.viewAvatar(isDefaultAvatar);
					break;
				case 1002: // 拍照
					// The camera writes to AVATAR_TEMP_PATH, which onActivityResult reads back
					// under request 101.
					presenter.takePhoto(AVATAR_TEMP_PATH, 101);
					break;
				case 1003: // 从相册选择
					presenter.pickPhoto(100);
					break;
			}
		}
	};

	/**
	 * 加载最新的人脸记录
	 */
	private void fetchFaceRecords() {
		UserComponent com = AppServices.getComponents().getUserManager();
		// The row is filled at once from the cached list and again when the fetch reports back,
		// whatever its result code. faceRecordItem is assigned only in bindViews, so bindViews
		// must have run before this.
		FaceDetectManager.getInstance().fetchFaceList(com.getCurrentUserId(), new ResultCallback<List<FaceInfo>>() {
			@Override
			public void onResultCallback(int resultCode, List<FaceInfo> faceInfoList) {
				updateFaceRecordText();
			}
		});
		updateFaceRecordText();
	}

	private void updateFaceRecordText() {
		List<FaceInfo> list = FaceDetectManager.getInstance().getFaceList();
		if (list == null || list.isEmpty()) {
			faceRecordItem.getContentTextView().setText(ResourceUtils.getString(R.string.facerecord_unrecord));
		}
		else {
			// The list size is the format argument, so three stored faces pass 3.
			faceRecordItem.getContentTextView().setText(ResourceUtils.formatString(R.string.facerecord_recordalready, new Object[]{list.size()}));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SpLogger.logDebug("UserInfoActivity", "onActivityResult:requestCode=" + requestCode);
		// Any cancelled or failed result stops here, so a cancelled crop leaves the current avatar
		// as it was.
		if (resultCode != Activity.RESULT_OK) {
			SpLogger.logError("UserInfoActivity", "bail due to resultCode=" + resultCode);
			return;
		}
		switch (requestCode) {
			// ＜相册头像＞点击的相册
			case 100:
				// A gallery result with no intent is ignored; otherwise the chosen image is
				// cropped to 480 into AVATAR_RECT_PATH and comes back as request 1002.
				if (data != null) {
					Uri uri = data.getData();
					SpLogger.logDebug("UserInfoActivity", "REQUEST_CODE_SELECT_IMAGE:uri=" + uri);
					presenter.cropAvatar(uri, 480, 1002, AVATAR_RECT_PATH, false);
				}
				break;
			// ＜拍摄照片＞点击拍摄后保存的本地图片照
			case 101:
				// The intent data is not used here; the photo is read from the fixed temp path the
				// camera was given.
				File file = new File(AVATAR_TEMP_PATH);
				 Uri uri = Uri.fromFile(file);
				presenter.cropAvatar(uri, 480, 1002, AVATAR_RECT_PATH, true);
				break;
			// ＜相册头像＞＜拍摄照片＞＜系统相机＞点击确定后裁剪好照片
			case 1002:
				// Final step of both the gallery and the camera path: the cropped file becomes the
				// new avatar.
				presenter.setAvatarFromFile(AVATAR_RECT_PATH, 480);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fetchFaceRecords();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		 switch(requestCode) {
            // Gallery permission: only the first grant result is checked, and an empty array
            // counts as denied.
            case 1006:
                //读取存储卡
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.pickPhoto(100); //从相册选择
                } else {
                    showToastResource(R.string.permission_req_deny_sd_hint);
                }
                break;
            // Camera request: index 0 is read as the camera grant and index 1 as the storage
            // grant, each with its own hint, and entries past index 1 are not checked. For example
            // {GRANTED, DENIED} shows the storage hint and takes no photo, while a single
            // {GRANTED} goes on to take the photo.
            case 1005:
                //相机
                //读取存储卡
                if (grantResults.length < 1) {
                    showToastResource(R.string.permission_req_deny_camera_hint);
                    return;
                }
                for (int i = 0; i < grantResults.length; i++) {
                    if (i == 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showToastResource(R.string.permission_req_deny_camera_hint);
                        return;
                    }else if (i == 1 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showToastResource(R.string.permission_req_deny_sd_hint);
                        return;
                    }
                }
                presenter.takePhoto(AVATAR_TEMP_PATH, 101); //拍照
                break;
        }

		// Reached for other request codes and after either handled case, but not after the early
		// returns in case 1005.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_userinfo;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count from the cached list each time the screen returns, for example from
		// the face recording or face manager screens.
		updateFaceRecordText();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Applies to every activity started for a result through this activity.
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}

	@Override
	public BasePresenter getPresenter() {
		return presenter;
	}

	@Override
	public void setUp() {
		// clickListener, selectionCallback and the result handlers all call the presenter without
		// a null check, so it must exist before any of them fire.
		presenter = new UserInfoPresenter(this);
	}

	@Override
	public void bindViews() {

		titlebar = (CustomTitlebar) findViewById(R.id.tb_userinfo_titlebar);
		titlebar.showBackAndTitle(ResourceUtils.getString(R.string.userinfo_titletxt));
		titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType button, View v) {
				// Only the left image button is handled, and it closes the screen.
				switch (button) {
					case LeftimgBtn:
						finish();
						break;
				}
			}
		});
		avatarView = (ImageView) findViewById(R.id.iv_userinfo_avtar);
		ImageView qrcodeView = (ImageView) findViewById(R.id.iv_userinfo_qrcode);

		avatarRow = (LinearLayout) findViewById(R.id.ll_userinfo_avatar);
		nameItem = (SettingItemView) findViewById(R.id.ll_userinfo_name);
		phoneItem = (SettingItemView) findViewById(R.id.ll_userinfo_phone);
		passwordItem = (SettingItemView) findViewById(R.id.ll_userinfo_pwd);
		emailItem = (SettingItemView) findViewById(R.id.ll_userinfo_eamil);

		qrcodeRow = (LinearLayout) findViewById(R.id.ll_userinfo_qrcode);
		faceRecordItem = (SettingItemView) findViewById(R.id.siv_user_facepic);
		logoutButton = (Button) findViewById(R.id.btn_userinfo_logout);

		// A single listener serves all eight clickable views and dispatches on the view id.
		nameItem.setOnClickListener(clickListener);
		phoneItem.setOnClickListener(clickListener);
		passwordItem.setOnClickListener(clickListener);
		emailItem.setOnClickListener(clickListener);
		logoutButton.setOnClickListener(clickListener);
		avatarRow.setOnClickListener(clickListener);
		qrcodeRow.setOnClickListener(clickListener);
		faceRecordItem.setOnClickListener(clickListener);
	}

	/**
	 * 根据传入的用户信息生成二维码图片
	 *
	 */
	public void generateQrCode(final int userid) {
		// Each call encodes on a new thread; a code that cannot be encoded comes back null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap qrcBitmap = null;
				//根据获取的userId生成二维码 (null when it cannot be encoded)
				qrcBitmap = QrCodeEncoder.encode(userid + "", 40, 40);
				if (qrcBitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		}).start();
	}

	// 展示头像
	public void showAvatar(int userid) {
		// Decodes this user's stored avatar and rounds it with the full radius; when the rounded
		// result is null, the default head image is shown and isDefaultAvatar is left unchanged.
		Bitmap bitmap = ImageUtils.decodeBitmapFile(this, AvatarUtils.getAvatarPath(userid));
		Bitmap roundedBitmap = ImageUtils.toRoundedCorners(bitmap, ResourceUtils.getDimenPixelSize(R.dimen.public_radius_full));


		if (roundedBitmap != null) {
			avatarView.setImageDrawable(new BitmapDrawable(getResources(), roundedBitmap));
			isDefaultAvatar = false;
			SpLogger.logDebug("UserInfoActivity", "showAvatar:isDefaultAvatar=" + isDefaultAvatar);
		}
		else {
			avatarView.setImageResource(R.drawable.chcd_headimage_logged);

		}
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	public void updateUserInfo(User user){
		SpLogger.logDebug("UserInfoActivity", "updateUserInfo:" + user);
		// The name uses isEmpty while phone and email use isBlank, so a name of only spaces is
		// shown as is, but a phone or email of only spaces shows the bind prompt. The user must
		// not be null.
		if (StringUtils.isEmpty(user.name)) {
			nameItem.getContentTextView().setText(ResourceUtils.getString(R.string.userinfo_default_text));
		}
		else {
			nameItem.getContentTextView().setText(user.name);
		}

		if (StringUtils.isBlank(user.phone)) {
			phoneItem.getContentTextView().setText(ResourceUtils.getString(R.string.userinfo_default_bind_text));
		}
		else {
			phoneItem.getContentTextView().setText(user.phone);
		}
		if (StringUtils.isBlank(user.email)) {
			emailItem.getContentTextView().setText(ResourceUtils.getString(R.string.userinfo_default_bind_text));
		}
		else {
			emailItem.getContentTextView().setText(user.email);
		}
		// The avatar file is decoded synchronously on the calling thread.
		showAvatar(user.user_id);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
				case R.id.ll_userinfo_avatar:
					showAvatarSelectDialog();
					break;
				case R.id.ll_userinfo_name:
					presenter.openUserNameEditor();
					break;
				case R.id.ll_userinfo_pwd:
					presenter.openUserNicknameEditor();
					break;
				case R.id.ll_userinfo_phone:
					presenter.openContactEditorWhenOnline(2);
					break;
				case R.id.ll_userinfo_eamil:
					presenter.openContactEditorWhenOnline(3);
					break;
				case R.id.ll_userinfo_qrcode:
					presenter.showQrCode();
					break;
				case R.id.btn_userinfo_logout:
					presenter.logout();
					break;
				case R.id.siv_user_facepic:
					onFaceRecordClicked();
					break;
			}
		}

	};

}
