/*
 * Activity screen for editing a door-lock privilege entry: it shows the entry's id, nickname,
 * avatar, remote and back-locking switches, bind info and up to three action buttons, and hosts an
 * open-method fragment and a time-schedule fragment. Clicks and switch taps are forwarded to a
 * presenter built from the launching Intent. The presenter calls back through the view methods
 * (showValidState, onInviteResult, onEnableResult, onSaveResult, showPendingState) to choose which
 * items are visible, clickable and enabled and what the buttons say. bindViews runs setup in a
 * fixed order: find views, attach fragments, ask the presenter to refresh, then create the avatar
 * photo dialog. Sub-screens are started through the presenter with request codes 1001, 1002 and
 * 1003, and their results come back in onActivityResult.
 */
package com.cydalin.ui.doorlock.privilege.edit.v4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.doorlock.interfaces.ResultCallback;
import com.cydalin.ui.doorlock.privilege.method.DoorlockOpenMethodFragment;
import com.cydalin.ui.doorlock.privilege.time.DoorlockPrivilegeTimeFragment;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.AvatarPhotoDialogFragment;
import com.cydalin.ui.view.SettingIconView;
import com.cydalin.ui.view.SettingItemView;

public class DoorlockPrivilegeEditActivity extends PresenterActivity<PrivilegeEditController>
		implements PrivilegeEditView, View.OnClickListener, AvatarPhotoDialogFragment.PhotoResultListener {
	
	/**
	 * Outer-instance reference, passed as the host to the dialog helpers inside anonymous
	 * callbacks, where plain this would mean the callback object.
	 */
	private DoorlockPrivilegeEditActivity activity = DoorlockPrivilegeEditActivity.this;
	private CustomTitlebar titleBarView;

	private SettingItemView idItem;
	private SettingItemView nameItem;
	private SettingIconView avatarIconView;// 头像
	private SettingItemView remoteItem;
	private SettingItemView backLockingItem;
	private SettingItemView bindItem;

	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;

	private DoorlockOpenMethodFragment methodFragment;
	private DoorlockPrivilegeTimeFragment timeBucketFragment;

	/**
	 * Cached avatar, shared state: it is set by a photo result or a successful image load, cleared
	 * after the bind request (1003) returns OK and in onDestroy, and read by showAvatar and
	 * showAvatarPreview.
	 */
	private Bitmap avatarBitmap;//头像bitmap
	private AvatarPhotoDialogFragment photoDialog;
	/**
	 * The file name and size (480) are passed to AvatarPhotoDialogFragment when bindViews creates it.
	 */
	private String avatarFileName = "avatar_dlock.jpg";
	private int avatarSize = 480;//头像处理的大小
	/**
	 * The same drawable serves as placeholder, fallback and error image; the memory cache is
	 * skipped and disk caching is off, and the corners are rounded with the full public radius.
	 */
	private ImageOptions avatarOptions = new ImageOptions.Builder()
			.placeholder(R.drawable.chcd_headimage_logged)
			.fallback(R.drawable.chcd_headimage_logged)
			.error(R.drawable.chcd_headimage_logged)
			.skipMemoryCache(true)
			.cacheOnDisk(false)
			.radius(ResourceUtils.getDimen(R.dimen.public_radius_full))
			.build();

	@Override
	public int getLayoutId() { return R.layout.activity_dlock_priviledit; }

	/**
	 * Returns null; the typed presenter used everywhere else comes from createPresenter below.
	 */
	@Override
	public BasePresenter getPresenter() { return null; }

	@Override
	protected PrivilegeEditController createPresenter() {
		// The presenter reads the launching Intent, so it is built once per activity instance from
		// whatever extras started it.
		return new DLockPrivilegeEditPresenter(getIntent());
	}

	private boolean isBackLockingSupported() {
		return presenter.isSupportBackLocking();
	}

	private boolean isIgnoreLockIdSupported() {
		return presenter.isSupportIgnoreLockId();
	}

	private void initScreenViews() {
		titleBarView = (CustomTitlebar) findViewById(R.id.tb_priviledit_title);
		titleBarView.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
				switch (buttonType) {
					case LeftimgBtn:
						onBackPressed();
						break;

					case RighttvBtn:
						// 编辑保存
						presenter.hideLoading();
						break;

					default:
						break;
				}
			}
		});

		idItem = (SettingItemView) findViewById(R.id.siv_priviledit_id);
		nameItem = (SettingItemView) findViewById(R.id.siv_priviledit_name);
		avatarIconView = (SettingIconView) findViewById(R.id.siv_priviledit_icon);
		remoteItem = (SettingItemView) findViewById(R.id.siv_priviledit_remote);
		backLockingItem = (SettingItemView) findViewById(R.id.siv_priviledit_back_locking);
		bindItem = (SettingItemView) findViewById(R.id.siv_priviledit_bind);

		firstButton = (Button) findViewById(R.id.btn_priviledit_btn1);
		secondButton = (Button) findViewById(R.id.btn_priviledit_btn2);
		thirdButton = (Button) findViewById(R.id.btn_priviledit_btn3);

		// The two flags combine: for example, with ignore-lock-id supported and back-locking not,
		// remoteItem and backLockingItem are both GONE and the section title below is hidden too,
		// because nothing is left under it.
		remoteItem.setVisibility(isIgnoreLockIdSupported() ? View.GONE : View.VISIBLE);
		backLockingItem.setVisibility(isBackLockingSupported() ? View.VISIBLE : View.GONE);

		if (isIgnoreLockIdSupported() && !isBackLockingSupported()) {
			findViewById(R.id.tv_priviledit_remote_title).setVisibility(View.GONE);
		}

		// setItemLine gets true exactly when remoteItem stays visible (ignore-lock-id
		// unsupported).
		backLockingItem.setItemLine(!isIgnoreLockIdSupported());

		nameItem.setOnClickListener(this);
		avatarIconView.setOnClickListener(this);
		bindItem.setOnClickListener(this);

		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);

		// The listeners sit on the inner toggle buttons, not on the rows, so a tap on the row
		// itself does not reach the presenter.
		remoteItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onRemoteLockingToggled();
			}
		});
		backLockingItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.refresh();
			}
		});
	}

	private void initFragments() {
		FragmentManager fm = getSupportFragmentManager();
		// 开锁方式
		methodFragment = (DoorlockOpenMethodFragment) fm.findFragmentById(R.id.fl_priviledit_method);
		// A new fragment is created and added only when the lookup returns null; otherwise the
		// existing instance is kept. Either way the callback is attached.
		if (null == methodFragment) {
			methodFragment = DoorlockOpenMethodFragment.newInstance(presenter.getAdapterInfo());

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.fl_priviledit_method, methodFragment);
			transaction.commit();
		}
		// The callback reads timeBucketFragment when it fires, not when it is registered, so the
		// assignment further down must finish before any result arrives; it is attached to a
		// reused fragment too.
		methodFragment.setResultCallback(new ResultCallback<DLockAdapterInfo>() {
			@Override
			public void onResult(int code, DLockAdapterInfo item) {
				presenter.onBack();
				timeBucketFragment.refresh();
			}
		});

		// 时间表
		timeBucketFragment = (DoorlockPrivilegeTimeFragment) fm.findFragmentById(R.id.fl_priviledit_timebucket);
		// A fragment restored into the container is reused, so recreation does not stack a second
		// schedule fragment over the first.
		if (null == timeBucketFragment) {
			timeBucketFragment = DoorlockPrivilegeTimeFragment.newInstance(presenter.getCurrentInfo());

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.fl_priviledit_timebucket, timeBucketFragment);
			transaction.commit();
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		presenter.refreshView();
	}

	@Override
	public void showInfo(DLockAdapterInfo adapterInfo) {
		// Fragments are refreshed only once attached; before that a refresh call is skipped rather
		// than queued.
		if (null != timeBucketFragment && timeBucketFragment.isAdded()) {
			// 更新时间表
			timeBucketFragment.refresh();
		}

		if (null != methodFragment && methodFragment.isAdded()) {
			// 刷新界面
			methodFragment.refresh();
		}
	}

	@Override
	public void onResult(int result, Bitmap bitmap, String path) {
		SpLogger.logDebug("DoorlockPrivilegeEditActivity", "setOnSelectListener index == " + result);
		// Results 0 and 1 both supply a bitmap and a file path; 2 only asks for a preview of the
		// current avatar; any other value is ignored.
		switch (result) {
			case 0:
			case 1:
				// On a null bitmap a message is shown and nothing changes: the cached avatar is
				// kept and the presenter is not called.
				if (null == bitmap) {
					this.showMessage(ResourceUtils.getString(R.string.modify_avatar_empty));
					return;
				}

				// 设置本地展示
				avatarBitmap = bitmap;

				// 头像上传
				presenter.setAvatar(path);
				break;

			case 2:
				showAvatarPreview();
				break;
			default:
				break;
		}
	}

	@Override
	public void setLoadingFlag(boolean isLoading) {
		titleBarView.setRightTxtColorList(isLoading ? R.color.public_color_text_offline : R.color.public_color_text_btn);
	}

	@Override
	public void showId(String uid) {
		idItem.getContentTextView().setText(uid);
	}

	@Override
	public void showNickname(String nickname) {
		nameItem.getContentTextView().setText(nickname);
	}

	@Override
	public void showBindInfo(String bindinfo) {
		// 设置是否显示绑定
		if (TextUtils.isEmpty(bindinfo)) {
			bindItem.setVisibility(View.GONE);
		} else {
			bindItem.setVisibility(View.VISIBLE);
			bindItem.getContentTextView().setText(bindinfo);
		}
	}

	@Override
	public void setRemoteChecked(boolean checked) {
		remoteItem.getSwitchToggleButton().setChecked(checked);
	}

	@Override
	public void setBackLockingChecked(Boolean backLock) {
		// A null flag is shown as unchecked rather than passed to setChecked.
		if (null == backLock) {
			backLockingItem.getSwitchToggleButton().setChecked(false);
		} else {
			backLockingItem.getSwitchToggleButton().setChecked(backLock);
		}
	}

	@Override
	public void showValidState(boolean isInvalid) {
		// Each of the state methods starts from showEditState, which makes the title, name, avatar
		// and first two buttons visible, and then adjusts bind visibility, clickability and button
		// text.
		showEditState();

		bindItem.setVisibility(View.VISIBLE);
		nameItem.setItemArrow(true);
		nameItem.setClickable(true);
		avatarIconView.setArrowVisible(true);
		avatarIconView.setClickable(true);

		firstButton.setText(ResourceUtils.getString(isInvalid ? R.string.dlock_privil_edit_invalid : R.string.dlock_privil_edit_valid));
		secondButton.setText(ResourceUtils.getString(R.string.dlock_privil_edit_del));

		firstButton.setEnabled(true);
		secondButton.setEnabled(true);
		remoteItem.setItemEnabledWithAlpha(true, isInvalid);
		backLockingItem.setItemEnabledWithAlpha(true, isInvalid);
	}

	@Override
	public void onInviteResult(boolean isCreate, boolean isInvalid) {
		showEditState();

		bindItem.setVisibility(View.GONE);
		nameItem.setItemArrow(true);
		nameItem.setClickable(true);
		avatarIconView.setArrowVisible(true);
		avatarIconView.setClickable(true);

		firstButton.setEnabled(true);
		secondButton.setEnabled(true);

		firstButton.setText(ResourceUtils.getString(R.string.dlock_privil_edit_invite));
		// Second-button label: not created gives dlock_privil_edit_cancle; created and invalid
		// gives dlock_privil_edit_del; created and valid gives dlock_privil_edit_cancle_and_del.
		if (!isCreate) {
			secondButton.setText(ResourceUtils.getString(R.string.dlock_privil_edit_cancle));
		} else if (isInvalid) {
			secondButton.setText(ResourceUtils.getString(R.string.dlock_privil_edit_del));
		} else {
			secondButton.setText(ResourceUtils.getString(R.string.dlock_privil_edit_cancle_and_del));
		}
	}

	@Override
	public void onEnableResult(boolean isCreate, boolean isInvalid) {
		showEditState();

		bindItem.setVisibility(View.VISIBLE);
		// In this state the name and avatar rows lose their arrow and stop taking clicks, so they
		// are read-only.
		nameItem.setItemArrow(false);
		nameItem.setClickable(false);
		avatarIconView.setArrowVisible(false);
		avatarIconView.setClickable(false);

		firstButton.setText(ResourceUtils.getString(isInvalid ? R.string.dlock_privil_edit_invalid : R.string.dlock_privil_edit_valid));
		secondButton.setText(ResourceUtils.getString(R.string.dlock_privil_edit_del));

		// 是否可以删除
		if (isCreate) {
			firstButton.setEnabled(true);
			secondButton.setEnabled(true);
			remoteItem.setItemEnabledWithAlpha(true, isInvalid);
			backLockingItem.setItemEnabledWithAlpha(true, isInvalid);
		} else {
			firstButton.setEnabled(false);
			secondButton.setEnabled(false);
		}
	}

	@Override
	public void onSaveResult(boolean isEdit, boolean isInvalid) {
		showEditState();

		bindItem.setVisibility(View.GONE);
		nameItem.setItemArrow(true);
		nameItem.setClickable(true);
		avatarIconView.setArrowVisible(true);
		avatarIconView.setClickable(true);

		firstButton.setEnabled(true);
		secondButton.setEnabled(true);
		firstButton.setText(ResourceUtils.getString(R.string.dlock_privil_edit_again));
		// Same three-way label choice as in onInviteResult, keyed on isEdit instead of isCreate.
		if (!isEdit) {
			secondButton.setText(ResourceUtils.getString(R.string.dlock_privil_edit_cancle));
		} else if (isInvalid) {
			secondButton.setText(ResourceUtils.getString(R.string.dlock_privil_edit_del));
		} else {
			secondButton.setText(ResourceUtils.getString(R.string.dlock_privil_edit_cancle_and_del));
		}
	}

	@Override
	public void showPendingState(boolean isExpired) {
		// Unlike showEditState this sets the title without the right-hand finish text, hides name
		// and avatar, and leaves only the third button visible; it is enabled only while not
		// expired.
		titleBarView.setTitle(ResourceUtils.getString(R.string.dlock_privil_edit_title));

		nameItem.setVisibility(View.GONE);
		avatarIconView.setVisibility(View.GONE);

		firstButton.setVisibility(View.VISIBLE);
		secondButton.setVisibility(View.GONE);

		firstButton.setVisibility(View.GONE);
		thirdButton.setVisibility(View.VISIBLE);

		if (isExpired) {
			thirdButton.setEnabled(false);
		} else {
			thirdButton.setEnabled(true);
		}
	}

	/**
	 * The right-hand title text set here is the one whose color setLoadingFlag later switches.
	 */
	private void showEditState() {
		titleBarView.setTitleWithRightText(ResourceUtils.getString(R.string.dlock_privil_edit_title), ResourceUtils.getString(R.string.doorlock_edit_finish));

		nameItem.setVisibility(View.VISIBLE);
		avatarIconView.setVisibility(View.VISIBLE);

		firstButton.setVisibility(View.VISIBLE);
		secondButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void showSaveConfirmDialog() {
		DoorLockDialogs.showPrivilDeleteDialog(activity, new CustomDialog.DialogCallback() {
			@Override
			public void DialogsCallBack(CustomDialog.ButtonType btnType, CustomDialog dialog) {
				switch (btnType) {
					// Only the right button goes on to presenter.onSave; either button first
					// cancels the dialog.
					case rightButton:
						dialog.cancel();
						presenter.onSave();
						break;

					case leftButton:
						dialog.cancel();
						break;

					default:
						break;
				}
			}
		});
	}

	@Override
	public void onSaveSuccess() {
		DoorLockDialogs.showFinishEditDialog(activity, new CustomDialog.DialogCallback() {
			@Override
			public void DialogsCallBack(CustomDialog.ButtonType btnType, CustomDialog dialog) {
				switch (btnType) {
					// With no break after finishWithResult, the right button also runs the
					// leftButton case, so the dialog is cancelled in both cases.
					case rightButton:
						finishWithResult(0);
					case leftButton:
						dialog.cancel();
						break;

					default:
						break;
				}
			}
		});
	}

	@Override
	public void finishView() {
		DoorLockDialogs.showSleepingDialog(activity);
	}

	@Override
	public void bindViews() {
		// Views are found before fragments are attached and before the presenter refreshes,
		// because the view callbacks the presenter makes dereference these fields and fragments.
		if (checkPrivilegeInfo()) {
			initScreenViews();
			initFragments();
			loadData();
			// The photo dialog is created after loadData, so the avatar click handler depends on
			// bindViews having completed.
			photoDialog = AvatarPhotoDialogFragment.newInstance(avatarFileName, avatarSize);
			photoDialog.setCallback(this);
		} else {
			this.finish();
		}
	}

	public void finishWithResult(int res) {
		presenter.finishWithResult(res);
	}

	@Override
	public void showAvatar(String imgUrl) {
		// With no cached bitmap the image is loaded from imgUrl and, when the result is a
		// BitmapDrawable, cached for later calls and previews; a failed load leaves the cache null
		// and the options' error drawable in the view.
		if (null == avatarBitmap) {
			ImageLoader.loadImage(getApplicationContext(),
					imgUrl, avatarIconView.getIvIcon(),
					avatarOptions,
					new ImageResultListener<Drawable>() {
						@Override
						public void onSuccess(Object model, Drawable result) {
							if (result != null && result instanceof BitmapDrawable) {
								avatarBitmap = ((BitmapDrawable) result).getBitmap();
							}
						}

						@Override
						public void onFailure(Object model, Throwable e, String errTips) {

						}
					}
			);
		} else {
			// With a cached bitmap the URL is not used: the cached one is rounded locally and set
			// only if rounding returned a bitmap.
			Bitmap bitmap = ImageUtils.toRoundedCorners(avatarBitmap,
					ResourceUtils.getDimen(R.dimen.public_radius_full));
			if (null != bitmap) {
				avatarIconView.getIvIcon().setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.siv_priviledit_name:
				onNicknameClicked();
				break;

			case R.id.siv_priviledit_icon:
				// The fixed tag names the dialog in the fragment manager.
				photoDialog.showDialog(this.getSupportFragmentManager(), "DoorlockPrivilegeEditActivity");
				break;
			case R.id.siv_priviledit_bind:
				onBindClicked();
				break;

			// Button actions are mapped by id, not by their current label, so the presenter must
			// know which state set which label.
			case R.id.btn_priviledit_btn1:
				presenter.onEnableAction();
				break;
			case R.id.btn_priviledit_btn2:
				presenter.onTempAction();
				break;
			case R.id.btn_priviledit_btn3:
				presenter.onEditRequested();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SpLogger.logDebug("DoorlockPrivilegeEditActivity", "onActivityResult : requestCode = " + requestCode
				+ ", resultCode = " + resultCode);
		// Results follow the request codes handed to the presenter: 1001 from openDetail, 1002
		// from openNicknameEditor, 1003 from shareLock.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1002:
					if (null != data) {
						// The returned nickname is shown at once and then passed to the presenter;
						// with null data nothing happens.
						String nickname = data.getStringExtra("dlock_cur_nickname");
						nameItem.getContentTextView().setText(nickname);

						// 修改昵称
						presenter.setNickname(nickname);
					}
					break;

				case 1003:
					// 绑定后重新加载
					avatarBitmap = null;
					presenter.showLoading();
					break;

				default:
					break;
			}
		} else {
			// A non-OK result for the detail request closes this screen; non-OK results for other
			// codes are ignored.
			if (requestCode == 1001) {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so leaving the screen is left to the presenter; the
		// title bar's back button routes here too.
		presenter.onConfirmExit();
	}

	private void onNicknameClicked() {
		// 修改昵称
		presenter.openNicknameEditor(1002);
	}

	private void onBindClicked() {
		presenter.shareLock(1003);
	}

	/**
	 * When the presenter has no lock info, the detail screen is opened with request code 1001 and
	 * setup continues; true is returned in both cases.
	 */
	private boolean checkPrivilegeInfo() {
		if (!presenter.hasLockInfo()) {
			openDetail();
		}

		return true;
	}

	public void openDetail() {
		presenter.openDetail(1001);
	}

	private void showAvatarPreview() {
		if (null == avatarBitmap) {
			showMessage(ResourceUtils.getString(R.string.modify_avatar_setfirst));
		} else {
			FamilyDialogs.showBigAvatar(this, avatarBitmap);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the reference to the cached avatar; the bitmap itself is not recycled here.
		if (null != avatarBitmap) {
			avatarBitmap = null;
		}

		super.onDestroy();
	}
}
