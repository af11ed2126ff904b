/*
 * Drives the user profile screen: it shows the locally stored user, opens the editors for name,
 * nickname, contact details, QR code and avatar, and uploads a new avatar. onCreate loads the user
 * manager, shows the cached user, draws the QR code and registers a receiver, so attachView must
 * already have supplied the activity. Each onResume then asks the server for fresh data, merges it
 * into the current user, saves it to the database and broadcasts an update. A new avatar goes
 * through takePhoto or pickPhoto, then cropAvatar, then setAvatarFromFile, which hands the bitmap
 * to uploadAvatar. The userId field, taken from the current user, is what the editor screens
 * receive.
 */
package com.cydalin.ui.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import app.base.BasePresenter;
import app.base.BaseView;
import app.component.AppServices;
import com.cydalin.business.message.request.DeviceTokenRequest;
import com.cydalin.business.message.impl.DeviceTokenRepositoryImpl;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.common.util.Base64Util;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.doorlock.notify.LockNotifyManager;
import com.cydalin.ui.helper.FileProviderUtils;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.push.PushTokenReporter;
import com.cydalin.ui.usr.activity.ModifyContactActivity;
import com.cydalin.ui.usr.activity.ModifyUNameActivity;
import com.cydalin.ui.usr.activity.UserInfoActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.activity.UserQRCodeActivity;
import com.cydalin.ui.usr.activity.ViewAvatarActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UserInfoPresenter extends BasePresenter {
    /**
     * Log tag used by every SpLogger call here, including the ones in the receiver.
     */
    private final String tag = "userinfocontroller";
    /**
     * Set only by attachView; nearly every method dereferences it, so attachView must run before
     * onCreate or any other call.
     */
    private UserInfoActivity activity;

    /**
     * Stays 0 until refreshUserInfo or a successful requestUserInfo finds a current user; until
     * then the editors and the avatar path receive 0.
     */
    private int userId;
    private UserApi userManager;
    /**
     * Used both for short messages and for the loading indicator shown while an avatar uploads.
     */
    private LoadingDialog toaster;
    private UserInfoReceiver receiver; // 监听左侧菜单发送的更新请求

    public UserInfoPresenter(BaseActivity mActivity) {
        super(mActivity);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from an editor screen reloads the profile from the
        // server.
        requestUserInfo();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // userManager must be set before refreshUserInfo and getUserId below use it.
        userManager = AppServices.getComponents().getUserManager().getUserManager();
        toaster = new LoadingDialog(activity);
        refreshUserInfo();
        activity.generateQrCode(userManager.getUserId());

        // Two actions are registered, but onReceive acts only on the first one carrying is_update
        // true; the second is only logged.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.e1719.maa.view.left.LeftFragment");
        filter.addAction("device_unbound_action");
        receiver = new UserInfoReceiver();
        activity.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // Clearing the field after unregistering keeps a second onDestroy from unregistering
            // again, which Android rejects with IllegalArgumentException.
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void attachView(BaseView activity) {
        // The cast throws ClassCastException for any view that is not a UserInfoActivity.
        this.activity = ((UserInfoActivity)activity);
    }

    /** 更新用户名 */
    public void openUserNameEditor() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            toaster.showMessage(ResourceUtils.getString(R.string.common_net_error));
            return;
        }

        Intent intent = new Intent();
        Bundle bun = new Bundle();
        bun.putInt("user_id", userId);
        // modify_type 0 opens ModifyUNameActivity for the name; openUserNicknameEditor sends 1 to
        // the same screen.
        bun.putInt("modify_type", 0);
        intent.putExtras(bun);
        intent.setClass(activity, ModifyUNameActivity.class);
        activity.startActivity(intent);
    }

    /** 更新用户昵称 */
    public void openUserNicknameEditor() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            toaster.showMessage(ResourceUtils.getString(R.string.common_net_error));
            return;
        }

        Intent intent = new Intent();
        Bundle bun = new Bundle();
        bun.putInt("user_id", userId);
        bun.putInt("modify_type", 1);
        intent.putExtras(bun);
        intent.setClass(activity, ModifyUNameActivity.class);
        activity.startActivity(intent);
    }

    /** 显示用户二维码 */
    public void showQrCode() {
        // With no logged-in user nothing opens; unlike the editors, this reads the id from the
        // user object rather than from the userId field.
        User user = userManager.getCurrentUser();
        if (user == null) {
            return;
        }

        Intent intent = new Intent(activity, UserQRCodeActivity.class);
        intent.putExtra("userId", user.user_id);
        intent.putExtra("avatar", user.avatar);
        activity.startActivity(intent);
    }

    /** 编辑邮箱和手机 */
    public void openContactEditor(int type) {
        // No network check here; openContactEditorWhenOnline adds one. The caller's type is passed
        // through unchanged as modify_type.
        Intent intent = new Intent();
        Bundle bun = new Bundle();
        bun.putInt("user_id", userId);
        bun.putInt("modify_type", type);
        intent.putExtras(bun);
        intent.setClass(activity, ModifyContactActivity.class);
        activity.startActivity(intent);
    }

    /** 编辑邮箱和手机 */
    public void openContactEditorWhenOnline(int type) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            toaster.showMessage(ResourceUtils.getString(R.string.common_net_error));
            return;
        }

        openContactEditor(type);
    }

    /** 查看头像 */
    public void viewAvatar(boolean avatarEmpty){
        // The caller decides whether an avatar exists; if it says none, a hint is shown instead of
        // opening the viewer.
        if(avatarEmpty) {
            toaster.showMessage(ResourceUtils.getString(R.string.modify_avatar_setfirst));
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("user_id", userId);
        intent.setClass(activity, ViewAvatarActivity.class);
        activity.startActivity(intent);
    }

    /** 调用照相机 */
    public void takePhoto(String path, int requestCode){
        String storageState;
        try{
            // If the storage state cannot be read, the attempt is only logged and dropped; a null
            // state is not treated as missing storage and still opens the camera.
            storageState = android.os.Environment.getExternalStorageState();
        }catch(Exception e){
            SpLogger.logDebug(tag, "take photo:" + e.getMessage());
            return;
        }
        if (storageState != null && !storageState.equals(android.os.Environment.MEDIA_MOUNTED)) {
            toaster.showMessage(ResourceUtils.getString(R.string.modify_avatar_nosdcard));
            return;
        }
        FileProviderUtils.openCamera(activity, path, requestCode);
    }

    /** 从相册获取图片 */
    public void pickPhoto(int requestCode){
        ImageUtils.pickImage(activity, requestCode);
    }

    /** 裁切头像 */
    public void cropAvatar(Uri uri, int size, int requestCode, String path, boolean nativePhotoMode) {
        // Width and height both get size, so the crop is square.
        FileProviderUtils.cropImage(activity, uri, size, size, requestCode, path, nativePhotoMode);
    }

    /** 加载头像文件 */
    public void setAvatarFromFile(String path, int size ) {
        Uri uri = Uri.fromFile(new File(path));
        System.out.println("setPicToView...");
        if (uri != null) {
            // A null bitmap, such as from an unreadable file, shows a message and stops before any
            // upload.
            Bitmap bitmap = ImageUtils.loadBitmap(activity, uri, size);
            if(bitmap == null) {
                toaster.showMessage(ResourceUtils.getString(R.string.modify_avatar_empty));
                return;
            }

            uploadAvatar(bitmap);
        }
    }

    /** 上传头像到服务器 */
    private void uploadAvatar(final Bitmap bitmap){
        if(!NetworkUtils.isNetworkAvailable(activity)){
            toaster.showMessage(ResourceUtils.getString(R.string.common_net_error));
            return;
        }

        toaster.showLoading(ResourceUtils.getString(R.string.modify_avatar_uploading));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is re-encoded as JPEG at quality 60 and sent as a Base64 string; the local
        // copy is written only after the server answers.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        byte[] bytes = stream.toByteArray();
        String b64 = new String(Base64Util.encode(bytes));
        userManager.updateAvatar(b64, null, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                // The loading indicator is dismissed first in both cases; any code other than 200
                // counts as failure.
                toaster.dismissLoading();

                if(200 == code) {
                    toaster.showMessage(ResourceUtils.getString(R.string.modify_avatar_uploadsu));
                    //保存并显示新头像
                    String path = AvatarUtils.getAvatarPath(userId);
                    FileUtils.saveBitmap(bitmap, path);
                    activity.showAvatar(userId);
                    // Fetching the profile again stores the server's avatar value in the local
                    // user and notifies the menu.
                    requestUserInfo();
                }
                else {
                    toaster.showMessage(ResourceUtils.getString(R.string.modify_avatar_uploadfa));
                }
            }
        });
    }

    /** 刷新本地用户信息 */
    public void refreshUserInfo() {
        User user = userManager.getCurrentUser();
        // A null current user leaves userId and the view unchanged.
        if (user != null) {
            userId = user.user_id;
            activity.updateUserInfo(user);
        }
    }

    /** 用户退出 */
    public void logout() {
        // Before the session ends, the push token is registered again with a null first field plus
        // the app id and version name; no callback is attached, so the result is ignored.
        DeviceTokenRequest request = new DeviceTokenRequest(null, PushTokenReporter.getToken(), "phone", App.getInstance().getConfig().getAppId(), AppInfoUtils.getVersionName(ApplicationHelper.getInstance().getApplication()));
        DeviceTokenRepositoryImpl.getInstance().registerToken(request, null);
        // Local state is then cleared: the session, the saved login password, DeviceCenter,
        // pending CommandQueue commands and lock notifications.
        userManager.logout(null, null);
        TokenUtils.setLoginPassword(null);
        DeviceCenter.getInstance().reset();
        CommandQueue.getInstance().cancelAll();
        LockNotifyManager.getInstance().cancel();

        SpLogger.logDebug(tag, "logout");

        //退出后，发广播更新左侧菜单
        Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
        intent.putExtra("is_update", true);
        activity.sendBroadcast(intent);

        // Finishing after starting the login screen removes the profile screen from the back
        // stack.
        Intent loginIntent = new Intent(activity, UserLoginActivity.class);
        activity.startActivity(loginIntent);
        activity.finish();
    }

    /** 向服务器请求用户数据 */
    private void requestUserInfo() {
        userManager.refreshUser("getUserInfo", new ResultCallback<User>() {
            @Override
            public void onResultCallback(int code, User data) {
                SpLogger.logVerbose(tag, "requestUserInfo:data=" + data);

                // A null result keeps the current data; only name, email, phone and avatar are
                // copied from the response, and only when a current user exists.
                if(data == null) {
                    return;
                }

                User curUser = userManager.getCurrentUser();
                if (curUser != null) {
                    curUser.name = data.name;
                    curUser.email = data.email;
                    curUser.phone = data.phone;
                    curUser.avatar = data.avatar;
                    UserDbManager.updateUser(curUser);

                    userId = curUser.user_id;
                    activity.updateUserInfo(curUser);
                    // The broadcast also matches this presenter's own receiver, which calls
                    // refreshUserInfo and redraws from the user just saved.
                    sendUpdateBroadcast();
                }
            }
        });
    }

    /** 发送广播，通知左侧菜单更新 */
    private void sendUpdateBroadcast() {
        Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
        intent.putExtra("is_update", true);
        activity.sendBroadcast(intent);
    }

    class UserInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is logged and ignored.
            if (action == null) {
                SpLogger.logDebug(tag, "notify action is null");
                return;
            }

            SpLogger.logDebug(tag, "notify action:" + action);

            if (action.equals("com.e1719.maa.view.left.LeftFragment")) {
                // A missing extra defaults to false, so only an explicit is_update true triggers
                // refreshUserInfo.
                Boolean isUpdate = intent.getBooleanExtra("is_update", false);
                if (isUpdate) {
                    refreshUserInfo();
                }
            }
        }
    }
}
