/*
 * Gives every phone screen a status bar colour, one reusable loading dialog, toasts, runtime
 * permission requests and the upgrade offer. requestPermission keeps each callback in
 * permissionCallbacks under its request code until onRequestPermissionsResult hands it the answer
 * and drops it. forceCheckUpgrade registers a callback with UpgradeManager that sets the static
 * upgradePending flag, which every screen of this class shares. The flag is consumed by
 * showUpgradeDialog, called at once from a resumed screen or later from onResume, with the resumed
 * field telling which. The loading and upgrade dialogs are made lazily, reused for the activity's
 * life and dismissed in onDestroy.
 */
package com.cydalin.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.spotmau.upgrade.manager.UpgradeManager;
import com.cydalin.ui.dialog.LoadingDialog;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the phone screens: status bar colour, the shared loading dialog and toasts, and the app
 * upgrade check. A found upgrade is kept pending and offered on the next resume of a screen whose
 * shouldCheckUpgrade() is true.
 */
public abstract class BaseActivity extends app.base.BaseActivity implements PresenterHost {

    /**
     * Named as a string, not a class literal; the rightButton branch starts it with setClassName.
     */
    private static final String UPGRADE_ACTIVITY = "com.cydalin.ui.usr.activity.UpgradeActivity";

    /**
     * Static, so one found upgrade is shared by all screens of this class: set by the upgrade
     * callback, cleared only when showUpgradeDialog actually shows the dialog.
     */
    private static boolean upgradePending = false;

    private LoadingDialog loadingDialog;
    private CustomDialog upgradeDialog;
    /**
     * True between onResume and onPause; lets the upgrade callback, which may arrive later, show
     * the dialog only on a foreground screen and otherwise leave it pending.
     */
    private boolean resumed = false;
    /**
     * One callback per request code; put replaces a callback still waiting under the same code, so
     * only the later one hears the answer.
     */
    private final SparseArray<PermissionCallback> permissionCallbacks = new SparseArray<>();

    /**
     * Hears the user's answer to requestPermission.
     */
    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    protected void initViews() {
        if (isStatusBarEnabled()) {
            setupStatusBar();
        }
    }

    /**
     * Screens that draw under the status bar (splash, camera) return false.
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    protected int getStatusBarColor() {
        return R.color.public_color_white;
    }

    /**
     * Colours the status bar with getStatusBarColor().
     */
    public void setupStatusBar() {
        setStatusBarColor(getStatusBarColor());
    }

