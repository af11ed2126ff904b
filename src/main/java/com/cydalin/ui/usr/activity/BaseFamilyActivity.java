/*
 * Base screen for family list pages that builds a FamilySelectPresenter over a
 * FamilySelectRepository and turns its callbacks into loading dialogs and result toasts. The
 * presenter drives the UI through the flag setters, which show a blocking loader on true and
 * dismiss it on false, and through the update methods, which pick a success or failure toast from
 * the boolean result. On every resume the list is refreshed before the presenter is told it
 * resumed, and on pause the presenter is notified before the activity's own pause handling.
 */
package com.cydalin.ui.usr.activity;

import android.content.Context;
import android.widget.Toast;

import app.base.BasePresenter;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.ui.BaseMvpActivity;
import com.cydalin.ui.family2.FamilyListPresenter;
import com.cydalin.ui.family2.FamilyListView;
import com.cydalin.ui.family2.FamilySelectPresenter;
import com.cydalin.ui.family2.FamilySelectRepository;

public abstract class BaseFamilyActivity extends
		BaseMvpActivity<FamilyListView> implements FamilyListPresenter {

	@Override
	protected FamilyListView createPresenter() {
		return new FamilySelectPresenter(this, new FamilySelectRepository());
	}

	/** 为 true 时不显示列表加载框 */
	protected boolean loadingBlocked = false;

	protected void refreshFamilyList() {
		presenter.refreshList();
	}

	/**
	 * Only the list loader honours loadingBlocked; while it is true both show and dismiss requests
	 * are ignored, so a loader opened elsewhere is left as it is.
	 */
	@Override
	public void setShowCurrent(boolean proxy) {
		if (loadingBlocked) {
			return;
		}
		if (proxy) {
			showLoading(getString(R.string.global_loading), true);
		} else
			dismissLoading();
	}

	@Override
	public void setApplyEnabled(boolean flag) {
		if (flag) {
			showLoading(ResourceUtils.getString(R.string.family_invite_handling),
					true);
		} else {
			dismissLoading();
		}
	}

	@Override
	public void setInviteEnabled(boolean isGranting) {
		if (isGranting) {
			showLoading(ResourceUtils.getString(R.string.family_apply_cancel_loading),
					true);
		} else {
			dismissLoading();
		}
	}

	@Override
	public void updateApply(boolean result, FamilyApply info) {
		if (result) {
			showToast(R.string.family_apply_cancel_success, Toast.LENGTH_SHORT);
		} else {
			showToast(R.string.family_apply_cancel_failed, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void updateInvite(boolean result, FamilyUserInvite info) {
		if (result) {
			showToast(R.string.family_invite_handle_suc, Toast.LENGTH_SHORT);
		} else {
			showToast(R.string.family_invite_handle_fail, Toast.LENGTH_SHORT);
		}

	}

	protected void showToast(int resId, int duration) {
		ToastUtil.showToast(this, resId, duration);
	}

	@Override
	protected void onPause() {
		// Notifies the presenter while the activity is still in its resumed state, before
		// super.onPause runs.
		presenter.onPaused();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh is requested before presenter.onResume, so every return to the screen
		// reloads the family list.
		refreshFamilyList();
		presenter.onResume();
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}
}
