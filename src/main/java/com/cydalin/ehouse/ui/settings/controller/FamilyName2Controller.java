/*
 * Backs the screen that edits the current family's name and picture. Avatar viewing, camera
 * capture, gallery picking and cropping are routed to ImageUtils. Once a cropped file is decoded,
 * the controller keeps both the Bitmap and its Base64 JPEG text in fields. modifyFName later sends
 * that text with the name and description through IFamilyManager.setHomeInfo, so a new picture
 * goes with the request only if getAvatar succeeded first. A delayed SETNAME_WHAT message acts as
 * a 30-second timeout, and the request callback removes it.
 */
package com.cydalin.ehouse.ui.settings.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.family.interfaces.IFamilyManager;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.user.utils.AvatarUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.Base64Coder;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.ehouse.ui.settings.activity.FamilyName2Activity;
import com.cydalin.ehouse.ui.usr.activity.ViewAvatarActivity;
import com.cydalin.spotmau.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FamilyName2Controller extends BaseController {

	private FamilyName2Activity mActivity;
	/**
	 * Message code for the setHomeName timeout; the handler treats its arrival as a failed
	 * request.
	 */
	private static final int SETNAME_WHAT = 0;

	/**
	 * Timeout in milliseconds (30 s) before the pending setHomeName request is cancelled.
	 */
	private static final int DEFAULT_TIMEOUT = 30000;

	private ProgressUtil mProgressUtil;
	private IFamilyManager mFamilyManager;
	/**
	 * Base64 text of the last decoded avatar; it stays null until getAvatar completes and is
	 * passed to setHomeInfo as it is.
	 */
	private String bmBase64Str;
	private Bitmap bitmap;

	public FamilyName2Controller(BaseActivity activity) {
		super(activity);
	}

	@Override
	public BaseActivity getActivity() {
		return mActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		// The cast narrows the activity so showAvatar and finish can be called; any other activity
		// type throws ClassCastException here.
		mActivity = (FamilyName2Activity) activity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mFamilyManager = FamilyFactory.getFamilyManager();
		// ProgressUtil is built from mActivity, so setBaseActivity must have run before onCreate.
		mProgressUtil = new ProgressUtil(mActivity);
	}

	@Override
	public void initUIHandler() {
		mHandlerUI = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					// Reaching this point means the timeout elapsed before the callback removed
					// the message, so the request tagged setHomeName is cancelled and a failure
					// toast is shown.
					mProgressUtil.cancelProgressDialog();
					switch (msg.what) {
					case SETNAME_WHAT:
						mFamilyManager.canelRequest("setHomeName");
						mProgressUtil
								.showToast("修改失败");
						break;
					default:
						break;
					}
				}
			}
		};
	}

	public void lookBigAvatar(boolean isDefaultAvatar) {
		if (isDefaultAvatar) {
			mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_avatar_setfirst));
		} else {
			Intent intent = new Intent();
			intent.setClass(mActivity, ViewAvatarActivity.class);
			mActivity.startActivity(intent);
		}
	}

	public void takePhoto(String filepath, final int code) {
		// Camera capture requires mounted external storage, because the photo is written to
		// filepath through a file Uri.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_avatar_nosdcard));
		} else {
			Uri uri = Uri.fromFile(new File(filepath));
			ImageUtils.takePhoto(mActivity, code, uri);
		}
	}

	public void startPhotoZoom(Uri tempuri, int size, int requestCode,
                               String rectFilepath) {
		// Passing size for both width and height asks for a square crop, written to rectFilepath.
		ImageUtils.startPhotoZoom(mActivity, tempuri, size, size,
				Uri.fromFile(new File(rectFilepath)), requestCode);
	}

	public void selectImage(int requestCode) {
		ImageUtils.selectImage(mActivity, requestCode);
	}

	public void getAvatar(String filepath, int size) {
		Uri uri = Uri.fromFile(new File(filepath));
		if (uri != null) {
			// Decodes the cropped file at the given size; a null result stops here, before the
			// Base64 field or the saved file changes.
			bitmap = ImageUtils
					.decodeUriAsBitmap(mActivity, uri, size);
			if (bitmap == null) {
				mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_avatar_empty));
				return;
			}
			// 上传修改后头像
			if (!NetworkUtils.isNetworkAvailable(mActivity)) {
				mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_net_error));
				return;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 将bitmap放入字节数组流中
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			// 将字节数组输出流转化为字节数组byte[]
			byte[] byteArray = baos.toByteArray();
			// The Base64 text is only stored here; the upload happens on the next modifyFName
			// call.
			bmBase64Str = new String(Base64Coder.encodeLines(byteArray));

			// Any existing file at the default avatar path is deleted before the new bitmap is
			// saved to that same path.
			File file = new File(AvatarUtils.getDefaultAvatarDir());
			if (file.exists()) {
				file.delete();
			}

			FileUtils.saveBitmapToSd(bitmap,
					AvatarUtils.getDefaultAvatarDir());
			updateFamilyImg();
		}
	}

	/**
	 * Does nothing until getAvatar has decoded a bitmap.
	 */
	public void updateFamilyImg() {
		if (bitmap != null) {
			mActivity.showAvatar(bitmap);
		}
	}

	public void modifyFName(final String name, String desc) {
		if (!NetworkUtils.isNetworkAvailable(mActivity)) {
			mProgressUtil.showToast("网络未连接，请检查网络设置");
			return;
		}
		if (StringUtils.stringEmpty(name)) {
			mProgressUtil.showToast("请输入家庭名称");
			return;
		}
		// The dialog opens before the request; either the callback or the timeout handler closes
		// it.
		mProgressUtil.showProgressDialog("正在修改家庭名称");
		mFamilyManager.setHomeInfo("setHomeName",
				FamilyUtils.getCurrentHomeId(), name, bmBase64Str,
				desc, new OnCallback<String>() {

					@Override
					public void onResultCallback(int status, String data) {
						mProgressUtil.cancelProgressDialog();
						// Removing the pending timeout keeps the handler from later cancelling an
						// answered request and showing a false failure toast.
						mHandlerUI.removeMessages(SETNAME_WHAT);

						// Only status 200 counts as success; the new name is cached locally for
						// the last logged-in user before the screen closes.
						if (200 == status) {
							mProgressUtil
									.showToast("修改成功");
							FamilyUtils
									.setCurrentHomeName(
											name,
									DBUser.getLastLoginUser().user_id);
							mActivity.finish();
						} else {
							mProgressUtil
									.showToast("修改失败，请稍后重试");
						}
					}
				});
		// The timeout is armed right after the request is sent, and whichever arrives first, reply
		// or message, decides the outcome shown.
		mHandlerUI.sendEmptyMessageDelayed(SETNAME_WHAT,
				DEFAULT_TIMEOUT);
	}

}
