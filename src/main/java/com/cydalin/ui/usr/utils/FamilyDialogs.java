/*
 * Static helpers that build the family-management dialogs and menus, plus a camera check. Most
 * dialog builders return null when their required input is null. The remove, grant and privilege
 * dialogs are shown here, while the blacklist and invitation dialogs are returned unshown for the
 * caller to show. Member text in the prompts comes from getMemberDisplayName, and canUseCamera
 * combines a declared-feature test with an actual open of the camera.
 */
package com.cydalin.ui.usr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.avatar.AvatarImageDialog;
import com.cydalin.ui.settings.activity.CreateFamilyActivity;
import com.cydalin.ui.usr.activity.FamilySearchActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.MenuPopupWindow;

public class FamilyDialogs {

	public static CustomDialog showRemoveMemberDialog(Context context,
                                                      final FamilyMemberInfo fami,
                                                      CustomDialog.DialogCallback callback) {
		// No member means no dialog and a null return; otherwise the caller's callback is attached
		// directly and receives the button press.
		if (fami == null)
			return null;
		CustomDialog customDialog = new CustomDialog(context);
		customDialog.setMessage(buildRemoveHint(fami));
		customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
				ResourceUtils.getString(R.string.common_ok));
		customDialog.setDialogCallback(callback);
		customDialog.show();
		return customDialog;
	}

	public static CustomDialog showGrantDialog(Context context,
			final FamilyMemberInfo fami,
			CustomDialog.DialogCallback callback) {
		if (fami == null)
			return null;
		CustomDialog customDialog = new CustomDialog(context);
		// Same as the removal dialog, but with the grant hint as the message and the grant label
		// on the second button.
		customDialog.setMessage(buildGrantHint(fami));
		customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
				ResourceUtils.getString(R.string.familymem_grant));
		customDialog.setDialogCallback(callback);
		customDialog.show();
		return customDialog;
	}

	private static String buildRemoveHint(FamilyMemberInfo fami) {
		return ResourceUtils.formatString(R.string.familymem_delmember_hint, new Object[]{getMemberDisplayName(fami)});
	}
	
	private static String buildGrantHint(FamilyMemberInfo fami) {
		return ResourceUtils.formatString(R.string.familymem_grant_hint_name, new Object[]{getMemberDisplayName(fami)});
	}

	/**
	 * Builds the name followed by the phone in parentheses, falling back to the email when the
	 * phone is empty: name A with an empty phone and email e gives A(e). A null member gives an
	 * empty string.
	 */
	public static String getMemberDisplayName(FamilyMemberInfo fami) {
		StringBuilder sb = new StringBuilder();
		if (fami == null) {
			return sb.toString();
		}

		if (!StringUtils.isEmpty(fami.name)) {
			sb.append(fami.name);
		}
		if (!StringUtils.isEmpty(fami.phone)) {
			sb.append("(" + fami.phone + ")");
		} else {
			sb.append("(" + fami.email + ")");
		}

		return sb.toString();
	}

	public static boolean canUseCamera(Context context) {
		if (hasCameraFeature(context) == false) {
			return false;
		}

		// Reached only when the device declares a camera; the open attempt then checks that the
		// camera can actually be opened.
		return isCameraAvailable();
	}

	private static boolean hasCameraFeature(Context context) {
		if (context
				.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		}

		return false;
	}

	private static boolean isCameraAvailable() {
		Camera c = null;
		boolean result = false;
		try {
			// Camera.open() takes the first back-facing camera and throws if it cannot be opened.
			// It returns null when there is none, which the else branch maps to false.
			c = Camera.open();
			result = true;
		} catch (Exception ex) {
			// 相机被占用或无法打开
		}

		if (c != null) {
			// Released at once so the probe does not keep the camera from later users.
			c.release();
		} else {
			result = false;
		}

		return result;
	}

	public static CustomDialog showBlackDeleteDialog(Context context,
			String memberName,
			final ResultCallback<Boolean> callback) {
		if (context == null) {
			return null;
		}

		// Not shown here; the caller gets the dialog and must call show.
		CustomDialog dialog = new CustomDialog(context);
		dialog.setMessage(ResourceUtils.formatString(R.string.familyblack_del_dialog_msg, new Object[]{memberName}));
		dialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
				ResourceUtils.getString(R.string.common_ok));
		dialog.setDialogCallback(new CustomDialog.DialogCallback() {

			@Override
			public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
				// The result code is always 200. The boolean is true only for the right (OK)
				// button, and the dialog closes after the callback runs.
				callback.onResultCallback(200, (buttonType == CustomDialog.ButtonType.rightButton));
				dialog.dismiss();
			}
		});

		return dialog;
	}

	public static CustomDialog showBlackAddDialog(boolean isMember,
			Context context,
			String memberName,
			final ResultCallback<Boolean> callback) {
		if (context == null) {
			return null;
		}

		CustomDialog dialog = new CustomDialog(context);
		// Members get a message that names them; otherwise a generic message without a name is
		// used.
		if (isMember) {
			dialog.setMessage(ResourceUtils.formatString(R.string.familyblack_del_dialog_mem_addblack_msg, new Object[]{memberName}));
		} else {
			dialog.setMessage(ResourceUtils.getString(R.string.familyblack_del_dialog_addblack_msg));
		}
		dialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
				ResourceUtils.getString(R.string.common_ok));
		dialog.setDialogCallback(new CustomDialog.DialogCallback() {

			@Override
			public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
				callback.onResultCallback(200, (buttonType == CustomDialog.ButtonType.rightButton));
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * 顶部弹出菜单：第一项搜索家庭，第二项创建家庭
	 **/
	public static MenuPopupWindow showAddMemberMenu(final Activity activity,
			final int requestCode) {
		if (activity == null) {
			return null;
		}
		String[] items = activity.getResources().getStringArray(
				R.array.familymag_top_pop);
		final MenuPopupWindow popup = new MenuPopupWindow(activity, items);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 opens the search screen for a result under requestCode. Position 1
				// opens family creation with from_type 2 and expects no result. Any click closes
				// the popup.
				switch (position) {
				case 0:
					Intent searchIntent = new Intent(activity,
							FamilySearchActivity.class);
					activity.startActivityForResult(searchIntent, requestCode);
					break;
				case 1:
					Intent intent = new Intent(activity,
							CreateFamilyActivity.class);
					intent.putExtra("from_type", 2);
					activity.startActivity(intent);
					break;

				}
				popup.dismiss();
			}
		});
		return popup;
	}

	public static void showBigAvatar(Activity activity, Bitmap largeIcon) {
		AvatarImageDialog avatarFragment = AvatarImageDialog.newInstanceWithBitmap(largeIcon);
		// The cast requires a FragmentActivity; any other Activity type throws ClassCastException.
		// The avatar is added as a tagged fragment with no container.
		FragmentActivity compatActivity = (FragmentActivity)activity;
		FragmentTransaction fmTransaction = compatActivity.getSupportFragmentManager().beginTransaction();
		fmTransaction.add(avatarFragment, "BigAvatarFragment");
		fmTransaction.commit();
	}

	/** 弹出因门锁权限导致操作失败的对话框
	 *  type为1是删除失败，2是添加黑名单失败，3是已存在家庭的门锁权限
	 */
	public static void showPrivilegeFailedDialog(Context context, int type) {
		if (context == null) {
			return;
		}

		CustomDialog dialog = new CustomDialog(context);
		// A type outside 1 to 3 leaves the message unset, so only the title and the OK button
		// appear.
		if (type == 1) {
			dialog.setMessage(ResourceUtils.getString(R.string.family_del_failed_dlockprivil));
		} else if (type == 2) {
			dialog.setMessage(ResourceUtils.getString(R.string.family_addblack_failed_dlockprivil));
		} else if (type == 3){
			dialog.setMessage(ResourceUtils.getString(R.string.family_exist_home_dlockprivil));
		}
		dialog.setTitle(ResourceUtils.getString(R.string.common_dialog_title));
		dialog.useSingleButtonLayout();
		dialog.setButtonTexts("",
				ResourceUtils.getString(R.string.common_ok));
		dialog.setDialogCallback(new CustomDialog.DialogCallback() {

			@Override
			public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

    /**
     * 被邀请对话框
     * @param type 1邀请加入，其他为被邀请加入
     */
	public static CustomDialog showInvitedDialog(Context context, String inviteFromMem, int type) {
		CustomDialog dialog = new CustomDialog(context);
		// Marked not cancelable; the single OK button's callback closes it with cancel.
		dialog.setCancelable(false);
		int messageResId = R.string.family_join_invited_msg;
		// Type 1 uses the join-invitation message and every other type uses the invited-to-join
		// message; both are filled with the inviter's name.
		if (type != 1) {
			messageResId = R.string.family_invited_join_msg;
		}
		dialog.setMessage(ResourceUtils.formatString(messageResId, new Object[]{inviteFromMem}));
		dialog.setTitle(ResourceUtils.getString(R.string.common_dialog_title));
		dialog.setButtonTexts("", ResourceUtils.getString(R.string.common_ok));
		dialog.useSingleButtonLayout();
		dialog.setDialogCallback(new CustomDialog.DialogCallback() {

			@Override
			public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
				dialog.cancel();
			}
		});
		return dialog;
	}
}
