/*
 * Bottom-anchored picker sheet for an avatar that reports the user's choice through a
 * ResultCallback as status 200 with code 1001 (view photo), 1002 (camera) or 1003 (album). The
 * integer type argument reshapes the layout in initViews: type 2 hides the view-photo entry and
 * swaps the two button labels, and type 3 hides the big-image row. On Android 6 and later, the
 * camera and album paths first check runtime permissions, request any that are missing, and resume
 * in onRequestPermissionsResult under request codes 1100 and 1101. The host activity captured in
 * loadArguments is used for permission checks and toasts. A choice is only delivered if
 * setResultCallback was called.
 */
package com.cydalin.ui.avatar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.BaseAlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class AvatarPickDialog extends BaseAlertDialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private TextView lookPhotoButton;
    private TextView cameraButton;
    private TextView selectButton;
    private LinearLayout bigImageLayout;

    /**
     * Overwritten by setupByType from the arguments, so this initial value only matters before
     * initViews.
     */
    private int type = DEFAULT_INT;
    private static final int DEFAULT_INT = 1;

    private BaseActivity activity;

    public static AvatarPickDialog newInstanceWithType(int type) {
        AvatarPickDialog fragment = new AvatarPickDialog();
        Bundle args = new Bundle();
        args.putInt("type_token", type);
        fragment.setArguments(args);
        return fragment;
    }

    private ResultCallback<Integer> resultCallback;

    @Override
    protected void initViews(View view) {
        setCancelable(true);
        closeButton = (ImageView) view.findViewById(R.id.close_image);
        lookPhotoButton = (TextView) view.findViewById(R.id.look_photo);
        cameraButton = (TextView) view.findViewById(R.id.photo_camera);
        selectButton = (TextView) view.findViewById(R.id.photo_select);
        bigImageLayout = (LinearLayout) view.findViewById(R.id.ll_avatar_bigimg);

        closeButton.setOnClickListener(this);
        lookPhotoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);

        // Runs after the views are found because the setters it calls dereference the buttons.
        setupByType();
    }

    private void setupByType() {
        // getTypeToken returns 1 with no bundle, and Bundle.getInt returns 0 when the key is
        // missing; both fall through with the layout unchanged.
        type = getTypeToken();
        if (type == 2) {
            setLookPhotoVisibility(View.GONE);
            setCameraText(ResourceUtils.getString(R.string.modify_avatar_camera));
            setSelectText(ResourceUtils.getString(R.string.modify_avatar_album));
        }
        if (type == 3) {
            bigImageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadArguments() {
        // Casts the host, so a host that is not a BaseActivity throws ClassCastException here.
        activity = (BaseActivity) getActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_userhead_layout;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected double getHeightRatio() {
        return -2.0;
    }

    @Override
    protected double getWidthRatio() {
        return -1.0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_image:
                dismiss();
                break;
            case R.id.look_photo:
                // The sheet is dismissed before the callback fires, so the receiver acts after the
                // picker is closing.
                dismiss();
                notifyResult(1001);
                break;
            case R.id.photo_camera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only missing permissions are collected; for example, with camera granted and
                    // storage denied, just WRITE_EXTERNAL_STORAGE is requested under 1100.
                    List<String> list = new ArrayList<String>();
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        list.add(Manifest.permission.CAMERA);
                    }
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (list.size() > 0) {
                        requestPermissions(list.toArray(new String[list.size()]), 1100);
                        // Returning keeps the dialog open; the flow continues when the fragment
                        // receives the permission result.
                        return;
                    }
                }
                // Reached below Android 6 or when both permissions are already granted.
                dismiss();
                openCamera();

                break;
            case R.id.photo_select:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1101);
                        return;
                    }
                }

                dismiss();
                notifyResult(1003);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1100) {
            dismiss();
            // An empty result, as when the request is interrupted, is treated as a camera denial.
            if (grantResults.length < 1) {
                showToast(R.string.permission_req_deny_camera_hint);
                return;
            } else {
                // The first denied entry decides the toast: a camera denial gives the camera hint
                // and any other denial gives the storage hint; openCamera runs only when every
                // entry is granted.
                for (int i = 0; i < grantResults.length; i++) {
                    if (Manifest.permission.CAMERA.equals(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showToast(R.string.permission_req_deny_camera_hint);
                        return;
                    }
                    if (!Manifest.permission.CAMERA.equals(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showToast(R.string.permission_req_deny_sd_hint);
                        return;
                    }
                }
            }
            openCamera();
        } else if (requestCode == 1101) {
            dismiss();
            // The album request asked for one permission, so only index 0 is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                notifyResult(1003);
            } else {
                showToast(R.string.permission_req_deny_sd_hint);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openCamera() {
        // If the camera cannot be used, a short toast is shown and the dialog closes instead of
        // reporting 1002.
        if (!FamilyDialogs.canUseCamera(activity)) {
            ToastUtil.showShort(activity, ResourceUtils.getString(R.string.camera_not_use));
            dismiss();
            return;
        }
        notifyResult(1002);
    }

    /**
     * Status is always 200; the payload carries the choice code, and a null callback drops the
     * choice.
     */
    private void notifyResult(int i) {
        if (null != resultCallback) {
            resultCallback.onResultCallback(200, i);
        }
    }

    private void showToast(int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * These setters need the views from initViews and throw NullPointerException if called before
     * it.
     */
    public void setLookPhotoVisibility(int visibility) {
        lookPhotoButton.setVisibility(visibility);
    }

    public void setResultCallback(ResultCallback<Integer> callback) {
        this.resultCallback = callback;
    }

    public void setSelectText(String text) {
        selectButton.setText(text);
    }

    public void setCameraText(String text) {
        cameraButton.setText(text);
    }

    private int getTypeToken() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            return arguments.getInt("type_token");
        }

        return 1;
    }

    /**
     * Same as newInstanceWithType(1), the default layout.
     */
    public static AvatarPickDialog resetFragmentFlags() {
        return newInstanceWithType(DEFAULT_INT);
    }
}
