/*
 * Lets the user either start live face recording or register a face from a gallery photo. On the
 * photo path, tapping the underlined text asks for storage permission and opens the image picker.
 * The picked URI goes to a crop step that writes a 500x500 image to a timestamped cache file. That
 * file is then loaded back, compressed to JPEG, Base64-encoded and sent to
 * FaceDetectManager.detectFace. The imagePath field links the pick result to the crop result and
 * is kept across recreation through the saved instance state.
 */
package com.cydalin.ui.facerecog.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.FaceRegisterInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.DebugLog;
import com.cydalin.common.util.Base64Util;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.helper.FileProviderUtils;
import com.cydalin.ui.view.CustomTitlebar;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FaceRecordStartActivity extends BaseActivity {

    private TextView selectPhotoText;
    private CustomTitlebar titleBar;
    private Button startButton;

    /**
     * Path of the crop output file. It is set when an image is picked, read when the crop returns,
     * and used again when the upload callback deletes the file.
     */
    private String imagePath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_facerecord_start;
    }

    @Override
    public void bindViews() {
        initTitleBar();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the crop result can still find its file if the activity is rebuilt while the
        // crop screen is in front.
        outState.putString(KEY_IMAGE_PATH, imagePath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The bundle value is only taken when the field is still null, so a path already set in
        // this instance is not replaced.
        if (imagePath == null) {
            imagePath = savedInstanceState.getString(KEY_IMAGE_PATH);
        }
    }

    private void initTitleBar() {
        titleBar = (CustomTitlebar) findView(R.id.tb_facerecord_start);
        titleBar.showBackAndTitle(ResourceUtils.getString(R.string.facerecord_start_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });
        startButton = (Button) findView(R.id.btn_facerecord_start);
        // Opens live recording and finishes this screen, so going back from recording does not
        // return here.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openFaceRecord(FaceRecordStartActivity.this);
                FaceRecordStartActivity.this.finish();
            }
        });

        selectPhotoText = (TextView) findViewById(R.id.tv_select_photo);
        // The whole label text becomes one clickable span, so a tap anywhere on it starts the
        // photo pick. LinkMovementMethod is what lets the span receive taps, and a highlight
        // colour of 0 hides the press highlight.
        SpannableString spannableString = new SpannableString(selectPhotoText.getText());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                pickImageWithPermission();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        },0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectPhotoText.setHighlightColor(0);
        selectPhotoText.setText(spannableString, TextView.BufferType.SPANNABLE);
        selectPhotoText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Asks for storage access, then opens the image picker
    private void pickImageWithPermission() {
        requestPermission(PERMISSION_REQ_TAKE_PICTURE, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCodeId) {
                // The picker result comes back to onActivityResult under
                // REQUEST_CODE_SELECT_IMAGE.
                AppNavigator.pickImage(FaceRecordStartActivity.this, REQUEST_CODE_SELECT_IMAGE);
            }

            @Override
            public void onPermissionDenied(int requestCodeId) {
                ToastUtil.showShort(FaceRecordStartActivity.this, R.string.permission_req_deny_sd_hint);
            }
        });

    }

    private String getImagePath(String imageName) {
        // The current time in milliseconds is put before the name, so each pick gets a new file
        // such as <millis>_face.jpg in the configured cache directory.
        return App.getInstance().getConfig().getCacheDirPath() + File.separator + System.currentTimeMillis() + "_" + imageName;
    }

    // File URI as crop output target, content URI when reading the cropped image back
    private Uri getUri(final String imagePath, final boolean forCropOutput) {
        if(forCropOutput) {
            return Uri.fromFile(new File(imagePath));
        } else {
            return FileProviderUtils.getUriForFile(this, new File(imagePath));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results fall through without doing anything and leave imagePath as
        // it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_IMAGE: {
                    if (null != data) {
                        Uri uri = data.getData();
                        DebugLog.debug(TAG, "REQ_LOOK:uri=" + uri);
                        // A new target path is stored in the field before the crop starts, because
                        // the crop result arrives in a later call that reads it back.
                        imagePath = getImagePath("face.jpg");
                        try {
                            // If starting the crop throws, the user only sees the select error,
                            // and imagePath still holds the new path.
                            AppNavigator.cropImage(this, uri
                                    , IMG_WIDTH, IMG_HEIGHT
                                    , getUri(imagePath, true)
                                    , REQUEST_CODE_IMAGE_ZOOM);
                        } catch (Exception e) {
                            showMessage(ResourceUtils.getString(R.string.facerecord_select_error));
                        }
                    }
                }
                break;

                case REQUEST_CODE_IMAGE_ZOOM: {
                    DebugLog.debug(TAG, "REQUEST_CODE_IMAGE_ZOOM finish");
                    // Relies on imagePath having been set by the select step, restored from saved
                    // state if the activity was recreated.
                    Uri uri = getUri(imagePath, false);
                    if (null != uri) {
                        // A null bitmap from loading is not checked here; uploadFace reports it
                        // with the generic upload error.
                        uploadFace(ImageUtils.loadBitmap(this, uri, 500));
                    }
                }
                break;
            }
        }

    }

    private void uploadFace(Bitmap bitmap) {
        if (null == bitmap) {
            showMessage(ResourceUtils.getString(R.string.facerecord_upload_error_3));
            return;
        }

        showLoading(ResourceUtils.getString(R.string.facerecord_upload_ing));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 60 keeps the Base64 payload small. The bitmap is recycled right after
        // encoding, so it must not be used after this point.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] bytes = baos.toByteArray();
        String base64 = Base64Util.encode(bytes);
        bitmap.recycle();
        // The current user id is passed as detectFace's first argument.
        int resType =AppServices.getUserManager().getUserId();

        FaceDetectManager.getInstance().detectFace(resType, base64, new ResultCallback<FaceRegisterInfo>() {
            @Override
            public void onResultCallback(int errorCode, FaceRegisterInfo faceRegisterInfo) {
                // The loading dialog is dismissed before any branch runs, so every outcome clears
                // it.
                dismissLoading();
                // 200 counts as success. Codes 4800, 4801 and 4802 share one message, 4803 has its
                // own, and any other code gets the generic error.
                if (200 == errorCode) {
                    showMessage(ResourceUtils.getString(R.string.facerecord_upload_su));
                    AppNavigator.openFaceManager((Context) FaceRecordStartActivity.this);
                    FaceRecordStartActivity.this.finish();
                } else if (4800 == errorCode ||
                        4801 == errorCode ||
                        4802 == errorCode) {
                    showMessage(ResourceUtils.getString(R.string.facerecord_upload_error_1));
                } else if (4803 == errorCode) {
                    showMessage(ResourceUtils.getString(R.string.facerecord_upload_error_2));
                } else {
                    showMessage(ResourceUtils.getString(R.string.facerecord_upload_error_3));
                }
                // The cached crop file is deleted on every outcome, success or failure, once the
                // server has answered.
                File file = new File(imagePath);
                if (file.exists()) {
                    file.delete() ;
                }
            }
        });
    }

    private static final String TAG = "FaceRecordStartActivity";
    private static final String KEY_IMAGE_PATH = "image_path";
    /**
     * Crop output size in pixels, passed to the crop request.
     */
    private static final int IMG_WIDTH = 500;
    private static final int IMG_HEIGHT = 500;
    /**
     * Separate codes keep the permission request and the two activity results apart in their
     * callbacks.
     */
    private static final int PERMISSION_REQ_TAKE_PICTURE = 2112;
    private static final int REQUEST_CODE_SELECT_IMAGE = 2114;
    private static final int REQUEST_CODE_IMAGE_ZOOM = 2115;
}