    public void setStatusBarColor(int colorRes) {
        Window window = getWindow();
        // Window.setStatusBarColor exists from Lollipop on; older devices keep their default
        // status bar.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The window must draw the system bar backgrounds itself, or the colour set next has no
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    protected boolean shouldCheckUpgrade() {
        return true;
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails with ClassCastException at the
     * caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    // ---- toasts ----

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showToast(String msg) {
        showMessage(msg);
    }

    public void showToast(int resId) {
        showMessage(resId);
    }

    public void showToastResource(int resId) {
        showMessage(resId);
    }

    // ---- loading dialog ----

    public void showLoading(String text) {
        showLoading(text, false);
    }

    public void showLoading(String text, boolean cancelable) {
        // No dialog is opened for a screen that is already closing.
        if (isFinishing()) {
            return;
        }
        // Repeated calls reuse the one dialog: a second showLoading while it shows only changes
        // its text and cancelability.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(text);
        loadingDialog.setCancelable(cancelable);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Whether the loading dialog is showing.
     */
    public boolean isLoadingShown() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    // ---- runtime permissions ----

    /**
     * Asks for the permissions not yet granted; the callback hears granted at once when all are
     * held, else once the user answers (denied if any one is refused).
     */
    public void requestPermission(int requestCode, String[] permissions, PermissionCallback callback) {
        // Only permissions not yet held are asked; asking for camera and microphone with camera
        // already granted requests microphone alone.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Also reached with an empty permissions array, which counts as granted and stores no
        // callback.
        if (missing.isEmpty()) {
            callback.onPermissionGranted(requestCode);
            return;
        }
        permissionCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = permissionCallbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        // Removed before the answer is passed on, so a second result for the same code finds no
        // callback and is ignored.
        permissionCallbacks.remove(requestCode);
        // An empty grantResults, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        // One refusal denies the whole request: results [granted, denied] call onPermissionDenied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onPermissionGranted(requestCode);
        } else {
            callback.onPermissionDenied(requestCode);
        }
    }

    // ---- upgrade ----

    /**
     * Checks for an upgrade when this screen allows it.
     */
    public void checkUpgrade() {
        if (shouldCheckUpgrade()) {
            forceCheckUpgrade();
        }
    }

    /**
     * Asks the server for a newer version whatever shouldCheckUpgrade() says; a newer version is
     * offered at once if this screen shows upgrades, else on the next screen that does.
     */
    public void forceCheckUpgrade() {
        UpgradeManager.getInstance().addCallback(new ResultCallback<VersionInfo>() {
            @Override
            public void onResultCallback(int code, VersionInfo info) {
                // A non-200 code, or a reply with no newer version in UpgradeManager, leaves
                // nothing pending.
                if (code != 200 || UpgradeManager.getInstance().getUpgradeInfo() == null) {
                    SpLogger.logDebug("BaseActivity", "no upgrade, code=" + code);
                    return;
                }
                upgradePending = true;
                // When this screen is paused or hides upgrades, the flag stays set and the next
                // screen resumed with shouldCheckUpgrade() true offers it.
                if (resumed && shouldCheckUpgrade()) {
                    showUpgradeDialog(null);
                }
            }
        });
    }

    /**
     * Whether a found upgrade waits to be offered.
     */
    public static boolean isUpgradeCheckPending() {
        return upgradePending;
    }

    /**
     * Offers the found upgrade. The callback hears true when the user goes to upgrade (the screen
     * should not go on), false when the upgrade is skipped or there is none to offer.
     */
    public void showUpgradeDialog(final ResultCallback<Boolean> callback) {
        final VersionInfo info = UpgradeManager.getInstance().getUpgradeInfo();
        // With nothing to offer, a closing screen or the dialog already up, the caller hears false
        // at once and upgradePending keeps its value.
        if (info == null || isFinishing() || (upgradeDialog != null && upgradeDialog.isShowing())) {
            if (callback != null) {
                callback.onResultCallback(200, false);
            }
            return;
        }
        // Cleared before showing so another screen's onResume does not offer the same upgrade
        // again.
        upgradePending = false;
        if (upgradeDialog == null) {
            upgradeDialog = new CustomDialog(this);
            upgradeDialog.setTitle(R.string.upgrade_tip_title);
            upgradeDialog.setButtonTextRes(R.string.str_gobal_cancel, R.string.upgrade);
            upgradeDialog.setCanceledOnTouchOutside(false);
        }
        // Set on each call, not only when the dialog is made, because is_force can differ from one
        // offer to the next.
        upgradeDialog.setMessageRes(info.is_force ? R.string.new_version_exist_content
                : R.string.new_version_exist_content_allow_jumpover);
        // A forced upgrade cannot be dismissed by back; with outside touches also off, only the
        // upgrade button closes it.
        upgradeDialog.setCancelable(!info.is_force);
        upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onResultCallback(200, false);
                }
            }
        });
        upgradeDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case leftButton:
                        // On a forced upgrade the cancel button does nothing and the dialog stays
                        // open.
                        if (!info.is_force) {
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onResultCallback(200, false);
                            }
                        }
                        break;
                    case rightButton:
                        dialog.dismiss();
                        // By name: the upgrade screen itself is built on this class.
                        Intent intent = new Intent();
                        intent.setClassName(BaseActivity.this, UPGRADE_ACTIVITY);
                        // The found version goes to the upgrade screen as the string form of
                        // VersionInfo under version_str.
                        intent.putExtra("version_str", info.toString());
                        startActivity(intent);
                        if (callback != null) {
                            callback.onResultCallback(200, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        upgradeDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Offers an upgrade found while this or another screen was away from the foreground.
        if (upgradePending && shouldCheckUpgrade()) {
            showUpgradeDialog(null);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before the pause completes, so an upgrade reply arriving from now on stays
        // pending instead of opening a dialog.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs belong to this activity's window and are closed before it is destroyed.
        dismissLoading();
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start through this class fades, including the upgrade screen opened from the
        // dialog.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }
}
