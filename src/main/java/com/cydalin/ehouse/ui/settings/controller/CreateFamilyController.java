/*
 * Runs the create-family screen: it takes or picks a photo, crops it, and submits the family with
 * its name, description and picture. getAvatar decodes the cropped file into a bitmap and turns it
 * into a JPEG Base64 string in bmBase64Str. It also saves the bitmap to
 * AvatarUtils.getDefaultAvatarDir and shows it on the activity. creatFamily sends whatever
 * bmBase64Str holds at call time, so the picture is included only if getAvatar succeeded earlier.
 * A successful create deletes the saved avatar file, and onCreate must run first to set up the
 * managers and progress utility.
 */
package com.cydalin.ehouse.ui.settings.controller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.interfaces.IFamilyManager;
import com.cydalin.business.user.IUserManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.utils.AvatarUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.Base64Coder;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.ehouse.ui.settings.activity.CreateFamilyActivity;
import com.cydalin.ehouse.ui.usr.activity.ViewAvatarActivity;
import com.cydalin.spotmau.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 创建家庭控制层，负责处理业务
 */
public class CreateFamilyController extends BaseController {
    private IFamilyManager mFamilyManager;
    private ProgressUtil mProgressUtil;
    private CreateFamilyActivity mActivity;

    /**
     * Set only by getAvatar after a successful decode with the network up; until then it is null
     * and is passed to createHome as null.
     */
    private String bmBase64Str;
    /**
     * Holds the last decoded crop so updateFamilyImg can redraw it.
     */
    private Bitmap bitmap;
    private IUserManager mUserManager;


    public CreateFamilyController(BaseActivity baseActivity) {
        super(baseActivity);
    }


    /**
     * Returns getValidUserName of the current user; mUserManager is null until onCreate runs.
     */
    public String getUserPhone(){
        String userName=mUserManager.getCurrentUserInfo().getValidUserName();
        return  userName;
    }

    @Override
    public BaseActivity getActivity() {
        return mActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity baseActivity) {
        mActivity = (CreateFamilyActivity) baseActivity;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void initUIHandler() {
        // There are no case labels, so any message only dismisses the progress dialog.
        mHandlerUI = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                mProgressUtil.cancelProgressDialog();
                switch (msg.what) {
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFamilyManager = FamilyFactory.getFamilyManager();
        mProgressUtil = new ProgressUtil(mActivity);
        mUserManager = UserManager.getInstance();
    }


    /**
     * With no network or an empty name it shows a toast and returns without calling ocb. Once the
     * request is sent, ocb receives every outcome with the server's status.
     */
    public void creatFamily(final String name, final String desc, final OnCallback<FamilyInfo> ocb) {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast("网络未连接，请检查网络设置");
            return;
        }
        if (StringUtils.stringEmpty(name)) {
            mProgressUtil.showToast("请输入家庭名称");
            return;
        }
        mProgressUtil.showProgressDialog("正在创建家庭");
        mFamilyManager.createHome("createFamily", name, bmBase64Str, desc, new OnCallback<FamilyInfo>() {

            @Override
            public void onResultCallback(int status, FamilyInfo familyInfo) {
                mProgressUtil.cancelProgressDialog();
                // On success the returned FamilyInfo is filled with the entered name and
                // description and the role "family_head". The saved avatar file is then deleted
                // before ocb is called.
                if (200 == status) {
                    familyInfo.name = name;
                    familyInfo.desc = desc;
                    familyInfo.role = "family_head";
                    File f = new File(AvatarUtils.getDefaultAvatarDir());
                    if (f.exists()) {
                        f.delete();
                    }
                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.create_family_suc));
                    ocb.onResultCallback(status, familyInfo);
                } else if (202 == status) {
                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.create_family_tomuch));
                    ocb.onResultCallback(status, familyInfo);
                } else {
                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.create_family_fal));
                    ocb.onResultCallback(status, familyInfo);
                }
            }
        });
    }

    /**
     * When the default avatar is shown, the user gets a toast asking them to set a picture first;
     * otherwise ViewAvatarActivity opens without extras.
     */
    public void lookBigAvatar(boolean isDefaultAvatar) {
        if (isDefaultAvatar) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_avatar_setfirst));
        } else {
            Intent intent = new Intent();
            intent.setClass(mActivity, ViewAvatarActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Checks that external storage is mounted before writing the camera output to filepath;
     * otherwise it only shows a toast.
     */
    public void takePhoto(String filepath, int requestCode) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_avatar_nosdcard));
        } else {
            Uri uri = Uri.fromFile(new File(filepath));
            ImageUtils.takePhoto(mActivity, requestCode, uri);
        }
    }


    /**
     * Asks for a square crop of size × size, written to rectFilepath, with the result delivered
     * under requestCode.
     */
    public void startPhotoZoom(Uri tempuri, int size, int requestCode, String rectFilepath) {
        ImageUtils.startPhotoZoom(mActivity, tempuri, size, size, Uri.fromFile(new File(rectFilepath)), requestCode);
    }

    public void selectImage(int requestCode) {
        ImageUtils.selectImage(mActivity, requestCode);
    }


    /**
     * Runs after the crop returns. It decodes the file at rectSize; if decoding fails, or the
     * network is down, bmBase64Str keeps its previous value.
     */
    public void getAvatar(String filepath, int rectSize) {
        Uri uri = Uri.fromFile(new File(filepath));
        if (uri != null) {
            // 根据Uri 解析 转化Bitmap
            bitmap = ImageUtils.decodeUriAsBitmap(mActivity, uri, rectSize);
            if (bitmap == null) {
                mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_avatar_empty));
            } else {
                if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.common_net_error));
                } else {
                    mProgressUtil.showProgressDialog(ResourceUtils.getResourcesString(R.string.modify_avatar_uploading));
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // JPEG at quality 60 keeps the Base64 string sent by createHome smaller.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bao);
                    byte[] bmbt = bao.toByteArray();
                    bmBase64Str = new String(Base64Coder.encodeLines(bmbt));
                    // The old file at the default avatar path is deleted before the new bitmap is
                    // saved there.
                    File f = new File(AvatarUtils.getDefaultAvatarDir());
                    if (f.exists()) {
                        f.delete();
                    }
                    FileUtils.saveBitmapToSd(bitmap, AvatarUtils.getDefaultAvatarDir());
                    mProgressUtil.cancelProgressDialog();
                    updateFamilyImg();
                }
            }
        }
    }

    /**
     * Does nothing until getAvatar has decoded a bitmap.
     */
    public void updateFamilyImg() {
        if (bitmap != null) {
            mActivity.updateFamilyImg(bitmap);
        }
    }

}
