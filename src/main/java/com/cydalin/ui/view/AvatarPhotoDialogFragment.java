/*
 * Shows a bottom sheet that lets the user take a photo or pick one from the gallery, crops it to a
 * square of avatarSize pixels and hands the result to a PhotoResultListener as a Bitmap plus a
 * Base64 JPEG string. A click in onClick checks runtime permissions, then starts the camera
 * (request 2113) or the picker (2114). onActivityResult routes both into cropImage (2115), and the
 * crop's output file is decoded, encoded and returned before the dialog dismisses. Each working
 * file comes from newTempPath and is listed in tempFiles; dismiss copies the camera photo to the
 * fixed avatar path and deletes that list on a worker thread. photoPath, cropFileName,
 * requestSource and tempFiles are saved across recreation, so a result that arrives after the
 * fragment is rebuilt still finds them.
 */
package com.cydalin.ui.view;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.hms.agent.common.ThreadUtil;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.Base64Util;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.helper.FileProviderUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 选择头像图片（拍照/相册）
 */

public class AvatarPhotoDialogFragment extends BaseAlertDialogFragment implements View
        .OnClickListener {

    /**
     * Read once, when the class is loaded, from the app config; every temp file and the final
     * avatar copy are placed in this directory.
     */
    private static final String avatarDir = App.getInstance().getConfig()
            .getAvatarDir();

    private BaseActivity activity;

    /**
     * Absolute path the crop screen writes to; set when a camera or gallery result arrives and
     * read back on request 2115.
     */
    private String cropFileName;

    /**
     * Absolute path of the camera output file; on dismiss it is also the source copied to the
     * avatar path.
     */
    private String photoPath;

    /**
     * Bare file name without a directory, taken from the arguments; falls back to avatar_temp.jpg
     * when empty.
     */
    private String avatarFileName;

    /**
     * Edge length in pixels of the square crop and of the decoded bitmap; 480 when the arguments
     * lack it.
     */
    private int avatarSize;

    /**
     * When false, initViews hides the view-large-photo button and its divider.
     */
    private boolean showBig;

    /**
     * 图片来源
     * <ul>
     * <li>0--拍照</li>
     * <li>1--相册</li>
     * </ul>
     */
    private int requestSource;

    /**
     * Every call site checks it for null, so a dialog without a listener just closes.
     */
    private PhotoResultListener callback;

    /**
     * Every path handed out by newTempPath, in order; all are deleted in one pass on dismiss, and
     * the list is saved across recreation.
     */
    private List<String> tempFiles = new ArrayList<>();

    /**
     * Called with requestSource 0 (camera) or 1 (album) plus the bitmap and Base64 string after
     * cropping, or with 2 (view large photo) or 3 (close) and nulls; bitmap and string are also
     * null when the crop cannot be decoded.
     */
    public interface PhotoResultListener {
        void onResult(int requestSource, Bitmap bitmap, String
                avatarString);
    }

    /**
     * Creates missing parent directories of path before the camera or crop screen writes there; an
     * empty path is ignored, the mkdirs result is not checked and any exception is only printed.
     */
    private static void ensureParentDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds avatarDir/<current millis>_<filename> and records it for cleanup; the time prefix
     * gives a second call with the same name, such as a second avatar_rect.jpg crop, a different
     * path unless both fall in the same millisecond.
     */
    private String newTempPath(String filename) {
        String tempPath = avatarDir + File.separator + System.currentTimeMillis() +
                "_" + filename;
        tempFiles.add(tempPath);
        return tempPath;
    }

    /**
     * Content Uri through FileProviderUtils from Android N on, plain file Uri before; used as the
     * crop source for a camera photo.
     */
    private Uri getUriForFile(String filename) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProviderUtils.getUriForFile(activity, new File(filename));
        } else {
            return Uri.fromFile(new File(filename));
        }
    }

    /**
     * internal true gives a plain file Uri, used as the crop destination; false goes through
     * FileProviderUtils.getUri, used for the camera output and for reading the crop back.
     */
    private Uri getUri(String filename, boolean internal) {
        if (internal) {
            return Uri.fromFile(new File(filename));
        } else {
            return FileProviderUtils.getUri(activity, filename);
        }
    }

    /**
     * 从相册挑选图片
     *
     * @param requestCode 请求码
     */
    private void pickImage(int requestCode) {
        // ACTION_PICK over the external images collection; the chosen image comes back as
        // data.getData() under requestCode.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media
                .EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photoPickerIntent, requestCode);
    }

    /**
     * Long toast from a string resource, used for the permission-denied hints.
     */
    private void showToast(int message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    private void takePhoto(int requestCode) {
        String storageState = null;
        try {
            storageState = Environment.getExternalStorageState();
        } catch (Exception e) {
            SpLogger.logDebug("DoorlockPrivilegeEditActivity", "take photo:" + e.getMessage());
        }

        // If reading the storage state threw, the null state is treated as mounted and the camera
        // is still started.
        if (storageState == null || storageState.equals(Environment
                .MEDIA_MOUNTED)) {
            // A fresh temp path for each attempt; the camera writes the photo there and request
            // 2113 reads it back from photoPath.
            photoPath = newTempPath(avatarFileName);
            capturePhoto(requestCode, getUri(photoPath, false));
        } else {
            // With no mounted storage nothing is started and the dialog stays open.
            activity.showMessage(ResourceUtils.getString(R
                    .string.modify_avatar_nosdcard));
        }
    }

    /**
     * 添加回调，用于上一层处理图片
     */
    public void setCallback(PhotoResultListener callback) {
        this.callback = callback;
    }

    /**
     * 将拍照图片复制为头像文件，并删除临时图片文件
     */
    private void deleteTempFiles() {
        // Runs on a worker thread. The current camera photo is copied over
        // avatarDir/avatarFileName first, because photoPath is itself one of the temp files
        // deleted right after.
        ThreadUtil.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(photoPath)) {
                    String path = avatarDir + File.separator +
                            avatarFileName;
                    FileUtils.deleteFile(path);
                    FileUtils.copyFile(photoPath, path);
                }
                if (tempFiles != null && tempFiles.size() > 0) {
                    for (String str : tempFiles) {
                        FileUtils.deleteFile(str);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate has already called loadArguments, so only the per-attempt
        // state is restored here and the arguments supply the rest.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("avatar_photo_path");
            cropFileName = savedInstanceState.getString("avatar_crop_file_name");
            requestSource = savedInstanceState.getInt("avatar_request_source", requestSource);
            ArrayList<String> savedTemps = savedInstanceState.getStringArrayList("avatar_temp_files");
            if (savedTemps != null) {
                // Replaces the empty list so files created before recreation are still deleted on
                // dismiss.
                tempFiles = savedTemps;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The base class's onSaveInstanceState saves nothing, so these four keys are all the state
        // kept across recreation.
        outState.putString("avatar_photo_path", photoPath);
        outState.putString("avatar_crop_file_name", cropFileName);
        outState.putInt("avatar_request_source", requestSource);
        // Copied into a new ArrayList, the list type the bundle accepts.
        outState.putStringArrayList("avatar_temp_files", new ArrayList<>(tempFiles));
    }

    @Override
    public void dismiss() {
        // Closes with state loss allowed (see the base class), then queues the temp-file cleanup.
        super.dismiss();
        deleteTempFiles();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.photo_camera:// 拍照
                // Set before any permission prompt so the later result callback can report which
                // source was chosen.
                requestSource = 0;
                // Runtime permissions exist only from Android M; below that the camera starts
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> needRequestPermissionList = new
                            ArrayList<>();
                    if (ContextCompat.checkSelfPermission(activity,
                            android.Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {
                        needRequestPermissionList.add(android.Manifest.permission
                                .CAMERA);
                    }
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission
                                    .WRITE_EXTERNAL_STORAGE) != PackageManager
                            .PERMISSION_GRANTED) {
                        needRequestPermissionList.add(Manifest.permission
                                .WRITE_EXTERNAL_STORAGE);
                    }
                    // Any missing permission sends a request with code 2111, and
                    // onRequestPermissionsResult takes the photo once all are granted.
                    if (needRequestPermissionList.size() > 0) {
                        ActivityCompat.requestPermissions(activity,
                                needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]), 2111);
                    } else {
                        takePhoto(2113);
                    }
                } else {
                    takePhoto(2113);
                }
                break;

            case R.id.photo_select:// 相册选择
                requestSource = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The album path needs only the storage permission; code 2112 resumes with
                    // pickImage.
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission
                                    .WRITE_EXTERNAL_STORAGE) != PackageManager
                            .PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2112);
                    } else {
                        pickImage(2114);
                    }
                } else {
                    pickImage(2114);
                }
                break;
            case R.id.look_photo:
                if (callback != null) {
                    // 2 asks the caller to show the large photo; no image is passed.
                    callback.onResult(2, null, null);
                }
                dismiss();
                break;
            case R.id.close_image:
                if (callback != null) {
                    // 3 reports a plain close.
                    callback.onResult(3, null, null);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void loadArguments() {
        // Called after the base class's setCancelable(false), so this setCancelable(true) is the value that holds for
        // this dialog.
        setCancelable(true);
        // Cast without a check, so the host must be a BaseActivity; it is used for permission
        // checks, toasts and FileProvider Uris.
        activity = (BaseActivity) getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // With null arguments avatarFileName stays null, avatarSize stays 0 and showBig stays
            // false.
            avatarFileName = args.getString("avatar_temp_file_name");
            avatarSize = args.getInt("avatar_size",
                    480);
            showBig = args.getBoolean("avatar_show_big");
            if (TextUtils.isEmpty(avatarFileName)) {
                avatarFileName = "avatar_temp.jpg";
            }
        }
    }

    /**
     * 参考 {@link #newInstance(String, int, boolean)}.
     */
    public static AvatarPhotoDialogFragment newInstance(String filename,
                                                        int avatarSize) {

        // The large-photo button is shown by default.
        return newInstance(filename, avatarSize, true);
    }

    /**
     * @param avatarFileName 非绝对路径，不能包括目录的前缀.
     * @param showBig        是否显示 [大图] 按钮
     */
    public static AvatarPhotoDialogFragment newInstance(String
                                                                avatarFileName, int avatarSize, boolean showBig) {
        AvatarPhotoDialogFragment frag = new
                AvatarPhotoDialogFragment();
        Bundle args = new Bundle();
        // Keys match those read back in loadArguments.
        args.putString("avatar_temp_file_name", avatarFileName);
        args.putInt("avatar_size", avatarSize);
        args.putBoolean("avatar_show_big", showBig);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void initViews(View view) {

        ImageView closeImage = (ImageView) view.findViewById(R.id
                .close_image);
        TextView cameraPhoto = (TextView) view.findViewById(R.id
                .photo_camera);
        TextView selectPhoto = (TextView) view.findViewById(R.id
                .photo_select);
        TextView lookPhoto = (TextView) view.findViewById(R.id.look_photo);

        // The button is hidden together with its divider line.
        if (!showBig) {
            lookPhoto.setVisibility(View.GONE);
            view.findViewById(R.id.look_photo_line).setVisibility(View
                    .GONE);
        }

        closeImage.setOnClickListener(this);
        cameraPhoto.setOnClickListener(this);
        selectPhoto.setOnClickListener(this);
        lookPhoto.setOnClickListener(this);
    }

    // 裁剪图片  REQUEST_CODE_IMAGE_ZOOM
    private void cropImage(Uri src, int sizeX, int sizeY, Uri dest, int
            requestCode) {
        // dest is a file Uri here, so its path is the file path whose folder must exist.
        ensureParentDir(dest.getPath());
        // Crop intent fixed to a 1:1 aspect and scaled, up if needed, to sizeX by sizeY, e.g. 480
        // by 480 with the default size.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", sizeX);
        intent.putExtra("outputY", sizeY);
        // 不直接返回数据，保存到指定文件中
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // The crop screen writes its result to dest; request 2115 then reads cropFileName rather
        // than the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dest);

        startActivityForResult(intent, requestCode);
    }

    // 拍照
    private void capturePhoto(int requestCode, Uri outputFileUri) {
        ensureParentDir(outputFileUri.getPath());
        // With EXTRA_OUTPUT the camera saves the full photo to outputFileUri instead of returning
        // a thumbnail.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled; a cancelled camera, picker or crop leaves the dialog open for
        // another try.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            String base64Image = null;

            switch (requestCode) {
                case 2114: {
                    if (data != null) {
                        Uri originUri = data.getData();
                        SpLogger.logDebug("DoorlockPrivilegeEditActivity", "REQ_LOOK:uri=" +
                                originUri);
                        // Each crop gets a new temp path, so a second attempt does not read an
                        // older crop.
                        cropFileName = newTempPath("avatar_rect.jpg");
                        // A failure to launch the crop shows a toast and leaves the dialog open.
                        try {
                            cropImage(originUri, avatarSize,
                                    avatarSize, getUri(cropFileName, true),
                                    2115);
                        } catch (Exception e) {
                            ToastUtil.showShort(activity, ResourceUtils
                                    .getString(R.string.facerecord_select_error));
                        }
                    }
                    break;
                }
                case 2113: {
                    SpLogger.logDebug("DoorlockPrivilegeEditActivity", "REQ_CAMERA ,startPhotoZoom");
                    cropFileName = newTempPath("avatar_rect.jpg");
                    // The camera result carries no data; the photo is read from photoPath, which
                    // onSaveInstanceState keeps if the fragment was recreated.
                    cropImage(getUriForFile(photoPath), avatarSize,
                            avatarSize, getUri(cropFileName, true),
                            2115);
                    break;
                }
                case 2115: {
                    SpLogger.logDebug("DoorlockPrivilegeEditActivity", "REQUEST_CODE_IMAGE_ZOOM finish");
                    // Reads the crop back through FileProviderUtils and passes avatarSize to
                    // ImageUtils.loadBitmap.
                    Uri cropUri = getUri(cropFileName, false);
                    if (cropUri != null) {
                        bitmap = ImageUtils.loadBitmap(activity,
                                cropUri, avatarSize);
                        if (bitmap != null) {
                            ByteArrayOutputStream baos = new
                                    ByteArrayOutputStream();
                            // JPEG at quality 60 of 100; the Base64 text of these bytes goes to
                            // the caller, and the bitmap itself is passed on as decoded.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                            byte[] bytes = baos.toByteArray();
                            base64Image = Base64Util.encodeToString(bytes);
                        }
                    }
                    if (callback != null) {
                        // requestSource tells the caller whether the image came from the camera
                        // (0) or the album (1).
                        callback.onResult(requestSource, bitmap, base64Image);
                    }

                    // Closing here also starts the temp-file cleanup and the copy of photoPath to
                    // the avatar path.
                    dismiss();
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2112: {
                // Only one permission was requested under 2112, so the first result decides.
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    pickImage(2114);
                } else {
                    showToast(R.string.permission_req_deny_sd_hint);
                }
                break;
            }
            case 2111: {
                // An empty result, which Android returns when the request is interrupted, is
                // treated as a camera denial.
                if (grantResults.length < 1) {
                    showToast(R.string.permission_req_deny_camera_hint);
                    break;
                }

                // Results are matched to their permission names: a CAMERA denial shows the camera
                // hint, any other the storage hint. The photo is taken only on reaching the last
                // index with no denial. CAMERA is placed first in the request when both are missing.
                for (int i = 0; i < grantResults.length; i++) {
                    if (Manifest.permission.CAMERA.equals(permissions[i]) && grantResults[i] != PackageManager
                            .PERMISSION_GRANTED) {
                        showToast(R.string.permission_req_deny_camera_hint);
                        break;
                    } else if (!Manifest.permission.CAMERA.equals(permissions[i]) && grantResults[i] != PackageManager
                            .PERMISSION_GRANTED) {
                        showToast(R.string.permission_req_deny_sd_hint);
                        break;
                    } else if (i == grantResults.length - 1) {
                        // 所有权限已经获取
                        takePhoto(2113);
                    }
                }
                break;
            }
            default: {
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_select;
    }

    @Override
    protected double getWidthRatio() {
        // MATCH_PARENT (-1) is above -2, so the base class keeps the full screen width in pixels.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected double getHeightRatio() {
        // WRAP_CONTENT (-2) is not above -2, so the base class sizes the height to the content.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getGravity() {
        // Together with the full width, this anchors the dialog to the bottom edge of the screen.
        return Gravity.BOTTOM;
    }
}
