/*
 * Shows a single-button dialog on the top activity asking for an app update, and only while the
 * static forceUpShowing flag is true. The dialog cannot be cancelled, so it stays until a version
 * check succeeds. Pressing the button runs UpgradeService.checkVersion. A value of 200 opens
 * UpgradeActivity with the version marked as forced, closes the dialog and clears the flag; 201 or
 * any other value rewrites the hint and turns the button into a retry.
 */
package com.cydalin.ui.device.manage;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.spotmau.upgrade.api.UpgradeService;
import com.cydalin.ui.usr.activity.UpgradeActivity;
import com.cydalin.ui.view.CustomDialog;

public class CBoxForceUpUtils {
    /**
     * Callers must set this to true for showForceUpdateDialog to show anything; it goes back to
     * false only after UpgradeActivity is launched.
     */
    public static boolean forceUpShowing = false;

    public static void showForceUpdateDialog(Intent intent) {
        if (!forceUpShowing) {
            return;
        }

        final Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (null == activity) {
            return;
        }

        SpLogger.logDebug("CBoxForceUpUtils", "showDialogForAppUpdate:" + activity + " " + forceUpShowing);
        final CustomDialog dialog = new CustomDialog(activity);
        final Animation loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_switch_loading);
        View root = LayoutInflater.from(activity).inflate(R.layout.view_app_update_dialog, null);
        dialog.setContentView(root);

        final ImageView loadingIcon = (ImageView) root.findViewById(R.id.iv_app_upgrade_loading);
        final TextView hintView = (TextView) root.findViewById(R.id.tv_app_upgrade_hint);
        hintView.setText(ResourceUtils.getString(R.string.app_forceup_content));
        // An empty left text with the single-button layout leaves only the right button, which is
        // the one the callback handles.
        dialog.setButtonTexts("", ResourceUtils.getString(R.string.app_forceup_up));
        dialog.useSingleButtonLayout();
        dialog.setCancelable(false);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, final CustomDialog currentDialog) {
                switch (buttonType) {
                    // The spinner runs while the check is pending and is stopped and hidden on
                    // every result.
                    case rightButton: {
                        loadingIcon.setVisibility(View.VISIBLE);
                        loadingIcon.startAnimation(loadingAnimation);

                        UpgradeService upgradeService = ComponentRegistry.getComponent(UpgradeService.class);

                        upgradeService.checkVersion(new ResultCallback<VersionInfo>() {
                            @Override
                            public void onResultCallback(int value, VersionInfo info) {
                                loadingIcon.clearAnimation();
                                loadingIcon.setVisibility(View.INVISIBLE);

                                if (200 == value) {
                                    // is_force is set before the info is turned into a string for
                                    // the "version_str" extra, so UpgradeActivity receives it as
                                    // forced.
                                    info.is_force = true;
                                    Intent intent = new Intent(activity, UpgradeActivity.class);
                                    intent.putExtra("version_str", info.toString());
                                    activity.startActivity(intent);
                                    currentDialog.cancel();
                                    forceUpShowing = false;
                                } else if (201 == value) {
                                    hintView.setText(ResourceUtils.getString(R.string.app_forceup_no_newver));
                                    currentDialog.setButtonTexts("", ResourceUtils.getString(R.string.app_forceup_retry));
                                } else {
                                    SpLogger.logInfo("CBoxForceUpUtils", "check error !");
                                    hintView.setText(ResourceUtils.getString(R.string.app_forceup_fail));
                                    currentDialog.setButtonTexts("", ResourceUtils.getString(R.string.app_forceup_retry));
                                }

                            }
                        });
                    }

                    default:
                        break;
                }
            }
        });

        dialog.show();
    }
}
