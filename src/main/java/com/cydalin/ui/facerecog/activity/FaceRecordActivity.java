/*
 * Captures a face photo with the front camera and uploads it for registration. onCreate attaches
 * the surface callback and opens the camera. If the CAMERA permission is missing, it is requested
 * first and the camera is opened again from onRequestPermissionsResult. Opening the camera picks
 * the preview and picture sizes, sets the display rotation and starts the preview, and the first
 * window focus then sizes the face outline. A capture is decoded, rotated and mirrored into
 * faceBitmap and shown as a still with back and ok buttons: back returns to the live preview,
 * while ok crops the image, sends it as base64 JPEG and opens the face manager on success. The
 * camera is released in onStop and reopened in onRestart, and previewTopMargin links the layout
 * code to the upload crop.
 */
package com.cydalin.ui.facerecog.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.base.BasePresenter;
import app.component.AppServices;
import app.ui.ScreenUtil;
import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.FaceRegisterInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.Base64Util;
import com.cydalin.common.util.PermissionUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaceRecordActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PictureCallback {

    private CustomTitlebar titlebar;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private Button backButton;
    private Button okButton;
    private Button captureButton;
    private TextView hintView;
    private ImageView outlineView;
    /**
     * The rotated and mirrored capture, kept for uploadFace and recycled in onDestroy.
     */
    private Bitmap faceBitmap;
    private ImageView faceImage;
    private Camera camera;
    /**
     * Top margin of the outline view in pixels. setTopMargin and adjustPreviewLayout write it, and
     * uploadFace uses it to offset the crop.
     */
    private int previewTopMargin;

    /**
     * Requested with request code 1000, which onRequestPermissionsResult matches.
     */
    private static final String[] sCameraPermissions = new String[] {
            Manifest.permission.CAMERA
    };


    /**
     * Returns from the captured-still state to live preview. startPreview is needed because
     * showCapturedPicture stopped the preview.
     */
    private void showPreview() {
        captureButton.setVisibility(View.VISIBLE);
        // 是否重新拍照按钮
        backButton.setVisibility(View.INVISIBLE);
        // 是否保存当前图片按钮
        okButton.setVisibility(View.INVISIBLE);
        faceImage.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        outlineView.setVisibility(View.VISIBLE);
        camera.startPreview();
    }

    private void openCamera(){

        List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(this, sCameraPermissions);
        // If anything is denied, this requests it and returns; opening resumes from
        // onRequestPermissionsResult once all are granted.
        if(!deniedPermissions.isEmpty()){
            //request
            ActivityCompat.requestPermissions( this, deniedPermissions.toArray( new String[deniedPermissions.size()] ), 1000 );
            return;
        }

        //do open camera
        try {
            camera = Camera.open( Camera.CameraInfo.CAMERA_FACING_FRONT );
            if(camera!=null){
                // Passes the screen's short side then long side, which are the portrait width and
                // height, as the size targets.
                setupCamera( ScreenUtil.screenShortSide,ScreenUtil.screenLongSide );
                setCameraOrientation( camera );
                camera.setPreviewDisplay( surfaceHolder );
                camera.startPreview();
            }
        }catch (Exception e){
            // A failure anywhere in opening or setup releases the camera and leaves it null, which
            // leads to the error message and finish below.
            releaseCamera();
        }

        if (camera == null) {
            showMessage(ResourceUtils.getString(R.string.facerecord_camera_error));
            finish();
        }

    }

    /**
     * Makes adjustPreviewLayout run only once, at the first focus, when the outline view has been
     * measured and getWidth is no longer 0.
     */
    private boolean hasFocused = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged( hasFocus );
        if(!hasFocused&&hasFocus){
            hasFocused = true;
            adjustPreviewLayout();
        }
    }


    private void adjustPreviewLayout() {
        int height=outlineView.getWidth();
        // The local height holds the measured view width and width is 1.2 times it, so the outline
        // becomes taller than wide. For example, 500 gives 600, which is assigned to
        // params.height.
        int width=(int)(height*1.2f);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) outlineView.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(height,width);
        }else {
            params.height = width;
            params.width = height;
        }

        // Re-reads the margin, which setTopMargin may already have set while the preview was sized
        // in openCamera.
        previewTopMargin = params.topMargin;
        outlineView.setLayoutParams(params);
    }


    private void initSurface() {
        surfaceHolder = surfaceView.getHolder();
        // Push buffers are the surface type the camera preview needs on older platform versions;
        // keep-screen-on stops the display sleeping during capture.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        // Preview is (re)started from surfaceCreated and surfaceChanged once the surface exists.
        surfaceHolder.addCallback(this);
    }


    /**
     * Calling it again has no effect once camera is null, so onStop, onDestroy and the
     * open-failure path can all call it. The null is also what onRestart checks to decide whether
     * to reopen.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();

            camera.release();
            camera = null;
        }
    }


    private void configCameraParams() {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                // Autofocus and JPEG capture; if the camera rejects them, the exception is only
                // printed and the earlier parameters stay.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                parameters.setPictureFormat(ImageFormat.JPEG);
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until a picture has been taken.
     */
    private void uploadFace() {
        if (faceBitmap == null) {
            return;
        }
        showLoading(ResourceUtils.getString(R.string.facerecord_upload_ing));
        // The face is registered under the current user id.
        int familyId = AppServices.getUserManager().getUserId();
        // 截取脸部的bitmap
        final float scaleBitmap = 0.5f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleBitmap, scaleBitmap);
        // Halves both sides first. For example, 1080x1920 becomes 540x960.
        Bitmap bm = Bitmap.createBitmap(faceBitmap, 0, 0, faceBitmap.getWidth(), faceBitmap.getHeight(), matrix, true);

        // The outline margin is scaled by a quarter. For example, a margin of 400 gives top 100.
        int top = (int)(previewTopMargin * 0.5f *0.5f);

        // The crop height is 1.2 times the scaled width plus top. For example, 540*1.2+100 gives
        // 748.
        int height = (int) ((bm.getWidth()) * 1.2f)+top;
        if (height > bm.getHeight()) {
            height = bm.getHeight();
        }
        // Clamps so the crop ends inside the bitmap. In the example, 100+748 = 848 is within 960,
        // so it is kept; with top 300 it would be cut to 660.
        if(top+height>bm.getHeight()){
            height = bm.getHeight()-top;
        }


        // When top reaches the bitmap height, nothing is left to crop and nothing is uploaded.
        if(height<=0){
            bm.recycle();
            return;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(bm, 0, top,bm.getWidth(), height, null, true);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Quality 60 JPEG, then base64, which is the form detectFace receives.
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);

        byte[] bytes = outputStream.toByteArray();

        String faceData = new String(Base64Util.encode(bytes));
        resultBitmap.recycle();

        FaceDetectManager.getInstance().detectFace(familyId, faceData, new ResultCallback<FaceRegisterInfo>() {

            @Override
            public void onResultCallback(int rc, FaceRegisterInfo data) {
                dismissLoading();
                // Only 200 counts as success; every other code goes to showUploadError.
                if (200 == rc) {

                    showMessage(ResourceUtils.getString(R.string.facerecord_upload_su));

                    AppNavigator.openFaceManager((Context) FaceRecordActivity.this);
                    finish();

                } else {
                    showUploadError(rc);
                }
            }
        });

    }

    /**
     * The order is preview size, then focus and format, then picture size. Each step fetches the
     * parameters again and applies them separately, so a rejected setting in one step does not
     * undo the others.
     */
    private void setupCamera(int width, int height) {
        SpLogger.logDebug("FaceRecordActivity", "screen:" + width + "*" + height);
        if(camera!=null) {
            setPreviewSize(width, height);
            configCameraParams();
            setPictureSize(width, height);
        }


    }

    /**
     * Orders sizes by ascending width only; sizes with equal widths compare as equal regardless of
     * height.
     */
    private class SizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * targetWidth is the short side and targetHeight the long side, while camera sizes are
     * landscape. An exact match therefore needs size.height equal to the short side and size.width
     * equal to the long side.
     */
    private Camera.Size findOptimalSize(Camera.Parameters param, int targetWidth, int targetHeight) {
        Log.i("FaceRecordActivity", "PreviewSize : src width = " + targetHeight + "height = " + targetWidth);
        Camera.Size result = null;
        List<Camera.Size> sizeList = null;
        sizeList = param.getSupportedPreviewSizes();

        if (sizeList == null) {
            return null;
        }

        // Exact match first, otherwise the size with the closest width
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Because the list is sorted ascending and the comparison below is strict, the smaller
        // width wins ties.
        Collections.sort( sizeList, new SizeComparator() );
        for (Camera.Size size : sizeList) {

            Log.i("FaceRecordActivity", "PreviewSize : all "+size.width+"*"+size.height);
            if(size.height==targetWidth&&size.width==targetHeight){
                result = size;
                return result;
            }

            // Find size with the smallest difference
            if (Math.abs(size.width - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(optimalSize.width - targetHeight);
            }
        }

        if (optimalSize == null) {
            optimalSize = sizeList.get(sizeList.size() - 1);
        }

        result = optimalSize;
        Log.i("FaceRecordActivity", "PreviewSize : result " +" optimalSize w = "+optimalSize.width+"h = "+optimalSize.height);
        return result;
    }

    /**
     * Scores each supported picture size by the sum of its width gap to the long side and height
     * gap to the short side; the first size with the lowest score is kept.
     */
    private Camera.Size findOptimalPictureSize(Camera.Parameters param, int targetWidth, int targetHeight) {
        List<Camera.Size> sizeList = param.getSupportedPictureSizes();
        if (sizeList == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizeList) {
            // For a 1080x1920 screen, 1920x1080 scores 0 and 1600x1200 scores 320+120 = 440.
            int diff = Math.abs(size.width - targetHeight) + Math.abs(size.height - targetWidth);
            if (diff < minDiff) {
                optimalSize = size;
                minDiff = diff;
            }
        }
        return optimalSize;
    }

    /**
     * The picture size is chosen from the supported picture sizes, closest to (long, short).
     * Without a match, the fallback is (long, short).
     */
    private void setPictureSize(int width, int height) {
        Camera.Parameters parameters;
        if (camera != null) {
            try {
                parameters = camera.getParameters();
                int targetWidth = height;
                int targetHeight = width;

                Camera.Size size = findOptimalPictureSize(parameters, width, height);
                if (size != null) {
                    targetWidth = size.width;
                    targetHeight = size.height;
                }
                parameters.setPictureSize(targetWidth, targetHeight);
                SpLogger.logDebug("FaceRecordActivity", "pictureSize:" + size + " : " + parameters.getPictureSize().width + "*" + parameters.getPictureSize().height);

                // If this throws, the picture size stays as it was and the error is only printed.
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void setPreviewSize(int width, int height) {
        Camera.Parameters parameters;
        if (camera != null) {
            try {
                parameters = camera.getParameters();

                int targetWidth = height;
                int targetHeight = width;

                Camera.Size size = findOptimalSize(parameters, width, height);
                if (size != null) {
                    targetWidth = size.width;
                    targetHeight = size.height;
                }
            
                // Reads the size back from the parameters, so the layout uses the size actually
                // stored.
                parameters.setPreviewSize(targetWidth, targetHeight);
                targetWidth = parameters.getPreviewSize().width;
                targetHeight = parameters.getPreviewSize().height;

                SpLogger.logDebug("FaceRecordActivity", "previewSize:" + size + " : " + targetWidth + "*" + targetHeight);

                camera.setParameters(parameters);
                // Swaps width and height because preview sizes are landscape and the view is
                // portrait. For example, a 1920x1080 preview gives a view 1080 wide and 1920 tall.
                // If setParameters throws, the layout is not changed.
                updatePreviewLayout(targetHeight, targetWidth);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Centers the surface at the preview's portrait size.
     */
    private void updatePreviewLayout(int width, int height) {
        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        if (previewParams == null) {
            previewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        previewParams.width = width;
        previewParams.height = height;
        previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(previewParams);

        final int screenHeight = ScreenUtil.screenLongSide;
        // When the preview is shorter than the screen, the outline is pushed down by the
        // difference. For example, 2340-1920 gives a margin of 420, which also updates
        // previewTopMargin.
        if (height < screenHeight) {
            int topMargin =  screenHeight - height;
            setTopMargin(topMargin);
        }
    }


    private void showUploadError(int rc) {
        String text = null;
        // Codes 4800 to 4802 share the first message, 4803 has its own, and any other code,
        // including network failures, gets the third.
        switch (rc) {
            case 4800:
            case 4801:
            case 4802:
                text = ResourceUtils.getString(R.string.facerecord_upload_error_1);
                break;
            case 4803:
                text = ResourceUtils.getString(R.string.facerecord_upload_error_2);
                break;
            default:
                text = ResourceUtils.getString(R.string.facerecord_upload_error_3);
                break;
        }
        CustomDialog dialog = new CustomDialog(this);
        dialog.setButtonTexts("", ResourceUtils.getString(R.string.str_gobal_ok));
        dialog.setMessage(text);
        dialog.useSingleButtonLayout();
        // The dialog cannot be dismissed by touching outside it; the right button returns to live
        // preview, and any button closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType button, CustomDialog dialog) {
                if (button == CustomDialog.ButtonType.rightButton) {
                    showPreview();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    private void setTopMargin(int topMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) outlineView.getLayoutParams();
        if (params != null) {
            params.topMargin = topMargin;
            // Keeps previewTopMargin in step with the margin actually applied.
            previewTopMargin = params.topMargin;
        }
        outlineView.setLayoutParams(params);
    }

    public void takePicture() {
        if (camera != null) {
            try {
                // Only the JPEG callback is given, so the result arrives in onPictureTaken; a
                // failure to start the capture only shows a message.
                camera.takePicture(null, null, this);
            } catch (Exception e) {
                showMessage(ResourceUtils.getString(R.string.facerecord_camera_takepic_error));
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_facerecord_cap:
                takePicture();
                break;
            case R.id.btn_facerecord_back:
                showPreview();
                break;
            case R.id.btn_facerecord_ok:
                uploadFace();
                break;

        }

    }

    @Override
    protected boolean isStatusBarEnabled() {
        return false;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        initSurface();
        // openCamera uses surfaceHolder, so initSurface must run first; initSurface in turn reads
        // surfaceView, which must already be bound by this point.
        openCamera();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The camera was released in onStop, so it is reopened when the activity comes back.
        if (camera == null) {
            openCamera();
        }
    }

    @Override
    protected void onStop() {
        // Releasing before super frees the camera for other apps whenever this screen is not
        // visible.
        releaseCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        // The background holds the copy made in showCapturedPicture, which is separate from
        // faceBitmap, so both are recycled.
        if (faceImage != null && faceImage.getBackground() instanceof BitmapDrawable) {
            SpLogger.logDebug("FaceRecordActivity", "on destroy recycle the mIvFace bitmap!!!");
            Bitmap bg = ((BitmapDrawable) faceImage.getBackground()).getBitmap();
            bg.recycle();
            faceImage.setBackgroundDrawable(null);
        }

        if (faceBitmap != null && !faceBitmap.isRecycled()) {
            SpLogger.logDebug("FaceRecordActivity", "on destroy recycle the bitmap!!!");
            faceBitmap.recycle();
            faceBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        showCapturedPicture( data );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode==1000){
            // An empty result is treated as a denial. Any single non-granted entry also finishes
            // the screen, and only a full grant reopens the camera.
            if(grantResults.length<1){
                showToastResource( R.string.permission_req_deny_camera_hint );
                finish();
                return;
            }

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showToastResource( R.string.permission_req_deny_camera_hint );
                    finish();
                    return;
                }
            }

            openCamera();


        }


        // super is called for every request code, including after the handled case.
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (surfaceHolder.getSurface() == null) {
            return;
        }

        try {
            // Stopping a preview that is not running can throw; the exception is ignored so the
            // restart below still happens.
            camera.stopPreview();
        } catch (Exception e) {
        }

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            SpLogger.logDebug("FaceRecordActivity", "Error starting camera preview: " + e.getMessage());
        }


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is usually opened before the surface exists, so the holder is attached again
        // and the preview started once the surface is ready.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                SpLogger.logDebug("FaceRecordActivity", "Error setting camera preview: " + e.getMessage());
            }
        }

    }

    /**
     * The camera is released in onStop, not here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_record;
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findView(R.id.tb_facerecord);

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                if (type == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });

        // The title bar is transparent and has no bottom line, so the preview shows behind it.
        titlebar.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
        titlebar.setBottomLineVisibility(false);


        faceImage = (ImageView) findView(R.id.iv_facerecord_face);
        backButton = (Button) findView(R.id.btn_facerecord_back);
        backButton.setOnClickListener(this);
        captureButton = (Button) findView(R.id.btn_facerecord_cap);
        captureButton.setOnClickListener(this);
        okButton = (Button) findView(R.id.btn_facerecord_ok);
        okButton.setOnClickListener(this);

        hintView = (TextView) findView(R.id.tv_facerecord_hint);

        surfaceView = (SurfaceView) findView(R.id.sf_facerecord);
        // Only the capture button is shown at first; back and ok appear after a picture is taken.
        backButton.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.INVISIBLE);
        outlineView = (ImageView) findView(R.id.iv_facerecord_outline);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * 此方法是设置摄像头预览窗口和拍照时的显示的方向
     */
    public void setCameraOrientation(Camera camera) {
        int rotation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        int windowOrientation = getWindowManager().getDefaultDisplay().getRotation();
        switch (windowOrientation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                break;
        }
        int result;
        // Worked example: a front camera with orientation 270 and display rotation 0 gives
        // (270+0)%360 = 270, then (360-270)%360 = 90. For the back-camera formula, orientation 90
        // with rotation 0 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - rotation + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    private void showCapturedPicture(byte[] data ) {
        // The preview is frozen while the still and the back and ok buttons are shown; showPreview
        // restarts it.
        camera.stopPreview();
        okButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        captureButton.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.GONE);
        outlineView.setVisibility(View.GONE);

        Bitmap tempbm = BitmapFactory.decodeByteArray(data, 0, data.length);
        // rotateBitmap turns the image -90 degrees and mirrors it horizontally so the still
        // matches the mirrored front preview.
        faceBitmap = rotateBitmap(tempbm, -90);


        faceImage.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) faceImage.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            // The image view takes the preview size with width and height swapped for portrait;
            // without a preview size it falls back to the screen size.
            params.width = size.height;
            params.height = size.width;
        } else {

            params.width = ScreenUtil.screenShortSide;
            params.height = ScreenUtil.screenLongSide;
        }
        faceImage.setLayoutParams(params);
        
        // The view shows a copy, so faceBitmap stays intact for upload while the view's bitmap is
        // recycled on its own in onDestroy.
        Bitmap newbm = faceBitmap.copy(faceBitmap.getConfig(), faceBitmap.isMutable());
        // 将拍照得到的bitmap设为IamgeView的背景
        faceImage.setBackgroundDrawable(new BitmapDrawable(getResources(), newbm));
        // rotateBitmap already recycles the source when rotation yields a new bitmap, so this
        // check avoids recycling it twice.
        if (tempbm != null && !tempbm.isRecycled()) {
            tempbm.recycle();
        }
        SpLogger.logDebug("FaceRecordActivity", "bitmap:" + faceBitmap.getWidth() + "*" + faceBitmap.getHeight());

    }

    /**
     * Rotates by the given degrees, then mirrors horizontally with the matrix below. If rotation
     * runs out of memory, the original is used instead. If mirroring runs out of memory, the
     * rotated but unmirrored bitmap is returned.
     */
    private Bitmap rotateBitmap(Bitmap orgBitmap, int degrees) {
        Bitmap bmp = orgBitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBmp = null;
        try {
            rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }

        if (rotatedBmp == null) {
            rotatedBmp = bmp;
        }
        // createBitmap can return its input unchanged, so the source is recycled only when a new
        // bitmap was actually made.
        if (bmp != rotatedBmp) {
            bmp.recycle();
        }
        Matrix mirrorXChange = new Matrix();
        mirrorXChange.setValues(new float[]{
                -1, 0, 0, // mirror horizontally
                0, 1, 0,
                0, 0, 1});
        Bitmap tempbm = rotatedBmp;
        try {
            rotatedBmp = Bitmap.createBitmap(tempbm, 0, 0, tempbm.getWidth(), tempbm.getHeight(), mirrorXChange, true);
        } catch (OutOfMemoryError e) {
        }

        return rotatedBmp;
    }

}
