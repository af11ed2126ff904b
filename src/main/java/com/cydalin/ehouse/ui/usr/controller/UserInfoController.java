/*
 * Drives a user profile screen: it loads the current user locally on create, refreshes it from the
 * server on each start, and copies the server's fields into the local database and onto the
 * screen. The edit actions check the network, then open edit screens with the cached user id and a
 * modify type. The avatar path runs from camera or gallery through cropping, decoding, JPEG
 * compression and Base64 upload, then saves the image and broadcasts a refresh. A receiver
 * registered in onCreate and removed in onDestory re-reads the local user when an update broadcast
 * arrives. onCreate needs mActivity already set through setBaseActivity.
 */
package com.cydalin.ehouse.ui.usr.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.user.IUserManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.utils.AvatarUtils;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.Base64Coder;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.ehouse.ui.usr.activity.ModifyContactActivity;
import com.cydalin.ehouse.ui.usr.activity.ModifyUNameActivity;
import com.cydalin.ehouse.ui.usr.activity.RealNameAuthActivity;
import com.cydalin.ehouse.ui.usr.activity.UserInfoActivity;
import com.cydalin.ehouse.ui.usr.activity.UserLoginActivity;
import com.cydalin.ehouse.ui.usr.activity.ViewAvatarActivity;
import com.cydalin.spotmau.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UserInfoController extends BaseController {

    private static final String TAG = "userinfocontroller";

    /**
     * Id of the loaded user, set by updateUserInfo and requestUserInfo; it stays 0 until a user is
     * found, and that value is what the edit intents carry.
     */
    private int mUserId;

    /**
     * Held as UserInfoActivity because the controller calls screen methods such as updateUserInfo
     * and showAvatar on it.
     */
    private UserInfoActivity mActivity;

    private ProgressUtil mProgressUtil;

    private UpdateUserinfoReceiver mReceiver;

    private IUserManager mUserManager;

    /**
     * 是否删除全部设备
     */
    boolean isDelAllDevices = false;

    public UserInfoController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mUserManager = UserManager.getInstance();
        // Built from mActivity, so setBaseActivity must have run before onCreate or the toasts and
        // dialogs get a null context.
        mProgressUtil = new ProgressUtil(mActivity);
        // Fills the screen from local data first, so it shows something before the server request
        // in onStart returns.
        updateUserInfo();

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        // onReceive acts only on this action; the second action is received but only logged.
        intentFilter.addAction("com.e1719.maa.view.left.LeftFragment");
        intentFilter.addAction("device_unbound_action");
        mReceiver = new UpdateUserinfoReceiver();
        mActivity.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        // 每次运行也请求一次，如果 手机没有联网 或是 掉线后 改动资料立即生效
        requestUserInfo();
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // The null check and reset make a repeated destroy call skip unregisterReceiver, which
        // throws on a receiver that is not registered.
        if (mReceiver != null) {
        	mActivity.unregisterReceiver(mReceiver);
        	mReceiver = null;
        }
    }

    public void updateUserInfo() {
        // 刷新布局, 从数据库读
        User user = mUserManager.getCurrentUserInfo();
        // With no current user, mUserId and the screen keep their previous values.
        if(user!= null){
            mUserId = user.user_id;
            mActivity.updateUserInfo(user);
        }
    }

    /**
     * 从服务器重新获的最新的资料
     */
    public void requestUserInfo() {
        // A null result leaves everything as it is; otherwise the listed fields are copied onto
        // the local user object, so fields not copied, such as user_id, keep their local values.
        mUserManager.getUserinfo("getUserInfo", new OnCallback<User>() {
            @Override
            public void onResultCallback(int resid, User data) {
                LogUtils.d("HouseList", "requestUserInfo:data="+data);
                if (data != null) {
                	User user = mUserManager.getCurrentUserInfo();
                	if (user != null) {
                		user.name = data.name;
                		user.email = data.email;
                		user.phone = data.phone;
                		user.avatar = data.avatar;
                		user.star_sign = data.star_sign;
                		user.hobby = data.hobby;
                		user.wechat = data.wechat;
                		user.profession_id = data.profession_id;
                		user.birthday = data.birthday;
                		user.urgency_contact = data.urgency_contact;
                		user.urgency_contact_phone = data.urgency_contact_phone;
                		user.is_married = data.is_married;
                		user.weibo = data.weibo;
                		user.education = data.education;
                		user.address = data.address;
                		user.certification = data.certification;
                		user.sex = data.sex;

                		// Saving before the screen update means later database reads, such as
                		// checkValidContact, see the server values.
                		DBUser.updateUser(user);

                		mUserId = user.user_id;
                		mActivity.updateUserInfo(user);

                	}
                }
            }
        });
    }

    @Override
    public BaseActivity getActivity() {
        return mActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        // Any BaseActivity other than UserInfoActivity makes this cast throw ClassCastException.
        mActivity = (UserInfoActivity)activity;
    }

    @Override
    public void initUIHandler() {
    }

    public void lookDeviceBind() {
    }

    public void modifyContact(int modifyType) {
        // Without a connection the user only sees the network error toast and no screen opens.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_net_error));
            return;
        }
        startForward(modifyType);
    }

    public void askDeleteAllCloudDevices() {
    }

    public void startForward(int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // For example, user 42 choosing type 2 gives extras user_id=42 and modify_type=2 for
        // ModifyContactActivity.
        bundle.putInt("user_id", mUserId);
        bundle.putInt("modify_type", position);
        intent.putExtras(bundle);
        intent.setClass(mActivity, ModifyContactActivity.class);
        mActivity.startActivity(intent);
    }

    public String checkValidContact() {
        // Reads the database by id rather than the manager's current user, so it reflects what
        // requestUserInfo last saved.
        User user = DBUser.queryUserByUserId(mUserId);
        String phone = null;
        if (user != null) {
            phone = user.phone;
        }
        // A missing user row and an empty phone both give "email"; "phone" is returned only for a
        // non-empty stored phone.
        if (!StringUtils.isEmpty(phone)) {
            return "phone";
        }
        return "email";
    }

    /**
     * 修改用户名
     */
    public void modifyUserName() {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_net_error));
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", mUserId);
        // Type 0 selects name editing in ModifyUNameActivity; the same screen gets 1 for password
        // and 4 for the urgent contact phone.
        bundle.putInt("modify_type", 0);
        intent.putExtras(bundle);
        intent.setClass(mActivity, ModifyUNameActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 修改密码
     */
    public void modifyUserPwd() {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_net_error));
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", mUserId);
        bundle.putInt("modify_type", 1);
        intent.putExtras(bundle);
        intent.setClass(mActivity, ModifyUNameActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 跳转到实名认证页面
     */
    public void onAuthClick() {

        // No extras are passed, so the auth screen has to find the user on its own.
        Intent intent = new Intent();
        intent.setClass(mActivity, RealNameAuthActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 修改紧急联系人电话
     */
    public void modifyUrgentPhone() {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_net_error));
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", mUserId);
        bundle.putInt("modify_type", 4);
        intent.putExtras(bundle);
        intent.setClass(mActivity, ModifyUNameActivity.class);
        mActivity.startActivity(intent);
    }

    public void userlogout() {
        // Logout runs in order: server logout, wipe local users, clear the third-party tokens,
        // tell listeners to refresh, then replace this screen with the login screen.
        mUserManager.logout(null, null);
        DBUser.deleteAllUser();

        //注销私有数据，删除第三方认证信息
        TokenUtils.setThirdAuthorizeToken("");
        TokenUtils.setThirdcategory("");

        // Sent with is_update true so listening receivers, this controller's included, reload user
        // data after the wipe.
        Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
        intent.putExtra("is_update", true);
        mActivity.sendBroadcast(intent);

        // 设置从启动页进入
        TokenUtils.setIsFromSplash(false);
        Intent inten = new Intent(mActivity, UserLoginActivity.class);
        mActivity.startActivity(inten);
        mActivity.finish();
    }

    /**
     * 查看头像
     */
    public void lookBigAvatar(boolean isDefaultAvatar) {
        // The default avatar has nothing to enlarge, so a hint toast asks the user to set one
        // first.
        if (isDefaultAvatar) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_avatar_setfirst));
        } else {
            Intent intent = new Intent();
            intent.putExtra("user_id", mUserId);
            intent.setClass(mActivity, ViewAvatarActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 拍照获取头像
     */
    public void takePhoto(String filepath, int code) {
        // The camera writes its photo to filepath on external storage, so without mounted storage
        // the capture is not started.
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_avatar_nosdcard));
            return;
        }
        // The caller picks both the file path and the request code, and uses the same code to
        // match the camera result.
        Uri uri = Uri.fromFile(new File(filepath));
        ImageUtils.takePhoto(mActivity, code, uri);
    }

    /**
     * 头像剪切
     * @param tempuri         原图URL
     * @param size            剪切图片的大小，由外部指定
     * @param requestcode
     * @param rectFilepath    剪切后图片的地址
     */
    public void startPhotoZoom(Uri tempuri, int size, int requestcode, String rectFilepath) {
        // size is passed as both width and height, so the crop is square, for example 200 by 200,
        // and is written to rectFilepath.
        ImageUtils.startPhotoZoom(mActivity, tempuri, size, size, Uri.fromFile(new File(rectFilepath)), requestcode);
    }

    /**
     * 选择本地图片
     */
    public void selectImage(int code) {
        // The chosen image comes back through the activity's result under this code.
        ImageUtils.selectImage(mActivity, code);
    }

    /**
     * 把内部SD卡的图片更新到服务器上
     * @param imageUrl  SD卡上图片的地址
     * @param size    图片最大值(宽)
     */
    public void updateAvatar(String imageUrl, int size) {
        Uri uri = Uri.fromFile(new File(imageUrl));

        System.out.println("setPicToView...");
        if (uri != null) {
            // The file is decoded scaled to size; a null bitmap, such as for an unreadable file,
            // shows the empty-avatar toast and nothing is uploaded.
            Bitmap bitmap = ImageUtils.decodeUriAsBitmap(mActivity, uri, size);
            if (bitmap == null) {
                mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_avatar_empty));
                return;
            }
            // 把bitmap上传到服务器
            uploadAvatar(bitmap);
        }
    }

    /**
     * 把头像上传到服务器
     */
    private void uploadAvatar(final Bitmap bitmap) {
        // The network is checked after decoding, so a missing connection only shows a toast and
        // the decoded bitmap is dropped.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_net_error));
            return;
        }

        mProgressUtil.showProgressDialog(ResourceUtils.getResourcesString(R.string.modify_avatar_uploading));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG quality 60 keeps the upload small; the bytes are then Base64 encoded with line
        // breaks by encodeLines to travel as a string.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        byte[] b = stream.toByteArray();
        String bmBase64Str = new String(Base64Coder.encodeLines(b));
        mUserManager.modifyAvatar(bmBase64Str, null, new OnCallback<Boolean>() {
            @Override
            public void onResultCallback(int resid, Boolean data) {

                // The dialog is closed before the result is checked, so it closes on both success
                // and failure.
                mProgressUtil.cancelProgressDialog();

                // Only result code 200 counts as success; every other code shows the failure toast
                // and leaves the local avatar unchanged.
                if (200 == resid) {
                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_avatar_uploadsu));
                    // 保存头像到本地SD卡
                    FileUtils.saveBitmapToSd(bitmap, AvatarUtils.getAvatarDir(mUserId));
                    // 显示头像
                    mActivity.showAvatar(mUserId);

                    // 更新用户信息
                    Intent intent = new Intent();
                    // This controller's own receiver also gets this broadcast and calls
                    // updateUserInfo.
                    intent.setAction("com.e1719.maa.view.left.LeftFragment");
                    intent.putExtra("is_update", true);
                    mActivity.sendBroadcast(intent);

                } else {
                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_avatar_uploadfa));
                }
            }
        });
    }

	/**
	 * Inner class, so onReceive can call the controller's updateUserInfo.
	 */
	class UpdateUserinfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			// An intent without an action is only logged.
			if (null == action) {
				LogUtils.d(TAG, "notify action is null");
			} else {
				LogUtils.d(TAG, "notify action:" + action);
				if (action.equals("com.e1719.maa.view.left.LeftFragment")) {
					// A broadcast with this action but without the is_update extra reads as false
					// and changes nothing.
					Boolean isUpdate = intent.getBooleanExtra("is_update",
							false);
					if (isUpdate) {
						updateUserInfo();
					}
				}
			}
		}

	}

}
