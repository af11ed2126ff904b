/*
 * Shows a blocking notice on the top activity when a member or a family has been deleted, and
 * offers a reset that leads back to family selection. The two public show methods pass string ids
 * to showDeleteDialog, which builds the message from the family name and an optional member name.
 * createDialog ties the right button to resetAndSelectFamily, which clears device and command
 * state, finishes tracked activities and starts FamilySelectActivity.
 */
package com.cydalin.ui.guide.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.usr.activity.FamilySelectActivity;
import com.cydalin.ui.helper.MsgIconResolver;
import com.cydalin.ui.view.CustomDialog;

public class FamilyDialogs {
    /**
     * A userId of -1 selects the noName text; any other id formats withName with the family name
     * and the member name. No dialog appears when createDialog finds no top activity.
     */
    private static void showDeleteDialog(long userId, int titleId, int withName, int noName) {
        CustomDialog dialog = createDialog();
        if (dialog != null) {
            dialog.setTitle(titleId);
            String msg;
            if (userId != -1) {
                String name = getDisplayName(userId);
                // trim drops the leading space that getDisplayName leaves when only the second
                // name part is set, e.g. parts "" and "Li" give " Li", which is shown as "Li".
                msg = ResourceUtils.formatString(withName, FamilyStorage.getFamilyName(), name.trim());
            } else {
                msg = ResourceUtils.getString(noName);
            }
            dialog.setMessage(msg);
            dialog.show();
        }
    }

    public static void showMemberDeletedDialog(long userId) {
        showDeleteDialog(userId, R.string.dialog_member_be_del_title,
                R.string.dialog_member_be_del_hint, R.string.dialog_member_be_del_hint2);
    }

    public static void showFamilyDeletedDialog(long userId) {
        showDeleteDialog(userId, R.string.dialog_family_be_del_title,
                R.string.dialog_family_be_del_hint, R.string.dialog_family_be_del_hint2);
    }

    private static void openFamilySelect(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, FamilySelectActivity.class);
            intent.putExtra("from_type", 1);
            // NEW_TASK allows starting from a non-activity context, or after finishAll has closed
            // the caller; CLEAR_TOP with SINGLE_TOP reuses a running picker rather than stacking a
            // new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Joins the two name parts with one space and skips empty parts; when both are empty the
     * result is an empty string.
     */
    private static String getDisplayName(long userId) {
        String display = "";
        StringBuilder totalStr = new StringBuilder(display);
        String[] lastNameFirstNames = MsgIconResolver.getNameParts(userId, "", "");

        if (!TextUtils.isEmpty(lastNameFirstNames[0])) {
            totalStr.append(lastNameFirstNames[0]);
        }
        if (!TextUtils.isEmpty(lastNameFirstNames[1])) {
            totalStr.append(" ");
            totalStr.append(lastNameFirstNames[1]);
        }

        display = totalStr.toString();
        return display;
    }

    private static CustomDialog createDialog()
    {
        final Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            final CustomDialog dialog = new CustomDialog(activity);
            // Back and outside touches cannot close the dialog, so it ends only through a button
            // press.
            dialog.setCancelable(false);
            dialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel), ResourceUtils.getString(R.string.common_ok));
            dialog.useSingleButtonLayout();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleColor(R.color.public_color_main);
            dialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dialog1) {
                    switch (buttontype) {
                        // Only the right button resets and navigates; any other button type just
                        // dismisses.
                        case rightButton:
                            FamilyDialogs.resetAndSelectFamily(activity);
                            dialog.dismiss();
                            break;
                        default:
                            dialog.dismiss();
                            break;

                    }
                }
            });
            return dialog;

        }
        return null;
    }

    public static void resetAndSelectFamily(Context context) {
        DeviceCenter.getInstance().reset();
        CommandQueue.getInstance().cancelAll();
        // The picker is started last so that finishAll does not close it as well.
        ActivityTracker.getInstance().finishAll();
        openFamilySelect(context);
    }

}
