/*
 * Base fragment that asks for external storage read and write access and reports the outcome to
 * subclasses through onStoragePermissionResult. checkStoragePermissions sends one request, with
 * code 1005, for whatever is missing, and onRequestPermissionsResult handles that code, showing a
 * denial toast through the host BaseActivity. The activity reference is set only in
 * onActivityCreated, so both methods need that to have run first.
 */
package com.cydalin.ui.ipc.album.list;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.base.BaseFragment;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 带存储权限请求的Fragment基类
 */
public abstract class PermissionFragment extends BaseFragment {
    private BaseActivity activity;

    /**
     * 请求读写权限的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1005: {
                // Only the first result decides. When both permissions were requested, read comes
                // first, so read granted and write denied counts as granted; an empty result, as
                // from a cancelled request, counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onStoragePermissionResult(true);
                } else {
                    onStoragePermissionResult(false);
                    activity.showToastResource(R.string.permission_req_deny_sd_hint);
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = (BaseActivity) getActivity();
    }

    /**
     * 请求读写权限
     *
     * @return true请求,false允许
     */
    protected boolean checkStoragePermissions() {
        // Below Android M, permissions are granted at install, so no request is made and false is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            String[] permissions = new String[permissionList.size()];
            // True means a request is pending and its answer arrives in
            // onRequestPermissionsResult; false means both permissions are already held.
            if (!permissionList.isEmpty()) {
                requestPermissions(permissionList.toArray(permissions), 1005);
                return true;
            }
        }

        return false;
    }

    protected abstract void onStoragePermissionResult(boolean hasStoragePermissions);
}
